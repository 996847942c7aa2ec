package com.welnotor.dragonfriends;

import com.welnotor.engine.EngineApplication;

/**
 * Only defers to EngineApplication's start-up and adds nothing of its own.
 */
public class GameApplication extends EngineApplication {
    /**
     * Called when the application is starting, before any other application objects have been created.
     */
		
	@Override
    public void onCreate()
    {
		super.onCreate();
    }
}
