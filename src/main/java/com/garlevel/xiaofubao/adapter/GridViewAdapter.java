/*
 * Binds a list of maps to grid cells, one cell per map, using the main_content layout. Each map
 * must hold a String under "bName" for the caption and a String under "bPic" that names a drawable
 * resource, and getView turns that name into a resource id each time a cell is bound.
 */
package com.garlevel.xiaofubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.xiaofubao.ui.R;

import java.util.List;
import java.util.Map;

/** 一页业务宫格：每项为业务图片(bPic)和名称(bName) */
public class GridViewAdapter extends BaseAdapter {
	private Context context;

	private List<Map<String, Object>> list;

	public GridViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when no recycled cell is offered. Caption and image are both
		// set on every call, so a reused cell never keeps its previous item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_content, parent, false);
		}
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.ItemText)).setText((String) map.get("bName"));
		// The name is looked up among this app package's drawables, and a name with no matching
		// drawable gives id 0.
		int pic = context.getResources().getIdentifier((String) map.get("bPic"), "drawable", context.getPackageName());
		((ImageView) convertView.findViewById(R.id.ItemImage)).setImageResource(pic);
		return convertView;
	}
}
