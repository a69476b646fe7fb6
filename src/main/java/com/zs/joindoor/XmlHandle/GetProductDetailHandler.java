/*
 * Turns a SAX parse of a product-detail response into one ProductDetai with its pictures, audio
 * and video. Elements named url and Name occur both under the product and under each media part.
 * startElement therefore records in whichUrl which part is open, and endElement uses it to route
 * the text from the inherited builder to the product, the current picture, the audio or the video.
 * Closing PicList, Audio or Video sets whichUrl back to 0, so later url and Name elements go to
 * the product again.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.JoinAudio;
import com.zs.joindoor.model.JoinPicture;
import com.zs.joindoor.model.JoinVideo;
import com.zs.joindoor.model.ProductDetai;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetProductDetailHandler extends XmlHandler{
	
	private ProductDetai productDetai;
	private JoinPicture pic;
	private ArrayList<JoinPicture> PicList;
	private JoinAudio audio;
	private JoinVideo video;
	/**
	 * Starts at 0, so a url seen before any media element is stored on the product.
	 */
	private int whichUrl = 0;	//0为商品，1为图片，2为音频，3为视频

	public GetProductDetailHandler() {
		super();
	}
	public ProductDetai getProductDetai() {
		return productDetai;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// A new ProductDetai is created here, and every product-level setter below writes into it,
		// so Product must open before those fields close.
		if(localName.equalsIgnoreCase("Product")){
			whichUrl = 0;
        	productDetai = new ProductDetai();
        }else if(localName.equalsIgnoreCase("PicList")){
        	whichUrl = 1;
        	PicList = new ArrayList<JoinPicture>();
        }else if(localName.equalsIgnoreCase("Pic")){
        	whichUrl = 1;
			pic = new JoinPicture();
		}else if(localName.equalsIgnoreCase("Audio")){
			audio = new JoinAudio();
			whichUrl = 2;
		}else if(localName.equalsIgnoreCase("Video")){
			video = new JoinVideo();
			whichUrl = 3;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// These product fields are written to the product whatever whichUrl holds, even when they
		// appear inside an Audio or Video element.
		if(localName.equalsIgnoreCase("ID")){
        	productDetai.setId(builder.toString());
        }else if(localName.equalsIgnoreCase("Org")){
        	productDetai.setOrg(builder.toString());
        }else if(localName.equalsIgnoreCase("originalPrice")){
        	productDetai.setOriginalPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("currPrice")){
        	productDetai.setCurrPrice(builder.toString());
        }else if(localName.equalsIgnoreCase("EffectiveTime")){
       		productDetai.setEffectiveTime(builder.toString());
        }else if(localName.equalsIgnoreCase("Description")){
        	productDetai.setDescription(builder.toString());
        }else if(localName.equalsIgnoreCase("CountOfLike")){
        	productDetai.setCountOfLike(builder.toString());
        }else if(localName.equalsIgnoreCase("IsLike")){
        	productDetai.setIsLike(builder.toString());
        }else if(localName.equalsIgnoreCase("Pic")){
        	// Pictures are attached only once a PicList has opened; PicList is never reset to
        	// null, so this holds for the rest of the handler's use.
        	if(PicList != null){
        		productDetai.addPic(pic);
        		pic = new JoinPicture();
        		PicList.add(pic);
        	}
        }else if (localName.equalsIgnoreCase("url")) {
			// Example: a url inside Audio arrives with whichUrl 2 and is stored on the audio;
			// after Audio closes, whichUrl is 0 again, so the next url becomes the product's url.
			switch(whichUrl){
			case 0:
				productDetai.setUrl(builder.toString());
				break;
			case 1:
				// A value is dropped when its media object was never created.
				if(pic != null){
					pic.setUrl(builder.toString());
				}
				break;
			case 2:
				if(audio != null)
					audio.setUrl(builder.toString());
				break;
			case 3:
				if(video != null)
					video.setUrl(builder.toString());
				break;
			}
		}else if(localName.equalsIgnoreCase("size")){
			// Size text goes to the current picture whenever one exists, regardless of whichUrl.
			if(pic != null){
				pic.setSize_h(builder.toString());
				pic.setSize_w(builder.toString());
			}
		}else if(localName.equalsIgnoreCase("PicList")){
			whichUrl = 0;
		}
		else if(localName.equalsIgnoreCase("Audio")){
			productDetai.setAudio(audio);
			whichUrl = 0;
		}else if(localName.equalsIgnoreCase("Video")){
			productDetai.setVideo(video);
			whichUrl = 0;
		}else if(localName.equalsIgnoreCase("Name")){
			// There is no case for 1, so a Name inside a picture is dropped.
			switch(whichUrl){
			case 0:
				productDetai.setName(builder.toString());
				break;
			case 2:
				if(audio != null)
					audio.setName(builder.toString());
				break;
			case 3:
				if(video != null)
					video.setName(builder.toString());
				break;
			}
		}else if(localName.equalsIgnoreCase("Time")){
			// Time is kept only for audio and video; under the product or a picture it is ignored.
			switch(whichUrl){
			case 2:
				if(audio != null)
					audio.setTime(builder.toString());
				break;
			case 3:
				if(video != null)
					video.setTime(builder.toString());
				break;
			}
		}
		
	}
}
