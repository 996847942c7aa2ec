/*
 * Every input handler copies what it needs from the event into final locals and hands the renderer
 * call to queueEvent, so the renderer sees input on the GL thread in the order it arrived. Pinches
 * go through the scale detector, touches through the pointer arrays, and keys and keyboard text
 * through insertText and deleteBackward. The static openKeyboard and closeKeyboard reach the view
 * through EngineActivity.getEngineActivity(), so an EngineActivity must already be created.
 * Reading the game's text makes the UI thread wait for the GL thread.
 */
package com.welnotor.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The engine's GL view. It owns the renderer, hands it the screen size, and passes touch, key and
 * text input to it on the GL thread.
 */
public class EngineGLSurfaceView extends GLSurfaceView {

	/** Values of the scale gesture's type argument. */
	public static final int SCALE_BEGIN = 0;
	public static final int SCALE_CHANGE = 1;
	public static final int SCALE_END = 2;

	private final EngineActivity mActivity;
	public EngineRenderer mEngineRenderer;
	private final ScaleGestureDetector mScaleDetector;

	public EngineGLSurfaceView(final EngineActivity pActivity) {
		super(pActivity);
		this.mActivity = pActivity;

		// GLSurfaceView needs the context version before setRenderer; version 2 asks for an OpenGL
		// ES 2.0 context.
		this.setEGLContextClientVersion(2);
		// Lets requestFocus in openKeyboard give this view focus, so the soft keyboard attaches
		// here.
		this.setFocusableInTouchMode(true);

		this.mEngineRenderer = new EngineRenderer(this);
		this.setRenderer(this.mEngineRenderer);

		// Every touch event goes to this detector first, and its three callbacks become
		// SCALE_BEGIN, SCALE_CHANGE and SCALE_END.
		this.mScaleDetector = new ScaleGestureDetector(pActivity, new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(final ScaleGestureDetector pDetector) {
				EngineGLSurfaceView.this.queueScale(SCALE_BEGIN, pDetector);
				return true;
			}

			@Override
			public boolean onScale(final ScaleGestureDetector pDetector) {
				EngineGLSurfaceView.this.queueScale(SCALE_CHANGE, pDetector);
				// Returning true lets the detector measure the next factor from this event, so
				// each SCALE_CHANGE carries the step since the last one, not a running total.
				return true;
			}

			@Override
			public void onScaleEnd(final ScaleGestureDetector pDetector) {
				EngineGLSurfaceView.this.queueScale(SCALE_END, pDetector);
			}
		});
	}

	/**
	 * Called by the renderer on the GL thread once the native game is initialised.
	 */
	public void onCreateGame() {
		this.mActivity.onCreateGame();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued after super.onResume, once the GL thread runs again.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// Queued before super.onPause asks the GL thread to pause.
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	protected void onSizeChanged(final int pNewWidth, final int pNewHeight, final int pOldWidth, final int pOldHeight) {
		// Called on the UI thread and passed straight to the renderer, not queued.
		this.mEngineRenderer.setScreenWidthAndHeight(pNewWidth, pNewHeight);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		// The switch below still handles the same event, so a pinch also reaches the renderer as
		// downs, moves and ups.
		this.mScaleDetector.onTouchEvent(pMotionEvent);

		final int pointerNumber = pMotionEvent.getPointerCount();
		// All pointers are copied now because the runnables run after this method returns and must
		// not read the MotionEvent then.
		final int[] ids = new int[pointerNumber];
		final float[] xs = new float[pointerNumber];
		final float[] ys = new float[pointerNumber];
		for (int i = 0; i < pointerNumber; i++) {
			ids[i] = pMotionEvent.getPointerId(i);
			xs[i] = pMotionEvent.getX(i);
			ys[i] = pMotionEvent.getY(i);
		}

		// The pointer that went down or up is the one at the action index.
		final int index = pMotionEvent.getActionIndex();
		// For example, a second finger down gives ACTION_POINTER_DOWN with action index 1, so id
		// is ids[1]; for a move the index is 0 and only the full arrays are used.
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];

		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						EngineGLSurfaceView.this.mEngineRenderer.handleActionDown(id, x, y);
					}
				});
				break;

			case MotionEvent.ACTION_MOVE:
				// All pointers are sent, since any of them may have moved.
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						EngineGLSurfaceView.this.mEngineRenderer.handleActionMove(ids, xs, ys);
					}
				});
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						EngineGLSurfaceView.this.mEngineRenderer.handleActionUp(id, x, y);
					}
				});
				break;

			case MotionEvent.ACTION_CANCEL:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						EngineGLSurfaceView.this.mEngineRenderer.handleActionCancel(ids, xs, ys);
					}
				});
				break;
		}
		// Returning true for each event keeps the rest of the gesture coming to this view.
		return true;
	}

	private void queueScale(final int pScaleType, final ScaleGestureDetector pDetector) {
		// Read here, on the UI thread, because the detector's values change with the next event.
		final float scale = pDetector.getScaleFactor();
		final float cx = pDetector.getFocusX();
		final float cy = pDetector.getFocusY();
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.handleScaleGesture(pScaleType, scale, cx, cy);
			}
		});
	}

	/**
	 * The back and menu keys go to the game, delete and printable keys to its text; every other
	 * key is handled as usual.
	 */
	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		switch (pKeyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						EngineGLSurfaceView.this.mEngineRenderer.handleKeyDown(pKeyCode);
					}
				});
				return true;
			case KeyEvent.KEYCODE_DEL:
				this.deleteBackward();
				return true;
			default:
				if (pKeyEvent.isPrintingKey()) {
					// For example, the A key gives "a", which goes to the game as text.
					this.insertText(String.valueOf((char) pKeyEvent.getUnicodeChar()));
					return true;
				}
				// Other keys, such as volume, get the default handling.
				return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}

	/**
	 * Called by the game to open the soft keyboard on the engine's view.
	 */
	public static void openKeyboard() {
		final EngineGLSurfaceView view = EngineActivity.getEngineActivity().getEngineView();
		// post runs the focus and keyboard calls on the view's UI thread.
		view.post(new Runnable() {
			@Override
			public void run() {
				// Focus comes first, so showSoftInput has a focused view to serve.
				view.requestFocus();
				view.getInputMethodManager().showSoftInput(view, 0);
				view.keyboardDidShow();
			}
		});
	}

	/**
	 * Called by the game to close the soft keyboard.
	 */
	public static void closeKeyboard() {
		final EngineGLSurfaceView view = EngineActivity.getEngineActivity().getEngineView();
		view.post(new Runnable() {
			@Override
			public void run() {
				view.getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.keyboardDidHide();
			}
		});
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// True makes the input method treat this view as an editor and ask onCreateInputConnection
		// for a connection.
		return true;
	}

	/**
	 * The keyboard's text goes to the game; the text before the cursor is the game's, read on the
	 * GL thread after the input queued before.
	 */
	@Override
	public InputConnection onCreateInputConnection(final EditorInfo pOutAttrs) {
		pOutAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// With false the connection keeps no editable text of its own; the game holds the text.
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(final CharSequence pText, final int pNewCursorPosition) {
				EngineGLSurfaceView.this.insertText(pText.toString());
				return true;
			}

			@Override
			public boolean deleteSurroundingText(final int pBeforeLength, final int pAfterLength) {
				// Each character before the cursor becomes one deleteBackward; for example, a
				// length of 3 queues three deletes, and pAfterLength is ignored.
				for (int i = 0; i < pBeforeLength; i++) {
					EngineGLSurfaceView.this.deleteBackward();
				}
				return true;
			}

			@Override
			public CharSequence getTextBeforeCursor(final int pLength, final int pFlags) {
				final FutureTask<String> text = new FutureTask<String>(new Callable<String>() {
					@Override
					public String call() {
						return EngineGLSurfaceView.this.mEngineRenderer.getContentText();
					}
				});
				// A FutureTask is a Runnable, so it joins the same queue as the input queued
				// earlier.
				EngineGLSurfaceView.this.queueEvent(text);
				try {
					// Blocks the UI thread until the GL thread has run the earlier events and this
					// call.
					final String content = text.get();
					// Keeps the last pLength characters: "hello" with 3 gives "llo", and with 10
					// Math.max gives 0, so "hello".
					return content.substring(Math.max(0, content.length() - pLength));
				} catch (final Exception e) {
					// Any failure here, such as an interrupted wait or a null text, returns null.
					return null;
				}
			}
		};
	}

	public void insertText(final String pText) {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.handleInsertText(pText);
			}
		});
	}

	public void deleteBackward() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.handleDeleteBackward();
			}
		});
	}

	public void keyboardDidShow() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.keyBoardDidShow();
			}
		});
	}

	public void keyboardDidHide() {
		this.queueEvent(new Runnable() {
			@Override
			public void run() {
				EngineGLSurfaceView.this.mEngineRenderer.keyBoardDidHide();
			}
		});
	}
}
