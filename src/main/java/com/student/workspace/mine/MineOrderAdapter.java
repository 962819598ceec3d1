/*
 * Binds a list of OrderBean to order rows, each showing the coin count, price, time and a status
 * label. Tapping a row's bar opens OrderMsgActivity with the order's fields, and the pay button
 * opens ZfSelectActivity. updateViews replaces the list and redraws. Both click handlers read the
 * order from the tapped view's tag rather than a captured position, so a recycled row acts on the
 * order last bound to it.
 */
package com.student.workspace.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.base.util.ViewHolder;
import com.student.workspace.mine.response.OrderBean;
import com.zalvolin.student.R;

import java.util.List;

public class MineOrderAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context context;
	List<OrderBean> data;

	public MineOrderAdapter(Context context, List<OrderBean> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * The list is held by reference, and notifyDataSetChanged makes the attached list view call
	 * getCount and getView again against it.
	 */
	public void updateViews(List<OrderBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderBean item = data.get(position);
		// A row is inflated only when no recycled view is passed in. ViewHolder.get is called on
		// new and recycled rows alike.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.mine_order_item, null);
		}
		TextView goldNum = ViewHolder.get(convertView, R.id.gold_num);
		TextView orderState = ViewHolder.get(convertView, R.id.state);
		TextView gold = ViewHolder.get(convertView, R.id.gold);
		TextView goldCharge = ViewHolder.get(convertView, R.id.order_charge);
		TextView time = ViewHolder.get(convertView, R.id.order_time);
		Button zfBtn = ViewHolder.get(convertView, R.id.order_btn);
		LinearLayout itemBtn = ViewHolder.get(convertView, R.id.order_click_bar);
		// The tag is set again on every bind, so the listener opens the order the row shows now,
		// not one it held before it was recycled.
		itemBtn.setTag(item);
		itemBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderBean order = (OrderBean) v.getTag();
				Intent intent = new Intent();
				// Numeric fields go out as strings through concatenation, while status goes as its
				// raw int, so the receiving screen must read each extra with the matching getter.
				intent.putExtra("id", "" + order.getId());
				intent.putExtra("money", "" + order.getMoney());
				intent.putExtra("orderNum", order.getOrderNo());
				intent.putExtra("orderName", order.getName());
				intent.putExtra("coin", "" + order.getCoin());
				intent.putExtra("time", "" + order.getTimeString());
				intent.putExtra("status", order.getStatus());
				intent.putExtra("byList", true);
				intent.setClass(context, OrderMsgActivity.class);
				context.startActivity(intent);

			}
		});
		goldNum.setText("金币" + item.getCoin() + "个");
		gold.setText("¥" + item.getMoney());
		goldCharge.setText("¥" + item.getMoney());
		time.setText(item.getTimeString());
		// Status 0 shows the pay button and hides the time. Statuses 1 and 2 hide the button and
		// show the time, each with its own label and color.
		int state = item.getStatus();
		if (state == 1) {
			orderState.setText("已完成");
			orderState.setTextColor(context.getResources().getColor(
					R.color.notice_red));
			zfBtn.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);
		} else if (state == 0) {
			orderState.setTextColor(context.getResources().getColor(
					R.color.light_orange));
			orderState.setText("待支付");
			zfBtn.setVisibility(View.VISIBLE);
			time.setVisibility(View.GONE);
		} else if (state == 2) {
			orderState.setTextColor(context.getResources().getColor(
					R.color.ys_green));
			orderState.setText("已取消");
			zfBtn.setVisibility(View.GONE);
			time.setVisibility(View.VISIBLE);
		}
		zfBtn.setTag(item);
		zfBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderBean order = (OrderBean) v.getTag();
				Intent intent = new Intent();
				// The pay screen gets only the id, money, order number and name, which is a subset
				// of the extras the detail screen receives.
				intent.putExtra("id", "" + order.getId());
				intent.putExtra("money", "" + order.getMoney());
				intent.putExtra("orderNum", order.getOrderNo());
				intent.putExtra("orderName", order.getName());
				intent.setClass(context, ZfSelectActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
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
		// The position doubles as the id, so an id points to whichever order sits at that position
		// after updateViews.
		return position;
	}

}
