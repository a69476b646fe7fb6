package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.IsLike;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one IsLike from an IsMyLike reply: the number of likes and whether the user likes the
 * item ("Y").
 */
public class IsLikeHandler extends XmlHandler {
	private IsLike isLike;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		isLike = new IsLike();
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
			isLike.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("IsLike")){
			isLike.setIsLike(builder.toString());
		}
	}

	public IsLike getIsLike(){
		return isLike;
	}
}
