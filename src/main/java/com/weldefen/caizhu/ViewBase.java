/*
 * Contract for custom views: set up layout, child views, events and attributes, fill the view with
 * data of type T, and report property changes through a ViewChangedListener.
 */
package com.weldefen.caizhu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface ViewBase<T> {
	
	public void initLayout();

	public void initView();

	public void initEvent();

	public void initAttr(Context context, AttributeSet attrs); // 初始化所有的该View的属性

	public void initData(T t); // 填充数据

	public void changeView(final View view);
	
	public void setOnViewChangedListener(ViewChangedListener viewChangedListener); // 设置view改变的监听器
	
	public interface ViewChangedListener 
	{
		public void changed(View view); // 当view的属性改变以后的回调接口
	}
}
