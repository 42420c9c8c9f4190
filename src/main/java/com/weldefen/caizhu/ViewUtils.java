/*
 * Sets the "logo" drawable, looked up by name through RUtils, as the background of a non-null
 * view.
 */
package com.weldefen.caizhu;

import android.view.View;

import com.platform.RUtils;

public class ViewUtils 
{
	
	public static void setLogoBG(View view) // 设置logo背景
	{
		if(view != null)
		{
			int logoId = RUtils.getDrawableId("logo");
			view.setBackgroundResource(logoId);
		}
	}
}
