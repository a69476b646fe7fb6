/*
 * Loads Drawables by URL on background threads and keeps them in a map of soft references keyed by
 * URL. A cache hit is returned directly. A miss returns null, and ImageCallback later receives the
 * result, possibly null, on the thread that called loadDrawable, through a Handler created there.
 * The image bytes come from CacheMgr.GetResource, and every access to the map is synchronized on
 * the instance.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class AsyncImageLoader {
    
    private int current_thread_count =0;
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    
    /**
     * Static, so all instances share the context most recently passed to a constructor; the static
     * loadImageFromUrl depends on it.
     */
    private static Context mContext;
    
    public AsyncImageLoader(Context context){
    	mContext = context;
    }
    //清除缓存
    public synchronized void ClearCache(){
	    	// Clears each drawable's callback so it no longer refers to a view, then releases each
	    	// soft reference.
	    	Iterator<String> iter = imageCache.keySet().iterator(); 
	    	while (iter.hasNext()) { 
	    	        String key = iter.next(); 
	    	        SoftReference<Drawable> softReference = imageCache.get(key);
	    	        Log.v("info","recycle drawable");
	    	        Drawable drawable = softReference.get();
	    	        if (drawable != null)
	    	        	drawable.setCallback(null);
	    	        softReference.clear();
	    	}
	    	imageCache.clear();
	    	// After this the instance cannot be reused: loadDrawable would dereference a null map. A
	    	// load still running finds the map gone and caches nothing.
	    	imageCache = null;
    }

    
    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the UI thread.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback){
        // 启用图片缓冲
        synchronized (this) { 
        	if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl); 
                Drawable drawable =  softReference.get();
                if (drawable != null) { 
                    return drawable; 
                }else{
                	// The referent was garbage-collected, so the entry is dropped and the image is
                	// reloaded below.
                	imageCache.remove(imageUrl);
                }
            }
        }
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message message) {
	           current_thread_count--;
               imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread(){
            @Override
            public void run() {
               Drawable drawable = loadImageFromUrl(imageUrl);
               synchronized (AsyncImageLoader.this) {
                   // Null results are not cached, so the next call for a URL that failed retries
                   // the fetch.
                   if( drawable!=null && imageCache!=null)
                   {                    
                       imageCache.put(imageUrl, new SoftReference<Drawable>(drawable)); 
                   }
               }
               // message.obj carries the drawable, or null, to handleMessage on the Handler's
               // thread.
               Message message = handler.obtainMessage(0, drawable);
               handler.sendMessage(message);
            }
        }.start();
       return null;
    }
    
    /**
     * Static synchronized locks the class, so fetches run one at a time across all instances. The
     * age argument passed is 30*24*3600 = 2,592,000.
     */
    public static synchronized Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		in  = CacheMgr.GetResource(url, 30*24*3600L, mContext);
		Drawable drawable = null;
		
		if(in!=null)
		{
			try {
				// available() only estimates the bytes readable without blocking. Any stream at or
				// above 512000 bytes yields null, for example 600000 bytes gives a null drawable
				// to the callback.
				int length = in.available();
				if(length<512000)//< 500K
					drawable = Drawable.createFromStream(in, "src");
			} catch (IOException e) {
				Log.v("error url:",url);
				e.printStackTrace();
			}finally{
				if(in!=null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return drawable;
     }
     public interface ImageCallback {
         public void imageLoaded(Drawable imageDrawable, String imageUrl);
     }
}
