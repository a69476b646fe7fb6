/*
 * Keeps the text of CountOfProduct and CountOfAct, collected by the XmlHandler buffer, as strings
 * on a fresh MemberCount for each parse.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.MemberCount;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one MemberCount from an MO_get_Response: how many member products and member activities
 * there are.
 */
public class GetMemberCountHandler extends XmlHandler {
	private MemberCount memberCount;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A reply lacking either element leaves that field as MemberCount's constructor set it.
		memberCount = new MemberCount();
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

		// Names match case-insensitively at any depth, so a later element of the same name
		// overwrites an earlier one.
		if(localName.equalsIgnoreCase("CountOfProduct")){
			memberCount.setCountOfProduct(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfAct")){
			memberCount.setCountOfAct(builder.toString());
		}
	}

	public MemberCount getMemberCount(){
		return memberCount;
	}
}
