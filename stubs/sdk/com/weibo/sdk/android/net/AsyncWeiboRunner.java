// Stand-in for the Sina Weibo SDK's com.weibo.sdk.android.net.AsyncWeiboRunner (runs a request on a
// worker thread). No host is contacted: the two requests the app makes, Sina's statuses/upload and QQ
// Zone's share/add_share, are checked and answered here with the JSON the services return; any other
// URL fails as unreachable.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
	private static final int MAX_STATUS_LENGTH = 200;
	private static final String[] QZONE_SHARE_REQUIRED = { "access_token", "oauth_consumer_key", "openid", "title", "url" };

	/** Texts already posted to Sina in this process: the same text again is refused as a repeat. */
	private static final Set<String> sPostedStatuses = Collections.synchronizedSet(new HashSet<String>());
	private static final AtomicLong sNextStatusId = new AtomicLong(System.currentTimeMillis());

	/** Answers listener on a worker thread: onComplete with the JSON reply, or onError / onIOException. */
	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String path = URI.create(url).getPath();
					if (path.endsWith("/statuses/upload.json"))
						listener.onComplete(uploadStatus(path, params));
					else if (path.endsWith("/share/add_share"))
						listener.onComplete(addQZoneShare(params));
					else
						listener.onIOException(new UnknownHostException(URI.create(url).getHost()));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (JSONException e) {
					listener.onIOException(new IOException(e));
				}
			}
		}).start();
	}

	/** Sina: posts status with the picture file pic; the reply is the new status. */
	private static String uploadStatus(String path, WeiboParameters params) throws WeiboException, JSONException {
		String token = params.getValue("access_token");
		String status = params.getValue("status");
		String pic = params.getValue("pic");
		if (token == null || token.length() == 0)
			throw sinaError(path, 401, 21332, "invalid_access_token");
		if (status == null || status.length() == 0)
			throw sinaError(path, 400, 20008, "content is null");
		if (status.length() > MAX_STATUS_LENGTH)
			throw sinaError(path, 400, 20012, "text too long");
		if (pic == null || !new File(pic).isFile())
			throw sinaError(path, 400, 20005, "picture not found");
		if (!sPostedStatuses.add(status))
			throw sinaError(path, 400, 20019, "repeat content");

		JSONObject reply = new JSONObject();
		reply.put("id", sNextStatusId.incrementAndGet());
		reply.put("text", status);
		reply.put("created_at", new java.util.Date().toString());
		return reply.toString();
	}

	private static WeiboException sinaError(String path, int httpStatus, int code, String error) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("error", error);
		body.put("error_code", code);
		body.put("request", path);
		return new WeiboException(body.toString(), httpStatus);
	}

	/** QQ Zone: shares a link; ret 0 when every required parameter is present. */
	private static String addQZoneShare(WeiboParameters params) throws JSONException {
		JSONObject reply = new JSONObject();
		for (String key : QZONE_SHARE_REQUIRED) {
			String value = params.getValue(key);
			if (value == null || value.length() == 0) {
				reply.put("ret", 100001);
				reply.put("msg", "missing parameter " + key);
				return reply.toString();
			}
		}
		reply.put("ret", 0);
		reply.put("msg", "");
		return reply.toString();
	}
}
