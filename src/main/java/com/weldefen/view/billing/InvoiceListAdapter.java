/*
 * Supplies InvoiceItem rows to a ListView, building an InvoiceItemView for each position. The list
 * is kept by reference and can be replaced through setDataList.
 */
package com.weldefen.view.billing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldefen.billing.InvoiceItem;
import com.weldefen.utils.CollectionUtils;
import com.platform.RUtils;

import java.util.List;

public class InvoiceListAdapter extends BaseAdapter {
	private Context context;
	private List<InvoiceItem> dataList;

	public InvoiceListAdapter(Context context, List<InvoiceItem> data) {
		this.context = context;
		this.dataList = data;
	}

	@Override
	public int getCount() {
		return CollectionUtils.size(dataList);
	}

	@Override
	public InvoiceItem getItem(int position) {
		// Returns null when the list is empty, so the row view receives null.
		return CollectionUtils.isEmpty(dataList) ? null : dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}


	public List<InvoiceItem> getDataList() {
		return this.dataList;
	}

	public void setDataList(List<InvoiceItem> list) {
		this.dataList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiceItemView view = new InvoiceItemView(this.context,RUtils.getLayoutId("hl_pay_invoice_item"),true);

		InvoiceItem obj = getItem(position);
		view.initData(obj);
		// Stores the item on the view so it can be read back from the row.
		view.setTag(obj);
		return view;
	}
}
