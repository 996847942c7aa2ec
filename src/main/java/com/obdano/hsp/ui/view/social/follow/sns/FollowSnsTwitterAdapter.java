/*
 * Shows a list of Twitter friends one row each, and lets the user send an invite tweet to friends
 * who are not members. getView reuses row views through a holder, shows the nickname and an on/off
 * mark, and loads the icon on a pool thread before posting it back to the UI thread. For a friend
 * with member number 0 and a nickname, the invite button runs a chain of steps: confirm dialog,
 * then loadGames for the current game, then Twitter authentication check, then the tweet. Each
 * step of the chain closes the shared progress dialog on its end or failure path, and Twitter
 * failures go through showTwitterError.
 */
package com.obdano.hsp.ui.view.social.follow.sns;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.core.HSPThreadPoolManager;
import com.hangame.hsp.sns.HSPTwitter;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.ImageDownloadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are built from the FollowSns list given at construction, which the owning view appends to
 * before it calls notifyDataSetChanged.
 */
public class FollowSnsTwitterAdapter  extends ArrayAdapter<FollowSns>{
    private static final String TAG = "HSP FollowSnsTwitterAdapter";
    /**
     * Same list object as the one passed to the constructor, so items the caller adds are seen
     * here by position.
     */
    private List<FollowSns> mItemList;
    /**
     * Layout resource inflated for each new row; also handed to the superclass.
     */
    private int mLayout = 0;
    private LayoutInflater mInflater;

    public FollowSnsTwitterAdapter(Context context, int resource, List<FollowSns> objects) {
        super(context, resource, objects);
        this.mLayout = resource;
        this.mItemList = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose holder was stored in its tag when it was
        // first inflated.
        View v = convertView;
        FriendsViewHolder hold;
        if (v == null) {
            // attachToRoot is false because the ListView adds the returned row itself.
            v = mInflater.inflate(mLayout, parent, false);
            hold = new FriendsViewHolder();
            // Child views are found by tag, not by id, and the lookups happen once per inflated
            // row; later binds read them from the holder.
            RelativeLayout layout = (RelativeLayout) v.findViewWithTag("hsp.social.list.row");
            layout.setBackgroundColor(ResourceUtil.getColor("hsp.common.white"));
            hold.userIcon = (ImageView) v.findViewWithTag("hsp.social.list.row.photo");
            hold.nickname = (TextView) v.findViewWithTag("hsp.social.list.row.nickname");
            hold.onMark = (ImageView) v.findViewWithTag("hsp.social.list.row.onoff");
            hold.inviteButton = (Button) v.findViewWithTag("hsp.social.list.row.button");
            v.setTag(hold);
        } else {
            Log.d(TAG, "Adapter.getView() : convertView is not null");
            hold = (FriendsViewHolder) v.getTag();
        }
        final FollowSns twitterFriend = mItemList.get(position);
        // Clears the picture left over from the item this recycled row showed before, so it stays
        // blank until the new download arrives.
        hold.userIcon.setImageDrawable(null);
        // The position is the key that ties a download to a row. Example: the row is bound at
        // position 7 and gets tag "7". If it is rebound to position 12 before the image arrives,
        // its tag is "12" and the position 7 image is dropped.
        final String hashImageKey = String.valueOf(position);
        hold.userIcon.setTag(hashImageKey);
        // 상태 업데이트
        if( twitterFriend != null ){
            try {
                final String twitterFace = twitterFriend.getImageUrl();
                if( twitterFace != null ){
                    final FriendsViewHolder iconHolder = hold;
                    // The download runs off the UI thread. The drawable is set through
                    // runOnUiThread because views may only be changed on the UI thread.
                    HSPThreadPoolManager.execute(new Runnable() {
                        public void run() {
                            final Drawable image = ImageDownloadUtil.downloadImage(twitterFace, true);
                            // When the download yields null, the icon stays blank.
                            if (image != null) {
                                ResourceUtil.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Skip if the row was recycled for another position meanwhile
                                        if (hashImageKey.equals(iconHolder.userIcon.getTag())) {
                                        iconHolder.userIcon.setImageDrawable(image);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }catch(java.lang.Exception e){
                // Only exceptions thrown while scheduling the download land here. Exceptions
                // inside the Runnable occur on the pool thread and are not caught by this block.
                Log.w(TAG, "***************"+e.getLocalizedMessage());
            }

            hold.nickname.setText(twitterFriend.getNickName());
            // A non-zero member number means the owning view matched this Twitter friend to a
            // member, so the row shows presence and offers no invite.
            if( twitterFriend.getMemberNo() != 0 ){
                if(twitterFriend.isOnline()){
                    hold.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_on"));
                }else{
                    hold.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
                }
                hold.inviteButton.setVisibility(View.GONE);
            } else {
                // Friends who are not matched to a member are always shown as off.
                hold.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
                // The invite is offered only when the nickname text just set is non-empty.
                // Otherwise the button is disabled and keeps whatever visibility it had.
                if(hold.nickname.getText().length() > 0){
                    hold.inviteButton.setText(ResourceUtil.getString("hsp.toast.social.button.invite"));
                    hold.inviteButton.setVisibility(View.VISIBLE);
                    hold.inviteButton.setEnabled(true);
                    // The nickname travels in the button's tag for the log. The tweet text takes
                    // it from twitterFriend, as the row may be rebound before the steps below end.
                    hold.inviteButton.setTag(twitterFriend.getNickName());
                    // A new listener is set on each bind, so a recycled button always acts for the
                    // item currently bound.
                    hold.inviteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "트위터 친구 초대!!! "+v.getTag()+"::"+HSPCore.getInstance().getGameNo());
                            // Only the positive button starts the chain; the cancel listener is
                            // null.
                            DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.send.alert"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // loadGames takes a list, and here it holds one entry, the
                                    // current game number.
                                    List<Integer> currentGameNo = new ArrayList<Integer>();
                                    currentGameNo.add(HSPCore.getInstance().getGameNo());
                                    // From here on, each branch of the chain below must close this
                                    // progress dialog.
                                    DialogManager.showProgressDialog();
                                    HSPGame.loadGames(currentGameNo, new HSPGame.HSPLoadGamesCB() {
                                        @Override
                                        public void onGamesLoad(final List<HSPGame> games, HSPResult result) {
                                            if (result.isSuccess()) {
                                                // An empty games list closes the dialog and shows no
                                                // message.
                                                if (games.size() > 0) {
                                                    Log.d(TAG, "게임 정보 " + games.size() + "::" + games.get(0).getGameNo() + "::" + games.get(0).getGameName());
                                                    HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
                                                        @Override
                                                        public void onAuthenticationVerify(Map<String, Object> data, HSPResult result) {
                                                            if (result.isSuccess()) {
                                                                // If the authentication data is null, the screen
                                                                // name stays null and is still passed to the message
                                                                // template.
                                                                String twitterScreenName = null;
                                                                if (data != null) {
                                                                    twitterScreenName = (String) data.get("screen_name");
                                                                }
                                                                // The message template is filled with the friend's
                                                                // nickname, the user's screen name and the game
                                                                // name, and the game's redirection URL is appended
                                                                // after a space.
                                                                String msg = ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.invite.message", twitterFriend.getNickName(), twitterScreenName, games.get(0).getGameName());
                                                                msg += " " + games.get(0).getRedirectionURL();
                                                                Log.d(TAG, "Twitter Post Body :" + msg.toString());
                                                                HSPTwitter.feed(true, msg, new HSPTwitter.HSPTwitterFeedCB() {
                                                                    @Override
                                                                    public void onFeed(HSPResult result) {
                                                                        if (result.isSuccess()) {
                                                                            DialogManager.closeProgressDialog();
                                                                            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.follow.sns.twitter.send.ok.alert"), null);
                                                                        } else {
                                                                            Log.d(TAG, "Twitter feed fail :" + result);
                                                                            DialogManager.closeProgressDialog();
                                                                            // The result code is turned into a string so
                                                                            // showTwitterError can match it by prefix.
                                                                            showTwitterError(String.valueOf(result.getCode()));
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                Log.d(TAG, "Twitter verifyAuthentication fail :" + result);
                                                                DialogManager.closeProgressDialog();
                                                                showTwitterError(String.valueOf(result.getCode()));
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    DialogManager.closeProgressDialog();
                                                }
                                            } else {
                                                Log.w(TAG, "@@@@@> loadGames fail ::" + result);
                                                DialogManager.closeProgressDialog();
                                                HSPResultUtil.showErrorAlertDialog(result);
                                            }
                                        }
                                    });
                                }
                            }, null);
                        }
                    });
                } else {
                    hold.inviteButton.setEnabled(false);
                }
            }
        }
        return v;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the tag lookups.
     */
    private class FriendsViewHolder {
        ImageView userIcon;
        TextView nickname;
        ImageView onMark;
        Button inviteButton;
    }

    /**
     * Picks the alert text by the first three characters of the code string. Example: code 40312
     * gives "40312", which starts with "403" and selects the duplicate-message alert. Any other
     * prefix falls back to the general send-failure alert.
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

}
