/*
 * Dialog over a fixed layout with a title and two text views. The constructor's setContentView
 * call goes through the override, which looks the views up, so the setters and getters work once
 * construction finishes.
 */
package com.student.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalvolin.student.R;

public class ImgDialog extends Dialog {
	Context context;
	private TextView title;
	private TextView xc;
	private TextView xj;


	public ImgDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.img_dialog_view);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();

	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		xc = (TextView) findViewById(R.id.xc);
		xj = (TextView) findViewById(R.id.xj);
	}

	/**
	 * Overload for String arguments that writes to the layout's own title view, not the window
	 * title.
	 */
	public void setTitle(String titlestr) {
		title.setText(titlestr);
	}
	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public TextView getXc() {
		return xc;
	}

	public void setXc(TextView xc) {
		this.xc = xc;
	}

	public TextView getXj() {
		return xj;
	}

	public void setXj(TextView xj) {
		this.xj = xj;
	}
}
