/*
 * Share-target dialog from a fixed layout with a title and four rows, exposed through getters so
 * callers can attach their own click handlers. The overridden setContentView runs initView during
 * construction, which stores each row through its setter.
 */
package com.student.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvolin.student.R;

public class ShareDialog extends Dialog {
	Context context;
	private TextView title;
	private RelativeLayout wchat;
	private RelativeLayout wchatFriends;
	private RelativeLayout wb;
	private RelativeLayout qq;

	

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.share_dialog_view);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();

	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		// Each setter only stores a field; replacing a row later leaves the layout's own row in
		// place on screen.
		setWb((RelativeLayout) findViewById(R.id.webo));
		setWchat((RelativeLayout) findViewById(R.id.wxchat));
		setWchatFriends((RelativeLayout) findViewById(R.id.wechat_friends));
		setQq((RelativeLayout) findViewById(R.id.qq));
	}

	/**
	 * Overload for String text that writes to the layout's title view rather than the window
	 * title.
	 */
	public void setTitle(String titlestr) {
		title.setText(titlestr);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	public RelativeLayout getWb() {
		return wb;
	}

	public void setWb(RelativeLayout wb) {
		this.wb = wb;
	}

	public RelativeLayout getWchat() {
		return wchat;
	}

	public void setWchat(RelativeLayout wchat) {
		this.wchat = wchat;
	}

	public RelativeLayout getWchatFriends() {
		return wchatFriends;
	}

	public void setWchatFriends(RelativeLayout wchatFriends) {
		this.wchatFriends = wchatFriends;
	}

	public RelativeLayout getQq() {
		return qq;
	}

	public void setQq(RelativeLayout qq) {
		this.qq = qq;
	}
}
