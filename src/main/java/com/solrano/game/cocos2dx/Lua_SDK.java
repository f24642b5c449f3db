/*
 * Static bridge that Lua scripts call to reach Android services. It covers screen wake,
 * connectivity and signal readings, battery level, device details, web pages and embedded web
 * views, the image picker, launching other apps, keyboard input type and exit. Every method reads
 * the one static context set by setContext, so setContext must run first. Work that touches views
 * or starts activities for a result is posted to the UI thread. Battery and mobile signal values
 * are cached in static fields by listeners that must be registered first, and the getters return
 * those cached values.
 */
package com.solrano.game.cocos2dx;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;

import com.solrano.game.around.WebStore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lua.AppActivity;

import java.util.List;

/**
 * lua类库 这里用于lua脚本调用android方法
 * */
public class Lua_SDK {
	public static final int GET_PHOTO_GALLARY = 2;
	/**
	 * Shared by every method and set once by setContext; it must be set before any other call,
	 * because most methods dereference it without a null check.
	 */
	public static Cocos2dxActivity context;
	/**
	 * Lua callback id for the latest gallery request; it is -1 until OpenGallary runs, and each
	 * new request overwrites the previous id.
	 */
	public static int openGallaryCallBack = -1;

	public static void setContext(Cocos2dxActivity context) {
		Lua_SDK.context = context;
	}

	public static void setKeepScreenOn(final boolean bValue) {
		// Only acts when the context is an AppActivity with a live GL surface view; otherwise the
		// call is silently ignored.
		if (context != null && context instanceof AppActivity) {
			final AppActivity app = (AppActivity) context;
			if (app.mCocos2dxGLSurfaceView != null) {
				// View properties must be changed on the UI thread, so the flag is applied there.
				context.runOnUiThread(new Runnable() {
					public void run() {
						app.mCocos2dxGLSurfaceView
								.setKeepScreenOn(bValue);
					}
				});
			}
		}

	}
	
	

	/**
	 * 是否取得网络
	 * */
	public static boolean getNetWork() {
		Log.v("cocos2d", "getNetWork");
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false both when there is no active network and when the active one reports
		// itself unavailable.
		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();

			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	public static String getImei() {
		String ImeiStr = "";
		// Any failure, such as a missing permission, is swallowed and yields the empty string, as
		// does a null device id.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				ImeiStr = imei;
			}

		} catch (Exception e) {
		}
		return ImeiStr;
	}

	/**
	 * 商城页面
	 */
	public static void ShowWebStore(String url, String headKey, String Headval) {
		Log.d("Robin lua", url);
		// Passes the URL and one header name/value pair to WebStore as extras under the keys url,
		// headKey and headVal.
		Intent intent = new Intent(context, WebStore.class);
        intent.putExtra("url", url);
        intent.putExtra("headKey", headKey);
        intent.putExtra("headVal", Headval);
        context.startActivity(intent);
	}

	/**
	 * 打开网页
	 */
	public static void StartWebView(String url, String id_name) {
		Log.d("lua", url);
		Log.d("lua", id_name);
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", id_name);
		intent.putExtra("url", url);
		// NEW_TASK lets the launch work from any context; CLEAR_TOP brings an already running
		// WebViewActivity to the front, closing anything above it, rather than stacking another
		// copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 打开网页 html
	 */
	public static void StartWebViewHtml(String html) {
		// Same launch as StartWebView, but it passes raw HTML under the html key with an empty
		// title instead of a url.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", "");
		intent.putExtra("html", html);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 在游戏界面中嵌入网页
	 */
	public static void addWebView(final String url, final int left,
			final int top, final int _width, final int _height,
			final int openType) {
		// Posted to the UI thread because the web view is part of the view hierarchy. The
		// rectangle and openType go unchanged to AppActivity.LoadWebView, and nothing happens if
		// the context is not an AppActivity.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof AppActivity) {
					AppActivity app = (AppActivity) context;
					app.LoadWebView(url, left, top, _width, _height, openType);
				}
			}
		});
	}

	public static void reloadWebView() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof AppActivity) {
					AppActivity app = (AppActivity) context;
					app.reloadWebView();
				}
			}
		});
	}

	public static void removeWebView() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof AppActivity) {
					AppActivity app = (AppActivity) context;
					app.removeWebView();
				}
			}
		});
	}

	public static void loadUrl(final String url, final int openType) {
		// Same UI-thread hand-off as addWebView; openType is passed through untouched.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (context instanceof AppActivity) {
					AppActivity app = (AppActivity) context;
					app.loadUrl(url, openType);
				}
			}
		});
	}

	public static void OpenGallary(int callBackId) {
		// Stored before the picker launches, so the id is available when the result comes back
		// under request code GET_PHOTO_GALLARY (2).
		openGallaryCallBack = callBackId;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				context.startActivityForResult(intent, GET_PHOTO_GALLARY);
			}
		});
	}

	/**
	 * 打开第三方app
	 *
	 * @param appPackage
	 *            第三方包名
	 */
	public static void OpenThirdApp(String appPackage) {
		// Stays null when the package is not installed (getPackageInfo throws
		// NameNotFoundException) or has no launcher activity; in both cases nothing is launched.
		ResolveInfo launchResolveInfo = null;

		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = manager.getPackageInfo(appPackage, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pkgInfo.packageName);

			List<ResolveInfo> apps = manager.queryIntentActivities(
					resolveIntent, 0);
			// When the package declares several launcher activities, the first one returned is
			// used.
			launchResolveInfo = apps.isEmpty() ? null : apps.iterator().next();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (launchResolveInfo != null) {
			String pkgName = launchResolveInfo.activityInfo.packageName;
			String className = launchResolveInfo.activityInfo.name;

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setComponent(new ComponentName(pkgName, className));
			// NEW_TASK starts the other app in its own task rather than inside the game's.
			resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(resolveIntent);
		}

	}



	/**
	 * 注册电池状态监听
	 */
	static BroadcastReceiver mBatInfoReceiver;
	/**
	 * Reported as 100 until the first battery broadcast arrives after registerBatteryReceiver.
	 */
	static int battery_level = 100;

	/**
	 * The receiver object is created once and reused, but it is registered on every call. Because
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, registering delivers the current state right
	 * away.
	 */
	public static void registerBatteryReceiver() {
		if (mBatInfoReceiver == null) {
			mBatInfoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent intent) {
					String action = intent.getAction();
					if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
						int level = intent.getIntExtra("level", -1);
						int scale = intent.getIntExtra("scale", -1);
						// Converts to a percentage of scale: level 45 with scale 100 gives 45, and
						// level 3 with scale 4 gives 75. The float cast keeps integer division
						// from truncating 3/4 to 0.
						battery_level = (int) ((float) level / scale * 100.0F);
					}
				}
			};
		}
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(mBatInfoReceiver, batteryFilter);
	}

	public static void unregisterBatteryReceiver() {
		if (mBatInfoReceiver != null) {
			context.unregisterReceiver(mBatInfoReceiver);
			// Nulling the field lets a later registerBatteryReceiver build a fresh receiver.
			mBatInfoReceiver = null;
		}
	}

	public static int getBatteryLevel() {
		return battery_level;
	}

	/**
	 * 注册电话信号监听
	 */
	private static int signal_strength = -1;// 移动网络信号强度
	/**
	 * Compared with NetworkInfo.getType().
	 */
	private static int type_wifi = ConnectivityManager.TYPE_WIFI;// wifi信号的type
	/**
	 * Created when the class loads and shared by register and unregister, so unregistering stops
	 * the same listener that was registered.
	 */
	static PhoneStateListener pStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// Converts the GSM ASU value to dBm with the standard formula dBm = 2 * ASU - 113, so
			// ASU 20 becomes -73. The value stays -1 until this listener is registered and fires.
			signal_strength = signalStrength.getGsmSignalStrength() * 2 - 113;
		}
	};

	public static void registerMobileSignalListener() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(pStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public static void unregisterMobileSignalListener() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to this listener.
		telephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/** 获取WIFI的信号强度 */
	private static int getWifiSignalStrengths() {
		// A value of -1 means no associated access point (null BSSID). Otherwise
		// calculateSignalLevel maps the RSSI onto 4 levels, 0 to 3; for example, -50 dBm gives the
		// top level 3.
		int level_wifiSignal = -1;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String mac = wifiInfo.getBSSID();
		if (mac != null) {
			int strength = wifiInfo.getRssi();
			level_wifiSignal = WifiManager.calculateSignalLevel(strength, 4);
		}
		return level_wifiSignal;
	}

	/**
	 * 获取网络类型，如：GPRS、EDGE、UMTS、UNKNOWN=0及其他值
	 */
	public static int getNetWorkType() {
		TelephonyManager tm = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the raw TelephonyManager network type constant without mapping it.
		return tm.getNetworkType();
	}

	/**
	 * 获取当前网络网络类型：wifi=1，2g=0 3g=0，无网络=-1
	 */
	public static int getNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Passes the ConnectivityManager type through, where TYPE_MOBILE is 0 and TYPE_WIFI is 1,
		// and uses -1 for no active network.
		return activeNetInfo == null ? -1 : activeNetInfo.getType();
	}

	/**
	 * 获取信号强度 mType==type_wifi?获取wifi信息:不是wifi
	 * */
	public static int getSignalStrength() {
		// The two branches use different units. On Wi-Fi the result is a level from -1 to 3;
		// otherwise it is the cached mobile value in dBm, or -1 if no signal callback has run.
		return getNetType() == type_wifi ? getWifiSignalStrengths() : signal_strength;
	}

	// 获取手机信息
	public static String getOsVersion() {

		return android.os.Build.VERSION.RELEASE;

	}

	public static String getMobileModel() {

		return android.os.Build.MODEL;
	}

	public static String getMobileBrand() {
		return android.os.Build.BRAND;
	}

	public static String getSerialNum() {
		return android.os.Build.SERIAL;
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static void exitGame() {
		if (context != null) {
			// finish closes the activity, then System.exit ends the whole process; nothing happens
			// while no context has been set.
			context.finish();
			System.exit(0);
		}
	}

	// 按lua传入的输入模式设置输入框的inputType
	public static void setKeyboardType(final int inType) {
		if (Lua_SDK.context != null) {
			Lua_SDK.context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Lua_SDK.context instanceof AppActivity) {
						AppActivity app = (AppActivity) Lua_SDK.context;
						if (app.mCocos2dxGLSurfaceView != null) {
							Cocos2dxEditBox mEditText = app.mCocos2dxGLSurfaceView.getCocos2dxEditText();
							// Maps the Lua input mode codes to Android input types; any code not
							// listed falls back to plain text, the same as code 0.
							switch (inType) {
							case 0:
								mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
								break;
							case 2:
								mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
								break;
							case 7:
								mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
								break;
							case 4:
								mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
								break;
							case 5:
								mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
								break;
							case 12:
								mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								break;
							case 13:
								mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PHONETIC);
								break;
							default:
								mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
								break;
							}
						}
					}
				}
			});
		}
	}
	
	//打开浏览器
	public static void OpenUrl(final String urlStr) {
		Lua_SDK.context.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	// ACTION_VIEW with the parsed URL hands the link to whichever app is registered to
	        	// handle it.
	        	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlStr));
	        	Lua_SDK.context.startActivity(intent);   
	        }
		});
	}
	
	public static String addAliPayWebView(final String url, final int left, final int top, final int _width, final int _height, final int ex,final int index)
	{
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( context instanceof AppActivity )
				{
					AppActivity app = (AppActivity)context;
				}
			}
		});
		return "true";
	}
	
	//真实手机判断
	public static boolean IsPhoneReally()
	{
		// True means a real device, because the result of DriverUtils.checkDriverIsEmulator is
		// inverted.
		boolean isEmulator = DriverUtils.checkDriverIsEmulator(context);
		return !isEmulator;
	}
}
