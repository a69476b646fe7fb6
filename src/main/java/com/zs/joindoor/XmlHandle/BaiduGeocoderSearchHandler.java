/*
 * Turns a geocoder search response into one BaiduGeoInfo. The object is created when
 * GeocoderSearchResponse opens. As each status, coordinate or address element closes, endElement
 * stores the builder's text in the matching field, always as a string. getBaiduGeoInfo then
 * returns the filled object.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.BaiduGeoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BaiduGeocoderSearchHandler extends XmlHandler {
	BaiduGeoInfo geoInfo;
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		super.characters(ch, start, length);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The field endings below assume this root has opened. Otherwise geoInfo is still null
		// when they run.
		if(localName.equalsIgnoreCase("GeocoderSearchResponse")){
			geoInfo = new BaiduGeoInfo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("status")){
			geoInfo.setStatus(builder.toString());
		}else if(localName.equalsIgnoreCase("lat")){
			// lat and lng are kept as text exactly as received; nothing here parses them as
			// numbers.
			geoInfo.setLat(builder.toString());
		}else if(localName.equalsIgnoreCase("lng")){
			geoInfo.setLng(builder.toString());
		}else if(localName.equalsIgnoreCase("formatted_address")){
			geoInfo.setFormatted_address(builder.toString());
		}else if(localName.equalsIgnoreCase("business")){
			geoInfo.setBusiness(builder.toString());
		}else if(localName.equalsIgnoreCase("streetNumber")){
			geoInfo.setStreetNumber(builder.toString());
		}else if(localName.equalsIgnoreCase("street")){
			// Names are matched whole, so streetNumber never reaches this branch and the order of
			// the two checks does not matter.
			geoInfo.setStreet(builder.toString());
		}else if(localName.equalsIgnoreCase("district")){
			geoInfo.setDistrict(builder.toString());
		}else if(localName.equalsIgnoreCase("city")){
			geoInfo.setCity(builder.toString());
		}else if(localName.equalsIgnoreCase("province")){
			geoInfo.setProvince(builder.toString());
		}else if(localName.equalsIgnoreCase("cityCode")){
			geoInfo.setCityCode(builder.toString());
		}
	}
	/**
	 * Null if no GeocoderSearchResponse element was parsed.
	 */
	public BaiduGeoInfo getBaiduGeoInfo(){
		return geoInfo;
	}
}
