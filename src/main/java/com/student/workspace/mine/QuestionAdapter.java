/*
 * Binds a student's list of questions to rows showing a subject icon, number, relative time, text,
 * up to two thumbnails, a voice clip, a favourite star and a button that depends on the question's
 * status. Taps on rows and buttons send one of four POST requests through HttpAsyncTask: add a
 * favourite, remove a favourite, withdraw the question, or fetch the teacher's profile and open a
 * chat. The callbacks either patch the shared data list and redraw, or leave reloading to the
 * RefreshUI listener. Voice playback uses one MediaPlayer supplied by the owner, prepares it on a
 * background thread, and animates the row's speaker icon with a playVoiceItf runnable that the
 * adapter's Handler reposts every 300 ms. The itf field holds the single animation in progress.
 */
package com.student.workspace.mine;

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

public class QuestionAdapter extends BaseAdapter {

	/**
	 * Used for inflation, toasts and starting activities; some row taps cast it to
	 * MyQuestionActvity, so it must be that activity.
	 */
	Context context;
	/**
	 * Backing list shared with the callbacks, which change items in place by index and then
	 * redraw.
	 */
	List<QuestionBean> data;
	LayoutInflater inflater;
	private ImageLoader mImageLoader;
	/**
	 * Created in the constructor, so the icon animation and the error runnable run on the thread
	 * that built the adapter.
	 */
	Handler handler;
	/**
	 * The animation in progress, or null before the first voice tap; each new tap replaces it.
	 */
	playVoiceItf itf;
	/**
	 * Owned by the caller and reused for every clip, so starting one clip stops the one before it.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Told to reload after a question is withdrawn, because the adapter cannot rebuild the list
	 * itself.
	 */
	RefreshUI listener;

	public QuestionAdapter(Context context, List<QuestionBean> data,
			MediaPlayer mMediaPlayer, RefreshUI listener) {
		this.context = context;
		this.data = data;
		this.mImageLoader = ImageLoader.getInstance();
		this.handler = new Handler();
		this.mMediaPlayer = mMediaPlayer;
		this.listener = listener;
	}

	/**
	 * Fetches the teacher's profile, then opens the chat screen with a title, nickname, icon and
	 * id taken from kdyTeacher; a false flag does nothing. The phone argument is sent as
	 * studentId, and callers pass the question's quserid.
	 */
	public void getNetMsg(String teacherId, String phone) {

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
							MyToast.showMessage(context, R.string.net_error);
						} else {

							SteacherResponse response = (SteacherResponse) result;

							// With a true flag, getData().getKdyTeacher() must be non-null, since
							// all four extras read from it.
							if (response.isFlag()) {
								Intent i = new Intent(context,
										PublicViewActivity.class);
								i.putExtra("title", "与"
										+ response.getData().getKdyTeacher()
												.getRealName() + "老师聊天");
								i.putExtra("nickname", response.getData()
										.getKdyTeacher().getRealName());
								i.putExtra("icon", response.getData()
										.getKdyTeacher().getIconFilePath());
								i.putExtra("id", response.getData()
										.getKdyTeacher().getTeacherId());

								context.startActivity(i);

							}

						}

					}
				});
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(
				PostUrl.getUrl("http://app.example",
						"/api/kdyteacher/getTeacherPersonalInfo.do"), map);

	}

	/**
	 * Replaces the backing list and redraws; the favourite callbacks pass the same list back in.
	 */
	public void updateViews(List<QuestionBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Adds the question at postion to favourites; on success its collectStatus becomes "0", which
	 * getView draws as a selected star.
	 */
	public void saveCollection(final int postion) {

		HttpAsyncTask task = new HttpAsyncTask(context, Response.class,
				new AsyncUpdate() {

					@Override
					public void updateViewsFromAgreement(int agreement,
							Object result) {

					}

					@Override
					public void updateViews(Object result) {
						if (result == null) {
							MyToast.showMessage(context, R.string.net_error);
						} else {

							Response response = (Response) result;

							if (response.isFlag()) {

								// The index was captured when the request was sent, so it must
								// still point to the same question when the reply arrives.
								data.get(postion).setCollectStatus("0");
								MyToast.showMessage(context, "收藏成功");
								QuestionAdapter.this.updateViews(data);

							} else {
								MyToast.showMessage(context, "收藏失败，请稍后再试");
							}

						}

					}
				});

		task.setSingleTaskAndShowProgressDialog(true);

		HashMap<String, String> map = new HashMap<String, String>();

		// studentId comes from the question's own quserid, not from a logged-in user value.
		map.put("studentId", data.get(postion).getQuserid());
		map.put("qid", data.get(postion).getId() + "");

		task.send(
				PostUrl.getUrl("http://app.example",
						"/api/kdycolection/saveColection.do"), map);

	}

	/**
	 * Reverse of saveCollection: on success collectStatus becomes "1", drawn as an unselected
	 * star. It sends the same two fields to the cancel endpoint.
	 */
	public void cancleCollection(final int postion) {
		HttpAsyncTask task = new HttpAsyncTask(context, Response.class,
				new AsyncUpdate() {

					@Override
					public void updateViewsFromAgreement(int agreement,
							Object result) {

					}

					@Override
					public void updateViews(Object result) {
						if (result == null) {
							MyToast.showMessage(context, R.string.net_error);
						} else {

							Response response = (Response) result;

							if (response.isFlag()) {

								data.get(postion).setCollectStatus("1");
								MyToast.showMessage(context, "已取消收藏");
								QuestionAdapter.this.updateViews(data);

							} else {
								MyToast.showMessage(context, "失败，请稍后再试");
							}

						}

					}
				});

		task.setSingleTaskAndShowProgressDialog(true);

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("studentId", data.get(postion).getQuserid());
		map.put("qid", data.get(postion).getId() + "");

		task.send(
				PostUrl.getUrl("http://app.example",
						"/api/kdycolection/cancelColection.do"), map);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QuestionBean item = data.get(position);

		// Rows are recycled, so every branch below resets visibility, text and listeners; any
		// value left unset would carry over from an earlier question.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.question_item_view, null);
		}

		LinearLayout itemBtn = ViewHolder.get(convertView,
				R.id.item);
		// The row stores its bean so the row click handlers read the question from the view, not
		// from the loop variable.
		itemBtn.setTag(item);

		TextView id = ViewHolder.get(convertView, R.id.quest_id);

		ImageView icon = ViewHolder.get(convertView,
				R.id.sc_km_icon);
		selectIcon(icon, item.getSubject());

		ImageView star = ViewHolder.get(convertView, R.id.sc_btn);

		String scState = item.getCollectStatus();

		// "1" means not a favourite. Any other value, such as the "0" set by saveCollection, draws
		// the star as selected. getCollectStatus must not be null here.
		if (scState.equals("1")) {
			star.setSelected(false);
		} else {
			star.setSelected(true);
		}
		// The position is kept in the tag so the one listener reads the current index when
		// clicked.
		star.setTag(position);
		star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position = (Integer) v.getTag();

				// Chooses the request from the status at click time: "1" adds a favourite,
				// anything else removes it.
				if (data.get(position).getCollectStatus().equals("1")) {
					saveCollection(position);
				} else {
					cancleCollection(position);
				}
				// Redraws at once, before the reply; the star changes only when the callback
				// updates collectStatus.
				notifyDataSetChanged();
			}
		});

		TextView time = ViewHolder
				.get(convertView, R.id.quest_time);

		TextView content = ViewHolder.get(convertView,
				R.id.q_content);

		TextView state = ViewHolder.get(convertView, R.id.q_state);

		ImageView pic1 = ViewHolder.get(convertView, R.id.pic1);
		ImageView pic2 = ViewHolder.get(convertView, R.id.pic2);

		// A null thumbnail hides the image; otherwise the small image loads and the tag keeps the
		// full picture name for the viewer.
		String thumb1 = item.getThumb1();
		if (thumb1 != null) {
			pic1.setVisibility(View.VISIBLE);
			mImageLoader.displayImage("http://app.example/upload/kdy/" + thumb1, pic1);
			pic1.setTag(item.getPicture1());
			pic1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent imgIntent = new Intent(context, PicActivity.class);
					imgIntent.putExtra("url",
							"http://app.example/upload/kdy/" + v.getTag());
					imgIntent.putExtra("look", true);
					context.startActivity(imgIntent);
				}
			});
		} else {
			pic1.setVisibility(View.GONE);
		}

		String thumb2 = item.getThumb2();
		if (thumb2 != null) {
			pic2.setVisibility(View.VISIBLE);
			pic2.setTag(item.getPicture2());

			pic2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent imgIntent = new Intent(context, PicActivity.class);
					imgIntent.putExtra("url",
							"http://app.example/upload/kdy/" + v.getTag());
					imgIntent.putExtra("look", true);
					context.startActivity(imgIntent);
				}
			});

			mImageLoader.displayImage("http://app.example/upload/kdy/" + thumb2, pic2);
		} else {
			pic2.setVisibility(View.GONE);
		}

		RelativeLayout voiceBtn = ViewHolder.get(convertView,
				R.id.voice_btn);
		TextView length = ViewHolder.get(convertView,
				R.id.voice_length);
		final ImageView lb = ViewHolder.get(convertView, R.id.lb);

		// The clip button shows only when a voice file exists, with its length followed by two
		// apostrophes, for example 12 becomes 12''.
		String voice = item.getVoice();
		if (voice != null) {
			voiceBtn.setVisibility(View.VISIBLE);
			length.setText(item.getVoiceLength() + "''");
		} else {
			voiceBtn.setVisibility(View.GONE);
		}

		voiceBtn.setTag(voice);
		voiceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The file name comes from the tag so a recycled row plays the clip it is bound to
				// now.
				final String vioceFile = (String) v.getTag();

				// Stops the earlier animation and restores its still icon before a new one starts,
				// even if it was in another row.
				if (itf != null) {
					handler.removeCallbacks(itf);
					itf.getVoiceLb().setImageResource(
							R.drawable.chatto_voice_playing);
				}
				// Starts at frame 1, so the first tick shows frame 2 (see playVoiceItf.run).
				itf = new playVoiceItf(lb, 1);
				// Only file names containing ".mp3" are fetched, played and animated.
				if (vioceFile.contains(".mp3")) {
					handler.postDelayed(itf, 300);

					// 在后台线程中播放音频
					AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

						@Override
						protected Object doInBackground(Object... params) {

							// Runs on the AsyncTask's worker thread because playMusic calls the
							// blocking prepare() on a network address.
							playMusic(
									"http://app.example/upload/kdy/" + vioceFile, lb);

							return null;
						}

					};
					task.execute();
				}

			}
		});

		Button pjBtn = ViewHolder.get(convertView, R.id.pj_btn);
		// The question id as a string; the withdraw, rate and view-rating handlers read it from
		// this tag.
		pjBtn.setTag(item.getId() + "");

		// Text from DateUtil comparing the current time with the question's time string.
		String timeStr = DateUtil.getTimeCompare(DateUtil.now(),
				item.getQtimeString());
		time.setText(timeStr);

		id.setText(item.getQno().toString());
		String c = item.getContent();
		// Null content shows as empty text with the view hidden, so recycled rows do not keep old
		// text.
		if (c == null) {
			c = "";
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
		}

		content.setText(c);

		int qstatus = item.getQstatus();

		// qstatus decides the label, its colour, the action button and what a row tap does.
		// Statuses 0–2 open the detail screen for result with code 1; 3–5 open the teacher chat
		// through getNetMsg. Any other value leaves the recycled row's label and listeners
		// unchanged.
		switch (qstatus) {
		case 0:// 已撤销
			pjBtn.setVisibility(View.GONE);
			state.setTextColor(content.getResources().getColor(
					R.color.select_head_font));

			state.setText("已撤销");

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question", item);
					Intent intent = new Intent(context,
							QuestionMsgActivity.class);
					intent.putExtras(bundle);
					((MyQuestionActvity) context).startActivityForResult(
							intent, 1);

				}
			});

			break;
		case 1:// 待认领
			state.setTextColor(content.getResources()
					.getColor(R.color.ys_green));
			pjBtn.setText("撤销问题");
			// Both waiting states (1 and 2) let the student withdraw; success triggers
			// listener.updataViews.
			pjBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					cancleQuestion((String) v.getTag());

				}
			});

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question", item);
					Intent intent = new Intent(context,
							QuestionMsgActivity.class);
					intent.putExtras(bundle);
					((MyQuestionActvity) context).startActivityForResult(
							intent, 1);

				}
			});

			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待认领");
			break;
		case 2:// 待老师解决
			state.setTextColor(content.getResources()
					.getColor(R.color.ys_green));
			pjBtn.setText("撤销问题");
			pjBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancleQuestion((String) v.getTag());
				}
			});

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putSerializable("question", item);
					Intent intent = new Intent(context,
							QuestionMsgActivity.class);
					intent.putExtras(bundle);
					((MyQuestionActvity) context).startActivityForResult(
							intent, 1);

				}
			});

			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待解答");
			break;
		case 3:// 老师解决中
			pjBtn.setVisibility(View.GONE);
			state.setTextColor(content.getResources().getColor(
					R.color.select_head_font));

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();

					getNetMsg(item.getTeacherId(), item.getQuserid());

				}
			});

			state.setText("解答中");
			break;
		case 4:// 待评价
			state.setTextColor(content.getResources().getColor(
					R.color.blue_press));
			pjBtn.setText("评价");
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("待评价");

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();

					getNetMsg(item.getTeacherId(), item.getQuserid());

				}
			});

			// Opens the rating screen for result with request code 99, passing the question id
			// from the button tag.
			pjBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(context, PjActivity.class);
					intent.putExtra("id", (String) v.getTag());
					((MyQuestionActvity) context).startActivityForResult(
							intent, 99);
				}
			});

			break;
		case 5:// 已解决
			state.setTextColor(content.getResources().getColor(
					R.color.notice_red));
			pjBtn.setText("查看评价");
			pjBtn.setVisibility(View.VISIBLE);
			state.setText("解答完毕");

			// The view-rating screen starts with plain startActivity, so nothing is returned to
			// the list.
			pjBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(context, PjMsgActivity.class);
					intent.putExtra("id", (String) v.getTag());
					context.startActivity(intent);
				}
			});

			itemBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					QuestionBean item = (QuestionBean) v.getTag();
					getNetMsg(item.getTeacherId(), item.getQuserid());

				}
			});

			break;
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in as the id, so ids do not stay the same when the list changes.
		return position;
	}

	/**
	 * Plays a remote clip on the shared player: stop if playing, reset, set source, prepare,
	 * start. reset is needed so setDataSource is accepted after an earlier clip.
	 */
	private void playMusic(String name, final ImageView lb) {
		
		Uri uri = Uri.parse(name);
		
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(context, uri);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// When the clip ends, the still icon comes back and the current itf stops repeating.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							lb.setImageResource(R.drawable.chatto_voice_playing);
							handler.removeCallbacks(itf);
						}
					});

		} catch (Exception e) {
			// Any failure from reset through start is caught here. The UI work is posted to the
			// Handler because this runs on the worker thread.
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
	 * Speaker animation that shows one of three frames per tick and reposts itself every 300 ms
	 * until removed from the Handler.
	 */
	class playVoiceItf implements Runnable {

		private ImageView voiceLb;

		/**
		 * Current frame, from 1 to 3; the constructor's value is the frame before the first one
		 * drawn.
		 */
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
			// Advances and wraps: starting from 1, ticks show 2, 3, 1, 2, …
			if (voicePlayAmp == 3) {
				voicePlayAmp = 1;
			} else {
				voicePlayAmp += 1;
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

			// Reposts itself; only handler.removeCallbacks(itf) on a new tap, on completion or on
			// error ends the loop.
			handler.postDelayed(this, 300);
		}

	}

	/**
	 * Asks the server to withdraw the question with this id. On success it lets the owner reload
	 * through RefreshUI; on failure it shows the server's message.
	 */
	public void cancleQuestion(String id) {

		HttpAsyncTask task = new HttpAsyncTask(context, Response.class,
				new AsyncUpdate() {

					@Override
					public void updateViewsFromAgreement(int agreement,
							Object result) {

					}

					@Override
					public void updateViews(Object result) {
						if (result == null) {
							MyToast.showMessage(context, R.string.net_error);
						} else {

							Response response = (Response) result;

							if (response.isFlag()) {

								MyToast.showMessage(context, "问题已撤销");
								listener.updataViews();

							} else {
								MyToast.showMessage(context, response.getMsg());
							}

						}

					}
				});

		task.setSingleTaskAndShowProgressDialog(true);

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("questionId", id);

		task.send(
				PostUrl.getUrl("http://app.example",
						"/api/kdyquestion/cancelQuestion.do"), map);

	}

	/**
	 * Implemented by the list's owner to fetch the questions again after a withdrawal.
	 */
	public interface RefreshUI {
		public void updataViews();
	}

	/**
	 * Sets the icon for the subject name. km must not be null, and a name that matches none leaves
	 * the recycled image unchanged.
	 */
	public void selectIcon(ImageView img, String km) {

		if (km.equals("语文"))
			img.setImageResource(R.drawable.yw);
		else if (km.equals("数学"))
			img.setImageResource(R.drawable.sx_km);
		else if (km.equals("英语"))
			img.setImageResource(R.drawable.eng);
		else if (km.equals("物理"))
			img.setImageResource(R.drawable.wl);
		else if (km.equals("化学"))
			img.setImageResource(R.drawable.hx);
		else if (km.equals("地理"))
			img.setImageResource(R.drawable.dl);
		else if (km.equals("生物"))
			img.setImageResource(R.drawable.sw);
		else if (km.equals("历史"))
			img.setImageResource(R.drawable.ls);
		else if (km.equals("政治"))
			img.setImageResource(R.drawable.zz);
		else if (km.equals("咨询"))
			img.setImageResource(R.drawable.zx);
	}

}
