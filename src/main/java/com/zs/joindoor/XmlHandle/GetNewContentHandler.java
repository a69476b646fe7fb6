/*
 * Copies six named elements of a reply into one NewContent, taking each value from the XmlHandler
 * buffer when that element closes. Every value stays a string, counts included.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.NewContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one NewContent from an app_newContent_get_Response: the counts of new items per tab, the
 * time to send as LastUpdateTime next time, and the splash image address.
 */
public class GetNewContentHandler extends XmlHandler {
	private NewContent newContent;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new object per parse, so fields missing from this reply are not carried over from an
		// earlier one.
		newContent = new NewContent();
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

		// Names match case-insensitively and at any depth, and the last element of a name wins.
		if(localName.equalsIgnoreCase("NewActCount")){
			newContent.setNewActCount(builder.toString());
		}else if(localName.equalsIgnoreCase("LastUpdateTime")){
			newContent.setLastUpdateTime(builder.toString());
		}else if(localName.equalsIgnoreCase("NewDmCount")){
			newContent.setNewDmCount(builder.toString());
		}else if(localName.equalsIgnoreCase("NewSpCount")){
			newContent.setNewSpCount(builder.toString());
		}else if(localName.equalsIgnoreCase("NewMoCount")){
			newContent.setNewMoCount(builder.toString());
		}else if(localName.equalsIgnoreCase("AppLaunchScreenUrl")){
			newContent.setAppLaunchScreenUrl(builder.toString());
		}
	}

	public NewContent getNewContent(){
		return newContent;
	}
}
