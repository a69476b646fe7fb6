/*
 * Parses a DM product list response into a DMProductsList. Elements create holders as they open:
 * the result on DM_products_get_Response, the list on Products, a product per Product and a
 * picture per Pic. endElement copies builder text into the open holder as children close. Pictures
 * join their product on Pic end, products join the list on Product end, and the list joins the
 * result on Products end. getDMProductsList returns the result.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.DMProducts;
import com.zs.joindoor.model.DMProductsList;
import com.zs.joindoor.model.JoinPicture;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDMProductsListHandler extends XmlHandler {

	private DMProductsList dmList;
	private ArrayList<DMProducts> dmProductsList;
	private DMProducts dm;
	private JoinPicture pic;
	
	public DMProductsList getDMProductsList(){
		return dmList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The Count and Products endings write to dmList, so this root has to open before them.
		if(localName.equalsIgnoreCase("DM_products_get_Response"))
			dmList=new DMProductsList();
		if(localName.equalsIgnoreCase("Products")){
			dmProductsList=new ArrayList<DMProducts>();
		}
		
		if(localName.equalsIgnoreCase("Product")){
			dm=new DMProducts();
		}if(localName.equalsIgnoreCase("Pic")){
			pic=new JoinPicture();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Count")){
			dmList.setCount(builder.toString());
		}else if(localName.equalsIgnoreCase("ID")){
			dm.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("name")){
			// Only the first closing name element in each product is stored, because later ones
			// find getName already non-null.
			if(dm.getName()==null)
			dm.setName(builder.toString());
		}else if(localName.equalsIgnoreCase("Org")){
			dm.setOrg(builder.toString());
		}else if(localName.equalsIgnoreCase("type")){
			dm.setType(builder.toString());
		}else if(localName.equalsIgnoreCase("originalPrice")){
			dm.setOriginalPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("currPrice")){
			dm.setCurrPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfLike")){
			dm.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("IsLike")){
			dm.setIsLike(builder.toString());
		}else if(localName.equalsIgnoreCase("url")){
			pic.setUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("size")){
			// The one size value is used for both dimensions.
			pic.setSize_h(builder.toString());
			pic.setSize_w(builder.toString());
		}else if(localName.equalsIgnoreCase("pic")){
			// The fresh picture made here is replaced when the next Pic opens.
			dm.addPic(pic);
			pic=new JoinPicture();
		}else if(localName.equalsIgnoreCase("Product")){
			dmProductsList.add(dm);
			// A new product is ready at once, so fields between products never touch the one just
			// added.
			dm=new DMProducts();
		}else if(localName.equalsIgnoreCase("Products")){
			// Attaching happens only here; the list stays unset on dmList until Products closes.
			dmList.setDmProductsList(dmProductsList);
		}
	}
}
