/*
 * Builds a StoreList from a SAX parse of a store-list response. startDocument creates the wrapper
 * at the start of each parse. startElement opens a new array at Stores and a new Store at each
 * Store. endElement copies the inherited builder's text into the count or the current store,
 * appends each finished store, and attaches the array when Stores closes. getStoreList returns the
 * wrapper once parsing is done.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Store;
import com.zs.joindoor.model.StoreList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetStoreListHandler extends XmlHandler {
	
	/**
	 * Created in startDocument, so Count can be stored even before any Stores element opens.
	 */
	private StoreList stList;
	
	private ArrayList<Store> storeList;
	/**
	 * Field setters need a Store start first; until the next one opens they keep writing into the
	 * store most recently created.
	 */
	private Store store;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		stList = new StoreList();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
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
        	// All values, including longitude and latitude, are stored as text with no conversion.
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
	
	/**
	 * Null until a parse has started.
	 */
	public StoreList getStoreList(){
		return stList;
	}
}
