/*
 * Binds each FollowSns entry to a list row that shows an icon, a nickname, an online mark and, for
 * entries whose member number is 0, an invite button. getView reuses row views through a
 * FriendsViewHolder kept in the row's tag. It downloads the icon on the HSP thread pool and posts
 * it back on the UI thread, but only if the row still shows the same position. The invite button
 * starts a chain of callbacks: a confirmation dialog, loading the current game's info, verifying
 * Me2day authentication, then posting an invitation feed, with a progress dialog shown before the
 * game info is loaded.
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
import com.hangame.hsp.sns.HSPMe2day;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.ImageDownloadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads FollowSns items by position from the list it was given, so whoever owns that list adds
 * items to it and then calls notifyDataSetChanged.
 */
public class FollowSnsMe2dayAdapter extends ArrayAdapter<FollowSns> {

    private final static String TAG = "HSP FollowSnsMe2dayAdapter";

    /**
     * Row layout resource id, inflated for each new row.
     */
    private int mLayout = 0;
    /**
     * The same list reference passed to the ArrayAdapter constructor; getView reads from it
     * directly by position.
     */
    private List<FollowSns> mItemList;
    private LayoutInflater mInflater;

    public FollowSnsMe2dayAdapter(Context context, int resource, List<FollowSns> listItems) {
        super(context, resource, listItems);

        mLayout = resource;
        mItemList = listItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "Adapter.getView() : POSISION " + position);

        FriendsViewHolder viewHolder;
        // A new row is inflated only when ListView has no recycled view to hand back; its white
        // background and child lookups are done once here.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);
            viewHolder = new FriendsViewHolder();

            ((RelativeLayout) convertView.findViewWithTag("hsp.social.list.row")).setBackgroundColor(ResourceUtil.getColor("hsp.common.white"));
            viewHolder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
            viewHolder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
            viewHolder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
            viewHolder.inviteButton = (Button) convertView.findViewWithTag("hsp.social.list.row.button");

            // Storing the holder in the row's tag lets recycled rows skip the findViewWithTag
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else {
            Log.d(TAG, "Adapter.getView() : convertView is not null");
            viewHolder = (FriendsViewHolder) convertView.getTag();
        }

        final FollowSns me2Friend = mItemList.get(position);
        // The position string is the key that links a download to a row; position 4 gives key "4".
        final String hashImageKey = String.valueOf(position);

        // Clearing the drawable and retagging the icon stops a recycled row from showing the
        // previous friend's picture while the new one downloads.
        viewHolder.userIcon.setImageDrawable(null);
        viewHolder.userIcon.setTag(hashImageKey);

        if (me2Friend != null) {
            try {
                final String me2Face = me2Friend.getImageUrl();

                if (me2Face != null) {
                    Log.d(TAG, "me2Face ::" + me2Face.toString());
                    final FriendsViewHolder iconHolder = viewHolder;
                    // The download runs off the UI thread; iconHolder is a final copy of
                    // viewHolder so the anonymous Runnable can capture it.
                    HSPThreadPoolManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            final Drawable image = ImageDownloadUtil.downloadImage(me2Face, true);
                            if(image != null) {
                                // The view may only be changed on the UI thread, so the drawable
                                // is posted there; a null image leaves the icon empty.
                                ResourceUtil.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the row was rebound while downloading, its tag has
                                        // changed. For example, a row reused for position 9 has
                                        // tag "9", so the image for key "4" is dropped.
                                        if(hashImageKey.equals(iconHolder.userIcon.getTag())) {
                                            iconHolder.userIcon.setImageDrawable(image);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while starting the download is only logged, so the nickname and
                // buttons below are still bound.
                Log.w(TAG, "***************" + e.getLocalizedMessage());
            }

            viewHolder.nickname.setText(me2Friend.getNickName());

            if (me2Friend.getMemberNo() != 0) { // 토스트 멤버일때만
                if (me2Friend.isOnline()) {
                    viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_on"));
                } else {
                    viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
                }
                // Rows are recycled, so both branches set the button's visibility; otherwise a
                // member row could keep a visible invite button from an earlier non-member row.
                viewHolder.inviteButton.setVisibility(View.GONE);
            } else {
                // Entries with no member number always show the offline mark, whatever isOnline
                // returns.
                viewHolder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
                viewHolder.inviteButton.setText(ResourceUtil.getString("hsp.toast.social.button.invite"));
                viewHolder.inviteButton.setVisibility(View.VISIBLE);
                // The button carries the friend's nickname for the log. The invite message takes it
                // from me2Friend, as the row may be rebound before the chain below ends.
                viewHolder.inviteButton.setTag(me2Friend.getNickName());
                // A new listener is set on every bind, so the captured me2Friend always matches
                // the friend currently shown in this row.
                viewHolder.inviteButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "미투데이 친구 초대!!! " + v.getTag() + "::" + HSPCore.getInstance().getGameNo());
                        // The cancel listener is null, so cancelling just closes the dialog and
                        // nothing is sent.
                        DialogManager.showAlertDialogWithOkCancelButton(
                                ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.send.alert")
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // loadGames takes a list of game numbers; only the current
                                        // game's number is put in it.
                                        List<Integer> currentGameNo = new ArrayList<Integer>();
                                        int gameNo = HSPCore.getInstance().getGameNo();
                                        currentGameNo.add(gameNo);
                                        // The progress dialog stays up through the whole chain;
                                        // each branch below that shows a result closes it at its
                                        // own point.
                                        DialogManager.showProgressDialog();
                                        HSPGame.loadGames(currentGameNo, new HSPGame.HSPLoadGamesCB() {
                                            @Override
                                            public void onGamesLoad(final List<HSPGame> games, HSPResult hspResult) {
                                                if (hspResult.isSuccess()) {
                                                    // An empty game list closes the progress dialog
                                                    // without any message.
                                                    if (games.size() > 0) {
                                                        Log.d(TAG, "게임 정보 " + games.size() + "::" + games.get(0).getGameNo() + "::" + games.get(0).getGameName());
                                                        HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
                                                            @Override
                                                            public void onAuthenticationVerify(Map<String, Object> data, HSPResult hspResult) {
                                                                if (hspResult.isSuccess()) {
                                                                    // For a game named G with redirection URL U,
                                                                    // gameLink is "G":U followed by a space, which is
                                                                    // passed as the second argument of the invite
                                                                    // message.
                                                                    String gameLink = "\"" + games.get(0).getGameName() + "\":" + games.get(0).getRedirectionURL() + " ";
                                                                    // The message resource is formatted with two
                                                                    // arguments: the friend's nickname and gameLink.
                                                                    String post = ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.invite.message", me2Friend.getNickName(), gameLink);
                                                                    Log.d(TAG, "Me2day Post Body :" + post.toString());
                                                                    HSPMe2day.feed(true, post, new HSPMe2day.HSPMe2dayFeedCB() {
                                                                        @Override
                                                                        public void onFeed(HSPResult hspResult) {
                                                                            // On success, the progress dialog is closed before
                                                                            // the confirmation alert is shown.
                                                                            if (hspResult.isSuccess()) {
                                                                                DialogManager.closeProgressDialog();
                                                                                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.send.ok.alert"), null);
                                                                            } else {
                                                                                // Result code 1007 leads to an offer to log in to
                                                                                // Me2day again. In that branch the progress dialog
                                                                                // stays up until the login callback closes it.
                                                                                if (hspResult.getCode() == 1007) {
                                                                                    DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.social.follow.sns.me2day.auth.fail.alert"), new DialogInterface.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            HSPMe2day.login(true, new  HSPMe2day.HSPMe2dayLoginCB(){
                                                                                                @Override
                                                                                                public void onLogin(HSPResult hspResult) {
                                                                                                    DialogManager.closeProgressDialog();
                                                                                                    if(!hspResult.isSuccess()) {
                                                                                                        // A failed login with code 16389 is not reported;
                                                                                                        // any other login failure shows the standard error
                                                                                                        // alert.
                                                                                                        if(hspResult.getCode() != 16389) {
                                                                                                            HSPResultUtil.showErrorAlertDialog(hspResult);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    }, null);
                                                                                } else {
                                                                                    // For any other feed failure, the result's detail
                                                                                    // text is shown as the alert message.
                                                                                    DialogManager.closeProgressDialog();
                                                                                    DialogManager.showAlertDialogWithOkButton(hspResult.getDetail(), null);
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    Log.d(TAG, "Me2day verifyAuthentication fail :" + hspResult);
                                                                    DialogManager.closeProgressDialog();
                                                                    // When authentication verification fails, the whole
                                                                    // result's string form is shown to the user.
                                                                    DialogManager.showAlertDialogWithOkButton(hspResult.toString(), null);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        DialogManager.closeProgressDialog();
                                                    }
                                                } else {
                                                    // A failed game load is logged, then reported
                                                    // through the shared HSP error alert.
                                                    Log.w(TAG, "@@@@@> loadGames fail ::" + hspResult);
                                                    DialogManager.closeProgressDialog();
                                                    HSPResultUtil.showErrorAlertDialog(hspResult);
                                                }
                                            }
                                        });
                                    }
                                }, null);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no tag lookups.
     */
    private class FriendsViewHolder {
        ImageView userIcon;
        ImageView onMark;
        TextView nickname;
        Button inviteButton;
    }
}
