/*
 * Robolectric tests that start the manifest's launcher activity as AppActivity, then call
 * Lua_SDK's static methods and check their effects through shadows: started intents, WebView
 * loads, log lines and faked system services. launch runs before every test and resets the static
 * state it names, so each test starts from a battery level of 100, no receiver and a fresh crash
 * handler. The helpers read shadow state back: nextStarted the next started intent, webViewOf a
 * WebView by child index, lastLog the newest log line for a tag.
 */
package com.solrano.game.cocos2dx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solrano.sqlt.util.SystemUtil;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each job as the game runs it: AppActivity started from the launcher, then Lua_SDK called as Lua calls it. */
@RunWith(RobolectricTestRunner.class)
public class LuaSdkTest {
	/**
	 * Cast to AppActivity, so launch fails if the manifest's launcher is any other class.
	 */
	private AppActivity app;
	/**
	 * Takes what reaches the handler launch installs first; the crash test expects the crash to be
	 * passed on to it after the report is saved.
	 */
	private final List<Throwable> handedOn = new ArrayList<>();

	@Before
	public void launch() throws Exception {
		// a new process each test: the platform's handler, no battery receiver, no crash handler singleton
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		// batteryLevelFromBroadcast expects 100 before any broadcast arrives.
		Lua_SDK.battery_level = 100;
		Lua_SDK.mBatInfoReceiver = null;
		// Clears the private static instance by reflection, so the getInstance call in
		// AppActivity.onCreate builds a new handler for this test's activity.
		Field handler = MessageExceptionHandler.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		handler.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		// With only oaid set, the start test expects the logged JSON to hold just OAID.
		Settings.Secure.putString(context.getContentResolver(), "oaid", "o1");
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume to visible, as a launch from
		// the home screen would.
		app = (AppActivity) Robolectric.buildActivity(
				Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
	}

	private Intent nextStarted() {
		// Consumes intents in start order and gives null when none is left, which
		// thirdAppStartsInNewTaskOnlyWhenInstalled relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	private static ShadowWebView webViewOf(Activity activity, int index) {
		// Index 0 is the WebView in WebStore and WebViewActivity; in AppActivity it is the game
		// layout, and the page added by LoadWebView is index 1.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(index));
	}

	private String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void startShowsGameScreenAndInstallsHandlers() {
		assertSame(app, Lua_SDK.context);
		assertTrue(app.mCocos2dxGLSurfaceView.isShown());
		assertTrue(app.mCocos2dxGLSurfaceView.getCocos2dxEditText().isShown());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MessageExceptionHandler);
		assertEquals("{\"OAID\":\"o1\"}", lastLog("MiitHelper"));
	}

	@Test
	public void advertisingIdsReachListenerOnlyWhenSupplied() throws Exception {
		// vaid and aaid join oaid, so the JSON carries all three and, joined, they read o1v1a1.
		Settings.Secure.putString(app.getContentResolver(), "vaid", "v1");
		Settings.Secure.putString(app.getContentResolver(), "aaid", "a1");
		List<String> ids = new ArrayList<>();
		assertEquals(0, MiitHelper.DirectCall(app, ids::add));
		JSONObject json = new JSONObject(ids.get(0));
		assertEquals("o1v1a1", json.getString("OAID") + json.getString("VAID") + json.getString("AAID"));

		// Without oaid the stub reports no support: DirectCall returns non-zero and never calls
		// the listener, so ids keeps its one entry.
		Settings.Secure.putString(app.getContentResolver(), "oaid", null);
		assertNotEquals(0, MiitHelper.DirectCall(app, ids::add));
		assertEquals(1, ids.size());
	}

	@Test
	public void keepScreenOnFollowsFlag() {
		Lua_SDK.setKeepScreenOn(true);
		assertTrue(app.mCocos2dxGLSurfaceView.getKeepScreenOn());
		Lua_SDK.setKeepScreenOn(false);
		assertFalse(app.mCocos2dxGLSurfaceView.getKeepScreenOn());
	}

	private void setActiveNetwork(int type) {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A negative type means no active network; otherwise a connected network of that type,
		// subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void networkPresentFromActiveNetwork() {
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		assertTrue(Lua_SDK.getNetWork());
		setActiveNetwork(-1);
		assertFalse(Lua_SDK.getNetWork());
	}

	@Test
	public void imeiIsDeviceIdOrEmptyWhenRefused() {
		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("861234567890123");
		assertEquals("861234567890123", Lua_SDK.getImei());
		// Without phone-state permission getImei must give an empty string rather than throw.
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals("", Lua_SDK.getImei());
	}

	@Test
	public void storePageLoadsUrlWithHeader() {
		Lua_SDK.ShowWebStore("https://store.test/", "token", "abc");
		// The store is built from the intent ShowWebStore started, so this checks WebStore reading
		// the url, headKey and headVal extras.
		Activity store = Robolectric.buildActivity(com.solrano.game.around.WebStore.class, nextStarted()).setup().get();
		assertEquals("https://store.test/", webViewOf(store, 0).getLastLoadedUrl());
		assertEquals(Collections.singletonMap("token", "abc"), webViewOf(store, 0).getLastAdditionalHttpHeaders());
	}

	@Test
	public void webPageShowsTitleAndUrlOrRendersHtml() {
		Lua_SDK.StartWebView("https://page.test/", "Notice");
		Activity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals("Notice", page.getTitle().toString());
		assertEquals("https://page.test/", webViewOf(page, 0).getLastLoadedUrl());

		// The html path never calls loadUrl, so the last loaded URL stays null.
		Lua_SDK.StartWebViewHtml("<b>hi</b>");
		page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals("<b>hi</b>", webViewOf(page, 0).getLastLoadDataWithBaseURL().data);
		assertNull(webViewOf(page, 0).getLastLoadedUrl());
	}

	@Test
	public void gameWebViewIsPlacedMovedLoadedReloadedAndRemoved() {
		Lua_SDK.addWebView("https://a.test/", 10, 20, 300, 200, 0);
		// Index 1: the first addWebView added a page after the game layout.
		ShadowWebView web = webViewOf(app, 1);
		assertEquals("https://a.test/", web.getLastLoadedUrl());
		Lua_SDK.addWebView("<p>x</p>", 30, 40, 100, 50, 1);
		// The second call reuses the page and moves it to 30, 40 at 100 by 50, and openType 1
		// loads the string as html.
		assertSame(web, webViewOf(app, 1));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app.<ViewGroup>findViewById(android.R.id.content)
				.getChildAt(1).getLayoutParams();
		assertArrayEquals(new int[] {30, 40, 100, 50},
				new int[] {params.leftMargin, params.topMargin, params.width, params.height});
		assertEquals("<p>x</p>", web.getLastLoadDataWithBaseURL().data);
		Lua_SDK.loadUrl("https://b.test/", 0);
		assertEquals("https://b.test/", web.getLastLoadedUrl());
		Lua_SDK.reloadWebView();
		assertEquals(1, web.getReloadInvocations());
		Lua_SDK.removeWebView();
		assertEquals(1, app.<ViewGroup>findViewById(android.R.id.content).getChildCount());
	}

	@Test
	public void galleryPickGivesLuaTheCopiedPhotoPath() throws Exception {
		Lua_SDK.OpenGallary(7);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/photo/1");
		// The picked content URI yields the four bytes jpeg, which the copy must reproduce.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg".getBytes()));
		shadowOf(app).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The bridge logs id:value, so substring(2) strips 7: and assumes a one-digit callback id.
		String path = lastLog("Cocos2dxLuaJavaBridge").substring(2);
		assertEquals("jpeg", new String(Files.readAllBytes(new File(path).toPath())));

		Lua_SDK.OpenGallary(8);
		// A cancelled pick with no data still calls Lua, with an empty path after 8:.
		shadowOf(app).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertEquals("8:", lastLog("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void thirdAppStartsInNewTaskOnlyWhenInstalled() {
		ComponentName main = new ComponentName("com.other.app", "com.other.app.Main");
		// Registers a launcher activity for com.other.app; com.missing.app has none, so nothing
		// may start for it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		Lua_SDK.OpenThirdApp("com.other.app");
		Intent started = nextStarted();
		assertEquals(main, started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Lua_SDK.OpenThirdApp("com.missing.app");
		assertNull(nextStarted());
	}

	@Test
	public void batteryLevelFromBroadcast() {
		assertEquals(100, Lua_SDK.getBatteryLevel());
		Lua_SDK.registerBatteryReceiver();
		// Level 45 of scale 50 is 45 times 100 over 50, which is 90 percent; idling the main
		// looper delivers the broadcast to the receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		shadowOf(app.getMainLooper()).idle();
		assertEquals(90, Lua_SDK.getBatteryLevel());
		Lua_SDK.unregisterBatteryReceiver();
		Lua_SDK.unregisterBatteryReceiver();
	}

	private static void sendGsmSignal(TelephonyManager tm, int rssi) {
		// One GSM cell strength with the given rssi, as the mobile listener receives it.
		shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
	}

	@Test
	public void signalStrengthPerNetworkType() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-50);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		// Without a BSSID the Wi-Fi reading must be -1; with one, the -50 rssi must give 3.
		assertEquals(-1, Lua_SDK.getSignalStrength());
		shadowOf(wifi).setBSSID("00:11:22:33:44:55");
		assertEquals(3, Lua_SDK.getSignalStrength());

		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		Lua_SDK.registerMobileSignalListener();
		sendGsmSignal(tm, -83);
		// On mobile the raw rssi comes back, here -83.
		assertEquals(-83, Lua_SDK.getSignalStrength());
		assertEquals(ConnectivityManager.TYPE_MOBILE, Lua_SDK.getNetType());
		assertEquals(TelephonyManager.NETWORK_TYPE_LTE, Lua_SDK.getNetWorkType());
		Lua_SDK.unregisterMobileSignalListener();
		// After unregistering, -93 is not seen and -83 stays; it also stays when the network goes
		// away, while getNetType turns -1.
		sendGsmSignal(tm, -93);
		assertEquals(-83, Lua_SDK.getSignalStrength());
		setActiveNetwork(-1);
		assertEquals(-1, Lua_SDK.getNetType());
		assertEquals(-83, Lua_SDK.getSignalStrength());
	}

	@Test
	public void deviceInfoAsReported() {
		ShadowBuild.setVersionRelease("14");
		ShadowBuild.setModel("M1");
		ShadowBuild.setBrand("B1");
		// Build.SERIAL is set by reflection; the expected line joins the five values with spaces.
		ReflectionHelpers.setStaticField(android.os.Build.class, "SERIAL", "S1");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		assertEquals("14 M1 B1 S1 02:00:00:aa:bb:cc", String.join(" ", Lua_SDK.getOsVersion(), Lua_SDK.getMobileModel(),
				Lua_SDK.getMobileBrand(), Lua_SDK.getSerialNum(), Lua_SDK.getLocalMacAddress()));
	}

	@Test
	public void exitGameFinishesAndExits() {
		int[] status = {-1};
		// Lets every permission through but turns System.exit into a SecurityException after
		// recording its code, so the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			Lua_SDK.exitGame();
		} catch (SecurityException trapped) {
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(app.isFinishing());
		// exitGame must both finish the activity and call System.exit with 0.
		assertEquals(0, status[0]);
	}

	@Test
	public void keyboardTypeMapsModeToInputType() {
		Lua_SDK.setKeyboardType(7);
		assertEquals(33, app.mCocos2dxGLSurfaceView.getCocos2dxEditText().getInputType());
		Lua_SDK.setKeyboardType(99);
		assertEquals(1, app.mCocos2dxGLSurfaceView.getCocos2dxEditText().getInputType());
	}

	@Test
	public void openUrlAndAliPayWebView() {
		Lua_SDK.OpenUrl("https://site.test/");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://site.test/", view.getDataString());
		// addAliPayWebView answers with the string true, not a boolean.
		assertEquals("true", Lua_SDK.addAliPayWebView("https://pay.test/", 0, 0, 1, 1, 0, 0));
	}

	@Test
	public void realPhoneUnlessTtyDriversNameGoldfish() throws Exception {
		File original = DriverUtils.ttyDrivers;
		try {
			// ttyDrivers is package-visible and not final, so the test swaps in a temp file and
			// restores the real one in finally.
			DriverUtils.ttyDrivers = File.createTempFile("drivers", "");
			Files.write(DriverUtils.ttyDrivers.toPath(), "goldfish /dev/ttyGF 253 0-31 serial\n".getBytes());
			assertFalse(Lua_SDK.IsPhoneReally());
			Files.write(DriverUtils.ttyDrivers.toPath(), "serial /dev/ttyS 4 64-95 serial\n".getBytes());
			assertTrue(Lua_SDK.IsPhoneReally());
			// A missing file makes the read fail, which counts as a real phone.
			DriverUtils.ttyDrivers = new File("/missing/tty/drivers");
			assertTrue(Lua_SDK.IsPhoneReally());
		} finally {
			DriverUtils.ttyDrivers = original;
		}
	}

	@Test
	public void crashReportSavedAsJsonThenHandedOn() throws Exception {
		// Phone-state permission is refused and launch runs again to install a fresh handler; the
		// report must then hold an empty imei.
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		launch();
		RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
		// Calls the installed handler directly, as the runtime would for a crash on this thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Collections.singletonList(crash), handedOn);
		JSONObject report = new JSONObject(new String(Files.readAllBytes(
				new File(SystemUtil.errorMessageSavePath(app), MessageExceptionHandler.ErrorFileName).toPath())));
		// sid 872 and softversion 1.0 are the values the handler must write; model and release
		// come from Build.
		assertEquals(872, report.getInt("sid"));
		assertEquals(android.os.Build.MODEL, report.getString("phonename"));
		assertEquals("1.0", report.getString("softversion"));
		assertEquals(android.os.Build.VERSION.RELEASE, report.getString("systemversion"));
		assertEquals("", report.getString("imei"));
		assertTrue(report.getString("error").contains("boom"));
	}
}
