/*
 * Application subclass that adds nothing to EngineApplication's onCreate.
 */
package com.prinetra.SKDFUS;

import com.welnotor.engine.EngineApplication;

public class GameApplication extends EngineApplication
{
	@Override
	public void onCreate() 
	{
        super.onCreate();
	}
}
