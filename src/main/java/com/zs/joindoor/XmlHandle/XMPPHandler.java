/*
 * Reads one XMPPMessage from a SAX parse. The message is created at document start, and each known
 * element's text from the inherited builder is copied into it as the element closes. getMessage
 * returns it once parsing is done.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.XMPPMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMPPHandler extends XmlHandler {
	private XMPPMessage msg;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		msg = new XMPPMessage();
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

		// The code is set to the fixed value "OK" when ExtMsg closes, so it records that the
		// element was present rather than its text.
		if(localName.equalsIgnoreCase("ExtMsg")){
			msg.setCode("OK");
        }else if(localName.equalsIgnoreCase("From")){
        	msg.setFrom(builder.toString());
        }else if(localName.equalsIgnoreCase("Title")){
        	msg.setTitle(builder.toString());
        }else if(localName.equalsIgnoreCase("MsgType")){
        	msg.setType(builder.toString());
        }else if(localName.equalsIgnoreCase("Body")){
        	msg.setContent(builder.toString());
        }else if(localName.equalsIgnoreCase("Url")){
        	msg.setUrl(builder.toString());
        }else if(localName.equalsIgnoreCase("Time")){
        	msg.setTime(builder.toString());
        }else if(localName.equalsIgnoreCase("MsgID")){
        	msg.setMsgID(builder.toString());
        }
	}
	
	/**
	 * Null before any parse has started.
	 */
	public XMPPMessage getMessage(){
		return msg;
	}
}
