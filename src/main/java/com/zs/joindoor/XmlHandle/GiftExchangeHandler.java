/*
 * Stores the text of Msg and TransactionId, read from the XmlHandler buffer at each end tag, on a
 * fresh ResponseGiftExchange for each parse.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.ResponseGiftExchange;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one ResponseGiftExchange from a Gift_Exchange_add_Response: the message to show and the
 * transaction number.
 */
public class GiftExchangeHandler extends XmlHandler {
	private ResponseGiftExchange giftExchange;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		giftExchange = new ResponseGiftExchange();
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

		// The match ignores case, so a msg element inside an error_response also fills Msg.
		if(localName.equalsIgnoreCase("Msg")){
			giftExchange.setMsg(builder.toString());
		}else if(localName.equalsIgnoreCase("TransactionId")){
			giftExchange.setTransactionId(builder.toString());
		}
	}

	public ResponseGiftExchange getGiftExchange(){
		return giftExchange;
	}
}
