/*
 * Shows a two-tab social screen: members the user follows and members recommended for the current
 * game. tabChange drives each tab through a chain of asynchronous HSP calls: member numbers, then
 * current game numbers merged into an online map, then profiles, and for the following tab the
 * recent games through loadGameData. A progress dialog stays open across each chain. Results are
 * copied into the lists and maps the adapters were built on, and then the two lists and two empty
 * layouts are shown or hidden. sortProfileList orders following profiles, and submitSearch filters
 * the following adapter from the search header.
 */
package com.obdano.hsp.ui.view.social;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;
import com.obdano.hsp.ui.util.EditViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen container; the constructor builds every view, and onCreate loads the tab chosen from the
 * URI.
 */
public class FollowingListView extends ContentViewContainer {

    private static final String TAG = "HSP FollowingListView";

    /**
     * Tab selector: 1 is the following tab and 2 is the recommend tab. It stays -1 only until the
     * constructor sets it. tabChange and onTopBarPressed do nothing for any other value.
     */
    private int mCurrentTab = -1;

    private ListView mFollowingListView;
    private ListView mRecommendListView;

    private RelativeLayout mFollowingEmpty;
    private RelativeLayout mRecommendEmpty;
    private ToggleButton mFollowingToggleButton;
    private ToggleButton mRecommendToggleButton;
    private EditText mListSearchEditText;
    private Button mListSearchButton;

    /**
     * Both adapters are built on this same list instance, so it holds whatever the last loaded tab
     * put in it; each load clears and refills it rather than replacing the reference.
     */
    private List<HSPProfile> mFollowingList;
    /**
     * Games looked up from the profiles' recent played game numbers, refilled together with
     * mFollowingList in loadGameData.
     */
    private List<HSPGame> mGameList;
    private FollowingListAdapter mFollowingListAdapter;
    private FollowingRecommendListAdapter mRecommendListAdapter;

    /**
     * Member number to current game number; sortProfileList counts a member as online when the
     * value is above 0. Entries are only ever added with putAll, so a member keeps the last value
     * received until a later reply replaces it.
     */
    private Map<Long, Integer> mFollowingOnlineMap;
    private Map<Long, Integer> mRecommendOnlineMap;

    private View mMainView;

    /**
     * Builds the layout, adapters and listeners only; no data is requested until onCreate calls
     * tabChange.
     */
    public FollowingListView(HSPUiUri uri) {
        super(uri);

        Log.d(TAG, "FollowingListView 생성자 호출!!!");
        mFollowingList = new ArrayList<HSPProfile>();
        mGameList = new ArrayList<HSPGame>();

        mFollowingOnlineMap = new HashMap<Long, Integer>();
        mRecommendOnlineMap = new HashMap<Long, Integer>();

        mMainView = ResourceUtil.getLayout("hsp_toast_social_followinglist");

        // The layout must be set before the findViewWithTag lookups below, which search inside
        // mMainView.
        setView(mMainView);

        mFollowingToggleButton = (ToggleButton) mMainView.findViewWithTag("hsp.social.followinglist.tab.following");
        mRecommendToggleButton = (ToggleButton) mMainView.findViewWithTag("hsp.social.followinglist.tab.recommend");

        // One row layout id is shared by the following and recommend adapters.
        int listRowId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");

        // 내 친구 목록
        mFollowingListAdapter =
               new FollowingListAdapter(ResourceUtil.getContext(), listRowId,
                       uri.getAction(), mFollowingList,
                       mGameList, mFollowingOnlineMap);
        // The search header and footer are added before setAdapter, which older ListView versions
        // require. The header takes position 0, which is why later code selects position 1 to show
        // the first profile.
        mFollowingListView = (ListView) mMainView.findViewWithTag("hsp.social.followinglist.followinglist");
        mFollowingListView.addHeaderView(ResourceUtil.getLayout("hsp_toast_social_list_search",
                                            mFollowingListView, false));
        mFollowingListView.addFooterView(ResourceUtil.getLayout("hsp_toast_social_list_footer_button",
                                            mFollowingListView, false));
        mFollowingListView.setAdapter(mFollowingListAdapter);
        mFollowingListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
        mFollowingListView.setTextFilterEnabled(true);

        // 친구 찾기 레이아웃
        mListSearchEditText = (EditText) mFollowingListView.findViewWithTag("hsp.social.list.search.text");
        mListSearchEditText.setHint(ResourceUtil.getString("hsp.toast.social.following.search.hint"));
        EditViewUtil.initHintEditViewOnFocus(mListSearchEditText, "hsp.toast.social.following.search.hint");

        mListSearchButton = (Button) mFollowingListView.findViewWithTag("hsp.social.list.search.button");

        // 친구 추천 목록
        mRecommendListAdapter =
               new FollowingRecommendListAdapter(ResourceUtil.getContext(), listRowId,
                       mFollowingList, mRecommendOnlineMap);

        // The recommend list gets no header or footer, so its first profile is at position 0.
        mRecommendListView = (ListView) mMainView.findViewWithTag("hsp.social.followinglist.recommendlist");
        mRecommendListView.setAdapter(mRecommendListAdapter);
        mRecommendListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
        mRecommendListView.setTextFilterEnabled(true);

        mFollowingEmpty = (RelativeLayout) mMainView.findViewWithTag("hsp.social.followinglist.following.empty");
        mRecommendEmpty = (RelativeLayout) mMainView.findViewWithTag("hsp.toast.social.followinglist.recommend.empty");

        ((TextView) mFollowingEmpty.findViewWithTag("hsp.toast.social.list.footer.button.text")).setText(
                ResourceUtil.getString("hsp.toast.social.button.addblockinglist"));

        mFollowingEmpty.findViewWithTag("hsp.social.list.footer.layout").setBackgroundColor(
                ResourceUtil.getColor("hsp.common.white"));

        ((TextView) mFollowingListView.findViewWithTag("hsp.toast.social.list.footer.button.text")).setText(
                ResourceUtil.getString("hsp.toast.social.button.addblockinglist"));

        // A parameter of "recommendList", in any letter case, opens the recommend tab; any other
        // value, or none, opens the following tab.
        String socialListType = uri.getParameter("socialListType");
        if ("recommendList".equalsIgnoreCase(socialListType)) {
            mCurrentTab = 2;
        } else {
            mCurrentTab = 1;
        }

        // Listeners are attached only after every view field above is assigned, since the handlers
        // use them.
        setClickListener();
        // Applies the empty-layout padding for the current orientation once at build time; later
        // rotations come through the override.
        onRotate(DeviceController.getOrientation());
    }

    @Override
    protected void onCreate() {
        // Starts the network load for the tab picked in the constructor.
        tabChange(mCurrentTab);
    }

    @Override
    protected void onClose() {
        super.onClose();

        // Both adapters are released here; the null checks cover a close before the constructor
        // finished assigning them.
        if (mFollowingListAdapter != null) {
            mFollowingListAdapter.clearCache();
        }

        if (mRecommendListAdapter != null) {
            mRecommendListAdapter.clearCache();
        }
    }

    @Override
    protected void onTopBarPressed() {
        // Scrolls the following list to position 1 so the first profile sits at the top with the
        // search header just above it; the recommend list has no header, so 0 is its first row.
        if (mCurrentTab == 1) {
            mFollowingListView.setSelection(1);
        }  else if (mCurrentTab == 2) {
            mRecommendListView.setSelection(0);
        }
    }

    /**
     * 선택된 탭(1: 내 친구, 2: 친구 추천)의 데이터 셋팅
     */
    private void tabChange(int type) {
        // Each call reloads the chosen tab from the network. The active tab's button is made
        // unclickable so tapping it again does not reload, while the other button stays clickable.
        mCurrentTab = type;
        if (mCurrentTab == 1) {
            mFollowingToggleButton.setClickable(false);
            mFollowingToggleButton.setChecked(true);
            mRecommendToggleButton.setClickable(true);
            mRecommendToggleButton.setChecked(false);

            DialogManager.showProgressDialog();

            // 팔로잉 목록 요청
            HSPSocial.queryFollowingMembers(
                    0, 500,
                    new HSPSocial.HSPQueryFollowingMembersCB() {
                        @Override
                        public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                            Log.d(TAG, "Following Member No : " + memberNos);

                            // With no followed members, the chain stops here: the dialog is closed
                            // directly and only the following-empty layout is shown.
                            if (result.isSuccess()) {
                                if (memberNos.size() > 0) {
                                    HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                                        @Override
                                        public void onCurrentGameNosReceive(final Map<Long, Integer> gameNoMap, HSPResult result) {
                                            // A failed game-number query shows an error but the
                                            // chain still goes on to load profiles, with the
                                            // progress dialog still open.
                                            if (result.isSuccess()) {
                                                if (gameNoMap != null && gameNoMap.size() > 0) {
                                                    mFollowingOnlineMap.putAll(gameNoMap);
                                                }

                                            } else {
                                                Log.w(TAG, "@@@@@> queryCurrentGameNos fail ::" + result);

                                                HSPResultUtil.showErrorAlertDialog(result);
                                            }

                                            HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                                        @Override
                                                        public void onProfilesLoad(final List<HSPProfile> profiles, HSPResult result) {
                                                            DialogManager.closeProgressDialog();

                                                            if (result.isSuccess()) {
                                                                // The map the rows read is passed on, so a
                                                                // failed queryCurrentGameNos (no map) sorts by the
                                                                // statuses known before. sortProfileList reads it
                                                                // to decide who is online.
                                                                loadGameData(profiles, mFollowingOnlineMap);

                                                            } else {
                                                                Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);

                                                                HSPResultUtil.showErrorAlertDialog(result);
                                                            }
                                                        }
                                                    });

                                        }
                                    });

                                } else {
                                    DialogManager.closeProgressDialog();

                                    Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
                                    Log.d(TAG, "친구 없음");

                                    mFollowingEmpty.setVisibility(View.VISIBLE);
                                    mRecommendEmpty.setVisibility(View.GONE);
                                    mFollowingListView.setVisibility(View.GONE);
                                    mRecommendListView.setVisibility(View.GONE);
                                }

                            } else {
                                Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);

                                DialogManager.closeProgressDialog();
                                HSPResultUtil.showErrorAlertDialog(result);
                            }
                        }
                    });

        } else if (mCurrentTab == 2) {
            // 키보드 창 제거 (IME)
            DeviceController.hideKeyboard();

            mFollowingToggleButton.setClickable(true);
            mFollowingToggleButton.setChecked(false);
            mRecommendToggleButton.setClickable(false);
            mRecommendToggleButton.setChecked(true);

            DialogManager.showProgressDialog();

            // 이 유저에게 추천하는 회원 조회
            HSPSocial.queryMembersRecommended(
                    HSPCore.getInstance().getGameNo(),
                    0, 500,
                    new HSPSocial.HSPQueryMembersRecommendedCB() {
                @Override
                public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
                    Log.d(TAG, "Recommend Game NO!!! " + HSPCore.getInstance().getGameNo());

                    if (result.isSuccess()) {
                        // Unlike the following tab, there is no check for an empty member list
                        // before this call. A failed game-number reply is ignored without an
                        // alert.
                        HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
                            @Override
                            public void onCurrentGameNosReceive(final Map<Long, Integer> gameNoMap, HSPResult result) {
                                if (result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0) {
                                    mRecommendOnlineMap.putAll(gameNoMap);
                                }

                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
                                            @Override
                                            public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                                                DialogManager.closeProgressDialog();
                                                if (result.isSuccess()) {

                                                    // Reuses the shared list for recommended profiles;
                                                    // only the recommend adapter is notified, and
                                                    // mGameList keeps its previous contents.
                                                    mFollowingList.clear();
                                                    mFollowingList.addAll(profiles);
                                                    mRecommendListAdapter.notifyDataSetChanged();

                                                    // Zero recommended profiles shows the
                                                    // recommend-empty layout; otherwise only the
                                                    // recommend list is visible.
                                                    if (mFollowingList.size() == 0) {
                                                        mFollowingEmpty.setVisibility(View.GONE);
                                                        mRecommendEmpty.setVisibility(View.VISIBLE);
                                                        mFollowingListView.setVisibility(View.GONE);
                                                        mRecommendListView.setVisibility(View.GONE);
                                                    } else {
                                                        mFollowingEmpty.setVisibility(View.GONE);
                                                        mRecommendEmpty.setVisibility(View.GONE);
                                                        mFollowingListView.setVisibility(View.GONE);
                                                        mRecommendListView.setVisibility(View.VISIBLE);
                                                    }

                                                    Log.d(TAG, "Recommend loadProfiles !!! ");
                                                } else {
                                                    Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);

                                                    HSPResultUtil.showErrorAlertDialog(result);
                                                }
                                            }
                                        });
                            }
                        });

                    } else {
                        DialogManager.closeProgressDialog();

                        Log.w(TAG, "@@@@@> queryMembersRecommended fail ::" + result);

                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                }
            });

        }
    }

    /**
     * Wires the tab buttons, the search field and button, the follow and blocking-list buttons,
     * and the scroll listeners of both lists.
     */
    private void setClickListener() {
        // 탭 클릭 이벤트 설정

        // 내 친구 탭 클릭 이벤트
        mFollowingToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabChange(1);
            }
        });

        // 검색어 입력 여부에 따라 검색 버튼 활성화
        mListSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListSearchEditText.getText().length() == 0) {
                    mListSearchButton.setEnabled(false);
                    mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
                    mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
                } else {
                    mListSearchButton.setEnabled(true);
                    mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
                    mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 완료 키 또는 엔터 입력시 검색
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    submitSearch();
                }

                // return false if you have NOT consumed the action so that the keyboard will
                // also perform it's own default action and close
                return false;
            }
        });

        mListSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "내 친구 목록내 검색!!!");

                submitSearch();
            }
        });

        // 친구 추천 탭 클릭 이벤트
        mRecommendToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabChange(2);
            }
        });

        // Opens the follow screen; this list is not reloaded here, so the new member appears only
        // after the following tab is loaded again.
        mMainView.findViewWithTag("hsp.social.followinglist.tab.follow.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "친구추가!!!");

                // 친구 추가창 띄우기
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow"));
            }
        });

        // Both blocking-list buttons, the one in the empty layout and the one in the list footer,
        // open the same screen.
        mFollowingEmpty.findViewWithTag("hsp.toast.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Empty 차단목록!!!");

                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.blockinglist"));
            }
        });

        mFollowingListView.findViewWithTag("hsp.toast.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "MyList 차단목록!!!");

                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.blockinglist"));
            }
        });

        // The adapter flag is true while the list flings or is dragged and false once it is idle.
        // The refresh on idle redraws the visible rows after movement stops.
        mFollowingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    mFollowingListAdapter.setIsScroll(false);
                    mFollowingListAdapter.notifyDataSetChanged();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    mFollowingListAdapter.setIsScroll(true);   // 움직임이 시작되었을때
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    mFollowingListAdapter.setIsScroll(true);
                    break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        mRecommendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    mRecommendListAdapter.setIsScroll(false);
                    mRecommendListAdapter.notifyDataSetChanged();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    mRecommendListAdapter.setIsScroll(true);   // 움직임이 시작되었을때
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    mRecommendListAdapter.setIsScroll(true);
                    break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    /**
     * Validates the keyword and filters the following adapter with it. The search box keeps its
     * text in every branch.
     */
    private void submitSearch() {
        String searchString = mListSearchEditText.getText().toString();
        Log.d(TAG, "Search Friend Lsit : " + searchString);

        // Length is measured as StringUtil.getTextByteLength counts it, not in characters. A
        // keyword counted at 50 passes and one counted at 51 gets the too-long alert.
        int inputTextLength = StringUtil.getTextByteLength(searchString);

        if (inputTextLength == 0) {
            DialogManager.showAlertDialogWithOkButton(
                    ResourceUtil.getString("hsp.toast.view.search.empty.keyword.message"), null);
        } else if (inputTextLength > 50) {
            DialogManager.showAlertDialogWithOkButton(
                    ResourceUtil.getString("hsp.toast.social.alert.longkeyword.message"), null);
        } else {
            // Filtering runs asynchronously and reports through this listener. With no match, the
            // filter is reset with an empty string so the full list returns before the not-found
            // alert appears. The keyboard is hidden whether or not anything matched.
            mFollowingListAdapter.getFilter().filter(searchString, new Filter.FilterListener() {
                public void onFilterComplete(int count) {
                    Log.d(TAG, "adapter.getCount() : " + count);
                    if (count == 0) {
                        mFollowingListAdapter.getFilter().filter("");
                        DialogManager.showAlertDialogWithOkButton(
                                ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null);
                    }

                    DeviceController.hideKeyboard();
                }
            });
        }

        // Selecting the whole keyword lets the next typing replace it instead of appending to it.
        mListSearchEditText.selectAll();
    }

    /**
     * Fetches the games for the profiles' recent played game numbers, then sorts and publishes the
     * profiles to the following tab. A null or empty profile list skips the game load and shows
     * the empty layout.
     */
    private void loadGameData(final List<HSPProfile> profiles, final Map<Long, Integer> gameNoMap) {
        if (profiles != null && profiles.size() > 0) {
            // This is a second progress dialog, opened after the profile callback closed the
            // first. It is closed when loadGames answers.
            DialogManager.showProgressDialog();

            // 친구 최근 플레잉 게임 조회
            final List<Integer> gameNoList = new ArrayList<Integer>();
            // Collects each distinct recent game number once; for example, recent games 7, 7 and
            // 12 give the request list [7, 12].
            for (HSPProfile profile : profiles) {
                if (!gameNoList.contains(profile.getRecentPlayedGameNo())) {
                    gameNoList.add(profile.getRecentPlayedGameNo());
                }
            }

            HSPGame.loadGames(gameNoList, new HSPGame.HSPLoadGamesCB() {
                        @Override
                        public void onGamesLoad(List<HSPGame> games, HSPResult result) {
                            if (result.isSuccess()) {
                                Log.d(TAG, ">>>> games count : " + games.size());

                                DialogManager.closeProgressDialog();

                                // Clearing the search text also disables the search button through
                                // the text watcher.
                                mListSearchEditText.setText("");

                                mFollowingList.clear();
                                mGameList.clear();

                                // Sorting reorders profiles in place before they are copied into
                                // the shared list, so the adapter sees the sorted order.
                                sortProfileList(profiles, gameNoMap);

                                mFollowingList.addAll(profiles);
                                mGameList.addAll(games);

                                mFollowingListAdapter.setAllItemList(mFollowingList);
                                mFollowingListAdapter.notifyDataSetChanged();

                                if (mFollowingList.size() == 0) {
                                    mFollowingEmpty.setVisibility(View.VISIBLE);
                                    mRecommendEmpty.setVisibility(View.GONE);
                                    mFollowingListView.setVisibility(View.GONE);
                                    mRecommendListView.setVisibility(View.GONE);
                                } else {
                                    mFollowingEmpty.setVisibility(View.GONE);
                                    mRecommendEmpty.setVisibility(View.GONE);
                                    // Position 1 skips the search header so the list opens on the
                                    // first profile.
                                    mFollowingListView.setSelection(1);
                                    mFollowingListView.setVisibility(View.VISIBLE);
                                    mRecommendListView.setVisibility(View.GONE);
                                }

                                Log.d(TAG, "Friend List loadProfiles !!! ");

                            } else {
                                DialogManager.closeProgressDialog();
                                HSPResultUtil.showErrorAlertDialog(result);

                                Log.w(TAG, "@@@@@> loadGames fail ::" + result);
                            }
                        }
                    });

        } else {
            // The null check only guards the log call; both null and empty lists clear the shared
            // list and show the following-empty layout.
            if (profiles != null) {
                Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> no Friend!! not Load GameData :: " + profiles.size());
            }

            mFollowingList.clear();

            mFollowingEmpty.setVisibility(View.VISIBLE);
            mRecommendEmpty.setVisibility(View.GONE);
            mFollowingListView.setVisibility(View.GONE);
            mRecommendListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRotate(int orientation) {
        super.onRotate(orientation);

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mFollowingEmpty.setPadding(0, BitmapUtil.dipToPx(46.23f), 0, 0);
        } else {
            mFollowingEmpty.setPadding(0, BitmapUtil.dipToPx(30.64f), 0, 0);
        }
    }

    /**
     * Orders profiles in three passes and writes the result back into the same list. First it
     * sorts everyone by newest last login. It then splits the profiles into those whose recent
     * game is the current game and all others, keeping that order. Finally it sorts each group so
     * online members come first.
     */
    private void sortProfileList(final List<HSPProfile> profiles, final Map<Long, Integer> onlineMap) {
        if (profiles != null) {
            Log.d(TAG, "profiles Sorting::::::::::::::::::::::::::::::");

            Comparator<HSPProfile> defaultComparator = new Comparator<HSPProfile>() {
                @Override
                public int compare(HSPProfile l, HSPProfile r) {
                    // A missing login date counts as Long.MAX_VALUE, so members without a date
                    // sort ahead of every dated member.
                    long leftLoginTime = Long.MAX_VALUE;
                    long rightLoginTime = Long.MAX_VALUE;

                    if (l.getLastLoginDate() != null){
                        leftLoginTime = l.getLastLoginDate().getTime();
                    }
                    if (r.getLastLoginDate() != null){
                        rightLoginTime = r.getLastLoginDate().getTime();
                    }

                    // Descending order by login time, written with comparisons so the MAX_VALUE
                    // placeholders cannot overflow the way a subtraction could.
                    return (leftLoginTime > rightLoginTime) ? -1 : (leftLoginTime < rightLoginTime) ? 1 : 0;
                }
            };

            Collections.sort(profiles, defaultComparator);

            List<HSPProfile> sameGameList = new ArrayList<HSPProfile>();
            List<HSPProfile> etcGameList = new ArrayList<HSPProfile>();
            // Each profile goes into exactly one group, and both groups keep the login order from
            // the first sort.
            for (HSPProfile profile : profiles) {
                if (profile.getRecentPlayedGameNo() == HSPCore.getInstance().getGameNo()) {
                    sameGameList.add(profile);
                } else {
                    etcGameList.add(profile);
                }
            }

            Comparator<HSPProfile> followingComparator = new Comparator<HSPProfile>() {
                @Override
                public int compare(HSPProfile l, HSPProfile r) {
                    int rt = 0;

                    long leftLoginTime = Long.MAX_VALUE;
                    long rightLoginTime = Long.MAX_VALUE;

                    if (l.getLastLoginDate() != null){
                        leftLoginTime = l.getLastLoginDate().getTime();
                    }
                    if (r.getLastLoginDate() != null){
                        rightLoginTime = r.getLastLoginDate().getTime();
                    }

                    boolean leftOnline = false;
                    boolean rightOnline = false;

                    // A member is online only when the map holds a value above 0; a missing key, 0
                    // or a negative value means offline.
                    Integer leftOnlineGameNo = onlineMap.get(l.getMemberNo());
                    if (leftOnlineGameNo != null && leftOnlineGameNo > 0) {
                        leftOnline = true;
                    }

                    Integer rightOnlineGameNo = onlineMap.get(r.getMemberNo());
                    if (rightOnlineGameNo != null && rightOnlineGameNo > 0) {
                        rightOnline = true;
                    }

                    // Online members come before offline ones, and online pairs are ordered by
                    // newer login first. Offline pairs compare as equal, and since
                    // Collections.sort is stable they keep the login order from the first pass.
                    if (leftOnline) {
                        if (rightOnline) {
                            rt = (leftLoginTime > rightLoginTime) ? -1 : (leftLoginTime < rightLoginTime) ? 1 : 0;
                        } else {
                            rt = -1;
                        }
                    } else if (rightOnline) {
                        rt = 1;
                    }

                    return rt;
                }
            };

            // Example with current game 5: A (recent 5, offline, login 300), B (recent 5, online,
            // login 100) and C (recent 9, online, login 200). The first pass gives A, C, B. The
            // split gives [A, B] and [C]. The second pass gives [B, A], so the final order is B,
            // A, C.
            Collections.sort(sameGameList, followingComparator);
            Collections.sort(etcGameList, followingComparator);

            // Rewriting the caller's list in place is what lets loadGameData copy the sorted order
            // from the same reference.
            profiles.clear();
            profiles.addAll(sameGameList);
            profiles.addAll(etcGameList);

        } else {
            // A null list is only logged; the caller's null check in loadGameData means this
            // branch is not reached from there.
            Log.d(TAG, "profiles Empty!!!!! ");
        }
    }
}
