package com.welnotor.engine;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity whose content is the engine's GL view. It passes its lifecycle to the view and the
 * renderer, and the most recently created one is reachable through getEngineActivity().
 */
public abstract class EngineActivity extends Activity {

	private static EngineActivity sEngineActivity;

	private EngineGLSurfaceView mGLSurfaceView;
	private EngineSound mSound;

	public static EngineActivity getEngineActivity() {
		return sEngineActivity;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sEngineActivity = this;

		EngineHelper.init(this);
		this.mSound = new EngineSound(this);

		this.mGLSurfaceView = this.onCreateGLSurfaceView();
		this.setContentView(this.mGLSurfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mGLSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mGLSurfaceView.onPause();
	}

	@Override
	protected void onDestroy() {
		this.mSound.end();
		super.onDestroy();
	}

	/**
	 * Builds the view that becomes this activity's content.
	 */
	public abstract EngineGLSurfaceView onCreateGLSurfaceView();

	/**
	 * Called on the GL thread once the renderer has initialised the native game.
	 */
	public void onCreateGame() {
	}

	public EngineGLSurfaceView getEngineView() {
		return this.mGLSurfaceView;
	}

	public void runOnGLThread(final Runnable pRunnable) {
		this.mGLSurfaceView.queueEvent(pRunnable);
	}
}
