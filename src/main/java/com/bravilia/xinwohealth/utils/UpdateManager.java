/*
 * Checks a server for a newer build of the app and, if the user confirms, downloads and installs
 * it. The constructor sends a GET whose JSON reply sets the latest version code, name and download
 * URL, then compares that code with the installed one and offers a notice dialog. Confirming opens
 * a download dialog whose button starts a background thread that streams the file to external
 * storage and posts progress to a Handler. On completion the Handler checks the file's package and
 * signatures before launching the installer.
 */
package com.bravilia.xinwohealth.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bravilia.xinwohealth.common.URLS;
import com.bravilia.xinwohealth.view.CommonDialog;
import com.bravilia.xinwohealth.view.DownLoadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance starts its own version request as soon as it is built, and its fields carry that
 * result through the dialogs, the download and the install.
 */
public class UpdateManager {
	private Context mContext;
	private boolean cancelUpdate = false; // 是否取消更新

	private String currentVersion = "";
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private DownLoadDialog mDownloadDialog;
	/**
	 * Written by the download thread and read by the Handler when it handles DOWNLOAD.
	 */
	private int progress;

	private String mSavePath;
	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that constructs
	 * the manager; dialog updates and installApk run there, not on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 正在下载
				case DOWNLOAD:
					// 设置进度条
					mDownloadDialog.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					// 安装文件
					mDownloadDialog.setProgress(100);
					installApk();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * These are defaults until the version request succeeds, which overwrites all three before
	 * checkUpdate runs.
	 */
	private int latestVersionCode = 1;
	private String latestVersionName = "";
	private String downloadUrl = "http://downloads.example:9000/download";


	public UpdateManager(Context context, final boolean showToast) {
		this.mContext = context;

		// The request is asynchronous: the constructor returns at once, and the rest of the flow
		// starts from onSuccess.
		HTTPUtils.getInstance(context).getHttp().send(HttpRequest.HttpMethod.GET,
				URLS.CHECK_VERSION,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.i("tag", "login_data--->" + responseInfo.result);
							JSONObject jo = new JSONObject(responseInfo.result);
							// optInt yields 0 for a missing key, so no update is offered, while a
							// missing name or URL makes getString throw and leads to the
							// parse-error toast when showToast is set.
							latestVersionCode = jo.optInt("latestVersionCode");
							latestVersionName = jo.getString("latestVersionName");
							downloadUrl = jo.getString("downloadUrl");
							checkUpdate(showToast);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i("tag", "exception----->" + e.toString());
							if (showToast) {
								Toast.makeText(mContext, "网络解析失败，请重试！", Toast.LENGTH_LONG).show();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only logged; no toast appears even when showToast
						// is true.
						Log.i("tag", "erro:---->" + error.getExceptionCode() + ",," + msg);

					}
				});
	}

	public void checkUpdate(boolean showToast) {
		if (isUpdate()) {
			// 显示提示对话框
			showNoticeDialog();
		} else {
			if (showToast) {
				Toast.makeText(mContext, "您现在已是最新版本", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 检查软件是否有更新版本
	 *
	 * @return
	 */
	private boolean isUpdate() {
		// The comparison is strict: installed 5 and latest 6 means an update, but latest 5 does
		// not. Because getVersionCode returns 0 on failure, any positive latest code then counts
		// as newer.
		int versionCode = getVersionCode(mContext);
		// 版本判断
		if (latestVersionCode > versionCode) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 获取软件版本号
	 *
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager m = context.getPackageManager();
			PackageInfo info = m.getPackageInfo(context.getPackageName(), 0);
			// Besides the code, this stores the installed version name that the notice dialog
			// shows, so it must run before showNoticeDialog, which isUpdate ensures.
			currentVersion = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		final CommonDialog dialog = new CommonDialog(mContext);
		dialog.setDialogOutsideCancelAble(true);
		dialog.setDialogBtnText("确定", "取消");
		dialog.setTitle("有新版本了");
		dialog.setDialogContent("当前版本：" + currentVersion + "\n" + "新版本：" + latestVersionName + "\n"
				+"更新内容：1.修复了一部分bug。"+"\n"+"2.美化了部分界面。");
		dialog.setSureListen(new CommonDialog.OnCommonDialogListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.setCancelListen(new CommonDialog.OnCommonDialogListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		mDownloadDialog = new DownLoadDialog(mContext);
		// The dialog can't be dismissed from outside, and once confirmed both buttons are
		// disabled, so a second download thread can't be started.
		mDownloadDialog.setDialogOutsideCancelAble(false);
		mDownloadDialog.setSureListen(new DownLoadDialog.OnCommonDialogListener() {
			@Override
			public void onClick(View view) {
				// 禁用对话框按钮
				mDownloadDialog.setCancelBtnEnable(false);
				mDownloadDialog.setSureBtnEnable(false);
				// 开启线程下载
				downloadApk();
			}
		});
		mDownloadDialog.setCancelListen(new DownLoadDialog.OnCommonDialogListener() {
			@Override
			public void onClick(View view) {
				mDownloadDialog.dismiss();
			}
		});
	}

	/**
	 * 下载APK，文件名：com.bravilia.xinwohealth_+新版本名称
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		public void run() {
			// If external storage is not mounted, nothing is downloaded and the thread only
			// dismisses the dialog.
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					// installApk rebuilds this same path and file name from mSavePath and
					// latestVersionName, so both must stay unchanged between download and install.
					mSavePath = sdpath + "download";
					URL url = new URL(downloadUrl);

					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath,
							"com.bravilia.xinwohealth_" + latestVersionName + ".apk");
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// End of stream is detected after the progress message is sent, so one
						// last DOWNLOAD comes before DOWNLOAD_FINISH, whose handler sets the bar
						// to 100.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		try {
			File apkfile = new File(mSavePath, "com.bravilia.xinwohealth_"
					+ latestVersionName + ".apk");
			// The install does nothing if the file is missing or fails the package check.
			if (!apkfile.exists()) {
				return;
			}
			if (!isSignedLikeInstalledApp(apkfile)) {
				return;
			}
			// 通过Intent安装APK文件
			Intent i = new Intent(Intent.ACTION_VIEW);
			// The path goes as a file URI with the package-archive MIME type so the system
			// installer takes the intent; any exception from starting it is caught and printed.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 校验APK包名及签名与当前应用一致
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// The archive is rejected if it can't be parsed, carries no signatures, or names a
		// different package.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !mContext.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order but requires exactly the installed app's signatures,
			// no more and no fewer.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
