/*
 * Runs a one-to-one chat screen over the EaseMob SDK with the single peer account set in initView.
 * When the SDK has no session it logs in first, then loads that conversation into the list and
 * subscribes to new-message events. Text, gallery or camera images, and held-to-record voice clips
 * are each built as a send message with the same nickname and icon attributes, added to the
 * conversation, then sent with the activity itself as callback. SDK callbacks and clicks reach the
 * views through a Handler keyed by small integer codes, so view work runs on the main thread. A
 * two-page emoji grid appends or deletes smiley tokens in the input box.
 */
package com.student.workspace.publicview;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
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

/**
 * The layout comes from this annotation, and ViewUtils.inject in initView fills the annotated
 * fields, so none of them may be used before initView runs.
 */
@ContentView(R.layout.chat_view)
public class KfViewActivity extends BaseActivity implements EMCallBack,EMEventListener,View.OnTouchListener{
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.listview)
	ListView listView;
	@ViewInject(R.id.chat_edit)
	EditText edit;
	@ViewInject(R.id.btn_send)
	TextView sendTv;
	@ViewInject(R.id.btn_image)
	ImageView sendImgBtn;
	@ViewInject(R.id.voice_btn)
	ImageView voiceBtn;
	@ViewInject(R.id.voice_progress)
	ImageView voiceImage;
	@ViewInject(R.id.voice_bg)
	RelativeLayout voiceBg;
	@ViewInject(R.id.voice_record)
	LinearLayout voiceRecord;
	@ViewInject(R.id.voice_notice)
	LinearLayout voiceNotice;
	@ViewInject(R.id.yy_btn)
	LinearLayout yyBar;
	@ViewInject(R.id.edit_bar)
	RelativeLayout editBar;
	@ViewInject(R.id.ll_face_container)
	LinearLayout faceContainer;
	@ViewInject(R.id.vPager)
	ViewPager vPager;
	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView scRefresh;
	/**
	 * MIME filter handed to the gallery picker in getPhoto, so any image type is accepted.
	 */
	private final String IMAGE_TYPE = "image/*";
	private SoundMeter mSensor;
	private InputMethodManager manager;
	private List<String> reslist;
	/**
	 * Wall-clock bounds of the current voice press; their difference in whole seconds becomes
	 * voiceLength, and startTime also names the recording file.
	 */
	long startTime;
	long endTime;
	long voiceLength;
	/**
	 * Current frame of the recording level animation, kept in 1 to 6 and reset to 1 by stop().
	 */
	int voiceAmp = 1;
	int voicePlayAmp = 1;
	/**
	 * username is the chat peer and is replaced by a fixed account in initView; imgFilePath holds
	 * the image about to be sent, while voiceFilePath is rebuilt for each recording.
	 */
	String username = "",imgFilePath = "",voiceFilePath = "";
	public EMConversation conversation;
	EMMessage message;
	/**
	 * Message list read from the conversation, read again on each send success and new-message
	 * event; handler code 1 uses its size to scroll to the last row.
	 */
	List<EMMessage> coll;
	ChatMsgViewAdapter adapter;
	/**
	 * True while the hold-to-talk bar replaces the text bar; only handler code 2 flips it.
	 */
	boolean isVoice = false;
	UserInfo me;
	String toName,toIcon;
	/**
	 * Only the image path is saved, because the camera result can arrive after the activity was
	 * recreated, and request 6009 in onActivityResult needs that path to send the photo.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgFilePath",imgFilePath);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start there is no bundle and imgFilePath keeps its empty default.
		if(savedInstanceState != null){
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}
	}
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("title"));
		scRefresh.setLock(true);
		UserInfoDao dao = new UserInfoDao(this);
		manager = ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
		// Keeps the soft keyboard closed when the screen opens; hideKeyboard then closes it if a
		// focused view has already raised it.
		getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideKeyboard();
		// Takes the first stored profile for the phone number kept in shared preferences; its
		// nickname and icon go on every outgoing message.
		me = dao.queryUserInfo(SharedUtil.getString(this, "telephone","")).get(0);
		// Must run before any recording starts, because start() posts voiceAmpTask.
		initR();
		// Every send, load and event below uses this one peer account.
		username = "admin";
		toName = "";
		toIcon = "";
		mSensor = new SoundMeter();
		yyBar.setOnTouchListener(this);
		// 读取35个表情资源名到列表中。
		reslist = getExpressionRes(35);
		// The emoji pager gets two pages: ee_1 to ee_20 on the first and ee_21 to ee_35 on the
		// second, each ending with a delete key.
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));
		// Swaps the image button for the send button whenever the trimmed text is non-empty, so
		// whitespace alone does not bring up the send button.
		edit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().trim();
				if(str != null && !str.equals("")){
					sendImgBtn.setVisibility(View.GONE);
					sendTv.setVisibility(View.VISIBLE);
				}else{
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
		// Both branches end in the same setup: get the conversation, clear its unread count, show
		// all its messages scrolled to the last, and listen for new messages. Without a session
		// that setup waits for the login callback.
		if(!EMChat.getInstance().isLoggedIn()){
			// Account and password are each built from the stored phone number with a fixed
			// prefix.
			loginHX("student"+SharedUtil.getString(this, "telephone",""),"kdy"+SharedUtil.getString(this, "telephone",""),true);
		}else{
			conversation = EMChatManager.getInstance()
					.getConversation(username);
			conversation.resetUnreadMsgCount();
			coll = conversation.getAllMessages();
			adapter = new ChatMsgViewAdapter(this, coll,username);
			listView.setAdapter(adapter);
			listView.setSelection(coll.size()-1);
			EMChatManager.getInstance().registerEventListener(this,
					new EMNotifierEvent.Event[] {//注册接收数据通知的消息
							EMNotifierEvent.Event.EventNewMessage 
					});
		}
	}
	/**
	 * The list setup is posted with runOnUiThread so the view work runs on the main thread
	 * whatever thread the callback comes on; KfViewActivity.this.username is needed because the
	 * parameter hides the field holding the peer account.
	 */
	private void loginHX(String username,String pwd,boolean isFirst){
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {//回调
		@Override
		public void onSuccess() {
			runOnUiThread(new Runnable() {
			public void run() {
				conversation = EMChatManager.getInstance()
						.getConversation(KfViewActivity.this.username);
				conversation.resetUnreadMsgCount();
				coll = conversation.getAllMessages();
				adapter = new ChatMsgViewAdapter(KfViewActivity.this, coll,KfViewActivity.this.username);
				listView.setAdapter(adapter);
				listView.setSelection(coll.size()-1);
				EMChatManager.getInstance().registerEventListener(KfViewActivity.this,
				new EMNotifierEvent.Event[] {//注册接收数据通知的消息
					EMNotifierEvent.Event.EventNewMessage 
			});
			}
			});
		}
		public void onProgress(int progress, String status) {}

		public void onError(int code, String message) {
			Log.d("main", "登陆聊天服务器失败！正在尝试通过服务器注册环信账号！");
			// Without a login there is no conversation to show: the user is told and the screen
			// closes, so opening it again tries the login again.
			runOnUiThread(new Runnable() {
			public void run() {
				MyToast.showMessage(KfViewActivity.this, "登录聊天服务器失败，请稍后重试！");
				finish();
			}
			});
		}
			
		});
	}
	/**
	 * Hides the keyboard only when the window is not already in the hidden state and some view
	 * holds focus, since the window token comes from that focused view.
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Uses whatever imgFilePath holds at call time, so callers set it first. The message is added
	 * to the conversation before sending so it appears in the list at once, and this activity's
	 * onSuccess or onError reports the outcome.
	 */
	public void sendImgMsg(){
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if(mePhoto == null) mePhoto = "";
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		// toIcon is set to empty here and in the other send methods so that attribute never gets a
		// null value.
		if(toIcon == null) toIcon = "";
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		ImageMessageBody body = new ImageMessageBody(new File(imgFilePath));
		message.addBody(body);
		message.setReceipt(username);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, this);
	}
	/**
	 * Sends the clip at voiceFilePath with voiceLength seconds as its length; if the file is
	 * missing, nothing is added or sent and only a toast shows.
	 */
	public void sendVoiceMsg(){
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if(mePhoto == null) mePhoto = "";
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		if(toIcon == null) toIcon = "";
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		File f = new File(voiceFilePath);
		if(!f.exists()){
			MyToast.showMessage(this, "语音录制失败，请重新尝试！");
		}else{
			VoiceMessageBody body = new VoiceMessageBody(f,(int)voiceLength);
			message.addBody(body);
			message.setReceipt(username);
			conversation.addMessage(message);
			EMChatManager.getInstance().sendMessage(message, this);
		}
	}
	/**
	 * Offers two sources: the gallery result returns under request 6008, while for the camera the
	 * path is stored in imgFilePath before capture and used under request 6009. Each choice closes
	 * the dialog, which it finds through the view's tag.
	 */
	public void getPhoto(){//获取图片
		ImgDialog dialog = new ImgDialog(this, R.style.MyDialog);
		dialog.setTitle("发送图片");
		dialog.getXc().setTag(dialog);
		dialog.getXc().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ImgDialog dialog = (ImgDialog)v.getTag();
				Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
				getAlbum.setType(IMAGE_TYPE);  
				startActivityForResult(getAlbum, 6008);
				dialog.cancel();
			}
		});
		dialog.getXj().setTag(dialog);
		dialog.getXj().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ImgDialog dialog = (ImgDialog)v.getTag();
				imgFilePath = CamaraUtil.openCamara(KfViewActivity.this, 6009);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Most clicks become handler codes; sending and image picking run directly.
	 */
	@OnClick({R.id.title_left, R.id.voice_btn, R.id.chat_edit, R.id.btn_biaoq, R.id.btn_send, R.id.btn_image})
	public void onClick(View v){
		switch(v.getId()){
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
	/**
	 * Stops the recording when run; stop() also removes it from the handler.
	 */
	private Runnable mSleepTask = new Runnable(){
		public void run(){
			stop();
		}
    };
    /**
     * Created as a field initializer on the main thread, so every code posted here, including
     * those from SDK callbacks, is handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler =new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		switch(msg.what){
    			case 1://更新UI
    				adapter.notifyDataSetChanged();
    				listView.setSelection(coll.size()-1);
    				break;
    			case 2://语音和键盘输入切换
	    			if(isVoice){
	    				yyBar.setVisibility(View.GONE);
	    				editBar.setVisibility(View.VISIBLE);
	    				voiceBtn.setImageResource(R.drawable.chatting_setmode_voice_btn_normal);
	    				isVoice = false;
	    			}else{
	    				yyBar.setVisibility(View.VISIBLE);
	    				editBar.setVisibility(View.GONE);
	    				voiceBtn.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
	    				isVoice = true;
	    				hideKeyboard();
	    				faceContainer.setVisibility(View.GONE);
	    			}
	    			break;
    			case 3://开始录音
    				// startTime both measures the press and names the file, so on release the same
    				// value must rebuild voiceFilePath.
    				startTime = System.currentTimeMillis();
	   				voiceBg.setVisibility(View.VISIBLE);
	   				start(startTime+"voice.mp3");
    				break;
    			case 4://表情切换
    				if(faceContainer.getVisibility() == View.GONE){
    					faceContainer.setVisibility(View.VISIBLE);
    					hideKeyboard();
    				}else{
    					faceContainer.setVisibility(View.GONE);
    				}
    				break;
    			case 5://聊天框获取焦点
    				faceContainer.setVisibility(View.GONE);
    				break;
    			case 6://发送后清空输入框
    				edit.setText("");
    				faceContainer.setVisibility(View.GONE);
    				break;
    		}
		}
	};
	/**
	 * Starts the meter on the given file name and starts the level animation 300 ms later.
	 */
	private void start(String name){
        mSensor.start(name);
        handler.postDelayed(voiceAmpTask, 300);
    }
	/**
	 * Undoes start(): it drops any pending sleep task and the animation loop, stops the meter and
	 * resets the level image. onDestroy and a cancelled touch also call it, so it can run when no
	 * recording is active.
	 */
	private void stop() {
        handler.removeCallbacks(mSleepTask);
        // Removing voiceAmpTask ends its self-reposting loop; the image is then reset to the first frame.
        handler.removeCallbacks(voiceAmpTask);
        mSensor.stop();
        voiceAmp = 1;
        voiceImage.setImageResource(R.drawable.amp1);
    }
    public void initR(){
		// Each run advances the frame and reposts itself 300 ms later. From a fresh start the
		// image cycles 2, 3, 4, 5, 6, 1, 2 and so on, one full cycle every 1.8 seconds, until
		// stop() removes it.
		voiceAmpTask = new Runnable() {
			public void run() {
				if(voiceAmp == 6){
					voiceAmp = 1;
				}else{
					voiceAmp += 1;
				}
				switch(voiceAmp){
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
    /**
     * Null until initR runs.
     */
    Runnable voiceAmpTask;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 6008:
				// data, or its Uri, is null when the picker is cancelled; resultCode is not checked
				// for this request.
				if(data != null && data.getData() != null){
					Uri originalUri = data.getData();
					// Tries CamaraUtil's lookup first and falls back to GetPathFromUri4kitkat when
					// it gives null. A path that does not exist on disk is rejected with a toast
					// and nothing is sent.
					String filePath = CamaraUtil.getRealFilePath(this, originalUri);
					if(filePath == null) filePath = GetPathFromUri4kitkat.getPath(this, originalUri);
					File f = new File(filePath);
					if(!f.exists()){
						MyToast.showMessage(this, "照片不存在或已被清除！");
						return;
					}
					imgFilePath = filePath;
					sendImgMsg();
				}
				break;
			case 6009:
				if(resultCode == RESULT_OK){
					// imgFilePath came from CamaraUtil.openCamara in getPhoto or from the saved
					// state; null means no path is known, and empty means there is nothing to
					// send.
					if(imgFilePath == null){
						MyToast.showMessage(this, "相机异常，请重新拍照！");
						return;
					}
					if(!imgFilePath.equals("")) sendImgMsg();
				}
				break;
		}
	}
	/**
	 * The trimmed input is wrapped as a JSON object with a single content key, so the body carries
	 * that object rather than the raw text. The message is kept in the field, and code 6 then
	 * clears the box and closes the emoji panel.
	 */
	public void sendMsg(){
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		Map<String, String> msgMap = new HashMap<String, String>();
		message.setAttribute("nickname", me.getNickname());
		String mePhoto = me.getImgAddress();
		if(mePhoto == null) mePhoto = "";
		message.setAttribute("studentIcon", mePhoto);
		message.setAttribute("teacherIcon", "");
		if(toIcon == null) toIcon = "";
		message.setAttribute("toIcon", toIcon);
		message.setAttribute("toName", toName);
		msgMap.put("content", edit.getText().toString().trim());
		String content = JSONDeComplie.Map2Json(msgMap);
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		message.setReceipt(username);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, this);
		handler.sendEmptyMessage(6);
	}
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		
	}
	@Override
	public void updateViews(Object result) {
		
	}
	@Override
	public void onError(int code, String message) {
		// A failed send stays in the conversation; the list shows it and the user is told.
		runOnUiThread(new Runnable() {
			public void run() {
				MyToast.showMessage(KfViewActivity.this, "发送失败，请重新发送！");
				if(adapter != null) adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onProgress(int progress, String status) {
		
	}
	/**
	 * Runs for each message sent with this activity as callback; it reads the messages again and
	 * hands the view refresh to the handler instead of touching views from the callback.
	 */
	@Override
	public void onSuccess() {
		conversation = EMChatManager.getInstance().getConversation(username);
		coll = conversation.getAllMessages();
		handler.sendEmptyMessage(1);
	}
	@Override
	protected void onDestroy() {
		// Unregistering first stops onEvent from posting refreshes for a screen that is going
		// away.
		EMChatManager.getInstance().unregisterEventListener(this);
		// A recording still held when the screen goes is stopped with its level animation.
		stop();
		super.onDestroy();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A press starts recording through handler code 3; a release stops it and sends only if
		// the press lasted at least one whole second.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				handler.sendEmptyMessage(3);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture stops the recording without sending it.
				stop();
				voiceBg.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				endTime = System.currentTimeMillis();
				stop();
				// Whole seconds by integer division: a 900 ms press gives 0 and shows the
				// too-short notice for 500 ms, while a 2,400 ms press gives 2 and is sent as a
				// 2-second clip.
				long duration = (endTime-startTime)/1000;
				if(duration < 1){
					voiceRecord.setVisibility(View.GONE);
					voiceNotice.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							voiceBg.setVisibility(View.GONE);
							voiceRecord.setVisibility(View.VISIBLE);
							voiceNotice.setVisibility(View.GONE);
						}
						
					}, 500);
				}else{
					voiceLength = duration;
					// Rebuilt from startTime so it names the same file handed to start() under
					// code 3; the two must change together.
					voiceFilePath = Environment.getExternalStorageDirectory()+"/kdy/voice/"+startTime+"voice.mp3";
					voiceBg.setVisibility(View.GONE);
					sendVoiceMsg();
				}
				break;
		}
		// Returning false leaves the event to the bar's own handling.
		return false;
	}
	// 获取表情的gridview的子view
		private View getGridChildView(int i) {
			// Page 1 takes names 0 to 19 and page 2 the rest, so reslist needs at least 20
			// entries; any other i gives a page with only the delete key.
			View view = View.inflate(this, R.layout.expression_gridview, null);
			ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
			List<String> list = new ArrayList<String>();
			if (i == 1) {
				list.addAll(reslist.subList(0, 20));
			} else if (i == 2) {
				list.addAll(reslist.subList(20, reslist.size()));
			}
			list.add("delete_expression");
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
					this, 1, list);
			gv.setAdapter(expressionAdapter);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String filename = expressionAdapter.getItem(position);
					// Failures in the reflection lookup or in the edit are caught below and
					// ignored, so a bad name leaves the input unchanged.
					try {
						// Each name is read as a public static field of SmileUtils, and its value
						// is turned into smiley text appended at the end of the input.
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class<?> clz = Class.forName("com.student.base.util.SmileUtils");
							Field field = clz.getField(filename);
							edit.append(SmileUtils.getSmiledText(
									KfViewActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(edit.getText())) {

								// Deletion looks back from the cursor to the last '['. If the text
								// from there to the cursor is a known smiley key, the whole token
								// goes; otherwise one character goes. For "ab[x]" with the cursor
								// at 5, "[x]" is removed as one token when it is a key.
								int selectionStart = edit.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = edit.getText().toString();
									String tempStr = body.substring(0,
											selectionStart);
									int tempSelectStart = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (tempSelectStart != -1) {
										CharSequence cs = tempStr.substring(tempSelectStart,
												selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											edit.getEditableText()
													.delete(tempSelectStart, selectionStart);
										else
											edit.getEditableText().delete(
													selectionStart - 1,
													selectionStart);
									} else {
										edit.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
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

		// 生成表情资源名列表
		public List<String> getExpressionRes(int count) {
			List<String> reslist = new ArrayList<String>();
				// Builds ee_1 to ee_count; 0 or less gives an empty list.
				for (int x = 1; x <= count; x++) {
					String filename = "ee_" + x ;
					reslist.add(filename);
				}
			return reslist;
		}
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Only new-message events are registered, so each call reloads the peer conversation,
			// marks it read while the screen is open, and refreshes the list through handler code
			// 1.
			conversation = EMChatManager.getInstance().getConversation(username);
			conversation.resetUnreadMsgCount();
			coll = conversation.getAllMessages();
			handler.sendEmptyMessage(1);
		}
}
