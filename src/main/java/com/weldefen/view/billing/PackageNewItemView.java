/*
 * Renders one GoldPackage as a shop list row and opens the order confirmation screen when the row
 * is tapped. initView binds the image and text views, and initData fills them. It sets the price
 * and a gem image, which comes from a bundled drawable or is loaded on a worker thread and
 * delivered through mHandler. It also picks badge and reward icons from the package's
 * first-purchase flag, type and event. The tap handler hands the package to the pay proxy and, for
 * some sources, also closes the store and finishes the hosting activity.
 */
package com.weldefen.view.billing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldefen.billing.GoldPackage;
import com.weldefen.caizhu.CaiZhuActivity;
import com.weldefen.caizhu.LinearLayoutViewBase;
import com.weldefen.image.ImageService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.web.Site;
import com.platform.MetaData;
import com.platform.RUtils;

public class PackageNewItemView extends LinearLayoutViewBase<GoldPackage> {

	/**
	 * The activity is kept apart from the base class context so the click handler can finish it
	 * and mHandler can post to its UI thread.
	 */
	public PackageNewItemView(Activity context, int layoutId, boolean shouldInit){
		super(context, layoutId, shouldInit);
		this.activity = context;
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
	}

	@Override
	public void initData(final GoldPackage object) {
		if(object!=null){
			// For the gfan source the cost is cast to int and then divided by 10, so a cost of 65
			// shows as ￥：6元; other sources show the truncated cost unchanged.
			if(MetaData.Source.equalsIgnoreCase("mobile_android_gfan")){
				tvPrice.setText("￥："+String.valueOf((int)object.getCost()/10)+"元");
			}
			else{
				tvPrice.setText("￥："+String.valueOf((int)object.getCost())+"元");
			}

			// The drawable name is built from the gold amount, e.g. 300 golds looks up
			// weldefen_300.
			int rid = RUtils.getDrawableId("weldefen_"+object.getGolds());
            
 			if (rid == -1) {
 				// no bundled drawable for this amount, load the gem image in the background
 				new Thread(new Runnable() 
 				{
                     @Override
                     public void run() 
                     {
                         try 
                         {
                     		// This image name uses the pet id, not the gold amount.
                     		Bitmap gbmp = ImageService.instance().getAvatarImage("hl_da_gem_"+object.getPetId()+".png");
                     		Message msg = new Message();
                     		msg.what = SUCCESS;
                     		msg.obj = gbmp;
                     		mHandler.sendMessage(msg);    
                         }
                         catch(Exception e)
                         {
                         	e.printStackTrace();
                             Message msg = new Message();
                             msg.what = FAIL;
                             msg.obj = e.toString();
                             mHandler.sendMessage(msg);    
                         }
                     }
                 }).start();
			}
			else {
				imGem.setImageResource(rid);
			}

			// The double badge starts hidden, and each branch below decides whether to show it.
			ivDouble.setVisibility(View.INVISIBLE);
			
			// A first-purchase package takes precedence over an event: it shows the gem icon with
			// both right-side badges and hides the event marker.
			if(object.isFrist()){
				ivPetImage.setImageResource(RUtils.getDrawableId("icn_shoplist_gem"));
				ivPetImageRight.setVisibility(View.VISIBLE);
				ivDouble.setVisibility(View.VISIBLE);
				ivEvent.setVisibility(View.INVISIBLE);
			}
			else if(object.getType()== 2 && object.getEvent().hasEvent())
			{
				if(object.isFrist()){
					ivPetImageRight.setVisibility(View.VISIBLE);
					ivDouble.setVisibility(View.VISIBLE);
				}
				
				ivEvent.setVisibility(View.VISIBLE);
				ivPetImageRight.setVisibility(View.VISIBLE);
				
				if(object.getDiscount()>0)
					ivEvent.setImageResource(RUtils.getDrawableId("weldefen_sale"));
				else
					ivEvent.setImageResource(RUtils.getDrawableId("weldefen_value"));
				
				ivPetImage.setVisibility(View.VISIBLE);
				
				// The reward icon comes from the first positive field in the order pet, energy,
				// friend points, game gold, bonus, and is hidden when none is positive. The pet
				// avatar is fetched directly here, unlike the gem image above.
				if(object.getPetId()>0)
				{
					Bitmap bitmap = ImageService.instance().getAvatarImage("head"
							+ object.getPetId() + ".png");
					
					ivPetImage.setImageBitmap(bitmap);
				}
				else if(object.getEnergy()>0)				{
					ivPetImage.setImageResource(RUtils.getDrawableId("hl_energy"));
				}
				else if(object.getFriendPoint()>0)
				{
					ivPetImage.setImageResource(RUtils.getDrawableId("hl_friendpoint"));
				}
				else if(object.getGameGold()>0)
				{
					ivPetImage.setImageResource(RUtils.getDrawableId("hl_gold"));
					String gold = "";
 					
					int gameGold = object.getGameGold();
					
					// Amounts of 10000 or more are shortened to units of 万 by integer division,
					// e.g. 25000 becomes 2万.
					if(gameGold >= 10000)
					{
						gameGold = gameGold/10000;
						gold = gameGold + "万";
					}
					else
					{
						gold = ""+object.getGameGold();
					}
				}
				else if(object.getBonus()>0)
				{
					ivPetImage.setImageResource(RUtils.getDrawableId("hl_gem"));
				}
				else
				{
					ivPetImage.setVisibility(View.INVISIBLE);
				}
				
				// Remaining hours are read only when the event has exactly one day left.
				int leftDay = object.getEvent().leftDay();
				if(object.getEvent().hasEvent() && leftDay<30){
					if(leftDay == 1){
						int leftHour = object.getEvent().leftHour();
					}
				}
			}
			else
			{
				// Ordinary packages show the plain gem icon with no event marker, and show the
				// right-side badges only for a first purchase.
				ivEvent.setVisibility(View.INVISIBLE);
				ivPetImage.setImageResource(RUtils.getDrawableId("icn_shoplist_gem"));
				ivPetImage.setVisibility(View.VISIBLE);
				
				if(object.isFrist()){
					ivPetImageRight.setVisibility(View.VISIBLE);
					ivDouble.setVisibility(View.VISIBLE);
				}
				else
				{
					ivPetImageRight.setVisibility(View.INVISIBLE);
					ivDouble.setVisibility(View.INVISIBLE);
				}
			}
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
		ivDouble = (ImageView) rootView.findViewById(RUtils.getViewId("hl_credit_double"));
		tvPrice = (TextView) rootView.findViewById(RUtils.getViewId("hl_package_price"));
		imGem = (ImageView) rootView.findViewById(RUtils.getViewId("hl_package_gem"));
		ivEvent = (ImageView) rootView.findViewById(RUtils.getViewId("hl_event"));
		ivPetImage = (ImageView) rootView.findViewById(RUtils.getViewId("hl_pet_image"));
		ivPetImageRight = (ImageView) rootView.findViewById(RUtils.getViewId("hl_pet_image_right"));	
	}
	
	/**
	 * Only SUCCESS messages change the view; the loaded bitmap is set on imGem through the
	 * activity's UI thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case SUCCESS:
				{
					final Bitmap gbmp= (Bitmap)msg.obj;

					activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							imGem.setImageBitmap(gbmp);	
						}
					});
					break;
				}

				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void initEvent() {
		// The package comes from the root view's tag, not from initData's argument, so the tag
		// must hold the GoldPackage when the row is tapped.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoldPackage pack = (GoldPackage)v.getTag();
				// The pay proxy receives the package before the order screen starts, and the same
				// package also travels in the intent extra.
				WeldeFenContext.instance().getPayProxy().setPack(pack);
				Intent intent = new Intent(context, OrderConfirmActivity.class);
				intent.putExtra("pack", pack);
				context.startActivity(intent);
				// For the three listed Site sources, the store and the hosting activity are closed
				// after the order screen is launched; exceptions there are printed and do not undo
				// the launch.
				if((MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_UC.getName())
						|| MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_GFAN.getName())
						|| MetaData.Source.equalsIgnoreCase(Site.MOBILE_ANDROID_DORREVIK.getName()))
						&& activity!=null ){
					try{
						CaiZhuActivity.msCaiZhuActivity.closeStore();
						activity.finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	public ImageView imGem;
	public ImageView ivDouble;
	public TextView tvPrice;
	public ImageView ivEvent;
	private ImageView ivPetImage;
	private ImageView ivPetImageRight;
	
	private Activity activity;
	
	/**
	 * Message what values used by the gem image worker when posting to mHandler.
	 */
	protected static final int FAIL = 0;
	protected static final int SUCCESS = 1;
	
	@SuppressWarnings("unused")
	private static final String TAG = "PackageItemView";
}
