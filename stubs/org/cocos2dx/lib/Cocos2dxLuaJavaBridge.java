// Stand-in for the Cocos2d-x engine's Lua-Java bridge: there is no Lua VM here, so the call is logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d("Cocos2dxLuaJavaBridge", luaFunctionId + ":" + value);
		return 0;
	}
}
