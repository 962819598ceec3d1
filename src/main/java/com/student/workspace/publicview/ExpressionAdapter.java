/*
 * Binds each string item, a drawable resource name, to the iv_expression image of a row_expression
 * row, so a grid of expressions is built from names alone.
 */
package com.student.workspace.publicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalvolin.student.R;

import java.util.List;

/**
 * 表情格子：每一项是表情图片的资源名（ee_1..ee_35、delete_expression）
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list offers no old view to reuse; a recycled row just
		// gets its image replaced.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// The name is looked up among the drawables of the app's own package at run time, not
		// through a compiled R constant.
		int resId = getContext().getResources().getIdentifier(getItem(position),
				"drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}

}
