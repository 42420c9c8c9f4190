/*
 * Builds and runs a compose screen like SharePage, but inflates its own layout and sends through
 * TencentShare instead of StatusesAPI. showSharePage inflates the layout, found by name in
 * LoginParams.packageName, into the caller's RelativeLayout. It fills the page with the given text
 * and optional picture and makes this object the click listener. Send checks the shared
 * ClassStore.accessToken, then passes this object as the RequestListener. The outcome returns
 * through onComplete, onIOException or onError and is reported to the RedirectListener.
 * showSharePage must run before any click, because the view fields are assigned only there.
 */
package com.qualelio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.data.ClassStore;
import com.qualelio.login.TencentShare;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The context passed in must be an Activity, because the image lookup and the success and error
 * callbacks cast it.
 */
public class TencentSharePage implements View.OnClickListener, RequestListener {

	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";

	public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";

	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";

	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

	/**
	 * Length limit used by the counter; above it, the send button is disabled.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	private Context context;
	private FrameLayout mPiclayout;
	private Button mSend;
	private EditText mEdit;
	private TextView mTextNum;
	/**
	 * Becomes null when the file does not exist or the user deletes the picture, which makes send
	 * post text only.
	 */
	private String mPicPath = "";
	/**
	 * Starts as the supplied text and is overwritten with the edit box contents on send.
	 */
	private String mContent = "";
	private RedirectListener redirectListener;
	/**
	 * The page lives inside this container, and calling removeAllViews on it closes the page.
	 */
	private RelativeLayout relativeLayout;

	/**
	 * Stores the arguments only, and the views are found later in showSharePage. picPath must be
	 * non-null, because new File throws NullPointerException on null.
	 */
	public TencentSharePage(Context context, RedirectListener redirectListener,
			RelativeLayout relativeLayout, String content, String picPath) {
		this.context = context;
		this.relativeLayout = relativeLayout;
		this.mContent = content;
		this.mPicPath = picPath;
		this.redirectListener = redirectListener;

	}

	public void showSharePage() {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This layout name differs from SharePage's, but the view ids looked up below use the same
		// names.
		View view = factory.inflate(context.getResources().getIdentifier(
				"tweibosdk_share_mblog_view", "layout", LoginParams.packageName), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Added at fill-parent size so the page covers the container.
		relativeLayout.addView(view, layoutParams);
		mPiclayout = (FrameLayout) relativeLayout.findViewById(context
				.getResources().getIdentifier("weibosdk_flPic", "id", LoginParams.packageName));
		Button close = (Button) relativeLayout.findViewById(context
				.getResources().getIdentifier("weibosdk_btnClose", "id", LoginParams.packageName));
		close.setOnClickListener(this);
		mSend = (Button) relativeLayout.findViewById(context.getResources()
				.getIdentifier("weibosdk_btnSend", "id", LoginParams.packageName));
		mSend.setOnClickListener(this);
		LinearLayout total = (LinearLayout) relativeLayout.findViewById(context
				.getResources().getIdentifier("weibosdk_ll_text_limit_unit",
						"id", LoginParams.packageName));
		total.setOnClickListener(this);
		mTextNum = (TextView) relativeLayout.findViewById(context
				.getResources().getIdentifier("weibosdk_tv_text_limit", "id", LoginParams.packageName));
		// Saved so the counter can go back to its normal colour after a red overflow.
		final ColorStateList textNumColor = mTextNum.getTextColors();
		ImageView picture = (ImageView) relativeLayout.findViewById(context
				.getResources().getIdentifier("weibosdk_ivDelPic", "id", LoginParams.packageName));
		picture.setOnClickListener(this);

		mEdit = (EditText) relativeLayout.findViewById(context.getResources()
				.getIdentifier("weibosdk_etEdit", "id", LoginParams.packageName));
		// Added before setText so the initial content already sets the counter and the send button
		// state.
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Show remaining characters, or the overflow in red and disable sending
				String mText = mEdit.getText().toString();
				int len = mText.length();
				// Example: 130 characters show 10 in the default colour. 145 characters show 5 in
				// red, and send is disabled.
				if (len <= WEIBO_MAX_LENGTH) {
					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(textNumColor);
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}
				} else {
					len -= WEIBO_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
				mTextNum.setText(String.valueOf(len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Fires the watcher, so the counter reflects the given content straight away.
		mEdit.setText(mContent);
		File picFile = new File(mPicPath);
		// A missing file hides the picture frame and nulls the path, so send calls tencentUpdate.
		if (!picFile.exists()) {
			mPicPath = null;
			mPiclayout.setVisibility(View.GONE);
		} else {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Loads the picture at half size on each side: a 1600 by 1200 file decodes to 800 by
			// 600.
			op.inSampleSize = 2;
			op.inDither = true;

			Bitmap photo = BitmapFactory.decodeFile(mPicPath, op);

			mPiclayout.setVisibility(View.VISIBLE);
			// Found through the Activity, not the container, so context has to be an Activity.
			ImageView mImage = (ImageView) ((Activity) context)
					.findViewById(context.getResources().getIdentifier(
							"weibosdk_ivImage", "id", LoginParams.packageName));
			mImage.setImageBitmap(photo);

		}

	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name through getIdentifier and compared one branch at a time.
		int id = v.getId();
		if (id == context.getResources().getIdentifier("weibosdk_btnClose",
				"id", LoginParams.packageName)) {
			relativeLayout.removeAllViews();
		} else if (id == context.getResources().getIdentifier("weibosdk_btnPhoto",
				"id", LoginParams.packageName)) {

		} else if (id == context.getResources().getIdentifier("weibosdk_btnSend",
				"id", LoginParams.packageName)) {
			// TencentShare is built from the context, but the token check below still reads
			// ClassStore.
			TencentShare share = new TencentShare(context);

			// With an empty token, only a login-prompt toast is shown and nothing is sent.
			if (!TextUtils.isEmpty(ClassStore.accessToken.getToken())) {
				mContent = mEdit.getText().toString();
				if (TextUtils.isEmpty(mContent)) {
					Toast.makeText(context, "请输入内容!", Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(mPicPath)) {
						// Text-only send; the page remains until onComplete clears the container.
						share.tencentUpdate(mContent, "90.0", "90.0", TencentSharePage.this);
					} else {
						// Picture send: after a toast saying the request was made, the page closes
						// immediately, and the callbacks still report the result.
						share.tencentUpload(mContent, mPicPath, "90.0", "90.0",
								TencentSharePage.this);
						Toast
								.makeText(context, "api访问请求已执行，请等待结果",
										Toast.LENGTH_LONG).show();
						relativeLayout.removeAllViews();

					}
				}
			} else {
				Toast.makeText(
						context,
						context.getString(context.getResources().getIdentifier(
								"weibosdk_please_login", "string", LoginParams.packageName)),
						Toast.LENGTH_LONG).show();
			}

		} else if (id == context
				.getResources()
				.getIdentifier("weibosdk_ll_text_limit_unit", "id", LoginParams.packageName)) {
			// Clearing all text requires confirmation. The watcher then resets the counter to 140.
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getIdentifier(
									"weibosdk_attention", "string", LoginParams.packageName))
					.setMessage(
							context.getResources().getIdentifier(
									"weibosdk_delete_all", "string", LoginParams.packageName))
					.setPositiveButton(
							context.getResources().getIdentifier(
									"weibosdk_ok", "string", LoginParams.packageName),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mEdit.setText("");
								}
							})
					.setNegativeButton(
							context.getResources().getIdentifier(
									"weibosdk_cancel", "string", LoginParams.packageName),
							null).create();
			dialog.show();

		} else if (id == context.getResources().getIdentifier("weibosdk_ivDelPic", "id", LoginParams.packageName)) {
			// After confirmation, the picture frame is hidden and the path nulled, so later sends
			// use tencentUpdate.
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getIdentifier(
									"weibosdk_attention", "string", LoginParams.packageName))
					.setMessage(
							context.getResources().getIdentifier(
									"weibosdk_del_pic", "string", LoginParams.packageName))
					.setPositiveButton(
							context.getResources().getIdentifier(
									"weibosdk_ok", "string", LoginParams.packageName),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mPiclayout.setVisibility(View.GONE);
									mPicPath = null;
								}
							})
					.setNegativeButton(
							context.getResources().getIdentifier(
									"weibosdk_cancel", "string", LoginParams.packageName),
							null).create();
			dialog.show();

		}
	}

	/**
	 * Prints the response, shows a success toast, notifies the listener and closes the page, all
	 * on the UI thread via runOnUiThread.
	 */
	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println(response);
				Toast.makeText(
						context,
						context.getResources().getIdentifier(
								"weibosdk_send_sucess", "string", LoginParams.packageName),
						Toast.LENGTH_LONG).show();
				Map<String, Object> map = new HashMap<String, Object>();
				// The listener receives a map whose key "erro" is set to 1.
				map.put("erro", 1);
				redirectListener.onComplete(map);
				relativeLayout.removeAllViews();
			}
		});

	}

	/**
	 * Only notifies the listener with code 1. This runs on the calling thread, with no toast, and
	 * the page stays open.
	 */
	@Override
	public void onIOException(final IOException e) {
		redirectListener.onErro(1);
	}

	@Override
	public void onError(final WeiboException e) {
		// Prints the exception, then on the UI thread shows the failed-send text followed by a
		// colon and the message, and reports code 1 to the listener.
		System.out.println(e);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						context,
						String.format(context.getString(context.getResources()
								.getIdentifier("weibosdk_send_failed",
										"string", LoginParams.packageName))
								+ ":%s", e.getMessage()), Toast.LENGTH_LONG)
						.show();
				redirectListener.onErro(1);

			}
		});

	}
}
