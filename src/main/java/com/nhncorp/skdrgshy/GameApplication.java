/*
 * Application subclass that only runs the engine's own onCreate.
 */
package com.nhncorp.skdrgshy;

import com.welnotor.engine.EngineApplication;

public class GameApplication extends EngineApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
