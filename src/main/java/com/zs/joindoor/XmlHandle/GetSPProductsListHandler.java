/*
 * Builds an SPProductsList from a SAX parse of a product-list response. startElement creates the
 * wrapper, the products array, each product and each picture as their elements open. endElement
 * fills the current product or picture from the inherited builder's text and appends each finished
 * picture and product. It attaches the array to the wrapper when Products closes.
 * SP_products_get_Response, Products, Product and Pic must each open before their child elements
 * close, because the setters write into the objects those start tags create.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.SPProducts;
import com.zs.joindoor.model.SPProductsList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSPProductsListHandler extends XmlHandler{
	
	private SPProductsList spList;
	private SPProducts sp;
	private JoinPicture pic;
	private ArrayList<SPProducts> spProductsList;

	public GetSPProductsListHandler() {
		super();

	}
	
	public SPProductsList getSPProductsList() {
		return spList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(localName.equalsIgnoreCase("SP_products_get_Response")){
			spList = new SPProductsList();
		}
		if(localName.equalsIgnoreCase("Products")){
			spProductsList = new ArrayList<SPProducts>();
		}
		if(localName.equalsIgnoreCase("Product")){
			sp = new SPProducts();
		}
		if(localName.equalsIgnoreCase("Pic")){
			pic = new JoinPicture();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(localName.equalsIgnoreCase("Count")){
			spList.setCount(builder.toString());
        }else if(localName.equalsIgnoreCase("ID")){
        	sp.setId(builder.toString());
        }else if(localName.equalsIgnoreCase("name")){
        	if(sp.getName() == null)
        		sp.setName(builder.toString());
        }else if(localName.equalsIgnoreCase("org")){
        	sp.setOrg(builder.toString());
        }else if(localName.equalsIgnoreCase("type")){
        	sp.setType(builder.toString());
        }else if(localName.equalsIgnoreCase("originalPrice")){
        	sp.setOriginalPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("currPrice")){
        	sp.setCurrPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("CountOfLike")){
        	sp.setCountOfLike(builder.toString());
        }else if(localName.equalsIgnoreCase("IsLike")){
        	sp.setIsLike(builder.toString());
        }else if (localName.equalsIgnoreCase("url")) {
			pic.setUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("size")){
			pic.setSize_h(builder.toString());
			pic.setSize_w(builder.toString());
		}else if(localName.equalsIgnoreCase("pic")){
			sp.addPic(pic);
			pic = new JoinPicture();
		}else if(localName.equalsIgnoreCase("Product")){
			spProductsList.add(sp);
			sp = new SPProducts();
		}else if(localName.equalsIgnoreCase("Products")){
			spList.setSpProductsList(spProductsList);
		}
	}
}
