/*
 * Loads remote images into ImageViews through a shared AsyncImageLoader and resizes drawables and
 * bitmaps. The setViewImage overloads keep one static loader per Context and rebuild it when a
 * call arrives from a different Context. They tag the view with the URL, show a cached drawable at
 * once, and apply a later callback result only if the tag still matches. zoomDrawable and
 * zoomBitmap compute a target size and pass it to extractThumbnail, which builds a scale matrix
 * and calls transform. transform either centres the bitmap on a blank canvas or scales and crops
 * it to the exact target, optionally recycling the source.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageUtil {
	
	public static final int NONE_ID = -1;
	
	/**
	 * Shared by every call, and reset together with imgLoader whenever a view reports a different
	 * Context.
	 */
	private static Context _context;
	private static AsyncImageLoader imgLoader;
	
	public static void setViewImage(String imgUrl, View view, int defaultImageId) {
		// Passing -1 for both sizes makes zoomDrawable return drawables unscaled.
		setViewImage(imgUrl, view, defaultImageId, -1, -1);
	}
	
	/**
	 * Unlike the other overload, this one ignores defaultImageId and finds the target view again
	 * by tag inside parentView when the image arrives.
	 */
	public static void setViewImage(String imgUrl, final View parentView, final ImageView imageView, int defaultImageId, final float width, final float height) {
        final Context context = parentView.getContext();
        if (_context != context) {
            _context = context;
            imgLoader = null;
        }
        if (imgLoader == null) {
        	imgLoader = new AsyncImageLoader(context);
        }
        
        if (imgUrl != null) {
        	// The tag and the lookup both use CacheMgr.shortUrl, so a view reused for another URL
        	// is not found and keeps its new image.
        	imageView.setTag(CacheMgr.shortUrl(imgUrl));
            Drawable cacheImage = imgLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                	// findViewWithTag compares tags with equals, so the short URL strings only
                	// need equal contents.
                	ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(CacheMgr.shortUrl(imageUrl));
                    if (imageViewByTag != null && imageDrawable != null) {
                        imageViewByTag.setImageDrawable(zoomDrawable(imageDrawable, width, height));
                    }
                }
            });
            if (cacheImage != null) {
                imageView.setImageDrawable(zoomDrawable(cacheImage, width, height));
            }
        }
    }
	
	public static void setViewImage(String imgUrl, final View view, int defaultImageId, final float width, final float height) {

        final Context context = view.getContext();
        //use default or not
        if (defaultImageId > 0) {
        	((ImageView)view).setImageDrawable(zoomDrawable(context.getResources().getDrawable(defaultImageId), width, height));
        } else {
        	((ImageView)view).setImageDrawable(null);
        }
        
        if (_context != context) {
            _context = context;
            imgLoader = null;
        }
        
        // The view is tagged with its URL, so a late callback for a URL the view no longer shows
        // is dropped.
        view.setTag(imgUrl);
        //use remote server image or not
        if (imgUrl != null) {
	        if (imgLoader == null) {
	        	imgLoader = new AsyncImageLoader(context);
	        }
			// loadDrawable returns a drawable synchronously when one is cached; otherwise the
			// callback fires later.
			Drawable cacheImage = imgLoader.loadDrawable(imgUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imgDrawable,
								String url) {
							if (imgDrawable != null && url.equals(view.getTag())) {
								((ImageView)view)
										.setImageDrawable(zoomDrawable(imgDrawable, width, height));
							}
						}
					});
			if (cacheImage != null) {
				((ImageView) view).setImageDrawable(zoomDrawable(cacheImage,
						width, height));
			}
		}
	}
	
	/** 
	 * 缩放Drawable 
	 */ 
	public static Drawable zoomDrawable(Drawable drawable, float w, float h)
	{
		// A null drawable is returned unchanged as null.
		if (drawable == null) {
			drawable = null;
		} else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			float scale = -1.0f;
			// Only -1 means "not given". For example, w=-1, h=100 on a 200x400 drawable gives
			// scale 0.25 and 50x100. With both sizes given, only the width drives the scale:
			// w=100, h=50 on 200x400 gives 100x200.
			if (w == -1.0f && h != -1.0f) {
				//scale height
				scale = h / height;
			} else if (w != -1.0f && h == -1.0f) {
				//scale width
				scale = w / width;
			} else if (w == -1.0f && h == -1.0f) {
				//no scale
				return drawable;
			} else {
				//scale both
				scale = w / width;
			}
			
			// Assumes a BitmapDrawable; any other Drawable subclass throws ClassCastException
			// here.
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			// Options are 0, so the bitmap still owned by the original drawable is not recycled.
			Bitmap newbmp = extractThumbnail(bitmap, (int)(width * scale), (int)(height * scale), 0);
			drawable = new BitmapDrawable(newbmp);
		}
		
		return drawable;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		Bitmap destBitmap = null;
		if (bitmap == null) {
			destBitmap = null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleFactor = -1.0f;
			// Both ratios are compared as floats, so 300x200 (1.5) against 400x300 (1.33) takes the
			// height branch and the result fits inside the target.
			if ((float) destWidth / destHeight > (float) width / height) {
				// Worked example: 200x400 into 300x300 compares 1.0 > 0.5, so it scales by height
				// (0.75) and gives 150x300.
				scaleFactor = (float) destHeight / (float) height;
			} else {
				scaleFactor = (float) destWidth / (float) width;
			}
			// OPTIONS_RECYCLE_INPUT recycles the input when a new bitmap is made, so callers must
			// not reuse the bitmap they passed in.
			destBitmap = extractThumbnail(bitmap, (int)(scaleFactor * width), (int)(scaleFactor * height), OPTIONS_RECYCLE_INPUT);
		}
		return destBitmap;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, int destWidth, int destHeight, boolean isRoate) {
		Bitmap destBitmap = null;
		if (bitmap == null) {
			destBitmap = null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleFactor = -1.0f;
			if ((float) destWidth / destHeight > (float) width / height) {
				scaleFactor = (float) destHeight / (float) height;
			} else {
				scaleFactor = (float) destWidth / (float) width;
			}
			destBitmap = extractThumbnail(bitmap, (int)(scaleFactor * width), (int)(scaleFactor * height), OPTIONS_RECYCLE_INPUT);
		}
		return destBitmap;
	}
	
    private static final int OPTIONS_NONE = 0x0;
    private static final int OPTIONS_SCALE_UP = 0x1;
    
    /**
     * Constant used to indicate the input bitmap should be recycled.
     *
     * @see #extractThumbnail(android.graphics.Bitmap, int, int, int)
     */
    public static final int OPTIONS_RECYCLE_INPUT = 0x2;

    /**
     * Creates a centered bitmap of the desired size.
     *
     * @param source original bitmap source
     * @param width targeted width
     * @param height targeted height
     */
    public static Bitmap extractThumbnail(
            Bitmap source, int width, int height, int options) {
        if (source == null) {
            return null;
        }
        
        float scale;
        // The scale is set from the shorter side: portrait sources match the target width, others
        // match the target height.
        if (source.getWidth() < source.getHeight()) {
            scale = width / (float) source.getWidth();
        } else {
            scale = height / (float) source.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap thumbnail = transform(matrix, source, width, height,
                OPTIONS_SCALE_UP | options);
        return thumbnail;
    }
    
    /**
     * Transform source Bitmap to targeted width and height.
     */
    private static Bitmap transform(Matrix scaler,
            Bitmap source,
            int targetWidth,
            int targetHeight,
            int options) {
        boolean scaleUp = (options & OPTIONS_SCALE_UP) != 0;
        boolean recycle = (options & OPTIONS_RECYCLE_INPUT) != 0;

        // A negative delta means the source is smaller than the target on that axis.
        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        Bitmap b2;
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /**
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both(!)) pixels empty.
             * 根据接收图片的源宽和高调整目标图像的宽和高，并居中目标图像.
             */

            // Create an empty bitmap of the targeted size
            b2 = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            // Example: a 100x60 source into 80x80 gives halves 10 and 0, src (10,0,90,60), dst
            // (0,10,80,70), leaving 10-pixel bands top and bottom.
            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth  - src.width())  / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
        } else {
            /**
             * Center the image and scale if necessary.
             * Here we use FILL method, makes no distortion(变形、失真) but cuts(裁剪) the redundant(多余的) part.
             */ 
            float bitmapWidthF = source.getWidth();
            float bitmapHeightF = source.getHeight();

            float bitmapAspect = bitmapWidthF / bitmapHeightF;
            float viewAspect   = (float) targetWidth / targetHeight;

            // A source wider than the target's aspect is scaled to the target height so its width
            // overflows and is cropped. For example, 400x200 into 100x100 gives scale 0.5, then
            // 200x100 cropped from x=50.
            if (bitmapAspect > viewAspect) {
                float scale = targetHeight / bitmapHeightF;
                // Scales between 0.9 and 1.0 skip resampling, and the crop then cuts the target
                // size straight from the unscaled source.
                if ( (scale < .9F) || (scale > 1F) ) {
                	scaler.setScale(scale, scale);
                } else {
                	scaler = null;
                }
            } else {
                float scale = targetWidth / bitmapWidthF;
                if ( (scale < .9F) || (scale > 1F) ) {
                	scaler.setScale(scale, scale);
                } else {
                	scaler = null;
                }
            }
             
            Bitmap b1;
            if (scaler != null) {
                // filter while scaling
                b1 = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), scaler, true);
            } else {
                b1 = source;
            }

            // The source is recycled only when a scaled copy replaced it, since otherwise b1 is
            // the source itself.
            if (recycle && b1 != source) {
                source.recycle();
            }

            int dx1 = Math.max(0, b1.getWidth() - targetWidth);
            int dy1 = Math.max(0, b1.getHeight() - targetHeight);

            // Cuts the centred target rectangle; Bitmap.createBitmap throws if targetWidth or
            // targetHeight exceeds b1.
            b2 = Bitmap.createBitmap(
                    b1,
                    dx1 / 2,
                    dy1 / 2,
                    targetWidth,
                    targetHeight);

            // Bitmap.createBitmap can return b1 itself when the crop covers all of it, so b1 is
            // freed only if it differs from b2. It is freed then when it is an intermediate copy
            // or when recycling was requested.
            if (b2 != b1) {
                if (recycle || b1 != source) {
                    b1.recycle();
                }
            }
        }

        return b2;
    }
}
