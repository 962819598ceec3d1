/*
 * Runs the screen where a student composes a question: a subject, an optional teacher, up to 500
 * characters of text, up to two pictures and one voice clip. Pictures and the voice clip are
 * uploaded as soon as they are picked or recorded, and only the returned server paths are kept in
 * fields, with "" marking an empty slot. Submitting posts those paths with the text. Leaving with
 * unsent content can instead save them as a draft. On start the server's draft is fetched and can
 * be reopened or deleted. Upload and draft replies arrive in updateViewsFromAgreement under
 * request numbers 1 to 5, and the submit reply arrives in updateViews.
 */
package com.student.workspace.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.activity.BaseActivity;
import com.student.base.dialog.ImgDialog;
import com.student.base.http.HttpAsyncTask;
import com.student.base.http.ImgAsyncTask;
import com.student.base.http.VoiceAsyncTask;
import com.student.base.json.JSONComplie;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.CamaraUtil;
import com.student.base.util.GetPathFromUri4kitkat;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.SoundMeter;
import com.student.workspace.home.response.CaogaoResponse;
import com.student.workspace.home.response.TwBackResponse;
import com.student.workspace.mine.response.QuestionBean;
import com.zalvolin.student.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 提问页面
 */
@ContentView(R.layout.tw_view)
public class TwActivity extends BaseActivity implements View.OnTouchListener {

	@ViewInject(R.id.tw_km_tv)
	TextView subjectText;

	@ViewInject(R.id.tw_tch_tv)
	TextView teacherText;

	@ViewInject(R.id.tw_img_1)
	ImageView img1;

	@ViewInject(R.id.tw_img_2)
	ImageView img2;

	@ViewInject(R.id.voice_length)
	TextView voiceLength;

	@ViewInject(R.id.text_num)
	TextView inputNum;

	@ViewInject(R.id.voice_record)
	LinearLayout voiceRecord;

	@ViewInject(R.id.voice_bg)
	RelativeLayout voiceBg;

	@ViewInject(R.id.voice_bar)
	RelativeLayout voiceBar;

	@ViewInject(R.id.yy_btn)
	LinearLayout yyBtn;

	@ViewInject(R.id.voice_progress)
	ImageView voiceImage;

	@ViewInject(R.id.voice_notice)
	LinearLayout voiceNotice;

	@ViewInject(R.id.lb)
	ImageView voiceLb;

	@ViewInject(R.id.tw_wt)
	EditText wtContent;
	
	@ViewInject(R.id.dele_teacher)
	ImageView deleteTeacher;

	// 录音功能
	private SoundMeter mSensor;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptions;

	/**
	 * Character limit enforced by the text watcher and shown as a countdown in inputNum.
	 */
	private int inputTextNum = 500;

	/**
	 * Cursor bounds captured in afterTextChanged so the over-limit character before the cursor can
	 * be cut.
	 */
	private int selectionStart;

	private int selectionEnd;

	/**
	 * The one alert currently shown; showDialog cancels it before building a new one.
	 */
	private Dialog dialog;

	/**
	 * Latest untrimmed text, set in onTextChanged and read in afterTextChanged to test the limit.
	 */
	String temp = "";

	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Milliseconds from System.currentTimeMillis around a recording; their difference becomes the
	 * clip length in whole seconds.
	 */
	long endTime, startTime;

	/**
	 * Phone number from shared preferences; sent as the user id on every request and used as the
	 * recording's file-name prefix.
	 */
	String phone;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				voiceBg.setVisibility(View.VISIBLE);
				// startTime is set here, when the message is handled, and onTouch's ACTION_UP
				// subtracts it to get the duration.
				startTime = System.currentTimeMillis();
				start(phone + "voice.mp3");
				break;
			case 1:
				voiceRecord.setVisibility(View.GONE);
				voiceNotice.setVisibility(View.VISIBLE);
				break;
			case 2:
				voiceBg.setVisibility(View.GONE);
				voiceBar.setVisibility(View.VISIBLE);
				voiceLength.setText(voiceLenght + "''");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		// Views must be injected before any of them is touched below.
		ViewUtils.inject(this);
		mSensor = new SoundMeter();
		yyBtn.setOnTouchListener(this);
		String tchName = getIntent().getStringExtra("teacher");
		// teacherId is taken even when no name is passed, so a preset id can ride along with the
		// "所有老师" label.
		teacherId = getIntent().getStringExtra("teacherId");
		if (tchName != null && !tchName.equals("")) {
			teacherText.setText(tchName);
			deleteTeacher.setVisibility(View.VISIBLE);
		}
		// Creates amplitudeTask, which start() posts when recording begins, so it has to exist
		// before the first touch on yyBtn.
		initR();
		// phone must be loaded before getMyCaoGao below, which sends it as quserid.
		phone = SharedUtil.getString(this, "telephone", "");
		wtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s.toString();
				// The countdown uses the trimmed length, while afterTextChanged limits the
				// untrimmed length held in temp.
				int num = inputTextNum - s.toString().trim().length();
				inputNum.setText(num + "");
				if (num <= 0) {
					inputNum.setTextColor(Color.RED);
				} else {
					inputNum.setTextColor(getResources().getColor(R.color.set_content_gray));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = wtContent.getSelectionStart();
				selectionEnd = wtContent.getSelectionEnd();
				// Removes the character just before the cursor through the selection end. setText
				// re-enters the watcher, but temp then holds the shortened text, so the cut runs
				// once per overflow.
				if (temp.length() > inputTextNum) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					wtContent.setText(s);
					wtContent.setSelection(tempSelection);
				}
			}
		});
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageWtOption();
		// The draft request runs with no progress dialog; its reply comes back as request 4.
		getMyCaoGao();
	}

	/**
	 * 获取草稿信息
	 */
	public void getMyCaoGao() {
		// Asks the server for this user's draft; a returned draft triggers the "open your draft"
		// prompt in updateViewsFromAgreement.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("quserid", phone);
		HttpAsyncTask submitTask = new HttpAsyncTask(TwActivity.this, 4, CaogaoResponse.class, this);
		submitTask.setSingleTaskAndShowProgressDialog(false);
		submitTask.send(PostUrl.getUrl("http://app.example", "/vma-kdy/kdyquestion/getDraftList.do"), map);
	}

	/**
	 * 点击提问
	 */
	public void submitQuestion(String draft) {
		// Builds the question form. draft is "1" from the title-bar submit and "0" from the
		// save-draft prompt. The reply goes to updateViews because this task is built without a
		// request number.
		HashMap<String, String> map = new HashMap<String, String>();
		// A subject is required; "请选择" is the placeholder the subject label starts with.
		if (subjectText.getText().toString().trim().equals("请选择")) {
			MyToast.showMessage(TwActivity.this, "请选择科目！");
			return;
		} else {
			if (!wtContent.getText().toString().trim().equals("")) {
				map.put("content", wtContent.getText().toString().trim());
			}
			if (!img1File.equals("")) {
				map.put("picture1", img1File);
				map.put("thumb1", img1Thumb);
			}
			if (!img2File.equals("")) {
				map.put("picture2", img2File);
				map.put("thumb2", img2Thumb);
			}
			if (!vioceFile.equals("")) {
				map.put("voice", vioceFile);
				map.put("voiceLength", voiceLenght + "");
			}
			// At least one of text, a picture or a voice clip is required. The map entries above
			// are filled before this check, but nothing is sent when it fails.
			if (wtContent.getText().toString().trim().equals("") && img1File.equals("") && img2File.equals("") && vioceFile.equals("")) {
				MyToast.showMessage(TwActivity.this, "至少填写一项语音、图片或者文本");
			} else {
				// The teacher id is left out when the label reads "所有老师", the value the
				// delete-teacher button sets.
				if (!teacherText.getText().toString().trim().equals("所有老师")) {
					map.put("teacherId", teacherId);
				}
				// A loaded draft's id is sent so the server can relate this post to that draft.
				if (cgBean != null) {
					map.put("id", cgBean.getId() + "");
				}
				map.put("quserid", phone);
				map.put("draft", draft);
				map.put("major", subjectText.getText().toString().trim());
				HttpAsyncTask submitTask = new HttpAsyncTask(TwActivity.this, TwBackResponse.class, this);
				submitTask.setSingleTaskAndShowProgressDialog(true);
				submitTask.setProgressMessage(R.string.progress_common);
				submitTask.send(PostUrl.getUrl("http://app.example", "/vma-kdy/kdyquestion/insertQuestion.do"), map);
			}
		}
	}

	String file;

	/**
	 * 发送图片
	 * 
	 * @param file
	 * @param agreement
	 */
	public void sendImg(String file, int agreement) {
		// needThumb=1 asks for a thumbnail; the reply's thumbFilePath is what the slots display.
		String upUrl = "http://app.example/vma-kdy/uploadFile/uploadPicture.do?username=" + phone + "&needThumb=1";
		// agreement is 1 or 2 and picks the picture slot the reply fills in
		// updateViewsFromAgreement.
		ImgAsyncTask task = new ImgAsyncTask(TwActivity.this, agreement, Response.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_img);
		task.execute(upUrl, file);
		Log.i("upload_img", upUrl + "===================" + file);
	}

	/**
	 * 发送语音
	 * 
	 * @param file
	 * @param agreement
	 */
	public void sendVoice(String file, int agreement) {
		// The file is checked first because a recording that never started leaves no file at this
		// path.
		File f = new File(file);
		if (!f.exists()) {
			MyToast.showMessage(TwActivity.this, "语音录制失败，请重新尝试！");
		} else {
			String upUrl = "http://app.example/vma-kdy/uploadFile/uploadAudio.do?username=" + phone;
			// The upload reply returns as request 3, which stores the server path in vioceFile.
			VoiceAsyncTask task = new VoiceAsyncTask(TwActivity.this, agreement, Response.class, this);
			task.setSingleTaskAndShowProgressDialog(true);
			task.setProgressMessage(R.string.progress_voice);
			task.execute(upUrl, file);
			Log.i("upload_img", upUrl + "===================" + file);
		}
	}

	/**
	 * 选择上传图片的方式
	 * 
	 * @param type
	 */
	public void addImageView(final int type) {
		ImgDialog imgDialog = new ImgDialog(this, R.style.MyDialog);
		imgDialog.setTitle("添加照片");
		// Each button carries the dialog as its tag so its click handler can dismiss it.
		imgDialog.getXc().setTag(imgDialog);
		imgDialog.getXc().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgDialog dialog = (ImgDialog) v.getTag();
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, type);
				dialog.dismiss();
			}
		});
		imgDialog.getXj().setTag(imgDialog);
		imgDialog.getXj().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgDialog dialog = (ImgDialog) v.getTag();
				// Keeps the capture path from CamaraUtil so the camera result can upload that
				// file; onSaveInstanceState keeps it too.
				file = CamaraUtil.openCamara(TwActivity.this, type + 1);
				dialog.dismiss();
			}
		});
		imgDialog.show();
	}

	private static final String IMAGE_TYPE = "image/*";

	/**
	 * Starts the meter on the given file name and begins the six-frame level animation at once.
	 */
	private void start(String name) {
		mSensor.start(name);
		handler.post(amplitudeTask);
	}

	private void stop() {
		// Removes the pending callbacks before stopping the meter, then puts the level image back
		// to its first frame so the next recording starts clean.
		handler.removeCallbacks(mSleepTask);
		handler.removeCallbacks(amplitudeTask);
		mSensor.stop();
		voiceAmp = 1;
		voiceImage.setImageResource(R.drawable.amp1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	@Override
	protected void onDestroy() {
		// The upload dialog is held in a static field on ImgAsyncTask, so it is dismissed here
		// before this window goes.
		if (ImgAsyncTask.myProcessingDialog != null) {
			ImgAsyncTask.myProcessingDialog.dismiss();
		}
		// Stops any recording and animation loops and frees the player, so no posted runnable or
		// playback outlives the screen.
		stop();
		handler.removeCallbacks(playVoiceTask);
		mMediaPlayer.release();
		super.onDestroy();
	}

	@OnClick({ R.id.title_left, R.id.title_right, R.id.km_btn, R.id.tch_btn, R.id.tw_img_1, R.id.tw_img_2, R.id.voice_btn, R.id.voice_delete,R.id.dele_teacher })
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_right:

			// Title-bar submit sends draft "1".
			submitQuestion("1");
			break;
		case R.id.title_left:
			activityBack();
			break;
		case R.id.voice_btn:
			// Playback is offered only once an uploaded clip path ending in .mp3 exists. The
			// speaker animation starts after 300 ms and runs until playback completes or fails.
			if (vioceFile.contains(".mp3")) {
				handler.postDelayed(playVoiceTask, 300);
				// Playback runs off the main thread because MediaPlayer.prepare blocks while the
				// source buffers.
				AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						// The just-recorded local file is preferred; a clip reopened from a draft
						// has no local copy and streams from the server upload path.
						if (localVoiceFile.equals("")) {
							playMusic("http://app.example/upload/kdy/" + vioceFile);
						} else {
							playMusic(localVoiceFile);
						}
						return null;
					}
				};
				task.execute();
			}
			break;
		case R.id.voice_delete:
			voiceBar.setVisibility(View.GONE);
			// Clearing both paths makes submit skip the voice fields and stops voice_btn from
			// playing anything.
			vioceFile = "";
			localVoiceFile = "";
			break;
		case R.id.km_btn:
			// 进入到科目选择界面
			intent = new Intent(this, KmActivity.class);
			// Request 1 returns the chosen subject under the "km" extra.
			startActivityForResult(intent, 1);
			break;
		case R.id.tch_btn:
			// 进入到老师选择界面
			intent = new Intent(this, TwTchViewActvity.class);
			String major = subjectText.getText().toString().trim();
			// The chosen subject is passed on only when one is set, presumably so the teacher list
			// can be filtered by it.
			if (!major.equals("请选择")) {
				intent.putExtra("major", major);
			}
			startActivityForResult(intent, 2);
			break;
		case R.id.tw_img_1:
			// An empty slot opens the source picker; a filled one opens the viewer under request 3
			// or 4, whose result means the picture was removed.
			if (img1File.equals("")) {
				addImageView(6005);
			} else {
				Intent imgIntent = new Intent(this, PicActivity.class);
				imgIntent.putExtra("url", "http://app.example/upload/kdy/" + img1File);
				startActivityForResult(imgIntent, 3);
			}
			break;
		case R.id.tw_img_2:
			if (img2File.equals("")) {
				addImageView(6007);
			} else {
				Intent img2Intent = new Intent(this, PicActivity.class);
				img2Intent.putExtra("url", "http://app.example/upload/kdy/" + img2File);
				startActivityForResult(img2Intent, 4);
			}
			break;
		case R.id.dele_teacher:
			deleteTeacher.setVisibility(View.GONE);
			teacherText.setText("所有老师");
			teacherId="";
			break;
		default:
			break;
		}
	}

	/**
	 * 播放网络音乐或者本地音乐的方法
	 * 
	 * @param voiceName
	 */
	private void playMusic(String voiceName) {
		// Called from the AsyncTask worker thread, so view changes here go through the completion
		// listener or the handler.
		Uri uri = Uri.parse(voiceName);
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset returns the player to its idle state, so a new source can be set even after an
			// earlier clip.
			mMediaPlayer.reset();// 重置为初始状态
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.prepare();// 缓冲
			mMediaPlayer.start();// 开始或恢复播放
			// On completion the static speaker icon returns and the frame loop posted from
			// voice_btn is removed.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					voiceLb.setImageResource(R.drawable.chatto_voice_playing);
					handler.removeCallbacks(playVoiceTask);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The clip cannot play: the still icon comes back, the frames stop and the user is told.
			handler.post(new Runnable() {
				public void run() {
					voiceLb.setImageResource(R.drawable.chatto_voice_playing);
					handler.removeCallbacks(playVoiceTask);
					MyToast.showMessage(TwActivity.this, "语音播放失败");
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 返回科目
			if (data != null) {
				subjectText.setText(data.getStringExtra("km"));
			}
			break;
		case 2:// 返回老师
			if (data != null) {
				teacherText.setText(data.getStringExtra("teacher"));
				teacherId = data.getStringExtra("teacherId");
				deleteTeacher.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			// 可以大图展示删除
			if (data != null) {
				if (img2File.equals("")) {
					img1.setImageResource(R.drawable.tw_img);
					img2.setVisibility(View.GONE);
					img1File = "";
					img1Thumb = "";
				} else {
					img1File = img2File;
					img1Thumb = img2Thumb;
					img2File = "";
					img2Thumb = "";
					img2.setImageResource(R.drawable.tw_img);
					mImageLoader.displayImage("http://app.example/upload/kdy/" + img1Thumb, img1, mOptions);
				}
			}
			break;
		case 4:
			// 可以大图展示删除
			if (data != null) {
				// Removing picture two only clears slot two; slot one is untouched.
				img2File = "";
				img2Thumb = "";
				img2.setImageResource(R.drawable.tw_img);
			}
			break;
		case 6005:// 相册选择图片一
			if (data != null) {
				Uri originalUri = data.getData();
				// Tries CamaraUtil's path lookup first and falls back to the KitKat document-path
				// resolver when that returns null.
				String filePath = CamaraUtil.getRealFilePath(this, originalUri);
				if (filePath == null) {
					filePath = GetPathFromUri4kitkat.getPath(this, originalUri);
				}
				File f = new File(filePath);
				if (!f.exists()) {
					MyToast.showMessage(this, "照片不存在或已被清除！");
				} else {
					sendImg(filePath, 1);
				}
			}
			break;
		case 6006:
			// Camera results are acted on only with RESULT_OK; a null file means the capture path
			// was not kept.
			if (resultCode == RESULT_OK) {
				if (file == null) {
					MyToast.showMessage(this, "相机异常，请重新拍照！");
				} else {
					sendImg(file, 1);
				}
			}
			break;
		case 6007:// 相册选择图片二
			if (data != null) {
				Uri originalUri = data.getData();
				String filePath = CamaraUtil.getRealFilePath(this, originalUri);
				if (filePath == null) {
					filePath = GetPathFromUri4kitkat.getPath(this, originalUri);
				}
				File f = new File(filePath);
				if (!f.exists()) {
					MyToast.showMessage(this, "照片不存在或已被清除！");
				} else {
					sendImg(filePath, 2);
				}
			}
			break;
		case 6008:
			if (resultCode == RESULT_OK) {
				if (file == null) {
					MyToast.showMessage(this, "相机异常，请重新拍照！");
				} else {
					sendImg(file, 2);
				}
			}
			break;
		case 111:
			// 图片一相机拍照
			sendImg(file, 1);
			break;
		case 222:
			// 图片二相机拍照
			sendImg(file, 2);
			break;
		default:
			break;
		}
	}

	public void startPhotoZoom(Uri uri, int type) {
		// Opens the system crop screen on the image. "return-data" asks for the cropped bitmap in
		// the result under the given request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, type);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the capture path and both picture slots so a camera round trip that recreates the
		// activity keeps them.
		outState.putString("fileUrl", file);
		outState.putString("img1File", img1File);
		outState.putString("img1Thumb", img1Thumb);
		outState.putString("img2File", img2File);
		outState.putString("img2Thumb", img2Thumb);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			file = savedInstanceState.getString("fileUrl");
			img1File = savedInstanceState.getString("img1File");
			img1Thumb = savedInstanceState.getString("img1Thumb");
			img2File = savedInstanceState.getString("img2File");
			img2Thumb = savedInstanceState.getString("img2Thumb");
			// A restored picture one also shows the second slot, matching what a fresh upload of
			// picture one does.
			if (!img1File.equals("")) {
				mImageLoader.displayImage("http://app.example/upload/kdy/" + img1Thumb, img1, mOptions);
				img2.setVisibility(View.VISIBLE);
			}
			if (!img2File.equals("")) {
				mImageLoader.displayImage("http://app.example/upload/kdy/" + img2Thumb, img2, mOptions);
			}
		}
	}

	/**
	 * Server-relative picture paths and thumbnails; "" means the slot is empty, and every
	 * emptiness check in this class compares against "".
	 */
	String img1File = "", img2File = "";

	String img1Thumb = "", img2Thumb = "";

	/**
	 * Server path of the uploaded clip, or "" when there is none.
	 */
	String vioceFile = "";

	/**
	 * Local recording path set after a long-enough recording; playback prefers it over the server
	 * copy.
	 */
	String localVoiceFile = "";

	/**
	 * Clip length in whole seconds, shown in the voice bar and sent as voiceLength.
	 */
	long voiceLenght = 0;

	@Override
	public void updateViewsFromAgreement(int agreement, Object results) {
		// A null result is treated as a network failure for every request number.
		if (results == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			switch (agreement) {
			case 1:// 发送图片一
				// Upload replies are JSON with flag, msg and data; data holds srcFilePath,
				// thumbFilePath and baseAcessPath. Only the relative paths are stored, and later
				// displays prefix them with the upload directory.
				Map<String, ?> imResponse = JSONComplie.jsonToMap((String) results);
				if (Boolean.valueOf(imResponse.get("flag").toString())) {
					@SuppressWarnings("unchecked")
					Map<String, String> data = (Map<String, String>) imResponse.get("data");
					// 保存返回来的图片路径
					img1File = data.get("srcFilePath");
					img1Thumb = data.get("thumbFilePath");
					// 显示图片到界面上
					mImageLoader.displayImage(data.get("baseAcessPath") + data.get("thumbFilePath"), img1, mOptions);
					// The second picture slot appears only after picture one is uploaded.
					img2.setVisibility(View.VISIBLE);
				} else {
					MyToast.showMessage(this, imResponse.get("msg").toString());
				}
				break;
			case 2:// 发送图片二
				Map<String, ?> imImgResponse = JSONComplie.jsonToMap((String) results);
				if (Boolean.valueOf(imImgResponse.get("flag").toString())) {
					@SuppressWarnings("unchecked")
					Map<String, String> data = (Map<String, String>) imImgResponse.get("data");
					// 保存返回来的图片路径
					img2File = data.get("srcFilePath");
					img2Thumb = data.get("thumbFilePath");
					mImageLoader.displayImage(data.get("baseAcessPath") + data.get("thumbFilePath"), img2, mOptions);
				} else {
					MyToast.showMessage(this, imImgResponse.get("msg").toString());
				}
				break;
			case 3:// 发送语音
				Map<String, ?> resultsMap = JSONComplie.jsonToMap((String) results);
				if (Boolean.valueOf(resultsMap.get("flag").toString())) {
					@SuppressWarnings("unchecked")
					Map<String, String> data = (Map<String, String>) resultsMap.get("data");
					// 保存返回来的语音路径
					vioceFile = data.get("srcFilePath");
				} else {
					MyToast.showMessage(this, resultsMap.get("msg").toString());
				}
				break;
			case 4:// 草稿信息
				CaogaoResponse resposne = (CaogaoResponse) results;
				if (resposne.isFlag()) {
					cgBean = resposne.getData();
					// The open-draft prompt appears only when the reply has a flag and a non-null
					// draft.
					if (cgBean != null) {
						showDialog("系统提示", "是否打开你的草稿", 1);
					}
				}
				break;
			case 5:// 删除草稿
				Response cg = (Response) results;
				if (cg.isFlag()) {
					// Clearing the draft means the next submit sends no id.
					cgBean = null;
					MyToast.showMessage(this, "删除成功");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the recording level animation: each run advances a frame from 1 to 6 and wraps, so 6
	 * goes to 1. It reposts itself every 300 ms until stop() removes it.
	 */
	public void initR() {
		amplitudeTask = new Runnable() {
			@Override
			public void run() {
				if (voiceAmp == 6) {
					voiceAmp = 1;
				} else {
					voiceAmp++;
				}
				switch (voiceAmp) {
				case 1:
					voiceImage.setImageResource(R.drawable.amp1);
					break;
				case 2:
					voiceImage.setImageResource(R.drawable.amp2);
					break;
				case 3:
					voiceImage.setImageResource(R.drawable.amp3);
					break;
				case 4:
					voiceImage.setImageResource(R.drawable.amp4);
					break;
				case 5:
					voiceImage.setImageResource(R.drawable.amp5);
					break;
				case 6:
					voiceImage.setImageResource(R.drawable.amp6);
					break;
				default:
					break;
				}
				handler.postDelayed(amplitudeTask, 300);
			}
		};
	}

	/**
	 * Cycles the three speaker frames every 300 ms while a clip plays. Starting from 1, the first
	 * run shows frame f2, then f3, then f1.
	 */
	private Runnable playVoiceTask = new Runnable() {
		@Override
		public void run() {
			if (voicePlayAmp == 3) {
				voicePlayAmp = 1;
			} else {
				voicePlayAmp++;
			}
			switch (voicePlayAmp) {
			case 1:
				voiceLb.setImageResource(R.drawable.chatto_voice_playing_f1);
				break;
			case 2:
				voiceLb.setImageResource(R.drawable.chatto_voice_playing_f2);
				break;
			case 3:
				voiceLb.setImageResource(R.drawable.chatto_voice_playing_f3);
				break;
			default:
				break;
			}
			handler.postDelayed(playVoiceTask, 300);
		}
	};

	Runnable amplitudeTask;
	/**
	 * voiceAmp is the current recording frame and voicePlayAmp the current playback frame; stop()
	 * resets only voiceAmp.
	 */
	int voiceAmp = 1;
	int voicePlayAmp = 1;

	/**
	 * "" when no teacher is chosen.
	 */
	String teacherId = "";

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording starts through the handler, so startTime is stamped when that message
			// runs.
			handler.sendEmptyMessage(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture stops the recording without sending it.
			stop();
			voiceBg.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_UP:
			endTime = System.currentTimeMillis();
			stop();
			// Integer division gives whole seconds. A 900 ms press gives 0, which shows the
			// too-short notice for 500 ms and discards the clip. A 2500 ms press gives 2 and
			// uploads the file.
			long duration = (endTime - startTime) / 1000;
			if (duration < 1) {
				handler.sendEmptyMessage(1);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						voiceBg.setVisibility(View.GONE);
						voiceRecord.setVisibility(View.VISIBLE);
						voiceNotice.setVisibility(View.GONE);
					}
				}, 500);
			} else {
				handler.sendEmptyMessage(2);
				voiceLenght = duration;
				// The upload path expects the recording that start() named phone + "voice.mp3" to
				// sit under /kdy/voice/ on external storage.
				localVoiceFile = Environment.getExternalStorageDirectory() + "/kdy/voice/" + phone + "voice.mp3";
				sendVoice(localVoiceFile, 3);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed by this listener.
		return false;
	}

	@Override
	public void onBackPressed() {
		activityBack();
	}

	/**
	 * Leaves at once when no subject is chosen or nothing was entered; only a chosen subject plus
	 * some content brings up the save-draft prompt.
	 */
	private void activityBack() {
		if (wtContent.getText().toString().trim().equals("") && img1File.equals("") && img2File.equals("") && vioceFile.equals("") && subjectText.getText().toString().trim().equals("请选择")) {
			finish();
		} else if (subjectText.getText().toString().trim().equals("请选择")) {
			finish();
		} else if (wtContent.getText().toString().trim().equals("") && img1File.equals("") && img2File.equals("") && vioceFile.equals("") && !subjectText.getText().toString().trim().equals("请选择")) {
			finish();
		} else {
			showDialog("系统提示", "是否保存草稿？", 0);
		}
	}

	/**
	 * 显示对话框
	 * 
	 * @param title
	 *            消息的标题
	 * @param message
	 *            消息的内容
	 * @param status
	 */
	protected void showDialog(String title, String message, int status) {
		// Cancels any previous alert so at most one is kept in dialog.
		if (dialog != null) {
			dialog.cancel();
		}
		AlertDialog.Builder dia = new AlertDialog.Builder(this);
		dia.setTitle(title);
		dia.setMessage(message);
		switch (status) {
		case 0:
			dia.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Saving posts the form with draft "0"; updateViews finishes the screen on
					// success.
					submitQuestion("0");
				}
			});
			dia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			break;
		case 1:
			dia.setPositiveButton("打开", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Copies the draft into the form. Null pictures and voice are turned back into
					// "" so the "" checks elsewhere keep working. The voice length is parsed from
					// the draft as a whole number of seconds.
					String content = cgBean.getContent();
					if (content != null) {
						wtContent.setText(content);
					}
					subjectText.setText(cgBean.getSubject());
					img1File = cgBean.getPicture1();
					if (img1File != null) {
						img1Thumb = cgBean.getThumb1();
						mImageLoader.displayImage("http://app.example/upload/kdy/" + img1Thumb, img1, mOptions);
					} else {
						img1File = "";
					}
					img2File = cgBean.getPicture2();
					if (img2File != null) {
						img2Thumb = cgBean.getThumb2();
						mImageLoader.displayImage("http://app.example/upload/kdy/" + img2Thumb, img2, mOptions);
					} else {
						img2File = "";
					}
					vioceFile = cgBean.getVoice();
					if (vioceFile != null) {
						voiceLenght = Long.valueOf(cgBean.getVoiceLength());
						voiceBar.setVisibility(View.VISIBLE);
						voiceLength.setText(voiceLenght + "''");
					} else {
						vioceFile = "";
					}
				}
			});
			dia.setNegativeButton("取消", null);
			dia.setNeutralButton("删除草稿", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteCg();
				}
			});
			break;
		default:
			break;
		}
		dialog = dia.show();
	}

	private QuestionBean cgBean;

	/**
	 * Deletes the loaded draft by id; the reply returns as request 5, which clears cgBean.
	 */
	public void deleteCg() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", cgBean.getId() + "");
		HttpAsyncTask submitTask = new HttpAsyncTask(TwActivity.this, 5, Response.class, this);
		submitTask.setSingleTaskAndShowProgressDialog(false);
		submitTask.send(PostUrl.getUrl("http://app.example", "/vma-kdy/kdyquestion/deleteDraft.do"), map);
	}

	@Override
	public void updateViews(Object results) {
		if (results == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			TwBackResponse response = (TwBackResponse) results;
			if (response.isFlag()) {
				List<Map<String, String>> data = response.getData();
				if (data==null) {
					MyToast.showMessage(this, "保存成功");
				}else{
					MyToast.showMessage(this, "成功提问，"+ data.get(0).get("rsp_qno") +"已收录！（剩余"+data.get(0).get("rsp_balance")+"金币）");
				}				
				finish();
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}
}
