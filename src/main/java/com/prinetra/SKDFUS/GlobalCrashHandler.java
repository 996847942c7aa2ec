/*
 * CrashHandler subclass that GlobalGame.onNativeCrashed starts as an Activity.
 */
package com.prinetra.SKDFUS;

import com.nhncorp.skdrgshy.CrashHandler;

public class GlobalCrashHandler extends CrashHandler
{   
    public static final String TAG = "GlobalCrashHandler";
}
