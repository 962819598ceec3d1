/*
 * Lists coin packages fetched from the server and opens the order screen for the one chosen.
 * initView starts the request, and updateViews stores the returned list. If the list is non-empty,
 * addTcView inflates one row per package into the container. Each row's buy button carries its
 * package as a tag, so the click handler reads the package back from the view instead of from the
 * loop index.
 */
package com.student.workspace.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.student.workspace.mine.response.TcBean;
import com.student.workspace.mine.response.TcResponse;
import com.zalvolin.student.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.cz_view)
public class CzActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.tc_addbar)
	LinearLayout tcAddbar;
	
	/**
	 * This list is replaced outright by the server list in updateViews, and addTcView reads it by
	 * index.
	 */
	List<TcBean> tcList;
	
	@Override
	protected void initView() {
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("充值");
		
		tcList = new ArrayList<TcBean>();
		getTc();
	}
	
	public void getTc(){
		HttpAsyncTask task = new HttpAsyncTask(this, TcResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		Map<String, String> map = new HashMap<String, String>();
		task.send(PostUrl.getUrl("http://server.example", "/api/kdytaocan/getTaocan.do"), map);
	}

	@OnClick({R.id.title_left})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			Intent intent = new Intent();
			intent.setClass(this, OrderMsgActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Appends one row per package to tcAddbar without removing rows already there.
	 */
	public void addTcView(){
		for(int i=0;i<tcList.size();i++){
			View v = LayoutInflater.from(this).inflate(R.layout.tc_item, null);
			TextView tcJb = (TextView)v.findViewById(R.id.tc_by);
			// Values are concatenated unformatted. For example, 100 coins gives the label
			// "100金币：".
			tcJb.setText(tcList.get(i).getCoin()+"金币：");
			TextView name = (TextView)v.findViewById(R.id.name);
			TextView tcRmb = (TextView)v.findViewById(R.id.by_num);
			tcRmb.setText("¥"+tcList.get(i).getMoney());
			name.setText(tcList.get(i).getName());
			ImageView lastLine = (ImageView)v.findViewById(R.id.last_line);
			// The divider under the last row is hidden so the list ends without a trailing line.
			if(i==tcList.size()-1){
				lastLine.setVisibility(View.GONE);
			}
			Button gm = (Button)v.findViewById(R.id.gmbtn);
			gm.setTag(tcList.get(i));
			gm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TcBean item = (TcBean)v.getTag();
					// A package with status 0 can't be bought, so tapping it only shows a toast.
					if(item.getStatus()==0){
						MyToast.showMessage(CzActivity.this, "暂不支持购买此项！");
					}else{
						Intent intent = new Intent();
						// Each of the four extras is turned into a string with +"" before being
						// passed to OrderMsgActivity.
						intent.putExtra("id", item.getId()+"");
						intent.putExtra("coin", item.getCoin()+"");
						intent.putExtra("money", item.getMoney()+"");
						intent.putExtra("orderName", item.getName()+"");
						intent.setClass(CzActivity.this, OrderMsgActivity.class);
						startActivity(intent);
					}
				}
			});
			tcAddbar.addView(v);
		}
	}

	@Override
	public void updateViewsFromAgreement(int whichAgreement, Object obj) {
		
	}

	@Override
	public void updateViews(Object obj) {
		if(obj==null){
			MyToast.showMessage(this, R.string.net_error);
		}else{
			TcResponse response = (TcResponse)obj;
			if(response.isFlag()){
				tcList = response.getData();
				// A successful reply with a null or empty list is reported as a failure to load
				// packages. A reply with flag false shows nothing.
				if(tcList!=null&&tcList.size()>0){
					addTcView();
				}else{
					MyToast.showMessage(this, "获取套餐失败！");
				}
			}
		}
	}
	
}
