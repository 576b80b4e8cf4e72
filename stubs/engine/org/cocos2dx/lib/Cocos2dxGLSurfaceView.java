package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the game engine's GL view: the renderer is not rebuilt. It holds the text field
 * that the game gives it and has no GL thread to pause, resume or destroy.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	/**
	 * Does not call super, so no GLSurfaceView rendering thread is paused.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	public void onDestroy() {
	}
}
