/*
 * Progress dialog with a ProgressWheel and a message line from a fixed layout. setContentView is
 * overridden so the views are looked up as soon as the constructor sets the layout. The setters
 * then forward colors and text straight to those views.
 */
package com.student.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.student.base.view.ProgressWheel;
import com.zalvolin.student.R;

public class MyProgressDialog extends Dialog {
	Context context;
	ProgressWheel progressWheel;
	TextView progressText;
	String progressStr;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.custom_pro_view);
		

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
	}

	public void initView() {
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		progressText = (TextView) findViewById(R.id.progress_text);
	}

	public void setBarColor(int barColor) {
		progressWheel.setBarColor(barColor);
	}

	public void setRimColor(int rimColor) {
		progressWheel.setRimColor(rimColor);
	}

	public void setProgressText(String progressText) {
		this.progressStr = progressText;
		setProgressMsg();
	}

	/**
	 * Resolves the resource id with the constructor's context, then stores and shows the text the
	 * same way the String form does.
	 */
	public void setProgressText(int progressId) {
		this.progressStr = context.getText(progressId).toString();
		setProgressMsg();
	}

	private void setProgressMsg() {
		progressText.setText(progressStr);

	}
	
	public void setProgressMsgColor(int textColor) {
		progressText.setTextColor(textColor);
	}

	public ProgressWheel getProgressWheel() {
		return progressWheel;
	}

	/**
	 * Only replaces the field; the wheel in the layout stays on screen, and later color setters
	 * act on the wheel passed here.
	 */
	public void setProgressWheel(ProgressWheel progressWheel) {
		this.progressWheel = progressWheel;
	}

}
