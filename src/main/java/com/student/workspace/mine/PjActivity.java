/*
 * Lets the user rate the item named by the "id" intent extra with one to five stars and send the
 * rating to the server. Tapping a star sets num, redraws the stars through refreshStar, and swaps
 * the input shown. One to three stars show the reason panel (noitce) and hide the text field; four
 * or five stars do the reverse. The reason checks are kept mutually exclusive through their
 * selected state. The title_right button runs pjQuestion, which checks the input and posts it.
 * updateViews then handles the reply, and on success it sets result code 99 and closes the screen.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.pl_view)
public class PjActivity extends BaseActivity {

	@ViewInject(R.id.img1)
	ImageView img1;
	@ViewInject(R.id.img2)
	ImageView img2;
	@ViewInject(R.id.img3)
	ImageView img3;

	/**
	 * Holds the five star views in order img1 to img5, so index i is star i+1; refreshStar depends
	 * on this order.
	 */
	List<ImageView> stars;

	@ViewInject(R.id.img4)
	ImageView img4;
	@ViewInject(R.id.img5)
	ImageView img5;
	@ViewInject(R.id.pj_ly)
	EditText pjly;
	@ViewInject(R.id.star_result)
	TextView result;
	/**
	 * The chosen star count, 0 until a star is tapped; it is sent as "level" and drives validation
	 * in pjQuestion.
	 */
	int num = 0;
	@ViewInject(R.id.cp_notice)
	LinearLayout noitce;

	@ViewInject(R.id.jdyw_check)
	ImageView jdyw_check;
	@ViewInject(R.id.jtjd_check)
	ImageView jtjd_check;
	@ViewInject(R.id.tdbh_check)
	ImageView tdbh_check;
	@ViewInject(R.id.qt_check)
	ImageView qt_check;
	@ViewInject(R.id.zjlc_check)
	ImageView zjlc_check;

	@Override
	protected void initView() {
		// Injection must run before the list is filled, otherwise the img fields added below would
		// still be null.
		ViewUtils.inject(this);
		stars = new ArrayList<ImageView>();
		stars.add(img1);
		stars.add(img2);
		stars.add(img3);
		stars.add(img4);
		stars.add(img5);
	}

	@Override
	public void updateViewsFromAgreement(int agreementType, Object result) {

	}

	@Override
	public void updateViews(Object result) {
		// A null result is treated as a network failure, so a toast is shown and the screen stays
		// open.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			Response response = (Response) result;
			if (response.isFlag()) {
				MyToast.showMessage(this, "评论成功！");
				Intent data=new Intent();
				// The empty intent with result code 99 lets the starting activity tell a
				// successful submission apart.
				setResult(99, data);
				finish();
			} else {
				MyToast.showMessage(this, response.getMsg());

			}
		}
	}

	/**
	 * Builds the request and returns without sending anything when validation fails. With four or
	 * five stars, the trimmed text is required and sent as "comment". With one to three stars, a
	 * bad-comment reason is required. For example, num 2 with only qt selected and the text "  "
	 * trims to empty, so a toast is shown and nothing is posted.
	 */
	public void pjQuestion() {
		HttpAsyncTask asyncTask = new HttpAsyncTask(this, Response.class, this);
		asyncTask.setSingleTaskAndShowProgressDialog(true);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", getIntent().getStringExtra("id"));
		// The level goes out as a decimal string, for example "3".
		paramsMap.put("level", num + "");
		String ly = pjly.getText().toString().trim();
		if (num >= 4) {
			if (ly.equals("")) {
				MyToast.showMessage(PjActivity.this, "评论不能为空");
				return;
			}
			paramsMap.put("comment", ly);
		} else {
			
				// Reached with num 0 when no star has been tapped yet.
				if (num <=0||num>=4) {
					MyToast.showMessage(this, "请选择星级！");
					return;
				} else {
					// Only one badComment is sent, taken from the first selected check in this
					// order; onClick keeps at most one check selected anyway.
					if(jdyw_check.isSelected()){
						paramsMap.put("badComment", "解答有误");
					}else if(jtjd_check.isSelected()){
						paramsMap.put("badComment", "解题过于简单，看不懂");
					}else if(tdbh_check.isSelected()){
						paramsMap.put("badComment", "态度不好");
					}else if(zjlc_check.isSelected()){
						paramsMap.put("badComment", "字迹潦草，看不清");
					}else if(qt_check.isSelected()){
						// The "other" reason has no fixed wording, so the typed text becomes the
						// badComment.
						if(ly.equals("")){
							MyToast.showMessage(this, "请填写其他差评理由");
							return;
						}else{
							paramsMap.put("badComment", ly);
						}
					}else{
						MyToast.showMessage(this, "请选择或填写差评理由！");
						return;
					}	
					
					
				}
			}
		
		
		paramsMap.put("qstatus", "5");
		String url = PostUrl.getUrl("http://api.example",
				"/vma-kdy/kdyquestion/updQuestion.do");
		asyncTask.send(url, paramsMap);

	}

	@OnClick({ R.id.title_right, R.id.title_left, R.id.img1, R.id.img2,
			R.id.img3, R.id.img4, R.id.img5,R.id.jdyw,R.id.jtjd,R.id.zjlc,R.id.tdbh,R.id.qt })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			pjQuestion();
			break;
		case R.id.img1:
			num = 1;
			refreshStar();
			result.setText("差评");
			// Stars one to three switch to reason mode by showing the reason panel and hiding the
			// free-text field.
			noitce.setVisibility(View.VISIBLE);
			pjly.setVisibility(View.GONE);

			break;
		case R.id.img2:
			num = 2;
			refreshStar();
			result.setText("差评");
			noitce.setVisibility(View.VISIBLE);
			pjly.setVisibility(View.GONE);

			break;
		case R.id.img3:
			num = 3;
			refreshStar();
			result.setText("差评");
			noitce.setVisibility(View.VISIBLE);
			pjly.setVisibility(View.GONE);

			break;
		case R.id.img4:
			num = 4;
			refreshStar();
			result.setText("中评");
			noitce.setVisibility(View.GONE);
			pjly.setVisibility(View.VISIBLE);

			break;
		case R.id.img5:
			num = 5;
			refreshStar();
			result.setText("好评");
			noitce.setVisibility(View.GONE);
			pjly.setVisibility(View.VISIBLE);

			break;
		case R.id.jdyw:
			jdyw_check.setSelected(true);
			jtjd_check.setSelected(false);
			zjlc_check.setSelected(false);
			tdbh_check.setSelected(false);
			qt_check.setSelected(false);
			
			break;
		case R.id.jtjd:
			jdyw_check.setSelected(false);
			jtjd_check.setSelected(true);
			zjlc_check.setSelected(false);
			tdbh_check.setSelected(false);
			qt_check.setSelected(false);
		
			break;
		case R.id.zjlc:
			jdyw_check.setSelected(false);
			jtjd_check.setSelected(false);
			zjlc_check.setSelected(true);
			tdbh_check.setSelected(false);
			qt_check.setSelected(false);
			
			break;
		case R.id.tdbh:
			jdyw_check.setSelected(false);
			jtjd_check.setSelected(false);
			zjlc_check.setSelected(false);
			tdbh_check.setSelected(true);
			qt_check.setSelected(false);
			
			break;
		case R.id.qt:
			jdyw_check.setSelected(false);
			jtjd_check.setSelected(false);
			zjlc_check.setSelected(false);
			tdbh_check.setSelected(false);
			qt_check.setSelected(true);
			// Choosing "other" reveals the text field so a reason can be typed; the other reason
			// cases leave its visibility as it is.
			pjly.setVisibility(View.VISIBLE);
			break;
		default:
			break;

		}
	}

	/**
	 * Selects the first num stars and deselects the rest. For num 3, indices 0 to 2 are selected
	 * and indices 3 to 4 are cleared. num must stay within 0 to 5 or the list access fails;
	 * onClick only sets 1 to 5.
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
