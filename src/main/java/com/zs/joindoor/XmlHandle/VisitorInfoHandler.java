/*
 * Sets vid, APNS token and RecommendCode on a VisitorInfo made at each document start, taking each
 * element's text from the XmlHandler buffer at its end tag.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.VisitorInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one VisitorInfo from a visitor_update_Response. The element names are those of the
 * request parameters: vid, APNS_Token and RecommendCode.
 */
public class VisitorInfoHandler extends XmlHandler {
	private VisitorInfo visitorInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		visitorInfo = new VisitorInfo();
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

		// Names ignore case, so "VID" also matches, and an element missing from the reply leaves
		// that field as the constructor set it.
		if(localName.equalsIgnoreCase("vid")){
			visitorInfo.setVid(builder.toString());
		}else if(localName.equalsIgnoreCase("APNS_Token")){
			visitorInfo.setAPNSToken(builder.toString());
		}else if(localName.equalsIgnoreCase("RecommendCode")){
			visitorInfo.setRecommendCode(builder.toString());
		}
	}

	public VisitorInfo getVisitorInfo(){
		return visitorInfo;
	}
}
