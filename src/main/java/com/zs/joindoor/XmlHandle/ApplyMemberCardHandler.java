/*
 * Reads a member-card application response into a single Member. The Member is created when the
 * memberCard_Apply_add_Response element opens. Each recognized child element copies the builder's
 * text into the matching Member field when it closes, and other elements are ignored.
 * getMemberInfo returns that Member, or null if the response element never appeared.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ApplyMemberCardHandler extends XmlHandler {
	Member memberInfo;
	
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		super.characters(ch, start, length);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Every field ending below writes to memberInfo, so this root element has to open before
		// any of them.
		if(localName.equalsIgnoreCase("memberCard_Apply_add_Response")){
			memberInfo = new Member();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Username")){
			memberInfo.setUsername(builder.toString());
		}else if(localName.equalsIgnoreCase("IDNumber")){
			memberInfo.setIdNumber(builder.toString());
		}else if(localName.equalsIgnoreCase("Sex")){
			memberInfo.setSex(builder.toString());
		}else if(localName.equalsIgnoreCase("Age")){
			memberInfo.setAge(builder.toString());
		}else if(localName.equalsIgnoreCase("DOB")){
			memberInfo.setDayOfBirth(builder.toString());
		}else if(localName.equalsIgnoreCase("Address")){
			memberInfo.setHomeAddress(builder.toString());
		}else if(localName.equalsIgnoreCase("id")){
			memberInfo.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("NickName")){
			memberInfo.setNickName(builder.toString());
		}else if(localName.equalsIgnoreCase("Mobile")){
			memberInfo.setMobile(builder.toString());
		}else if(localName.equalsIgnoreCase("CardNumber")){
			memberInfo.setCardNumber(builder.toString());
		}else if(localName.equalsIgnoreCase("AvailablePoint")){
			memberInfo.setAvailableScore(builder.toString());
		}
	}
	
	public Member getMemberInfo(){
		return memberInfo;
	}
	
}
