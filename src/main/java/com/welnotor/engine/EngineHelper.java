package com.welnotor.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * Gives the engine access to the files packed in the APK. EngineActivity readies it in onCreate.
 */
public class EngineHelper {

	private static AssetManager sAssetManager;

	public static void init(final Context pContext) {
		sAssetManager = pContext.getAssets();
	}

	/**
	 * Opens an asset, such as "sound/click.ogg", for SoundPool.
	 */
	public static AssetFileDescriptor getFileFDInApk(final String pPath) throws IOException {
		return sAssetManager.openFd(pPath);
	}
}
