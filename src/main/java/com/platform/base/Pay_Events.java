/*
 * Static event hub linking payment connections to listeners such as EventsListeners. Four
 * LinkedLists hold login, logout, synchronous-pay and asynchronous-pay listeners. Each onX method
 * walks its list in registration order and calls every listener on the caller's thread before
 * returning. The lists are process-wide and unsynchronized, so registration and dispatch belong on
 * one thread.
 */
package com.platform.base;

import java.util.LinkedList;

public class Pay_Events {
	private static LinkedList<LoginListener> mLoginListeners = new LinkedList<LoginListener>();
	
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();
	
	private static LinkedList<SynPayListener> mSynPayListeners = new LinkedList<SynPayListener>();
	
	private static LinkedList<ASynPayListener> mASynPayListeners = new LinkedList<ASynPayListener>();

	
	/**
	 * Duplicates are allowed, so adding the same listener twice makes it receive every login event
	 * twice; remove drops only the first match.
	 */
	public static void addLoginListener(LoginListener l){
		mLoginListeners.add(l);
	}
	
	public static void removeLoginListener(LoginListener l){
		mLoginListeners.remove(l);
	}
	
	public static void addLogoutListener(LogoutListener l){
		mLogoutListeners.add(l);
	};
	
	public static void removeLogoutListener(LogoutListener l){
		mLogoutListeners.remove(l);
	};
	
	public static void addSynPayListener(SynPayListener l){
		mSynPayListeners.add(l);
	};
	
	public static void removeSynPayListener(SynPayListener l){
		mSynPayListeners.remove(l);
	};


	public static void addASynPayListener(ASynPayListener l){
		mASynPayListeners.add(l);
	};
	
	public static void removeASynPayListener(ASynPayListener l){
		mASynPayListeners.remove(l);
	};
	
	
	/**
	 * A callback must not add or remove login listeners, because the for-each iterator can then
	 * throw ConcurrentModificationException.
	 */
	public static void onLoginSuccess(UserInfo userinfo){
		for(LoginListener l : mLoginListeners){
			l.onLoginSucceed(userinfo);
		}
	}
	
	public static void onLoginFail(){
		for(LoginListener l : mLoginListeners){
			l.onLoginFail();
		}
	}
	
	public static void onLogoutBegin(){
		for(LogoutListener l : mLogoutListeners){
			l.onLogoutBegin();
		}
	}
	
	public static void onLogoutFinish(){
		for(LogoutListener l : mLogoutListeners){
			l.onLogoutFinish();
		}
	}
	
	public static void onSynPaySuccess(OrderInfo orderinfo){
		for(SynPayListener l:mSynPayListeners){
			l.onSynPaySuccess(orderinfo);
		}
	}
	
	public static void onSynPayFail(){
		for(SynPayListener l:mSynPayListeners){
			l.onSynPayFail();
		}
	}
	/**
	 * Dispatches to each listener's onSynPayCancel, despite this method's own spelling.
	 */
	public static void onSynPayCancle(OrderInfo orderinfo){
		for(SynPayListener l:mSynPayListeners){
			l.onSynPayCancel(orderinfo);
		}
	}
	public static void onASynPaySuccess(){
		for(ASynPayListener l:mASynPayListeners){
			l.onASynPaySuccess();
		}
	}
	
	public static void onASynPayFail(){
		for(ASynPayListener l:mASynPayListeners){
			l.onASynPayFail();
		}
	}
	
	

	public static interface LoginListener{
		public void onLoginSucceed(UserInfo userinfo);
		public void onLoginFail();
	}
	
	public static interface LogoutListener{
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	public static interface SynPayListener{
		public void onSynPaySuccess(OrderInfo orderinfo);
		public void onSynPayFail();
		public void onSynPayCancel(OrderInfo orderinfo);
	}
	

	public static interface ASynPayListener{
		public void onASynPaySuccess();
		public void onASynPayCancel(OrderInfo orderinfo);
		public void onASynPayFail();
	}
	
}
