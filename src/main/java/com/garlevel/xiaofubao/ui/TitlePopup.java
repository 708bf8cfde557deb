/*
 * A focusable drop-down popup listing ActionItems in the order they were added, each drawn as a
 * text row with its icon on the left. The list's adapter reads mActionItems directly. A tap on a
 * row first dismisses the popup, then hands the tapped item and its position to the registered
 * listener, if there is one.
 */
package com.garlevel.xiaofubao.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** 标题栏下方弹出的菜单 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private final Context mContext;

	private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		// The final true makes the popup focusable, so it takes key and touch focus while shown.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height, true);
		mContext = context;
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
		ListView list = (ListView) getContentView().findViewById(R.id.title_list);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return mActionItems.size();
			}

			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row this adapter makes is a TextView, so a recycled row can be cast back
				// and restyled.
				TextView text = convertView == null ? new TextView(mContext) : (TextView) convertView;
				ActionItem item = mActionItems.get(position);
				// Padding and icon gap are raw pixels, not scaled units.
				text.setPadding(20, 20, 40, 20);
				text.setTextColor(Color.DKGRAY);
				text.setCompoundDrawablePadding(10);
				text.setText(item.mTitle);
				text.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return text;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback, so a listener that opens another screen leaves no
				// popup showing. With no listener, a tap only closes the menu.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	/**
	 * Only appends. Positions passed to the listener are indices in this order, e.g. the third
	 * item added arrives as position 2.
	 */
	public void addAction(ActionItem action) {
		mActionItems.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	public void show(View anchor) {
		// Shows the popup below the anchor's bottom-left corner.
		showAsDropDown(anchor);
	}
}
