/*
 * Reverse-geocodes a location through the Baidu geocoder and posts the result to the app's own
 * interface, at most once per Constant.GEO_UPDATE_INTALT. It also keeps a welcome image in the
 * app's private img folder: first a copy of the bundled raw image, then one downloaded through
 * AsyncImageLoader. The geocoding and upload need the context to be the GlobalApp application
 * object, which supplies the HTTP helpers, device id and interface address. The time of the last
 * successful upload is kept in the "shareVisitor" preferences and gates the next upload. iniImg
 * and GetStartPageImage share the path built from welcomePath and WELCOME_FILENAME, and copyfile
 * does the byte copy for the downloaded image.
 */
package com.zs.joindoor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.zs.joindoor.R;
import com.zs.joindoor.model.BaiduGeoInfo;
import com.zs.joindoor.model.ErrorMsgClass;
import com.zs.joindoor.model.GeoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 工具类
 */
public class ToolsUtility {

	
	/**
	 * Resolves to an img folder beside the app's files directory: the parent of getFilesDir() plus
	 * "/img/". It ends in a slash so callers can append a file name directly.
	 */
	public static String welcomePath(Context context) {
		return context.getFilesDir().getParent() + "/img/";
	}
	public static final String WELCOME_FILENAME = "init_login.jpg";

	
	
	/**
	 * 通过位置经纬度，由百度地图解析得到地址相关信息
	 * 
	 * @param context
	 *            环境
	 * @param location
	 *            位置
	 */
	private static GeoInfo getGeoInfoFromBaiduByCoordinate(Context context,
			Location location) {
		// Stays null unless the geocoder answered and reported status OK, so callers must handle a
		// null result.
		GeoInfo geo = null;
		// Latitude comes first, so a location at 39.9, 116.4 becomes "39.9,116.4".
		String strLocation = new StringBuilder(Double.toString(location
				.getLatitude())).append(",").append(
				Double.toString(location.getLongitude())).toString();
		String url = context.getString(R.string.baidu_geocoder_url) + "location="
				+ strLocation
				+ "&output=xml&key=YOUR_BAIDU_MAP_KEY";
		// This cast needs the context to be the GlobalApp application object; any other Context
		// throws ClassCastException.
		GlobalApp globalClass = (GlobalApp) context;
		String xml = globalClass.readStringFromurl(url, 0, context);
		if (xml != null) {
			HWDSAXParser parser = new HWDSAXParser();

			BaiduGeoInfo bGeo = parser.parseGetGeoFromBaidu(xml);
			if (bGeo != null) {
				String status = "";
				// A missing or empty status becomes "", so the case-insensitive OK check below
				// cannot throw.
				if (bGeo.getStatus() != null && !bGeo.getStatus().equals("")) {
					status = bGeo.getStatus();
				}
				if (status.equalsIgnoreCase("OK")) {
					geo = new GeoInfo();
					geo.setVid(globalClass.getUDID());
					// Each field falls back to "" rather than null because the upload step
					// URL-encodes every one of them.
					geo.setLatitude(bGeo.getLat() != null
							&& !bGeo.getLat().equals("") ? bGeo.getLat() : "");// 纬度
					geo.setLongitude(bGeo.getLng() != null
							&& !bGeo.getLng().equals("") ? bGeo.getLng() : "");// 经度
					// The country is always this fixed value rather than taken from the response,
					// and the postal code is always empty.
					geo.setCountry("中国");// 国家
					geo.setProvince(bGeo.getProvince() != null
							&& !bGeo.getProvince().equals("") ? bGeo
							.getProvince() : "");// 省
					geo.setCity(bGeo.getCity() != null
							&& !bGeo.getCity().equals("") ? bGeo.getCity() : "");// 市
					geo.setDistrict(bGeo.getDistrict() != null
							&& !bGeo.getDistrict().equals("") ? bGeo
							.getDistrict() : "");// 区县
					geo.setAddress(bGeo.getFormatted_address() != null
							&& !bGeo.getFormatted_address().equals("") ? bGeo
							.getFormatted_address() : "");// 地址
					geo.setPosCode("");// 邮编
				}
			}
		}
		return geo;
	}

	/**
	 * 更新游客的地理位置信息
	 * 
	 * 当距离上次更新超过6小时，那么更新一次地理位置信息
	 */
	public static void updateVisitorGeoInfo(final Context context,
			final Location location) {
		// 获得上次更新的时间
		SharedPreferences share = context.getSharedPreferences("shareVisitor",
				Context.MODE_PRIVATE);
		String strLastUpdateTime = share.getString("LastUpdateGeoTime", "");

		// The same pattern both writes and parses the stored time, so the stored string must keep
		// this exact format.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curTime = new Date(System.currentTimeMillis());
		final String strCurTime = formatter.format(curTime);// 当前时间
		boolean mustUpdate = false;
		if (strLastUpdateTime == null || strLastUpdateTime.equals("")) {
			// 表示还没有将地理位置上传到服务器，需要上传
			mustUpdate = true;
		} else {
			// 判断当前时间距离上次上传，是否超过6小时，超过的话，也上传一次
			try {// 换算成上次上传时间的毫秒数
				Date cacheTime = formatter.parse(strLastUpdateTime);
				// The gap is compared in milliseconds. For example, a stored 08:00:00 and a
				// current 15:00:00 give 25,200,000 ms, which triggers an upload only if it exceeds
				// the constant.
				if ((curTime.getTime() - cacheTime.getTime()) > Constant.GEO_UPDATE_INTALT) {
					mustUpdate = true;
				} else {
					mustUpdate = false;
				}
			} catch (Exception ex) {
				// A stored time that does not parse counts as not due, so no upload is started.
				mustUpdate = false;
				ex.printStackTrace();
			}
		}

		if (mustUpdate) {
			// 起一个线程去上传，不要影响界面使用
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						GeoInfo geo = ToolsUtility
								.getGeoInfoFromBaiduByCoordinate(context,
										location);
						GlobalApp globalClass = (GlobalApp) context;
						String udID = globalClass.getUDID();
						// Every field is URL-encoded as UTF-8 so Chinese place names survive in
						// the query string. The request is then posted with an empty parameter
						// list, so all data travels in the URL.
						String url = new StringBuilder(globalClass
								.getAppConfig().getInterFaceAddress())
								.append("&format=xml")
								.append("&method=visitor.Geo.update")
								.append("&vid=").append(udID)
								.append("&Country=")
								.append(URLEncoder.encode(geo.getCountry(),
										"UTF-8"))
								.append("&Province=")
								.append(URLEncoder.encode(geo.getProvince(),
										"UTF-8"))
								.append("&City=")
								.append(URLEncoder.encode(geo.getCity(),
										"UTF-8"))
								.append("&District=")
								.append(URLEncoder.encode(geo.getDistrict(),
										"UTF-8"))
								.append("&Address=")
								.append(URLEncoder.encode(geo.getAddress(),
										"UTF-8"))
								.append("&PosCode=")
								.append(URLEncoder
										.encode(geo.getPosCode(), "UTF-8"))
								.append("&longitude=")
								.append(URLEncoder.encode(geo.getLongitude(),
										"UTF-8"))
								.append("&latitude=")
								.append(URLEncoder.encode(geo.getLatitude(),
										"UTF-8")).toString();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						String xml = globalClass.postStringToUr(url, params);
						if (xml != null) {
							HWDSAXParser parser = new HWDSAXParser();
							ErrorMsgClass errorMsg = parser
									.getErrorObject(xml);
							// Success needs both a result code of "0" and an OK body. Only then is
							// LastUpdateGeoTime written; otherwise the stored time is left
							// unchanged.
							if ("0".equals(errorMsg.getResultCode())) {
								String value = parser
										.parseUpdateVisitorGeoInfo(xml);
								if (value != null && !value.equals("")
										&& value.equalsIgnoreCase("OK")) {
									// 如果上传成功则把当前时间写到缓存中去
									SharedPreferences share = context
											.getSharedPreferences(
													"shareVisitor",
													Context.MODE_PRIVATE);
									share.edit()
											.putString("LastUpdateGeoTime",
													strCurTime).commit();
								}
							}
						}
					} catch (Exception ex) {
						// Any exception in the lookup, encoding or upload is printed here and goes
						// no further than this thread.
						ex.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化图片
	 * 
	 * @param context
	 */
	public static void iniImg(Context context) {
		// The bundled raw image is copied only when no file exists at the welcome path, so an
		// image saved later by GetStartPageImage is kept.
		String outFileName=welcomePath(context) + WELCOME_FILENAME;
		 File welcomeFile=new File(outFileName);
		   if (welcomeFile.exists()) {
		   } else{
			   
			   File dir=new File(welcomePath(context));
			   if(!dir.exists()){
			    // mkdir creates only the last folder level; its parent is the app's data
			    // directory, which getFilesDir() already implies exists.
			    dir.mkdir();
			   }
			   
			   
			   InputStream input = null;
			      OutputStream output = null;
			      try {
			       input = context.getResources().openRawResource(R.raw.init_login); 
			       output = new FileOutputStream(outFileName);
			       // Copies in 2048-byte chunks until read reports end of stream with -1.
			       byte[] buffer = new byte[2048];
			       int length;
			       while ((length = input.read(buffer)) > 0) {
			        output.write(buffer, 0, length);
			       }
			      }
			      catch (Exception e) {
			       e.printStackTrace();
			       // A part-copied image would be kept for good, as only its presence is checked.
			       welcomeFile.delete();
			      }
			      finally {
			       // Each stream is closed in its own try, so a failure closing the output still
			       // lets the input close.
			       try {
			        if (output != null) {
			         output.flush();
			         output.close();
			        }
			       }
			       catch (IOException ex) {
			       }
			       try {
			        if (input != null) input.close();
			       }
			       catch (IOException ex) {
			       }
			      }
			      
			   
		   }
	}

	/**
	 * 获取首页启动图，并且放到本地图片缓存中
	 * 
	 * @param Img_url
	 *            图片url
	 * @param context
	 */
	public static void GetStartPageImage(final String Img_url, final Context context) {
		AsyncImageLoader imageLoader = new AsyncImageLoader(context);
		imageLoader.loadDrawable(Img_url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The cached file is found by rebuilding the loader's naming scheme: files dir,
				// then CacheMgr.cacheFolder, then CacheMgr.shortUrl(url), then ".body". If that
				// scheme differs, copyfile finds no source and returns without copying.
				String picPath = new StringBuilder(context.getFilesDir()
						.getAbsolutePath())
						.append(CacheMgr.cacheFolder)
						.append(CacheMgr.shortUrl(imageUrl)).append(".body")
						.toString();
				String toPath = welcomePath(context) + WELCOME_FILENAME;
				File fromFile = new File(picPath);
				File toFile = new File(toPath);
				// With rewrite true, the old welcome image is deleted first. Afterwards the cache
				// entry is dropped, since its bytes now live at the welcome path.
				copyfile(fromFile, toFile, true);
				CacheMgr.DeleteSpecialCache(context, Img_url);
				SharedPreferences share = context.getSharedPreferences(
						"shareName", Context.MODE_PRIVATE);
				// Records under "screenUrl" in the "shareName" preferences which URL the current
				// welcome image came from.
				share.edit().putString("screenUrl", imageUrl).commit();
				
			}
		});
	}

	/**
	 * Copies in 1024-byte chunks, creating the target's parent folders first. A missing,
	 * non-regular or unreadable source makes it return at once. Copy errors are caught without
	 * being reported, so callers get no result to check.
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {

		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}

		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}

		try {
			FileInputStream fosfrom = new FileInputStream(fromFile);
			FileOutputStream fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写道新文件中
			}
			fosfrom.close();
			fosto.close();

		} catch (Exception ex) {

		}

	}
}
