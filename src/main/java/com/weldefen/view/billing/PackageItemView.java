/*
 * Fills one package row from a GoldPackage and turns a tap on it into an order. initView binds the
 * child views by resource name and initData writes into them: price, gem count, bonus icon and
 * tip, event countdown and unit price. initEvent's click handler reads the package back from the
 * row's tag, hands it to the pay proxy and opens OrderConfirmActivity. Which bonus shows depends
 * on whether the package is a first purchase or a type 2 package with a running event.
 */
package com.weldefen.view.billing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.billing.GoldPackage;
import com.weldefen.caizhu.LinearLayoutViewBase;
import com.weldefen.image.ImageService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.web.Site;
import com.platform.MetaData;
import com.platform.RUtils;

import java.net.URLDecoder;

public class PackageItemView extends LinearLayoutViewBase<GoldPackage> {

	private static final String	TAG	= PackageItemView.class.getSimpleName();
	/**
	 * Kept as an Activity so the click handler can finish the hosting screen after an order is
	 * opened.
	 */
	private Activity activity;
	public TextView tvPrice, tvGem, tvUnitPrice;
	private TextView tvBounsTips;
	private ImageView ivPetImage, ivPlus;
	private TextView tvLeftDay;

	public PackageItemView(Activity context, int resourceID, boolean autoInit) {
		super(context, resourceID, autoInit);
		this.activity = context;
	}

	@Override
	public void initLayout() {
		super.initLayout();
	}

	@Override
	public void initData(GoldPackage object) {
		if (object != null) {
			if(MetaData.Source.equalsIgnoreCase("mobile_android_gfan")) {
				// For this source the cost is cast to int first and then integer-divided by ten,
				// so a cost of 65 shows as 6.
				tvPrice.setText(String.valueOf((int)object.getCost()/10) + "元");
			}else {
				tvPrice.setText(String.valueOf((int)object.getCost()) + "元");
			}
			
			tvGem.setText(String.valueOf(object.getGolds()));
			// A first-purchase package wins over any event: it shows the gem icon and the
			// double-first-charge tip and hides the countdown.
			if (object.isFrist()) {
				ivPetImage.setVisibility(View.VISIBLE);
				ivPetImage.setImageResource(RUtils.getDrawableId("hl_gem"));
				tvBounsTips.setText("首充双倍");
				tvLeftDay.setVisibility(View.GONE);
			} else if (object.getType() == 2 && object.getEvent().hasEvent()) {
				tvLeftDay.setVisibility(View.VISIBLE);
				ivPetImage.setVisibility(View.VISIBLE);
				// The bonus icon follows a fixed priority: pet avatar, then energy, friend points,
				// game gold and bonus gems. The first positive one wins, and for a pet the tip
				// text is not set.
				if (object.getPetId() > 0) {
					String petSmallImageFileName = "head" + object.getPetId() + ".png";
					Bitmap bm = ImageService.instance().getAvatarImage(petSmallImageFileName);
					ivPetImage.setImageBitmap(bm);
				} else {
					if (object.getEnergy() > 0) {
						ivPetImage.setImageResource(RUtils.getDrawableId("hl_energy"));
						tvBounsTips.setText("补满" + String.valueOf(object.getEnergy())+"次");
					} else if (object.getFriendPoint() > 0) {
						ivPetImage.setImageResource(RUtils.getDrawableId("hl_friendpoint"));
						tvBounsTips.setText(String.valueOf(object.getFriendPoint()));
					} else if (object.getGameGold() > 0) {
						ivPetImage.setImageResource(RUtils.getDrawableId("hl_gold"));
						int gameGold = object.getGameGold();
						String tip = "";
						// Amounts of ten thousand or more are shown in units of 万 using integer
						// division, so 25000 becomes "2万" and the remainder is dropped.
						if(gameGold >= 10000) {
							gameGold = gameGold/10000;
							tip = gameGold +"万";
						}else {
							tip =""  + object.getGameGold();
						}
						tvBounsTips.setText(tip);
					} else if (object.getBonus() > 0) {
						ivPetImage.setImageResource(RUtils.getDrawableId("hl_gem"));
						tvBounsTips.setText(String.valueOf(object.getBonus()));
					} else {
						ivPetImage.setVisibility(View.INVISIBLE);
					}

				}
				int leftDay = object.getEvent().leftDay();
				// The countdown appears only when fewer than 30 days remain; on the last day it
				// switches to hours, e.g. leftDay 1 with 5 hours left shows "剩5小时".
				if (object.getEvent().hasEvent() && leftDay < 30) {
					tvLeftDay.setText(" ");
					if (leftDay == 1) {
						long leftHour = object.getEvent().leftHour();
						tvLeftDay.setText("剩" + leftHour + "小时");
					} else {
						tvLeftDay.setText("剩" + leftDay + "天");
					}
				} else {
					tvLeftDay.setVisibility(View.GONE);
				}
			} else {
				// Packages that are neither first-purchase nor event packages show no countdown,
				// plus icon or bonus image.
				tvLeftDay.setVisibility(View.GONE);
				ivPlus.setVisibility(View.INVISIBLE);
				ivPetImage.setVisibility(View.INVISIBLE);
			}
			// The unit price arrives URL-encoded and is decoded before the currency symbol is put
			// in front of it.
			tvUnitPrice.setText(getSymbol() + URLDecoder.decode(object.getUnitPrice()));
		}
	}

	@Override
	public GoldPackage initData() {
		return super.initData();
	}

	@Override
	public void buildView(GoldPackage object) {
		super.buildView(object);
	}

	@Override
	public void initView() {
		// Each id is resolved from a resource name at runtime; these fields must be bound before
		// initData writes to them.
		tvPrice = (TextView) rootView.findViewById(RUtils.getViewId("hl_package_price"));
		tvGem = (TextView) rootView.findViewById(RUtils.getViewId("hl_package_gem"));
		tvBounsTips = (TextView) rootView.findViewById(RUtils.getViewId("hl_bouns_tip"));
		tvUnitPrice = (TextView) rootView.findViewById(RUtils.getViewId("hl_unit_price"));
		ivPetImage = (ImageView) rootView.findViewById(RUtils.getViewId("hl_pet_image"));
		ivPlus = (ImageView) rootView.findViewById(RUtils.getViewId("hl_plus_image"));
		tvLeftDay = (TextView) rootView.findViewById(RUtils.getViewId("hl_event_left"));
	}

	@Override
	public void initEvent() {
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the package that PackageListAdapter stores on the row after initData,
				// so a row without a tag would pass null on.
				GoldPackage pack = (GoldPackage) v.getTag();
				WeldeFenContext.instance().getPayProxy().setPack(pack);
				// 打开确认订单
				Intent intent = new Intent(context, OrderConfirmActivity.class);
				intent.putExtra("pack", pack);
				context.startActivity(intent);
				// For these three sources the package screen is closed once the order screen has
				// been started.
				if (MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_UC.getName())||MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_GFAN.getName())||MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_DORREVIK.getName())) {
					if(activity != null ) {
						try {
							activity.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
}
