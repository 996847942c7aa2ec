/*
 * Screen listing the signed-in user's Twitter friends, loaded one page at a time and marked with
 * member presence. onCreate checks Twitter authentication and stores the user's Twitter id and
 * screen name, or starts a Twitter login instead. getTwitterFriend collects followed member
 * numbers, their current game numbers and their profiles, then setSnsList maps members to Twitter
 * ids, fetches the user's Twitter friend ids, takes the next page and requests their names and
 * pictures. The resulting FollowSns items are appended to the list that the adapter reads, and
 * setListData picks between the list and the empty view and drops the "more" footer when nothing
 * remains. setSnsList relies on mMyId, set in onCreate.
 */
package com.obdano.hsp.ui.view.social.follow.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.sns.HSPTwitter;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowSnsTwitterView extends ContentViewContainer {
    private static final String TAG = "HSP FollowSnsTwitterView";
    private View mMainView;
    private ListView mListView;
    private FollowSnsTwitterAdapter mAdapter;
    /**
     * Set by setListData: true when the last page had an extra item beyond 25.
     */
    private boolean mIsMoreData;
    /**
     * The list shared with the adapter. Pages are appended to it and only the extra probe item is
     * ever removed.
     */
    private List<FollowSns> mTwitterList;
    /**
     * The user's Twitter id from onCreate; stays null if the authentication data was null.
     */
    private String mMyId;
    private TextView mTwitterTextView;
    private LinearLayout mEmptyView;
    private View mMoreButton;
    private TextView mTwitterEmptyTextView;
    /**
     * Maps a member number to that member's current game number. It gains entries on each load and
     * is not cleared anywhere in this class.
     */
    private Map<Long, Integer> mOnlineMap;

    public FollowSnsTwitterView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "FollowSnsTwitterView 생성자 호출!!!");
        // Created before the adapter so that both hold the same list object.
        mTwitterList = new ArrayList<FollowSns>();
        mOnlineMap = new HashMap<Long, Integer>();
        mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
        setView(mMainView);

        int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
        mAdapter = new FollowSnsTwitterAdapter(ResourceUtil.getContext(), layoutId, mTwitterList);
        mMoreButton = ResourceUtil.getLayout("hsp_toast_common_list_footer_more", mListView, false);

        Drawable twitterDrawable = ResourceUtil.getDrawable("hsp_toast_social_twitter_logo");
        mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
        // The header row is added to the list, so its icon and nickname are then looked up through
        // mListView.
        RelativeLayout layout = (RelativeLayout)ResourceUtil.getLayout("hsp_toast_social_list_sns_header", mListView, false);
        mListView.addHeaderView(layout);
        mListView.setAdapter(mAdapter);
        mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
        mListView.addFooterView(mMoreButton);
        ImageView iconView = (ImageView)mListView.findViewWithTag("hso.social.list.sns.header.icon");
        iconView.setImageDrawable(twitterDrawable);
        mTwitterTextView = (TextView)mListView.findViewWithTag("hso.social.list.sns.header.nickname");
        mTwitterTextView.setText(ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.screenname"));

        mEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
        // The empty view gets its own copy of the header at index 0, so the Twitter logo and
        // screen name still show when the list is hidden.
        View emptyLayout = ResourceUtil.getLayout("hsp_toast_social_list_sns_header", mEmptyView, false);
        mEmptyView.addView(emptyLayout, 0);
        ImageView iconEmptyView = (ImageView)mEmptyView.findViewWithTag("hso.social.list.sns.header.icon");
        iconEmptyView.setImageDrawable(twitterDrawable);
        mTwitterEmptyTextView = (TextView)mEmptyView.findViewWithTag("hso.social.list.sns.header.nickname");
        mTwitterEmptyTextView.setText(ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.screenname"));
        TextView noDataView = (TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata");
        noDataView.setText(ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.nodata"));

        View moreView = mMoreButton.findViewWithTag("hsp.toast.common.list.footer.button.more");
        // The "more" button reruns the whole loading chain. The next page starts at the current
        // list size.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTwitterFriend();
            }
        });
    }

    @Override
    protected void onCreate() {
        // On success this dialog is closed before getTwitterFriend, which opens its own.
        DialogManager.showProgressDialog();
        HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
            @Override
            public void onAuthenticationVerify(Map<String, Object> data, HSPResult result) {
                if (result.isSuccess()) {
                    if(data != null) {
                        // Both headers show the screen name, and the "id" entry becomes mMyId for
                        // the friend list request.
                        mTwitterTextView.setText(data.get("screen_name").toString());
                        mTwitterEmptyTextView.setText(data.get("screen_name").toString());
                        mMyId = data.get("id").toString();
                    }else{
                        Log.d(TAG, "data null !!");
                    }
                    DialogManager.closeProgressDialog();
                    getTwitterFriend();
                } else {
                    // Without valid authentication, the uri's _history parameter is set to "false"
                    // and a login starts; no friend list is loaded on this path.
                    getUiUri().setParameter("_history", "false");
                    HSPTwitter.login(false, new HSPTwitter.HSPTwitterLoginCB() {
                        @Override
                        public void onLogin(HSPResult result) {
                            DialogManager.closeProgressDialog();
                            Log.d(TAG, "Twitter Login!! :: "+result);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onTopBarPressed() {
        // Tapping the top bar scrolls back to the first row.
        mListView.setSelection(0);
    }

    private void getTwitterFriend(){
        DialogManager.showProgressDialog();
        HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                Log.d(TAG, "Follow Member No : " + memberNos);
                if (result.isSuccess()) {
                    // With no followed members, an empty profile list is passed on, so Twitter
                    // friends are still listed but none are matched to members.
                    if (memberNos.size() > 0) {
                        HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
                                // A failure here is ignored and profiles are still loaded. Members
                                // missing from mOnlineMap are shown offline.
                                if (result.isSuccess()) {
                                    if (gameNoMap != null && gameNoMap.size() > 0) {
                                        mOnlineMap.putAll(gameNoMap);
                                    }
                                }
                                //    멤버 정보 가져오기
                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                    @Override
                                    public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                                        if (result.isSuccess()) {
                                            DialogManager.closeProgressDialog();
                                            // The dialog is closed first because setSnsList opens
                                            // its own.
                                            setSnsList(profiles);
                                        } else {
                                            Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                                            DialogManager.closeProgressDialog();
                                            HSPResultUtil.showErrorAlertDialog(result);
                                        }
                                    }
                                });
                            }
                        });
                    }else{
                        Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
                        DialogManager.closeProgressDialog();
                        setSnsList(new ArrayList<HSPProfile>());
                    }
                } else {
                    Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
                    DialogManager.closeProgressDialog();
                }
            }
        });
    }

    /**
     * Same prefix mapping as the adapter's showTwitterError: codes starting "400", "401" or "403"
     * get specific alerts, and all others get the send-failure alert.
     */
    private void showTwitterError(String result){
        String errStr = null;
        if(result.startsWith("400")){
            errStr = ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.api.callover.alert");
        }else if(result.startsWith("401")){
            errStr = ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.auth.fail.alert");
        }else if(result.startsWith("403")){
            errStr = ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.message.duplicate.alert");
        }else{
            errStr = ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.send.fail.alert");
        }
        DialogManager.showAlertDialogWithOkButton(errStr, null);
    }

    private void setSnsList(final List<HSPProfile> profiles){
        DialogManager.showProgressDialog();
        // Pairs each followed member with a Twitter id, then builds the next page of friend rows
        // from the user's Twitter friends.
        HSPSocial.queryFollowingMemberIDs(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER, 0, 500, new HSPSocial.HSPQueryFollowingMemberIDsCB() {
            @Override
            public void onMemberIDsReceive(List<Long> memberIDs, List<String> appUserIDs, HSPResult result) {
                if( result.isSuccess()){
                    // Maps a Twitter user id string to a profile. memberIDs[i] is paired with
                    // appUserIDs[i] by index.
                    HashMap<String, HSPProfile> friendMap = new HashMap<String, HSPProfile>();
                    for(int i=0;i<memberIDs.size();i++){
                        for(int j = 0; j < profiles.size(); j++) {
                            final HSPProfile profile = profiles.get(j);
                            // The loop stops at the first profile with this member number, so
                            // duplicate profiles add nothing.
                            if( memberIDs.get(i) == profile.getMemberNo() ){
                                String twitterId = appUserIDs.get(i);
                                Log.d(TAG, ">>>>TwitterList"+twitterId+"::"+profile.getNickname());
                                // Members with no Twitter id are left out of the map and so cannot
                                // be matched.
                                if( twitterId != null ){
                                    friendMap.put(twitterId, profile);
                                }
                                break;
                            }
                        }
                    }
                    // 트위터 친구정보 가져오기
                    HSPTwitter.requestFriendList(mMyId, new HSPTwitter.HSPTwitterRequestFriendListCB() {
                        @Override
                        public void onFriendListReceive(List<Long> friendIds, HSPResult result) {
                            if( result.isSuccess()){
                                final List<Long> friendIdsList = new ArrayList<Long>();
                                if( friendIds != null && friendIds.size() > 0 ) {
                                    // Next page: one extra id beyond the page size tells whether more remain
                                    int offset = mTwitterList.size();
                                    for(int i=offset; (i < (offset)+26) && (friendIds.size() > i); i++){
                                        friendIdsList.add(friendIds.get(i));
                                        Log.w(TAG, "followerIDs ==> "+String.valueOf(friendIds.get(i)));
                                    }
                                }

                                // The list may be empty here, for example when the offset is
                                // already past the end of friendIds.
                                HSPTwitter.requestFriendInfos(friendIdsList, new HSPTwitter.HSPTwitterRequestFriendInfosCB() {
                                    @Override
                                    public void onFriendInfosReceive(List<Long> idArray, List<String> nameArray, List<String> imageUrlArray, HSPResult result) {
                                        if( result.isSuccess()){
                                            int listCount = 0;
                                            // Index i reads the name, id and image arrays, so
                                            // those arrays are expected in the same order as
                                            // friendIdsList and at least as long.
                                            for( int i=0; i < friendIdsList.size();i++) {
                                                Long friendId = friendIdsList.get(i);

                                                FollowSns twitterFriend = new FollowSns();
                                                // friendMap keys are strings, so the Long Twitter id
                                                // is converted with toString.
                                                HSPProfile profile = friendMap.get(friendId.toString());
                                                if( profile != null ) {
                                                    // A friend is online only if the game number is
                                                    // above 0 and the profile exposes its online status.
                                                    // Example: a value of 3 with exposure on gives
                                                    // online; a value of 0, a missing entry, or exposure
                                                    // off gives offline.
                                                    Integer onlineVal = mOnlineMap.get(profile.getMemberNo());

                                                    if (onlineVal != null) {
                                                        if (onlineVal > 0) {
                                                            if (profile.isOnlineExposed() == true) {
                                                                twitterFriend.setOnline(true);
                                                            } else {
                                                                twitterFriend.setOnline(false);
                                                            }
                                                        } else {
                                                            twitterFriend.setOnline(false);
                                                        }
                                                    } else {
                                                        twitterFriend.setOnline(false);
                                                    }
                                                    // Only matched friends get a member number. The
                                                    // adapter treats a non-zero number as a member and
                                                    // hides the invite for that row.
                                                    twitterFriend.setMemberNo(profile.getMemberNo());
                                                }else{
                                                    twitterFriend.setOnline(false);
                                                }

                                                if( nameArray != null ) {
                                                    twitterFriend.setNickName(nameArray.get(i));
                                                }
                                                // listCount counts only the items that have an id
                                                // entry, and it alone decides whether more data
                                                // remains.
                                                if( idArray != null ) {
                                                    twitterFriend.setSnsID(Long.toString(idArray.get(i)));
                                                    listCount++;
                                                }
                                                if( imageUrlArray != null ){
                                                    twitterFriend.setImageUrl(imageUrlArray.get(i));
                                                }
                                                mTwitterList.add(twitterFriend);
                                                Log.d(TAG, "List ==>> "+twitterFriend.getSnsID()+" :: "+twitterFriend.getNickName());
                                            }
                                            // Each success path closes the dialog that setSnsList
                                            // opened.
                                            setListData(listCount);
                                            DialogManager.closeProgressDialog();
                                        }else{
                                            if( result != null ) Log.w(TAG, result.toString());
                                            DialogManager.closeProgressDialog();
                                            // Failures of either Twitter request are reported
                                            // through the same prefix mapping.
                                            showTwitterError(String.valueOf(result.getCode()));
                                        }
                                    }
                                });
                            } else {
                                if( result != null ) Log.w(TAG, result.toString());
                                DialogManager.closeProgressDialog();
                                showTwitterError(String.valueOf(result.getCode()));
                            }
                        }
                    });

                } else {
                    Log.w(TAG, "@@@@@> queryFollowingMemberIDs fail ::"+result);
                    DialogManager.closeProgressDialog();
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }

    /**
     * A count above 25 means the extra probe id arrived. That last item is removed from the list
     * so it can start the next page.
     */
    private void setListData(int listCount){
        if( listCount > 25){
            mTwitterList.remove(mTwitterList.size()-1);
            mIsMoreData = true;
        }else{
            mIsMoreData = false;
        }

        // When no rows are left at all, the list is hidden and the empty view with its own header
        // is shown.
        if( mTwitterList.size() == 0 ){
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // The footer is removed once no more data remains, and nothing in this class adds it back.
        if( mIsMoreData == false ){
            mListView.removeFooterView(mMoreButton);
        }
        // The adapter must be notified because mTwitterList was changed directly, not through the
        // adapter.
        mAdapter.notifyDataSetChanged();
    }
}
