/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, and
 * keeps the handler it replaced in mDefaultHandler. When a throwable goes uncaught, it is stored
 * in mex and a new Looper thread shows a dialog built from the Context given to init. The send
 * button posts a form-encoded report to the trace address from the app config, then calls exitPro;
 * the other button only calls exitPro. The report is built from mex, the device id, the screen
 * size, the network type and a timestamp. init must run before any crash, because the dialog and
 * the report both read context and global.
 */
package com.zs.joindoor.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;

public class HandlerException implements Thread.UncaughtExceptionHandler {
	private String errdir = "/sdcard/JoinDoor1011/";
	private Thread.UncaughtExceptionHandler mDefaultHandler;//系统默认的UncaughtException处理类
	private Context context;
	private GlobalApp global;

	/**
	 * Set by handleException and read later by sendErrLog from the button callback, so it is null
	 * until the first uncaught exception.
	 */
	private Throwable mex;
	/**
	 * Registration happens here, so creating another instance makes the newest one the default
	 * handler.
	 */
	public HandlerException() {
		//获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	 /**当UncaughtException发生时会转入该重写的方法来处理*/
    public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
    }
    /**
     * The Context should be an Activity: getDisplayMetrics casts it, and the dialog is built on
     * it.
     */
    public void init(Context context, GlobalApp global){
    	this.global = global;
        if (this.context != null)
            this.context = null;
        this.context = context;// 获得当前的上下文对象
    }
	
	/**
	 * A Context that is not an Activity makes the cast throw ClassCastException; otherwise the
	 * result looks like "480x800" (width first).
	 */
	private String getDisplayMetrics(Context cx){		
		DisplayMetrics  dm =   new  DisplayMetrics();   
		((Activity)cx).getWindowManager().getDefaultDisplay().getMetrics(dm);   
		
		return dm.widthPixels + "x" + dm.heightPixels;
	}
	
	private void sendErrLog() {
		String datetime = "";
		
		try{
		// HH is 24-hour time. The whole string, including the literal % and the colons, is
		// percent-encoded on the next line.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
		// If formatting or encoding throws, datetime stays empty and the report is still sent with
		// an empty t value.
		datetime = URLEncoder.encode(df.format(new Date()),"utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		GlobalApp app = (GlobalApp) (context.getApplicationContext());
        String trace_server = app.getAppConfig().getUserTraceAddress();
		HttpPost post = new HttpPost(trace_server.replaceAll(" ", "%20"));
		try {
			BasicHttpParams param = new BasicHttpParams();
			String LogContent = "";
			
			Date exceptionTime = new Date();
			
			String trace = "";
			// Writes one "class : method" line per stack frame, leaving out line numbers and any
			// cause chain.
			for (int i = 0; i < mex.getStackTrace().length; i++) {
			    trace += mex.getStackTrace()[i].getClassName()  
			          + " : "
			          + mex.getStackTrace()[i].getMethodName()
			          + "\n";
			} 
			LogContent =  exceptionTime.toGMTString()  
						+ " \n Exception Name:" + mex.getClass().getName() 
						+ " \n Message:" + mex.getMessage()
						+ " \n Trace:" + trace;
			
			// Fields are joined as key=value pairs with "&", and errMsg comes last because it
			// holds the multi-line LogContent.
			String errStr = "vid=" + global.getUDID()
								+ "&ce=UTF-8" 
								+ "&s=" + getDisplayMetrics(context)
								+ "&ct=" + UserTrace.getNetworkType(context)
								+ "&events=Error"
								+ "&t=" + datetime
								+ "&errMsg=" + LogContent;
								
			HttpEntity he = new InputStreamEntity(new ByteArrayInputStream(errStr.getBytes()),errStr.getBytes().length);
			
			post.setEntity(he);
			UserTrace.initUserAgent(context);
			
			post.addHeader("Content-Type", "APPLICATION/X-WWW-FORM-URLENCODED");
			post.addHeader("User-Agent", UserTrace.userAgent);
	
			HttpClient client = new DefaultHttpClient();
	
			// Connect and read timeouts are both 10 seconds, so a failed send blocks the dialog
			// thread for about that long before the catch runs.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	
			HttpResponse res = client.execute(post);
			// A status other than 200 only skips the log lines; nothing is retried.
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("error url:", trace_server);
				Log.v("Tom", "发送错误报告成功");
			}

		} catch (Exception e) {
			// Any failure while building or sending the report ends the process here.
			global.exitPro();
		}
	}
	
	/**
	 * 保存错误信息到文件中
	 */
	private void writeErrLog(Throwable ex) {
		try {
			String LogContent = "";
			File ErrDir = new File(errdir);		
			if (!ErrDir.exists()) {
				ErrDir.mkdirs();
			}
			
			// FileOutputStream is opened without append, so each call replaces the previous
			// contents of err.log.
			String logPath = errdir + "/err.log";
            File logFile = new File(logPath);
            if(!logFile.exists()) {
                    logFile.createNewFile();
            }
	
			Date exceptionTime = new Date();
			String trace = "";
			for (int i = 0; i < ex.getStackTrace().length; i++) {
			    trace += ex.getStackTrace()[i].getClassName()  
			          + " : "
			          + ex.getStackTrace()[i].getMethodName()
			          + "\n";
			}
			
			LogContent =  exceptionTime.toGMTString()  
							+ " \n Exception Name:" + ex.getClass().getName() 
							+ " \n Message:" + ex.getMessage()
							+ " \n Trace:" + trace;
	
			OutputStream osLog = new FileOutputStream(logFile);
			osLog.write(LogContent.getBytes("UTF-8"));
			osLog.close();

			} catch (Exception e) {
				e.printStackTrace();
				global.exitPro();
			}
	}

	/**
	 * 自定义错误处理,记录异常并弹出发送错误报告的对话框.
	 */
	private void handleException(final Throwable ex) {
			// Stored before the thread starts so the later button callback can still reach the
			// throwable.
			this.mex = ex;//记录Throwable类.
			new Thread() {
					public void run() {
							// The new thread needs its own Looper for the dialog and its click
							// callbacks; loop() then blocks this thread until the process exits.
							Looper.prepare();
							createOrdinaryDialog("很抱歉，程序发生意外错误，发送错误报告将帮助我们提升产品质量。");
							Looper.loop();
					}
			}.start();
	}
	
	public void createOrdinaryDialog(String strMsg) {
		AlertDialog dlg = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage(strMsg)
		.setPositiveButton("发送错误报告",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dif, int whichButton) {
				sendErrLog();//发送错误报告.
				global.exitPro();
			}
		})
		.setNegativeButton("退出", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dif, int whichButton) {
				global.exitPro();
			}
		})
		.create(); 
		dlg.show(); // 显示该界面
	}
}
