/*
 * Builds the profile tab. initView loads the stored user by the telephone saved in shared
 * preferences, shows the nickname and avatar, and wires each clickable view to onClick. getMyNum
 * then posts that user's telephone and fills three counters from the response. onClick routes each
 * view through jumpToActivity, which uses the type to decide whether extras are added and whether
 * a result is awaited. onActivityResult handles the two awaited screens: it either updates the
 * nickname and avatar both on screen and in the store, or returns to LoginActivity.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.fragment.BaseFragment;
import com.student.base.http.AsyncUpdate;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.ImageUtils;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.login.LoginActivity;
import com.student.workspace.mine.response.PublicResponse;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	private static String TAG = "MineFragment";
	TextView title, nickname;
	RelativeLayout grxx, setting;
	LinearLayout wtT, gzT, fdT, orderT, scT, yhq, qb;
	TextView wtText, gzText, fdText;
	/**
	 * USERNAME and SETTING double as startActivityForResult request codes, so onActivityResult can
	 * tell the two returns apart. GZ and FD only choose which extras are sent.
	 */
	private static final int DEFAULT = 0, USERNAME = 1, GZ = 2, FD = 3,
			SETTING = 4;
	private View rootView;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	ImageView mineIcon;
	String iconUrl;
	UserInfo user;
	Map<String, Integer> numData;
	String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so the same view tree, and the
		// field references initView took from it, are reused when the fragment's view is created
		// again.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_mine, null);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "=============================onActivityCreated");

		super.onActivityCreated(savedInstanceState);
		// initView must run before getMyNum, because getMyNum reads user and writes to the counter
		// views that initView looks up.
		initView();
		numData = new HashMap<String, Integer>();
		getMyNum();
	}

	public void getMyNum() {
		// 初始化异步关任务
		HashMap<String, String> params = new HashMap<String, String>();
		// phone is kept in a field because onActivityResult later uses it as the key when it
		// updates the stored profile.
		phone = user.getTelephone();
		params.put("telephone", phone);
		HttpAsyncTask task = new HttpAsyncTask(getActivity(),
				PublicResponse.class, new AsyncUpdate() {

					@Override
					public void updateViewsFromAgreement(int updateID,
							Object answer) {
					}

					@Override
					public void updateViews(Object answer) {
						// A null answer is shown as a network error, while a response whose flag
						// is false leaves the counters as they were.
						if (answer == null) {
							MyToast.showMessage(getActivity(),
									R.string.net_error);

						} else {
							PublicResponse res = (PublicResponse) answer;
							if (res.isFlag()) {
								// The data is cast unchecked to a map keyed by q_num, gz_num and
								// fd_num. Because of string concatenation, a missing key shows as
								// the text null rather than failing.
								numData = (Map<String, Integer>) res.getData();
								wtText.setText("" + numData.get("q_num"));
								gzText.setText("" + numData.get("gz_num"));
								fdText.setText("" + numData.get("fd_num"));

							}
						}
					}
				});
		task.setSingleTaskAndShowProgressDialog(false);
		task.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdystudent/getStudentStat.do"), params);

	}

	public void initView() {
		title = (TextView) rootView.findViewById(R.id.title_include);
		title.setText("我的");
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageOption();
		setting = (RelativeLayout) rootView.findViewById(R.id.title_right);
		setting.setOnClickListener(this);
		setting.setVisibility(View.VISIBLE);

		grxx = (RelativeLayout) rootView.findViewById(R.id.mine_grxx);
		grxx.setOnClickListener(this);
		wtT = (LinearLayout) rootView.findViewById(R.id.mine_wt_btn);
		wtT.setOnClickListener(this);
		qb = (LinearLayout) rootView.findViewById(R.id.qb);
		qb.setOnClickListener(this);
		orderT = (LinearLayout) rootView.findViewById(R.id.dd);
		orderT.setOnClickListener(this);
		yhq = (LinearLayout) rootView.findViewById(R.id.yhq);
		yhq.setOnClickListener(this);
		gzT = (LinearLayout) rootView.findViewById(R.id.mine_gz_btn);
		gzT.setOnClickListener(this);
		fdT = (LinearLayout) rootView.findViewById(R.id.mine_fd_btn);
		fdT.setOnClickListener(this);
		scT = (LinearLayout) rootView.findViewById(R.id.sc);
		scT.setOnClickListener(this);
		nickname = (TextView) rootView.findViewById(R.id.mine_nc);
		UserInfoDao dao = new UserInfoDao(getActivity());
		String telephone = SharedUtil.getString(getActivity(), "telephone", "");
		// The first row returned for the saved telephone becomes the current user for the rest of
		// the fragment, including the extras passed to the profile screen.
		user = dao.queryUserInfo(telephone).get(0);
		nickname.setText(user.getNickname().toString());

		wtText = (TextView) rootView.findViewById(R.id.mine_wt);
		gzText = (TextView) rootView.findViewById(R.id.mine_gz);
		fdText = (TextView) rootView.findViewById(R.id.mine_fd);

		mineIcon = (ImageView) rootView.findViewById(R.id.mine_icon);
		String imgAddress = user.getImgAddress();
		// If the address is null, iconUrl keeps its earlier value. If it contains http anywhere,
		// it is used as is. Otherwise it is treated as a file name under the upload path, so a.jpg
		// becomes the upload prefix followed by a.jpg.
		if (imgAddress != null) {
			if (imgAddress.indexOf("http") >= 0) {
				iconUrl = imgAddress;
			} else {
				iconUrl = "http://api.example/upload/kdy/" + user.getImgAddress();
			}
		}
		mImageLoader.displayImage(iconUrl, mineIcon, mOptions);
	}

	/**
	 * Type is read only when isPutData is true; with isPutData false the screen starts with no
	 * extras and no result is expected.
	 */
	public void jumpToActivity(Class<?> clazz, boolean isPutData, int type) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), clazz);
		// Only USERNAME and SETTING wait for a result. A type that matches no case while isPutData
		// is true reaches the default branch and starts nothing.
		if (isPutData) {
			switch (type) {
			case USERNAME:
				intent.putExtra("nickname", user.getNickname());
				this.startActivityForResult(intent, USERNAME);
				break;
			case GZ:
				intent.putExtra("title", "我关注的老师");
				intent.putExtra("teacher_type", "1");
				startActivity(intent);
				break;
			case FD:
				intent.putExtra("title", "辅导我的老师");
				intent.putExtra("teacher_type", "2");
				startActivity(intent);
				break;
			case SETTING:
				this.startActivityForResult(intent, SETTING);
				break;
			default:
				break;
			}
		} else {
			startActivity(intent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return with no result Intent is ignored, so a screen that finishes without result data
		// changes nothing here, even for the codes that would lead to login.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case USERNAME:
			// Result code 99 from the profile screen opens LoginActivity with zx set to true and
			// finishes the host activity. Any other code carries the new nickname and avatar URL.
			if (resultCode == 99) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("zx", true);
				startActivity(intent);
				getActivity().finish();
			} else {
				String nm = data.getStringExtra("nickname");
				nickname.setText(nm);
				user.setNickname(nm);
				iconUrl = data.getStringExtra("iconUrl");
				mImageLoader.displayImage(iconUrl, mineIcon, mOptions);
				// Only the part after the last slash is stored, so a URL ending in /kdy/b.png
				// saves b.png, the file-name form that initView expands back into a full URL.
				iconUrl = iconUrl.substring((iconUrl.lastIndexOf("/")) + 1);
				UserInfoDao dao = new UserInfoDao(getActivity());
				dao.updateUserBaseMsg(phone, nm, iconUrl);
			}
			break;
		case SETTING:
			// Result code 98 from settings makes the same jump with zx set to false. Any other
			// code is ignored.
			if (resultCode == 98) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("zx", false);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:
			jumpToActivity(SettingActivity.class, true, SETTING);
			break;
		case R.id.mine_grxx:
			jumpToActivity(UserMsgActivity.class, true, USERNAME);
			break;
		case R.id.mine_wt_btn:
			jumpToActivity(MyQuestionActvity.class, false, DEFAULT);
			break;
		case R.id.mine_gz_btn:
			jumpToActivity(MineTeacherActivity.class, true, GZ);
			break;
		case R.id.mine_fd_btn:
			jumpToActivity(MineTeacherActivity.class, true, FD);
			break;
		case R.id.dd:
			jumpToActivity(MineOrderViewActvity.class, false, DEFAULT);
			break;
		case R.id.qb:
			jumpToActivity(QbActivity.class, false, DEFAULT);
			break;
		case R.id.yhq:
			jumpToActivity(YhqActivity.class, false, DEFAULT);
			break;

		case R.id.sc:
			jumpToActivity(ScActivity.class, false, DEFAULT);
			break;

		default:
			break;
		}
	}
}
