/*
 * Lists the user's coupons fetched from the server and lets the user redeem a code for a new
 * coupon. When opened with a nonzero "money" extra, it acts as a picker that returns the
 * discounted amount to the caller. initView wires pull-to-refresh and item clicks, then issues the
 * first getYhq request. Replies arrive in updateViews for the coupon list, or in
 * updateViewsFromAgreement with agreement 1 for the redeem result from useYhq. updateViews
 * replaces or extends the shared data list, filters it in picker mode and pushes it into
 * YhqAdapter, which renders used and unused coupons with two different layouts.
 */
package com.student.workspace.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.ViewHolder;
import com.student.base.view.PullToRefreshView;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
@ContentView(R.layout.yhq_view)
public class YhqActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;// 返回按钮
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.edit_text)
	TextView edit;
	@ViewInject(R.id.listview)
	ListView listview;
	@ViewInject(R.id.pullrefresh_view)
	PullToRefreshView refresh;
	YhqAdapter adapter;
	private InputMethodManager manager;
	List<Map<String, ?>> data;
	/**
	 * Zero means the next list reply replaces data; any other value means the reply is appended to
	 * it.
	 */
	int offset = 0;
	String phone;
	/**
	 * Amount to be paid, as passed by the caller; "0" means browse mode, where item clicks do
	 * nothing and no filtering is applied.
	 */
	String money = "0";

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// 创建隐藏键盘的对象
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 隐藏键盘
		this.hideKeyboard();
		// A missing extra falls back to "0", so the later equals checks never run on null.
		money = getIntent().getStringExtra("money");
		if (money == null) {
			money = "0";
		}

		backBtn.setVisibility(View.VISIBLE);
		title.setText("优惠券");
		data = new ArrayList<Map<String, ?>>();
		phone = SharedUtil.getString(this, "telephone", "");
		refresh.setLock(true);
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting offset makes updateViews replace the list instead of appending to it,
				// and clearing first empties the screen while the request runs.
				offset = 0;
				data.clear();
				adapter.updateViews(data);
				// Unlocks footer loading, which updateViews locks after an empty follow-up reply.
				refresh.setDownLock(false);
				getYhq(false);
			}
		});
		refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				offset++;
				getYhq(false);
			}
		});
		adapter = new YhqAdapter(this, data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选中优惠券之后把优惠券的金额加入,并且返回到缴费界面
				if (!money.equals("0")) {
					// Example: money "100" and coinNum 30 give lastMoney 70.0, while coinNum 120
					// would give -20, which is clamped to 0 below. The float is sent as text, so
					// the caller receives "70.0".
					float yhqMoney = Float.valueOf(data.get(position).get(
							"coinNum").toString());//优惠券的金额
					float allMoney = Float.valueOf(money);//所有钱加起来的金额
					float lastMoney = allMoney - yhqMoney;
					if(lastMoney <= 0){//当要支付的金额小于等于0 显示0元
						lastMoney = 0;
					}
					Intent intent = new Intent();
					intent.putExtra("lastMoney", lastMoney + "");// 优惠券后的总共要缴纳的钱
					intent.putExtra("yhqSill", "满" + data.get(position).get("sill") //
							+ "元使用，优惠" + data.get(position).get("coinNum").toString() + "元");//优惠券的名称
					intent.putExtra("yhqId", data.get(position).get("id").toString());//优惠券的id
					// The caller reads back result code 1 and the extras lastMoney, yhqSill and
					// yhqId.
					setResult(1, intent);
					finish();
				}
			}
		});
		// The first load shows a progress dialog; the refresh listeners pass false instead.
		getYhq(true);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 使用兑换码兑换优惠券
	 * @param changMa
	 */
	public void useYhq(String changMa) {
		if (changMa.equals("")) {
			MyToast.showMessage(this, "请输入兑换码");
		} else {
			// Agreement 1 routes the reply to updateViewsFromAgreement, whereas getYhq's task has
			// no agreement and its reply lands in updateViews.
			HttpAsyncTask login = new HttpAsyncTask(this, 1, Response.class, this);
			login.setSingleTaskAndShowProgressDialog(true);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", phone);
			map.put("changMa", changMa);
			login.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdycoupon/setCouponUser.do"), map);
		}
	}

	/**
	 * 获取优惠券的列表
	 * @param isShowProgressbar
	 */
	public void getYhq(boolean isShowProgressbar) {
		HttpAsyncTask login = new HttpAsyncTask(this, ObjectResponse.class,
				this);
		login.setSingleTaskAndShowProgressDialog(isShowProgressbar);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", phone);
		login.send(PostUrl.getUrl("http://api.example", "/vma-kdy/kdycoupon/getCouponAll.do"), map);
	}

	@OnClick({ R.id.title_left, R.id.dh_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.dh_btn:
			useYhq(edit.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else if (agreement == 1) {
			Response res = (Response) result;
			if (res.isFlag()) {
				MyToast.showMessage(this, "兑换成功");
				// After a successful redeem, the list is reloaded from the start so the new coupon
				// appears.
				offset = 0;
				refresh.setDownLock(false);
				getYhq(true);// 直接获取优惠券的列表
			} else {
				MyToast.showMessage(this, res.getMsg());
			}
		}
	}

	@Override
	public void updateViews(Object result) {
		// 停止刷新
		refresh.onFooterRefreshComplete();
		refresh.onHeaderRefreshComplete();
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			ObjectResponse res = (ObjectResponse) result;
			if (res.isFlag()) {
				List<Map<String, ?>> tmp = (List<Map<String, ?>>) res.getData();
				if (tmp != null && tmp.size() > 0) {
					// With offset 0 the server list becomes the data object itself; the adapter
					// receives it through updateViews below.
					if (offset == 0) {
						data = tmp;
					} else {
						data.addAll(tmp);
					}
					if (!money.equals("0")) {
						//选择优惠券，移除使用门槛高于要支付金额的优惠券
						for (int i = 0; i < data.size(); i++) {
							// Picker mode drops coupons whose sill exceeds the amount. With money
							// 50, a coupon with sill 100 is removed and one with sill 50 stays.
							// Decrementing the index after a removal keeps the next element from
							// being skipped.
							float yhqMoney = Float.valueOf(data.get(i).get("sill").toString());
							float allMoney = Float.valueOf(money);
							if (allMoney < yhqMoney) {
								data.remove(i--);
							}
						}
						// Next, coupons with useStatus "0", which the adapter labels as used, are
						// removed, so only unused ones can be picked.
						for (int j = 0; j < data.size(); j++) {
							//选择优惠券，移除所有状态为：已使用 的
							if (String.valueOf(data.get(j).get("useStatus"))
									.equals("0")) {
								data.remove(j--);
							}
						}
					}
					adapter.updateViews(data);
				} else {
					if (offset == 0) {
						MyToast.showMessage(this, "您还没有优惠券");
					} else {
						// An empty follow-up reply locks footer loading until a header refresh
						// unlocks it again.
						refresh.setDownLock(true);
						MyToast.showMessage(this, "已经是最后一页了");
					}
				}
			} else {
				MyToast.showMessage(this, res.getMsg());
			}
		}
	}

	/**
	 * Binds coupon maps to rows. It keeps its own reference to the list, so the activity's changes
	 * reach the screen only through updateViews.
	 */
	class YhqAdapter extends BaseAdapter {
		LayoutInflater inflater;

		Context context;

		List<Map<String, ?>> data;

		public YhqAdapter(Context context, List<Map<String, ?>> data) {
			this.context = context;
			this.data = data;
		}

		public void updateViews(List<Map<String, ?>> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// useStatus "0" selects view type 1, the used layout, and anything else selects type
			// 0. Because getViewTypeCount reports two types, a recycled convertView always matches
			// the row's layout.
			if (String.valueOf(data.get(position).get("useStatus")).equals("0")) {//使用了
				return 1;
			} else { //未使用
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, ?> data = this.data.get(position);
			int type = this.getItemViewType(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				if (type == 0) {// 未使用的样式
					convertView = inflater.inflate(R.layout.yhq_item_view, null);
				} else {//已使用的样式
					convertView = inflater.inflate(R.layout.yhq_item_two_view,
							null);
				}

			}
			// 优惠内容的介绍
			TextView content = ViewHolder.get(convertView, R.id.yh_content);
			// 优惠内容的名称
			TextView tv_title = ViewHolder.get(convertView, R.id.yh_title);
			// 优惠券的有效时间
			TextView tv_data = ViewHolder.get(convertView, R.id.yh_date);
			// 优惠券的使用状态：已使用|未使用
			TextView tv_status = ViewHolder.get(convertView, R.id.yh_status);
			// 优惠的金额
			TextView tv_Je = ViewHolder.get(convertView, R.id.yh_je);

			String txt = String.valueOf(data.get("coinNum"));// 优惠的金额(需要显示)
			// The amount's font shrinks as the string grows: "5" gets size 70, "20" gets 50, and
			// "100" or "7.5" gets 40.
			if (txt.length() == 1) {
				tv_Je.setTextSize(70);
			} else if (txt.length() == 2) {
				tv_Je.setTextSize(50);
			} else {
				tv_Je.setTextSize(40);
			}
			
			tv_Je.setText(txt);

			String lastDateString = String.valueOf(data.get("lastDateString"));//优惠券的到期时间
			// Keeps the first ten characters as the expiry date; the value must have at least ten
			// characters, or substring throws.
			String st = lastDateString.substring(0, 10);//截取成年月日

			tv_data.setText("有效期至" + st);//优惠券到期时间

			tv_title.setText(String.valueOf(data.get("name")));//优惠券的名称

			content.setText("满" + data.get("sill") + "元使用");//优惠券的介绍

			if (String.valueOf(data.get("useStatus")).equals("0")) {
				tv_status.setText("已使用");//优惠券已使用
			} else {
				tv_status.setText("未使用");//未使用
			}
			return convertView;
		}
	}
}
