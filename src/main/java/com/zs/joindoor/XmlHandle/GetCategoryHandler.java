package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds the list of product categories. Each Category element inside Categories becomes one
 * Category with its ID and Name. The list exists from document start, so a reply without
 * categories gives an empty list.
 */
public class GetCategoryHandler extends XmlHandler {
	private ArrayList<Category> categoryList;
	private Category category;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		categoryList = new ArrayList<Category>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if(localName.equalsIgnoreCase("Category")){
			category = new Category();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if(localName.equalsIgnoreCase("ID")){
			category.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("Name")){
			category.setName(builder.toString());
		}else if(localName.equalsIgnoreCase("Category")){
			categoryList.add(category);
		}
	}

	public ArrayList<Category> getCategoryList(){
		return categoryList;
	}
}
