/*
 * Launches the manifest's launcher activity as LuaSdkTest does, but prints Lua_SDK results instead
 * of asserting them. Nothing is checked, so it fails only when the launch or a call throws.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrano.game.cocos2dx.Lua_SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as Android does, then calls Lua_SDK as the Lua scripts do: mvn -B -ntp test -Dtest=AppExample */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() runs the activity up to visible, so onCreate's Lua_SDK and handler setup is done
		// before the calls.
		Activity app = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("started " + app.getClass().getName());
		System.out.println("getNetWork -> " + Lua_SDK.getNetWork());
		System.out.println("getOsVersion -> " + Lua_SDK.getOsVersion());
		System.out.println("getMobileModel -> " + Lua_SDK.getMobileModel());
		System.out.println("IsPhoneReally -> " + Lua_SDK.IsPhoneReally());
		Lua_SDK.registerBatteryReceiver();
		System.out.println("getBatteryLevel -> " + Lua_SDK.getBatteryLevel());
		Lua_SDK.StartWebView("https://example.com/", "Example");
		// Prints the intent StartWebView started, or null if it started none.
		System.out.println("StartWebView -> " + shadowOf(app).getNextStartedActivity());
	}
}
