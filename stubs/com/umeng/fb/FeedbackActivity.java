// Stand-in for Umeng feedback's screen: a text field and a send button; sending tells the listener
// (which sets the remark map), keeps the text with the remarks in UMFeedbackService.sent and closes.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FeedbackActivity extends Activity {
	public EditText text;
	public Button send;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		text = new EditText(this);
		send = new Button(this);
		send.setText("Send");
		l.addView(text);
		l.addView(send);
		setContentView(l);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (UMFeedbackService.listener != null) UMFeedbackService.listener.onSubmitFB(FeedbackActivity.this);
				UMFeedbackService.sent.add(text.getText() + " " + UMFeedbackService.remarkMap);
				finish();
			}
		});
	}
}
