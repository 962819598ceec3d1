/*
 * Lists the student's collected questions one page at a time, keyed by the stored telephone number
 * and a page offset. Pull-down, an adapter callback and a 99 result from a child screen all reset
 * to page 0, while pull-up advances one page. Every response comes back through updateViews, which
 * replaces the list for page 0 and appends for later pages. A MediaPlayer created here is shared
 * with the adapter, and onDestroy stops it along with the adapter's animation runnable.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.UnitTransformUtil;
import com.student.base.view.PullToRefreshView;
import com.student.workspace.mine.response.QuestionBean;
import com.student.workspace.mine.response.ScQuestionResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description 问题收藏
 */
@ContentView(R.layout.select_km_view)
public class ScActivity extends BaseActivity {
    @ViewInject(R.id.title_left)
    RelativeLayout backBtn;
    @ViewInject(R.id.title_include)
    TextView title;
    @ViewInject(R.id.listview)
    ListView listView;
    @ViewInject(R.id.pullrefresh_view)
    PullToRefreshView scRefresh;

    /**
     * Handed to the adapter so it can ask for a reload from page 0, the same as a pull-down.
     */
    ScQuestionAdapter.RefreshUI listener;
    ScQuestionAdapter adapter;
    /**
     * Telephone number from shared preferences, sent as studentId; empty if none is stored.
     */
    String phone;
    /**
     * Reset to 0 on pull-down or a 99 result, increased by one for each pull-up and stepped back
     * when that pull-up fails. The request always sends this field.
     */
    int offset = 0;
    /**
     * The reference is replaced on page-0 loads and on a 99 result, so code must read it from this
     * field rather than keep an older copy.
     */
    List<QuestionBean> questionData;

    /**
     * Shared with the adapter for voice playback and released in onDestroy.
     */
    MediaPlayer mMediaplayer;
    @Override
    protected void initView() {
        ViewUtils.inject(this);
        backBtn.setVisibility(View.VISIBLE);
        title.setText("我的收藏");

        mMediaplayer=new MediaPlayer();

        phone = SharedUtil.getString(this, "telephone", "");

        listener = new ScQuestionAdapter.RefreshUI() {
            @Override
            public void updataViews() {
                offset = 0;
                getCollectionQue(offset,false);
                // Clears the lock that an empty or missing page sets, so paging can resume.
                scRefresh.setDownLock(false);
            }
        };
        scRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                offset = 0;
                getCollectionQue(offset,false);
                scRefresh.setDownLock(false);
            }
        });
        scRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                offset++;
                getCollectionQue(offset,false);
            }
        });

        questionData = new ArrayList<QuestionBean>();
        adapter = new ScQuestionAdapter(this, questionData,mMediaplayer, listener);
        listView.setDividerHeight(UnitTransformUtil.dip2px(this, 15));
        listView.setAdapter(adapter);
        // Only this first load shows a progress dialog; refreshes pass false.
        getCollectionQue(offset,true);

    }


    /**
     * Posts studentId and offset. This activity is the AsyncUpdate, so the response lands in
     * updateViews, which uses the offset field, not pageId, to decide between replacing and
     * appending. Callers therefore pass the field.
     */
    public void getCollectionQue(int pageId,boolean isShowProgress) {
        HttpAsyncTask task = new HttpAsyncTask(this, ScQuestionResponse.class,
                this);
        task.setSingleTaskAndShowProgressDialog(isShowProgress);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("studentId", phone);
        map.put("offset", pageId + "");
        task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdycolection/getColection.do"),
                map);
    }

    /**
     * select_submit is bound too but falls to default and does nothing.
     */
    @OnClick({R.id.title_left, R.id.select_submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void updateViewsFromAgreement(int agreement, Object result) {

    }

    @Override
    public void updateViews(Object result) {
        // Both indicators are completed whichever pull started the request.
        scRefresh.onFooterRefreshComplete();
        scRefresh.onHeaderRefreshComplete();
        if (result == null) {
            // A failed pull-up asks for the same page again next time.
            if (offset > 0) offset--;
            MyToast.showMessage(this, R.string.net_error);
        } else {
            ScQuestionResponse response = (ScQuestionResponse) result;
            if (response.isFlag()) {
                List<QuestionBean> allBean = response.getData();
                // A null data list locks the view with setDownLock(true) and leaves the shown list
                // unchanged.
                if (allBean == null) {
                    scRefresh.setDownLock(true);
                    MyToast.showMessage(this, "无数据");
                } else if (allBean.size() > 0) {
                    // Offset 0 with 10 rows replaces the list, while offset 2 with 10 rows appends
                    // them to those already shown.
                    if (offset == 0) {
                        questionData = allBean;
                    } else {
                        questionData.addAll(allBean);
                    }
                    adapter.updateViews(questionData);

                } else {
                    // An empty first page empties the list.
                    if (offset == 0) {
                        questionData = allBean;
                        adapter.updateViews(questionData);
                    }
                    scRefresh.setDownLock(true);
                    MyToast.showMessage(this, "无数据");
                }
            } else {
                // A false flag also undoes the page step, as a network failure does, and shows the
                // server's message.
                if (offset > 0) offset--;
                MyToast.showMessage(this, response.getMsg());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent is ignored even with code 99, so the child screen must return one.
        if (data == null) {
            return;
        }
        // Code 99 means the child changed a collection, so the list reloads from page 0 and paging
        // is unlocked.
        if (resultCode == 99) {
            offset = 0;
            questionData = new ArrayList<QuestionBean>();
            getCollectionQue(offset,false);
            scRefresh.setDownLock(false);

        }
    }

    @Override
    protected void onDestroy() {
        if(mMediaplayer!=null && mMediaplayer.isPlaying()){
            mMediaplayer.stop();
        }
        mMediaplayer.release();
        // Reads the adapter's handler and runnable fields directly to stop its voice animation
        // before the screen goes away.
        adapter.handler.removeCallbacks(adapter.itf);
        super.onDestroy();
    }
}
