/*
 * Builds a four-item tab bar (game, friend, mine, more) from two inflated layouts, one for
 * landscape and one for portrait, and swaps the one that fits the orientation into a single
 * FrameLayout. Both layouts share one click listener, which maps the tapped view's tag to a UI
 * URI, moves the highlight in both layouts and navigates through the inherited changeGnb. The
 * nested BadgeManager listens for incoming messages and, on each resume, queries new message and
 * notice counts to show or hide an "N" badge on the more item. onCreate has to run before
 * onResume, because the badge manager is created there.
 */
package com.obdano.hsp.ui.view;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPMessage;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPState;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.GnbViewContainer;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.ViewRecycleUtil;

public class ToastGnbView extends GnbViewContainer {
	/**
	 * Every tag looked up starts with this prefix: an item is "hsp.gnb.toast.<item>", its icon
	 * "hsp.gnb.toast.<item>.icon", and text colors are "hsp.gnb.toast.text.*".
	 */
	private static final String GNB_PREFIX = "hsp.gnb.toast.";
	private static final String TAG = "ToastGnbView";
	/**
	 * The click handler and setGnbItem both rely on this order: index 0 is game, 1 friend, 2 mine
	 * and 3 more.
	 */
	private static final String[] GNB_ITEMS = { "game", "friend", "mine",
			"more" };

	private BadgeManager badgeManager;
	/**
	 * Holds one of GNB_ITEMS, or null until the first action matches, so the previous item can be
	 * switched off before a new one is highlighted.
	 */
	private String mCurrentGnbItem;
	/**
	 * Both layouts stay alive for the view's lifetime, and highlight and badge changes go to both,
	 * so a rotation shows the same state.
	 */
	private final View mGnbLandView;
	private final View mGnbPortView;
	private final ViewGroup mGnbView;

	public ToastGnbView() {
		Log.v(TAG, "GnBView()");
		mGnbLandView = ResourceUtil.getLayout("hsp_toast_gnb_land");
		mGnbPortView = ResourceUtil.getLayout("hsp_toast_gnb_port");
		setOnClickListener(mGnbLandView);
		setOnClickListener(mGnbPortView);
		mGnbView = new FrameLayout(ResourceUtil.getContext());

		setView(mGnbView);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		Log.v(TAG, "onCreate()");
		// onRotate attaches the right layout, and setGnbItem then highlights the tab for the view
		// already open. Creating BadgeManager also registers it as a message listener.
		onRotate(DeviceController.getOrientation());
		setGnbItem(HSPUiLauncher.getInstance().getCurrentView());
		badgeManager = new BadgeManager();
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume()");
		// badgeManager is assigned in onCreate, so onResume before onCreate would throw a
		// NullPointerException.
		badgeManager.loadNotification();
	}

	@Override
	protected void onRotate(int orientation) {
		super.onRotate(orientation);
		Log.v(TAG, "onRotate() " + orientation);
		// Any orientation other than landscape, including undefined, falls back to portrait.
		// removeAllViews comes first because a view can have only one parent, and addView would
		// throw if the layout were still attached.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mGnbView.removeAllViews();
			mGnbView.addView(mGnbLandView);
		} else {
			mGnbView.removeAllViews();
			mGnbView.addView(mGnbPortView);
		}
	}

	@Override
	protected void onClose() {
		Log.v(TAG, "onClose()");
		// Unregistering stops message callbacks from updating badges on views that are about to be
		// recycled.
		HSPMessage.removeMessageReceiveListener(badgeManager);
		ViewRecycleUtil.recursiveRecycle(mGnbLandView);
		ViewRecycleUtil.recursiveRecycle(mGnbPortView);
	}

	/**
	 * One listener serves all eight views, both the item container and its icon. findViewWithTag
	 * returns null for a missing tag, so each layout must contain every item and icon tag.
	 */
	private void setOnClickListener(View gnbView) {
		View.OnClickListener gnbItemOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(): " + v.getTag());
				String tag = (String) v.getTag();
				HSPUiUri uri = null;
				// startsWith lets icon tags match their item, for example
				// "hsp.gnb.toast.friend.icon" starts with "hsp.gnb.toast.friend" and opens
				// social.followinglist.
				if (tag.startsWith(GNB_PREFIX + GNB_ITEMS[0])) {
					// gameplus
					uri = HSPUiFactory.getUiUri("gameplus");
				} else if (tag.startsWith(GNB_PREFIX + GNB_ITEMS[1])) {
					// follow list
					uri = HSPUiFactory
							.getUiUri("social.followinglist");
				} else if (tag.startsWith(GNB_PREFIX + GNB_ITEMS[2])) {
					// my profile
					uri = HSPUiFactory.getUiUri("profile.myprofile");
				} else if (tag.startsWith(GNB_PREFIX + GNB_ITEMS[3])) {
					// more
					uri = HSPUiFactory.getUiUri("more");
				} else {
					// A tag outside the four items leaves the highlight and the current view
					// unchanged.
					return;
				}
				// This is checked before setGnbItem, so the badge is cleared when the user taps
				// any item while the more tab is current.
				if (GNB_ITEMS[3].equals(mCurrentGnbItem)) {
					badgeManager.resetBadge();
				}
				setGnbItem(uri);
				changeGnb(uri);
			}
		};

		for (int i = 0; i < GNB_ITEMS.length; i++) {
			View gnbItemView = gnbView.findViewWithTag(GNB_PREFIX + GNB_ITEMS[i]);
			gnbItemView.setOnClickListener(gnbItemOnClick);
			View iconView = gnbView.findViewWithTag(GNB_PREFIX + GNB_ITEMS[i] + ".icon");
			iconView.setOnClickListener(gnbItemOnClick);
		}
	}

	/**
	 * Switches off the previous item in both layouts, then picks the new one from the action's
	 * prefix. For example "ranking.list" highlights mine, and "supports.x" highlights game. An
	 * unmatched action returns after switching off, so mCurrentGnbItem stays as it was but no icon
	 * shows as selected.
	 */
	private void setGnbItem(HSPUiUri uri) {
		Log.v(TAG, "setGnbItem(): " + uri);
		String action = uri.getAction();
		if (mCurrentGnbItem != null) {
			setGnbView(mGnbLandView, mCurrentGnbItem, false, true);
			setGnbView(mGnbPortView, mCurrentGnbItem, false, false);
		}
		if (action.startsWith("gameplus") || action.startsWith("supports")) {
			mCurrentGnbItem = GNB_ITEMS[0];
		} else if (action.startsWith("social")) {
			mCurrentGnbItem = GNB_ITEMS[1];
		} else if (action.startsWith("profile") || action.startsWith("ranking")
				|| action.startsWith("achievement")) {
			mCurrentGnbItem = GNB_ITEMS[2];
		} else if (action.startsWith("more")) {
			mCurrentGnbItem = GNB_ITEMS[3];
		} else {
			return;
		}
		Log.v(TAG, "setGnbItem(): item=" + mCurrentGnbItem);
		setGnbView(mGnbLandView, mCurrentGnbItem, true, true);
		setGnbView(mGnbPortView, mCurrentGnbItem, true, false);
	}

	private void setGnbView(View gnbView, String item, boolean selected, boolean isLandscape) {
		int icon;
		if (selected) {
			// Drawable names follow "hsp_toast_gnb_<item>_on" and "_off", for example
			// hsp_toast_gnb_more_on.
			icon = ResourceUtil.getResourceId("hsp_toast_gnb_" + item + "_on", "drawable");
            int textColor = ResourceUtil.getColor(GNB_PREFIX + "text.selected");
		} else {
			icon = ResourceUtil.getResourceId("hsp_toast_gnb_" + item + "_off", "drawable");
			int textColor = ResourceUtil.getColor(GNB_PREFIX + "text.default");
		}
		ImageView iconImageView = (ImageView) gnbView.findViewWithTag(GNB_PREFIX + item + ".icon");
		iconImageView.setImageResource(icon);
	}

	/**
	 * Both layouts get the same badge state, so the hidden one is already correct after a
	 * rotation.
	 */
	protected void updateBadge(boolean hasNotification) {
		Log.v(TAG, "updateBadge(): hasNotification : " + hasNotification);
		setGnbMoreView(mGnbLandView, hasNotification);
		setGnbMoreView(mGnbPortView, hasNotification);
	}

	private void setGnbMoreView(View gnbView, boolean hasNotification) {
		TextView moreBadge = (TextView)gnbView.findViewWithTag(GNB_PREFIX + "more.badge.text");
		// Without a notification the badge is GONE, so it takes no space. Otherwise it shows the
		// letter "N".
		if (!hasNotification) {
			moreBadge.setVisibility(View.GONE);
		} else {
			moreBadge.setVisibility(View.VISIBLE);
			moreBadge.setText("N");
		}
		// New layout params copy the badge's current size and add a 5 dp left margin, converted to
		// pixels for the device density.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(moreBadge.getLayoutParams());
		margin.setMargins(BitmapUtil.dipToPx(5.0f), 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(margin);
		moreBadge.setLayoutParams(layoutParams);
	}

	/**
	 * Keeps the badge flag shared by the message callbacks and the click path. It registers itself
	 * as a listener in its constructor, and ToastGnbView.onClose removes it.
	 */
	private class BadgeManager implements HSPMessage.HSPReceiveMessageListener {
		private boolean mHasNotification = false;
		private final Object lock = new Object[0];

		private BadgeManager() {
			HSPMessage.addMessageReceiveListener(this);
		}

		private void loadNotification() {
			// Nothing is queried unless the core is online. The badge then keeps its last state.
			if (HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
				// newMessageCount로 badge update
				HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {
					@Override
					public void onNewMessageCountReceive(int newMessageCount, HSPResult result) {
						if (result.isSuccess()) {
							synchronized (lock) {
								// A positive message count turns the badge on without querying
								// notices. Only a count of zero leads to the notice query.
								if (newMessageCount > 0) {
									mHasNotification = true;
									updateBadge(mHasNotification);
								} else {
									// newMessage 수가 0일 경우 newNotice 조회
									HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {
										@Override
										public void onNewNoticeCountReceive(int newNoticeCount, HSPResult result) {
											if (result.isSuccess()) {
												if (newNoticeCount > 0) {
													mHasNotification = true;
												} else {
													mHasNotification = false;
												}
											} else {
												Log.e(TAG, "HSPMessage.queryNewNoticeCount is failed: " + result);
											}
											// This runs even when the notice query fails, so it
											// re-applies the flag's previous value.
											updateBadge(mHasNotification);
										}
									});
								}
							}
						} else {
							// If the message query fails, the badge is left untouched and notices
							// are not queried.
							Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
						}
					}
				});
			}
		}

		private void resetBadge() {
			// Called when the user taps an item while the more tab is current. It hides the badge
			// until the next message or resume query.
			mHasNotification = false;
			updateBadge(mHasNotification);
		}

		@Override
		public void onMessageReceive(HSPMessage message) {
			// Only a change from false to true updates the views, so a burst of messages redraws
			// the badge once.
			if (mHasNotification == false) {
				mHasNotification = true;
				updateBadge(mHasNotification);
			}
		}
	}
}
