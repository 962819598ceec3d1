/*
 * Renders coin transaction rows for JbjlActivity from a list the activity swaps in through
 * updateViews. Each row shows the signed coin change, the balance, the source and the time.
 * Recycled row views are reused, and their children are looked up with ViewHolder.get.
 */
package com.student.workspace.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.student.base.util.ViewHolder;
import com.student.workspace.mine.response.JbjlBean;
import com.zalvolin.student.R;

import java.util.List;

public class JbjlAdapter extends BaseAdapter {
	Context context;
	List<JbjlBean> data;
	LayoutInflater inflater;
	public JbjlAdapter (Context context,List<JbjlBean> data){
		this.context = context;
		this.data = data;
	}

	/**
	 * Keeps the caller's list reference, so entries later added to that same list appear on the
	 * next notify.
	 */
	public void updateViews(List<JbjlBean> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		JbjlBean item = data.get(position);
		
		if(convertView==null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.jbjl_item, null);
		}
		TextView coinNum = ViewHolder.get(convertView, R.id.coin_change);
		TextView coinRemain = ViewHolder.get(convertView, R.id.coin_remain);
		TextView form = ViewHolder.get(convertView, R.id.form);
		TextView time = ViewHolder.get(convertView, R.id.time);
		
		int coinChange = item.getCoinNum();
		// Positive changes get a plus sign and green text. Zero and negative values are shown as
		// they are, in red. For example, 5 gives "+5金币", -3 gives "-3金币" and 0 gives "0金币".
		if(coinChange>0){
			coinNum.setText("+"+coinChange+"金币");
			coinNum.setTextColor(context.getResources().getColor(R.color.ys_green));
		}else{
			coinNum.setText(coinChange+"金币");
			coinNum.setTextColor(context.getResources().getColor(R.color.notice_red));
		}
		coinRemain.setText(item.getCoinRemain()+"金币");
		form.setText(item.getForm());
		time.setText(item.getTimeString());
		
		return convertView;
	}

}
