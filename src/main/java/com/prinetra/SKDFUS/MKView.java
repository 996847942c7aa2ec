/*
 * GL surface view whose constructor only passes the engine activity upward.
 */
package com.prinetra.SKDFUS;

import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.EngineGLSurfaceView;

public class MKView extends EngineGLSurfaceView {

	public MKView(EngineActivity context) {
		super(context);
	}
}
