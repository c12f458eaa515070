/*
 * Renders family notifications (invites and applications) and lets the user reply or agree from
 * the row. getView binds each row, collapses long notes to three lines, and wires the reply, agree
 * and show-all buttons. Agreeing goes through showAgreeDialog, which for type "11" first fetches
 * prompt lines from the plugin API to use as the dialog message. Confirming the dialog sends
 * createAgreeRequest on an IO thread, shows and hides a loading dialog around it, and on success
 * marks the notification agreed, refreshes the list and records it as clicked in the local
 * database. The Context passed in is cast to Activity and BaseActivity by the reply and loading
 * paths, so it is expected to be a BaseActivity.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.exception.DbException;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.PluginFamilyPromptModule;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class NotifyFamilyAdapter extends NotifyListAdapter {

	/**
	 * Notifications whose full note the user opened; because it lives on the adapter, a recycled
	 * row rebinding the same notification stays expanded, with membership found via List.contains.
	 */
	List<NotifyInfo> expandedItems = new ArrayList<>();

	public NotifyFamilyAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if(pos >= 0 && pos < items.size()){
			FamilyItemHolder holder;
			if(convertView == null){
				holder = new FamilyItemHolder();
				
				convertView = inflater.inflate(R.layout.adapter_notify_family_item, parent, false);
				
				holder.rootView = convertView.findViewById(R.id.ll_root);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateline);
				holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_text);
				holder.agreeLabel = (TextView) convertView.findViewById(R.id.tv_agree);
				holder.replyButton = (TextView) convertView.findViewById(R.id.btn_reply);
				holder.agreeButton = (TextView) convertView.findViewById(R.id.btn_agree);
				holder.showAllButton = (TextView) convertView.findViewById(R.id.tv_showall);
				holder.unreadBar = convertView.findViewById(R.id.view_unread_bar);
				
				convertView.setTag(holder);
			}else {
				holder = (FamilyItemHolder) convertView.getTag();
			}
			final NotifyInfo notify = (NotifyInfo) getItem(pos);
			// Final copy of the holder so the posted runnable and click listeners can reach this
			// row's views.
			final FamilyItemHolder itemHolder = holder;
			holder.dateView.setText(DateUtils.formatRelativeTime(notify.getDateline()));
			
			// Any unread count above zero gets the unread bar and background; zero or less gets
			// the read style, and both branches set both properties so a recycled row never keeps
			// the previous item's state.
			if(notify.getUnread()>0){
				holder.unreadBar.setVisibility(View.VISIBLE);
				holder.rootView.setBackgroundResource(R.drawable.shape_rectangle_notify_live_unread);
			}else {
				holder.unreadBar.setVisibility(View.GONE);
				holder.rootView.setBackgroundResource(R.drawable.shape_rectangle_notify_live_read);
			}
			
			// type "11" is a family invite, shown with the family's avatar and name
			String avatar = "11".equals(notify.getType()) ? notify.getFamilyAvatar() : notify.getAvatar();
			String name = "11".equals(notify.getType()) ? notify.getFamilyName() : notify.getName();
			com.bumptech.glide.Glide.with(context).load(avatar)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
					.into(holder.avatarView);
			holder.actionView.setText(notify.getMsgBody());
			holder.nameView.setText(name);
			holder.contentView.setText(notify.getNote());

			// collapse long notes to three lines unless the user expanded them
			holder.contentView.post(new Runnable() {
				@Override
				public void run() {
					// getLineCount is only meaningful after the text has been laid out, which is
					// why this check runs in a posted runnable rather than right after setText.
					if (itemHolder.contentView.getLineCount() > 3) {
						if (expandedItems.contains(notify)) {
							itemHolder.contentView.setMaxLines(Integer.MAX_VALUE);
							itemHolder.showAllButton.setVisibility(View.GONE);
						} else {
							itemHolder.contentView.setMaxLines(3);
							itemHolder.showAllButton.setVisibility(View.VISIBLE);
						}
					} else {
						itemHolder.contentView.setMaxLines(Integer.MAX_VALUE);
						itemHolder.showAllButton.setVisibility(View.GONE);
					}
				}
			});
			// Expanding records the notification first so later rebinds, which rerun the runnable
			// above, keep the note fully shown.
			holder.showAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					expandedItems.add(notify);
					itemHolder.contentView.setMaxLines(Integer.MAX_VALUE);
					itemHolder.showAllButton.setVisibility(View.GONE);
				}
			});

			// Buttons only appear for notifications needing action: once agreed, the agreed label
			// replaces both buttons; otherwise agree and reply are offered; non-action
			// notifications show none of the three.
			if (notify.isNeedAction()) {
				if(notify.isAgree()){
					holder.agreeLabel.setVisibility(View.VISIBLE);
					holder.agreeButton.setVisibility(View.GONE);
					holder.replyButton.setVisibility(View.GONE);
				}else {
					holder.agreeLabel.setVisibility(View.GONE);
					holder.agreeButton.setVisibility(View.VISIBLE);
					holder.replyButton.setVisibility(View.VISIBLE);
				}
			}else {
				holder.agreeLabel.setVisibility(View.GONE);
				holder.agreeButton.setVisibility(View.GONE);
				holder.replyButton.setVisibility(View.GONE);
			}
			// Opens a chat with the notification's sender, passing the current user's avatar from
			// the BaseActivity application; started for result with request code 1 on the hosting
			// Activity.
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, ChatActivity.class);
			        intent.putExtra("uid", notify.getUid());
			        intent.putExtra("jid", notify.getFromJid());
			        intent.putExtra("nickname", notify.getName());
			        intent.putExtra("avatar", notify.getAvatar());
			        intent.putExtra("icon", notify.getIcon());
			        intent.putExtra("my_avatar", ((BaseActivity)context).mApplication.mUserInfo.getAvatar());
			        ((Activity)context).startActivityForResult(intent, 1);
				}});
			holder.agreeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Invites (type "11") fetch prompt lines from the server before showing the
					// dialog; other types show it at once with an empty message.
					if ("11".equals(notify.getType())) {
						RetrofitNetwork.retrofitAPI.create(API.PluginApi.class)
								.getFamilyPrompt()
								.subscribeOn(rx.schedulers.Schedulers.io())
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new rx.Subscriber() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {
										Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onNext(Object result) {
										showFamilyPrompt((PluginFamilyPromptModule) result);
									}

									void showFamilyPrompt(PluginFamilyPromptModule result) {
										// The prompt is used only when the hosting BaseActivity
										// accepts the response; a null prompt list shows no dialog
										// at all.
										if (context instanceof BaseActivity && ((BaseActivity) context).isCorrectRet(result)) {
											ArrayList<String> promptList = result.getPrompt();
											if (promptList != null) {
												// Joins the prompts with newlines and drops the
												// trailing one: ["a","b"] becomes "a\nb\n" then
												// "a\nb"; an empty list gives "", so the dialog
												// opens without a message.
												StringBuilder sb = new StringBuilder();
												for (String prompt : promptList) {
													sb.append(prompt + "\n");
												}
												if (sb.length() > 0) {
													sb.deleteCharAt(sb.length() - 1);
												}
												showAgreeDialog(notify, sb.toString());
											}
										}
									}
								});
					} else {
						showAgreeDialog(notify, "");
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Builds the confirm dialog whose layout gravity and title depend on the notification type;
	 * only the positive button sends a request, the negative one just closes.
	 */
	private void showAgreeDialog(final NotifyInfo info, String message) {
		CustomAlertDialog dialog = new CustomAlertDialog(context)
				.initView(getDialogGravity(info))
				.setTitle(getAgreeTitle(info))
				.setPosButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request runs on an IO thread, with results delivered on the main
						// thread where the toast and list refresh happen.
						createAgreeRequest(info)
								.subscribeOn(rx.schedulers.Schedulers.io())
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.doOnSubscribe(new rx.functions.Action0() {
									@Override
									public void call() {
										if (context instanceof BaseActivity) {
											((BaseActivity)context).showLoadingDialog("处理中...");
										}
									}
								})
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.doOnTerminate(new rx.functions.Action0() {
									@Override
									public void call() {
										if (context instanceof BaseActivity) {
											((BaseActivity)context).dismissLoadingDialog();
										}
									}
								})
								.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(new rx.Subscriber() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {
										Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onNext(Object result) {
										handleAgreeResult((BaseModule) result);
									}
									
									// On an accepted result the item is marked agreed and the list
									// redrawn, which swaps the buttons for the agreed label; the
									// database update failing is only logged, so the on-screen
									// state stays agreed.
									void handleAgreeResult(BaseModule result) {
										if (context instanceof BaseActivity && ((BaseActivity)context).isCorrectRet(result)) {
											info.setAgree(true);
											NotifyFamilyAdapter.this.notifyDataSetChanged();
											try {
												AppSqlite.setNotifyClicked(info.getId(), 1);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}});
					}
				})
				.setNegButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});

		// An empty or null message leaves the dialog without a message line.
		if (!TextUtils.isEmpty(message)) {
			dialog.setMessage(message);
		}
		dialog.show();
	}

	/**
	 * Invite dialogs are left-aligned, suited to the multi-line prompt text; others are centered.
	 */
	private int getDialogGravity(NotifyInfo info) {
		return "11".equals(info.getType()) ? Gravity.LEFT : Gravity.CENTER;
	}

	/**
	 * Invites put the family name into the title format string, applications put the applicant's
	 * name.
	 */
	private String getAgreeTitle(NotifyInfo info) {
		return "11".equals(info.getType()) ?
				String.format(context.getResources().getString(R.string.family_invite_agree_title), info.getFamilyName())
				:
				String.format(context.getResources().getString(R.string.family_apply_agree_title), info.getName());
	}

	private String getAgreeMessage(NotifyInfo info) {
		return "11".equals(info.getType()) ?
				context.getResources().getString(R.string.family_invite_agree_msg)
				:
				context.getResources().getString(R.string.family_apply_agree_msg);
	}

	/**
	 * Invites are accepted by family id, converted with StringUtils.toInt, while applications are
	 * accepted by the applicant's uid.
	 */
	private Observable<BaseModule> createAgreeRequest(NotifyInfo info) {
		API.UserApi userApi = RetrofitNetwork.retrofitAPI.create(API.UserApi.class);
		return "11".equals(info.getType()) ?
			userApi.agreeFamilyInvite(StringUtils.toInt(info.getFamilyId()))
			:
			userApi.agreeFamilyApply(info.getUid());
	}

	/**
	 * Row views cached as the tag, including the action buttons and the expand control.
	 */
	class FamilyItemHolder{
		View rootView;
		ImageView avatarView;
		TextView nameView, actionView, dateView, contentView, replyButton, agreeButton, agreeLabel, showAllButton;
		View unreadBar;
	}

	
}
