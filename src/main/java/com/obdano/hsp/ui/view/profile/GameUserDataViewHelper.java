/*
 * Parses a JSON string of game user data and appends one title/data row per key-value pair to the
 * given parent view group, with separator lines between groups and items. When the top-level
 * array's first element is itself an array, each element array is treated as a group of maps, and
 * a group line is added before every group but the first. When the first element is an object, the
 * whole top-level array is shown as one group and the loop stops. Within a group, a default line
 * goes between maps, and each map entry becomes one inflated row.
 */
package com.obdano.hsp.ui.view.profile;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.ui.ResourceUtil;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

final class GameUserDataViewHelper {

	@SuppressWarnings("unchecked")
	static void showGameUserData(String gameUserDataJsonString, ViewGroup parentView) {
		// A null or empty string adds nothing to the parent view.
		if (!TextUtils.isEmpty(gameUserDataJsonString)) {
			Object gameUserData = JSONValue.parse(gameUserDataJsonString);
			// Input that does not parse to a top-level JSON array adds nothing.
			if (gameUserData instanceof JSONArray) {
				// This flag keeps a group separator from being added above the first group, so the
				// separators fall only between groups.
				boolean isFirstList = true;
				for (Object item : (JSONArray) gameUserData) {
					if (isFirstList) {
						isFirstList = false;
					} else {//add group line
						ImageView groupLine = (ImageView) ResourceUtil.getLayout("hsp_toast_common_line_group");
						parentView.addView(groupLine);
					}
					
					if (item instanceof JSONArray) {
						showGameDataItem((List<Map<String, Object>>) item, parentView);
					} else if (item instanceof JSONObject) {
						// a flat array of objects is shown as a single group
						showGameDataItem((List<Map<String, Object>>) gameUserData, parentView);
						break;
					}
				}
			}
		}
	}
	
	private static void showGameDataItem(List<Map<String, Object>> gameDataList, ViewGroup parentView) {
		// Like the group flag above, this puts a default line only between consecutive maps, never
		// above the first one.
		boolean isFirstMap = true;
		for (Map<String, Object> gameDataItem : gameDataList) {
			if (isFirstMap) {
				isFirstMap = false;
			} else { //add default line
				ImageView line = (ImageView) ResourceUtil.getLayout("hsp_toast_common_line_default");
				parentView.addView(line);
			}
			// JSONObject is a HashMap, so the rows follow hash iteration order, not the order the
			// keys appear in the JSON text.
			for (Map.Entry<String, Object> entry : gameDataItem.entrySet()) {
				View gameDataListItem = ResourceUtil.getLayout("hsp_toast_profile_gameuserdata");
				TextView titleView = (TextView)gameDataListItem.findViewWithTag("hsp.profile.gameuserdata.item.title");
				titleView.setText(entry.getKey());
				TextView dataView = (TextView)gameDataListItem.findViewWithTag("hsp.profile.gameuserdata.item.data");
				// The cast requires each value to be a JSON string; the row shows that string
				// as-is.
				dataView.setText((String) entry.getValue());
				parentView.addView(gameDataListItem);
			}
		}
	}
}
