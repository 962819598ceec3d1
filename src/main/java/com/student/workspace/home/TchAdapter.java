/*
 * Binds a list of TeacherBean rows to a teacher item layout showing icon, name and an online
 * badge. Each row's button ends the hosting activity with result code 2, carrying the chosen
 * teacher's name and id. The activity swaps in new data through updateViews after each load.
 */
package com.student.workspace.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.activity.BaseActivity;
import com.student.base.util.ImageUtils;
import com.student.base.util.ViewHolder;
import com.student.workspace.teacher.response.TeacherBean;
import com.zalvolin.student.R;

import java.util.List;

public class TchAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	Context context;
	/**
	 * Held by reference, not copied. updateViews swaps it, and getCount, getItem and getView all
	 * read whichever list is current.
	 */
	List<TeacherBean> data;
	ImageLoader mImageLoader;
	DisplayImageOptions mOptions;
	
	public TchAdapter(Context context, List<TeacherBean> data) {
		super();
		this.context = context;
		this.data = data;
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImagetxTeacherOption();
	}
	
	public void updateViews(List<TeacherBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final TeacherBean item = data.get(position);
		
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			// Inflated only when no recycled row is passed in. Otherwise the recycled row's
			// children are looked up and overwritten below.
			convertView = inflater.inflate(R.layout.tw_teacher_itemview, null);
		}

		ImageView icon = ViewHolder.get(convertView, R.id.teacher_icon);
		TextView name = ViewHolder.get(convertView, R.id.teacher_name);
		TextView status = ViewHolder.get(convertView, R.id.teacher_ol_state);
		LinearLayout btn = ViewHolder.get(convertView, R.id.teacher_btn);
		
		// The row's bean is stored as the tag, so the click handler reads the item bound to this
		// row at click time.
		btn.setTag(item);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeacherBean item = (TeacherBean) v.getTag();
				Intent intent = new Intent();  
		    	intent.putExtra("teacher", item.getRealName());  
		    	intent.putExtra("teacherId", item.getTeacherId()); 
		    	
		    	// The context must be a BaseActivity or this cast throws. The caller receives
		    	// result code 2 with the extras teacher and teacherId.
		    	BaseActivity activity = (BaseActivity) context;
		        activity.setResult(2, intent);
		        activity.finish();
			}
		});
		
		mImageLoader.displayImage(item.getIconFilePath(), icon, mOptions);
		name.setText(item.getRealName());
		
		// Only the exact string "1" counts as online, with the blue badge. Every other status
		// value shows the offline text on the gray badge.
		if (item.getOnlineStatus().equals("1")) {
			status.setText("在线");
			status.setBackgroundResource(R.drawable.blue_bg);
		} else {
			status.setText("离线");
			status.setBackgroundResource(R.drawable.gray_bg);
		}
		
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
		// Row ids are just positions, so they shift whenever the list is replaced.
		return position;
	}

}
