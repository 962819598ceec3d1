/*
 * Turns PushExtra records into rows of the tz_item layout, showing sender nickname, content, date,
 * a read or unread marker, and an avatar. The avatar is loaded with Universal Image Loader from a
 * relative path appended to a fixed base URL, or replaced by a local drawable when no path is
 * stored. Like the system adapter, it keeps the caller's list reference and swaps it in
 * updateViews.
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
import com.student.workspace.base.bean.PushExtra;
import com.zalvolin.student.R;

import java.util.List;

public class TzAdapter extends BaseAdapter{
	Context context;
	List<PushExtra> data;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions mOptions;
	
	public TzAdapter(Context context,List<PushExtra> data){
		this.context = context;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageWtOption();
	}
	
	/**
	 * Stores the new reference rather than a copy, so changes the activity makes to this list show
	 * after a redraw.
	 */
	public void updateViews(List<PushExtra> data){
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
		// The position is used as the id, so ids are not stable across deletes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PushExtra item = data.get(position);
		// The tz_item layout is inflated only when no recycled row is supplied; otherwise the old
		// row is refilled.
		if(convertView ==null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tz_item, null);
		}
		TextView name = ViewHolder.get(convertView, R.id.msg_name);
		TextView content = ViewHolder.get(convertView, R.id.msg_content);
		ImageView icon = ViewHolder.get(convertView, R.id.tz_icon);
		ImageView readView = ViewHolder.get(convertView, R.id.read_view);
		TextView timeTv = ViewHolder.get(convertView, R.id.msg_time);
		name.setText(item.getNickname());
		content.setText(item.getContent());
		String url = item.getImg_address();
		String time = item.getTradedate();
		// A null or empty date is set to empty text explicitly so a recycled row does not keep its
		// previous date.
		if(time != null && !time.equals("")){
			timeTv.setText(time);
		}else{
			timeTv.setText("");
		}
		int isRead = item.getIsRead();
		// Both branches set an image, so a recycled row never keeps the marker of its earlier
		// message. 0 means unread, and any other value shows the read image.
		if(isRead == 0){
			readView.setImageResource(R.drawable.tz_msg);
		}else{
			readView.setImageResource(R.drawable.tz_msg_read);
		}
		// A null or empty path uses the bundled xtxx image. Otherwise the path is appended to the
		// base URL; for example "a.png" loads the base URL followed by "a.png".
		if (url != null && !url.equals("")) {
			imageLoader.displayImage("http://images.example/upload/app/" + url, icon, mOptions);
		} else {
			icon.setImageResource(R.drawable.xtxx);
		}
		return convertView;
	}

}
