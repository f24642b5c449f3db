// Stand-in for the Cocos2d-x engine's activity: lays out the game screen without a renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxGLSurfaceView surfaceView = onCreateView();
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(surfaceView);
		frameLayout.addView(surfaceView.getCocos2dxEditText());
		setContentView(frameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** There is no GL thread here, so the task runs at once. */
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
