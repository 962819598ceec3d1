/*
 * Shows the page named by the launching Intent inside an in-app WebView and lets the user share
 * it. initView loads the current user by the phone number saved under "telephone" and reads the
 * "url" extra before init configures and loads the WebView. The right title button first fetches
 * share data with agreement 2. updateViewsFromAgreement stores the reply in shareData, stamps it
 * with the page url and the "title" and "content" extras, and opens the share dialog through fx.
 * Later taps reuse the stored shareData.
 */
package com.student.workspace.home;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.dialog.ShareDialog;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.ShareSdkUtil;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.UserInfoDao;
import com.student.workspace.home.bean.ShareBean;
import com.student.workspace.home.response.ShareResponse;
import com.zalvolin.student.R;

import java.util.HashMap;

@ContentView(R.layout.url_msg_view)
public class UrlActivity extends BaseActivity{
	@ViewInject(R.id.webview)
	WebView webView;
	@ViewInject(R.id.Pb1_wait)
	ProgressBar bar;
	/**
	 * Page address from the "url" extra; it is also copied into shareData when the share reply
	 * arrives.
	 */
	String url;
	ShareSdkUtil shareSdk;
	ShareBean shareData;
	UserInfo me;
	String  phone;
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		shareSdk=new ShareSdkUtil();
		UserInfoDao dao = new UserInfoDao(UrlActivity.this);
		 phone = SharedUtil.getString(UrlActivity.this, "telephone"  , "");
		 // Takes the first stored row for this phone; me supplies the telephone and invitation
		 // code passed to every share call in fx.
		 me=dao.queryUserInfo(phone).get(0);
		url=getIntent().getStringExtra("url");
		init();
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); 
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and nothing here makes it visible again, so later
				// loads in this view show no bar.
				if(newProgress==100){
					bar.setVisibility(View.GONE);
				}else{
					bar.setProgress(newProgress);
				}
			}
		});
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webView.loadUrl(url);
		// 防止点击后跳到浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 按照当前的url进行跳转
				return true;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back steps through the page history first; only when there is nothing to go back to does
        // it close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (webView.canGoBack()) {  
            	webView.goBack();  
                return true;  
            }else{
                finish();
            }  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	@OnClick({R.id.title_left,R.id.title_right})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right://分享
			// shareData stays null until the first successful share reply, so only the first tap
			// hits the network.
			if(shareData==null){
				getShare();
			}else{
				fx();
			}
			break;
		default:
			break;
		}
	}
	public void getShare() {
		HashMap<String, String> map = new HashMap<String, String>();
		
		// Agreement 2 tags this request so its result reaches the matching branch of
		// updateViewsFromAgreement; the parameter map is sent empty.
		HttpAsyncTask submitTask =new HttpAsyncTask(UrlActivity.this, 2, ShareResponse.class, this);
		submitTask.setSingleTaskAndShowProgressDialog(true);
		submitTask.setProgressMessage(R.string.progress_common);
		submitTask.send(PostUrl.getUrl("http://kdy.example", "/vma-kdy/kdyshare/getShare.do"), map);
	}
	public void fx() {
		// Each of the four dialog buttons passes the same shareData, telephone and invitation code
		// to its own ShareSdkUtil method, so shareData must already be set.
		final ShareDialog dialog = new ShareDialog(this, R.style.MyDialog);
		dialog.getWb().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSdk.sinaWeibo2(shareData,me.getTelephone(),me.getInvitationCode());
			}
		});
		dialog.getQq().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSdk.qq2(shareData,me.getTelephone(),me.getInvitationCode());
			}
		});
		dialog.getWchat().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSdk.wxchat2(shareData,me.getTelephone(),me.getInvitationCode());
			}

		});
		dialog.getWchatFriends().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareSdk.wxFriendsChat2(shareData,me.getTelephone(),me.getInvitationCode());
			}

		});

		dialog.show();
	}
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		// A null result is shown as a network error and leaves shareData null, so the next tap
		// retries the request.
		if (result == null) {
			MyToast.showMessage(UrlActivity.this, R.string.net_error);
		}else{
			if (agreement == 2) {
				ShareResponse shareResult = (ShareResponse) result;
				shareData = shareResult.getData();
				shareData.setUrl(url);
				shareData.setShareTitle(getIntent().getStringExtra("title"));
				shareData.setInstruct(getIntent().getStringExtra("content"));
				fx();
			}
		}
	}
	@Override
	public void updateViews(Object result) {
	}

	
}
