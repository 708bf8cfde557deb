/*
 * Home screen that shows the stored version entries as a paged grid of nine items per page, with a
 * row of dots marking the current page. On create it loads the entries through VersionData and
 * computes the page count. If no user is stored or the list is empty, it clears the user and
 * version data and returns to LoginActivity. Tapping a grid item or the order-query menu entry
 * opens WebViewActivity with a bCode; the title popup also offers password change and logout, and
 * each of these finishes this screen. currentIndex, kept in step with the pager, links the dots to
 * the item lookup.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garlevel.xiaofubao.adapter.GridViewAdapter;
import com.garlevel.xiaofubao.adapter.MainViewPager;
import com.garlevel.xiaofubao.common.Globals;
import com.garlevel.xiaofubao.common.InterFaceCode;
import com.garlevel.xiaofubao.common.User;
import com.garlevel.xiaofubao.util.BaseHelper;
import com.garlevel.xiaofubao.util.DateTool;
import com.garlevel.xiaofubao.util.SharedPreferencesHelper;
import com.garlevel.xiaofubao.util.ToastUtil;
import com.garlevel.xiaofubao.util.VersionData;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

	private Button txt = null;

	private TitlePopup titlePopup;

	/**
	 * Updated by the pager listener; initDot uses it to mark a dot, and item clicks use it to map
	 * a grid position back into list.
	 */
	private int currentIndex = 0; // 当前页码位置

	/**
	 * Number of nine-entry pages, rounded up.
	 */
	private int page = 0; // 总页码

	/**
	 * Full entry list; item clicks index straight into it.
	 */
	private List<Map<String, Object>> list = null;

	private ViewPager viewPager = null;

	private MainViewPager pagerApter = null;

	private List<View> mListViews;

	private LinearLayout llDot;
	
	private boolean isExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		initPopView();
		showGripView();
		llDot = (LinearLayout) findViewById(R.id.doc);
		initDot();
		
		UmengUpdateAgent.update(this);   
		// Same update check as the login screen, with the automatic popup off and the dialog shown
		// only after the date check passes.
		UmengUpdateAgent.setUpdateAutoPopup(false);   
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
	        @Override
	    	public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
	         switch (updateStatus) {    
	         case 0:
	        	 String nowTime = DateTool.getDate(new Date(), "MMdd");
	        	 boolean checkIsShowUpdateVersion = BaseHelper.checkIsShowUpdateVersion(MainActivity.this, nowTime);
	        	 if (checkIsShowUpdateVersion){
	        		 // 记录本次提示更新的日期
	                 SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(MainActivity.this);
	         		 sharedPreferencesHelper.writePerference(Globals.TB_USER,Globals.CHECK_ISSHOW_VERSION,nowTime);  
	        		 UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
	        	 }
	             break;     
	         }
	    }   
	});
		
	}

	private List<Map<String, Object>> getVersionData() {
		String versionData = VersionData.getVersionData(MainActivity.this);
		list = VersionData.getJsonVersionDataList(MainActivity.this, versionData);
		int len = list.size();
		// Ceiling of len/9: 18 entries give 2 pages, 20 give 20/9+1 = 3, and 0 give 0.
		page = (len % 9 == 0) ? (len / 9) : (len / 9 + 1);
		return list;
	}

	@SuppressWarnings("deprecation")
	private void showGripView() {
		
		mListViews = new ArrayList<View>();
		// 获取所有版本对象
		List<Map<String, Object>> list = getVersionData();
		
		// Either no stored user or nothing to show sends the user back to login, with the stored
		// user and version data removed.
		if (!checkIsLogin() || list.isEmpty()){
			removeUser(this);
			VersionData.remove(this);
			Intent newiIntent = new Intent(this, LoginActivity.class);
			startActivity(newiIntent);
			this.finish();
		}else{
			// Each page inflates its own grid holding its nine-entry slice. The adapter is rebuilt
			// over the growing view list on each pass, so after the loop it holds all pages.
			for (int i = 0; i < page; i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.main_grid_view, null);
				MyGridView gridView = (MyGridView) v.findViewById(R.id.gridView);
				gridView.setSelector(R.color.white);
				gridView.setAdapter(new GridViewAdapter(this, getPageData(i, page, list)));
				gridView.setOnItemClickListener(new GridItemsOnlick());
				mListViews.add(gridView);
				pagerApter = new MainViewPager(mListViews);
				viewPager.setAdapter(pagerApter);
			}
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// Keeps currentIndex in step with the visible page and redraws the dots.
				public void onPageSelected(int position) {
					currentIndex = position;
					initDot();
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		
	}

	/**
	 * Slices list into nine-entry pages. With one page it returns every entry. The last page runs
	 * from index*9 to the end, e.g. index 2 of 3 over 20 entries gives items 18 and 19; other
	 * pages take index*9 through index*9+8.
	 */
	private List<Map<String, Object>> getPageData(int index, int page, List<Map<String, Object>> list) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		if (page == 1) {
			for (Map<String, Object> map : list) {
				data.add(map);
			}
			return data;
		}
		if ((index + 1) == page) {
			for (int i = index * 9; i < list.size(); i++) {
				data.add(list.get(i));
			}
		} else {
			for (int i = index * 9; i < (index * 9 + 9); i++) {
				data.add(list.get(i));
			}
		}
		return data;
	}

	private class GridItemsOnlick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (!BaseHelper.checkNet(MainActivity.this)) {
				Toast.makeText(MainActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();
			} else {
				int pos = adapterView.getPositionForView(view);
				// Position within the page plus nine for each earlier page, e.g. currentIndex 1
				// and pos 4 give list index 13.
				Map<String, Object> map = list.get((currentIndex * 9) + pos); 
				Intent newiIntent = new Intent(MainActivity.this, WebViewActivity.class);
				newiIntent.putExtra("bCode", (String) map.get("bCode"));
				startActivity(newiIntent);
				MainActivity.this.finish();
			}
		}
	}

	/**
	 * Rebuilds all the dots on each call rather than toggling one; only the dot at currentIndex is
	 * marked selected.
	 */
	private void initDot() {
		llDot.removeAllViews();
		for (int i = 0; i < page; i++) {
			ImageView ivDot = new ImageView(this);
			ivDot.setMinimumHeight(20);
			ivDot.setMinimumWidth(20);
			ivDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ivDot.setAdjustViewBounds(true);
			ivDot.setPadding(10, 20, 10, 20);
			ivDot.setImageResource(R.drawable.dot_blue);
			llDot.addView(ivDot, i);
			if (currentIndex == i) {
				ivDot.setSelected(true);
			} else {
				ivDot.setSelected(false);
			}
		}

	}

	private void initPopView() {
		txt = (Button) findViewById(R.id.title_btn);
		txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 显示窗口
				titlePopup.show(findViewById(R.id.title));
			}
		});

		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "交易查询", R.drawable.mm_title_btn_compose_normal));
		titlePopup.addAction(new ActionItem(this, "修改密码", R.drawable.mm_title_btn_compose_normal));
		titlePopup.addAction(new ActionItem(this, "退出登陆", R.drawable.mm_title_btn_compose_normal));
		// 监听标题栏弹窗事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			public void onItemClick(ActionItem item, int position) {
				// Positions follow the addAction order above: 0 is order query, 1 is change
				// password, 2 is logout.
				switch (position) {
				case 0:
					// Only the order query checks the network; password change and logout go ahead
					// without it.
					if (!BaseHelper.checkNet(MainActivity.this)) {
						Toast.makeText(MainActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();
					} else{
						// 交易查询    我的财务——交易查询
						Intent newiIntent = new Intent(MainActivity.this, WebViewActivity.class);
						newiIntent.putExtra("bCode", InterFaceCode.QUERY_ORDER);
						startActivity(newiIntent);
						MainActivity.this.finish();
					}
					break;
				case 1:
					Intent newiIntent = new Intent(MainActivity.this, ModifyPwdFirstActivity.class);
					// Hands the stored user's phone to the password-change flow.
					newiIntent.putExtra("phone", getUser(MainActivity.this).getPhone());
					startActivity(newiIntent);
					MainActivity.this.finish();
					break;
				case 2:// 退出
					// Logout clears the same data as the not-logged-in path in showGripView before
					// opening LoginActivity.
					removeUser(MainActivity.this);
					VersionData.remove(MainActivity.this);
					newiIntent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(newiIntent);
					MainActivity.this.finish();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Counts as logged in exactly when getUser returns a non-null User; nothing else is checked.
	 */
	private boolean checkIsLogin() {
		User user = getUser(this);
		return user == null ? false : true;
	}
	
	/**
	 * Clears isExit; onBackPressed posts to it with a 4000 ms delay to close the double-press
	 * window.
	 */
	private Handler backHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        };
    };
    
    /**
     * Uses the same two-press exit as the login screen: the first press shows a hint, and a second
     * press within four seconds calls quitButtonDo.
     */
    @Override
    public void onBackPressed() {
        if(!isExit) {
            isExit = true;
            ToastUtil.showToastCenter(this, getString(R.string.quite_msg));
            backHandler.sendEmptyMessageDelayed(0, 4000);
        } else {
            quitButtonDo();
        }
    }

}
