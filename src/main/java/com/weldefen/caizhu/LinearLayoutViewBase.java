/*
 * With autoInit, initView runs inside this constructor, before the subclass's own field
 * initialisers have run. A subclass whose initView needs such fields should therefore pass false
 * and call init() itself once they are set.
 */
package com.weldefen.caizhu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.weldefen.android.ActivityBase;

/**
 * A view made from a layout: init() inflates it as rootView, then binds its views (initView)
 * and listeners (initEvent). With autoInit the constructor runs init() itself.
 */
public abstract class LinearLayoutViewBase<T> extends LinearLayout implements ViewBase<T> {
	protected Context context;
	protected View rootView;
	/**
	 * new Handler() binds to the looper of the constructing thread, so posted work runs there,
	 * normally on the UI thread.
	 */
	protected Handler handler = new Handler();
	private final int layoutId;
	private ViewChangedListener viewChangedListener;

	public LinearLayoutViewBase(Context context, int layoutId, boolean autoInit) {
		super(context);
		this.context = context;
		this.layoutId = layoutId;
		if (autoInit) {
			init();
		}
	}

	public void init() {
		initLayout();
		initView();
		initEvent();
	}

	public void initLayout() {
		// With attachToRoot true the layout is added as a child of this LinearLayout, and inflate
		// returns this view itself, so rootView is this view rather than the layout's top view.
		rootView = LayoutInflater.from(context).inflate(layoutId, this, true);
	}

	public void initAttr(Context context, AttributeSet attrs) {
	}

	public void initData(T t) {
	}

	public T initData() {
		return null;
	}

	public void buildView(T t) {
	}

	public void changeView(View view) {
		// When no listener is set, changeView does nothing.
		if (viewChangedListener != null) {
			viewChangedListener.changed(view);
		}
	}

	public void setOnViewChangedListener(ViewChangedListener viewChangedListener) {
		this.viewChangedListener = viewChangedListener;
	}

	public String getSymbol() {
		return ActivityBase.getSymbol();
	}
}
