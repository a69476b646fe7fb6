// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (the content of a share).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {

	/** The shared object: a web page, an image, ... */
	public interface IMediaObject {
		boolean checkArgs();

		void toBundle(Bundle bundle);
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	boolean checkArgs() {
		return mediaObject != null && mediaObject.checkArgs();
	}

	void toBundle(Bundle bundle) {
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putByteArray("thumbData", thumbData);
		mediaObject.toBundle(bundle);
	}
}
