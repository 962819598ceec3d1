/*
 * Shows and edits the signed-in student's profile, keyed everywhere by the phone number read from
 * shared preferences in initView. The profile is fetched from the server first; updateViews fills
 * the hints and caches the record in UserInfoDao, and falls back to that local record when the
 * request fails. Taps open editor screens whose request code equals their type, or run the avatar
 * chain: gallery (6005) or camera (6007), then crop (6006), then save to a file and upload
 * (agreement 6). After the upload, modifyInfo stores the address (agreement 2). Grade changes and
 * logout also go through HttpAsyncTask, and their agreement number picks the branch in
 * updateViewsFromAgreement.
 */
package com.student.workspace.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.activity.BaseActivity;
import com.student.base.dialog.ImgDialog;
import com.student.base.dialog.ListDialog;
import com.student.base.http.HttpAsyncTask;
import com.student.base.http.ImgAsyncTask;
import com.student.base.json.JSONComplie;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.CamaraUtil;
import com.student.base.util.ImageUtils;
import com.student.base.util.LevelString;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.login.response.LoginResponse;
import com.zalvolin.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.user_msg_view)
public class UserMsgActivity extends BaseActivity {
	/**
	 * Injected by ViewUtils.inject in initView, so this and the other view fields are null before
	 * that call.
	 */
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;

	@ViewInject(R.id.user_name)
	TextView ncText;
	@ViewInject(R.id.user_account)
	TextView telephoneText;
	@ViewInject(R.id.user_cs)
	TextView addrText;
	@ViewInject(R.id.user_level)
	TextView njText;
	@ViewInject(R.id.user_xx)
	TextView xxText;
	@ViewInject(R.id.user_icon)
	ImageView userImg;
	@ViewInject(R.id.title_include)
	TextView title;

	/**
	 * Last logout confirmation, cancelled before a new one is shown so two cannot stack.
	 */
	private Dialog dialog;
	String school;
	String grade;
	String city;
	/**
	 * Sent with every request and used in the avatar file name; empty when no phone was stored.
	 */
	String phone;
	/**
	 * Filled by the server response or the DAO; jumpToActivity type 3 reads it, so the city editor
	 * needs it loaded first.
	 */
	UserInfo me;
	/**
	 * Avatar URL, rebuilt on each profile load and after each upload, and handed back to the
	 * caller in onBackPressed.
	 */
	String imgIconUrl;

	public static final int DEFAULT = 0;
	/**
	 * Camera output path; kept in the saved state so the 6007 result can still find it if the
	 * activity is recreated while the camera is open.
	 */
	String imgFilePath;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	private final String IMAGE_TYPE = "image/*";

	@Override
	protected void initView() {
		// Must run before any injected view field is touched below.
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("个人设置");
		phone = SharedUtil.getString(this, "telephone", "");
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageOption();
		// Only the network is tried here; local data is read only when that request fails.
		getUserMsgByNet();
	}

	/**
	 * Loads the first cached UserInfoDao record into the hints, used when the network profile is
	 * unavailable.
	 */
	public void getLocalUserMsg() {
		UserInfoDao dao = new UserInfoDao(this);
		me = dao.findFirst();
		imgIconUrl = "http://app.example/upload/app/" + me.getImgAddress();
		ncText.setHint(me.getNickname());
		telephoneText.setHint(me.getTelephone());
		// When both parts are null, city becomes empty and the address hint keeps its layout
		// value.
		if (me.getProvince() == null && me.getCity() == null) {
			city = "";
		} else {
			city = me.getProvince() + me.getCity();
			addrText.setHint(city);
		}
		njText.setHint(me.getGrade());
		school = me.getShool();
		if (school != null)
			xxText.setHint(school);
	}

	/**
	 * Sent without an agreement number; updateViews expects this request's result, cast to
	 * LoginResponse.
	 */
	public void getUserMsgByNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("telephone", phone);
		HttpAsyncTask getUserMsgTask = new HttpAsyncTask(this,
				LoginResponse.class, this);
		getUserMsgTask.setSingleTaskAndShowProgressDialog(true);
		getUserMsgTask.setProgressMessage(R.string.progress_common);
		getUserMsgTask.send(PostUrl.getUrl("http://app.example",
				"/service/student/getStudentInfo.do"), map);
	}

	/**
	 * Bound by xUtils to all eight ids listed, so a new clickable row needs its id added here as
	 * well as a case below.
	 */
	@OnClick({ R.id.title_left, R.id.tc, R.id.cs, R.id.xgmm, R.id.xx,
			R.id.user_icon, R.id.nj, R.id.nc })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			onBackPressed();
			break;
		case R.id.user_icon:
			
			ImgDialog imgDialog = new ImgDialog(this, R.style.MyDialog);
			imgDialog.setTitle("设置头像");

			// The dialog rides on the button's tag so the listener can cancel it after starting
			// the picker.
			imgDialog.getXc().setTag(imgDialog);
			imgDialog.getXc().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImgDialog dialog = (ImgDialog) v.getTag();

					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.setType(IMAGE_TYPE);
					startActivityForResult(getAlbum, 6005);
					
					dialog.cancel();
				}
			});
			
			
			imgDialog.getXj().setTag(imgDialog);
			imgDialog.getXj().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImgDialog dialog = (ImgDialog) v.getTag();
					
					// Returned path is checked for null when result 6007 arrives.
					imgFilePath = CamaraUtil.openCamara(UserMsgActivity.this, 6007);
					
					dialog.cancel();
				}
			});
			imgDialog.show();
			
			break;
		case R.id.nc:
			jumpToActivity(ModifyMsgActivity.class, true, 0);
			break;
		case R.id.cs:
			jumpToActivity(CityActivity.class, true, 3);
			break;
		case R.id.nj:
			// A picked grade is held in the grade field and sent with agreement 1; the grade hint
			// changes only when the server reports success.
			ListDialog dialog = new ListDialog(this, R.style.MyDialog,
					LevelString.getLevelList(), new ListDialog.RefreshUIListener() {

						@Override
						public void refreshPriorityUI(String data) {
							grade = data;
							modifyInfo(grade, 1);
						}
					});
			dialog.setTitle("请选择年级");
			dialog.setTitleColor(getResources().getColor(R.color.tab_color_press));
			dialog.show();
			
			
			break;
		case R.id.xx:
			jumpToActivity(ModifyMsgActivity.class, true, 1);
			break;
		case R.id.xgmm:
			jumpToActivity(ModifyPwdActivity.class, true, 2);
			break;
		case R.id.tc:
			showDialog( "系统提示","确定退出？");
			break;
		default:
			break;
		}
	}

	/**
	 * Agreement 1 sends grade and 2 sends img_address; any other value sends only the phone. The
	 * same number selects the result branch in updateViewsFromAgreement.
	 */
	public void modifyInfo(String msg, int agreement) {
		Map<String, String> map = new HashMap<String, String>();
		HttpAsyncTask modifyTask = new HttpAsyncTask(this, agreement,
				Response.class, this);
		modifyTask.setSingleTaskAndShowProgressDialog(true);
		map.put("telephone", phone);
		switch (agreement) {
		case 1:
			map.put("grade", msg);
			break;
		case 2:
			map.put("img_address", msg);
			break;
		default:
			break;
		}
		modifyTask.setProgressMessage(R.string.progress_modify);
		modifyTask.send(PostUrl.getUrl("http://app.example",
				"/service/student/updateInfo.do"), map);
	}

	/**
	 * Sends online=1 for this phone; called with 3 so the result reaches the logout branch.
	 */
	public void zx(int agreement) {
		Map<String, String> map = new HashMap<String, String>();
		HttpAsyncTask modifyTask = new HttpAsyncTask(this, agreement,
				Response.class, this);
		modifyTask.setSingleTaskAndShowProgressDialog(true);
		map.put("telephone", phone);
		map.put("online", "1");
		modifyTask.setProgressMessage(R.string.progress_zx);
		modifyTask.send(PostUrl.getUrl("http://app.example",
				"/service/student/updateInfo.do"), map);
	}

	/**
	 * Returns the current nickname hint and avatar URL to the caller with result code 1.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("nickname", ncText.getHint().toString().trim());
		intent.putExtra("iconUrl", imgIconUrl);
		setResult(1, intent);
		finish();
	}

	/**
	 * When isPutData is true the request code equals type, so onActivityResult cases 0, 1 and 3
	 * match editors started here; type 2 has no result case there. With false, no result comes
	 * back.
	 */
	public void jumpToActivity(Class<?> clazz, boolean isPutData, int type) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		if (isPutData) {
			switch (type) {
			case 0:
				intent.putExtra("title", "昵称");
				intent.putExtra("username", ncText.getHint().toString().trim());
				break;
			case 1:
				intent.putExtra("title", "学校");
				intent.putExtra("username", xxText.getHint().toString().trim());
				break;
			case 2:
				intent.putExtra("telephone", phone);
				break;
			case 3:
				// Dereferences me, so this needs a profile already loaded by the network or the
				// DAO.
				intent.putExtra("city", me.getCity());
				intent.putExtra("province", me.getProvince());
				break;
			default:
				break;
			}
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Uses external storage when mounted, otherwise the app's cache directory.
	 */
	private String getSDCardPath() {
		File sdcardDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		} else {
			sdcardDir = getCacheDir();
		}
		return sdcardDir.toString();
	}

	/**
	 * Codes 0–3 come from jumpToActivity; 6005 and 6007 both feed startPhotoZoom, whose crop
	 * returns as 6006.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null) {
				ncText.setHint(data.getStringExtra("username"));
			}
			break;
		case 1:
			if (data != null) {
				xxText.setHint(data.getStringExtra("school"));
			}
			break;
		case 3:
			if (data != null) {
				addrText.setHint(data.getStringExtra("province")
						+ data.getStringExtra("city"));
			}
			break;
		// picked from gallery
		case 6005:
			if (data != null) {
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri);
			}
			break;
		// taken with camera
		case 6007:
			// The camera writes to imgFilePath rather than returning data, so success is judged by
			// resultCode.
			if (resultCode == RESULT_OK) {
				if (imgFilePath == null) {
					MyToast.showMessage(this, "相机异常，请重新拍照！");
					return;
				}
				Uri originalUri = Uri.fromFile(new File(imgFilePath));
				startPhotoZoom(originalUri);
			}
			break;
		// cropped
		case 6006:
			if (data != null) {
				getImageToView(data);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putString("imgFilePath", imgFilePath);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imgFilePath = savedInstanceState.getString("imgFilePath");

		}
	}


	/**
	 * Reads the cropped bitmap from the "data" extra requested with return-data. It writes the
	 * bitmap to kdy/image/<phone>icon.jpg under the storage root, then uploads it. A write failure
	 * shows a toast and returns before any upload.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			String SavePath =  getSDCardPath()+ "/kdy/image/";
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			String filepath = "";
			try {
				File path = new File(SavePath);
				filepath = SavePath + phone + "icon.jpg";
				File file = new File(filepath);
				if (!path.exists()) {
					path.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				// The inner finally closes the stream even if compress throws; the outer catch
				// then reports it.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyToast.showMessage(this, "头像保存失败，请重试！");
				return;
			}
			String  upUrl = "http://app.example/service/uploadFile/uploadPicture.do?username="+phone+"&needThumb=0";

			// Agreement 6 sends the upload response to updateViewsFromAgreement as a raw JSON
			// string.
			ImgAsyncTask task = new ImgAsyncTask(this, 6, Response.class, this);
			task.setSingleTaskAndShowProgressDialog(true);
			task.setProgressMessage(R.string.progress_img);
			task.execute(upUrl, filepath);
			Log.i("upload_img",upUrl + "===================" +filepath);
		}
		
		
	}

	/**
	 * Asks the system crop activity for a square 320×320 result returned inside the intent,
	 * delivered as request 6006.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_TYPE);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6006);

	}

	// agreement: 1 grade changed, 2 avatar address saved, 6 avatar uploaded, 3 logout
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result means a network failure for any agreement, so only the toast is shown.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else if (agreement == 1) {
			Response response = (Response) result;
			if (response.isFlag()) {
				njText.setHint(grade);
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		} else if (agreement == 2) {
			Response imUpload = (Response) result;
			if (imUpload.isFlag()) { 
				mImageLoader.displayImage(imgIconUrl, userImg,
						mOptions);
			} else {
				MyToast.showMessage(this, imUpload.getMsg());
			}
		}else if(agreement == 6){
			// Parsed by hand because this result is a string, not a Response. For example, base
			// path "B/" and src path "x.png" give imgIconUrl "B/x.png", while only "x.png" is
			// saved on the server; the image is shown only once that save succeeds (agreement 2).
			Map<String,?> imResponse = JSONComplie.jsonToMap((String)result);
			if (Boolean.valueOf(imResponse.get("flag").toString())) {
				 Map<String, String> data = (Map<String, String>) imResponse.get("data");
				 imgIconUrl = data.get("baseAcessPath")+data.get("srcFilePath");
				modifyInfo(data.get("srcFilePath"), 2);
			}else{
	            MyToast.showMessage(this, imResponse.get("msg").toString());
	         }
		 } else if (agreement == 3) {
			// On success the caller gets code 99 with zx=true, push and chat sessions are ended,
			// and the screen closes; a failed logout shows nothing.
			Response res = (Response) result;
			if (res.isFlag()) {
				Intent intent = new Intent();
				intent.putExtra("zx", true);
				setResult(99, intent);
				JPushInterface.stopPush(getApplicationContext());
				EMChatManager.getInstance().logout();

				finish();
			}
		}
	}

	/**
	 * Handles the profile fetch. A null result or false flag falls back to the DAO; success writes
	 * the record to the DAO under this phone, then fills the same hints as getLocalUserMsg and
	 * loads the avatar.
	 */
	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
			getLocalUserMsg();
		} else {
			LoginResponse response = (LoginResponse) result;
			if (response.isFlag()) {
				me = response.getData();
				UserInfoDao dao = new UserInfoDao(this);
				dao.updateMsg(phone, me);
				ncText.setHint(me.getNickname());
				telephoneText.setHint(me.getTelephone());
				if (me.getProvince() == null && me.getCity() == null) {
					city = "";
				} else {
					city = me.getProvince() + me.getCity();
					addrText.setHint(city);
				}
				njText.setHint(me.getGrade());
				school = me.getShool();
				if (school != null)
					xxText.setHint(school);
				imgIconUrl = "http://app.example/upload/app/" + response.getData().getImgAddress();
				mImageLoader.displayImage(imgIconUrl, userImg,
						mOptions);
			} else {
				getLocalUserMsg();
			}
		}
	}
	
	/**
	 * Confirming calls zx(3); cancelling just closes the dialog.
	 */
	protected void showDialog(String title,String message) {
		if (dialog != null) {
			dialog.cancel();
			
		}
		AlertDialog.Builder dia = new AlertDialog.Builder(this);
		dia.setTitle(title);
		dia.setMessage(message);
		dia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				zx(3);
			}
		});

		dia.setNegativeButton("取消", null);

		dialog = dia.show();
	}
}
