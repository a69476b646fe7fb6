/*
 * Runs HTTP requests on background threads, GETs through a cache and form POSTs, and reports each
 * outcome to one OnRequestResult listener on the thread that built this object. Every call takes
 * the current index as a ticket, maps it to the caller's request code in hadReturnMap and queues a
 * delayed time-out message carrying that ticket in arg2. The worker thread then posts a success or
 * error message with the same ticket. handleMessage delivers whichever message for a ticket
 * arrives first and removes the ticket, so later ones are dropped. stop() detaches the handler, so
 * workers finishing afterwards post nothing.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zs.joindoor.R;
import com.zs.joindoor.model.ErrorMsgClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetTools    {
    /**
     * Ticket counter: each request takes the current value and then increments it, so tickets are
     * unique per instance and tell apart two pending requests that share one request code.
     */
    private int index = 0; 
    private final int MSG_SUCCESS=0;
    private final int MSG_ERROR=1;
    private final int MSG_TIME_OUT=2;
    /**
     * Milliseconds before the time-out message is handled. A failed GET waits 10000 ms before
     * reporting, so unless the cache read itself takes over 5 seconds its error arrives before the
     * time-out.
     */
    private int TIME_OUT_INTERVAL = 15000;
    /**
     * Maps ticket to caller request code for requests not yet answered; an entry lives from the
     * call until the first message for that ticket is handled.
     */
    private HashMap<Integer,Integer> hadReturnMap;
    private OnRequestResult onRequestResult;
    /**
     * Generic text sent with every POST failure; getFromUrl reports a string resource instead.
     */
    private String errStr = "服务器连接异常，请稍候重试。";
      /**
       * Built without a Looper, so it binds to the constructing thread's Looper; that thread must
       * have one, and every listener callback runs on it. Messages carry the kind in what, an
       * error code in arg1 (0 when there is none) and the ticket in arg2.
       */
      Handler handler = new Handler() {
      
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            
           // Only the first message per ticket gets past this check. Example: a POST answered
           // after 3 s removes ticket 4 here, and the time-out for ticket 4 that fires at 15 s
           // finds no key and is ignored. The ticket is removed even when no listener is set.
           if (hadReturnMap.containsKey(msg.arg2)){
            int reqcode = hadReturnMap.get(msg.arg2);
               switch (msg.what) {
               case MSG_SUCCESS:
                   if (onRequestResult!=null){
                       onRequestResult.onSuccess(reqcode, (String)msg.obj);
                   }
                   break;
               case MSG_ERROR:
                   if (onRequestResult!=null){
                       onRequestResult.onError(reqcode, msg.arg1, (String)msg.obj);
                   }   
                   break;
               case MSG_TIME_OUT:
                   if (onRequestResult!=null){
                       onRequestResult.onTimeOut(reqcode);
                   }   
                   break;
               }
               hadReturnMap.remove(msg.arg2);
           }
        }
    };
    
    public NetTools(){
         hadReturnMap = new HashMap<Integer, Integer>();
    }
    
    /**
     * Reads url through the cache on a new thread; requestcode comes back unchanged in whichever
     * callback fires, and expireSecond and context are handed to the cache read.
     */
    public void getFromUrl(final int requestcode,final String url,final int expireSecond,final Context context){
        
        hadReturnMap.put(this.index, requestcode);
        // Copied into a final local so the worker keeps this request's ticket after index moves
        // on.
        final int this_index = index;
        index++;
        
        // The time-out is queued before the worker starts, so it is pending even if the worker
        // reports at once.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0,this_index),TIME_OUT_INTERVAL);
        new Thread(new Runnable(){
            @Override
            public void run(){
                final String xml = readStringFromurlByByte(url,expireSecond,context);
                // null means the cache gave no stream; an empty string from a failed read takes
                // the else path instead.
                if (xml==null){
                    try {
                        // Holds the error report back for 10 seconds, still inside the 15-second
                        // time-out window.
                        Thread.sleep(10000);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String errStr = context.getResources().getString(R.string.server_error);
                    if (handler!=null){
                         handler.obtainMessage(MSG_ERROR,0,this_index,errStr).sendToTarget();
                    }   
                }else{
                    //错误信息处理，以免服务端程序抛错到客户端
                    final HWDSAXParser parser = new HWDSAXParser();
                    // The response carries a result code; "0" means success, and the whole raw
                    // text then goes to onSuccess.
                    ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
                    if ("0".equals(ErrorMsg.getResultCode())) {
                        if (handler!=null){
                            handler.obtainMessage(MSG_SUCCESS,0,this_index,xml).sendToTarget();
                        }
                    }else{

                        String msg = handlerErrorMsg(ErrorMsg);                        
                        if (handler!=null){
                              // Any other result code must parse as an int, because it becomes
                              // arg1; the text comes from handlerErrorMsg.
                              handler.obtainMessage(MSG_ERROR,Integer.parseInt(ErrorMsg.getResultCode()),this_index,msg).sendToTarget();
                        }
                    }
                }    
            }    
        }).start(); 
        
    } 
    public void postToUrl(final int requestcode,final String url,final List<NameValuePair> params){
        hadReturnMap.put(this.index, requestcode);
        final int post_index = index;
        index++;
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0,post_index),TIME_OUT_INTERVAL);
    	new Thread(new Runnable(){
			@Override
			public void run(){
				// Spaces are the only characters escaped in the URL.
				HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
                try {
                    // Form fields are sent url-encoded as UTF-8.
                    httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
                    @SuppressWarnings("deprecation")
                    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                    // 10-second limits both for opening the connection and for each wait on data.
                    defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000) ;
                    defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                    // Only status 200 is parsed; any other status reaches onError with the status
                    // as error code and the generic text.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String xml = EntityUtils.toString(httpResponse.getEntity());
                        //错误信息处理，以免服务端程序抛错到客户端
                        final HWDSAXParser parser = new HWDSAXParser();
                        ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
                        if ("0".equals(ErrorMsg.getResultCode())) {
                            if (handler!=null){
                                handler.obtainMessage(MSG_SUCCESS,0,post_index,xml).sendToTarget();
                            }
                        }else{
                        	
                            String msg = handlerErrorMsg(ErrorMsg);                        
                            if (handler!=null){
                                  handler.obtainMessage(MSG_ERROR,Integer.parseInt(ErrorMsg.getResultCode()),post_index,msg).sendToTarget();
                            }
                        }
                    }else{
                    	if (handler!=null) handler.obtainMessage(MSG_ERROR,httpResponse.getStatusLine().getStatusCode(),post_index,errStr).sendToTarget();
                    	
                    }
                   
                } catch (UnsupportedEncodingException e) {
                	// Encoding, protocol and I/O failures all report error code 0 with the generic
                	// text.
                	if (handler!=null) handler.obtainMessage(MSG_ERROR,0,post_index, errStr).sendToTarget();
                   
                	e.printStackTrace();
                } catch (ClientProtocolException e) {
                	if (handler!=null) handler.obtainMessage(MSG_ERROR,0,post_index,  errStr).sendToTarget();
                	e.printStackTrace();
                } catch (IOException e) {
                	if (handler!=null) handler.obtainMessage(MSG_ERROR,0,post_index,  errStr).sendToTarget();
                	e.printStackTrace();
                }
            } 
    	}).start();
        
        
    }
    public void setOnRequestResult(OnRequestResult onRequestResult) {
        this.onRequestResult = onRequestResult;
    }
    /**
     * Every callback gets the caller's request code back; onError's errorCode is an HTTP status, a
     * server result code, or 0.
     */
    public interface OnRequestResult {
        public void onSuccess(int requestCode,String xml);
        public void onError(int requestCode,int errorCode,String errString);
        public void onTimeOut(int requestCode);
        
    }  
    /**
     * Codes up to 100, such as "42", become a generic system-error text ending in that code; any
     * larger code, such as "2010", yields the message text the server sent. The code must be
     * numeric or parseInt throws.
     */
    private String handlerErrorMsg(ErrorMsgClass err){
            String resultStr = "";
            if (Integer.parseInt(err.getCode()) <=100){
            	resultStr= "系统错误："+ err.getCode();
            }else if  (Integer.parseInt(err.getCode()) <=100 && Integer.parseInt(err.getCode()) >199){
                if  (Integer.parseInt(err.getCode()) <2001 && Integer.parseInt(err.getCode()) >=2050){
                    if  (Integer.parseInt(err.getCode()) >=3000 || Integer.parseInt(err.getCode())<4000){
                        resultStr = err.getMsg();
                    }
                }else{
                    resultStr = err.getMsg();
                }
            }else{
                resultStr = err.getMsg();
            }
            return resultStr; 
    }

    /**
     * Returns the whole stream decoded as UTF-8, or null when the cache gives no stream; if
     * reading throws, the buffer stays empty and "" is returned.
     */
    private String readStringFromurlByByte(String url,int expireSecond,Context context){
            InputStream in = CacheMgr.GetResource(url.replaceAll(" ", "%20"),expireSecond,context);
            if (in!=null){
                StringBuffer sb = new StringBuffer("");
                try {
                    byte[] indata = CacheMgr.InputStream2Byte(in);
                    in.close();
                    sb.append(new String(indata, 0, indata.length, "UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return sb.toString(); 
            }else{
                return null;
            }
            
     }
    
     /**
      * Drops pending time-outs and detaches the handler; worker threads check for null before
      * posting, so requests still running report nothing, and their tickets stay in hadReturnMap.
      */
     public void stop(){
         handler.removeMessages(MSG_TIME_OUT);
         handler = null;
     }
}
