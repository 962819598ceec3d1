/*
 * Dialog listing strings; tapping a row sends that string to the listener given at construction
 * and cancels the dialog. The constructor must store the data and listener before setContentView,
 * because the override runs initView, which builds the adapter from them. setTitleColor tints both
 * the title and the divider line.
 */
package com.student.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.student.base.util.ViewHolder;
import com.zalvolin.student.R;

import java.util.List;

public class ListDialog extends Dialog {
	Context context;
	private TextView title;
	private ImageView titleLine;
	private ListView listView;
	List<String> datas;
	CustomAdapter adapter;
	private RefreshUIListener listener;

	public ListDialog(Context context, int theme, List<String> data,
			RefreshUIListener listener) {
		super(context, theme);
		this.context = context;
		datas = data;
		this.listener = listener;
		setContentView(R.layout.list_dialog_view);

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();

	}

	public void initView() {
		title = (TextView) findViewById(R.id.title);
		titleLine = (ImageView) findViewById(R.id.dialog_line);
		listView = (ListView) findViewById(R.id.listview);

		adapter = new CustomAdapter(datas, context);
		listView.setAdapter(adapter);
	}

	public void setTitle(String titlestr) {
		title.setText(titlestr);
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
		titleLine.setBackgroundColor(color);
	}

	/**
	 * Keeps its own reference to the list, so updateViews changes what is shown without touching
	 * the dialog's datas field.
	 */
	public class CustomAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<String> datas;
		Context context;

		public CustomAdapter(List<String> datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		public void updateViews(List<String> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String data = datas.get(position);
			// A row is inflated only when there is none to reuse. Views are fetched through
			// ViewHolder on every call, so text, tag and click listener are reset for the current
			// position.
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_dialog_item, null);

			}
			RelativeLayout bar = ViewHolder.get(convertView, R.id.team_bar);
			// The tag carries the row's string into the click handler, so a recycled row reports
			// its current item, not the one it was first built for.
			bar.setTag(data);
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String itemData = (String) v.getTag();
					listener.refreshPriorityUI(itemData);
					// This is the outer dialog's cancel, closing it after the listener has run.
					cancel();
				}
			});
			TextView nameText = ViewHolder.get(convertView,
					R.id.name);
			nameText.setText(data);
			return convertView;
		}
	}

	public interface RefreshUIListener {

		/**
		 * 选中条目后的回调
		 * 
		 * @param priority
		 */
		void refreshPriorityUI(String priority);
	}

}
