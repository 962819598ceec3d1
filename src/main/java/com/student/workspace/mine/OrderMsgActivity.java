/*
 * Shows the details of a coin order and lets the student cancel it or go on to pay. When launched
 * from an order list (byList), it builds the OrderBean from Intent extras. Otherwise it treats the
 * id extra as a package id and asks the server to create the order, filling in the number and time
 * from the reply. Both requests report to updateViewsFromAgreement, which branches on the
 * agreement number given to each task: 1 for creation, 2 for cancellation. The order field set on
 * either path is what the cancel and pay buttons read.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.student.base.util.SharedUtil;
import com.student.workspace.mine.response.OrderBean;
import com.student.workspace.mine.response.OrderResponse;
import com.zalvolin.student.R;

import java.util.HashMap;

@ContentView(R.layout.order_msg_view)
public class OrderMsgActivity extends BaseActivity{
	
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.order_gold)
	TextView orderGold;
	@ViewInject(R.id.money_yf)
	TextView orderMoneyYf;
	@ViewInject(R.id.money_sf)
	TextView orderMoney;
	@ViewInject(R.id.money_dj)
	TextView orderMoneyDj;
	@ViewInject(R.id.order_bh)
	TextView orderBh;
	@ViewInject(R.id.order_time)
	TextView orderTime;
	@ViewInject(R.id.order_status)
	TextView orderStatus;
	@ViewInject(R.id.order_view)
	LinearLayout orderView;
	
	/**
	 * Order id in list mode, package id in creation mode.
	 */
	String orderId;
	String orderM;
	OrderBean order;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("订单详情");
		orderId = getIntent().getStringExtra("id");
		// The same amount is shown in all three money fields.
		orderM = getIntent().getStringExtra("money");
		orderGold.setText("金币" + getIntent().getStringExtra("coin") + "个");
		orderMoneyYf.setText("¥" + orderM);
		orderMoney.setText("¥" + orderM);
		orderMoneyDj.setText("¥" + orderM);
		if(getIntent().getBooleanExtra("byList", false)){
			orderView.setVisibility(View.VISIBLE);
			order = new OrderBean();
			order.setOrderNo(getIntent().getStringExtra("orderNum"));
			order.setTimeString(getIntent().getStringExtra("time"));
			// In list mode the id extra must be a decimal integer string, or Integer.valueOf
			// throws.
			order.setId(Integer.valueOf(getIntent().getStringExtra("id")));
			orderBh.setText("订单编号：" + getIntent().getStringExtra("orderNum"));
			orderTime.setText("下单时间：" + getIntent().getStringExtra("time"));
			// Status 0 means awaiting payment and keeps the cancel and pay bar visible; 1
			// (completed) and 2 (cancelled) hide it. Other values leave the bar and status text as
			// the layout defines them.
			int status = getIntent().getIntExtra("status", 0);
			if(status == 0){
				findViewById(R.id.btn_bar).setVisibility(View.VISIBLE);
				orderStatus.setText("待支付");
			}else if(status == 1){
				findViewById(R.id.btn_bar).setVisibility(View.GONE);
				orderStatus.setText("已完成");
			}else if(status == 2){
				findViewById(R.id.btn_bar).setVisibility(View.GONE);
				orderStatus.setText("已取消");
			}
		}else{
			scOrder(orderId);
		}
	}
	
	public void scOrder(String id){
		// Agreement 1 routes the reply to the creation branch of updateViewsFromAgreement.
		HttpAsyncTask task = new HttpAsyncTask(this,1,OrderResponse.class,this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_order_sc);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", SharedUtil.getString(this, "telephone", ""));
		map.put("taocanId", id);
		task.send(PostUrl.getUrl("http://server.example", "/api/kdycoinorder/insMyOrder.do"), map);
	}
	
	public void cancleOrder(){
		HttpAsyncTask task = new HttpAsyncTask(this,2,Response.class,this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", order.getId() + "");
		// Status 2 is the same code that initView shows as cancelled.
		map.put("status", "2");
		task.send(PostUrl.getUrl("http://server.example", "/api/kdycoinorder/updMyOrderStatus.do"), map);
	}

	@OnClick({R.id.title_left,R.id.cancle_order,R.id.sure_order})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.cancle_order:
			cancleOrder();
			break;
		case R.id.sure_order:
			Intent intent = new Intent();
			intent.putExtra("id", order.getId() + "");
			intent.putExtra("money", orderM);
			intent.putExtra("orderNum", order.getOrderNo());
			intent.putExtra("orderName", this.getIntent().getStringExtra("orderName"));
			intent.setClass(this, ZfSelectActivity.class);
			// Request code 0; onActivityResult closes this screen when the payment screen returns.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Closes only for result code 0 when it carries an Intent. A back press normally
			// returns 0 with no data, so the order screen stays open.
			if(resultCode == 0 && data != null){
				finish();
			}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		if(result == null){
			// Without a created order there is nothing to show, so a failed creation closes the
			// screen, while a failed cancel leaves it open.
			if(agreement == 1){
				MyToast.showMessage(this, getString(R.string.net_error) + "，订单生成失败！");
				finish();
			}else{
				MyToast.showMessage(this, R.string.net_error);
			}
		}else{
			switch (agreement) {
			case 1:
				OrderResponse response = (OrderResponse)result;
				if(response.isFlag()){
					orderView.setVisibility(View.VISIBLE);
					// Replaces any earlier bean with the server's order, which supplies the id
					// used by cancel and pay.
					this.order = response.getData();
					orderBh.setText("订单编号：" + response.getData().getOrderNo());
					String time = response.getData().getTimeString();
					// A missing time shows as an empty label rather than the text null.
					if(time == null){
						time = "";
					}
					orderTime.setText("下单时间：" + time);
				}else{
					finish();
					MyToast.showMessage(this, "订单生成失败！");
				}
				break;
			case 2:
				Response cancle = (Response)result;
				if(cancle.isFlag()){
					MyToast.showMessage(this, "订单已取消~");
					finish();
				}else{
					MyToast.showMessage(this, "订单取消失败~");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void updateViews(Object result) {
		
	}

}
