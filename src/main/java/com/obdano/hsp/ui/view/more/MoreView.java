/*
 * Shows a grid of more-menu entries, opens the screen matching a tapped entry, and keeps count
 * badges for the notice and message entries. The constructor builds the entry list from a fixed id
 * array, applies orientation padding and attaches a MoreAdapter. That list is shared with the
 * adapter, so badge updates edit entries in place and then redraw the grid. Notice counts are
 * queried in onCreate and message counts in onResume, each only while the core is online. Incoming
 * messages raise the message count through a listener that is registered at construction and
 * removed in onClose.
 */
package com.obdano.hsp.ui.view.more;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPMessage;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPState;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.TimestampUtil;

import java.util.ArrayList;
import java.util.List;

public class MoreView extends ContentViewContainer {

    private static final String MORE_SNS = "sns";
    private static final String MORE_ACCOUNT = "account";
    private static final String MORE_SETTING = "setting";
    private static final String MORE_MESSAGE = "message";
    private static final String MORE_NOTIFICATION = "notification";
    private static final String MORE_PROFILE_EDIT = "profileedit";
    private static final String MORE_CUSTOMER = "customer";
    private static final String TAG = "MoreView";
	/**
	 * Each id is also the suffix of the entry's string and icon resource names in MoreAdapter, and
	 * the key the click handler matches on.
	 */
	private static final String[] MORE_ITEMS_KR = {MORE_NOTIFICATION, MORE_CUSTOMER, MORE_SETTING};
	private static final String[] MORE_ITEMS_JP = {MORE_PROFILE_EDIT, MORE_ACCOUNT, MORE_SETTING, MORE_SNS, MORE_MESSAGE, MORE_CUSTOMER};
	private static final String[] MORE_ITEMS_GLOBAL = {MORE_PROFILE_EDIT, MORE_SETTING, MORE_SNS, MORE_MESSAGE, MORE_NOTIFICATION};
	private static final String[] MORE_ITEMS_GLOBAL_NOSETTING = {MORE_PROFILE_EDIT, MORE_SNS, MORE_MESSAGE, MORE_NOTIFICATION};
    
    
    // ui resources
    private final ViewGroup mMainView;
    private final GridView mItemGridView;
    private final MessageManager mMessageManager;

    // more resources
    private final String[] mMoreItems;
    
    /**
     * Built in the same order as mMoreItems; the click handler indexes mMoreItems by grid
     * position, so the two must stay aligned.
     */
    private final List<MoreItemData> mItemList;

    public MoreView(HSPUiUri uri) {
        super(uri);
        mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_more");
        mItemGridView = (GridView) mMainView.findViewWithTag("hsp.more.grid");
        // Creating the manager registers it as a message receive listener at once; onClose removes
        // it again.
        mMessageManager = new MessageManager();
        
        //////////////////////////////////////////
        // more initialize
        
        mMoreItems = MORE_ITEMS_KR;
        
        // Every entry starts with a badge count of 0, so no badge shows until a query or an
        // incoming message sets one.
        mItemList = new ArrayList<MoreItemData>();
        for (int i = 0; i < mMoreItems.length; i++) {
        	mItemList.add(new MoreItemData(mMoreItems[i], 0));
        }
        
        // Applies orientation padding at construction; later orientation changes arrive through
        // onRotate.
        onRotate(DeviceController.getOrientation());

        setView(mMainView);
        showView();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        
        // On success only a positive count is written, so a zero result leaves the current notice
        // badge unchanged; a failure is only logged.
        if(HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
			HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB() {
				@Override
				public void onNewNoticeCountReceive(int count, HSPResult result) {
					if(result.isSuccess()) {
						if(count > 0) {
							updateBadgeCount(MORE_NOTIFICATION, count);
						}
					} else {
						Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
					}
				}
			});	
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the unread message count each time the view resumes while the core is online.
        if(HSPCore.getInstance().getState() == HSPState.HSP_STATE_ONLINE) {
        	mMessageManager.loadMessageCount();  
        }
    }

    @Override
    protected void onClose() {
        super.onClose();
        HSPMessage.removeMessageReceiveListener(mMessageManager);
    }

    @Override
    protected void onRotate(int orientation) {
        super.onRotate(orientation);
        
        // Portrait uses much narrower side padding than landscape; the dip values are converted to
        // pixels for the current screen density.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mItemGridView.setPadding(BitmapUtil.dipToPx(29.48f),
                            BitmapUtil.dipToPx(18.09f),
                            BitmapUtil.dipToPx(29.48f),
                            0);
        } else {
        	mItemGridView.setPadding(BitmapUtil.dipToPx(114.94f),
                            BitmapUtil.dipToPx(22.78f),
                            BitmapUtil.dipToPx(114.94f),
                            0);
        }
    }

    private void showView() {
        mItemGridView.setAdapter(new MoreAdapter(mItemList));
        mItemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                HSPUiUri nextTarget = null;
                // Each branch maps the tapped id to a target UI URI; some set a "_title" parameter
                // from the same string keys MoreAdapter uses for the labels.
                if(mMoreItems[position].equals(MORE_PROFILE_EDIT)) {
                	nextTarget = HSPUiFactory.getUiUri("profile.myprofile.detail");
                } else if (mMoreItems[position].equals(MORE_ACCOUNT)) {
                	nextTarget = HSPUiFactory.getUiUri("settings.account");
                	nextTarget.setParameter("_title", ResourceUtil.getString("hsp.toast.more.item.account"));
                } else if(mMoreItems[position].equals(MORE_SETTING)) {
                	nextTarget = HSPUiFactory.getUiUri("settings");
                	nextTarget.setParameter("_title", ResourceUtil.getString("hsp.toast.more.item.setting"));
                } else if (mMoreItems[position].equals(MORE_SNS)) {
                	nextTarget = HSPUiFactory.getUiUri("settings.sns");
                	nextTarget.setParameter("_title", ResourceUtil.getString("hsp.toast.more.item.sns"));
                } else if (mMoreItems[position].equals(MORE_MESSAGE)) {
                	nextTarget = HSPUiFactory.getUiUri("message.list");
                	// Opening the message list zeroes the message badge before the launch.
                	mMessageManager.resetMessageCount();
                } else if(mMoreItems[position].equals(MORE_NOTIFICATION)) {
                	nextTarget = HSPUiFactory.getUiUri("supports.notice");
                	TimestampUtil.saveNoticeTimestamp();
                } else if(mMoreItems[position].equals(MORE_CUSTOMER)) {
                	nextTarget = HSPUiFactory.getUiUri("supports.cscenter");
                }
                
                // An id with no matching branch leaves nextTarget null, so it is logged as a
                // warning and nothing is launched.
                if(nextTarget == null) {
                	Log.w(TAG, "@@@@@> 등록되지 않은 더보기 입니다.!!!");
                } else {
                	HSPUiLauncher.getInstance().launch(nextTarget);
                }
            }
        });
    }

	/**
	 * Only the message and notice ids can carry a badge; any other id matches no entry and changes
	 * nothing. The first entry whose id matches gets the count, and the grid redraws its visible
	 * cells so the adapter reads the new value; i tracks that entry's index alongside the loop.
	 */
	private void updateBadgeCount(String id, int messageCount) {
		Log.d(TAG, "updateGnbMessageCount(): " + messageCount);

		if(mItemList != null) {
			int i = 0;
			for (MoreItemData itemData : mItemList) {
				if(((id.equals(MORE_MESSAGE) || id.equals(MORE_NOTIFICATION)) && itemData.getId().equals(id))) {
					mItemList.get(i).setBadgeCount(messageCount);

					mItemGridView.invalidateViews();
					break;
				}

				i++;
			}			
		}
	}
	
	/**
	 * Holds the running unread message count. A query result replaces it, each received message
	 * adds one, and opening the message list resets it to 0; every change is pushed to the badge
	 * through updateBadgeCount.
	 */
	private class MessageManager implements HSPMessage.HSPReceiveMessageListener {
		private int mMessageCount = 0;

		private final Object lock = new Object[0];

		private MessageManager() {
			HSPMessage.addMessageReceiveListener(this);
		}

		private void loadMessageCount() {
			HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB() {

				@Override
				public void onNewMessageCountReceive(int count, HSPResult result) {
					if(result.isSuccess()) {
						synchronized (lock) {
							mMessageCount = count;
							updateBadgeCount(MORE_MESSAGE, mMessageCount);
						}
					} else {
						Log.e(TAG, "HSPMessage.queryNewMessageCount is failed: " + result);
					}

				}
			});
		}

		private void resetMessageCount() {
			mMessageCount = 0;
			updateBadgeCount(MORE_MESSAGE, mMessageCount);
		}

		@Override
		public void onMessageReceive(HSPMessage message) {
			mMessageCount++;
			updateBadgeCount(MORE_MESSAGE, mMessageCount);
		}
	}
	
	/**
	 * Mutable per-entry record: the id is fixed, while the badge count is changed in place by
	 * updateBadgeCount and read by MoreAdapter when the grid redraws.
	 */
	class MoreItemData {
		private String mId;
		private int mBadgeCount;
		
		public MoreItemData(String id, int badgeCount) {
			this.mId = id;
			this.mBadgeCount = badgeCount;
		}
		
		public String getId() {
			return mId;
		}

		public void setBadgeCount(int count) {
			mBadgeCount = count;
		}
		
		public int getBadgeCount() {
			return mBadgeCount;
		}
	}
}
