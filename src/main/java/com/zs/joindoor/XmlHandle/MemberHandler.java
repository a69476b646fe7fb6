/*
 * Fills one Member from a SAX parse of a member response. The Member is created fresh in
 * startDocument, so it needs no particular root element. As each known element closes, the
 * inherited builder's text goes into the matching field, with names matched case-insensitively and
 * unknown elements skipped. It also reads access_token, client_secret and vid.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberHandler extends XmlHandler {
	
	private Member member;
	
	/**
	 * Null before a parse begins.
	 */
	public Member getMember(){
		return member;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Created at document start, so every setter has an object to write into and each parse
		// starts from a new Member.
		member = new Member();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Only forwards to the base class; no object is created per element.
		super.startElement(uri, localName, name, attributes);
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
        // If an element occurs more than once, the last one to close wins, because each branch
        // simply overwrites its field.
        if(localName.equalsIgnoreCase("UserName")){
        	member.setUsername(builder.toString());
        }else if(localName.equalsIgnoreCase("access_token")){
        	member.setAccess_Token(builder.toString());
        }else if(localName.equalsIgnoreCase("client_secret")){
        	member.setClient_secret(builder.toString());
        }else if(localName.equalsIgnoreCase("DOB")){
        	member.setDayOfBirth(builder.toString());
        }else if(localName.equalsIgnoreCase("Sex")){
        	member.setSex(builder.toString());
        }else if(localName.equalsIgnoreCase("ID")){
        	// Matching ignores case, so an element named id also lands here.
        	member.setId(builder.toString());
        }else if(localName.equalsIgnoreCase("vid")){
        	member.setVid(builder.toString());
        }else if(localName.equalsIgnoreCase("Address")){
        	member.setHomeAddress(builder.toString());
        }
        else if(localName.equalsIgnoreCase("AvailablePoint")){
        	member.setAvailableScore(builder.toString());
        }
        else if(localName.equalsIgnoreCase("NickName")){
        	member.setNickName(builder.toString());
        }else if(localName.equalsIgnoreCase("Mobile")){
        	member.setMobile(builder.toString());
        }else if(localName.equalsIgnoreCase("IDNumber")){
        	member.setIdNumber(builder.toString());
        }else if(localName.equalsIgnoreCase("CardNumber")){
        	member.setCardNumber(builder.toString());
        }
	}
}
