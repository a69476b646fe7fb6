/*
 * Builds a MemProductList from a product list response. The result is created on
 * MO_products_get_Response, the list on Products and a MemProduct on each Product. endElement
 * copies builder text into the current product or picture as children close and chains the
 * finished objects upward. getMemProductsList returns the result after parsing.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.MemProduct;
import com.zs.joindoor.model.MemProductList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetMemProductListHandler extends XmlHandler {

	private MemProductList memProductList;
	private ArrayList<MemProduct> memProducts;
	private MemProduct memProduct;
	private JoinPicture pic;
	
	
	public MemProductList getMemProductsList(){
		return memProductList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String name,
							Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Count and Products endings need this root first, because they write to memProductList.
		if(localName.equalsIgnoreCase("MO_products_get_Response")){
			memProductList=new MemProductList();
		}
		if(localName.equalsIgnoreCase("Products")){
			memProducts=new ArrayList<MemProduct>();
		}
		
		if(localName.equalsIgnoreCase("Product")){
			memProduct=new MemProduct();
		}else if(localName.equalsIgnoreCase("PicList")){
			pic=new JoinPicture();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Count")){
			memProductList.setCount(builder.toString());
		}else if(localName.equalsIgnoreCase("ID")){
			memProduct.setID(builder.toString());
		}else if(localName.equalsIgnoreCase("Name")){
			// Only the first Name closing within a product is kept; later ones see a non-null
			// name.
			if(memProduct.getName()==null)
				memProduct.setName(builder.toString());
		}else if(localName.equalsIgnoreCase("currPrice")){
			memProduct.setCurrPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("originalPrice")){
			memProduct.setOriginalPrice(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfLike")){
			memProduct.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("isLike")){
			memProduct.setIsLike(builder.toString());
		}else if(localName.equalsIgnoreCase("url")){
			pic.setUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("Size")){
			// Size fills both height and width with the same text.
			pic.setSize_h(builder.toString());
			pic.setSize_w(builder.toString());
		}else if(localName.equalsIgnoreCase("pic")){
			memProduct.addPic(pic);
			pic=new JoinPicture();
		}else if(localName.equalsIgnoreCase("Product")){
			// Replacing the product after adding it keeps later field writes off the stored
			// object.
			memProducts.add(memProduct);
			memProduct=new MemProduct();
		}else if(localName.equalsIgnoreCase("Products")){
			// The product list reaches memProductList only when Products closes.
			memProductList.setProductList(memProducts);
		}
	}
}
