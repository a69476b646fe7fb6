/*
 * Caches any URL's content as files under the app files directory, with MD5-named body files and
 * optional expiry files holding an absolute time. GetResource serves a fresh body from disk,
 * otherwise downloads and rewrites it, and falls back to a stale body when the download fails.
 * DoExpireCache, DeleteSpecialCache and the two clear methods change the same files, so they act
 * on what GetResource returns next.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 以 URL 为键的本地文件缓存。每条缓存是 getFilesDir()+cacheFolder+shortUrl(url)+".body"，
 * 有过期时间的另有同名 ".expire" 文件，内容为过期时刻（毫秒）；没有 ".expire" 的缓存只在删除或
 * DoExpireCache 后失效。
 */
public class CacheMgr {
	/**
	 * It is public and mutable, and changing it moves every later lookup to another folder.
	 */
	public static String cacheFolder = "/Cache/";
	private static final String BODY = ".body";
	private static final String EXPIRE = ".expire";
	/**
	 * Used, in milliseconds, for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 10000;

	/**
	 * 取 URL 内容：未过期的缓存直接返回；否则下载（仅状态 200 时保存），下载失败时返回已有的过期缓存，
	 * 都没有则返回 null。
	 * expireSeconds 为 0 时缓存一直有效，大于 0 时超过该秒数的缓存视为过期。
	 */
	public static InputStream GetResource(String url, long expireSeconds, Context context) {
		File dir = getCacheDir(context);
		String key = shortUrl(url);
		File body = new File(dir, key + BODY);
		File expire = new File(dir, key + EXPIRE);
		long now = System.currentTimeMillis();
		try {
			// Both limits must pass. With expireSeconds 3600 and a body written 2 hours ago the
			// age test fails, and it re-downloads even if no .expire file exists.
			if (body.exists() && now <= readExpireTime(expire)
					&& (expireSeconds == 0 || now - body.lastModified() <= expireSeconds * 1000)) {
				return new FileInputStream(body);
			}
			byte[] data = download(url);
			if (data != null) {
				dir.mkdirs();
				// Writing to a temp file and renaming means a reader never opens a half-written
				// body.
				File tmp = File.createTempFile(key, ".tmp", dir);
				OutputStream out = new FileOutputStream(tmp);
				out.write(data);
				out.close();
				tmp.renameTo(body);
				// An expiry of 0 removes any old .expire file, so the entry stays valid until it
				// is deleted or expired by hand.
				if (expireSeconds > 0) {
					writeExpireTime(expire, now + expireSeconds * 1000);
				} else {
					expire.delete();
				}
				return new FileInputStream(body);
			}
			//取不到时用旧缓存（离线浏览）
			if (body.exists()) {
				return new FileInputStream(body);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads until end of stream in 4 KB chunks and does not close the stream, so the caller must.
	 */
	public static byte[] InputStream2Byte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * URL 的 MD5，作为缓存文件名
	 */
	public static String shortUrl(String url) {
		try {
			// "& 0xff" drops sign extension so each byte gives two hex digits and every key is 32
			// characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 使缓存过期：下次取时重新下载，取不到时仍可用
	 */
	public static void DoExpireCache(Context context, String url) {
		File dir = getCacheDir(context);
		String key = shortUrl(url);
		if (new File(dir, key + BODY).exists()) {
			// Writing a time just before now makes readExpireTime fall below now, so the next
			// GetResource re-downloads but can still fall back to this body.
			writeExpireTime(new File(dir, key + EXPIRE), System.currentTimeMillis() - 1);
		}
	}

	/**
	 * 删除一个 URL 的缓存
	 */
	public static void DeleteSpecialCache(Context context, String url) {
		File dir = getCacheDir(context);
		String key = shortUrl(url);
		new File(dir, key + BODY).delete();
		new File(dir, key + EXPIRE).delete();
	}

	public static void ClearAllCache(Context context) {
		// Deletes every file in the folder, including .expire files and leftover temp files.
		File[] files = getCacheDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 只删除已过期的缓存
	 */
	public static void ClearExpiresCache(Context context) {
		File dir = getCacheDir(context);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File f : files) {
			String name = f.getName();
			// Only entries with an .expire file are checked here, so bodies cached with
			// expireSeconds 0 are never removed by this method.
			if (name.endsWith(EXPIRE) && readExpireTime(f) < now) {
				new File(dir, name.substring(0, name.length() - EXPIRE.length()) + BODY).delete();
				f.delete();
			}
		}
	}

	/**
	 * 缓存占用空间，如 "1.23 MB"
	 */
	public static String getCacheSize(Context context) {
		long size = 0;
		// Sums body, .expire and temp files alike.
		File[] files = getCacheDir(context).listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * 经缓存同步取图片，失败返回 null
	 */
	public static Drawable getDrawableFromURL(String url, Context context) {
		// 30 * 24 * 3600 is 2,592,000 seconds, so an image is re-downloaded after 30 days.
		InputStream in = GetResource(url, 30 * 24 * 3600L, context);
		if (in == null) {
			return null;
		}
		Drawable drawable = Drawable.createFromStream(in, "src");
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	private static File getCacheDir(Context context) {
		return new File(context.getFilesDir().getAbsolutePath() + cacheFolder);
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Any status other than 200, including redirects not followed, returns null, and
			// nothing is cached.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				byte[] data = InputStream2Byte(in);
				in.close();
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 没有过期文件时返回 Long.MAX_VALUE（不过期）
	 */
	private static long readExpireTime(File expire) {
		if (!expire.exists()) {
			// Long.MAX_VALUE always passes the "now <= expire" test in GetResource.
			return Long.MAX_VALUE;
		}
		try {
			FileInputStream in = new FileInputStream(expire);
			String text = new String(InputStream2Byte(in), "UTF-8");
			in.close();
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			// An unreadable or malformed file gives 0, which makes the entry count as expired.
			return 0;
		}
	}

	private static void writeExpireTime(File expire, long time) {
		try {
			OutputStream out = new FileOutputStream(expire);
			out.write(Long.toString(time).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
