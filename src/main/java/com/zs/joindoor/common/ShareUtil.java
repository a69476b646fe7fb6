/*
 * Shrinks bitmaps by estimated PNG size and turns them into PNG bytes for sharing.
 */
package com.zs.joindoor.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的图片处理（微信缩略图）
 */
public class ShareUtil {

	/**
	 * 按比例缩小图片，使其 PNG 数据不超过 maxSize KB；本来就不超过时原样返回
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		double size = baos.size() / 1024.0;
		if (size <= maxSize) {
			return bitmap;
		}
		//数据量与面积成正比，宽高各缩小 sqrt(size/maxSize) 倍
		double scale = Math.sqrt(size / maxSize);
		int width = Math.max(1, (int) (bitmap.getWidth() / scale));
		int height = Math.max(1, (int) (bitmap.getHeight() / scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 图片转 PNG 字节，needRecycle 为 true 时回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycled only after compress has written its pixels into the stream.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
