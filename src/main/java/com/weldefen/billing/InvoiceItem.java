package com.weldefen.billing;

import com.weldefen.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One line of the charge and consumption log: type 1 is a charge, any other a consumption.
 */
public class InvoiceItem {
	private final String itemId;
	private final int type;
	private final String amount;
	private final String time;

	public InvoiceItem(JSONObject json) {
		itemId = JSONUtils.getString(json, "itemId");
		type = JSONUtils.getInt(json, "type");
		amount = JSONUtils.getString(json, "amount");
		time = JSONUtils.getString(json, "time");
	}

	public String getItemId() {
		return itemId;
	}

	public int getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}
}
