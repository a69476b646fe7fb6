package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.ErrorMsgClass;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the outcome of any reply. A reply without an error_response element is a success and
 * gives result code "0". An error_response element gives result code "1", and its code and msg
 * children fill code and msg. code and msg outside error_response are ignored, so a success reply
 * may carry elements of those names.
 */
public class ErrorMsgHandler extends XmlHandler {
	private ErrorMsgClass errMsg;
	private boolean inError;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		errMsg = new ErrorMsgClass();
		errMsg.setResultCode("0");
		inError = false;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if(localName.equalsIgnoreCase("error_response")){
			errMsg.setResultCode("1");
			inError = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(localName.equalsIgnoreCase("error_response")){
			inError = false;
		}else if(inError && localName.equalsIgnoreCase("code")){
			errMsg.setCode(builder.toString());
		}else if(inError && localName.equalsIgnoreCase("msg")){
			errMsg.setMsg(builder.toString());
		}
	}

	/**
	 * Returns null until a document has started.
	 */
	public ErrorMsgClass getErrMsg(){
		return errMsg;
	}
}
