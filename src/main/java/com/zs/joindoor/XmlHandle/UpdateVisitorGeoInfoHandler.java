package com.zs.joindoor.XmlHandle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the Result element of a visitor_Geo_update_Response. Its text is "OK" when
 * the visitor's position was stored; the value is empty when no Result element came.
 */
public class UpdateVisitorGeoInfoHandler extends XmlHandler {
	private String returnValue;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		returnValue = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(localName.equalsIgnoreCase("Result")){
			returnValue = builder.toString();
		}
	}

	public String getVisitorGeoReturnValue(){
		return returnValue;
	}
}
