/*
 * Checks the server for a newer build and drives the update download. checkUpdate reads the
 * installed versionCode and requests the latest version info. If the server's code is higher, a
 * prompt appears; accepting it opens a progress dialog and starts DownloadService with the APK
 * URL. The service's broadcasts on a fixed action reach UpdateBroadcast, which fills the progress
 * bar, percentage and size text. One receiver is kept in a static field, so each new
 * VersionManager unregisters the previous one.
 */
package com.lanvimex.yuexianghui.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.domain.VersionUpdate;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.service.DownloadService;

import java.io.File;
import java.math.BigDecimal;

/**
 * 版本升级
 * @TODO apk的下载
 */
public class VersionManager {
	private static final String savePath = Environment.getExternalStorageDirectory().getPath()+"/lanvimex/";
	/**
	 * Uses the path defined by DownloadService, so deleteFile removes the package at the same
	 * location.
	 */
	private static final String saveFileName = DownloadService.saveFileName;
	private Context mContext;
	private int mCurrentVersionCode;
	private String apkUrl;
	private String updateContent;
	/**
	 * Static so that a later instance can find and unregister the receiver left by an earlier one.
	 */
	public static UpdateBroadcast updateBroadcast;
	private ProgressBar progressBar;
	private TextView tv_size;
	private TextView tv_percent;
	private int progress;
	private int total_size;
	private AlertDialog dialog_download;
	/**
	 * When true, failures and "already latest" stay silent, while a newer version still brings up
	 * the prompt.
	 */
	private boolean isBackUpdate;

	public VersionManager(Context context) {
		this.mContext = context;
		// 注册广播接收（先注销上一次检查注册的）
		if (updateBroadcast != null) {
			// Because UpdateBroadcast is an inner class, this unregisters against the context of
			// the instance that registered it.
			updateBroadcast.unregister();
		}
		IntentFilter intentFilter = new IntentFilter("com.zenvinor.yuexh.update");
		updateBroadcast = new UpdateBroadcast();
		context.registerReceiver(updateBroadcast, intentFilter);

	}

	public void checkUpdate(boolean isBackUpdate) {
		this.isBackUpdate = isBackUpdate;
		try {
			// 获取本机版本号
			mCurrentVersionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 联网比较版本号
		NetUtils.getInstance().httpGet("https://www.app.example/app-api/api/android-version/latest", null, requestCallBack);
	}

	/**
	 * 请求成功后回调
	 */
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("VersionManager", String.valueOf(msg));
			if (!isBackUpdate) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			VersionUpdate versionUpdate;
			try {
				versionUpdate = new Gson().fromJson(responseInfo.result,
						VersionUpdate.class);
			} catch (JsonSyntaxException e) {
				// Malformed JSON takes the network-failure path with a null error, so a
				// user-started check shows the failure toast.
				onFailure(null, e.getMessage());
				return;
			}
			VersionUpdate.UpdateResult data = versionUpdate != null ? versionUpdate.data : null;
			// 请求成功，返回正确数据
			if (versionUpdate != null && data != null && "SUCCESS".equals(versionUpdate.code)) {
				// 获取下载地址
				apkUrl = data.downloadUrl;
				// 获取版本升级内容
				updateContent = data.upgradeDescription;
				// 获取服务器版本号
				int serviceVersionCode = data.versionCode;
				// e.g. installed 12 and server 13 shows the prompt; a server code of 12 or 11 only
				// toasts when the check was user-started.
				if (serviceVersionCode > mCurrentVersionCode) {
					showNoticeDialog();
				}else {
					if(!isBackUpdate){
						ToastUtil.show("当前已是最新版本");
					}
				}
			}
		}
	};

	/**
	 * 版本有更新，提示用户升级
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage(updateContent);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDownloadDialog();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The prompt appears only while CommonUtils reports the app in front, but the old package
		// is deleted either way.
		if (CommonUtils.isRunningInFront(mContext)) {
			builder.create().show();
		}
		// 删除安装包
		deleteFile();
	}

	/**
	 * 删除特定的文件
	 */
	private void deleteFile() {
		File file = new File(saveFileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 显示下载进度对话框并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = View.inflate(mContext, R.layout.dialog_notice, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_size = (TextView) view.findViewById(R.id.tv_size);
		tv_percent = (TextView) view.findViewById(R.id.tv_percent);
		builder.setTitle("版本更新");
		builder.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only hides the dialog; the download keeps going and broadcasts keep updating the
				// hidden views.
				dialog_download.dismiss();
			}
		});
		builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, DownloadService.class);
				// The same service gets start=false here and start=true from
				// downloadLatestVersionApk; the flag picks cancel or download.
				intent.putExtra("start", false);
				mContext.startService(intent);
				ToastUtil.show("已取消下载");
				dialog_download.dismiss();
			}
		});
		builder.setView(view);
		dialog_download = builder.create();
		dialog_download.show();
		// The progress views are assigned before the service starts, so the earliest broadcasts
		// already find them.
		downloadLatestVersionApk();
	}

	/**
	 * 下载最新版本Apk
	 */
	private void downloadLatestVersionApk() {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("start", true);
		intent.putExtra("apkurl", apkUrl);
		intent.putExtra("content", updateContent);
		mContext.startService(intent);
	}

	/**
	 * 自定义广播接收类
	 *
	 */
	public class UpdateBroadcast extends BroadcastReceiver {

		private UpdateBroadcast() {
		}

		private void unregister() {
			try {
				mContext.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
				// 注册它的页面已销毁
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 marks an extra absent from this broadcast, so one message can carry progress,
			// size or just completion.
			progress = intent.getIntExtra("progress", -1);
			total_size = intent.getIntExtra("total", -1);
			boolean state = intent.getBooleanExtra("state", false);
			if (progressBar != null && tv_percent != null && progress!=-1) {
				progressBar.setProgress(progress);
				tv_percent.setText(+progress + "%");
			}
			if (tv_size != null && total_size!=-1) {
				// 将bytes转化成mb
				double total_mb = (double) total_size / 1024 / 1024;
				BigDecimal bigDecimal = new BigDecimal(total_mb);
				// 精确小数位数为2
				total_mb = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				tv_size.setText("正在等待升级:" + total_mb + "MB");
			}
			// A true state ends the download: the dialog closes and both counters go back to the
			// -1 marker.
			if (state && dialog_download != null && dialog_download.isShowing()) {
				dialog_download.dismiss();
				progress = -1;
				total_size = -1;
			}
		}

	}
}
