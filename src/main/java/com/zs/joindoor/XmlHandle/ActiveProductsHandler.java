/*
 * Parses an activity-products response into an ActiveProductsList of products, each holding its
 * pictures. startElement creates each holder when its element opens, and endElement fills the
 * holders from the builder text as child elements close. Each finished picture is added to its
 * product, and each finished product is added to the list. The list is attached to the result only
 * when Products closes. Read the result with getActiveProductsList after parsing.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.ActiveProducts;
import com.zs.joindoor.model.ActiveProductsList;
import com.zs.joindoor.model.JoinPicture;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActiveProductsHandler extends XmlHandler {
	private ActiveProductsList productsList;
	private ArrayList<ActiveProducts> activeProductsList;
	private ActiveProducts ap;
	private JoinPicture pic;
	
	public ActiveProductsList getActiveProductsList(){
		return productsList;
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Either root name starts a new result. Count and the end of Products need one of these
		// roots to have been seen first.
		if(localName.equalsIgnoreCase("activity_products_get_Response"))
			productsList=new ActiveProductsList();
		if(localName.equalsIgnoreCase("MO_activity_products_get_Response"))
			productsList=new ActiveProductsList();
		if(localName.equalsIgnoreCase("Products")){
			activeProductsList=new ArrayList<ActiveProducts>();
		}else if(localName.equalsIgnoreCase("Product")){
			ap=new ActiveProducts();
		}else if(localName.equalsIgnoreCase("Pic")){
			pic=new JoinPicture();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Count")){
			productsList.setCount(builder.toString());
		}else if(localName.equalsIgnoreCase("ID")){
			ap.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("name")){
			// The name is set only while getName returns null, so the first name element that
			// closes within a product is kept and later ones are ignored.
			if(ap.getName()==null)
				ap.setName(builder.toString());
		}else if(localName.equalsIgnoreCase("originalPrice")){
			ap.setOriginalPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("currPrice")){
			ap.setCurrPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfLike")){
			ap.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("IsLike")){
			ap.setIsLike(builder.toString());
		}else if(localName.equalsIgnoreCase("Enabled")){
			ap.setEnabled(builder.toString());
		}else if(localName.equalsIgnoreCase("url")){
			pic.setUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("size")){
			// The same size text becomes both height and width.
			pic.setSize_h(builder.toString());
			pic.setSize_w(builder.toString());
		}else if(localName.equalsIgnoreCase("pic")){
			ap.addPic(pic);
			pic=new JoinPicture();
		}else if(localName.equalsIgnoreCase("Product")){
			// ap is reset here as well as on Product start, so fields that close between products
			// go to a fresh object.
			activeProductsList.add(ap);
			ap=new ActiveProducts();
		}else if(localName.equalsIgnoreCase("Products")){
			// Products that close after this point are not attached, because the list is set only
			// here.
			productsList.setActiveProductsList(activeProductsList);
		}
	}
	
	
}
