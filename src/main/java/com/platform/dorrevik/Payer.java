/*
 * Runs a payment dialog from DorrevikPayment on a new worker thread that gets its own Looper, and
 * reports failures back to the caller's Handler. A failure arrives as a Message whose what is the
 * caller's code and whose obj is either "fail" or, if setup threw, the exception text. The
 * listener also builds the signed query string the dialog asks for. On completion it only logs the
 * encoded result and fills an OrderInfo with the purchase serial. PayTask is an AsyncTask form of
 * the same dialog call. PayTask reports failures with what 0 instead of a caller-chosen code.
 */
package com.platform.dorrevik;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.IAlixPay;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.payment.DorrevikPayment;
import com.dorrevik.net.payment.PaymentListener;
import com.dorrevik.to.DorrevikPaymentTO;
import com.weldefen.mobile.plat.util.Util;
import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;

import java.net.URLEncoder;

public class Payer {
	static String TAG = "Payer";
	Integer lock = 0;
	IAlixPay mAlixPay = null;
	/**
	 * Set by pay before the thread starts; while it is true, pay returns false and no second
	 * dialog is opened.
	 */
	boolean mbPaying = false;
	
	DorrevikPayment dorrevikPayment = new DorrevikPayment();
	/**
	 * Context from the latest pay call; the worker thread and PayTask.doInBackground both pass
	 * this field to the dialog.
	 */
	Context mActivity = null;
	
	
    
    /**
     * Returns true as soon as the worker thread is started, so a true result only means a dialog
     * was launched; the outcome comes later through callback using myWhat.
     */
    public boolean pay(Handler callback, int myWhat, Context activity, final DorrevikPaymentTO payment, final BuyInfo buyinfo_) {
    	if (mbPaying) {
    		return false;
    	}
    	else {
    		mbPaying = true;
    		mActivity = activity;
    		
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
			 
					try {
						// Gives this new thread a message queue, so any Handler the dialog creates
						// on it has a Looper to bind to; creating a Handler on a thread without
						// one throws.
						Looper.prepare();

						dorrevikPayment.dialog(mActivity, "", payment, new PaymentListener() {

							@Override
							public void onComplete(final Bundle values) {
								final String query = Util.encodeUrl(values);
								Log.d(TAG, "DjPayDialog onComplete query:"+query);
								OrderInfo oi = new OrderInfo();
								oi.orderNo = buyinfo_.getSerial();
							}

							@Override
							public void onDorrevikError(DorrevikError error) {
								Log.d(TAG, "error:"+error.getMessage());	
								Message msg = new Message();
								msg.what = myWhat;
								msg.obj = "fail";
								callback.sendMessage(msg);
							}

							@Override
							public String onQueryStringCreate(DorrevikPaymentTO payment) {
								// Fields are joined with no separators, and only uif and bakurl
								// are URL-encoded with the one-argument URLEncoder.encode, which
								// uses the platform default charset. For example, mid 1, gid 2,
								// sid 3, uif "a b", utp 4, eif 5 gives "mid=123a+b45&bakurl=...".
								String result = "mid="+payment.mid+""+ payment.gid +""+payment.sid +""+ URLEncoder.encode(payment.uif) +""+ payment.utp +""+ payment.eif +"&bakurl=" +URLEncoder.encode(payment.bakurl)+"&timestamp="+payment.timestamp;
								
								// Same layout as result but with raw uif and bakurl, so the
								// signature covers the unencoded values while the sent query
								// carries the encoded ones.
								String querystring = "mid="+payment.mid+""+ payment.gid +""+payment.sid +""+ payment.uif +""+ payment.utp +""+ payment.eif +"&bakurl=" +payment.bakurl+"&timestamp="+payment.timestamp;
								String key = Util.md5(querystring+ "");
								
								// The MD5 text is lowercased before being appended as verstring.
								return result + "&verstring=" + key.toLowerCase();
							}

							@Override
							public void onError(Error error) {
								Log.d(TAG, "error:"+error.getMessage());	
								Message msg = new Message();
								msg.what = myWhat;
								msg.obj = "fail";
								callback.sendMessage(msg);
							}
		        	
						});

						// Blocks this thread processing its queue, so the dialog's listener
						// callbacks can run here until the looper is quit.
						Looper.loop();
					}
					catch (Exception e) {
						e.printStackTrace();
						
						Message msg = new Message();
						msg.what = myWhat;
						msg.obj = e.toString();
						callback.sendMessage(msg);
					}
				
											
				}
			}).start();
    	}
    	
    	return true;
    }
	
	/**
	 * Inner class, so it shares dorrevikPayment and mActivity with the enclosing Payer and needs a
	 * Payer instance to be created.
	 */
	public class PayTask extends AsyncTask<Object, Integer, Object>
	{
		Handler callback = null;
		int myWhat = 0;
		Context activity = null;
		DorrevikPaymentTO payment = null;
		BuyInfo buyinfo_ = null;
		
		public PayTask(Handler callback, int myWhat, Context activity, final DorrevikPaymentTO payment, final BuyInfo buyinfo_)
		{
			this.callback = callback;
			this.myWhat = myWhat;
			this.activity = activity;
			this.payment = payment;
			this.buyinfo_ = buyinfo_;
		}
		
		@Override
		protected Object doInBackground(Object... params) {

			// Same listener logic as in pay, except failure messages carry what 0 rather than the
			// stored myWhat.
			dorrevikPayment.dialog(mActivity, "", payment, new PaymentListener() {

				@Override
				public void onComplete(final Bundle values) {
					
					final String query = Util.encodeUrl(values);
					Log.d(TAG, "DjPayDialog onComplete query:"+query);
					OrderInfo oi = new OrderInfo();
					oi.orderNo = buyinfo_.getSerial();
				}

				@Override
				public void onDorrevikError(DorrevikError error) {
					Log.d(TAG, "error:"+error.getMessage());	
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "fail";
					callback.sendMessage(msg);
				}

				@Override
				public String onQueryStringCreate(DorrevikPaymentTO payment) {
					String result = "mid="+payment.mid+""+ payment.gid +""+payment.sid +""+ URLEncoder.encode(payment.uif) +""+ payment.utp +""+ payment.eif +"&bakurl=" +URLEncoder.encode(payment.bakurl)+"&timestamp="+payment.timestamp;
					
					String querystring = "mid="+payment.mid+""+ payment.gid +""+payment.sid +""+ payment.uif +""+ payment.utp +""+ payment.eif +"&bakurl=" +payment.bakurl+"&timestamp="+payment.timestamp;
					String key = Util.md5(querystring+ "");
					
					return result + "&verstring=" + key.toLowerCase();
				}

				@Override
				public void onError(Error error) {
					Log.d(TAG, "error:"+error.getMessage());	
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "fail";
					callback.sendMessage(msg);
				}
			});

			// Always null, so onPostExecute receives null.
			return null;
			
		}
		@Override
		protected void onPostExecute(Object result) {
			
			super.onPostExecute(result);
		}
		
	}

}
