/*
 * Turns SysPushExtra records into rows of the sys_item layout, showing only each message's content
 * and its trade date. The adapter keeps the caller's list reference, and updateViews swaps in a
 * new reference before asking the list to redraw.
 */
package com.student.workspace.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.util.ImageUtils;
import com.student.base.util.ViewHolder;
import com.student.workspace.base.bean.SysPushExtra;
import com.zalvolin.student.R;

import java.util.List;

public class SysAdapter extends BaseAdapter{
	Context context;
	List<SysPushExtra> data;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions mOptions;
	
	public SysAdapter(Context context,List<SysPushExtra> data){
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageWtOption();
	}
	
	/**
	 * Stores the reference rather than a copy, so later removals the caller makes on this list
	 * show up at the next notifyDataSetChanged.
	 */
	public void updateViews(List<SysPushExtra> data){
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
		// The id is just the position, so an item's id shifts when an earlier row is deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SysPushExtra item = data.get(position);
		// A recycled row is reused as is; the layout is inflated only when the list has none to
		// give.
		if(convertView ==null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.sys_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.msg_name);
		TextView content = ViewHolder.get(convertView, R.id.msg_content);
		ImageView icon = ViewHolder.get(convertView, R.id.tz_icon);
		ImageView readView = ViewHolder.get(convertView, R.id.read_view);
		TextView timeTv = ViewHolder.get(convertView, R.id.msg_time);
		// System messages have no sender or avatar, so the name, icon and read marker are hidden
		// on every row.
		name.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
		
		content.setText(item.getContent());
		String time = item.getTradedate();
		// A null or empty date still sets the text to empty, which clears any date left over from
		// a recycled row.
		if(time != null && !time.equals("")){
			timeTv.setText(time);
		}else{
			timeTv.setText("");
		}
		readView.setVisibility(View.GONE);
		return convertView;
	}

}
