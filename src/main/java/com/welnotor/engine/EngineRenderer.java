/*
 * Drives a native rendering engine from an Android GLSurfaceView. The view's render thread calls
 * onSurfaceChanged and onDrawFrame, which set up and render through static native methods. The
 * handle* and keyboard methods pass input and lifecycle events to native code on whatever thread
 * calls them. setScreenWidthAndHeight must run before the surface reports that size, because
 * onSurfaceChanged skips setup for any other size. Each frame renders, captures a screenshot if
 * GetScreenshot asked for one, then sleeps to hold the rate set by the static animation interval.
 */
package com.welnotor.engine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class EngineRenderer implements GLSurfaceView.Renderer {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final long NANOSECONDSPERSECOND = 1000000000L;
	/**
	 * The value is one million, so dividing a nanosecond count by it gives milliseconds, the unit
	 * Thread.sleep takes.
	 */
	private static final long NANOSECONDSPERMICROSECOND = 1000000L;

	/**
	 * Target frame time in nanoseconds, static so every renderer shares it; the default (long)(1.0
	 * / 60 * 1e9) truncates 16,666,666.67 to 16,666,666.
	 */
	private static long sAnimationInterval = (long) (1.0 / 60 * EngineRenderer.NANOSECONDSPERSECOND);

	// ===========================================================
	// Fields
	// ===========================================================

	private EngineGLSurfaceView mView;

	/**
	 * Start time of the previous frame; it is reset at the end of setup so the first frame is
	 * measured from initialisation.
	 */
	private long mLastTickInNanoSeconds;
	private int mScreenWidth;
	private int mScreenHeight;
	
	/**
	 * Receives the captured frame, invoked from onDrawFrame on the render thread.
	 */
	public interface CallbackEvent
	{	
		public abstract void callbackMethod(Bitmap bitmap);
	}
	private CallbackEvent callbackEvent;
	
	/**
	 * Set by GetScreenshot and cleared by the next frame that captures, so each request yields one
	 * bitmap.
	 */
	private boolean isScreenshot = false;

	/**
	 * EGL context seen at the last setup, compared on each size change to detect a new context.
	 */
	private EGLContext mLastContext;

	private GL10 mGL;

	// ===========================================================
	// Constructors
	// ===========================================================

	public EngineRenderer(final EngineGLSurfaceView pEngineGLSurfaceView) {
		this.mView = pEngineGLSurfaceView;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static void setAnimationInterval(final double pAnimationInterval) {
		// Takes seconds per frame: 1.0 / 30 gives 33,333,333 ns.
		sAnimationInterval = (long) (pAnimationInterval * EngineRenderer.NANOSECONDSPERSECOND);
	}

	/**
	 * Must be called with the real surface size before onSurfaceChanged, which compares against
	 * these values.
	 */
	public void setScreenWidthAndHeight(final int pSurfaceWidth, final int pSurfaceHeight) {
		this.mScreenWidth = pSurfaceWidth;
		this.mScreenHeight = pSurfaceHeight;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
	}

	@Override
	public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight) {
		// Only set up once the surface has the expected screen size.
		if (pWidth != this.mScreenWidth || pHeight != this.mScreenHeight) {
			return;
		}

		final EGL10 egl = (EGL10) EGLContext.getEGL();
		final EGLContext context = egl.eglGetCurrentContext();
		// On the first setup mLastContext is null, so equals returns false and native resources
		// are released then as well; later this fires when the surface got a different context.
		if (!context.equals(this.mLastContext)) {
			/* The context changed. */
			nativeReleaseOpenGLResources();
		}
		this.mLastContext = context;

		// On API 11 and up, asks to keep the EGL context across a pause, so a resume can reuse the
		// same context and skip the release above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.mView.setPreserveEGLContextOnPause(true);
		}

		pGL10.glViewport(0, 0, this.mScreenWidth, this.mScreenHeight);
		// The extension string is only logged.
		String ext = pGL10.glGetString(GL10.GL_EXTENSIONS);
		
		Log.d("Engine", "OpenGL Extensions : " + ext);
		
		// Hands the size and the horizontal dots-per-inch to native setup before the game is
		// created.
		nativeInit(this.mScreenWidth, this.mScreenHeight, mView.getResources().getDisplayMetrics().xdpi);

		this.mLastTickInNanoSeconds = System.nanoTime();

		// Runs after native init, so game creation sees an initialised engine.
		this.mView.onCreateGame();
	}
	
 
	@Override
	public void onDrawFrame(final GL10 gl) {
		this.mGL = gl;
		final long nowInNanoSeconds = System.nanoTime();
		// Time since the previous frame began, taken before rendering so the sleep below accounts
		// for render time.
		final long interval = nowInNanoSeconds - this.mLastTickInNanoSeconds;

		EngineRenderer.nativeRender();
		
		if(isScreenshot){
			
	         // Read the pixels
	         int w = mScreenWidth;
	         int h = mScreenHeight;
	         // Four bytes per RGBA pixel, so 1280×720 needs 3,686,400 bytes; glReadPixels writes
	         // into this direct buffer.
	         ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4);
	         buffer.order(ByteOrder.nativeOrder());
	         mGL.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
	         int pix[] = new int[w * h];
	         // Packs each group of four bytes into one int in native byte order.
	         buffer.asIntBuffer().get(pix);
	         // Swap the red and blue channels
	         for (int i = 0; i < w*h; i++)
	         {
	             // Keeps the bits of 0xFF00FF00 and swaps bits 16–23 with bits 0–7: 0xFF0000FF
	             // becomes 0xFFFF0000.
	             pix[i] = (pix[i] & 0xFF00FF00) | ((pix[i] & 0x00FF0000) >> 16) | ((pix[i] & 0x000000FF) << 16);   
	         }

	         // ARGB_8888 takes the swapped ints; setPixels below starts at offset w*h - w with
	         // stride -w, so for w=4, h=3 it reads rows from indices 8, 4, then 0.
	         Bitmap bb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	         
	         // GL rows run bottom-up, so fill the bitmap flipped
	         bb.setPixels(pix, w * h - w, -w, 0, 0, w, h); 


	         // Cleared before the callback, so a new GetScreenshot made inside the callback still
	         // takes effect on a later frame.
	         isScreenshot = false;
	         callbackEvent.callbackMethod(bb);
		}
		

		// Sleeps twice the remaining time: after 10,000,000 ns of a 16,666,666 ns interval,
		// (6,666,666 × 2) / 1,000,000 = 13 ms.
		if (interval < sAnimationInterval) {
			try {
				// Prevent jerkiness if rendering is too fast.
				Thread.sleep((sAnimationInterval - interval) * 2 / EngineRenderer.NANOSECONDSPERMICROSECOND);
			} catch (final Exception e) {
			}
		}
		
		// Stores this frame's start, not the time after sleeping, so the next interval includes
		// this sleep.
		this.mLastTickInNanoSeconds = nowInNanoSeconds;
	}
	
	/**
	 * Single-pointer events pass one ID and position; move and cancel pass parallel arrays of IDs
	 * and coordinates.
	 */
	public void handleActionDown(final int pID, final float pX, final float pY) {
		EngineRenderer.nativeTouchesBegin(pID, pX, pY);
	}

	public void handleActionUp(final int pID, final float pX, final float pY) {
		EngineRenderer.nativeTouchesEnd(pID, pX, pY);
	}

	public void handleActionCancel(final int[] pIDs,
			final float[] pXs, final float[] pYs) {
		EngineRenderer.nativeTouchesCancel(pIDs, pXs, pYs);
	}

	public void handleActionMove(final int[] pIDs,
			final float[] pXs, final float[] pYs) {
		EngineRenderer.nativeTouchesMove(pIDs, pXs, pYs);
	}
	
	public void handleScaleGesture(final int scaleType, final float scaleValue, final float cx, final float cy) {
		EngineRenderer.nativeScaleGesture(scaleType, scaleValue, cx, cy);
	}

	/**
	 * The boolean from nativeKeyDown is discarded.
	 */
	public void handleKeyDown(final int pKeyCode) {
		EngineRenderer.nativeKeyDown(pKeyCode);
	}

	public void handleOnPause() {
		EngineRenderer.nativeOnPause();
	}

	public void handleOnResume() {
		EngineRenderer.nativeOnResume();
	}

	public void handleInsertText(final String pText) {
		EngineRenderer.nativeInsertText (pText);
	}

	public void handleDeleteBackward() {
		EngineRenderer.nativeDeleteBackward ();
	}
	
	public String getContentText() {
		return EngineRenderer.nativeGetContentText ();
	}

	public void keyBoardDidShow(){
		EngineRenderer.nativeKeyboardDidShow ();
	}
	
	public void keyBoardDidHide(){
		EngineRenderer.nativeKeyboardDidHide ();
	}
	

	// ===========================================================
	// Native methods
	// ===========================================================

	private static native void nativeTouchesBegin(final int pID, final float pX, final float pY);

	private static native void nativeTouchesEnd(final int pID, final float pX, final float pY);

	private static native void nativeTouchesCancel(final int[] pIDs, final float[] pXs, final float[] pYs);

	private static native void nativeTouchesMove(final int[] pIDs, final float[] pXs, final float[] pYs);
	
	private static native void nativeScaleGesture(final int scaleType, final float scaleValue, final float cx, final float cy);
    
	private static native boolean nativeKeyDown(final int pKeyCode);

	private static native void nativeRender();

	private static native void nativeInit(final int pWidth, final int pHeight, final float pXdpi);

	private static native void nativeOnPause();

	private static native void nativeOnResume();

	private static native void nativeReleaseOpenGLResources();
	
	private static native void nativeInsertText(final String pText);
	
	private static native void nativeDeleteBackward();
	
	private static native String nativeGetContentText();
	
	private static native void nativeKeyboardDidShow();
	
	private static native void nativeKeyboardDidHide();
	
	/**
	 * Only records the request; the capture runs in the next onDrawFrame after nativeRender, and a
	 * second call before then replaces the callback.
	 */
	public void GetScreenshot(final CallbackEvent event){
		callbackEvent = event;
		isScreenshot = true;
	}
}
