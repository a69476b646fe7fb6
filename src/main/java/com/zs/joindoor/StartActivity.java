/*
 * Runs the app's startup screen: it shows a welcome image, asks the server for version information
 * and, once that is settled, registers the visitor and loads their stores before opening the next
 * screen. onResume arms a 20-second timeout message and calls iniData, whose asynchronous reply
 * arrives in onRequestResult. A parsed version goes to UpdateManager, while errors, timeouts or
 * the case with no update to offer post message 3 to the handler. Message 3 runs updateVisitorInfo
 * and getVisitorStores on a worker thread, which either starts the next activity or reveals a
 * four-page hint gallery. Finishing the gallery stores a flag keyed by version number, so the
 * hints appear once per version.
 */
package com.zs.joindoor;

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
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.zs.joindoor.common.Preferences;
import com.zs.joindoor.common.ToolsUtility;
import com.zs.joindoor.common.UpdateManager;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.Member;
import com.zs.joindoor.model.StoreList;
import com.zs.joindoor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class StartActivity extends BaseActivity{
	/**
	 * Request code that tags the version request, so the shared NetTools callbacks can tell its
	 * replies apart from UPDATE_VISITORS replies.
	 */
	public static final int GET_VERSION_INFO_REQUESTCODE = 100;

	private Context mContext;	
	private GlobalApp globalClass;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private LinearLayout pointsLayout;
	private ImageView startImage;
	private EditText recommendEditView;
	private AlertDialog dlg;
	private boolean IsGoneSet = false;
	/**
	 * Set once version info has been handed to the update logic; while false, each
	 * TIME_OUT_MESSAGE re-arms itself and shows the no-network dialog.
	 */
	private boolean IniDataFinish = false;
	private static final int OFFLINE = 900;
	private static final int UPDATE_VISITORS=22;	//更新游用户信息
	private boolean IsDownNewVersion = false;

	//首次进入提示
	private CustomGallery firstHintGallery;
	private GalleryAdapter galleryAdapter;
	/**
	 * View id of the dot currently highlighted; the dot ids run from 0 to imgHints.size()-1,
	 * matching gallery positions.
	 */
	private  int prePointsId ;
	private  ArrayList<Drawable> imgHints;
	private TextView tv_hint;
	//百度地图定位服务

	private  LocationListener mLocationListener = null;//onPause时需要Remove

	//记录手指滑动的坐标
	private float x;

	//更新服务
	private UpdateManager update;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		globalClass = (GlobalApp)getApplication();
		globalClass.GetVersionNo(this);

		this.setContentView(R.layout.startpage); 
		mContext = this;
	
		pointsLayout=(LinearLayout)findViewById(R.id.home_points);
		pointsLayout.setVisibility(View.INVISIBLE);

		//初始化界面显示信息 
		startImage = (ImageView)findViewById(R.id.iv_start_page);
		// The welcome image is loaded from the app's welcome folder; if the file is absent,
		// createFromPath yields null and the background is simply cleared.
		ToolsUtility.iniImg(getApplicationContext());
		String file = ToolsUtility.welcomePath(this) + "init_login.jpg";
		Drawable startpage = android.graphics.drawable.Drawable.createFromPath(file);
		startImage.setBackgroundDrawable(startpage);
		// Starts a background check early, so a stored recommend code may already exist by the
		// time the last hint page asks for one.
		this.justCheckHaveRecommandCode();

		tv_hint = (TextView)findViewById(R.id.tv_connect_hint);
		tv_hint.setVisibility(View.INVISIBLE);
		
			
		//首次进入提示gallery
		imgHints = new ArrayList<Drawable>();
		Resources r = getResources();
		imgHints.add(r.getDrawable(R.drawable.index_01));
		imgHints.add(r.getDrawable(R.drawable.index_02));
		imgHints.add(r.getDrawable(R.drawable.index_03));
		imgHints.add(r.getDrawable(R.drawable.index_04));

		addPoints();
		
		firstHintGallery = (CustomGallery)findViewById(R.id.first_hint_gallery); 
		// The gallery is sized to the full screen using the screen size fields inherited from
		// BaseActivity.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		firstHintGallery.setLayoutParams(params);
		firstHintGallery.setVerticalFadingEdgeEnabled(false);
		firstHintGallery.setHorizontalFadingEdgeEnabled(false);

		galleryAdapter = new GalleryAdapter();
		firstHintGallery.setAdapter(galleryAdapter);	
		
		firstHintGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){


			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				// On the last hint page the recommend-code dialog opens only when no code is
				// stored yet, so a code fetched earlier by justCheckHaveRecommandCode suppresses
				// it.
				if(position ==imgHints.size() -1){//如果滑动到最后一个选择逢迎窗			
					//弹出推荐码埴在对画框		
					if(Preferences.getRecommendCode() == null || "".equals(Preferences.getRecommendCode())){
						showRecommendDialog();
					}
				}
				//点的颜色改变
				pointsColorChange(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}


		});

		netTool = new NetTools();
		this.iniRequestEvent();
		
		//注册位置监听;获取当前地理位置
		globalClass.doLocation(new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Only the first non-null fix is used: it updates the visitor's stored location
				// and then stops location updates.
				if (location != null){
					ToolsUtility.updateVisitorGeoInfo(getApplicationContext(), location);
					globalClass.stopLocation();
				}
			}
		});
		
		// This progress dialog stays up until the handler's first message, because handleMessage
		// dismisses it before acting on any message.
		showProgressDialog();

		checkLogged();
	}


	/**
	 * A stored member counts as logged in only with a non-empty access token; otherwise the global
	 * member is cleared to null.
	 */
	private void checkLogged(){
		Member member = Preferences.getGlobalUserInfo();
		String token = member.getAccess_Token();
		if (token != null && !"".equals(token)){
			GlobalApp.member = member;
		}else{
			GlobalApp.member = null;
		}
	}
	/**
	 * 初始化发送请求
	 */
	private void iniRequestEvent(){		
		onRequestResult = new NetTools.OnRequestResult(){
			@Override
			public void onSuccess(int requestcode,String respondStr) {
				switch(requestcode){
				// A reply that parses becomes the global versionInfo; if parsing throws, iniData
				// sends the version request again.
				case GET_VERSION_INFO_REQUESTCODE:
				{				
					HWDSAXParser parser = new HWDSAXParser();
					try{
						globalClass.versionInfo = parser.parseVersionInfo(respondStr);	
						doUpdateVersion();
					}catch(Exception e){//表示没有更新信息
						iniData();
					}
					break;
				}
				case UPDATE_VISITORS:{
					HWDSAXParser parser = new HWDSAXParser();
					VisitorInfo visitorinfo = parser.parseUpdateVisitorInfo(respondStr);					
					// Success is reported only when the server returns a recommend code other than
					// "0"; any other reply stays silent.
					if(visitorinfo != null && visitorinfo.getRecommendCode() != null && !("0".equals(visitorinfo.getRecommendCode()))){
						showToast("填写推荐码成功");
					}
					
				}
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				switch(requestcode){
				case UPDATE_VISITORS:{
					showToast(errStr);	
					break;
				}
				// Failing to get version info is not fatal: message 3 moves startup on to visitor
				// registration and store loading.
				case GET_VERSION_INFO_REQUESTCODE:{
					//获取不到版本信息 ，继续往下执行
					handler.sendEmptyMessage(3);
					break;
				}
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				switch(requestcode){
				case UPDATE_VISITORS:{
					showToast("请求超时");	
					break;
				}
				case GET_VERSION_INFO_REQUESTCODE:{
					//获取不到版本信息 ，继续往下执行
					handler.sendEmptyMessage(3);
					break;
				}
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);		
	}
	
	/*
	 * 新增4个点并设置其id
	 */
	public  void addPoints() 
	{	
			prePointsId = 0;	
			for (int i = 0; i < imgHints.size(); i++) {				
				ImageView imageView = new ImageView(this);				
				// The loop index doubles as the view id, which is how pointsColorChange later
				// finds each dot with findViewById.
				imageView.setId(i);
											
				if (i == 0){					
					imageView.setBackgroundResource(R.drawable.point_highlight);
				}
				else {
					imageView.setBackgroundResource(R.drawable.point_normal);
				}				
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				params.rightMargin = 10;
				imageView.setLayoutParams(params);
				pointsLayout.addView(imageView);
			}		
	}

	/*
	 * 点的颜色变化
	 */
	public  void pointsColorChange(int id) {		
			// Un-highlights the previous dot before highlighting the new one; for example, moving
			// from page 0 to page 2 resets dot 0 and lights dot 2.
			findViewById(prePointsId).setBackgroundResource(R.drawable.point_normal);	
			findViewById(id).setBackgroundResource(R.drawable.point_highlight);
			prePointsId = id;
	}
	
	//显示输入推荐码对话框
	private void showRecommendDialog(){
		//显示一个对画框输入注册码
		recommendEditView = new EditText(this);
		// The input takes digits only, at most 8 characters.
		recommendEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters={new InputFilter.LengthFilter(8)};
		recommendEditView.setFilters(filters);

		new AlertDialog.Builder(this)
		.setMessage(" 亲~，花点时间填写一下您的推荐人编码，他/她将有机会获得惊喜奖励！")
		.setView(recommendEditView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {				
				// An empty entry is sent as "0", the same value the ignore button sends, so the
				// visitor update goes out either way.
				if(recommendEditView.getText()!=null 
						&& recommendEditView.getText().toString()!=null
						&& !"".equalsIgnoreCase(recommendEditView.getText().toString())){
					updateVisitor(recommendEditView.getText().toString());
				}else{
					//如果注册码是空的话，就传0
					updateVisitor("0");
				}			

			}
		}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				//如果忽略那么也要上传注册码 0  进行游客注册
				updateVisitor("0");
			}
		}).show().setCancelable(false);
	}
	
	//游客注册方法
	private void updateVisitor(String RecommendCode){
		String VisitorID = globalClass.getUDID();	
    	String strMethodURL = globalClass.getAppConfig().getInterFaceAddress();	
    	// The recommend code is sent as a query parameter while the POST body stays empty; the
    	// reply arrives asynchronously under UPDATE_VISITORS.
    	strMethodURL = strMethodURL + "&format=xml"
            +"&method=" +"visitor.update"			
	        +"&vid=" + VisitorID
	        + "&os=" + "Android"
	        +"&RecommendCode=" + RecommendCode
	        +"&APNS_Token=" ;
    	
        List<NameValuePair> params = new ArrayList<NameValuePair>(); 
        netTool.postToUrl(UPDATE_VISITORS, strMethodURL, params);		
		return;
	}
	/**
	 * 加载数据
	 */
	private void iniData() {						
		getUpdateVersion();
	}
	
	private void doUpdateVersion(){
		// When versionInfo is null nothing happens here, and no message is sent from this method.
		if(globalClass.versionInfo != null){
			// Marking init finished here stops the timeout handler from re-posting itself and
			// showing the network dialog again.
			IniDataFinish = true;
			update = new UpdateManager(this);
			update.setHandler(handler);
			update.setApkUrl(globalClass.versionInfo.getURL());
			update.setTitleMsg("有可用新版本" + globalClass.versionInfo.getNumber());
			update.setUpdateMsg(globalClass.versionInfo.getNote());

			// A mandatory update takes precedence over an optional one; with neither flag set,
			// startup continues via message 3 and the manager is dropped.
			if (globalClass.versionInfo.getMustUpdate().equalsIgnoreCase("true")){                                //是否是强制更新
				update.setNeedFocusUpdate(true);                                           //设置为强制刷新
			}
			else if (globalClass.versionInfo.getHasNewVersion().equalsIgnoreCase("true")){  //是否允许启动更新
				update.setCanUpdate(true);
			}
			else{
		    	handler.sendEmptyMessage(3);     //如何不需要更新，则执行相应消息
		    	update = null;
		    	return;
		    }

			 //检查版本
			update.checkUpdate();

		}

	}

	//获取版本号
	private void getUpdateVersion(){		
		String strMethodURL = globalClass.getAppConfig().getInterFaceAddress();
		strMethodURL = strMethodURL
			+"&format=xml" 
			+"&method=app.version.get"	
			+"&vid="+globalClass.getUDID()				
			+"&Device=Android"
			+"&OS=Android"
			+"&CurrentVersion=" + getVersionNumber(GlobalApp.Version_no) ;
		// Runs asynchronously, and the result comes back through onRequestResult with
		// GET_VERSION_INFO_REQUESTCODE.
		netTool.getFromUrl(GET_VERSION_INFO_REQUESTCODE,strMethodURL,1, getApplicationContext());			
	}

	//更新游客信息
	private void updateVisitorInfo(){

		// Registration is repeated until the server confirms it: an empty or "true" IsFirstLanch
		// forces the call, and only a matching vid sets it to "false".
		SharedPreferences share =this.getSharedPreferences("shareVisitor", MODE_PRIVATE);
		String strIsFirstLanch = share.getString("IsFirstLanch","");

		//如果 isfirstLanch为空，就是说更新没有完成
		boolean mustUpdate = false;
		if(strIsFirstLanch == null || strIsFirstLanch.equals(""))
		{
			mustUpdate = true;
		}
		else  if(strIsFirstLanch.equalsIgnoreCase("true")){
			mustUpdate = true;
		}

		if(mustUpdate ){

			String VisitorID = globalClass.getUDID();

			String strMethodURL = globalClass.getAppConfig().getInterFaceAddress();					
			strMethodURL = strMethodURL 
				+"&format=xml" 
				+"&method=visitor.update"	
				+"&vid="+VisitorID
				+"&OS=Android&APNS_Token=";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Synchronous post, which is why this method runs only on the worker thread started by
			// message 3.
			String strResult = globalClass.postStringToUr(strMethodURL, params);		

			if(strResult != null){
				HWDSAXParser parser = new HWDSAXParser();
				ErrorMsgClass error= parser.getErrorObject(strResult);
				//如果返回没有异常继续往下读取数
				if("0".equals(error.getResultCode())){
					VisitorInfo  visitorinfo= parser.parseUpdateVisitorInfo(strResult);

					if (visitorinfo==null){
						handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
					}else{
						Preferences.setRecommendCode(visitorinfo.getRecommendCode());
						if(visitorinfo.getVid()!=null && !visitorinfo.getVid().equals("")){
							//如果返回的VID和传过去的VID不相同忽略本次VID,也就是说注册失败
							if(!visitorinfo.getVid().equalsIgnoreCase(VisitorID)){
								handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
							}else{
								SharedPreferences shareFileName = StartActivity.this.getSharedPreferences("shareVisitor", MODE_PRIVATE);
								shareFileName.edit().putString("IsFirstLanch","false").commit();
								handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_SUCCESS);
							}
						}else{
							handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
						}
					}
				}
				else if("1".equals(error.getResultCode())){
					handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
				}
			}else{
				handler.sendEmptyMessage(Constant.UPDATE_VISITORINFO_FAILED);
			}			
		}
	}

	
	
	private void getVisitorStores(){
		SharedPreferences shareFileName =this.getSharedPreferences("shareVisitor", MODE_PRIVATE);
		String VisitorID = globalClass.getUDID();	


		String strMethodURL = globalClass.getAppConfig().getInterFaceAddress();	
		strMethodURL = strMethodURL 
			+"&format=xml" 
			+"&method=visitor.Stores.get"					
			+"&vid="+VisitorID
		+ "&Username=" ;						

		// The cached reply for this URL is deleted first, so the read below fetches the current
		// store list rather than a cached copy.
		CacheMgr.DeleteSpecialCache(mContext, strMethodURL);

		String strResult = globalClass.readStringFromurl(strMethodURL,0,this);	


		if(strResult != null){
			HWDSAXParser parser = new HWDSAXParser();
			ErrorMsgClass eroor= parser.getErrorObject(strResult);

			if ("0".equals(eroor.getResultCode())) {
				StoreList list = parser.parseGetVisitorStoreLists(strResult);	

				int nCount = 0;
				if (list != null && list!=null ){
					nCount = Integer.parseInt(list.getCount());   
				}

				// With the hint already seen for this version, the first launch goes to
				// MyStoresActivity (tagged with ParamSource "StartActivity") and clears the
				// first-launch flag; later launches go to HomeGroupActivity.
				if(HaveShowHintImg()){
					boolean isFirstLoad = Preferences.getAppFirstLaunch();
					if(isFirstLoad == false){
						Intent homeIntent = new Intent();
						homeIntent.setClass(StartActivity.this, HomeGroupActivity.class);
						startActivity(homeIntent);							
						this.finish();			

					}else{				
						Preferences.setAppFirstLaunch(false);
						//转到我的总店界面
						Bundle bundle = new Bundle();					
						bundle.putString("ParamSource", "StartActivity");
						Intent startStore = new Intent();				
						startStore.putExtras(bundle);
						startStore.setClass(StartActivity.this, MyStoresActivity.class);
						startActivity(startStore); 

						this.finish();
					}
				}else{
					//显示引导提示gallery
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							firstHintGallery.setVisibility(View.VISIBLE);
							int height = firstHintGallery.getHeight();
							startImage.setVisibility(View.GONE);
							tv_hint.setVisibility(View.INVISIBLE);
							
							pointsLayout.setVisibility(View.VISIBLE);							
						}
					});		
				}
			} 
			else
			{
				handler.sendEmptyMessage(Constant.GET_VISITOSTORES_FAILED);
			}
		}else{
			handler.sendEmptyMessage(Constant.GET_VISITOSTORES_FAILED);
		}
		
	}

	//首次进入提示gallery的适配器
	class GalleryAdapter extends BaseAdapter{		
		@Override
		public int getCount() {
			return  imgHints.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;	

			if(convertView == null){
				LayoutInflater inflater=getLayoutInflater();
				// A new page is inflated only when there is no view to recycle; a recycled view
				// gets its image and size reset below.
				view=inflater.inflate(R.layout.first_hint_item, null);			
			}
			else{
				view = convertView;
			}

			ImageView imageView = (ImageView)view.findViewById(R.id.first_hint_iv);	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			imageView.setLayoutParams(params);
			//引导图取自imgHints，与页数同源
			imageView.setBackgroundDrawable(imgHints.get(position));	
			
			// A recycled view that reaches another position keeps any touch listener it already
			// had, because the listener is only ever added here and never removed.
			if(position == (imgHints.size() -1)){//最后一个引导界面，监听滑动
				imageView.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){						
							x = event.getX();
							Log.v("info", "down x:" + x);
						}
						
						if(event.getAction() == MotionEvent.ACTION_UP){
							Log.v("info","up x:" + x);
							//抬起的x值比按下的x值大10以上则回到上一张，否则进入下一步
							if(event.getX() -x > 10){
								firstHintGallery.setSelection(imgHints.size() -2, false);
							}else{		
								// Storing the flag before sending message 3 makes getVisitorStores
								// choose the activity launch rather than show the gallery again.
								setShowHintImgFlag();
								handler.sendEmptyMessage(3);
							}				
						}					
						// Returning true consumes every touch, so the gallery itself does not
						// scroll from this page.
						return true;
					}			
				});
			}	
			return view;
		}	
	}
	
	/**
	 * 消息的处理
	 */
	Handler handler = new Handler()    
	{
		// Every message first dismisses the progress dialog. 3 continues startup, 4 exits, 5 marks
		// a download in progress, 601/602/701/702 are ignored, 900 and 802 (store list unread) go
		// offline, and 400 is the network check.
		public void handleMessage(Message msg)
		{
			stopProgressDialog();
			super.handleMessage(msg);

			if(msg.what==3){
				// The visitor registration and the store list are fetched on a new thread because
				// both use blocking network calls, and the store step runs only after
				// registration.
				new Thread(new Runnable(){
					public void run() {
						updateVisitorInfo();
						getVisitorStores();
					}
				}).start();


			}
			else if(msg.what == 4){
				globalClass.exitPro();												
			}
			else if (msg.what == 5){
				IsDownNewVersion = true;
			}
			else if (msg.what == Constant.UPDATE_VISITORINFO_FAILED ||msg.what == Constant.UPDATE_VISITORINFO_SUCCESS  ||msg.what == 702  ||msg.what == 701){
				//不做处理
			}			
			else if(msg.what == OFFLINE || msg.what == Constant.GET_VISITOSTORES_FAILED){
				// Offline browsing and a failed store load end the same way as a successful load:
				// the home screen if the hints were seen, otherwise the gallery.
				if(HaveShowHintImg()){
					Intent homeIntent = new Intent();
					homeIntent.setClass(StartActivity.this, HomeGroupActivity.class);
					startActivity(homeIntent);							
					StartActivity.this.finish();
				}else{
					//显示引导提示gallery
					firstHintGallery.setVisibility(View.VISIBLE);
					int height = firstHintGallery.getHeight();
					startImage.setVisibility(View.GONE);
					tv_hint.setVisibility(View.INVISIBLE);
					
					pointsLayout.setVisibility(View.VISIBLE);							
				}
			}
			else if(msg.what == Constant.TIME_OUT_MESSAGE){
				if(!IniDataFinish)
				{
					//配合定时器的使用
					handler.sendMessageDelayed(handler.obtainMessage(Constant.TIME_OUT_MESSAGE), 20000);
					createOrdinaryDialog("当前没有可用的网络，请检查你的网络设置。");				
				}
			}	
		}};
		
		public void createOrdinaryDialog(String strMsg) {
			// The dialog is built once and reused, so later calls keep the first message and only
			// re-show it when it is not already visible.
			if (dlg==null){
				dlg=new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(strMsg)
				.setPositiveButton("去设置", new  DialogInterface.OnClickListener(){   
					public void onClick(DialogInterface dif,   
							int whichButton){   
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						// Clearing IniDataFinish lets the timeout check keep firing after the user
						// returns from the settings screen.
						IniDataFinish = false;
						IsGoneSet = true;						
					}   
				})
				.setNegativeButton("离线浏览", new DialogInterface.OnClickListener(){   
					public void onClick(DialogInterface dif,   
							int whichButton){  
						handler.sendEmptyMessage(OFFLINE);	
					}   
				})
				.create();
			}
			
			if (!dlg.isShowing())
				dlg.show();
		}
		
			public boolean haveInternet() {
				// Reports true only when an active network exists and is connected.
				ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(this.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				Log.v("info", "---------enter");
				return (info != null && info.isConnected());
			}
			

		private boolean HaveShowHintImg(){
			SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE);
			// The key includes the version string, so each new version shows the hint pages once
			// again.
			return apns_tokenfile.getBoolean("HadShowHint" + GlobalApp.Version_no, false);
		}
		
		private void setShowHintImgFlag(){
			SharedPreferences apns_tokenfile = getSharedPreferences("apns_token", MODE_PRIVATE);
			apns_tokenfile.edit().putBoolean("HadShowHint" + GlobalApp.Version_no, true).commit();
		}
		
		//取得版本号
		public String getVersionNumber(String sNumber){
			// Takes the text between the first "V" and the first space; for example, "V2.1.0 beta"
			// gives "2.1.0". Without a space, j is -1 and substring throws.
			int i = sNumber.indexOf("V");
			int j = sNumber.indexOf(" ");
			return sNumber.substring(i+1, j );
		}
		  
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A result code of 20 restarts the version request.
			if (20==resultCode){				
				this.iniData();
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		private void getStoresFromUrl(){
			
			SharedPreferences shareFileName =this.getSharedPreferences("shareName", MODE_PRIVATE);
		}
		
		public void onStop(){
			// Removes pending timeout messages so the no-network dialog does not appear while the
			// activity is stopped.
			handler.removeMessages(Constant.TIME_OUT_MESSAGE);
			super.onStop();
		}
		
		protected void onPause() {		
			if(globalClass!=null){
				// Removes the mLocationListener field from the map manager's location updates and
				// stops the map manager while the activity is paused.
				globalClass.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
				globalClass.mBMapMan.stop();
			}
			super.onPause();
		}

		@Override
		public void onResume() {					
			super.onResume();
			// Each resume arms a fresh 20-second timeout and repeats the version request, which
			// restarts the startup chain.
			handler.sendMessageDelayed(handler.obtainMessage(Constant.TIME_OUT_MESSAGE), 20000);
			this.iniData();	
		}
		
		@Override
		public void onDestroy() {
			// Stops the NetTools instance that carries the version and recommend-code requests
			// when the activity is destroyed.
			netTool.stop();		
			super.onDestroy();
		}

		
		private void justCheckHaveRecommandCode(){//可以在引导界面的时候就去检查一下有没有必要显示推荐码
			new Thread(new Runnable(){
				public void run() {
					// Sends a visitor update without a recommend code and stores whatever code the
					// server returns, so the last hint page can skip its dialog.
					String VisitorID = globalClass.getUDID();				
					String strMethodURL = globalClass.getAppConfig().getInterFaceAddress();				
					strMethodURL = strMethodURL 
						+"&format=xml" 
						+"&method=visitor.update"	
						+"&vid="+VisitorID
						+"&OS=Android"
						+"&APNS_Token=";

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String strResult = globalClass.postStringToUr(strMethodURL, params);

					HWDSAXParser parser = new HWDSAXParser();
					ErrorMsgClass eroor= parser.getErrorObject(strResult);

					if ("0".equals(eroor.getResultCode())) {
						VisitorInfo  visitorinfo= parser.parseUpdateVisitorInfo(strResult);
						if (visitorinfo==null){
							//失败
						}else{
							Preferences.setRecommendCode(visitorinfo.getRecommendCode());
						}
					}
				}
			}).start();
		}
}
