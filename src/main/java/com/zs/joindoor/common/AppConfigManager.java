/*
 * Builds an AppConfigInfo for one named environment from the bundled appconfig XML resource. Each
 * setter takes its value from getNodeValue, which opens a fresh parser and scans the whole
 * document, so filling the seventeen fields parses the resource seventeen times. Tag names and
 * environment names are matched case-insensitively, and a key that is not found yields an empty
 * string rather than null.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zs.joindoor.R;
import com.zs.joindoor.model.AppConfigInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigManager {
	
	private static final String EnviormentNodeName = "Enviorment";

	/**
	 * The object is created before any lookup. If an exception interrupts the sequence, the caller
	 * gets a partly filled object whose remaining fields keep their defaults.
	 */
	public static AppConfigInfo getAppConfigByEnviorment(Context cxt, String enviorment) {
		AppConfigInfo app = null;
		
		try {
			app = new AppConfigInfo();
			app.setAppName(getNodeValue(cxt, enviorment, "AppName"));
			app.setAppVersion(getNodeValue(cxt, enviorment, "AppVersion"));
			app.setRestfulServer(getNodeValue(cxt, enviorment, "RestfulServer"));
			app.setRestfulServerIP(getNodeValue(cxt, enviorment, "RestfulServerIP"));
			app.setRestfuAppKey(getNodeValue(cxt, enviorment, "RestfuAppKey"));
			app.setXMPPServer(getNodeValue(cxt, enviorment, "XMPPServer"));
			app.setXMPPort(getNodeValue(cxt, enviorment, "XMPPort"));
			app.setXMPPLoginPrefix(getNodeValue(cxt, enviorment, "XMPPLoginPrefix"));
			app.setTraceServer(getNodeValue(cxt, enviorment, "TraceServer"));
			app.setTraceAccount(getNodeValue(cxt, enviorment, "TraceAccount"));
            app.setProduct_shareUrl(getNodeValue(cxt, enviorment, "Product_share")); 
            app.setActive_shareUrl(getNodeValue(cxt, enviorment, "Active_share"));
            app.setRegist_LincenseUrl(getNodeValue(cxt, enviorment, "Regist_Lincense")); 
            app.setMember_CardUrl(getNodeValue(cxt, enviorment, "Member_Card"));
            app.setModify_PwdUrl(getNodeValue(cxt, enviorment, "Modify_Pwd"));
            app.setFeedBackUrl(getNodeValue(cxt, enviorment, "FeedBack"));
            app.setExchangeUrl(getNodeValue(cxt, enviorment, "Exchange"));
		}
		catch(Exception e) {					
			e.printStackTrace();
		}
		return app;
	}
	
	/**
	 * An Enviorment start tag whose value attribute matches the requested environment sets the
	 * flag. The next start tag named configNodeName supplies the value and clears the flag.
	 * Example: with <Enviorment value="test"><AppName>X</AppName>, a request for "TEST" and
	 * "AppName" returns "X". If several matching blocks exist, the last match overwrites the
	 * earlier ones.
	 */
	private static String getNodeValue(Context cxt, String enviorment, String configNodeName) {
		String value = "";
		
		XmlResourceParser parser = cxt.getResources().getXml(R.xml.appconfig);   
		if (parser != null){
			try {
				boolean isEnviormentNode = false;
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch(eventType){   
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();   
							if(tagName.equalsIgnoreCase(EnviormentNodeName)){
								// A missing or empty value attribute never sets the flag.
								String enviormentNode = parser.getAttributeValue(null, "value");   
								if (enviormentNode != null && !enviormentNode.equals("")){
									if (enviormentNode.equalsIgnoreCase(enviorment)){
										isEnviormentNode = true;
									}
								}   
							}
							else {
								if (tagName.equalsIgnoreCase(configNodeName) && isEnviormentNode){
									// nextText returns the element's text and moves to its end
									// tag. Only "\n" characters are removed, so a value split
									// across lines comes back joined, but any spaces and "\r"
									// remain.
									value = parser.nextText();  
									if (value !=null && !value.equals("")){
										value = value.replace("\n", "");
									}
									isEnviormentNode = false;
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 		
		}
		
		// Empty when the environment or key is absent or parsing fails.
		return value;
	}
}
