/*
 * Holds one eager, process-wide Activity and a SplashView built from it. setContext must come
 * before init, which creates the splash view, and before showSplash, which clears the splash
 * view's children on the UI thread. hideSplash posts an empty task.
 */
package com.weldefen.caizhu;

import android.app.Activity;

public class ContextContainer {
	private Activity context;
	private SplashView splashView;
	private static ContextContainer instance = new ContextContainer();
	private ContextContainer(){}
	
	public static ContextContainer instance(){
		return instance;
	}
	
	public void setContext(Activity ctx){
		context = ctx;
	}
	
	public Activity getContext(){
		return context;
	}
	
	public void init(){
		this.splashView = new SplashView(context);
	}
	
	public SplashView getSplashView(){
		return splashView;
	}
	
	public void showSplash(){
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				splashView.removeAllViews();
			}
		});
	}

	public void hideSplash(){
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
}
