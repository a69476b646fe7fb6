/*
 * Startup screen that shows a welcome image, asks the server whether a newer app version exists,
 * then registers this device as a visitor and fetches the stores it follows to decide where to go
 * next. onResume arms a 20-second timeout and sends the version request through NetTools. Its
 * callbacks either hand off to UpdateManager or post message 3 to the handler, which runs visitor
 * registration and then the store lookup on a worker thread. The lookup either starts
 * HomeGroupActivity or MyStoresActivity, or shows the four-page first-run hint gallery with its
 * indicator dots. A per-version preference flag decides whether that gallery appears, and
 * IniDataFinish gates the repeating no-network dialog.
 */
package com.zs.joindoor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.LocationListener;
import com.zs.joindoor.common.BaseActivity;
import com.zs.joindoor.common.CacheMgr;
import com.zs.joindoor.common.Constant;
import com.zs.joindoor.common.CustomGallery;
import com.zs.joindoor.common.GlobalApp;
import com.zs.joindoor.common.HWDSAXParser;
import com.zs.joindoor.common.NetTools;
import com.zs.joindoor.common.ToolsUtility;
import com.zs.joindoor.common.UpdateManager;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.StoreList;
import com.zs.joindoor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * screenWidth and screenHeight are not declared here, so they come from BaseActivity; they size
 * the gallery and each of its pages to the full screen.
 */
public class WebDirectStartActivity extends BaseActivity{

	private Context mContext;//当前程序的上下文变量
	
	private ImageView startImage;
	private AlertDialog dlg;
	private boolean IsGoneSet = false;
	/**
	 * Becomes true only in doUpdateVersion once version info exists; while it is false, each
	 * TIME_OUT_MESSAGE re-arms itself and shows the no-network dialog.
	 */
	private boolean IniDataFinish = false;
	private boolean IsDownNewVersion = false;
	private GlobalApp globalClass;
	private TextView tv_hint;
	/**
	 * Request code that routes NetTools callbacks to the version-check branches in
	 * iniRequestEvent.
	 */
	public final static int GET_VERSION_INFO_REQUESTCODE = 100;
	private NetTools netTool;
	private com.zs.joindoor.common.NetTools.OnRequestResult onRequestResult;
	private UpdateManager update;
	
	private LocationListener mLocationListener = null;//定位请求回调函数
	
	/**
	 * Message code posted by the dialog's offline button; the handler treats it like a failed
	 * store lookup.
	 */
	private static final int OFFLINE=900;
	private LinearLayout pointsLayout;
	/**
	 * View id of the dot currently highlighted; the dots' ids equal their gallery positions,
	 * starting at 0.
	 */
	private int prePointsId;
	private CustomGallery firstHintGallery;
	private ArrayList<Drawable> imgHints;
	private GalleryAdapter galleryAdapter;
	
	/**
	 * X coordinate of the last ACTION_DOWN on the final hint page, compared on ACTION_UP to detect
	 * a backward swipe.
	 */
	private float x;
	
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        globalClass = (GlobalApp) getApplication();
        globalClass.GetVersionNo(this);
        setContentView(R.layout.startpage);
        mContext = this;
        
        pointsLayout = (LinearLayout) findViewById(R.id.home_points);
        pointsLayout.setVisibility(View.INVISIBLE);
        
        startImage =(ImageView) findViewById(R.id.iv_start_page);
        
        ToolsUtility.iniImg(getApplicationContext());
        
        // Drawable.createFromPath returns null when the file is missing or cannot be decoded,
        // which leaves the start image without a background.
        String fileName = ToolsUtility.welcomePath(this) + "init_login.jpg";
        startImage.setBackgroundDrawable(Drawable.createFromPath(fileName));//引导图片
        tv_hint =(TextView) findViewById(R.id.tv_connect_hint);
        tv_hint.setVisibility(View.INVISIBLE);
        
        // The size of this list drives the adapter's count, the number of dots and the last-page
        // check in getView, so these stay in step.
        imgHints = new ArrayList<Drawable>();
        Resources r = getResources();
        imgHints.add(r.getDrawable(R.drawable.index_01));
        imgHints.add(r.getDrawable(R.drawable.index_02));
        imgHints.add(r.getDrawable(R.drawable.index_03));
        imgHints.add(r.getDrawable(R.drawable.index_04));
        
        // Must run after imgHints is filled, because it creates one dot per image.
        addPoints();
        
        firstHintGallery = (CustomGallery) findViewById(R.id.first_hint_gallery);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        firstHintGallery.setLayoutParams(params);
        firstHintGallery.setVerticalFadingEdgeEnabled(false);
        firstHintGallery.setHorizontalFadingEdgeEnabled(false);
        galleryAdapter = new GalleryAdapter();
        firstHintGallery.setAdapter(galleryAdapter);
        firstHintGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pointsColorChange(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
		});
        
        netTool = new NetTools();
        iniRequestEvent();
        
        // Only the first non-null fix is saved as visitor geo info; locating is stopped right
        // after, so later fixes are ignored.
        globalClass.doLocation(new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				if(location != null) {
					ToolsUtility.updateVisitorGeoInfo(getApplicationContext(), location);
					globalClass.stopLocation();
				}
			}
		});
	}

	/**
	 * A single listener serves every NetTools request and branches on the request code. It is
	 * installed in onCreate, before onResume first sends a request.
	 */
	private void iniRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			
			// A timeout or an error goes on with startup (message 3); a reply that fails to parse
			// sends the version request again through iniData.
			@Override
			public void onTimeOut(int requestcode) {
				switch(requestcode)
		     	{
					case GET_VERSION_INFO_REQUESTCODE:
						handler.sendEmptyMessage(3);
						break;
		     	}
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch(requestcode)
		     	{
				case GET_VERSION_INFO_REQUESTCODE:
					HWDSAXParser parser = new HWDSAXParser();
					try {
						// The parsed result is kept on GlobalApp, where doUpdateVersion reads it;
						// a null result makes doUpdateVersion do nothing further.
						globalClass.versionInfo = parser.parseVersionInfo(respondStr);
						doUpdateVersion();//查看是否有需要更新的版本
					} catch (Exception e) {
						iniData();
					}
					break;
				}
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				switch(requestcode)
				{
					case GET_VERSION_INFO_REQUESTCODE:
						handler.sendEmptyMessage(3);
						break;
				}
			}
		};
		
		netTool.setOnRequestResult(onRequestResult);		
	}
	
	/**
	 * Builds one indicator dot per hint image, with the first one highlighted. Each dot's id is
	 * its index, so pointsColorChange can find it by gallery position.
	 */
	public void addPoints() {
		prePointsId = 0;
		for (int i = 0; i < imgHints.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.point_highlight);
			} else {
				imageView.setBackgroundResource(R.drawable.point_normal);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			imageView.setLayoutParams(params);
			pointsLayout.addView(imageView);
		}
	}
	
	/**
	 * Resets the previously highlighted dot and highlights the one at the new gallery position.
	 * For example, going from page 0 to page 1 resets view 0 and highlights view 1.
	 */
	public void pointsColorChange(int id) {
		findViewById(prePointsId).setBackgroundResource(R.drawable.point_normal);
		findViewById(id).setBackgroundResource(R.drawable.point_highlight);
		prePointsId = id;
	}

	private void iniData() {
		getUpdateVersion();
	}
	
	/**
	 * A forced update is checked before an optional one; either is enabled by the string "true" in
	 * any case. When neither applies, startup goes straight on to message 3 and no UpdateManager
	 * is kept. Only when a manager is configured does checkUpdate run, with this activity's
	 * handler so the manager can post back.
	 */
	private void doUpdateVersion(){
		if(globalClass.versionInfo != null) {
			IniDataFinish = true;
			update = new UpdateManager(this);
			update.setHandler(handler);//传递消息
			update.setApkUrl(globalClass.versionInfo.getURL());
			update.setTitleMsg("有可用新版本" + globalClass.versionInfo.getNumber());
			update.setUpdateMsg(globalClass.versionInfo.getNote());
			if(globalClass.versionInfo.getMustUpdate().equalsIgnoreCase("true")) {
				update.setNeedFocusUpdate(true);//强制更新
			} else if(globalClass.versionInfo.getHasNewVersion().equalsIgnoreCase("true")) {
				update.setCanUpdate(true);//可以更新
			} else {
				handler.sendEmptyMessage(3);  //获取用户信息
				update = null;
				return;
			}
			update.checkUpdate();
		}
	}
	
	private void getUpdateVersion(){
		// CurrentVersion sends only the number that getVersionNumber cuts out of
		// GlobalApp.Version_no.
		String strReq = globalClass.getAppConfig().getInterFaceAddress()
		+ "&format=xml" + "&method=app.version.get"
		+ "&vid="+globalClass.getUDID()
		+ "&Device=Android"
		+ "&OS=Android"
		+ "&CurrentVersion=" + getVersionNumber(GlobalApp.Version_no);
		
		netTool.getFromUrl(GET_VERSION_INFO_REQUESTCODE, strReq, 1, getApplicationContext());
	}
	
	@SuppressWarnings("deprecation")
	private void updateVisitorInfo() {
		//访客免注册，保存访客信息，点击第一次进入的时候执行此函数
		boolean IsFirstLanch = false;
		SharedPreferences share = getSharedPreferences("shareVisitor", MODE_PRIVATE);
		String strIsFirstLanch = share.getString("IsFirstLanch", "");
		if(strIsFirstLanch == null || strIsFirstLanch.equals("")) {
			IsFirstLanch = true;
		} else{
			if(strIsFirstLanch.equalsIgnoreCase("true")) {
				IsFirstLanch = true;
			} else{
				IsFirstLanch = false;
			}
		}
		if(IsFirstLanch) {
			String udID = globalClass.getUDID();
			String strReq = globalClass.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=visitor.update"
					+ "&vid=" + udID
					+ "&OS=Android&APNS_Token=" ;
			List<NameValuePair> params = new ArrayList<NameValuePair>(); 
			String xml = globalClass.postStringToUr(strReq,params);
			if(xml != null) {
				HWDSAXParser parser = new HWDSAXParser();
				ErrorMsgClass errorMsg = parser.getErrorObject(xml);
				if("0".equals(errorMsg.getResultCode())) {
					VisitorInfo visitorinfo = parser.parseUpdateVisitorInfo(xml);
					if (visitorinfo == null) {
						handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
					} else if(visitorinfo.getVid() == null || visitorinfo.getVid().equals("")) {
						handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
					} else if(!visitorinfo.getVid().equalsIgnoreCase(udID)) {
						handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
					} else{
						// Storing "false" means later launches skip registration; every failure
						// path leaves the flag alone, so registration is retried on the next run.
						share.edit().putString("IsFirstLanch", "false").commit();
						handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_SUCCESS); 
					}
				}else if("1".equals(errorMsg.getResultCode())) {
					handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
			
				}
			}else{
				handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);		
			}
			
			
		}
	}
	
	/**
	 * Also runs on the worker thread, after updateVisitorInfo. A missing reply or a non-"0" result
	 * code ends in GET_VISITOSTORES_FAILED, which the handler treats as offline entry.
	 */
	private void getVisitorStores() {
		//获取访客关注的门店信息
		boolean HasRelevanceStores = true;
		SharedPreferences share = getSharedPreferences("shareVisitor", MODE_PRIVATE);
		String udID = globalClass.getUDID();
		String strReq = globalClass.getAppConfig().getInterFaceAddress()
		+ "&format=xml" + "&method=visitor.Stores.get"
		+ "&vid="+ udID
		+ "&Username=";
		// Clearing the cached reply for this exact URL forces readStringFromurl to fetch fresh
		// data.
		CacheMgr.DeleteSpecialCache(mContext, strReq);
		String xml = globalClass.readStringFromurl(strReq, 0, this);
		if(xml != null) {
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass errorMsg = parser.getErrorObject(xml);
			if("0".equals(errorMsg.getResultCode())) {
				StoreList storeList = parser.parseGetVisitorStoreLists(xml);
				
				if (storeList == null) {
					HasRelevanceStores = false;
				} else{
					// A null store list or a count of 0 or below counts as no followed stores; a
					// count that is not numeric throws here.
					int storesCount = Integer.parseInt(storeList.getCount());
					if(storesCount > 0){
						HasRelevanceStores = true;
					}
					else {
						HasRelevanceStores = false;
					}
				}
				
				if(HasRelevanceStores){
					// startActivity is called from the worker thread, while the view changes are
					// posted through runOnUiThread.
					if(HaveShowHintImg()){
						Intent intent = new Intent();
						intent.setClass(this, HomeGroupActivity.class);
						startActivity(intent);
						finish();
					} else{
						runOnUiThread(new Runnable(){
							public void run() {
								firstHintGallery.setVisibility(View.VISIBLE);
						        firstHintGallery.getHeight();
								startImage.setVisibility(View.GONE);
						        tv_hint.setVisibility(View.INVISIBLE);
						        pointsLayout.setVisibility(View.VISIBLE);
							}
						});
					}
				}
				else{
					// With no followed stores the user goes to MyStoresActivity, tagged with
					// "StartActivity" as its ParamSource.
					Bundle bundle = new Bundle();
					bundle.putString("ParamSource", "StartActivity");
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(this, MyStoresActivity.class);
					startActivity(intent);
					finish();
				}
			} else
			{
				handler.sendEmptyMessage(Constant.GET_VISITOSTORES_FAILED);//访客关注门店信息获取失败
			}
		}else{
			handler.sendEmptyMessage(Constant.GET_VISITOSTORES_FAILED);//访客关注门店信息获取失败
		}	
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Registration must run before the store lookup, which queries stores by the same vid;
			// both block on the network, so they run on a worker thread.
			if (msg.what == 3) {
				new Thread(new Runnable(){
					public void run() {
						updateVisitorInfo();
						getVisitorStores();
					}
				}).start();
			}else if (msg.what == 4) {
				// Message 4 exits the app through GlobalApp.exitPro.
				globalClass.exitPro();
			}else if (msg.what == 5) {
				IsDownNewVersion = true;
			}else if (msg.what == Constant.UPDATE_VISITORINFO_FAILED) {//获取访客信息失败
			}
			else if (msg.what == Constant.UPDATE_VISITORINFO_SUCCESS) {//获取访客信息成功
			}else if (msg.what == 702) {//访客关注门店信息获取失败
			}
			else if (msg.what == 701) {//访客关注门店信息获取成功
			}else if (msg.what == OFFLINE || msg.what == Constant.GET_VISITOSTORES_FAILED) {//将网络状态改变为离线（门店信息获取失败时亦然）
				// The same check as in getVisitorStores: when this version's hints were already
				// shown the user goes home, otherwise the gallery replaces the start image.
				if(HaveShowHintImg()){
					Intent intent = new Intent();
					intent.setClass(WebDirectStartActivity.this, HomeGroupActivity.class);
					startActivity(intent);
					finish();
				} else{
					firstHintGallery.setVisibility(View.VISIBLE);
			        firstHintGallery.getHeight();
					startImage.setVisibility(View.GONE);
			        tv_hint.setVisibility(View.INVISIBLE);
			        pointsLayout.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == Constant.TIME_OUT_MESSAGE) {//网络超时20秒
				// The timeout re-posts itself every 20000 ms until IniDataFinish is set; onStop
				// removes any pending one.
				if(!IniDataFinish){
					handler.sendMessageDelayed(handler.obtainMessage(Constant.TIME_OUT_MESSAGE), 20000);
					createOrdinaryDialog("当前没有可用的网络，请检查你的网络设置。");
				}
			}
		}
	};
	
	/**
	 * The dialog is built once and then reused, so its message is the one from the first call; it
	 * is shown again only when it is not already visible.
	 */
	public void createOrdinaryDialog(String strMsg){
		if(dlg==null){
			dlg=new AlertDialog.Builder(this)
		     .setTitle("提示")
		     .setMessage(strMsg)
		     .setPositiveButton("去设置",new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dif,int whichButton){
		            	 Intent intent =  new Intent(Settings.ACTION_WIRELESS_SETTINGS);   
		            	 startActivity(intent);
		            	 // Clearing IniDataFinish keeps the timeout dialog active; returning from
		            	 // settings calls onResume, which sends the version request again.
		            	 IniDataFinish = false;
		            	 IsGoneSet = true;
		             }
		 })
		     .setNegativeButton("离线浏览",new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dif,int whichButton){
		            	 handler.sendEmptyMessage(OFFLINE);
		             }
		 }).create();
		}
		if(!dlg.isShowing()){
			dlg.show();
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean haveInternet() {  
        ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = manger.getActiveNetworkInfo();
        Log.v("info", "---------enter");
        return (info != null && info.isConnected());  
    }  
	
	/**
	 * The key includes GlobalApp.Version_no and defaults to false, so each new app version shows
	 * the hint gallery once.
	 */
	private boolean HaveShowHintImg() {
		SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE); 
		return apns_tokenfile.getBoolean("HadShowHint"+ GlobalApp.Version_no, false);
	}
	
	private void setShowHintImgFlag() {
		SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE); 
		apns_tokenfile.edit().putBoolean("HadShowHint"+GlobalApp.Version_no, true).commit();
	}
	
	/**
	 * Returns the text between the first "V" and the first space; for example "V2.1 build" gives
	 * "2.1". Without a space, indexOf returns -1 and substring throws.
	 */
	public String getVersionNumber ( String versionNo ) {
		int i = versionNo.indexOf("V");
		int j = versionNo.indexOf(" ");
		return versionNo.substring(i+1, j);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 20 from a started activity repeats the version check.
		if(20==resultCode){
			iniData();
		}
        super.onActivityResult(requestCode, resultCode, data);
	}

    private void getStoresFromUrl() {
    	SharedPreferences shareName = getSharedPreferences(
				"shareName", MODE_PRIVATE);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {

        if (globalClass != null) {

    		globalClass.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
    		
    		// Stops the map manager while the activity is paused.
    		globalClass.mBMapMan.stop();
    	}
    	
    	super.onPause();
    }
	
    @Override
	public void onResume() {
		super.onResume();
		// Every resume re-arms the 20-second timeout and sends the version request again.
		handler.sendMessageDelayed(handler.obtainMessage(Constant.TIME_OUT_MESSAGE), 20000);
		iniData();
	}
    
    @Override
    public void onStop(){
    	handler.removeMessages(Constant.TIME_OUT_MESSAGE);
    	super.onStop();
    }
    
    @Override
    public void onDestroy(){
    	// Stops the NetTools instance that carries the version request.
    	netTool.stop();
    	super.onDestroy();
    }
    
    /**
     * Supplies one full-screen page per drawable in imgHints, looked up only by position, so
     * getItem and getItemId carry no data.
     */
    class GalleryAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return imgHints.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; only a missing one is inflated from first_hint_item.
			if (convertView == null) {
				convertView=getLayoutInflater().inflate(R.layout.first_hint_item, null);
	        }
	        ImageView imageView = (ImageView) convertView.findViewById(R.id.first_hint_iv);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			imageView.setLayoutParams(params);
			// the hint images are the ones loaded into imgHints
			imageView.setBackgroundDrawable(imgHints.get(position));
			// Only the last page gets the touch handler that either steps back or finishes the
			// hints.
			if(position==imgHints.size()-1){
				imageView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							x= event.getX();
							Log.v("info", "down x:" + x);
						}
						if(event.getAction()==MotionEvent.ACTION_UP){
							Log.v("info", "up x:" + x);
							// A rightward move of more than 10 px returns to the previous page
							// without animation. With ACTION_DOWN at 100 and ACTION_UP at 150 the
							// move is 50, so the gallery goes back to index 2.
							if(event.getX()-x>10){
								firstHintGallery.setSelection(imgHints.size()-2,false);
							} else{
								// A tap or a leftward swipe marks this version's hints as seen and
								// posts message 3, which starts registration and the store lookup.
								setShowHintImgFlag();
								handler.sendEmptyMessage(3);
							}
						}
						return true;
					}
				});
			}
			return convertView;
		}
		
	}

}
