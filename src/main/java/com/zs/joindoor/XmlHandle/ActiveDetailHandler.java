/*
 * Builds one Active from an activity-detail XML document as SAX callbacks arrive. startDocument
 * creates the Active, and startElement opens holders for pictures, audio and video and sets
 * whichUrl so that later url, Name and Time elements know which holder they belong to. endElement
 * copies the builder's current text into the matching field as each element closes. Closing Pics,
 * Audio or Video sets whichUrl back to 0, so a url outside them goes to the Active itself. Read
 * the result with getActiveDetail once parsing ends.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.Active;
import com.zs.joindoor.model.JoinAudio;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.JoinVideo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActiveDetailHandler extends XmlHandler{
	private Active active;
	private ArrayList<JoinPicture> pics;
	private JoinAudio audio;
	private JoinVideo video;
	private JoinPicture pic;
	/**
	 * Only one holder is tracked at a time; closing any of Pics, Audio or Video returns it to 0.
	 */
	private int whichUrl;//0，url 1,图片 2，音频 3，视频
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		active=new Active();
		// Reset so that url elements seen before any holder opens are routed to the Active.
		whichUrl=0;
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Opening Pics creates the list, but pic stays null until the first Pic opens, so a url or
		// size inside Pics before any Pic is dropped by the null checks below.
		if(localName.equalsIgnoreCase("Pics")){
			whichUrl=1;
			pics=new ArrayList<JoinPicture>();
		}
		else if(localName.equalsIgnoreCase("Pic")){
			pic=new JoinPicture();
		}else if(localName.equalsIgnoreCase("Audio")){
			audio=new JoinAudio();
			whichUrl=2;
		}else if(localName.equalsIgnoreCase("Video")){
			video=new JoinVideo();
			whichUrl=3;
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("ID")){
			active.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("Count")){
			active.setCount(builder.toString());
		}else if(localName.equalsIgnoreCase("Type")){
			active.setType(builder.toString());
		}else if(localName.equalsIgnoreCase("Status")){
			active.setStatus(builder.toString());
		}else if(localName.equalsIgnoreCase("Title")){
			active.setTitle(builder.toString());
		}else if(localName.equalsIgnoreCase("Org")){
			active.setOrg(builder.toString());
		}else if(localName.equalsIgnoreCase("StartTime")){
			active.setStartTime(builder.toString());
		}else if(localName.equalsIgnoreCase("EndTime")){
			active.setEndTime(builder.toString());
		}else if(localName.equalsIgnoreCase("Description")){
			active.setDescript(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfProduct")){
			active.setCountOfPro(builder.toString());
		}else if(localName.equalsIgnoreCase("CountOfLike")){
			active.setCountOfLike(builder.toString());
		}else if(localName.equalsIgnoreCase("IsLike")){
			active.setIsLike(builder.toString());
		}else if(localName.equalsIgnoreCase("Pic")){
			if(pics!=null){
				active.addPic(pic);
				pic =new JoinPicture();
				pics.add(pic);
			}
		}else if(localName.equalsIgnoreCase("url")){
			// For example, <Audio><url>a.mp3</url></Audio> reaches case 2 and sets the audio url,
			// while a url after </Audio> reaches case 0 and sets the Active's own url.
			switch(whichUrl){
			case 0:active.setUrl(builder.toString());break;
			case 1:
				if(pic!=null){
					pic.setUrl(builder.toString());
				}
				break;
			case 2:
				if(audio!=null){
					audio.setUrl(builder.toString());
				}break;
			case 3:
				if(video!=null){
					video.setUrl(builder.toString());
				}break;
			default:break;
			}
		}else if(localName.equalsIgnoreCase("size")){
			// The one size text is stored as both height and width.
			if(pic!=null){
				pic.setSize_h(builder.toString());
				pic.setSize_w(builder.toString());
			}
		}else if(localName.equalsIgnoreCase("Pics")){
			whichUrl=0;
		}else if(localName.equalsIgnoreCase("Audio")){
			active.setAudio(audio);
			whichUrl=0;
		}else if(localName.equalsIgnoreCase("Video")){
			active.setVideo(video);
			whichUrl=0;
		}else if(localName.equalsIgnoreCase("Name")){
			// Name and Time only apply inside Audio or Video; with whichUrl at 0 or 1 they fall to
			// default and are ignored.
			switch(whichUrl){
			case 2:if(audio!=null){
				audio.setName(builder.toString());
			}break;
			case 3:
				if(video!=null){
					video.setName(builder.toString());
				}break;
			default:break;
			}
		}else if(localName.equalsIgnoreCase("Time")){
			switch(whichUrl){
			case 2:if(audio!=null){
				audio.setTime(builder.toString());
			}break;
			case 3:
				if(video!=null){
					video.setTime(builder.toString());
				}break;
			default:break;
			}
		}
		
	}
	
	/**
	 * Null until startDocument has run.
	 */
	public Active getActiveDetail(){
		return active;
	}
	
}
