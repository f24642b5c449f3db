/*
 * Records an uncaught exception's full stack trace, together with device and app details gathered
 * once at construction, into an error log file. It then passes the crash on to the handler that
 * was the default when the singleton was created, or kills the process if there was none.
 * getInstance builds the single instance on first call. The device fields live in one shared
 * ErrorBean, whose error field is overwritten on each crash.
 */
package com.solrano.game.cocos2dx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solrano.sqlt.frame.reporterror.ErrorBean;
import com.solrano.sqlt.frame.reporterror.ErrorUtil;
import com.solrano.sqlt.util.SystemUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/** 异常监控 */
public class MessageExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;
	private ErrorBean mErrorBean = null;
	/**
	 * Captured in the constructor, so it holds whatever default was installed before this handler
	 * was created.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static final String ErrorFileName = "solrano_error.log";
	boolean IS_UPLOAD_ERROR_MSG = true;
	
	private MessageExceptionHandler(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		mErrorBean = new ErrorBean();
		mErrorBean.sid = 872;
		mErrorBean.imei = "";
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without phone-state permission this throws SecurityException, and the imei then
			// stays empty.
			mErrorBean.imei = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		// Null values from the device or package manager are replaced by empty strings here and
		// below, so every saved field is a string.
		if (mErrorBean.imei == null) {
			mErrorBean.imei = "";
		}
		mErrorBean.systemversion = android.os.Build.VERSION.RELEASE;
		if (mErrorBean.systemversion == null) {
			mErrorBean.systemversion = "";
		}
		mErrorBean.softversion = getVersionName(mContext);
		if (mErrorBean.softversion == null) {
			mErrorBean.softversion = "";
		}
		mErrorBean.phonename = android.os.Build.MODEL;
		if (mErrorBean.phonename == null) {
			mErrorBean.phonename = "";
		}
	}

	private String getVersionName(Context context) {
		String strVersion = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pkinfo = pm.getPackageInfo(context.getPackageName(),
					0);
			// Stays empty if the app's own package cannot be found.
			strVersion = pkinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersion;
	}

	private static MessageExceptionHandler mHandler;

	/**
	 * Synchronized so two threads calling at once cannot each build an instance; the context from
	 * the first call is the one kept.
	 */
	public synchronized static MessageExceptionHandler getInstance(
			Context context) {
		if (mHandler == null) {
			mHandler = new MessageExceptionHandler(context);
		}
		return mHandler;
	}

	public String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		Throwable t = tr;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Prints each throwable in the cause chain in turn. For A caused by B, the output holds
		// A's trace with its Caused by section, then B's trace again on its own.
		while (t != null) {
			t.printStackTrace(pw);
			t = t.getCause();
		}
		String errorinfo = sw.toString();
		pw.close();
		return errorinfo;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		// All failures while saving are caught here, so the crash is always handed on below.
		try { 
            String fileError = SystemUtil.errorMessageSavePath(mContext);
			Log.d("uncaughtException",fileError);
			mErrorBean.error = getStackTraceString(ex);
			System.out.println(mErrorBean.error);
			if (IS_UPLOAD_ERROR_MSG) {
				Log.d("uncaughtException",mErrorBean.error);
			    ErrorUtil.save(fileError,ErrorFileName,mErrorBean);
			} else {
				System.out.println(mErrorBean.error);
			}

		} catch (Exception err) {

			err.printStackTrace();
		}
		// Chaining to the previous handler keeps the normal crash behaviour; without one, the
		// process is killed and exits with status 1.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
