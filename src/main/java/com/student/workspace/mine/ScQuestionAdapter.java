/*
 * Binds a list of QuestionBean items to list rows that show a subject icon, the question's age,
 * its text, up to two thumbnails, a voice clip and a status label with actions that depend on the
 * status. Row actions call back into the adapter: tapping the star posts a cancel-collection
 * request and removes the row on success, the status button revokes a question or opens the
 * evaluation screens, and a row tap opens the question detail or fetches the teacher and opens a
 * chat. Voice clips share one MediaPlayer supplied by the owner and play on an AsyncTask, while a
 * single playVoiceItf runnable posted on the adapter's Handler animates only the row tapped last.
 * After a revoke, RefreshUI tells the owner to reload.
 */
package com.student.workspace.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.http.AsyncUpdate;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.DateUtil;
import com.student.base.util.MyToast;
import com.student.base.util.ViewHolder;
import com.student.workspace.home.PicActivity;
import com.student.workspace.mine.response.QuestionBean;
import com.student.workspace.publicview.PublicViewActivity;
import com.student.workspace.teacher.response.t.SteacherResponse;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.List;

public class ScQuestionAdapter extends BaseAdapter{
	Context context;
	List<QuestionBean> data;
	LayoutInflater inflater;
	private ImageLoader mImageLoader;
	/**
	 * Owned by the caller and shared by every row; playMusic stops and resets it before each clip,
	 * so only one clip plays at a time.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * The animation runnable for the row tapped last, or null before any tap. It is kept so that
	 * the next tap, completion or failure can remove it from the handler.
	 */
	playVoiceItf itf;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
	 * builds the adapter; that thread must have one, normally the UI thread.
	 */
	Handler handler;
	/**
	 * Asked to reload after a question is revoked, since a revoke changes state the adapter does
	 * not update itself.
	 */
	RefreshUI listener;

	public ScQuestionAdapter(Context context,List<QuestionBean> data,MediaPlayer mMediaPlayer,RefreshUI listener) {
		super();
		this.context = context;
		this.data = data;
		this.mImageLoader = ImageLoader.getInstance();
		this.mMediaPlayer = mMediaPlayer;
		this.handler = new Handler();
		this.listener = listener;
	}
	
    /**
     * Stores the given list reference and redraws; later edits the caller makes to that list show
     * up on the next redraw.
     */
    public void updateViews(List<QuestionBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }
    
    /**
     * Runs asynchronously, and only a flagged success removes the row. The position is the star's
     * tag from the last bind, and it indexes data both when the request is built and when the row
     * is removed. Example: the star on the third row sends that item's quserid and id, and on
     * success removes index 2.
     */
    public void cancleCollection(final int postion){
    	HttpAsyncTask task = new HttpAsyncTask(context, Response.class, new AsyncUpdate() {
			
			@Override
			public void updateViewsFromAgreement(int agreement, Object result) {
			}
			
			@Override
			public void updateViews(Object result) {
				if(result == null){
					MyToast.showMessage(context, R.string.net_error);
				}else{
					Response response = (Response)result;
					if(response.isFlag()){
						data.remove(postion);
						MyToast.showMessage(context, "已取消收藏");
						// Redraws with the same list instance, so getView runs again and the
						// remaining rows get fresh position tags.
						ScQuestionAdapter.this.updateViews(data);
					}else{
						MyToast.showMessage(context, "失败，请稍后再试");
					}
				}
			}
		});
		task.setSingleTaskAndShowProgressDialog(true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("studentId", data.get(postion).getQuserid());
		map.put("qid", data.get(postion).getId()+"");
		task.send(PostUrl.getUrl("http://kdy.example", "/app-kdy/kdycolection/cancelColection.do"), map);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuestionBean item = data.get(position);
		// Rows are recycled and a view is inflated only when none is offered, so the steps below
		// set visibility, tags and listeners again on each bind.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.question_item_view, null);
		}
		LinearLayout itemBtn = ViewHolder.get(convertView, R.id.item);
		// The row click handlers read the item back from this tag, not from a captured variable.
		itemBtn.setTag(item);
		TextView id = ViewHolder.get(convertView, R.id.quest_id);
		ImageView icon = ViewHolder.get(convertView, R.id.sc_km_icon);
		selectIcon(icon, item.getSubject());
		ImageView star =  ViewHolder.get(convertView, R.id.sc_btn);
		// Every row here is a collected question, so the star is shown selected; a tap cancels the
		// collection.
		star.setSelected(true);
		// The star carries its row index, which is read back at click time and passed to
		// cancleCollection.
		star.setTag(position);
		star.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				int position = (int) v.getTag();
				cancleCollection(position);
				
			}
		});
		TextView time = ViewHolder.get(convertView, R.id.quest_time);
		TextView content = ViewHolder.get(convertView, R.id.q_content);
		TextView state = ViewHolder.get(convertView, R.id.q_state);

		ImageView pic1 = ViewHolder.get(convertView, R.id.pic1);
		ImageView pic2 = ViewHolder.get(convertView, R.id.pic2);
		String thumb1 = item.getThumb1();
		// A null thumbnail hides the picture. Otherwise the thumbnail is displayed, and the tag
		// holds the full picture path, which PicActivity receives under the upload base URL with
		// look set to true.
		if(thumb1 != null){
			pic1.setVisibility(View.VISIBLE);
			mImageLoader.displayImage("http://kdy.example/upload/kdy/" + thumb1, pic1);
			pic1.setTag(item.getPicture1());
			pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent imgIntent = new Intent(context,
							PicActivity.class);
					imgIntent.putExtra("url",
							"http://kdy.example/upload/kdy/" + v.getTag());
					imgIntent.putExtra("look", true);
					context.startActivity(imgIntent);
			
				}
			});
		}else{
			pic1.setVisibility(View.GONE);
		}
		String thumb2 = item.getThumb2();
		// Same handling as the first picture, for the second thumbnail and picture.
		if(thumb2 != null){
			pic2.setVisibility(View.VISIBLE);
			pic2.setTag(item.getPicture2());
			pic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent imgIntent = new Intent(context,
							PicActivity.class);
					imgIntent.putExtra("url",
							"http://kdy.example/upload/kdy/" + v.getTag());
					imgIntent.putExtra("look", true);
					context.startActivity(imgIntent);
			
				}
			});
			mImageLoader.displayImage("http://kdy.example/upload/kdy/" + thumb2, pic2);
		}else{
			pic2.setVisibility(View.GONE);
		}
		RelativeLayout voiceBtn = ViewHolder.get(convertView,R.id.voice_btn);
		final ImageView lb = ViewHolder.get(convertView, R.id.lb);
		TextView length = ViewHolder.get(convertView, R.id.voice_length);
		String voice = item.getVoice();
		// The length is shown followed by two apostrophes, so a length of 12 reads 12''. A null
		// voice hides the button.
		if(voice != null){
			voiceBtn.setVisibility(View.VISIBLE);
			length.setText(item.getVoiceLength() + "''");
		}else{
			voiceBtn.setVisibility(View.GONE);
		}
		// The click handler reads the clip path from this tag, so it follows the item bound last
		// rather than an earlier one.
		voiceBtn.setTag(voice);
		
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				final String vioceFile = (String) v.getTag();
				// Only one row animates at a time. The previous runnable is removed and its icon
				// reset to the still image before a new runnable is made for this row.
				if (itf != null) {
					handler.removeCallbacks(itf);
					itf.getVoiceLb().setImageResource(
							R.drawable.chatto_voice_playing);
				}
				// Starts at frame index 1, and run advances before drawing, so the first frame
				// shown is frame 2.
				itf = new playVoiceItf(lb, 1);
				// Playback and the animation are started only for paths containing ".mp3". The
				// runnable re-posts itself every 300 ms, so it keeps animating until it is removed
				// here on the next click, when playback completes or when the screen is destroyed.
				if(vioceFile.contains(".mp3")){
					handler.postDelayed(itf, 300);
					// Playback runs in doInBackground because prepare() on a network URI blocks
					// until the stream is ready.
					AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							playMusic("http://kdy.example/upload/kdy/"+vioceFile,
									lb);
							return null;
						}
					};
					task.execute();
				   }
			   	}
			});
		Button pjBtn = ViewHolder.get(convertView, R.id.pj_btn);
		// The question id as a string. It is sent as questionId when revoking and passed as the id
		// extra to the evaluation screens.
		pjBtn.setTag(item.getId() + "");
		String timeStr = DateUtil.getTimeCompare(DateUtil.now(), item.getQtimeString());
		time.setText(timeStr);
		id.setText(item.getQno().toString());
		String c = item.getContent();
		// Missing text becomes an empty string and the view is hidden, so setText below never
		// receives null.
		if(c == null){
			c = "";
			content.setVisibility(View.GONE);
		}else{
			content.setVisibility(View.VISIBLE);
		}
		content.setText(c);
		// The status sets the label, its color, the action button and the row tap. Statuses 0
		// (revoked), 1 (awaiting a claim) and 2 (awaiting an answer) open the question detail.
		// Statuses 3 (being answered), 4 (awaiting evaluation) and 5 (finished) fetch the teacher
		// and open a chat. The button revokes for 1 and 2, rates for 4 and shows the rating for 5.
		// Any other value sets none of these.
		int qstatus = item.getQstatus();
		
		switch (qstatus) {
		case 0:
			pjBtn.setVisibility(View.GONE);
			state.setTextColor(content.getResources().getColor(R.color.select_head_font));
			state.setText("已撤销");
			itemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question",item);
					Intent intent = new Intent(context, QuestionMsgActivity.class);
					// The cast below needs the context to be an ScActivity; the detail screen is
					// started for a result with request code 1.
					intent.putExtras(bundle);
					((ScActivity)context).startActivityForResult(intent, 1);
				}
				
			});
			break;
		case 1:
			state.setTextColor(content.getResources().getColor(R.color.ys_green));
			pjBtn.setText("撤销问题");
			pjBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleQuestion((String)v.getTag());
				}
			});
			itemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question",item);
					Intent intent = new Intent(context, QuestionMsgActivity.class);
					intent.putExtras(bundle);
					((ScActivity)context).startActivityForResult(intent, 1);
					
				}
				
			});
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待认领");
			break;
		case 2:
			state.setTextColor(content.getResources().getColor(R.color.ys_green));
			pjBtn.setText("撤销问题");
			pjBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleQuestion((String)v.getTag());
				}
			});
			itemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question",item);
					Intent intent = new Intent(context, QuestionMsgActivity.class);
					intent.putExtras(bundle);
					((ScActivity)context).startActivityForResult(intent, 1);
					
				}
				
			});
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待解答");
			break;
		case 3:
			pjBtn.setVisibility(View.GONE);
			state.setTextColor(content.getResources().getColor(R.color.select_head_font));
			itemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					getNetMsg(item.getTeacherId(),item.getQuserid());
				}
				
			});
			state.setText("解答中");
			break;
		case 4:
			state.setTextColor(content.getResources().getColor(R.color.blue_press));
			pjBtn.setText("评价");
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待评价");
			itemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					getNetMsg(item.getTeacherId(),item.getQuserid());
				}
				
			});
			pjBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PjActivity.class);
					// Request code 99 is distinct from the detail screen's code 1, and this cast
					// needs the context to be an Activity.
					intent.putExtra("id", (String) v.getTag());
					((Activity)context).startActivityForResult(intent, 99);
				}
			});
			break;
		case 5:
			state.setTextColor(content.getResources().getColor(R.color.notice_red));
			pjBtn.setText("查看评价");
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("解答完毕");
			pjBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PjMsgActivity.class);
					intent.putExtra("id", (String) v.getTag());
					context.startActivity(intent);
				}
			});
			itemBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					QuestionBean item = (QuestionBean) v.getTag();
					getNetMsg(item.getTeacherId(),item.getQuserid());
				}
				
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Reads the current list each time, so a list swapped in by updateViews changes the count
		// on the next layout.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when cancleCollection removes a row.
		return position;
	}

	
	
	/**
	 * 获取老师信息并进入聊天
	 * */
	public void getNetMsg(String teacherId,String phone) {
		// The first argument goes out as username and the second as studentId; the row handlers
		// pass the question's teacher id and quserid.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", teacherId);
		map.put("studentId", phone);
		HttpAsyncTask task = new HttpAsyncTask(context,
				SteacherResponse.class, new AsyncUpdate() {
					@Override
					public void updateViewsFromAgreement(int agreement,
							Object result) {
					}

					@Override
					public void updateViews(Object result) {
						if (result == null) {
							MyToast.showMessage(context,
									R.string.net_error);
						} else {
							SteacherResponse response = (SteacherResponse) result;
							// Only a flagged success opens the chat, and a failed flag shows
							// nothing. The teacher's real name builds both the chat title and the
							// nickname, and the icon path and teacher id go along as extras.
							if(response.isFlag()){
								Intent i = new Intent(context,PublicViewActivity.class);
								i.putExtra("title", "与"+response.getData().getKdyTeacher().getRealName()+"老师聊天");
								i.putExtra("nickname", response.getData().getKdyTeacher().getRealName());
								i.putExtra("icon", response.getData().getKdyTeacher().getIconFilePath());
								i.putExtra("id", response.getData().getKdyTeacher().getTeacherId());
								context.startActivity(i);
							}
						}
					}
				});
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(PostUrl.getUrl("http://kdy.example",
				"/app-kdy/kdyteacher/getTeacherPersonalInfo.do"), map);
	}
	/**
	 * Called from a background thread. It stops any clip still playing, then prepares the new clip
	 * synchronously and starts it. The completion listener, set after start, restores this row's
	 * still icon and removes the current animation runnable. Failures go through the handler so
	 * that widgets and toasts are touched on the handler's thread.
	 */
	private void playMusic(String name,final ImageView lb) {
		Uri uri = Uri.parse(name);
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// reset() is needed even after stop(), because setDataSource is valid only in the idle
			// state.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(context, uri);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							lb.setImageResource(R.drawable.chatto_voice_playing);
							handler.removeCallbacks(itf);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// The clip cannot play: the still icon comes back, the frames stop and the user is told.
			handler.post(new Runnable() {
				public void run() {
					lb.setImageResource(R.drawable.chatto_voice_playing);
					handler.removeCallbacks(itf);
					MyToast.showMessage(context, "语音播放失败");
				}
			});
		}
	}
	
	/**
	 * Asynchronous like cancleCollection, but on success it leaves the list alone and asks the
	 * owner through RefreshUI to reload. On failure it shows the server's message.
	 */
	public void cancleQuestion(String id){
    	HttpAsyncTask task = new HttpAsyncTask(context, Response.class, new AsyncUpdate() {
			
			@Override
			public void updateViewsFromAgreement(int agreement, Object result) {
			}
			
			@Override
			public void updateViews(Object result) {
				if(result == null){
					MyToast.showMessage(context, R.string.net_error);
				}else{
					Response response = (Response)result;
					if(response.isFlag()){
						MyToast.showMessage(context, "问题已撤销");
						listener.updataViews();
					}else{
						MyToast.showMessage(context, response.getMsg());
					}
				}
			}
		});
		task.setSingleTaskAndShowProgressDialog(true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("questionId", id);
		task.send(PostUrl.getUrl("http://kdy.example", "/app-kdy/kdyquestion/cancelQuestion.do"), map);
    }
	
	/**
	 * Each run moves the frame through the cycle 1, 2, 3, 1 and posts itself again after 300 ms.
	 * Traced from 1, it shows frame 2, then 3, then 1, then 2, so the three images loop about
	 * every 900 ms until the runnable is removed from the handler.
	 */
	class playVoiceItf implements Runnable {
		private ImageView voiceLb;
		int voicePlayAmp;

		public playVoiceItf(ImageView voiceLb, int voicePlayAmp) {
			this.voiceLb = voiceLb;
			this.voicePlayAmp = voicePlayAmp;
		}

		public ImageView getVoiceLb() {
			return voiceLb;
		}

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
			}
			handler.postDelayed(this, 300);
		}
	}
	/**
	 * Matches the subject name exactly against a fixed list of subjects; a subject that is not
	 * listed leaves the image as it was.
	 */
	public void selectIcon(ImageView img,String km){
    	if(km.equals("语文")){
			img.setImageResource(R.drawable.yw);
		}else if(km.equals("数学")){
			img.setImageResource(R.drawable.sx_km);
		}else if(km.equals("英语")){
			img.setImageResource(R.drawable.eng);
		}else if(km.equals("物理")){
			img.setImageResource(R.drawable.wl);
		}else if(km.equals("化学")){
			img.setImageResource(R.drawable.hx);
		}else if(km.equals("地理")){
			img.setImageResource(R.drawable.dl);
		}else if(km.equals("生物")){
			img.setImageResource(R.drawable.sw);
		}else if(km.equals("历史")){
			img.setImageResource(R.drawable.ls);
		}else if(km.equals("政治")){
			img.setImageResource(R.drawable.zz);
		}else if(km.equals("咨询")){
			img.setImageResource(R.drawable.zx);
		}
    }
	
	/**
	 * Implemented by the owner to reload the question list after a revoke succeeds.
	 */
	public interface RefreshUI{
		public void updataViews();
	}
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * playMusic reads this field on each call, so a replacement player is used only for clips
	 * started afterwards.
	 */
	public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}
}
