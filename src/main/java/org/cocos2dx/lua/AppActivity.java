/*
 * Runs the game screen: onCreate gives this activity to Lua_SDK, sets MessageExceptionHandler as
 * the default handler for uncaught exceptions and logs the ids MiitHelper reports. At most one
 * WebView sits over the game; LoadWebView creates or moves it, loadUrl and reloadWebView act on
 * it, and removeWebView destroys it. A picked gallery photo is copied to private storage and its
 * path reaches a Lua callback on the GL thread.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solrano.game.cocos2dx.Lua_SDK;
import com.solrano.game.cocos2dx.MessageExceptionHandler;
import com.solrano.game.cocos2dx.MiitHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 游戏主界面 启动时注册lua类库、异常监控和设备标识
 * */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Kept when onCreateView builds the game surface so other code can reach it; null until then.
	 */
	public Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Lua_SDK.setContext(this);
		Thread.setDefaultUncaughtExceptionHandler(MessageExceptionHandler.getInstance(this));
		MiitHelper.DirectCall(this, new MiitHelper.AppIdsUpdater() {
			@Override
			public void OnIdsAvalid(String ids) {
				Log.d("MiitHelper", ids);
			}
		});
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		mCocos2dxGLSurfaceView = super.onCreateView();
		return mCocos2dxGLSurfaceView;
	}

	/**
	 * 在游戏界面中嵌入网页 再次调用时移动并缩放同一个网页
	 */
	public void LoadWebView(String url, int left, int top, int width, int height, int openType) {
		// Sizes are pixels and left and top become margins, so (10, 20, 300, 200) puts a 300 by
		// 200 page 10 px in and 20 down.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		// Later calls only move and resize the same page, never adding a second one.
		if (mWebView == null) {
			mWebView = new WebView(this);
			addContentView(mWebView, params);
		} else {
			mWebView.setLayoutParams(params);
		}
		loadUrl(url, openType);
	}

	/**
	 * openType为1时url是html内容 否则是网址
	 */
	public void loadUrl(String url, int openType) {
		// Before LoadWebView, or after removeWebView, calls do nothing.
		if (mWebView == null) {
			return;
		}
		if (openType == 1) {
			mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		} else {
			mWebView.loadUrl(url);
		}
	}

	public void reloadWebView() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	public void removeWebView() {
		if (mWebView != null) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != Lua_SDK.GET_PHOTO_GALLARY) {
			return;
		}
		// Stays empty on cancel, missing data or a failed copy, so Lua then gets an empty string.
		String path = "";
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				path = savePhoto(data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final String photoPath = path;
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Lua_SDK.openGallaryCallBack, photoPath);
			}
		});
	}

	/** 把选中的图片复制到应用自己的目录 返回文件路径 */
	private String savePhoto(Uri uri) throws IOException {
		// Fixed name, so each pick overwrites the last copy.
		File file = new File(getFilesDir(), "gallary_photo");
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
		return file.getAbsolutePath();
	}
}
