/*
 * Copies eight named elements of a version reply into VersionInfo as plain strings, taking each
 * from the XmlHandler buffer when its element closes.
 */
package com.zs.joindoor.XmlHandle;

import com.zs.joindoor.model.VersionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one VersionInfo from an app_version_get_Response. versionInfo is created at document
 * start, so fields can arrive in any order and an empty reply still gives an object.
 */
public class VersionInfoHandler extends XmlHandler {
	private VersionInfo versionInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		versionInfo = new VersionInfo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// No value is parsed or checked here, so flags such as MustUpdate and HasNewVersion stay
		// as the raw text and callers must compare them. Names match case-insensitively, and a
		// repeated element overwrites the earlier value.
		if(localName.equalsIgnoreCase("Number")){
			versionInfo.setNumber(builder.toString());
		}else if(localName.equalsIgnoreCase("OS")){
			versionInfo.setOS(builder.toString());
		}else if(localName.equalsIgnoreCase("ReleaseDate")){
			versionInfo.setReleaseDate(builder.toString());
		}else if(localName.equalsIgnoreCase("Note")){
			versionInfo.setNote(builder.toString());
		}else if(localName.equalsIgnoreCase("VersionNeedUpgrade")){
			versionInfo.setVersionNeedUpgrade(builder.toString());
		}else if(localName.equalsIgnoreCase("MustUpdate")){
			versionInfo.setMustUpdate(builder.toString());
		}else if(localName.equalsIgnoreCase("URL")){
			versionInfo.setURL(builder.toString());
		}else if(localName.equalsIgnoreCase("HasNewVersion")){
			versionInfo.setHasNewVersion(builder.toString());
		}
	}

	public VersionInfo getVersionInfo(){
		return versionInfo;
	}
}
