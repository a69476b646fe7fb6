/*
 * Takes the nickname element's text, gathered by the XmlHandler buffer, into a QQUserInfo created
 * anew for each parse.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.QQUserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one QQUserInfo from a QQ user profile in XML; only the nickname is read.
 */
public class QQUserInfoHandler extends XmlHandler {
	private QQUserInfo qqUserInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		qqUserInfo = new QQUserInfo();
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

		// Case-insensitive at any depth, and with several nickname elements the last one is kept.
		if(localName.equalsIgnoreCase("nickname")){
			qqUserInfo.setNickname(builder.toString());
		}
	}

	public QQUserInfo getQQUserInfo(){
		return qqUserInfo;
	}
}
