/*
 * Builds a ResponseGetGifts from a SAX parse of a gift-list response. The response object, the
 * gift array and each gift are created as their elements open. As elements close, the inherited
 * builder's text is copied into the count or the current gift, each finished gift is appended, and
 * the array is attached when Gifts closes. Elements must nest in that order, since each setter
 * writes into an object made by an earlier start tag.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.GiftModel;
import com.zs.joindoor.model.ResponseGetGifts;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GiftsHandler  extends XmlHandler {
	private ResponseGetGifts responseGetGifts;
	private ArrayList<GiftModel> gifts;
	private GiftModel gift;
	
	/**
	 * Null until the Gifts_Get_Response element opens.
	 */
	public ResponseGetGifts getResponseGetGifts() {
		return responseGetGifts;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(localName.equalsIgnoreCase("Gifts_Get_Response")){
			responseGetGifts = new ResponseGetGifts();
		}else if(localName.equalsIgnoreCase("Gifts")){
			// A new array at each Gifts start means only the last Gifts element's gifts reach the
			// response.
			gifts = new ArrayList<GiftModel>();
		}
		else if(localName.equalsIgnoreCase("Gift")){
			gift = new GiftModel();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(localName.equalsIgnoreCase("Count")){
			// Count is the one value converted: Integer.valueOf turns text such as "12" into 12,
			// and non-numeric or empty text throws NumberFormatException out of the parse.
			responseGetGifts.setCount(Integer.valueOf(builder.toString()));
        }
		else if(localName.equalsIgnoreCase("GiftId")){
			gift.setGiftId(builder.toString());
		}
        else if(localName.equalsIgnoreCase("Name")){
        	// Only the first Name per gift is kept, so a later Name in the same gift leaves it
        	// unchanged.
        	if(gift.getName() == null){
        		gift.setName(builder.toString());
        	}
        }else if(localName.equalsIgnoreCase("Description")){
        	gift.setDescription(builder.toString());
        }else if(localName.equalsIgnoreCase("Point")){
        	gift.setPoint(builder.toString());
        }else if(localName.equalsIgnoreCase("Pic")){
        	// Pic is plain text stored on the gift here, not a picture object.
        	gift.setPic(builder.toString());
        }else if(localName.equalsIgnoreCase("CategoryID")){
        	gift.setCategoryId(builder.toString());
        }else if(localName.equalsIgnoreCase("CategoryName")){
        	gift.setCategoryName(builder.toString());
        }else if(localName.equalsIgnoreCase("StoreId")){
        	gift.setStoreId(builder.toString());
        }else if(localName.equalsIgnoreCase("StoreName")){
        	gift.setStoreName(builder.toString());
        }else if(localName.equalsIgnoreCase("Mark")){
        	gift.setMark(builder.toString());
        }else if(localName.equalsIgnoreCase("MarketValue")){
        	gift.setMarketValue(builder.toString());
        }else if(localName.equalsIgnoreCase("Units")){
        	gift.setUnits(builder.toString());
        }else if(localName.equalsIgnoreCase("AvailableCount")){
        	gift.setAvailableCount(builder.toString());
        }else if(localName.equalsIgnoreCase("ValidBeginTime")){
        	// Validity times, counts and values are stored as text without parsing or range
        	// checks.
        	gift.setValidBeginTime(builder.toString());
        }else if(localName.equalsIgnoreCase("ValidEndTime")){
        	gift.setValidEndTime(builder.toString());
        }
        else if(localName.equalsIgnoreCase("Gift")){
        	gifts.add(gift);
        }else if(localName.equalsIgnoreCase("Gifts")){
        	responseGetGifts.setGifts(gifts);
        }
	}
}
