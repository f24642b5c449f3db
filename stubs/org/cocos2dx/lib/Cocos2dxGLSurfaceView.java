// Stand-in for the Cocos2d-x engine's surface view: it draws nothing and holds the engine's edit box.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Cocos2dxEditBox mCocos2dxEditText;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxEditText = new Cocos2dxEditBox(context);
	}

	public Cocos2dxEditBox getCocos2dxEditText() {
		return mCocos2dxEditText;
	}
}
