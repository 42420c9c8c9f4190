/*
 * Turns a design-grid value into a screen fraction: widths are divided by 960 and heights by 640.
 */
package com.qualelio.common;

/**
 * 等比例算法
 */
public class Percentage {
	//返回高度比例 
	public static float  getHeightPercent(float height){
		float hPercent=height/640;
		return hPercent;
	}
    //返回宽度比例 
	public static float getWidthPercent(float width){
		float wPercent=width/960;
		return wPercent;
	}
}
