/*
 * Shows one InvoiceItem as a row of four text views: id, type, amount and time. initView finds the
 * views in rootView, and this must happen before initData(InvoiceItem) writes to them. The list
 * adapter builds each row with autoInit set to true.
 */
package com.weldefen.view.billing;

import android.content.Context;
import android.widget.TextView;

import com.weldefen.billing.InvoiceItem;
import com.weldefen.caizhu.LinearLayoutViewBase;
import com.platform.RUtils;

public class InvoiceItemView extends LinearLayoutViewBase<InvoiceItem> {
	private static final String TAG = "PackageItemView";
	public TextView tvInvoiceId;
	public TextView tvType;
	public TextView tvCost;
	public TextView tvTime;
	
	public InvoiceItemView(Context context,int layout,boolean autoInit){
		super(context, layout, autoInit);
	}
	


	@Override
	public void initLayout() {
		super.initLayout();
	}

	@Override
	public void initView() {
		tvInvoiceId = (TextView) rootView.findViewById(RUtils.getViewId("hl_pay_invoice_id"));
		tvType = (TextView) rootView.findViewById(RUtils.getViewId("hl_pay_invoice_type"));
		tvCost = (TextView) rootView.findViewById(RUtils.getViewId("hl_pay_invoice_cost"));
		tvTime = (TextView) rootView.findViewById(RUtils.getViewId("hl_pay_invoice_time"));
	}
	
	@Override
	public void initData(InvoiceItem object) {
		// A null item leaves the views as the layout defines them.
		if (object != null) {
			tvInvoiceId.setText(String.valueOf(object.getItemId()));
			// Type 1 shows the hl_billing_charge string, and every other type shows
			// hl_billing_xiaofei.
			if(object.getType()==1){
				tvType.setText(RUtils.getStringId("hl_billing_charge"));
			}else{
				tvType.setText(RUtils.getStringId("hl_billing_xiaofei"));
			}
			
			 
			tvCost.setText(String.valueOf(object.getAmount()));
			tvTime.setText(String.valueOf(object.getTime()));
		}
	}

	@Override
	public InvoiceItem initData() {
		return super.initData();
	}



	@Override
	public void initEvent() {
		
	}

	@Override
	public void buildView(InvoiceItem object) {
		super.buildView(object);
	}
	

}
