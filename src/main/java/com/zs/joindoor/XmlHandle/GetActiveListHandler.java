/*
 * Collects an activity-list response into an ActiveList. startElement creates the result, the
 * Active list, each Active and each picture as their tags open. endElement fills them from the
 * builder text as children close, adds pictures to their Active and adds Activities to the list.
 * The list is attached to the result when Activities closes, and getActiveList returns it
 * afterwards.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.ActiveList;
import com.zs.joindoor.model.JoinPicture;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetActiveListHandler extends XmlHandler {
	private ActiveList actList;
	private ArrayList<Active> activeList;
	private Active active;
	private JoinPicture pic;
	
	public ActiveList getActiveList(){
		return actList;
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The result is created when Count opens, not on a root tag. A response without Count
		// leaves actList null, and a second Count would replace the earlier object.
		if(localName.equalsIgnoreCase("Count")){
			actList=new ActiveList();
		}
		if(localName.equalsIgnoreCase("Activities")){
			activeList=new ArrayList<Active>();
		}
		if(localName.equalsIgnoreCase("Activity")){
			active=new Active();
		}
		
		// Case-insensitive, so a closing tag written as "pic" in endElement matches the same
		// elements.
		if(localName.equalsIgnoreCase("Pic")){
			pic=new JoinPicture();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Count")){
			actList.setCount(builder.toString());
		}else if(localName.equalsIgnoreCase("ID")){
			active.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("Type")){
			active.setType(builder.toString());
		}else if(localName.equalsIgnoreCase("Title")){
			active.setTitle(builder.toString());
		}else if(localName.equalsIgnoreCase("Org")){
			active.setOrg(builder.toString());
		}else if(localName.equalsIgnoreCase("StartTime")){
			active.setStartTime(builder.toString());
		}else if(localName.equalsIgnoreCase("EndTime")){
			active.setEndTime(builder.toString());
		}else if(localName.equalsIgnoreCase("EffectiveTime")){
			active.setEffectiveTime(builder.toString());
		}else if(localName.equalsIgnoreCase("Status")){
			active.setStatus(builder.toString());
		}else if(localName.equalsIgnoreCase("Description")){
			active.setDescript(builder.toString());
		}else if(localName.equalsIgnoreCase("url")){
			pic.setUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("size")){
			pic.setSize_h(builder.toString());
			pic.setSize_w(builder.toString());
		}else if(localName.equalsIgnoreCase("pic")){
			active.addPic(pic);
			// The new picture is replaced again when the next Pic opens. A url or size outside any
			// Pic would write to this unsaved object.
			pic=new JoinPicture();
		}else if(localName.equalsIgnoreCase("Activity")){
			activeList.add(active);
			// Fields that close after an Activity and before the next one go to this fresh Active,
			// which is never added.
			active=new Active();
		}else if(localName.equalsIgnoreCase("Activities")){
			// Activities added after this tag closes are not attached.
			actList.setActiveList(activeList);
		}
	}
	
}
