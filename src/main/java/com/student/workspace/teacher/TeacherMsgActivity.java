/*
 * Shows one teacher's profile screen. initView reads the teacher id and display name from the
 * launching Intent and the student's phone from shared storage, then getNetMsg posts them to the
 * personal-info endpoint. The reply reaches updateViews, which fills the header, stats, subjects,
 * advantage bars and comment rows, and keeps the TeacherInfo in the teacher field for the chat
 * button. Tapping t_gz makes gzTeacher post a focus-or-cancel request tagged with agreement 1. Its
 * reply is handled in updateViewsFromAgreement, which flips isGz and updates the count and heart
 * icon, so isGz is the state that links both replies to the next request.
 */
package com.student.workspace.teacher;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.workspace.home.TwActivity;
import com.student.workspace.publicview.PublicViewActivity;
import com.student.workspace.teacher.response.t.SteacherResponse;
import com.student.workspace.teacher.response.t.TeacherInfo;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.teacher_msg_view)
public class TeacherMsgActivity extends BaseActivity {
	
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backLeft;
	@ViewInject(R.id.teacher_icon)
	ImageView icon;
	@ViewInject(R.id.teacher_net_state)
	TextView tState;
	@ViewInject(R.id.teachername)
	TextView teacherName;
	@ViewInject(R.id.love_icon)
	ImageView love;
	@ViewInject(R.id.scmk)
	TextView sckmTv;
	@ViewInject(R.id.address)
	TextView addressTv;
	@ViewInject(R.id.zy)
	TextView zyTv;
	
	@ViewInject(R.id.school)
	TextView schoolTv;
	@ViewInject(R.id.t_zwjs)
	TextView zwjsTv;
	
	@ViewInject(R.id.visable_view)
	LinearLayout visableView;
	
	@ViewInject(R.id.t_gz_num)
	TextView gzText;
	@ViewInject(R.id.t_gz)
	RelativeLayout gzBtn;
	
	@ViewInject(R.id.hpl)
	TextView hpl;
	@ViewInject(R.id.dts)
	TextView dts;
	@ViewInject(R.id.fdxss)
	TextView fdxss;
	
	@ViewInject(R.id.ys_addbar)
	LinearLayout ysAddbar;
	@ViewInject(R.id.pladdbar)
	LinearLayout plAddbar;
	
	/**
	 * Both are set in initView and used once, to draw the teacher icon.
	 */
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	
	
	
	/**
	 * teacherId comes from the Intent extra and phone from the stored "telephone" value, or an
	 * empty string if none is stored; both go into every request.
	 */
	String teacherId;
	String phone;
	/**
	 * The chat case relies on the teacher field, which updateViews sets after a successful info
	 * reply; the title uses the Intent's name extra, while nickname, icon and id come from that
	 * reply.
	 */
	@OnClick({R.id.title_left,R.id.t_gz,R.id.t_tw,R.id.t_lt})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.t_gz:
			gzTeacher();
			break;
		case R.id.t_tw:
			Intent intent =new Intent(this,TwActivity.class);
			intent.putExtra("teacher", getIntent().getStringExtra("name"));
			intent.putExtra("teacherId", teacherId);
			startActivity(intent);
			break;
		case R.id.t_lt:
			Intent intent1 =new Intent(this,PublicViewActivity.class);
			intent1.putExtra("title", "与"+getIntent().getStringExtra("name")+"聊天");
			intent1.putExtra("nickname", teacher.getRealName());
			intent1.putExtra("icon", teacher.getIconFilePath());
			intent1.putExtra("id", teacher.getTeacherId());
			startActivity(intent1);
			break;
		}
	}
	/**
	 * Seeded from is_focus in updateViews, then flipped locally after each successful toggle
	 * reply.
	 */
	boolean isGz=false;
	
	public void gzTeacher(){
		Map<String, String> p=new HashMap<String, String>();
		p.put("teacherId", teacherId);
		p.put("studentId", phone);
		// Sends the opposite of the current state: "0" while isGz is true, otherwise "1".
		p.put("operation", isGz?"0":"1");
		// Agreement 1 tags this task, and case 1 of updateViewsFromAgreement handles its reply.
		HttpAsyncTask<ObjectResponse> focusTask = new HttpAsyncTask<ObjectResponse>(this, 1,ObjectResponse.class,this);
		focusTask.setSingleTaskAndShowProgressDialog(false);
		focusTask.send(PostUrl.getUrl("http://teacher-api.example","/app/teacher/focusOrCancelTeacher.do"), p);
	}
	
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result is shown as a network error, but unlike updateViews the screen stays open.
		if(result==null){
			MyToast.showMessage(this, R.string.net_error);
		}else{
		switch (agreement) {
		case 1:
			ObjectResponse response=(ObjectResponse) result;
			if(response.isFlag()){
				@SuppressWarnings("unchecked")
				Map<String,Integer> data=(Map<String,Integer>) response.getData();
				gzText.setText(String.valueOf(data.get("focus_teacher_num")));
				// The state is toggled, not read back from the reply. For example, with isGz false
				// the request sent "1", and a success turns isGz true and shows the pressed heart.
				isGz=!isGz;
				
				if(isGz){
					MyToast.showMessage(this, "关注成功！");
					love.setImageResource(R.drawable.love_press);
				}else{
					MyToast.showMessage(this, "已取消关注！");
					love.setImageResource(R.drawable.love);
				}
			}else{
				MyToast.showMessage(this, response.getMsg());
			}
			break;
		}
		}
	}
	
	TeacherInfo teacher;
	@Override
	public void updateViews(Object result) {
		// Both a null result and a false flag close the screen, since there is no profile to show.
		if(result==null){
			MyToast.showMessage(this, R.string.net_error);
			finish();
		}else{
			SteacherResponse response=(SteacherResponse) result;
			if(response.isFlag()){
				// The content area is revealed only once data has loaded.
				visableView.setVisibility(View.VISIBLE);
				hpl.setText(response.getData().getGood_percent());
				dts.setText("答题数："+response.getData().getTotal_complete_question());
				// Only the exact string "1" counts as online; any other value shows the offline
				// text on a gray background.
				if(response.getData().getKdyTeacher().getOnlineStatus().equals("1")){
					tState.setText("在线");
					tState.setBackgroundResource(R.drawable.blue_bg);
				}else{
					tState.setText("离线");
					tState.setBackgroundResource(R.drawable.gray_bg);
				}
				
				
				isGz=response.getData().isIs_focus();
				if(isGz){
					love.setImageResource(R.drawable.love_press);
				}else{
					love.setImageResource(R.drawable.love);
				}
				fdxss.setText(String.valueOf(response.getData().getTotal_coach()));
				gzText.setText(String.valueOf(response.getData().getTotal_attention()));
				TeacherInfo user=response.getData().getKdyTeacher();
				teacher=user;
				teacherName.setText(user.getRealName());
				zyTv.setText(user.getProfessionalName());
				addressTv.setText(user.getProviceName() + user.getCityName());
				zwjsTv.setText(user.getPersonalIntroduce());
				schoolTv.setText(user.getSchoolName());
				// Semicolon-separated subjects are joined with the enumeration comma, so
				// "math;physics" becomes "math、physics".
				String subjectText=user.getGoodAtMajor().replaceAll(";", "、");
				sckmTv.setText(subjectText);
				mImageLoader.displayImage(user.getIconFilePath(), icon, mOptions);
				// Each semicolon-separated advantage gets its own bar, so "a;b" adds two.
				// String.split drops trailing empty parts, so "a;" adds one bar, while an empty
				// string still yields one empty bar.
				String[] ys=user.getPersonalAdvantage().split(";");
				for(int i=0;i<ys.length;i++){
				addYsView(ys[i]);
				}
				List<Map<String,String>> plList=response.getData().getCommentList();
				// An empty comment list shows the plnoitce notice instead of rows.
				if(plList.size()>0){
					for(int i=0;i<plList.size();i++){
						addplView(plList.get(i));
					}
				}else{
					findViewById(R.id.plnoitce).setVisibility(View.VISIBLE);
				}
				
			}else{
				MyToast.showMessage(this, "查无数据，请与管理员联系");
				finish();
			}
		}
	}
	
	
	/**
	 * Inflates a ys_bar row without a parent and appends it; rows are only ever added to ysAddbar,
	 * never cleared.
	 */
	public void addYsView(String text){
		View v=LayoutInflater.from(this).inflate(R.layout.ys_bar, null);
		TextView content=(TextView) v.findViewById(R.id.ys_content);
		content.setText(text);
		ysAddbar.addView(v);
	}
	
	/**
	 * Fills one pl_bar row from the map keys comment, student_nickname, level and comment_time,
	 * then appends it to plAddbar.
	 */
	public void addplView(Map<String,String> item){
		View v=LayoutInflater.from(this).inflate(R.layout.pl_bar, null);
		TextView content=(TextView) v.findViewById(R.id.t_pj_content);
		TextView name=(TextView) v.findViewById(R.id.t_xs_id);
		TextView status=(TextView) v.findViewById(R.id.t_xs_pj);
		TextView time=(TextView) v.findViewById(R.id.t_pj_time);
		
		content.setText(item.get("comment"));
		name.setText(item.get("student_nickname"));
		status.setText(item.get("level"));
		time.setText(item.get("comment_time"));
		plAddbar.addView(v);
	}

	@Override
	protected void initView() {
		// Injection must come first, because the title and backLeft views used next are null until
		// it runs.
		ViewUtils.inject(this);
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImagetxTeacherOption();
		title.setText(getIntent().getStringExtra("name"));
		backLeft.setVisibility(View.VISIBLE);
		teacherId=getIntent().getStringExtra("teacherId");
		phone=SharedUtil.getString(this, "telephone", "");
		// The info request goes last, after teacherId and phone are set, because it reads both.
		getNetMsg();
	}

	public void getNetMsg(){
		Map<String, String> p=new HashMap<String, String>();
		// This endpoint takes the teacher id under the key username.
		p.put("username", teacherId);
		p.put("studentId", phone);
		HttpAsyncTask<SteacherResponse> infoTask = new HttpAsyncTask<SteacherResponse>(
				this, SteacherResponse.class,this);
		// This request asks for a progress dialog with the common message, while the toggle
		// request passes false.
		infoTask.setSingleTaskAndShowProgressDialog(true);
		infoTask.setProgressMessage(R.string.progress_common);
		infoTask.send(PostUrl.getUrl("http://teacher-api.example","/app/teacher/getTeacherPersonalInfo.do"), p);
	}
	
}
