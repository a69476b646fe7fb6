package com.zs.joindoor.XmlHandle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for handlers that collect an element's text in builder. The buffer holds only the text
 * seen since the most recent start tag. For <a>x<b>y</b>z</a> it holds "yz" once a closes, so
 * mixed content loses the text before a child element. Handlers read builder.toString() in
 * endElement to get the value of the element that just closed.
 */
public abstract class XmlHandler extends DefaultHandler {

	protected StringBuilder builder;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node across several characters calls, so text is appended
		// rather than assigned. Reading builder before the element ends can give a partial
		// value.
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh buffer for each parse. builder is null until the first startDocument, so
		// calling characters or startElement outside a parse throws NullPointerException.
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Clearing on each start tag keeps a child's text apart from its parent's earlier
		// text. setLength(0) keeps the allocated capacity for reuse.
		builder.setLength(0);
	}

}
