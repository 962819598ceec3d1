/*
 * Pays a coin order through WeChat. The order id, name, number and amount come in through the
 * Intent. An optional coupon picked in YhqActivity changes the amount shown and adds its id to the
 * request. Tapping pay asks the server for payment parameters, which wxPay copies into a PayReq
 * before opening WeChat. The result is read back in onResume from values held in BaseApplication,
 * which wxPay resets before sending.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.application.BaseApplication;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：选择优惠券，微信支付
 */
@ContentView(R.layout.zf_select_view)
public class ZfSelectActivity extends BaseActivity {
	/**
	 * Used both to register with WeChat and as appId in each PayReq, so both uses share one value.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.order_name)
	TextView orderNameTv;
	@ViewInject(R.id.order_num)
	TextView orderNumTv;
	@ViewInject(R.id.order_money)
	TextView orderMoneyTv;
	@ViewInject(R.id.yhq_text)
	TextView yhqTv;
	@ViewInject(R.id.pay_money)
	TextView payMoneyTv;

	String orderId;
	String money;// 订单金额
	String lastMoney;// 使用优惠券后要支付的金额
	/**
	 * Empty means no coupon; selectPay then leaves couponId out of the request.
	 */
	String yhqId = "";
	IWXAPI api;
	boolean isPaying = false;// 已打开微信支付，返回时查看结果

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("支付");
		orderId = getIntent().getStringExtra("id");
		money = getIntent().getStringExtra("money");
		// Until a coupon is chosen, the amount to pay equals the order amount.
		lastMoney = money;
		orderNameTv.setText(getIntent().getStringExtra("orderName"));
		orderNumTv.setText("订单编号：" + getIntent().getStringExtra("orderNum"));
		orderMoneyTv.setText("¥" + money);
		payMoneyTv.setText("¥" + lastMoney);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// Registration happens here, before any sendReq in wxPay.
		api.registerApp(APP_ID);
	}

	/**
	 * 记录支付方式（微信），返回微信支付参数
	 */
	public void selectPay() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", orderId);
		// payForm "1" records WeChat as the payment method.
		map.put("payForm", "1");
		if (!yhqId.equals("")) {
			map.put("couponId", yhqId);
		}
		// Request number 1 is what updateViewsFromAgreement checks before starting payment.
		HttpAsyncTask task = new HttpAsyncTask(this, 1, ObjectResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(PostUrl.getUrl("http://server.example", "/api/kdycoinorder/updMyOrderPayForm.do"), map);
	}

	private void wxPay(Map<String, Object> data) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		// Each value goes through String.valueOf, so numbers from JSON become text and a missing
		// key becomes "null".
		req.partnerId = String.valueOf(data.get("partnerid"));
		req.prepayId = String.valueOf(data.get("prepayid"));
		req.packageValue = String.valueOf(data.get("package"));
		req.nonceStr = String.valueOf(data.get("noncestr"));
		req.timeStamp = String.valueOf(data.get("timestamp"));
		req.sign = String.valueOf(data.get("sign"));
		// The order id and a cleared success flag are stored before sending, so only a success
		// recorded after this request can match in onResume.
		BaseApplication.setWxZfId(orderId);
		BaseApplication.setWxSuccess(false);
		// Set just before leaving for WeChat so the next onResume checks the result once.
		isPaying = true;
		api.sendReq(req);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPaying) {
			// Cleared first so that later resumes do not repeat the check.
			isPaying = false;
			// Success needs both the flag and a matching order id; for example, if the stored id
			// belongs to a different order, the toast reports that payment is not finished.
			if (BaseApplication.isWxSuccess() && orderId.equals(BaseApplication.getWxZfId())) {
				MyToast.showMessage(this, "支付成功");
				// Returns result code 0 to the caller before closing.
				setResult(0, new Intent());
				finish();
			} else {
				MyToast.showMessage(this, "支付未完成");
			}
		}
	}

	@OnClick({ R.id.title_left, R.id.yhq_bar, R.id.zf_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.yhq_bar:// 选择优惠券
			Intent intent = new Intent(this, YhqActivity.class);
			intent.putExtra("money", money);
			startActivityForResult(intent, 1);
			break;
		case R.id.zf_btn:
			selectPay();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, for example when leaving the coupon screen without choosing, keeps the
		// current coupon and amount.
		if (requestCode == 1 && data != null) {
			lastMoney = data.getStringExtra("lastMoney");
			yhqId = data.getStringExtra("yhqId");
			yhqTv.setText(data.getStringExtra("yhqSill"));
			payMoneyTv.setText("¥" + lastMoney);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else if (agreement == 1) {
			ObjectResponse response = (ObjectResponse) result;
			if (response.isFlag() && response.getData() != null) {
				// data is cast to the map of payment parameters that wxPay reads.
				wxPay((Map<String, Object>) response.getData());
			} else {
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

	@Override
	public void updateViews(Object result) {

	}

}
