/*
 * Settings screen that handles back, share, feedback, clear cache, version check and about. The
 * first share tap fetches share content with request code 2; the reply comes back through
 * updateViewsFromAgreement, which stores it in shareData and opens the share dialog, so later taps
 * reuse the stored data. The version check sends the installed versionName and compares it with
 * the server's versionNo before offering a download. Cache clearing runs on a background AsyncTask
 * behind a static progress dialog. All prompts share one dialog field, so opening any prompt
 * cancels the one before it.
 */
package com.student.workspace.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.dialog.MyProgressDialog;
import com.student.base.http.AsyncUpdate;
import com.student.base.http.DownloadAsyncTask;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.DataCleanManager;
import com.student.base.util.MyToast;
import com.student.base.util.ShareSdkUtil;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.home.bean.ShareBean;
import com.student.workspace.home.response.ShareResponse;
import com.zalvolin.student.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.setting_view)
@SuppressLint("SdCardPath")
public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	UserInfo me;
	/**
	 * Static so that the cache task's onPreExecute and onPostExecute reach the same progress
	 * dialog instance; it is set back to null after dismissal.
	 */
	public static MyProgressDialog Mydialog;
	String phone;
	/**
	 * Null until the first share request succeeds; after that it is kept for the life of the
	 * activity.
	 */
	ShareBean shareData;
	ShareSdkUtil shareSdk;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("设置");
		// The phone number saved in shared preferences is the key used to look up the current user
		// row.
		phone = SharedUtil.getString(this, "telephone", "");
		shareSdk = new ShareSdkUtil();
		UserInfoDao dao = new UserInfoDao(this);
		// Expects at least one stored row for this phone; an empty result list makes get(0) throw
		// IndexOutOfBoundsException and stops initView.
		me = dao.queryUserInfo(phone).get(0);
	}

	@OnClick({ R.id.title_left, R.id.qchc, R.id.yjfk, R.id.jcbb, R.id.gy, R.id.fx })
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.title_left:
			finish();
			break;

		case R.id.fx:// 分享
			// Lazy fetch: the first tap goes through getShare and the callback, which then calls
			// fx; later taps open the dialog directly.
			if (shareData == null) {
				getShare();
			} else {
				fx();
			}
			break;
		case R.id.yjfk:// 意见反馈
			Intent i = new Intent(this, Yjfk.class);
			startActivity(i);
			break;
		case R.id.qchc:
			// 清除缓存
			showDialog("系统提示", "确定清除缓存吗？");
			break;
		case R.id.jcbb:
			// 检查版本
			getVersion();
			break;
		case R.id.gy:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * 分享
	 */
	public void fx() {
		// Needs both shareData and me to be set; the user's phone number and invitation code are
		// passed along with the share content.
		shareSdk.showShareDialog(this, shareData, me.getTelephone(), me.getInvitationCode());
	}

	// 分享内容
	public void getShare() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Request code 2 is the value updateViewsFromAgreement checks for, and this activity
		// itself is the callback.
		HttpAsyncTask submitTask = new HttpAsyncTask(this, 2, ShareResponse.class, this);
		submitTask.setSingleTaskAndShowProgressDialog(true);
		submitTask.setProgressMessage(R.string.progress_common);

		// Sends an empty parameter map, so the share content does not depend on the user.
		submitTask.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdyshare/getShare.do"), map);
	}

	/**
	 * 检查版本
	 */
	public void getVersion() {
		// 获取应用的版本号version
		String localVerName = "";
		try {
			// If the package lookup fails, localVerName stays empty and the server receives an
			// empty version string.
			localVerName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", localVerName);

		HttpAsyncTask task = new HttpAsyncTask(this, ObjectResponse.class, new AsyncUpdate() {

			@Override
			public void updateViewsFromAgreement(int agreement, Object result) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void updateViews(Object result) {
				if (result == null) {
					MyToast.showMessage(SettingActivity.this, R.string.net_error);
					return;
				} else {
					ObjectResponse response = (ObjectResponse) result;
					if (response.isFlag()) {
						Map<String, ?> data = (Map<String, ?>) response.getData();
						// Each of the three keys must be present, since toString on a missing
						// value throws NullPointerException.
						String version = data.get("versionNo").toString();
						String url = data.get("loadAddress").toString();
						String remark = data.get("remark").toString();
						// 获取应用的版本号version
						String localVerName = "";
						try {
							localVerName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							// Exact string comparison, so server "1.2" against local "1.2" reports
							// up to date, while "1.2.0" against "1.2" counts as different and
							// offers an update even if it is not newer.
							if (version.equals(localVerName)) {
								showDialogToast("系统提示", "您当前已是最新版本！");
							} else {
								showUpLoadDialog("版本更新", remark, url);
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// A false flag from the server is shown to the user as already being on
						// the latest version.
						showDialogToast("系统提示", "您当前已是最新版本！");
					}
				}
			}
		});
		task.setSingleTaskAndShowProgressDialog(true);
		task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdystudentversion/judgeVersion.do"), map);
	}

	/******************************************* 提示框方法 *********************************************************/
	private Dialog dialog;

	@SuppressLint("SdCardPath")
	protected void showDialog(String title, String message) {
		// Cancelling the previous prompt first keeps at most one prompt open through the shared
		// dialog field.
		if (dialog != null)
			dialog.cancel();
		AlertDialog.Builder dia = new AlertDialog.Builder(this);
		dia.setTitle(title);
		dia.setMessage(message);
		dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

					@Override
					protected void onPostExecute(Object result) {
						// Runs on the main thread after the background work. doInBackground always
						// returns null, so the success toast is always shown.
						Mydialog.dismiss();
						Mydialog = null;
						if (result == null) {
							MyToast.showMessage(getApplicationContext(), "缓存已清除 ");
						}
						super.onPostExecute(result);
					}

					@Override
					protected void onPreExecute() {
						Mydialog = new MyProgressDialog(SettingActivity.this, R.style.MyDialog);
						Mydialog.setBarColor(getResources().getColor(R.color.blue_press));
						Mydialog.setProgressText("正在清除缓存...");
						Mydialog.show();
						super.onPreExecute();
					}

					@Override
					protected Object doInBackground(Object... params) {
						// 环信删除会话记录接口
						EMChatManager.getInstance().deleteAllConversation();
						// 清除应用内部缓存
						DataCleanManager.cleanInternalCache(getApplicationContext());
						// 清除文件目录下的image语音头像等等
						DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory() + File.separator + "kdy" + File.separator + "image" + File.separator);
						DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory() + File.separator + "kdy" + File.separator + "voice" + File.separator);
						// After the image and voice subfolders, the parent app folder on external
						// storage is cleared too.
						DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory() + File.separator + "kdy" + File.separator);
						return null;
					}
				};
				// Started only when the user confirms; tapping the cancel button just closes the
				// prompt.
				task.execute();
			}
		});

		dia.setNegativeButton("取消", null);

		dialog = dia.show();
	}

	protected void showDialogToast(String title, String message) {
		if (dialog != null)
			dialog.cancel();
		AlertDialog.Builder dia = new AlertDialog.Builder(this);
		dia.setTitle(title);
		dia.setMessage(message);
		dia.setPositiveButton("确定", null);
		dialog = dia.show();
	}

	protected void showUpLoadDialog(String title, String message, final String url) {
		if (dialog != null)
			dialog.cancel();
		AlertDialog.Builder dia = new AlertDialog.Builder(this);
		dia.setTitle(title);
		dia.setMessage(message);
		dia.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The update URL is passed to execute, and the "version" argument tags this
				// download for DownloadAsyncTask.
				new DownloadAsyncTask(SettingActivity.this, "version").execute(url);
			}
		});

		dia.setNegativeButton("取消", null);

		dialog = dia.show();
	}

	/************************************************ 重载回传数据 ************************************************/
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result means the request failed, and a network error toast is shown for every
		// request code.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			return;
		}
		// Only request code 2, the share request, is handled here; other codes are ignored.
		if (agreement == 2) {
			ShareResponse shareResult = (ShareResponse) result;
			shareData = shareResult.getData();
			fx();
		}
	}

	/**
	 * Left empty because every request in this screen replies either through a request code or
	 * through its own callback object.
	 */
	@Override
	public void updateViews(Object result) {

	}

}
