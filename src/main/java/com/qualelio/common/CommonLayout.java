/*
 * Sizes and places views as fractions of the screen, which is measured once in the constructor.
 * Each size, margin and padding is a value on a 960 by 640 design grid, scaled through Percentage.
 * The layout methods build RelativeLayout or LinearLayout params, where -1 means fill parent and
 * -2 means wrap content, then set them on the view. The font and dp helpers use the same screen
 * width or the display density.
 */
package com.qualelio.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonLayout {
    private float scale;  
	private int dWidth=0;
	private int dHeight=0;
	/**
	 * The context must be an Activity, because the screen size comes from its window manager;
	 * density is read separately for dip2px and px2dip.
	 */
	public CommonLayout(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		scale = context.getResources().getDisplayMetrics().density;  
		dWidth=dm.widthPixels;
	    dHeight=dm.heightPixels;
	}
	//layout 布局
	public void commonLayout(View view,float vWidth,float vHeight,float mLeft,float mTop,float mRight,float mBottom,int layoutRuleA,int layoutRuleB,int layoutRuleC,int id){
		int width=0;
		int height=0;
		 if(vWidth==-1){
			 width=RelativeLayout.LayoutParams.FILL_PARENT;
		}else if(vWidth==-2){
			width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			// Example on a 1920-pixel-wide screen: vWidth 480 gives 1920*480/960 = 960 pixels;
			// margins scale the same way, left and right by width and top and bottom by height.
			width=(int) (dWidth*Percentage.getWidthPercent(vWidth));
		}
		if(vHeight==-1){
			 height=RelativeLayout.LayoutParams.FILL_PARENT;
		}else if(vHeight==-2){
			height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			height=(int) (dHeight*Percentage.getHeightPercent(vHeight));
		}
		RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(width,height);
		rLayoutParams.setMargins((int)(dWidth*Percentage.getWidthPercent(mLeft)), (int)(dHeight*Percentage.getHeightPercent(mTop)), (int)(dWidth*Percentage.getWidthPercent(mRight)), (int)(dHeight*Percentage.getHeightPercent(mBottom)));
		// Each rule slot has its own skip value: A is skipped on -1, B on -2 and C on -3, so pass
		// those to leave a rule out; rule C is anchored to the given view id.
		if(layoutRuleA!=-1){
			rLayoutParams.addRule(layoutRuleA);
		}
		if(layoutRuleB!=-2){
			rLayoutParams.addRule(layoutRuleB);
		}
		if(layoutRuleC!=-3){
			rLayoutParams.addRule(layoutRuleC,id);
		}
		view.setLayoutParams(rLayoutParams);
	}
	//layout(强制使用等比例)
	public void commonImageLayout(View view,float vWidth,float vHeight,float mLeft,float mTop,float mRight,float mBottom,int layoutRuleA,int layoutRuleB,int layoutRuleC,int id){
		int width=0;
		int height=0;
		 if(vWidth==-1){
			 width=RelativeLayout.LayoutParams.FILL_PARENT;
		}else if(vWidth==-2){
			width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			width=(int) (dWidth*Percentage.getWidthPercent(vWidth));
		}
		if(vHeight==-1){
			 height=RelativeLayout.LayoutParams.FILL_PARENT;
		}else if(vHeight==-2){
			height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		}else{
			// Keeps the design aspect ratio when the width is a pixel size, e.g. design 200 by 100
			// on a 1920-pixel-wide screen gives 400 by 200; with a fill or wrap width, the height
			// falls back to screen-height scaling.
			if(width==ViewGroup.LayoutParams.FILL_PARENT||width==ViewGroup.LayoutParams.WRAP_CONTENT){
			    height=(int) (dHeight*Percentage.getHeightPercent(vHeight));
			}else {
				height=(int) (vHeight*width/vWidth);
			}
		}
		RelativeLayout.LayoutParams rLayoutParams=new RelativeLayout.LayoutParams(width,height);
		rLayoutParams.setMargins((int)(dWidth*Percentage.getWidthPercent(mLeft)), (int)(dHeight*Percentage.getHeightPercent(mTop)), (int)(dWidth*Percentage.getWidthPercent(mRight)), (int)(dHeight*Percentage.getHeightPercent(mBottom)));
		if(layoutRuleA!=-1){
			rLayoutParams.addRule(layoutRuleA);
		}
		if(layoutRuleB!=-2){
			rLayoutParams.addRule(layoutRuleB);
		}
		if(layoutRuleC!=-3){
			rLayoutParams.addRule(layoutRuleC,id);
		}
		view.setLayoutParams(rLayoutParams);
	}
	//linearLayout 布局
	public void linearLayout(View view,float vWidth,float vHeight,float mLeft,float mTop){
		int width=0;
		int height=0;
		if(vWidth==-1){
			width=LinearLayout.LayoutParams.FILL_PARENT;
		}else if(vWidth==-2){
			width=LinearLayout.LayoutParams.WRAP_CONTENT;
		}else{
			width=(int) (dWidth*Percentage.getWidthPercent(vWidth));
		}
		if(vHeight==-1){
			height=LinearLayout.LayoutParams.FILL_PARENT;
		}else if(vHeight==-2){
			height=LinearLayout.LayoutParams.WRAP_CONTENT;
		}else{
			height=(int) (dHeight*Percentage.getHeightPercent(vHeight));
		}
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,height);
		// Only the left and top margins are set; right and bottom stay 0.
		layoutParams.setMargins((int)(dWidth*Percentage.getWidthPercent(mLeft)), (int)(dHeight*Percentage.getHeightPercent(mTop)),0, 0);
		view.setLayoutParams(layoutParams);
	}
	//view 内边距布局
	public void paddingLayout(View view,float left,float top,float right,float bottom){
		view.setPadding((int)(dWidth*Percentage.getWidthPercent(left)), (int)(dHeight*Percentage.getHeightPercent(top)), (int)(dWidth*Percentage.getWidthPercent(right)), (int)(dHeight*Percentage.getHeightPercent(bottom)));
	}
	//字体大小布局
	public void setFontSize(TextView textView,int wdp){
		// Text size in pixels is the screen width times wdp over 1024, so wdp 20 on a
		// 1024-pixel-wide screen gives 20px.
		float textSize= (float)(dWidth)*wdp/1024f;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);	
	} 
	/** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public int dip2px(float dpValue) {  
        // Adding 0.5 before truncating rounds positive results to nearest; at density 2, 10.3dp
        // gives 20.6 + 0.5, which is 21.
        return (int) (dpValue * scale + 0.5f);  
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public int px2dip(float pxValue) {  
        return (int) (pxValue / scale + 0.5f);  
    }  
}
