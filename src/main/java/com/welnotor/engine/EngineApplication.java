package com.welnotor.engine;

import android.app.Application;

/**
 * Base of the game's application classes. It adds nothing to Application's start-up.
 */
public class EngineApplication extends Application {
}
