/*
 * Backs the package list: each row is a new PackageItemView filled from the GoldPackage at that
 * position and tagged with it, and the row's click handler later reads that tag.
 */
package com.weldefen.view.billing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldefen.billing.GoldPackage;
import com.weldefen.utils.CollectionUtils;
import com.platform.RUtils;

import java.util.List;

public class PackageListAdapter extends BaseAdapter {
	private Activity context;
	private List<GoldPackage> dataList;

	public PackageListAdapter(Activity activity, List<GoldPackage> objects) {
		this.context = activity;
		this.dataList = objects;
	}

	@Override
	public int getCount() {
		return CollectionUtils.size(dataList);
	}

	@Override
	public GoldPackage getItem(int position) {
		// Returns null for an empty list, and PackageItemView.initData then leaves the row
		// unfilled.
		return CollectionUtils.isEmpty(dataList) ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<GoldPackage> getDataList() {
		return dataList;
	}

	public void setDataList(List<GoldPackage> dataList) {
		// Replacing the list does not redraw it; notifyDataSetChanged is still needed.
		this.dataList = dataList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 动态加载一个view
		convertView = new PackageItemView(context, RUtils.getLayoutId("hl_pay_package_item"), true);
		GoldPackage pack = getItem(position);
		PackageItemView itemView = (PackageItemView) convertView;
		itemView.initData(pack);
		convertView.setTag(pack);
		return convertView;
	}
}
