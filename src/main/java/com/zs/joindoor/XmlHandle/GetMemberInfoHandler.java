/*
 * Builds one Member from a SAX parse of a member-info response. startElement creates the Member
 * when the member_Info_Get_Response element opens. endElement then copies the text held in the
 * inherited builder into the matching Member field as each known element closes. Names are matched
 * case-insensitively, unknown elements are ignored, and getMemberInfo is meant to be read after
 * parsing ends.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMemberInfoHandler extends XmlHandler {
	
	/**
	 * Null until the response element opens, yet every endElement branch writes into it, so field
	 * elements are expected only after that element has started.
	 */
	Member memberInfo;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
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
		
		// A second response element in the same parse would replace the Member and drop the fields
		// already copied into the first one.
		if(localName.equalsIgnoreCase("member_Info_Get_Response")){
			memberInfo = new Member();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// Each value is stored as raw text; Age and AvailablePoint are not parsed into numbers
		// here.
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

	/**
	 * Returns null if the parse never reached the response element.
	 */
	public Member getMemberInfo(){
		return memberInfo;
	}

}
