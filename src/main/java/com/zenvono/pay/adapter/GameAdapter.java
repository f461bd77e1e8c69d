/*
 * Lists GameInfo entries with icon, name, category, size and intro, plus a download control driven
 * by a shared DownloadManager. The constructor registers the adapter as a download listener.
 * Progress, pause, cancel, error and completion events find the matching game by id, attach or
 * clear its DownloadInfo and redraw; completion also starts installing the package. setGames runs
 * bindTasks first, which marks installed and outdated games and attaches or prunes existing
 * download tasks. unregister removes the listener the constructor added.
 */
package com.zenvono.pay.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.entity.CpInfo;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.ImageLoader;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.utils.SizeUtil;
import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadManager;
import com.game.alarm.download.DownloadService;
import com.game.alarm.download.DownloadViewHelper;
import com.game.alarm.download.GameTask;
import com.game.alarm.download.listener.Downloadable;

import java.util.List;

public class GameAdapter extends BaseAdapter implements Downloadable, OnClickListener {
	private Activity activity;
	DownloadManager downloadManager;
	ImageLoader imageLoader;
	CpInfo cpInfo = ZenvoNoPaySDK.getInstance().getCPInfo();
	UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
	private List<GameInfo> games;

	public GameAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.downloadManager = DownloadService.getDownloadManager(activity);
		downloadManager.addListener(this);
		imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * bindTasks iterates the list, so it must not be null; no notifyDataSetChanged is called here,
	 * so the caller refreshes the view.
	 */
	public void setGames(List<GameInfo> games) {
		this.games = bindTasks(games);
	}

	public int getCount() {
		return (games == null ? 0 : games.size());
	}

	public Object getItem(int position) {
		return games.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		GameViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					ResUtil.getLayoutId(activity, "item_more_game"), null, false);
			holder = new GameViewHolder();

			holder.nameText = (TextView) convertView.findViewById(ResUtil.getId(activity, "item_name"));
			holder.typeText = (TextView) convertView.findViewById(ResUtil.getId(activity, "gamenew_item_type"));
			holder.sizeText = (TextView) convertView.findViewById(ResUtil.getId(activity, "gamenew_item_size"));
			holder.infoText = (TextView) convertView.findViewById(ResUtil.getId(activity, "gamenew_item_info"));
			holder.downloadLayout = (FrameLayout) convertView.findViewById(ResUtil.getId(activity, "fl_down"));
			holder.iconView = (ImageView) convertView.findViewById(ResUtil.getId(activity, "gamenew_item_iv"));
			holder.deleteButton = (ImageView) convertView.findViewById(ResUtil.getId(activity, "iv_del"));

			convertView.setTag(holder);
		} else {
			holder = (GameViewHolder) convertView.getTag();
		}
		if (games != null && games.size() >= position) {
			final GameInfo game = games.get(position);
			final ProgressBar progressBar;
			final TextView downloadText;
			imageLoader.displayImage(game.getIconUrl(), holder.iconView);
			holder.nameText.setText(game.getName());
			holder.typeText.setText(game.getCategory());
			holder.sizeText.setText(SizeUtil.formatSize(game.getSize()));
			holder.infoText.setText(game.getIntro());

			progressBar = (ProgressBar) holder.downloadLayout.findViewById(ResUtil.getId(activity, "gamenew_item_bar"));
			downloadText = (TextView) holder.downloadLayout.findViewById(ResUtil.getId(activity, "gamenew_item_download"));
			// Only games with an http or https download URL and a package name get download
			// bindings. Other games show the plain af_download label, a full progress bar and a
			// hidden delete button, with no click handler.
			if (isDownloadable(game)) {
				DownloadViewHelper.getInstance().bindView(game, holder.deleteButton, progressBar,
						downloadText);
				// Listeners are set again on every bind, so a recycled row acts on its current
				// game and not the one it was created for.
				holder.downloadLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadViewHelper.getInstance().handleClick(activity, game, progressBar, downloadText);
					}
				});
				holder.deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
								.setMessage(ZenvoNoPaySDK.getString("af_ensure_delete_task_tip"))
								.setPositiveButton(ZenvoNoPaySDK.getString("af_delete"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Deletes by download URL, the same key bindTasks uses
										// with getTask, then redraws the list.
										downloadManager.deleteTask(game.getDownloadUrl());
										notifyDataSetChanged();
										dialog.cancel();
									}
								})
								.setNegativeButton(ZenvoNoPaySDK.getString("af_cancel"), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();

					}
				});
			} else {
				holder.deleteButton.setVisibility(View.GONE);
				downloadText.setText(ZenvoNoPaySDK.getString("af_download"));
				DownloadViewHelper.setProgress(progressBar, 1, 1);
				holder.downloadLayout.setOnClickListener(null);
			}
		}
		return convertView;
	}


	public static boolean isHttpUrl(String link) {
		return URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link);
	}

	/**
	 * For example, an ftp URL fails, and an https URL with an empty package name fails too.
	 */
	public boolean isDownloadable(GameTask info) {
		return isHttpUrl(info.getDownloadUrl()) && !TextUtils.isEmpty(info.getPackageName());
	}

	@Override
	public void onProgress(DownloadInfo info) {
		refreshTask(info);
	}

	/**
	 * Matches on id: a REMOVED state clears the matching game's download info, and any other state
	 * attaches it. The list is redrawn even when no game matched; getId on each game must not
	 * return null.
	 */
	protected void refreshTask(DownloadInfo item) {
		if (this.games != null) {
			for (GameTask gameTask : games) {
				if (gameTask.getId().equals(item.getId())) {
					if (item.getState() == DownloadInfo.REMOVED)
						gameTask.setDownloadInfo(null);
					else
						gameTask.setDownloadInfo(item);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onComplete(DownloadInfo info) {
		// The row is refreshed first, then installation starts from the stored activity.
		refreshTask(info);
		downloadManager.install(info, activity);
	}

	@Override
	public void onError(DownloadInfo info, String msg, Exception e) {
		refreshTask(info);
	}

	/**
	 * Start events are ignored; rows only update on the events that call refreshTask.
	 */
	@Override
	public void onStart(DownloadInfo info) {

	}

	@Override
	public void onPause(DownloadInfo info) {
		refreshTask(info);
	}

	@Override
	public void onCancel(DownloadInfo info) {
		refreshTask(info);
	}

	/**
	 * Expects a String tag: "-1" leaves the view clickable, any other value disables further
	 * clicks, and a null tag throws.
	 */
	public void onClick(View v) {
		String status = (String) v.getTag();
		if (!status.equals("-1")) {
			v.setClickable(false);
		}
	}


	public void unregister() {
		downloadManager.removeListener(this);
	}

	/**
	 * For each task, looks up any existing download by URL and records whether the package is
	 * installed. An installed game takes a download only when it needs an update; a not-installed
	 * game takes any existing download. In both cases an invalid or REMOVED download is removed
	 * from the manager instead of attached. Returns the same list it was given, changed in place.
	 */
	public <T extends GameTask> List<T> bindTasks(
			List<T> gameTasks) {
		for (T gameTask : gameTasks) {
			DownloadInfo item = downloadManager.getTask(gameTask.getDownloadUrl());
			gameTask.setInstalled(DownloadManager.isInstalled(activity,
					gameTask.getPackageName()));
			if (gameTask.isInstalled()) {
				gameTask.setNeedUpdate(DownloadManager.needUpdate(activity,
						gameTask.getPackageName(),
						gameTask.getVersionCode()));
				if (gameTask.isNeedUpdate() && item != null) {
					if (item.isInvalid() || (item.getState() == DownloadInfo.REMOVED)) {
						downloadManager.removeTask(item.getUrl());
					} else {
						gameTask.setDownloadInfo(item);
					}
					LogUtil.e("GameAdapter", "游戏1:" + gameTask.getName() + ",下载信息：" + item.toString());
				}
			} else {
				if (item != null) {
					if (item.isInvalid() || (item.getState() == DownloadInfo.REMOVED)) {
						downloadManager.removeTask(item.getUrl());
					} else {
						gameTask.setDownloadInfo(item);
					}
				}
			}
		}

		return gameTasks;
	}

	/**
	 * Views found once per inflated row and kept in its tag, so recycled rows skip the
	 * findViewById calls.
	 */
	private static class GameViewHolder {

		public TextView nameText;


		public TextView typeText;


		public TextView sizeText;


		public TextView infoText;


		public FrameLayout downloadLayout;


		public ImageView iconView;


		public ImageView deleteButton;
	}

}
