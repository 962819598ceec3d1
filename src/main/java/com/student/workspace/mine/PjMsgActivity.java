/*
 * Shows a rating already given for the item named by the "id" intent extra, read-only. initView
 * gathers the star views and then calls getQuestion, which posts the id. updateViews reads the
 * level, comment text, comment time and reply from the returned map and fills the views. The back
 * button is the only action.
 */
package com.student.workspace.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.plmsg_view)
public class PjMsgActivity extends BaseActivity {

	@ViewInject(R.id.img1)
	ImageView img1;
	@ViewInject(R.id.img2)
	ImageView img2;
	@ViewInject(R.id.img3)
	ImageView img3;
	@ViewInject(R.id.img4)
	ImageView img4;
	@ViewInject(R.id.img5)
	ImageView img5;

	@ViewInject(R.id.star_result)
	TextView result;
	/**
	 * Set from the server's "level" once the response arrives; refreshStar reads it.
	 */
	int num = 0;
	List<ImageView> stars;
	@ViewInject(R.id.comment)
	TextView comment;
	@ViewInject(R.id.re_comment)
	TextView reComment;
	@ViewInject(R.id.time)
	TextView time;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		stars = new ArrayList<ImageView>();
		stars.add(img1);
		stars.add(img2);
		stars.add(img3);
		stars.add(img4);
		stars.add(img5);
		// The request is sent only after the star list is built, because updateViews calls
		// refreshStar, which indexes it.
		getQuestion();
	}

	@Override
	public void updateViewsFromAgreement(int agreementType, Object result) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			ObjectResponse response = (ObjectResponse) result;
			if (response.isFlag()) {
				Map<String, Object> data = (Map<String, Object>) response
						.getData();
				// Parses level through toString, so either 4 or "4" becomes 4; a non-numeric value
				// throws here.
				num = Integer.valueOf(data.get("level").toString());
				refreshStar();
				// Levels up to 3 show badComment, level 4 shows comment, and any higher level
				// shows comment with the top label.
				if (num <= 3) {
					this.result.setText("差评！");
					comment.setText(data.get("badComment").toString());
				} else if (num == 4) {
					this.result.setText("中评！");
					comment.setText(data.get("comment").toString());
				} else {
					this.result.setText("好评！");
					comment.setText(data.get("comment").toString());
				}
				// A missing time is shown as an empty string rather than failing on toString.
				Object ct = data.get("commentTimeString");
				if (ct == null)
					ct = "";
				time.setText(ct.toString());
				Object reply = data.get("reply");
				String rep;
				// A null reply and an empty reply both fall back to the same placeholder text.
				if (reply == null) {
					rep = "【评价回复】暂无评论！";
				} else {
					if (reply.equals("")) {
						rep = "【评价回复】暂无评论！";
					} else {
						rep = "【评价回复】" + reply.toString();
					}
				}
				reComment.setText(rep);

			} else {
				MyToast.showMessage(this, response.getMsg());

			}
		}
	}

	public void getQuestion() {
		HttpAsyncTask asyncTask = new HttpAsyncTask(this, ObjectResponse.class,
				this);
		asyncTask.setSingleTaskAndShowProgressDialog(true);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", getIntent().getStringExtra("id"));
		String url = PostUrl.getUrl("http://api.example",
				"/vma-kdy/kdyquestion/getQuestion.do");
		asyncTask.send(url, paramsMap);

	}

	@OnClick({ R.id.title_left })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;

		}
	}

	/**
	 * Selects the first num stars and clears the rest; a level above 5 from the server would index
	 * past the five stars.
	 */
	public void refreshStar() {
		for (int i = 0; i < num; i++) {
			stars.get(i).setSelected(true);
		}
		if (num < 5) {
			for (int i = num; i < 5; i++) {
				stars.get(i).setSelected(false);
			}
		}
	}

}
