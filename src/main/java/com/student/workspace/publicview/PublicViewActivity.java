/*
 * Runs a one-to-one chat screen with a teacher account: it loads the stored conversation into a
 * list, sends text, image and voice messages, and refreshes the list when messages arrive or a
 * send succeeds. Setup logs the chat client in first when needed, then opens the conversation
 * keyed by "teacher" plus the intent id, binds its messages to ChatMsgViewAdapter and registers
 * for new-message events. View changes go through a Handler whose integer codes (1 refresh, 2
 * toggle voice/text input, 3 start recording, 4 toggle emoji panel, 5 hide it, 6 clear input) let
 * callbacks from other threads reach the UI. Voice comes from touches on the hold-to-talk bar,
 * images from a picker dialog and onActivityResult.
 */
package com.student.workspace.publicview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.dialog.ImgDialog;
import com.student.base.json.JSONDeComplie;
import com.student.base.util.CamaraUtil;
import com.student.base.util.GetPathFromUri4kitkat;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.SmileUtils;
import com.student.base.util.SoundMeter;
import com.student.base.view.ExpandGridView;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.msg.ChatMsgViewAdapter;
import com.zalvolin.student.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(value = R.layout.chat_view)
public class PublicViewActivity extends BaseActivity implements EMCallBack,
		EMEventListener, OnTouchListener {
	@ViewInject(value = R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(value = R.id.pullrefresh_view)
	PullToRefreshView scRefresh;

	@ViewInject(value = R.id.listview)
	ListView listView;

	@ViewInject(value = R.id.edit_bar)
	RelativeLayout editBar;

	@ViewInject(value = R.id.yy_btn)
	LinearLayout yyBar;

	@ViewInject(value = R.id.chat_edit)
	EditText edit;

	@ViewInject(value = R.id.voice_btn)
	ImageView voiceBtn;

	@ViewInject(value = R.id.btn_image)
	ImageView sendImgBtn;

	@ViewInject(value = R.id.btn_send)
	TextView sendTv;

	@ViewInject(value = R.id.title_include)
	TextView title;

	@ViewInject(value = R.id.vPager)
	ViewPager vPager;

	@ViewInject(value = R.id.ll_face_container)
	LinearLayout faceContainer;

	@ViewInject(value = R.id.voice_record)
	LinearLayout voiceRecord;

	@ViewInject(value = R.id.voice_notice)
	LinearLayout voiceNotice;

	@ViewInject(value = R.id.voice_progress)
	ImageView voiceImage;

	@ViewInject(value = R.id.voice_bg)
	RelativeLayout voiceBg;

	private static final String IMAGE_TYPE = "image/*";

	/**
	 * Peer details read from the launching intent; they are copied into the attributes of every
	 * outgoing message.
	 */
	String toName;
	String toIcon;
	String toId;

	ChatMsgViewAdapter adapter;

	/**
	 * Message list shared with the adapter; it is reloaded from the conversation after sends and
	 * incoming events before the list is refreshed.
	 */
	List<EMMessage> coll;
	public EMConversation conversation;

	private InputMethodManager manager;

	UserInfo me;
	/**
	 * Index of the current recording-level frame, cycling through 1 to 6 while a recording runs.
	 */
	int voiceAmp = 1;
	int voicePlayAmp = 1;
	Runnable voiceAmpTask;
	/**
	 * Recording start and end in milliseconds; startTime also names the voice file, so both the
	 * recorder and sendVoiceMsg depend on it.
	 */
	long startTime;
	long endTime;
	long voiceLength;

	String username = "";
	String imgFilePath = "";
	String voiceFilePath = "";

	/**
	 * True while the hold-to-talk bar is shown in place of the text input bar.
	 */
	boolean isVoice = false;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("title"));
		scRefresh.setLock(true);
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 关闭页面自动弹出键盘！！

		// 隐藏键盘
		hideKeyboard();
		UserInfoDao dao = new UserInfoDao(this);
		// Expects the local user store to hold at least one record for the saved telephone number;
		// the first record supplies the sender's nickname and photo.
		me = dao.queryUserInfo(
				SharedUtil.getString(PublicViewActivity.this, "telephone", ""))
				.get(0);

		initR();

		// Conversation id and message receipt for all sends; it must match the prefix given to the
		// adapter below.
		username = "teacher" + getIntent().getStringExtra("id");
		toName = getIntent().getStringExtra("nickname");
		toIcon = getIntent().getStringExtra("icon");
		toId = getIntent().getStringExtra("id");

		mSensor = new SoundMeter();

		yyBar.setOnTouchListener(this);

		// Builds emoji keys ee_1 to ee_35 and splits them over two grid pages of the pager.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Swaps the image button for the send button as soon as the trimmed input is
				// non-empty, so blank text never shows a send button.
				String str = s.toString().trim();
				if (str != null && !str.equals("")) {
					sendImgBtn.setVisibility(View.GONE);
					sendTv.setVisibility(View.VISIBLE);
				} else {
					sendImgBtn.setVisibility(View.VISIBLE);
					sendTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// When the client is not logged in, the conversation is loaded only inside the login
		// success callback, so adapter and coll stay null until then.
		if (!EMChat.getInstance().isLoggedIn()) {
			String pwd = "kdy"
					+ SharedUtil.getString(PublicViewActivity.this, "telephone",
							"");
			loginHX("student"
					+ SharedUtil.getString(PublicViewActivity.this, "telephone",
							""), pwd, true);
		} else {
			conversation = EMChatManager.getInstance().getConversation(
					username);
			// 设置EMConversation全部读取为已读
			conversation.resetUnreadMsgCount();
			coll = conversation.getAllMessages();

			adapter = new ChatMsgViewAdapter(PublicViewActivity.this, coll,
					"teacher" + getIntent().getStringExtra("id"));// 获取上次聊天记录
			listView.setAdapter(adapter);
			// Scrolls to the newest message, the last entry of the list.
			listView.setSelection(coll.size() - 1);

			EMChatManager.getInstance().registerEventListener(this,
					new EMNotifierEvent.Event[] { Event.EventNewMessage });
		}

	}

	/**
	 * Logs in with the given account; on success repeats the conversation setup from initView on
	 * the UI thread, on failure shows a toast and closes the screen.
	 */
	private void loginHX(final String username, final String pwd,
			final boolean isFirst) {
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// The login callback may arrive off the main thread, so view work is moved
						// onto it.
						runOnUiThread(new Runnable() {
							public void run() {
								conversation = EMChatManager.getInstance()
										.getConversation(
												PublicViewActivity.this.username);
								// 设置EMConversation全部读取为已读
								conversation.resetUnreadMsgCount();
								coll = conversation.getAllMessages();

								adapter = new ChatMsgViewAdapter(
										PublicViewActivity.this,
										coll,
										"teacher"
												+ getIntent().getStringExtra(
														"id"));// 获取上次聊天记录
								listView.setAdapter(adapter);
								listView.setSelection(coll.size() - 1);

								EMChatManager
										.getInstance()
										.registerEventListener(
												PublicViewActivity.this,
												new EMNotifierEvent.Event[] { Event.EventNewMessage });
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						Log.d("main", "登陆聊天服务器失败！正在尝试通过服务器注册环信账号！");
						runOnUiThread(new Runnable() {
							public void run() {
								MyToast.showMessage(PublicViewActivity.this, "登录聊天服务器失败，请稍后重试！");
								finish();
							}
						});
					}
				});
	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window is not already in the hidden input state and
		// some view holds focus, since a window token is needed.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (PublicViewActivity.this.getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(PublicViewActivity.this
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Sends the file at imgFilePath as an image message; it must be set beforehand by the gallery
	 * or camera path in onActivityResult.
	 */
	public void sendImgMsg() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(username);

		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.IMAGE);
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if (mePhoto == null) {
			mePhoto = "-";
		}
		// A null sender photo is sent as "-" and a null peer icon as an empty string, so the
		// attribute values are never null.
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		if (toIcon == null) {
			toIcon = "";
		}
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		// Adding the message to the local conversation before sending lets it appear in the list;
		// this activity is the send callback, so onSuccess or onError follows.
		ImageMessageBody body = new ImageMessageBody(new File(imgFilePath));
		message.addBody(body);
		message.setReceipt(username);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, this);
	}

	/**
	 * Sends the recording at voiceFilePath with voiceLength in whole seconds; if the file is
	 * missing it shows a toast and sends nothing.
	 */
	public void sendVoiceMsg() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(username);

		EMMessage message = EMMessage
				.createSendMessage(EMMessage.Type.VOICE);
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if (mePhoto == null) {
			mePhoto = "-";
		}
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		if (toIcon == null) {
			toIcon = "";
		}
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		File voiceFile = new File(voiceFilePath);
		if (!voiceFile.exists()) {
			MyToast.showMessage(PublicViewActivity.this, "语音录制失败，请重新尝试！");
		} else {
			VoiceMessageBody body = new VoiceMessageBody(voiceFile,
					(int) voiceLength);
			message.addBody(body);
			message.setReceipt(username);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, this);
		}
	}

	/**
	 * Shows a picker with two choices: the gallery, answered under PHOTO_RESULT, or the camera,
	 * whose output path is stored in imgFilePath before launch and used under CAMERA_RESULT.
	 */
	public void getPhoto() {
		ImgDialog dialog = new ImgDialog(PublicViewActivity.this,
				R.style.MyDialog);
		dialog.setTitle("发送图片");
		dialog.getXc().setTag(dialog);
		dialog.getXc().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is passed through the view tag so the click handler can close it.
				ImgDialog dialog = (ImgDialog) v.getTag();
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
				getAlbum.setType(IMAGE_TYPE);
				startActivityForResult(getAlbum, PHOTO_RESULT);
				dialog.cancel();
			}
		});
		dialog.getXj().setTag(dialog);
		dialog.getXj().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgDialog dialog = (ImgDialog) v.getTag();
				imgFilePath = CamaraUtil.openCamara(PublicViewActivity.this,
						CAMERA_RESULT);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@OnClick(value = { R.id.title_left, R.id.voice_btn, R.id.chat_edit,
			R.id.btn_biaoq, R.id.btn_send, R.id.btn_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.voice_btn:
			handler.sendEmptyMessage(2);
			break;
		case R.id.chat_edit:
			handler.sendEmptyMessage(5);
			break;
		case R.id.btn_biaoq:
			handler.sendEmptyMessage(4);
			break;
		case R.id.btn_send:
			sendMsg();
			break;
		case R.id.btn_image:
			getPhoto();
			break;
		}
	}

	private SoundMeter mSensor;

	/**
	 * Starts recording to the given name and begins the level animation, which reposts itself
	 * every 300 ms.
	 */
	private void start(String name) {
		mSensor.start(name);
		handler.postDelayed(voiceAmpTask, 300);
	}

	/**
	 * Removes both posted tasks, stops the recorder and resets the level image to the first frame;
	 * also called from onDestroy so nothing keeps posting after the screen is gone.
	 */
	private void stop() {
		handler.removeCallbacks(mSleepTask);
		handler.removeCallbacks(voiceAmpTask);
		mSensor.stop();
		voiceAmp = 1;
		voiceImage.setImageResource(R.drawable.amp1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * Builds the level animation: each run advances voiceAmp and shows the matching frame,
	 * wrapping from 6 back to 1, e.g. 5 becomes 6, then 6 becomes 1.
	 */
	public void initR() {
		voiceAmpTask = new Runnable() {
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
				}
				handler.postDelayed(voiceAmpTask, 300);
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refreshes the list after coll is reloaded by onSuccess or onEvent and scrolls to the
			// last message.
			case 1:
				adapter.notifyDataSetChanged();
				listView.setSelection(coll.size() - 1);
				break;
			// Toggles between text and voice input; entering voice mode also hides the keyboard
			// and the emoji panel.
			case 2:
				if (isVoice) {
					yyBar.setVisibility(View.GONE);
					editBar.setVisibility(View.VISIBLE);
					voiceBtn.setImageResource(R.drawable.chatting_setmode_voice_btn_normal);
					isVoice = false;
				} else {
					yyBar.setVisibility(View.VISIBLE);
					editBar.setVisibility(View.GONE);
					voiceBtn.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
					isVoice = true;
					hideKeyboard();
					faceContainer.setVisibility(View.GONE);
				}
				break;
			case 3:
				startTime = System.currentTimeMillis();
				voiceBg.setVisibility(View.VISIBLE);
				// The file name is startTime plus "voice.mp3"; the ACTION_UP branch of onTouch
				// rebuilds the path from the same startTime.
				start(startTime + "voice.mp3");
				break;
			// Toggles the emoji panel and hides the keyboard when the panel opens.
			case 4:
				if (faceContainer.getVisibility() == View.GONE) {
					faceContainer.setVisibility(View.VISIBLE);
					hideKeyboard();
				} else {
					faceContainer.setVisibility(View.GONE);
				}
				break;
			case 5:
				faceContainer.setVisibility(View.GONE);
				break;
			// Posted by sendMsg to clear the input and close the emoji panel after a text send.
			case 6:
				edit.setText("");
				faceContainer.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Request codes telling the camera result from the gallery result in onActivityResult.
	 */
	private final static int CAMERA_RESULT = 6009;
	private final static int PHOTO_RESULT = 6008;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_RESULT:
			// A cancelled gallery pick returns no Uri, so nothing is sent.
			if (data == null || data.getData() == null) {
				return;
			}
			Uri originalUri = data.getData();
			// Resolves the Uri to a file path, falling back to the second helper when the first
			// gives null; the file must exist before it is sent.
			String filePath = CamaraUtil.getRealFilePath(this, originalUri);
			if (filePath == null) {
				filePath = GetPathFromUri4kitkat.getPath(this, originalUri);
			}
			File imageFile = new File(filePath);
			if (!imageFile.exists()) {
				MyToast.showMessage(PublicViewActivity.this, "照片不存在或已被清除！");
				return;
			}
			imgFilePath = filePath;
			sendImgMsg();
			break;
		case CAMERA_RESULT:
			// Only a successful capture is sent; imgFilePath was set when the camera was opened,
			// and the null or empty checks stop a send without a stored path.
			if (resultCode == RESULT_OK) {
				if (imgFilePath == null) {
					MyToast.showMessage(PublicViewActivity.this, "相机异常，请重新拍照！");
					return;
				}
				if (imgFilePath.equals("")) {
					return;
				}
				sendImgMsg();
			}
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

	EMMessage message;

	public void sendMsg() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(username);
		message = EMMessage
				.createSendMessage(EMMessage.Type.TXT);
		// The typed text, trimmed, is wrapped as a JSON object under the key "content" and that
		// JSON becomes the text body.
		Map<String, String> msgMap = new HashMap<String, String>();
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if (mePhoto == null) {
			mePhoto = "-";
		}
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		if (toIcon == null) {
			toIcon = "";
		}
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		msgMap.put("content", edit.getText().toString().trim());
		String content = JSONDeComplie.Map2Json(msgMap);
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		message.setReceipt(username);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, this);
		// Clears the input on the UI thread through handler code 6.
		handler.sendEmptyMessage(6);
	}

	@Override
	public void updateViewsFromAgreement(int type, Object result) {

	}

	@Override
	public void updateViews(Object result) {

	}

	/**
	 * Send failure callback for messages sent with this activity as callback; adapter may still be
	 * null if the conversation never loaded.
	 */
	@Override
	public void onError(int code, String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				MyToast.showMessage(PublicViewActivity.this, "发送失败，请重新发送！");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onProgress(int progress, String status) {

	}

	@Override
	public void onSuccess() {
		conversation = EMChatManager.getInstance().getConversation(username);
		coll = conversation.getAllMessages();
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from new-message events and stops any recording before the activity is
		// destroyed.
		EMChatManager.getInstance().unregisterEventListener(this);
		stop();
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hold-to-talk: pressing starts recording via code 3, cancel discards, and release stops
		// and sends.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.sendEmptyMessage(3);
			break;
		case MotionEvent.ACTION_CANCEL:
			stop();
			voiceBg.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_UP:
			endTime = System.currentTimeMillis();
			stop();
			// Whole seconds by integer division, e.g. 950 ms gives 0 and shows the too-short
			// notice, while 2400 ms gives 2 and is sent as a 2-second voice.
			long duration = (endTime - startTime) / 1000;
			if (duration < 1) {
				voiceRecord.setVisibility(View.GONE);
				voiceNotice.setVisibility(View.VISIBLE);
				// Shows the too-short notice for 500 ms, then restores the recording layout and
				// hides the overlay.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						voiceBg.setVisibility(View.GONE);
						voiceRecord.setVisibility(View.VISIBLE);
						voiceNotice.setVisibility(View.GONE);
					}
				}, 500);
				return false;
			}
			voiceLength = duration;
			voiceFilePath = Environment.getExternalStorageDirectory()
					+ "/kdy/voice/" + startTime + "voice.mp3";
			voiceBg.setVisibility(View.GONE);
			sendVoiceMsg();
			break;
		}
		return false;
	}

	private List<String> reslist;

	/**
	 * Builds one emoji grid page: page 1 gets keys 0 to 19, page 2 keys 20 to the end, and each
	 * page ends with a delete key.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslist.subList(0, 20));
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// Looks up a public static String field on SmileUtils named by the key and
						// appends its value, turned into emoji text, to the input.
						Class<?> clz = Class
								.forName("com.student.base.util.SmileUtils");
						Field field = clz.getField(filename);
						edit.append(SmileUtils
								.getSmiledText(PublicViewActivity.this,
										(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(edit.getText())) {

							int selectionStart = edit.getSelectionStart();// 获取光标的位置
							// Nothing is deleted when the cursor is at the start.
							if (selectionStart > 0) {
								String body = edit.getText().toString()
										.substring(0, selectionStart);
								// If the text from the last "[" before the cursor to the cursor is
								// a SmileUtils key, the whole emoji token is removed; otherwise
								// only the character before the cursor. E.g. "hi" and a
								// 5-character token with the cursor at 7 finds "[" at 2 and
								// deletes 2 to 7.
								int tempSelectStart = body.lastIndexOf("[");// 获取最后一个表情的位置
								if (tempSelectStart != -1) {
									CharSequence cs = body.substring(
											tempSelectStart, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										edit.getEditableText().delete(
												tempSelectStart, selectionStart);
									else
										edit.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
								} else {
									edit.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}

				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * Returns keys ee_1 to ee_count in order; with 35 the second grid page gets ee_21 to ee_35.
	 */
	public List<String> getExpressionRes(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {

			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		conversation = EMChatManager.getInstance().getConversation(username);
		// 设置EMConversation全部读取为已读
		conversation.resetUnreadMsgCount();
		coll = conversation.getAllMessages();
		handler.sendEmptyMessage(1);
	}

}
