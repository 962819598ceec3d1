/*
 * Lets the user pick a province and then a city from server lists. It either returns just a
 * province to the caller or saves a province and city to the student's profile. Provinces are
 * shown first, while parentId is "0". Tapping a province sets parentId to its id and loads that
 * province's cities, and tapping a city posts the update. parentId is the shared state that the
 * search filter and the back key switch on. Both outcomes go back to the caller with result code
 * 3.
 */
package com.student.workspace.mine;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.Response;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.base.util.SharedUtil;
import com.student.base.util.ViewHolder;
import com.student.workspace.mine.response.City;
import com.student.workspace.mine.response.CityResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.city_view)
public class CityActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.search_edit)
	EditText edit;
	
	/**
	 * Holds the provinces as last loaded, so the back key can show them again after cities have
	 * replaced them.
	 */
	List<City> provinceData;
	List<City> cityData;
	/**
	 * A reused buffer for search hits. It is cleared and refilled on each keystroke and handed to
	 * the adapter as the same list object.
	 */
	List<City> tmpData;
	@ViewInject(R.id.listview)
	ListView listview;

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("选择省份");
		
		// These are the values passed in by the caller. Tapping a province or a city overwrites
		// them before anything is sent back.
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		isSelectProvince = getIntent().getBooleanExtra("selectProvince", false);
		
		provinceData = new ArrayList<City>();
		cityData = new ArrayList<City>();
		tmpData = new ArrayList<City>();
		
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString().trim();
				// Search filters whichever list is current: provinces while parentId is "0",
				// otherwise the loaded cities. An empty keyword matches every name, because
				// indexOf("") returns 0, so clearing the box shows the full list again.
				if(parentId.equals("0")){
					tmpData.clear();
					for(int i=0;i<provinceData.size();i++){
						String province = provinceData.get(i).getName();
						int index = province.indexOf(keyword);
						if(index>=0){
							tmpData.add(provinceData.get(i));
						}
					}
					adapter.updateViews(tmpData);
				}else{
					tmpData.clear();
					for(int i=0;i<cityData.size();i++){
						String city = cityData.get(i).getName();
						int index = city.indexOf(keyword);
						if(index>=0){
							tmpData.add(cityData.get(i));
						}
					}
					adapter.updateViews(tmpData);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The adapter starts on the still-empty province list, and getProvince fills it. parentId
		// is "0" at this point, so the request asks for top-level entries.
		adapter = new CustomAdapter(provinceData, this);
		listview.setAdapter(adapter);
		getProvince();
	}

	@OnClick({R.id.title_left})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}
	
	public void getProvince(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parentId);
		// Tag 1 matches case 1 of updateViewsFromAgreement, which treats the reply as the province
		// list. getCity uses tag 2 for the city list.
		HttpAsyncTask getCityTask = new HttpAsyncTask(this, 1, CityResponse.class, this);
		getCityTask.setSingleTaskAndShowProgressDialog(true);
		getCityTask.setProgressMessage(R.string.progress_common);
		getCityTask.send(PostUrl.getUrl("http://server.example", "/api/kdycity/queryCityData.do"), map);
	}
	
	public void getCity(){
		Map<String, String> map = new HashMap<String, String>();
		// parentId has just been set to the tapped province's id, so the reply lists that
		// province's cities.
		map.put("parent_id", parentId);
		HttpAsyncTask getCityTask = new HttpAsyncTask(this, 2, CityResponse.class, this);
		getCityTask.setSingleTaskAndShowProgressDialog(true);
		getCityTask.setProgressMessage(R.string.progress_common);
		getCityTask.send(PostUrl.getUrl("http://server.example", "/api/kdycity/queryCityData.do"), map);
	}

	@Override
	public void updateViewsFromAgreement(int whichAgreement, Object obj) {
		if(obj==null){
			MyToast.showMessage(this, R.string.net_error);
		}else{
			switch (whichAgreement) {
			case 1:
				CityResponse response = (CityResponse)obj;
				if(response.isFlag()){
					provinceData = response.getData();
					// When only a province is wanted, an "all areas" entry with id 0 is put first.
					// Choosing it returns provinceId "0".
					if(isSelectProvince){
						City allArea = new City();
						allArea.setName("全部地区");
						allArea.setId(0);
						provinceData.add(0, allArea);
					}
					adapter.updateViews(provinceData);
				}
				break;
			case 2:
				// The title switches to city selection as soon as any city reply arrives, even one
				// flagged as failed.
				title.setText("选择城市");
				CityResponse cityResponse = (CityResponse)obj;
				if(cityResponse.isFlag()){
					cityData = cityResponse.getData();
					adapter.updateViews(cityData);
				}
			}
		}
	}
	
	public void modifyMsg(){
		Map<String, String> map = new HashMap<String ,String>();
		// This task is created without a tag, and its Response reply is the one handled in
		// updateViews.
		HttpAsyncTask modifyTask = new HttpAsyncTask(this, Response.class, this);
		modifyTask.setSingleTaskAndShowProgressDialog(true);
		// The phone number stored in shared preferences names the student to update. The value is
		// an empty string if none is stored.
		map.put("telephone", SharedUtil.getString(this, "telephone", ""));
		map.put("province", province);
		map.put("city", city);
		modifyTask.setProgressMessage(R.string.progress_modify);
		modifyTask.send(PostUrl.getUrl("http://server.example", "/api/kdystudent/updateInfo.do"), map);
	}

	@Override
	public void updateViews(Object obj) {
		if(obj==null){
			MyToast.showMessage(this, R.string.net_error);
		}else{
			Response response = (Response)obj;
			if(response.isFlag()){
				Intent intent = new Intent();
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				// Result code 3 is also used by the province-only path in the adapter. Here the
				// caller gets province and city; on that path it gets province and provinceId.
				setResult(3, intent);
				finish();
			}else{
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}
	
	CustomAdapter adapter;
	String parentId = "0";
	boolean isSelectProvince = false;//选择省还是选择其他
	String province;
	String city;
	
	public class CustomAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<City> datas;
		Context context;
		public CustomAdapter(List<City> datas,Context context){
			this.datas = datas;
			this.context = context;
		}
		
		public void updateViews(List<City> datas){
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
			final City data = datas.get(position);
			if(convertView==null){
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_dialog_item, null);
			}
			RelativeLayout bar = ViewHolder.get(convertView, R.id.team_bar);
			bar.setTag(data);
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					City data = (City)v.getTag();
					// In province-only mode any tap returns at once, including a tap on the
					// all-areas entry.
					if(isSelectProvince){
						province = data.getName();
						parentId = data.getId()+"";
						Intent intent = new Intent();
						intent.putExtra("province", province);
						intent.putExtra("provinceId", parentId);
						setResult(3, intent);
						finish();
					}else{
						// A nonzero parent id marks a city row, which triggers the profile update.
						// A zero parent id marks a province, whose id becomes the new parentId
						// before its cities are requested.
						if(data.getParentId()!=0){
							city = data.getName();
							modifyMsg();
						}else{
							province = data.getName();
							parentId = data.getId()+"";
							getCity();
						}
					}
				
				}
			});
			TextView nameText = ViewHolder.get(convertView, R.id.name);
			nameText.setText(data.getName());
			return convertView;
		}
		
	}

	@Override
	public void onBackPressed() {
		// At the city level, back returns to the province list instead of closing. The screen
		// finishes only at the province level.
		if(parentId.equals("0")){
			finish();
		}else{
			adapter.updateViews(provinceData);
			parentId = "0";
			title.setText("选择省份");
		}
	}
	
}
