/*
 * Takes WeChat SDK callbacks, records in BaseApplication whether the payment succeeded, then shows
 * a short countdown and closes. onCreate and onNewIntent hand the intent to the IWXAPI, which
 * calls onResp; onResp posts one of two runnables, which rewrite the text view once a second and
 * finish the activity.
 */
package com.student.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.student.base.activity.BaseActivity;
import com.student.base.application.BaseApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvolin.student.R;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    Handler handler;
    private TextView test;
   
    @Override
	protected void initView() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Created before handleIntent because onResp, which that call may trigger, posts to this
		// handler.
		handler = new Handler();
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // Assigned after handleIntent yet still in time, since posted runnables run on the main
        // thread only after onCreate returns.
        test = (TextView) findViewById(R.id.test);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	/**
	 * Countdown shared by both runnables: from 2 the text shows 2, then 1, and the second run
	 * finishes the activity about one second after the first.
	 */
	int num = 2;
	
	Runnable successRunnable = new Runnable(){

		@Override
		public void run() {
			test.setText("支付成功," + num  + "秒后返回");
			num--;
			if (num == 0) {
				handler.removeCallbacks(successRunnable);
				finish();
				return;
			}
			handler.postDelayed(successRunnable, 1000);
		}
		
	};
	
	Runnable cancelRunnable = new Runnable(){

		@Override
		public void run() {
			test.setText("取消支付," + num  + "秒后返回");
			num--;
			if (num == 0) {
				handler.removeCallbacks(cancelRunnable);
				finish();
				return;
			}
			handler.postDelayed(cancelRunnable, 1000);
		}
		
	};

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode+"errMsg = "+resp.errStr);
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// errCode 0 counts as success; any other code takes the cancel path.
			if (resp.errCode == 0) {
				BaseApplication.setWxSuccess(true);
				handler.post(successRunnable);
			} else {
				BaseApplication.setWxSuccess(false);
				handler.post(cancelRunnable);
			}
		}
	}

	@Override
	public void updateViewsFromAgreement(int what, Object _result) {
		
	}

	@Override
	public void updateViews(Object _result) {
		
	}
}
