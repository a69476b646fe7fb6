package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.LikeMark;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one LikeMark from a likeMark add or delete reply: the new number of likes and the id of
 * the item.
 */
public class LikeMarkHandler extends XmlHandler {
	private LikeMark likeMark;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		likeMark = new LikeMark();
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

		if(localName.equalsIgnoreCase("CountOfLike")){
			likeMark.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("ActivityID")){
			likeMark.setActivityID(builder.toString());
		}
	}

	public LikeMark getLikeMark(){
		return likeMark;
	}
}
