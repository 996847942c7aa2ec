/*
 * Binds one ranking row per position from a score list and a profile list that share the same
 * index, reusing row views through a view holder stored in each view's tag. Profile photos are
 * looked up in a per-adapter PhotoCacheData keyed by member number, downloaded asynchronously on a
 * miss, turned into circular drawables, and applied only if the image view still carries that
 * member's key. The current member's row is disabled, while other valid rows open the user profile
 * on tap and, on long press, load the detailed profile to offer view, follow and block or unblock
 * actions through HSPSocial. Progress and error dialogs for those actions go through
 * DialogManager. The owner toggles photo loading with setIsScroll and can empty the photo cache
 * with clearCache.
 */
package com.obdano.hsp.ui.view.ranking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.PhotoCacheData;
import com.obdano.hsp.ui.util.RankingUtil;

import java.util.ArrayList;
import java.util.List;

public class RankingDetailAdapter extends ArrayAdapter<HSPScore> {
	private static final String				TAG					= "RankingDetailAdapter";
	/**
	 * Holds the same list object handed to the superclass, so the row count comes from this list.
	 */
	private List<HSPScore>					mScoreList			= null;
	/**
	 * Read by the same position as mScoreList, so it must have at least as many entries, or
	 * getView throws on get(position).
	 */
	private List<HSPProfile>				mProfileList;
	private int								mLayout				= 0;
	private PhotoCacheData					mPhotoCacheData;
	private LayoutInflater					mInflater;
	private String							mRankingUnit;
	/**
	 * While true, getView neither reads the cache nor starts downloads, so newly bound rows keep
	 * an empty photo.
	 */
	private boolean							mIsScroll			= false;

	public RankingDetailAdapter(Context context, int layout, List<HSPScore> score, List<HSPProfile> profile,
			String rankingUnit) {

		super(context, layout, score);
		mLayout = layout;
		mScoreList = score;
		mProfileList = profile;
		mRankingUnit = rankingUnit;
		// Each adapter owns its own cache, so photos are not shared between adapters.
		mPhotoCacheData = new PhotoCacheData();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Emptied photos are downloaded again the next time their rows are bound while not scrolling.
	 */
	public void clearCache() {
		if (null != mPhotoCacheData) {
			mPhotoCacheData.clearCache();
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RankingDetailViewHolder viewHolder;

		// Tag lookups run only when a view is inflated. The layout must contain views with all six
		// tags, or the holder fields stay null and the binding code below throws.
		if (null == convertView) {
			convertView = mInflater.inflate(mLayout, parent, false);

			viewHolder = new RankingDetailViewHolder();

			viewHolder.rowLayout = (RelativeLayout) convertView
					.findViewWithTag("hsp.ranking.detail.row");
			viewHolder.userIcon = (ImageView) convertView
					.findViewWithTag("hsp.ranking.detail.row.photo");
			viewHolder.ranking = (TextView) convertView
					.findViewWithTag("hsp.ranking.detail.row.text.ranking");
			viewHolder.nickname = (TextView) convertView
					.findViewWithTag("hsp.ranking.detail.row.text.nickname");
			viewHolder.score = (TextView) convertView
					.findViewWithTag("hsp.ranking.detail.row.text.score");
			viewHolder.arrow = (ImageView) convertView
					.findViewWithTag("hsp.ranking.detail.row.button.arrow");

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankingDetailViewHolder) convertView.getTag();
		}

		final HSPScore score = mScoreList.get(position);
		final HSPProfile profile = mProfileList.get(position);
		final RankingDetailViewHolder rowHolder = viewHolder;

		// Cleared first so a recycled row does not keep the previous member's photo while its own
		// is loading, or when loading is skipped.
		viewHolder.userIcon.setImageDrawable(null);

		if ((null != score) && (null != profile)) {
			// For member number 1234 the key is "1234". It serves as the cache key and as the
			// image view's tag, and the download callback compares against that tag.
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			viewHolder.userIcon.setTag(hashImageKey);
			Log.d(TAG, ">>>> position : " + position + "::" + score.getMemberNo() + "::"
					+ score.getGrade() + "::" + score.getScore() + "::" + profile.getMemberNo()
					+ "::" + profile.getNickname());

			// For grade 3 this shows "3", then the grade suffix string and a trailing space.
			viewHolder.ranking.setText(score.getGrade()
					+ ResourceUtil.getString("hsp.toast.ranking.grade") + " ");
			viewHolder.score.setText(RankingUtil.formatRankingScore(score.getScore())
					+ mRankingUnit);

			// Skipping loads during a scroll avoids starting downloads for rows that only pass by.
			// Such rows stay blank until getView runs for them again with mIsScroll false.
			if ((false == mIsScroll)) {
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);

				if (null == drawableImage) {
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image, HSPResult result) {
							if (result.isSuccess()) {
								// The callback can arrive after this view has been rebound to
								// another member. The tag check then drops the image, and it is
								// not cached either.
								if (hashImageKey.equals(rowHolder.userIcon.getTag())) {
									Drawable drawableImage = BitmapUtil.getCirclePicture(image);

									rowHolder.userIcon.setImageDrawable(drawableImage);
									mPhotoCacheData.addImageToCache(hashImageKey, drawableImage);
								} else {
									Log.d(TAG, "============ other Position!!");
								}
							} else {
								Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
							}
						}
					});
				} else {
					viewHolder.userIcon.setImageDrawable(drawableImage);
				}
			}

			viewHolder.nickname.setText(profile.getNickname());

			// Both branches reset the background, text colours, arrow and enabled state, because a
			// recycled view may still carry the styling of the invalid-profile branch below.
			if (score.getMemberNo() == HSPCore.getInstance().getMemberNo()) {
				viewHolder.rowLayout.setBackgroundColor(ResourceUtil
						.getColor("hsp.common.white"));
				viewHolder.ranking.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.nickname.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.score.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.arrow.setVisibility(View.GONE);
				viewHolder.rowLayout.setEnabled(false);
			} else {
				viewHolder.rowLayout.setBackgroundColor(ResourceUtil
						.getColor("hsp.common.white"));
				viewHolder.ranking.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.nickname.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.score.setTextColor(ResourceUtil.getColor("hsp.common.black"));
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.rowLayout.setEnabled(true);

				// An invalid profile gets no listeners here, and its nickname is overwritten with
				// a placeholder text.
				if (profile.isValid()) {
					viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							goUserProfile(Long.toString(profile.getMemberNo()));
						}
					});
					viewHolder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The progress dialog stays up while the detailed profile loads. It is
							// closed after the action list is shown, or before the error alert.
							DialogManager.showProgressDialog();
							// A one-element list holding this member's number. The follow, block
							// and unblock calls below all take it.
							final List<Long> addList = new ArrayList<Long>();
							addList.add(profile.getMemberNo());
							Log.d(TAG, "친구 추가!!!!! Sno " + profile.getMemberNo());
							profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
								public void onDetailedProfileLoad(
										final HSPDetailedProfile detailedProfile, HSPResult result) {
									if (result.isSuccess()) {
										// The item index becomes "which" in the click listener: 0
										// opens the profile, 1 follows, and 2 blocks or unblocks.
										String[] itemName = new String[3];

										itemName[0] = ResourceUtil
												.getString("hsp.toast.ranking.detail.row.alert.user");
										itemName[1] = ResourceUtil
												.getString("hsp.toast.ranking.detail.row.alert.following");

										// The label and the action for item 2 both read the same
										// loaded relation, so the action always matches the label
										// the user saw.
										if (detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
											itemName[2] = ResourceUtil
													.getString("hsp.toast.ranking.detail.row.alert.unblocking");
										} else {
											itemName[2] = ResourceUtil
													.getString("hsp.toast.ranking.detail.row.alert.blocking");
										}

										AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
												ResourceUtil.getActivity());

										alertBuilder.setTitle(rowHolder.nickname.getText());
										alertBuilder.setItems(itemName, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (0 == which) {
													goUserProfile(Long.toString(profile
															.getMemberNo()));
												} else if (1 == which) {
													// Reopened for the following-count query. The limit,
													// already-following and failure branches close it
													// directly, and followFriend closes it after the
													// follow request returns.
													DialogManager.showProgressDialog();
													HSPSocial
															.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {

																@Override
																public void onMemberCountReceive(
																		int count, HSPResult result) {
																	Log.d(TAG, "친구 숫자!!" + count);
																	if (result.isSuccess()) {
																		// A count of 500 or more stops the follow. For
																		// example, 500 shows the maximum-following error and
																		// 499 goes on.
																		if (500 <= count) {
																			DialogManager.closeProgressDialog();
																			DialogManager
																					.showAlertDialogWithOkButton(
																							ResourceUtil
																									.getString("hsp.toast.social.following.max.error.alert"),
																							null);
																		} else {
																			// Already following shows a message with the
																			// nickname. A blocked member first asks for
																			// confirmation, and OK then follows. Any other
																			// relation follows at once.
																			if (detailedProfile
																					.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW) {

																				DialogManager.closeProgressDialog();
																				DialogManager
																						.showAlertDialogWithOkButton(
																								ResourceUtil
																										.getString(
																												"hsp.toast.social.alert.follow.already.added.message",
																												profile.getNickname()),
																								null);
																			} else if (detailedProfile
																					.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {

																				DialogManager
																						.showAlertDialogWithOkCancelButton(
																								ResourceUtil
																										.getString(
																												"hsp.toast.social.alert.follow.already.blocked.message",
																												profile.getNickname()),
																								new DialogInterface.OnClickListener() {
																									@Override
																									public void onClick(
																											DialogInterface dialog,
																											int which) {
																										followFriend(
																												addList,
																												profile);
																									}
																								}, null);
																			} else {
																				followFriend(addList,
																						profile);
																			}
																		}
																	} else {
																		Log.w(TAG,
																				"@@@@@> queryFollowingMemberCount fail ::"
																						+ result);
																		DialogManager.closeProgressDialog();
																		HSPResultUtil
																				.showErrorAlertDialog(result);
																	}
																}
															});

												} else if (2 == which) {
													// A blocked member is unblocked directly. Otherwise
													// the blocking count is checked before blocking. In
													// both cases success is only logged and failure
													// shows an error alert.
													if (detailedProfile.getRelationTypeFromMe() == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {
														HSPSocial
																.unblockMembers(
																		addList,
																		new HSPSocial.HSPUnblockMembersCB() {

																			@Override
																			public void onMembersUnblock(
																					HSPResult result) {
																				if (result
																						.isSuccess()) {
																					Log.d(TAG,
																							"친구 해제 성공!!");
																				} else {
																					Log.w(TAG,
																							"@@@@@> unblockMembers fail ::"
																									+ result);
																					HSPResultUtil
																							.showErrorAlertDialog(result);
																				}
																			}
																		});
													} else {
														HSPSocial
																.queryBlockingMemberCount(new HSPSocial.HSPQueryBlockingMemberCountCB() {
																	@Override
																	public void onMemberCountReceive(
																			int count,
																			HSPResult result) {
																		if (result.isSuccess()) {
																			// Same limit of 500 as for following. For example,
																			// 500 blocked members shows the maximum-blocking
																			// error and nothing is blocked.
																			if (count >= 500) {
																				DialogManager
																						.showAlertDialogWithOkButton(
																								ResourceUtil
																										.getString("hsp.toast.social.block.max.error.alert"),
																								null);
																			} else {
																				HSPSocial
																						.blockMembers(
																								addList,
																								new HSPSocial.HSPBlockMembersCB() {

																									@Override
																									public void onMembersBlock(
																											List<Long> memberNos,
																											HSPResult result) {
																										if (result
																												.isSuccess()) {
																											Log.d(TAG,
																													"친구 차단 성공!!");
																										} else {
																											Log.w(TAG,
																													"@@@@@> blockMembers fail ::"
																															+ result);
																											HSPResultUtil
																													.showErrorAlertDialog(result);
																										}
																									}
																								});
																			}
																		} else {
																			Log.w(TAG,
																					"@@@@@> queryBlockingMemberCount fail ::"
																							+ result);
																			HSPResultUtil
																					.showErrorAlertDialog(result);
																		}
																	}
																});
													}
												}
											}
										});

										alertBuilder.setNegativeButton(ResourceUtil
												.getString("hsp.common.alert.negative.button"), null);
										DialogManager.showAlertDialog(alertBuilder);
										DialogManager.closeProgressDialog();
									} else {
										Log.w(TAG, "@@@@@> loadDetailedProfile fail ::" + result);
										DialogManager.closeProgressDialog();
										HSPResultUtil.showErrorAlertDialog(result);
									}

								}
							});

							// Returning true consumes the long press, so releasing the finger does
							// not also click the row.
							return true;
						}
					});
				} else {
					viewHolder.arrow.setVisibility(View.GONE);
					viewHolder.nickname.setText(ResourceUtil
							.getString("hsp.toast.ranking.detail.invalid"));
					viewHolder.rowLayout.setEnabled(false);
					viewHolder.rowLayout.setBackgroundResource(ResourceUtil.getResourceId(
							"hsp.common.background", "color"));
				}
			}
		} else {

			// The row keeps the texts and listeners of its previous binding; only its photo has
			// been cleared.
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" + position + "::" + score + "::"
					+ profile);
		}

		return convertView;
	}

	/**
	 * Launches the "profile.userprofile" screen with the number passed as the "memberNo" parameter
	 * string.
	 */
	private void goUserProfile(String memberNo) {
		Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + memberNo);
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
		uri.setParameter("memberNo", memberNo);
		HSPUiLauncher.getInstance().launch(uri);
	}

	/**
	 * Follows the members in addList. The progress dialog is closed here; on failure an error
	 * alert is shown after it.
	 */
	private void followFriend(List<Long> addList, HSPProfile profile) {
		// The progress dialog is closed on both outcomes, so it never stays open after the follow
		// request returns.
		HSPSocial.followMembers(addList, new HSPSocial.HSPFollowMembersCB() {
			@Override
			public void onMembersFollow(List<Long> memberNos, HSPResult result) {
				if (result.isSuccess()) {
					DialogManager.closeProgressDialog();
				} else {
					Log.w(TAG, "@@@@@> followMembers fail ::" + result);
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Stored in the row view's tag so the findViewWithTag lookups happen once per inflated view.
	 */
	private class RankingDetailViewHolder {
		ImageView		userIcon;
		TextView		ranking;
		TextView		nickname;
		TextView		score;
		ImageView		arrow;
		RelativeLayout	rowLayout;
	}

	/**
	 * Takes effect only for rows bound afterwards. Rows already on screen are not refreshed by
	 * this call.
	 */
	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	public boolean isScroll() {
		return mIsScroll;
	}
}
