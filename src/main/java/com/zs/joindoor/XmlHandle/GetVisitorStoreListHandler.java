/*
 * Builds a StoreList from a SAX parse of a visitor store-list response. The wrapper is created at
 * document start, the store array at Stores and each Store at its own start tag. As elements
 * close, the inherited builder's text goes into the count or the current store, finished stores
 * are appended, and the array is attached when Stores closes. getStoreList is meant to be read
 * once parsing is done.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetVisitorStoreListHandler extends XmlHandler {
	
	/**
	 * Recreated in startDocument, so each parse begins with a fresh wrapper and Count can be set
	 * at any point.
	 */
	private StoreList stList;
	private ArrayList<Store> storeList;
	private Store store;
	
	/**
	 * Null before any parse has begun.
	 */
	public StoreList getStoreList() {
		return stList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		stList = new StoreList();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// Each Stores start discards any earlier array, so only the last Stores element's stores
		// are attached.
		if(localName.equalsIgnoreCase("Stores")){
			storeList = new ArrayList<Store>();
		}
		if(localName.equalsIgnoreCase("Store")){
			store = new Store();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		if(localName.equalsIgnoreCase("Count")){
        	stList.setCount(builder.toString());
        }else if(localName.equalsIgnoreCase("ID")){
        	store.setID(builder.toString());
        }else if(localName.equalsIgnoreCase("Name")){
        	// Only the first Name in a store is kept, so a later Name element inside it cannot
        	// overwrite the store's name.
        	if(store.getName() == null)
        		store.setName(builder.toString());
        }else if(localName.equalsIgnoreCase("Status")){
        	store.setStatus(builder.toString());
        }else if(localName.equalsIgnoreCase("Province")){
        	store.setProvince(builder.toString());
        }else if(localName.equalsIgnoreCase("City")){
        	store.setCity(builder.toString());
        }else if(localName.equalsIgnoreCase("District")){
        	store.setDistrict(builder.toString());
        }else if(localName.equalsIgnoreCase("Address")){
        	store.setAddress(builder.toString());
        }else if(localName.equalsIgnoreCase("Tel")){
        	store.setTel(builder.toString());
        }else if(localName.equalsIgnoreCase("PosCode")){
        	// Values stay as text; PosCode, longitude and latitude are not parsed.
        	store.setPosCode(builder.toString());
        }else if(localName.equalsIgnoreCase("longitude")){
        	store.setLongitude(builder.toString());
        }else if(localName.equalsIgnoreCase("latitude")){
        	store.setLatitude(builder.toString());
        }else if(localName.equalsIgnoreCase("Store")){
        	storeList.add(store);
        }else if(localName.equalsIgnoreCase("Stores")){
        	stList.setStoreList(storeList);
        }
		
	}
}
