/*
 * Binds a list of more-menu entries to grid cells. Each cell gets an icon drawable and a label
 * string whose resource names are built from the entry's id, plus a count badge shown only when
 * the entry's count is positive. The list passed to the constructor is kept as is, so badge counts
 * its owner changes in place show up once the owner redraws the grid.
 */
package com.obdano.hsp.ui.view.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;

import java.util.List;

public class MoreAdapter extends BaseAdapter {

    private List<MoreView.MoreItemData> mItemList = null;
    private static final String TAG = "MoreAdapter";
	/**
	 * Resource-name prefixes: appending an entry id such as "setting" gives the string key
	 * "hsp.toast.more.item.setting" and the drawable name "hsp_toast_more_icon_setting".
	 */
	private final String MORE_STRING_PREFIX = "hsp.toast.more.item.";
	private final String MORE_ICON_PREFIX = "hsp_toast_more_icon_";
	
	public MoreAdapter(List<MoreView.MoreItemData> list) {
		mItemList = list;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View moreItem = convertView;
		
	    // A recycled cell is reused as is; a new one is inflated from the layout resource only
	    // when none is offered.
	    if(moreItem == null)
	        moreItem = ResourceUtil.getLayout("hsp_toast_more_item");    
	    
	    MoreView.MoreItemData itemData = mItemList.get(position);
	    
	    if(itemData != null)
	    {	String more_icon = MORE_ICON_PREFIX + itemData.getId();
	        ((ImageView)moreItem.findViewWithTag("hsp.more.item.icon")).setBackgroundDrawable(ResourceUtil.getDrawable(more_icon));
	        Log.v(TAG, "more Icon :: " + more_icon);
	    
	        String more_string = ResourceUtil.getString(MORE_STRING_PREFIX + itemData.getId());
	        ((TextView)moreItem.findViewWithTag("hsp.toast.more.item.text")).setText(more_string);
	        Log.v(TAG, "more String :: " + more_string);
	        
	        TextView messageBadgeTextView = (TextView) moreItem.findViewWithTag("hsp.gnb.toast.more.badge.text");
	        
	    	int messageCount = itemData.getBadgeCount();
	    	if(messageCount > 0) {
		    	if (messageCount > 0) {
		    		String messageBadgeString = null;
	
		    		// Counts of 100 or more show "99+", so the badge text never exceeds three
		    		// characters; for example 7 shows "7" and 150 shows "99+".
		    		if (messageCount >= 100) {
		    			messageBadgeString = "99+";
		    		} else {
		    			messageBadgeString = Integer.toString(messageCount);
		    		}
		
		    		messageBadgeTextView.setVisibility(View.VISIBLE);
		    		messageBadgeTextView.setText(messageBadgeString);
		    	} 
	    	} else {
	    		// A zero or negative count hides the badge with GONE, which also clears a badge
	    		// left visible on a recycled cell.
	    		messageBadgeTextView.setVisibility(View.GONE);
	    	}
	    }
	        
	    return moreItem;
	}
	
    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Entries carry no numeric id, so the position serves as the row id.
        return position;
    }
}
