/*
 * Screen for the daily sign-in reward and for sharing. On start it loads the local user for the
 * saved phone number and fires two requests: one for the current sign-in day and coin amount, one
 * for share content. The day and coin reply reaches updateViews, which fills the labels and may
 * lock the claim button. Tapping the claim button posts the coin amount back. That reply and the
 * share reply come to updateViewsFromAgreement tagged 1 and 2. The share buttons pass the loaded
 * share data, the user's telephone and the invitation code to ShareSdkUtil.
 */
package com.student.workspace.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.student.base.util.ShareSdkUtil;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.home.bean.ShareBean;
import com.student.workspace.home.response.ShareResponse;
import com.student.workspace.mine.response.PublicResponse;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.get_gold_view)
public class GetGoldActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
    RelativeLayout backBtn;
	@ViewInject(R.id.day_num)
	TextView dayNum;
	@ViewInject(R.id.qd_coin_num)
	TextView coinNum;
	@ViewInject(R.id.more_gold)
	ImageView moreGold;// 更赚金币的按钮
	@ViewInject(R.id.get)
	ImageView get;  //没有签到的点击领取
	@ViewInject(R.id.lq_jb)
	Button claimButton;  // 领取完成按钮，领完之后不可以点击
    
	/**
	 * Day number and coin amount from the last sign-in info reply. coin stays 0 until that reply
	 * sets it, and Qd sends whatever it holds.
	 */
	int day;
	int coin; // 签到第几天所得的金币数
	
	/**
	 * Local profile whose telephone and invitation code go into every share call.
	 */
	UserInfo currentUser;
	String phone;
	/**
	 * Null until the share reply (agreement 2) arrives, so a share tap before then passes null.
	 */
	ShareBean shareData;
	ShareSdkUtil shareSdk;
	
	@Override
	protected void initView() {
		
		ViewUtils.inject(this);//绑定指定的activity注解对象
		
		shareSdk = new ShareSdkUtil();// 分享工具
		
		phone = SharedUtil.getString(this, "telephone", "");
		
	    backBtn.setVisibility(View.VISIBLE);

		title.setText("获取金币");
		
		UserInfoDao userDao = new UserInfoDao(GetGoldActivity.this);
		
		// Needs at least one stored row for this phone, or get(0) throws.
		currentUser = userDao.queryUserInfo(phone).get(0);
		
		getQdMsg();  //获取天数、和该天可以获得的金额 
		
		getShare();  //分享的内容，微信好微博
	}
	
	public void getQdMsg(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("telephone", phone);  // 手机号码
		// Built without an agreement number; updateViews is the handler that casts the reply to
		// PublicResponse.
		HttpAsyncTask submitTask = new HttpAsyncTask(this, PublicResponse.class ,this);
		// Passes false, unlike Qd and getShare, which pass true and set a progress message.
		submitTask.setSingleTaskAndShowProgressDialog(false);
		submitTask.send(PostUrl.getUrl("http://api.example", "/api/kdyactionrule/getSignCoin.do"), map);
	}
	
	
	
	public void Qd(){
		HashMap<String, String> map = new HashMap<String, String>();
		// The claim sends the phone as username and the coin value from the latest sign-in info
		// reply.
		map.put("username", phone);
		map.put("coin_num", coin + "");
		// Agreement 1 tags this reply for the claim branch of updateViewsFromAgreement.
		HttpAsyncTask submitTask = new HttpAsyncTask(this, 1, Response.class, this);
		submitTask.setSingleTaskAndShowProgressDialog(true);
		submitTask.setProgressMessage(R.string.progress_qd);
		submitTask.send(PostUrl.getUrl("http://api.example", "/api/kdystudenttransaction/insertTransaction.do"), map);
	}
	
	public void getShare(){
		HashMap<String,String> map = new HashMap<String,String>();
		
		// Sent with an empty parameter map; agreement 2 marks the reply as share content.
		HttpAsyncTask submitTask = new HttpAsyncTask(this, 2, ShareResponse.class,
				this);
		submitTask.setSingleTaskAndShowProgressDialog(true);
		submitTask.setProgressMessage(R.string.progress_common);
		submitTask.send(PostUrl.getUrl("http://api.example", "/api/kdyshare/getShare.do"),map);
		
	}
	
	@OnClick({R.id.title_left,R.id.lq_jb,R.id.wxchat,R.id.wechat_friends,R.id.qq,R.id.webo})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
			
		case R.id.lq_jb://点击签到
			Qd();
			break;
		case R.id.wxchat: //微信
			// Each share target gets the same three inputs; currentUser was set in initView.
			shareSdk.wxchat(shareData, currentUser.getTelephone(), currentUser.getInvitationCode());
			break;
		case R.id.wechat_friends:  //微信朋友圈
			shareSdk.wxFriendsChat(shareData, currentUser.getTelephone(), currentUser.getInvitationCode());
			break;
		case R.id.qq:  //qq分享
			shareSdk.qq(shareData, currentUser.getTelephone(), currentUser.getInvitationCode());
			break;
		case R.id.webo:  // 新浪微博
			shareSdk.sinaWeibo(shareData, currentUser.getTelephone(), currentUser.getInvitationCode());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result only shows the network error toast, whichever agreement it came from.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			if (agreement==1) { // 签到后领取金币
				Response response = (Response) result;
				// On success the claim button is relabeled and made unclickable, the same way
				// updateViews does when the server reports today already claimed. The toast quotes
				// the coin amount that was sent.
				if (response.isFlag()) {
					get.setVisibility(View.VISIBLE);
					claimButton.setText("今天已经领过了");
					claimButton.setClickable(false);
					MyToast.showMessage(this, "领取成功！获得"+coin+"个金币");
				}else {
					MyToast.showMessage(this, "领取失败！请稍后再试！");
				}
			}
			if (agreement==2) {
				ShareResponse shareResult = (ShareResponse) result;
				// Stored for later share taps; nothing on screen changes.
				shareData = shareResult.getData();
			}
		}
		
		
	}
	
	@Override
	public void updateViews(Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			PublicResponse response = (PublicResponse)result;
			// flag true means today can still be claimed, so only the day and coin labels are
			// filled.
			if (response.isFlag()) {
				@SuppressWarnings("unchecked")
				List<Map<String, Integer>> list = (List<Map<String, Integer>>)response.getData();
				if (list!=null && list.size()>0) {
					Map<String, Integer> map = list.get(0);
					day = map.get("day");
					coin = map.get("coin");
					if (day >= 7) {//签到免费7天为一周
						moreGold.setVisibility(View.VISIBLE);
					}
					// Example: day 3 and coin 10 set the coin label to 10 and the day label to 3,
					// and moreGold stays hidden.
					coinNum.setText(coin+"金币");
					dayNum.setText("第"+day+"天");
				}
				
			}else {
				get.setVisibility(View.VISIBLE);// 显示已签到状态
				// flag false marks today as already claimed. The claim button is locked, yet the
				// day and coin from the same reply are still shown.
				claimButton.setText("今天已经领过了");
				claimButton.setClickable(false);
				@SuppressWarnings("unchecked")
				List<Map<String, Integer>> list = (List<Map<String, Integer>>)response.getData();
				if (list!=null && list.size()>0) {
					Map<String, Integer> map = list.get(0);
					day = map.get("day");
					coin = map.get("coin");
					if (day >= 7) {
						moreGold.setVisibility(View.VISIBLE);
					}
					coinNum.setText(coin+"金币");
					dayNum.setText("第"+day+"天");
				}
			}
		}
	}

}
