/*
 * Shows the user's Me2day friends in a paged list and marks which of them are HSP members and
 * whether they are online. onCreate verifies Me2day authentication. On success it puts the Me2day
 * nickname in the headers and calls getMe2dayFriend; otherwise it starts a Me2day login.
 * getMe2dayFriend collects the followed member numbers, their current game numbers (into
 * mOnlineMap) and their profiles. setSnsList then maps Me2day IDs to those profiles and asks
 * Me2day for the next page of friends, starting at the current list size. setListData drops the
 * extra item, switches between the list and the empty view, and removes the "more" footer once no
 * further page exists.
 */
package com.obdano.hsp.ui.view.social.follow.sns;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.sns.HSPMe2day;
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

/**
 * Owns the friend list shared with FollowSnsMe2dayAdapter, and the paging state that decides where
 * the next Me2day request starts.
 */
public class FollowSnsMe2dayView extends ContentViewContainer {

    private final static String TAG = "HSP FollowSnsMe2dayView";

    private View mMainView;
    private FollowSnsMe2dayAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mEmptyView;
    private TextView mMe2dayTextView;
    private TextView mMe2dayEmptyTextView;
    private View mMoreButton;

    /**
     * The adapter reads this same list, so items appended here appear after notifyDataSetChanged.
     * Its size is the offset for the next page request.
     */
    private List<FollowSns> mMe2dayList;
    /**
     * Maps a member number to the game number that member is in now. It is filled with putAll on
     * every load and never cleared, so later loads overwrite or add entries.
     */
    private Map<Long, Integer> mOnlineMap;
    /**
     * True when the last page request returned more than 25 items.
     */
    private boolean mIsMoreData;

    public FollowSnsMe2dayView(HSPUiUri uiUri) {
        super(uiUri);
        Log.d(TAG, "FollowSnsMe2dayView 생성자 호출!!!");

        mMe2dayList = new ArrayList<FollowSns>();
        mOnlineMap = new HashMap<Long, Integer>();

        mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
        setView(mMainView);

        int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
        // The adapter gets mMe2dayList itself, not a copy, so later additions in setSnsList reach
        // the list view.
        mAdapter = new FollowSnsMe2dayAdapter(ResourceUtil.getContext(), layoutId, mMe2dayList);

        mMoreButton = ResourceUtil.getLayout("hsp_toast_common_list_footer_more", mListView, false);
        // The one logo drawable is set on both sns headers: the one above the list and the one in
        // the empty view.
        Drawable me2LogoDrawable = ResourceUtil.getDrawable("hsp_toast_social_me2day_logo");
        mListView = (ListView) mMainView.findViewWithTag("hsp.social.list.layout.list");
        // On older Android versions, header views must be added before setAdapter.
        mListView.addHeaderView(ResourceUtil.getLayout("hsp_toast_social_list_sns_header", mListView, false));
        mListView.setAdapter(mAdapter);
        mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));

        mListView.addFooterView(mMoreButton);

        ((ImageView) mListView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(me2LogoDrawable);
        // The header layout is inflated twice, into the list and into the empty view, so both
        // nickname TextViews are kept and updated together in onCreate.
        mMe2dayTextView = (TextView) mListView.findViewWithTag("hso.social.list.sns.header.nickname");
        mMe2dayTextView.setText(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.nickname"));

        mEmptyView = (LinearLayout) mMainView.findViewWithTag("hsp.social.list.layout.empty");
        // Inserted at index 0 so the sns header sits above the no-data text in the empty view.
        mEmptyView.addView(ResourceUtil.getLayout("hsp_toast_social_list_sns_header", mEmptyView, false), 0);
        ((ImageView) mEmptyView.findViewWithTag("hso.social.list.sns.header.icon")).setImageDrawable(me2LogoDrawable);
        mMe2dayEmptyTextView = (TextView) mEmptyView.findViewWithTag("hso.social.list.sns.header.nickname");
        mMe2dayEmptyTextView.setText(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.nickname"));
        ((TextView) mEmptyView.findViewWithTag("hsp.social.list.nodata")).setText(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.nodata"));
        // "More" reruns the whole member and profile load; setSnsList then requests the next page
        // at offset mMe2dayList.size().
        mMoreButton.findViewWithTag("hsp.toast.common.list.footer.button.more").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FollowSnsMe2dayView.this.getMe2dayFriend();
            }
        });

    }

    @Override
    protected void onCreate() {
        // Closed in either authentication branch: before getMe2dayFriend, which shows its own
        // progress dialog, or in the login callback.
        DialogManager.showProgressDialog();

        HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
            @Override
            public void onAuthenticationVerify(Map<String, Object> data, HSPResult hspResult) {
                if (hspResult.isSuccess()) {
                    if (data != null) {
                        // Assumes a successful verification's data always has a "nickname" entry;
                        // both header TextViews get it.
                        mMe2dayTextView.setText(data.get("nickname").toString());
                        mMe2dayEmptyTextView.setText(data.get("nickname").toString());
                    } else {
                        Log.d(TAG, "data null !!");
                    }
                    DialogManager.closeProgressDialog();
                    FollowSnsMe2dayView.this.getMe2dayFriend();
                } else {
                    FollowSnsMe2dayView.this.getUiUri().setParameter("_history", "false");
                    // After login the callback only closes the progress dialog and logs; the
                    // friend list is not loaded here.
                    HSPMe2day.login(false, new HSPMe2day.HSPMe2dayLoginCB() {
                        @Override
                        public void onLogin(HSPResult result) {
                            DialogManager.closeProgressDialog();
                            Log.d(TAG, "Me2day Login!! :: " + result);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onTopBarPressed() {
        // Pressing the top bar scrolls the list back to its first row, the header.
        mListView.setSelection(0);
    }

    /**
     * Loads members in three steps: the first 500 followed member numbers, their current game
     * numbers, then their profiles, which are passed to setSnsList.
     */
    private void getMe2dayFriend() {
        DialogManager.showProgressDialog();
        HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
            @Override
            public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                Log.d(TAG, "Follow Member No : " + memberNos);
                if (result.isSuccess()) {
                    if(memberNos.size() > 0) {
                        HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(Map<Long, Integer> onlineMap, HSPResult hspResult) {
                                // Online data is merged only on a successful, non-empty result;
                                // profiles are loaded in any case, so a failed lookup just leaves
                                // those members shown offline.
                                if(hspResult.isSuccess() && onlineMap != null && onlineMap.size() > 0) {
                                    mOnlineMap.putAll(onlineMap);
                                }
                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                    @Override
                                    public void onProfilesLoad(final List<HSPProfile> items, HSPResult hspResult) {
                                        if(hspResult.isSuccess()) {
                                            DialogManager.closeProgressDialog();
                                            setSnsList(items);
                                        }
                                        else {
                                            Log.w(TAG, "@@@@@> loadProfiles fail ::" + hspResult);
                                            DialogManager.closeProgressDialog();
                                            HSPResultUtil.showErrorAlertDialog(hspResult);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    else {
                        // With no followed members, an empty profile list still reaches
                        // setSnsList, so Me2day friends are listed, all as non-members.
                        Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
                        DialogManager.closeProgressDialog();
                        setSnsList(new ArrayList<HSPProfile>());
                    }
                } else {
                    Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
                    // A failed following-members query only closes the progress dialog; the list
                    // is left unchanged.
                    DialogManager.closeProgressDialog();
                }
            }
        });
    }

    private void showMe2dayError(String msg) {
        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.send.fail.alert"), null);
    }

    private void setSnsList(final List<HSPProfile> items) {
        DialogManager.showProgressDialog();
        // Fetches member numbers and their Me2day IDs, as two parallel lists, for up to 500
        // followed members linked to Me2day.
        HSPSocial.queryFollowingMemberIDs(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY, 0, 500, new HSPSocial.HSPQueryFollowingMemberIDsCB() {
            @Override
            public void onMemberIDsReceive(final List<Long> memberNoList, final List<String> idList, HSPResult hspResult) {
                if (hspResult.isSuccess()) {
                    final List<Long> followedMemberNos = new ArrayList<Long>();
                    final HashMap<String, HSPProfile> friendMap = new HashMap<String, HSPProfile>();

                    // For each profile, the inner loop finds its member number in memberNoList and
                    // keys the profile by the ID at the same index. If memberNoList[2] matches and
                    // idList[2] is "abc", friendMap maps "abc" to that profile.
                    for (int i = 0; i < items.size(); i++) {
                        HSPProfile item = items.get(i);
                        followedMemberNos.add(item.getMemberNo());
                        String id;
                        for(int j = 0 ; j < memberNoList.size(); j++) {
                            if(memberNoList.get(j) == item.getMemberNo()) {
                                id = idList.get(j);
                                Log.d(TAG, ">>>>Me2dayList" + id + "::" + item.getNickname());
                                // A null ID is skipped, so that profile cannot be matched to a
                                // Me2day friend.
                                if(id != null) {
                                    friendMap.put(id, item);
                                }
                                // Only the first matching index is used for each profile.
                                break;
                            }
                        }
                    }

                    // Requests 26 friends starting at the current list size. On the first load the
                    // offset is 0; after a full page, 25 items remain and the next request starts
                    // at 25.
                    HSPMe2day.requestFriendInfos(mMe2dayList.size(), 26, new HSPMe2day.HSPMe2dayRequestFriendInfosCB() {
                        @Override
                        public void onFriendInfosReceive(List<String> ids, List<String> names, List<String> imageUrls, HSPResult hspResult) {
                            if (hspResult.isSuccess()) {
                                if (ids != null) {
                                    List<Long> friendMemberNos = new ArrayList<Long>();
                                    for (int i = 0; i < ids.size(); i++) {
                                        FollowSns me2dayFriend = new FollowSns();
                                        // A friend whose Me2day ID is not in friendMap is not a
                                        // followed HSP member, so no member number is set and it
                                        // is marked offline.
                                        HSPProfile item = friendMap.get(ids.get(i));
                                        if(item != null) {
                                            friendMemberNos.add(item.getMemberNo());
                                            Integer onlineGameNo = mOnlineMap.get(item.getMemberNo());
                                            // Online only when the member is in a game (game
                                            // number above 0) and the profile allows its online
                                            // status to be shown.
                                            if(onlineGameNo != null && onlineGameNo > 0 && item.isOnlineExposed()) {
                                                me2dayFriend.setOnline(true);
                                            } else {
                                                me2dayFriend.setOnline(false);
                                            }
                                            me2dayFriend.setMemberNo(item.getMemberNo());
                                        } else {
                                            me2dayFriend.setOnline(false);
                                        }

                                        // names and imageUrls are read by the same index as ids, so
                                        // they are expected to be at least as long as ids.
                                        if (names != null) {
                                            me2dayFriend.setNickName(names.get(i));
                                        }

                                        if (ids != null) {
                                            me2dayFriend.setSnsID(ids.get(i));
                                        }

                                        if (imageUrls != null) {
                                            me2dayFriend.setImageUrl(imageUrls.get(i));
                                        }

                                        // Every returned friend is appended, including the 26th,
                                        // which setListData removes.
                                        FollowSnsMe2dayView.this.mMe2dayList.add(me2dayFriend);

                                        Log.d(FollowSnsMe2dayView.TAG, "List ==>> " + me2dayFriend.getSnsID() + " :: " + me2dayFriend.getNickName());
                                    }

                                    // Passes the raw count returned, not the list size, so
                                    // setListData can tell whether the extra item came back.
                                    setListData(ids.size());
                                }
                                DialogManager.closeProgressDialog();
                            } else {
                                if (hspResult != null) {
                                    Log.w(TAG, hspResult.toString());
                                }

                                DialogManager.closeProgressDialog();
                                // Any failed friend-info request shows the same fixed failure
                                // alert.
                                showMe2dayError(hspResult.toString());
                            }
                        }
                    });
                }
                else {
                    Log.w(TAG, "@@@@@> queryFollowingMemberIDs fail ::" + hspResult);
                    DialogManager.closeProgressDialog();
                    HSPResultUtil.showErrorAlertDialog(hspResult);
                }
            }
        });
    }

    /**
     * With 26 items returned, the last appended item is removed and mIsMoreData becomes true. With
     * 25 or fewer, all items stay and paging ends.
     */
    private void setListData(int length) {

        // One item more than a page is requested; receiving it means more data exists
        if (length > 25) {
            mMe2dayList.remove(mMe2dayList.size() - 1);
            mIsMoreData = true;
        } else {
            mIsMoreData = false;
        }

        // An empty list hides the list view and shows the empty view, which carries its own copy
        // of the sns header.
        if (mMe2dayList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        if (!mIsMoreData) {
            // The footer is added only in the constructor, so once it is removed here no code in
            // this class adds it back.
            mListView.removeFooterView(mMoreButton);
        }

        // The adapter shares mMe2dayList, so this redraws the rows with the items appended in
        // setSnsList.
        mAdapter.notifyDataSetChanged();
    }

}
