/*
 * Draws each TeacherBean as a row with an avatar, text fields, rating, online badge and a wrapped
 * set of advantage tags. getView reuses recycled rows, so it resets every child it touches on each
 * call: the divider's visibility, the rating text and the tag container, which is emptied before
 * new tag rows are built. Tags are split from a semicolon-separated string and placed into
 * horizontal LinearLayouts. A new row starts whenever the next tag would not fit in the width
 * left. updateViews swaps in a new list and redraws.
 */
package com.student.workspace.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.util.ImageUtils;
import com.student.base.util.ScreenUtils;
import com.student.base.util.UnitTransformUtil;
import com.student.base.util.ViewHolder;
import com.student.workspace.teacher.response.TeacherBean;
import com.zalvolin.student.R;

import java.util.List;

/**
 * 老师列表的适配器
 */
public class TeacherAdapter extends BaseAdapter {

	LayoutInflater inflater;

	Context context;

	List<TeacherBean> data;

	/**
	 * Screen width in pixels, read once; tag rows wrap against this value, not against the list's
	 * own width.
	 */
	int widthX;

	// 转化后的像素
	int tagGap;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public TeacherAdapter(Context context, List<TeacherBean> data) {
		this.context = context;
		this.data = data;
		// 10 dp converted to pixels once, so the wrapping loop compares values in the same unit as
		// measured tag widths.
		tagGap = UnitTransformUtil.dip2px(context, 10);
		widthX = ScreenUtils.getScreenDispaly(context)[0];
		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getImageTeacherOption();
	}

	public void updateViews(List<TeacherBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final TeacherBean item = data.get(position);
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.teacher_item_view, null);
		}
		ImageView tIcon = ViewHolder.get(convertView, R.id.teacher_icon);
		mImageLoader.displayImage(item.getIconFilePath(), tIcon, mOptions);
		TextView tName = ViewHolder.get(convertView, R.id.teacher_name);
		TextView dx = ViewHolder.get(convertView, R.id.teacher_colloge);
		TextView xl = ViewHolder.get(convertView, R.id.teacher_xl);
		TextView wz = ViewHolder.get(convertView, R.id.teacher_wz);
		TextView dts = ViewHolder.get(convertView, R.id.dts_text);
		TextView jj = ViewHolder.get(convertView, R.id.teacher_jj);

		TextView statusTv = ViewHolder.get(convertView, R.id.status);

		// 好评率
		TextView hplTv = ViewHolder.get(convertView, R.id.hpl);
		String goodPercent = item.getGood_percent();
		// A null rating clears the text so a recycled row does not keep the previous teacher's
		// value.
		if (goodPercent != null) {
			hplTv.setText("好评率" + goodPercent);
		} else {
			hplTv.setText("");
		}
		// Only the exact string "0" counts as offline; any other value shows the online badge.
		if (item.getOnlineStatus().equals("0")) {// 未在线
			statusTv.setBackgroundResource(R.drawable.gray_bg);
			statusTv.setText("离线");
		} else {// 在线
			statusTv.setBackgroundResource(R.drawable.blue_bg);
			statusTv.setText("在线");
		}

		ImageView firstLine = ViewHolder.get(convertView, R.id.first_line);
		// The top divider shows only above the first row.
		if (position == 0) {
			firstLine.setVisibility(View.VISIBLE);
		} else {
			firstLine.setVisibility(View.GONE);
		}

		LinearLayout ysBar = ViewHolder.get(convertView, R.id.flowlayout);
		// Emptied first because a recycled view still holds the tag rows of the teacher it showed
		// before.
		ysBar.removeAllViews();
		tName.setText(item.getRealName());
		dx.setText(item.getSchoolName());
		xl.setText(item.getProfessionalName());
		wz.setText(item.getProviceName() + item.getCityName());
		dts.setText(item.getAllQuestion());
		jj.setText(item.getPersonalIntroduce());
		// 个人优势，以分号分隔，按屏幕宽度换行排列
		String ys = item.getPersonalAdvantage();
		// split drops trailing empty pieces, so "a;b;" gives two tags, while an empty string gives
		// one empty tag.
		String[] ysList = ys.split(";");
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		LinearLayout bar = addHorizontalBar();
		// The first row is attached before any tag is measured. If the first tag does not fit,
		// this row stays empty and the tag starts a second row.
		ysBar.addView(bar, lp);
		int remainingWidth = widthX;
		for (int i = 0; i < ysList.length; i++) {
			LayoutInflater bgInflater = LayoutInflater.from(context);
			View v = bgInflater.inflate(R.layout.bg_text, null);
			TextView view = (TextView) v.findViewById(R.id.bg_bq);
			view.setText(ysList[i]);
			// UNSPECIFIED specs with size 0 let the tag measure to its natural width before it is
			// placed.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			int width = view.getMeasuredWidth();
			// A tag fits only if its width plus one gap is strictly less than what is left. With
			// widthX 1080, tagGap 30 and tags 400, 400, 300: 430<1080 leaves 650, then 430<650
			// leaves 220. Next, 330<220 fails, so the third tag starts a new row, leaving
			// 1080-300-30=750.
			if (tagGap + width < remainingWidth) {
				bar.addView(v);
				remainingWidth = remainingWidth - width - tagGap;
			} else {
				// A new row always takes the tag. If the tag is wider than the screen, the
				// remaining width goes negative and the next tag also starts a fresh row.
				bar = addHorizontalBar();
				remainingWidth = widthX;
				bar.addView(v);
				remainingWidth = remainingWidth - width - tagGap;
				ysBar.addView(bar, lp);
			}
		}
		return convertView;
	}

	/**
	 * Only builds an empty horizontal row; callers attach it to ysBar themselves.
	 */
	public LinearLayout addHorizontalBar() {
		LinearLayout addbar = new LinearLayout(context);
		addbar.setOrientation(LinearLayout.HORIZONTAL);
		return addbar;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
