/*
 * Binds a list of article maps to rows of the mj_item layout, one map per row. Each row shows the
 * "titlte" and "tradedateString" values and loads the "address" image through the shared
 * ImageLoader. Tapping a row opens UrlActivity for its "outUrl", or shows a toast when there is
 * none. updateViews swaps in a new list and refreshes.
 */
package com.student.workspace.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.student.base.util.MyToast;
import com.student.base.util.ViewHolder;
import com.zalvolin.student.R;

import java.util.List;
import java.util.Map;

public class XxmjAdapter extends BaseAdapter{

	Context context;
	List<Map<String, ?>> data;
	LayoutInflater inflater;
	 private ImageLoader mImageLoader;
	public XxmjAdapter(Context context, List<Map<String, ?>> data) {
			this.context=context;
			this.data=data;
			mImageLoader = ImageLoader.getInstance();
			}
	 
		public void updateViews(List<Map<String, ?>> data) {
			// The list is taken by reference; the caller keeps the same list as its own data
			// field.
			this.data=data;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, ?> item = data.get(position);
			if(convertView==null){
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.mj_item, null);
			}
			
			ImageView firstLine = ViewHolder.get(convertView, R.id.first_line);
			// The top separator shows only on the first row; both branches set visibility because
			// recycled rows keep whatever the previous position set.
			if(position==0){
				firstLine.setVisibility(View.VISIBLE);
			}else{
				firstLine.setVisibility(View.GONE);
			}
			
			TextView title=ViewHolder.get(convertView, R.id.mj_title);
			TextView time=ViewHolder.get(convertView, R.id.mj_time);
			ImageView mj_img=ViewHolder.get(convertView, R.id.mj_img);
			
			String address = item.get("address") == null ? null : String.valueOf(item.get("address"));
			// Without an address no image load is started.
			if(address!=null&&!address.equals("")){
				mImageLoader.displayImage(address, mj_img);// 赋值并显示图片
			}
			
			RelativeLayout btn=ViewHolder.get(convertView,R.id.mj_item_btn);
			// The row's map rides on the button's tag, so the listener reads whichever item the
			// recycled row currently shows.
			btn.setTag(item);
			btn.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, ?>	item=(Map<String, ?>) v.getTag();
					String url=item.get("outUrl") == null ? null : String.valueOf(item.get("outUrl"));
					if(url!=null&&!url.equals("")){
						Intent intent=new Intent(context,UrlActivity.class);
						intent.putExtra("url",url);
						// String.valueOf turns a missing key into the text "null" instead of
						// failing.
						intent.putExtra("title", String.valueOf(item.get("titlte")));
						intent.putExtra("content", String.valueOf(item.get("content")));
						context.startActivity(intent);
					}else{
						MyToast.showMessage(context, "暂无详情");
					}
				}
			});
			
			// Both keys must be present, since toString on a missing value throws.
			String titleText = item.get("titlte").toString();
			String cTime=item.get("tradedateString").toString();
			title.setText(titleText);
			time.setText(cTime);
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
			return position;
		}

}
