/*
 * Shows one question passed in the launching Intent under "question" as a QuestionBean: its
 * subject icon, relative time, number, text, up to two thumbnails and an optional voice clip, plus
 * a status label and action button chosen from the question's status code. The star saves or
 * removes the question from the student's collection on the server, and the action button can
 * revoke the question; each success reports result code 99 so the previous screen can reload.
 * Voice playback shares one MediaPlayer and one Handler. A tap starts a frame-cycling Runnable on
 * the Handler and plays the file on a background task, and completion, failure, a new tap or
 * onDestroy stops the frames.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.activity.BaseActivity;
import com.student.base.http.AsyncUpdate;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.DateUtil;
import com.student.base.util.MyToast;
import com.student.workspace.home.PicActivity;
import com.student.workspace.mine.response.QuestionBean;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.question_msg_view)
public class QuestionMsgActivity extends BaseActivity {

    /**
     * Fields are bound by ViewUtils.inject at the start of initView, so no view field may be
     * touched before that call.
     */
    @ViewInject(R.id.title_left)
    RelativeLayout backBtn;
    @ViewInject(R.id.title_include)
    TextView title;
    @ViewInject(R.id.sc_km_icon)
    ImageView icon;
    @ViewInject(R.id.quest_time)
    TextView time;
    @ViewInject(R.id.quest_id)
    TextView QuestId;
    @ViewInject(R.id.q_state)
    TextView state;
    @ViewInject(R.id.pic1)
    ImageView pic1;
    @ViewInject(R.id.pic2)
    ImageView pic2;
    @ViewInject(R.id.q_content)
    TextView content;
    @ViewInject(R.id.voice_btn)
    RelativeLayout voiceBtn;
    @ViewInject(R.id.voice_length)
    TextView length;
    @ViewInject(R.id.pj_btn)
    Button pjBtn;
    @ViewInject(R.id.sc_btn)
    ImageView star;
    @ViewInject(R.id.lb)
    ImageView lb;
    /**
     * Shared ImageLoader instance used for both thumbnails.
     */
    private ImageLoader mImageLoader;

    /**
     * Question shown on this screen, read once in initView. Its collect status is updated in place
     * after each successful save or cancel, so the star's next tap sends the opposite request.
     */
    QuestionBean item;

    /**
     * Created in initView on the main thread. It drives the icon frames and carries the failure
     * handling from the background playback back to the views.
     */
    Handler handler;
    /**
     * Animation runnable of the current or last tap. It is kept so a later tap, completion,
     * failure or onDestroy can remove it from the handler.
     */
    playVoiceItf itf;

    /**
     * Intent reused as the result payload for both collection calls. Being non-null matters
     * because ScActivity's onActivityResult returns early on a null Intent.
     */
    Intent data = new Intent();
    /**
     * Single player reused for every tap. playMusic resets it before each clip and onDestroy
     * releases it.
     */
    private MediaPlayer mMediaPlayer;
    @Override
    protected void initView() {
        ViewUtils.inject(this);
        mImageLoader = ImageLoader.getInstance();
        handler = new Handler();
        mMediaPlayer = new MediaPlayer();
        backBtn.setVisibility(View.VISIBLE);
        title.setText("问题详情");

        // The extra must be present, since every later step reads item.
        item = (QuestionBean) this.getIntent().getSerializableExtra("question");
        String scState = item.getCollectStatus();
        // On this screen "0" marks a collected question with the star selected and "1" an
        // uncollected one, and a missing status is stored as "0". A tap sends save when the status
        // is "1" and cancel otherwise. For example, status "1" calls saveCollection, which on
        // success stores "0" and selects the star, so the next tap cancels.
        if(scState==null){
            item.setCollectStatus("0");
            star.setSelected(true);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getCollectStatus().equals("1")) {
                        saveCollection();
                    } else {
                        cancleCollection();
                    }
                }
            });
        }else{
            if (scState.equals("1")) {
                star.setSelected(false);
            } else {
                star.setSelected(true);
            }
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getCollectStatus().equals("1")) {
                        saveCollection();
                    } else {
                        cancleCollection();
                    }
                }
            });

        }

        // The subject string picks the icon; see selectIcon.
        selectIcon(icon, item.getSubject());

        // Each thumbnail is loaded from the upload path with its name appended. The view's tag
        // holds the full picture name, which onClick passes to lookBigPic. A null thumbnail hides
        // the view.
        String thumb1 = item.getThumb1();
        if (thumb1 != null) {
            pic1.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(
                    "http://api.example/upload/kdy/" + thumb1, pic1);
            pic1.setTag(item.getPicture1());
        } else {
            pic1.setVisibility(View.GONE);
        }
        String thumb2 = item.getThumb2();
        if (thumb2 != null) {
            pic2.setVisibility(View.VISIBLE);
            pic2.setTag(item.getPicture2());
            mImageLoader.displayImage(
                    "http://api.example/upload/kdy/" + thumb2, pic2);
        } else {
            pic2.setVisibility(View.GONE);
        }

        // The clip row shows only when the bean has a voice name. The label is the length followed
        // by two apostrophes, so 12 shows as 12''.
        String voice = item.getVoice();
        if (voice != null) {
            voiceBtn.setVisibility(View.VISIBLE);

            length.setText(item.getVoiceLength() + "''");
        } else {
            voiceBtn.setVisibility(View.GONE);
        }
        // The tag carries the clip name to the click listener below.
        voiceBtn.setTag(voice);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String vioceFile = (String) v.getTag();
                // The previous animation is removed and its icon set back to the still image
                // before a new one starts, so repeated taps do not stack runnables on the icon.
                if (itf != null) {
                    handler.removeCallbacks(itf);
                    itf.getVoiceLb().setImageResource(
                            R.drawable.chatto_voice_playing);
                }
                // The counter starts at 1, so the first run shows frame 2 (see playVoiceItf.run).
                itf = new playVoiceItf(lb, 1);
                // Only names containing ".mp3" are fetched, played and animated. playMusic runs on
                // a background thread because prepare() blocks until the remote file is ready.
                if (vioceFile.contains(".mp3") ) {
                    // The first frame change comes 300 ms after the tap, matching the 300 ms
                    // repost in run.
                    handler.postDelayed(itf, 300);
                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(
                                Object... params) {
                            playMusic(
                                    "http://api.example/upload/kdy/" + vioceFile, lb);
                            return null;
                        }

                    };
                    task.execute();

                }

            }
        });

        // The time label is DateUtil's comparison of now with the question's time string.
        String timeStr = DateUtil.getTimeCompare(DateUtil.now(),
                item.getQtimeString());
        time.setText(timeStr);

        // A null content hides the text view and is replaced by an empty string before setText.
        String c = item.getContent();
        if (c == null) {
            c = "";
            content.setVisibility(View.GONE);
        }else{
        	content.setVisibility(View.VISIBLE);
        }
        content.setText(c);

        QuestId.setText(item.getQno());
        // The status code picks label, colour and button. 0 is revoked with the button hidden. 1
        // (awaiting claim) and 2 (awaiting answer) offer revoking. 3 (being answered) hides the
        // button. 4 (awaiting rating) shows a rate button, and 5 (answered) shows a view-rating
        // button. Any other code leaves the layout's defaults.
        int qstatus = item.getQstatus();
        switch (qstatus) {
            case 0:
                pjBtn.setVisibility(View.GONE);
                state.setTextColor(content.getResources().getColor(
                        R.color.select_head_font));
                state.setText("已撤销");
                break;
            case 1:
                state.setTextColor(content.getResources().getColor(
                        R.color.ys_green));
                pjBtn.setText("撤销问题");
                // Revoking goes through cancleQuestion, which closes the screen on success.
                pjBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleQuestion((String) v.getTag());
                    }
                });
                pjBtn.setVisibility(View.VISIBLE);
                state.setText("待认领");
                break;
            case 2:
                state.setTextColor(content.getResources().getColor(
                        R.color.ys_green));
                pjBtn.setText("撤销问题");
                pjBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancleQuestion((String) v.getTag());
                    }
                });
                pjBtn.setVisibility(View.VISIBLE);
                state.setText("待解答");
                break;
            case 3:
                pjBtn.setVisibility(View.GONE);
                state.setTextColor(content.getResources().getColor(
                        R.color.select_head_font));
                state.setText("解答中");
                break;
            case 4:
                state.setTextColor(content.getResources().getColor(
                        R.color.blue_press));
                pjBtn.setText("评价");
                pjBtn.setVisibility(View.VISIBLE);
                state.setText("待评价");
                pjBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                break;
            case 5:
                state.setTextColor(content.getResources().getColor(
                        R.color.notice_red));
                pjBtn.setText("查看评价");
                pjBtn.setVisibility(View.VISIBLE);
                state.setText("解答完毕");
                pjBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }

    }

    /**
     * Posts the question's user id as studentId and its id as qid to the save endpoint, with a
     * single-task progress dialog. On a true flag it stores "0", selects the star and sets result
     * 99. A null result (network failure) or a false flag only shows a toast and leaves the state
     * unchanged.
     */
    public void saveCollection() {
        HttpAsyncTask task = new HttpAsyncTask(this, Response.class,
                new AsyncUpdate() {

                    @Override
                    public void updateViewsFromAgreement(int agreement,
                                                         Object result) {

                    }

                    @Override
                    public void updateViews(Object result) {
                        if (result == null) {
                            MyToast.showMessage(QuestionMsgActivity.this,
                                    R.string.net_error);
                        } else {
                            Response response = (Response) result;
                            if (response.isFlag()) {
                                item.setCollectStatus("0");
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        "收藏成功");
                                star.setSelected(true);
                                // The result is set but the screen stays open, so a later cancel
                                // overwrites it with the same code.
                                setResult(99,data);
                            } else {
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        "收藏失败，请稍后再试");
                            }
                        }

                    }
                });
        task.setSingleTaskAndShowProgressDialog(true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("studentId", item.getQuserid());
        map.put("qid", item.getId()+"");
        task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdycolection/saveColection.do"),
                map);
    }

    /**
     * Same request shape as saveCollection, sent to the cancel endpoint. Success stores "1" and
     * clears the star, so the next tap saves again.
     */
    public void cancleCollection() {
        HttpAsyncTask task = new HttpAsyncTask(this, Response.class,
                new AsyncUpdate() {

                    @Override
                    public void updateViewsFromAgreement(int agreement,
                                                         Object result) {

                    }

                    @Override
                    public void updateViews(Object result) {
                        if (result == null) {
                            MyToast.showMessage(QuestionMsgActivity.this,
                                    R.string.net_error);
                        } else {
                            Response response = (Response) result;
                            if (response.isFlag()) {
                                item.setCollectStatus("1");
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        "已取消收藏");
                                star.setSelected(false);
                                setResult(99,data);
                            } else {
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        "失败，请稍后再试");
                            }
                        }

                    }
                });
        task.setSingleTaskAndShowProgressDialog(true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("studentId", item.getQuserid());
        map.put("qid", item.getId()+"");
        task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdycolection/cancelColection.do"),
                map);
    }

    /**
     * Posts the question's id as questionId. Success sets result 99 with a fresh non-null Intent
     * and closes the screen, while a false flag shows the server's own message.
     */
    public void cancleQuestion(String id) {
        HttpAsyncTask task = new HttpAsyncTask(this, Response.class,
                new AsyncUpdate() {

                    @Override
                    public void updateViewsFromAgreement(int agreement,
                                                         Object result) {
                    }

                    @Override
                    public void updateViews(Object result) {
                        if (result == null) {
                            MyToast.showMessage(QuestionMsgActivity.this,
                                    R.string.net_error);
                        } else {
                            Response response = (Response) result;
                            if (response.isFlag()) {
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        "问题已撤销");

                                Intent intent = new Intent();
                                setResult(99, intent);
                                finish();
                            } else {
                                MyToast.showMessage(QuestionMsgActivity.this,
                                        response.getMsg());
                            }
                        }

                    }
                });
        task.setSingleTaskAndShowProgressDialog(true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("questionId", item.getId()+"");
        task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdyquestion/cancelQuestion.do"),
                map);
    }

    /**
     * Frame animation for the voice icon. Each run advances a counter through 1, 2, 3 and back to
     * 1 and shows the matching frame. Starting from 1, the frames go f2, f3, f1, f2 and so on, one
     * every 300 ms.
     */
    class playVoiceItf implements Runnable {
        private ImageView voiceLb;
        int voicePlayAmp;

        public playVoiceItf(ImageView voiceLb, int voicePlayAmp) {
            this.voiceLb = voiceLb;
            this.voicePlayAmp = voicePlayAmp;
        }

        /**
         * Lets the next tap restore the still image on the same icon before replacing this
         * runnable.
         */
        public ImageView getVoiceLb() {
            return voiceLb;
        }

        @Override
        public void run() {
            // Wraps 3 back to 1; otherwise increments.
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
            // Reposts itself. It stops when playback completes, another tap removes it or the
            // screen is destroyed.
            handler.postDelayed(this, 300);
        }

    }

    @Override
    public void onDestroy() {
        // Stops playback and the animation and releases the player so neither outlives the screen.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // The player is released whether or not it was playing, so it must not be used after this
        // point.
        mMediaPlayer.release();
        handler.removeCallbacks(itf);
        super.onDestroy();
    }
    /**
     * 问题操作
     * @param qId 问题ID
     * @param url 地址
     * @param agreement
     */
    public void questionOpera(String qId,String url,int agreement){
        // agreement is handed to HttpAsyncTask and comes back in updateViewsFromAgreement, where
        // it picks the message: 1 for answer confirmed, 2 for question re-published, 3 for answer
        // finished. On a true flag each case sets result code 1 with extra "tag" true and closes
        // the screen. A false flag does nothing, and any other code is ignored.
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("questionId", qId);
        HttpAsyncTask task=new HttpAsyncTask(QuestionMsgActivity.this,agreement,ObjectResponse.class,
                new AsyncUpdate() {
                    @Override
                    public void updateViews(Object result) {}
                    @Override
                    public void updateViewsFromAgreement(int agreement, Object result) {
                        if(result==null){
                            MyToast.showMessage(QuestionMsgActivity.this,
                                    R.string.net_error);
                        }else{
                            switch (agreement) {
                                case 1: {
                                    ObjectResponse confirmR=(ObjectResponse)result;
                                    if(confirmR.isFlag()){
                                        MyToast.showMessage(QuestionMsgActivity.this, "问题确认解答");
                                        Intent intent = new Intent();
                                        intent.putExtra("tag", true);
                                        setResult(1, intent);
                                        finish();
                                    }
                                    break;
                                }
                                case 2: {
                                    ObjectResponse changeR=(ObjectResponse)result;
                                    if(changeR.isFlag()){
                                        MyToast.showMessage(QuestionMsgActivity.this, "问题已转发布");
                                        Intent intent = new Intent();
                                        intent.putExtra("tag", true);
                                        setResult(1, intent);
                                        finish();
                                    }
                                    break;
                                }
                                case 3: {
                                    ObjectResponse jdwbR=(ObjectResponse)result;
                                    if(jdwbR.isFlag()){
                                        // Case 3 reads coin_balance from the response data as a
                                        // map and puts it in the toast; a value of 30 reports a
                                        // balance of 30 coins.
                                        Map<String,Integer> data=(Map<String,Integer>) jdwbR.getData();
                                        MyToast.showMessage(QuestionMsgActivity.this, "解答完毕，您的余额为"+data.get("coin_balance")+"金币");
                                        Intent intent = new Intent();
                                        intent.putExtra("tag", true);
                                        setResult(1, intent);
                                        finish();
                                    }
                                    break;
                                }
                            default:
                                break;
                            }
                        }
                    }
                });
        task.setSingleTaskAndShowProgressDialog(true);
        task.setProgressMessage(R.string.progress_common);
        // url is a path that PostUrl.getUrl joins to the base address.
        task.send(PostUrl.getUrl("http://api.example", url), map);

    }

    /**
     * Runs on a background thread. stop/reset comes first so the player can be reused whatever
     * state it is in.
     */
    private void playMusic(String name, final ImageView lb) {

        Uri uri = Uri.parse(name);
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            // prepare blocks until the remote stream is ready, so start runs only after it
            // succeeds; any exception jumps to the catch.
            mMediaPlayer.setDataSource(this, uri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // The listener is set on each call after start. On completion it restores the still
            // icon and removes the frame runnable.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
                // Posted through the handler because this method runs on the background task's
                // thread and views must be changed on the main thread.
                public void run() {
                    lb.setImageResource(R.drawable.chatto_voice_playing);
                    handler.removeCallbacks(itf);
                    MyToast.showMessage(QuestionMsgActivity.this, "语音播放失败");
                }
            });
        }
    }

    @OnClick({R.id.title_left,R.id.pic1,R.id.pic2})
    public void onClick(View v) {
        // Back closes the screen. Either picture opens its full image using the name stored in its
        // tag during initView.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.pic1:
                lookBigPic((String) v.getTag());
                break;
            case R.id.pic2:
                lookBigPic((String) v.getTag());
                break;

            default:
                break;
        }
    }

    /**
     * Opens PicActivity with the upload path plus the name as "url" and "look" set to true.
     */
    public void lookBigPic(String url) {
        Intent imgIntent = new Intent(this, PicActivity.class);
        imgIntent.putExtra("url", "http://api.example/upload/kdy/" + url);
        imgIntent.putExtra("look", true);
        startActivity(imgIntent);
    }

    /**
     * Compares the subject exactly against ten names (Chinese, maths, English, physics, chemistry,
     * geography, biology, history, politics, consultation) and sets the matching drawable. Any
     * other name leaves the image unchanged.
     */
    public void selectIcon(ImageView img, String km) {
        if (km.equals("语文")) {
            img.setImageResource(R.drawable.yw);
        } else if (km.equals("数学")) {
            img.setImageResource(R.drawable.sx_km);
        } else if (km.equals("英语")) {
            img.setImageResource(R.drawable.eng);
        } else if (km.equals("物理")) {
            img.setImageResource(R.drawable.wl);
        } else if (km.equals("化学")) {
            img.setImageResource(R.drawable.hx);
        } else if (km.equals("地理")) {
            img.setImageResource(R.drawable.dl);
        } else if (km.equals("生物")) {
            img.setImageResource(R.drawable.sw);
        } else if (km.equals("历史")) {
            img.setImageResource(R.drawable.ls);
        } else if (km.equals("政治")) {
            img.setImageResource(R.drawable.zz);
        } else if (km.equals("咨询")) {
            img.setImageResource(R.drawable.zx);
        }
    }

    /**
     * Left empty because each request in this class supplies its own AsyncUpdate.
     */
    @Override
    public void updateViewsFromAgreement(int agreement, Object result) {

    }

    @Override
    public void updateViews(Object result) {
    }
}
