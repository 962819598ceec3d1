/*
 * Binds a list of chat messages to ListView rows: each row gets the left layout when its sender
 * equals peerName and the right layout otherwise, then shows the message as smiley-rendered text,
 * an image thumbnail that opens PicActivity when tapped, or a voice clip that plays when tapped.
 * All rows share one MediaPlayer, one Handler and the field itf holding the current playing-icon
 * animation, so tapping a clip cancels the last animation, starts a new one, and plays the clip on
 * a background AsyncTask. Playback completion or failure restores the still icon and removes the
 * animation callbacks.
 */
package com.student.workspace.msg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.json.JSONComplie;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.SmileUtils;
import com.student.base.util.ViewHolder;
import com.student.workspace.home.PicActivity;
import com.zalvolin.student.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 提问聊天信息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter { // ListView的适配器，负责把每一条数据适配到ListView的一个条目上
    /**
     * Kept by reference, not copied, so the caller's later changes appear only after
     * notifyDataSetChanged.
     */
    private List<EMMessage> coll;// 数据源
    /**
     * Recreated from ctx on every inflation in getView, not in the constructor.
     */
    private LayoutInflater mInflater;
    /**
     * A sender equal to peerName gets type 0 and the left layout. Every other sender gets the right
     * layout.
     */
    private String peerName;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * One player for the whole list, so starting a clip in any row stops the one already playing.
     */
    MediaPlayer mMediaPlayer;
    private Context ctx;// 应用程序上下文

    /**
     * Created in the constructor, so animation frames and the failure toast run on the
     * constructing thread's Looper.
     */
    Handler handler;

    /**
     * These values are returned by getItemViewType and must stay within 0 to getViewTypeCount() -
     * 1, as ListView requires.
     */
    public interface IMsgViewType {// 该接口用于定义布局的位置
        int IMVT_COM_MSG = 0;// 左
        int IMVT_TO_MSG = 1;// 右
    }

    public ChatMsgViewAdapter(Context context, List<EMMessage> coll, String peerName) {
        this.ctx = context;
        this.coll = coll;
        this.peerName = peerName;
        handler = new Handler();
        mImageLoader = ImageLoader.getInstance();
        mOptions = ImageUtils.getImagetxTeacherOption();
        mMediaPlayer = new MediaPlayer();
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted before
        // a row.
        return position;
    }

    // 每一个条目的类型，即是我发出去的消息，还是我收到的
    @Override
    public int getItemViewType(int position) {
        EMMessage entity = coll.get(position);
        // Example: with peerName "t1", a message from "t1" gives 0 and any other sender gives 1.
        if (entity.getFrom().equals(peerName)) {
            return IMsgViewType.IMVT_COM_MSG;
        } else {
            return IMsgViewType.IMVT_TO_MSG;
        }

    }

    // 条目类型总数
    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so ListView keeps separate recycle
        // pools for left and right rows.
        return 2;
    }

    /*
     * 当ListView每次滚动的时候
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage entity = coll.get(position);

        int type = getItemViewType(position);
        // A recycled convertView always comes from a row of the same view type, so it already has
        // the matching left or right layout and is only inflated when null.
        if (convertView == null) {
            mInflater = LayoutInflater.from(ctx);
            if (type == IMsgViewType.IMVT_COM_MSG) {// item为别人发的时加载该布局
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
        }

        // Both layouts are searched for the same ids, so each needs these views; the text and time
        // views are used on every row.
        final TextView content = ViewHolder.get(convertView, R.id.tv_chatcontent);
        final ImageView icon = ViewHolder.get(convertView, R.id.iv_userhead);
        final TextView time = ViewHolder.get(convertView, R.id.tv_sendtime);
        final TextView voiceTime = ViewHolder.get(convertView, R.id.tv_vioce_length);
        final ImageView img = ViewHolder.get(convertView, R.id.tv_img);
        final RelativeLayout imgBar = ViewHolder.get(convertView, R.id.tv_img_bar);
        final LinearLayout voiceInclude = ViewHolder.get(convertView, R.id.voice_include);
        final ImageView voice = ViewHolder.get(convertView, R.id.tv_voice);

        // The time shows on every fifth row by position, not by time gap: rows 0, 5 and 10 show
        // it, row 7 hides it. The else branch clears it because recycled rows keep their last
        // state.
        if (position % 5 == 0) {
            long millSec = entity.getMsgTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(millSec);
            time.setText(sdf.format(date));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setText("");
            time.setVisibility(View.GONE);
        }

        // Recycled rows keep earlier visibility, so each branch sets the visibility of the views
        // it relies on.
        if (entity.getType() == EMMessage.Type.IMAGE) {
            final ImageMessageBody imbody = (ImageMessageBody) entity.getBody();
            imgBar.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            voiceInclude.setVisibility(View.GONE);

            // display thumbnail image
            String file = imbody.getThumbnailUrl();
            if (file == null || file.equals("null")) {
                file = imbody.getLocalUrl();
                file = Uri.parse("file://" + file).toString();
            }

            String bigfile = imbody.getRemoteUrl();
            // The full-size image falls back to the thumbnail value, so a tap always has a URL to
            // open.
            if (bigfile == null || bigfile.equals("null")) {
                bigfile = file;
            }
            // The URL rides on the view tag, and the click listener reads it from the tapped view
            // at click time.
            imgBar.setTag(bigfile);

            imgBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent imgIntent = new Intent(ctx, PicActivity.class);
                    imgIntent.putExtra("url", (String) v.getTag());
                    imgIntent.putExtra("look", true);
                    ctx.startActivity(imgIntent);
                }
            });
            mImageLoader.displayImage(file, img, mOptions);
            // Avatar rule, repeated in every branch: sender "admin" gets a bundled drawable;
            // otherwise teacherIcon is used, falling back to studentIcon when empty. A value
            // containing "http" is loaded as given, anything else is appended to the fixed image
            // base address; an empty studentIcon leaves only that base address.
            if (entity.getFrom().equals("admin")) {
                icon.setImageResource(R.drawable.kf);
            } else {
                String iconFile = entity.getStringAttribute("teacherIcon", "");
                String myFile = entity.getStringAttribute("studentIcon", "");
                // Example: teacherIcon "b.png" loads the base plus "b.png"; teacherIcon empty and
                // studentIcon "a.png" loads the base plus "a.png".
                if (iconFile.equals("")) {
                    mImageLoader.displayImage("http://files.example/upload/images/" + myFile, icon, mOptions);
                } else {
                    if (iconFile.contains("http")) {
                        mImageLoader.displayImage(iconFile, icon, mOptions);
                    } else {
                        mImageLoader.displayImage("http://files.example/upload/images/" + iconFile, icon, mOptions);
                    }
                }
            }

        } else if (entity.getType() == EMMessage.Type.VOICE) {
            imgBar.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            voiceInclude.setVisibility(View.VISIBLE);
            final VoiceMessageBody body = (VoiceMessageBody) entity.getBody();
            // The length is followed by two apostrophes, so 12 shows as 12''.
            String len = body.getLength() + "''";
            voiceTime.setText(len);
            String file = body.getRemoteUrl();

            if (file == null || file.equals("null")) {
                file = body.getLocalUrl();
            }

            imgBar.setTag(file);

            imgBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final String vioceFile = (String) v.getTag();
                    // Before a new clip, the previous animation is cancelled and its row's icon
                    // returns to the still image, so only one row animates.
                    if (itf != null) {
                        handler.removeCallbacks(itf);
                        itf.getVoiceLb().setImageResource(R.drawable.chatto_voice_playing);
                    }
                    // Starts at frame 1 and first runs after 300 ms, so the frames go 2, 3, 1, 2
                    // and so on until removed.
                    itf = new playVoiceItf(voice, 1);
                    handler.postDelayed(itf, 300);

                    // prepare() blocks while the source loads, so playback setup runs off the main
                    // thread.
                    AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {

                            // voice is this row's icon view, captured when the row was bound; the
                            // tag supplies the clip path.
                            playMusic(vioceFile, voice);
                            return null;
                        }
                    };
                    task.execute();

                }
            });
            if (entity.getFrom().equals("admin")) {
                icon.setImageResource(R.drawable.kf);
            } else {
                String iconFile = entity.getStringAttribute("teacherIcon", "");
                String myFile = entity.getStringAttribute("studentIcon", "");
                if (iconFile.equals("")) {
                    mImageLoader.displayImage("http://files.example/upload/images/" + myFile, icon, mOptions);
                } else {
                    if (iconFile.contains("http")) {
                        mImageLoader.displayImage(iconFile, icon, mOptions);
                    } else {
                        mImageLoader.displayImage("http://files.example/upload/images/" + iconFile, icon, mOptions);
                    }
                }
            }

        } else {
            imgBar.setVisibility(View.GONE);

            content.setVisibility(View.VISIBLE);
            TextMessageBody txtBody = (TextMessageBody) entity.getBody();
            String msg = txtBody.getMessage();

            Map<String, Object> msgMap = JSONComplie.jsonToMap(msg);
            if (msgMap == null) {
                if (entity.getFrom().equals("admin")) {
                    icon.setImageResource(R.drawable.kf);
                } else {
                    String iconFile = entity.getStringAttribute("teacherIcon", "");
                    mImageLoader.displayImage(iconFile.contains("http") ? iconFile : "http://files.example/upload/images/"
                            + (iconFile.equals("") ? entity.getStringAttribute("studentIcon", "") : iconFile), icon, mOptions);
                }
                Spannable span = SmileUtils.getSmiledText(ctx, msg);
                content.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                Spannable span = SmileUtils.getSmiledText(ctx, msgMap.get("content").toString());
                content.setText(span, TextView.BufferType.SPANNABLE);
                if (entity.getFrom().equals("admin")) {
                    icon.setImageResource(R.drawable.kf);
                } else {
                    String iconFile = entity.getStringAttribute("teacherIcon", "");
                    String myFile = entity.getStringAttribute("studentIcon", "");
                    if (iconFile.equals("")) {
                        mImageLoader.displayImage("http://files.example/upload/images/" + myFile, icon, mOptions);
                    } else {
                        if (iconFile.contains("http")) {
                            mImageLoader.displayImage(iconFile, icon, mOptions);
                        } else {
                            mImageLoader.displayImage("http://files.example/upload/images/" + iconFile, icon, mOptions);
                        }
                    }
                }

            }
            content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    private void playMusic(String name, final ImageView lb) {
        Uri uri = Uri.parse(name);
        try {
            // A clip still playing from another row is stopped first.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset returns the player to its idle state, where setDataSource is allowed, whatever
            // state the previous clip left it in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(ctx, uri);

            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // The listener reads itf when the clip ends, so it stops whichever animation is
            // current at that moment.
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
                public void run() {
                    lb.setImageResource(R.drawable.chatto_voice_playing);
                    handler.removeCallbacks(itf);
                    MyToast.showMessage(ctx, "语音播放失败");
                }
            });
        }
    }

    /**
     * The single live animation; null until the first voice tap, then replaced on every tap.
     */
    playVoiceItf itf;

    /**
     * Cycles a voice icon through three playing frames every 300 ms; it reposts itself and stops
     * only when removed from handler.
     */
    class playVoiceItf implements Runnable {
        int voicePlayAmp;
        private ImageView voiceLb;

        public playVoiceItf(ImageView voiceLb, int voicePlayAmp) {
            this.voiceLb = voiceLb;
            this.voicePlayAmp = voicePlayAmp;
        }

        public ImageView getVoiceLb() {
            return voiceLb;
        }

        @Override
        public void run() {
            // Example: amp 3 wraps to 1 and shows frame f1; amp 1 becomes 2 and shows f2.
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
}
