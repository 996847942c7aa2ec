/*
 * A GL surface view type for the game that adds nothing beyond EngineGLSurfaceView's constructor.
 */
package com.welnotor.dragonfriends;

import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.EngineGLSurfaceView;

public class MKView extends EngineGLSurfaceView
{
	public MKView(EngineActivity context)
	{
		super(context);
	}
}
