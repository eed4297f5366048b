/*
 * Shows a confirm dialog with a message and an OK button bound to the caller's listener. When
 * cancelable is true, it also shows a cancel button and a divider, and the cancel button's click
 * cancels the dialog.
 */
package com.kj;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixviria.R;

public class SCDialog extends Dialog {

	/**
	 * Only decides whether the cancel button is shown; it is not passed to Dialog.setCancelable.
	 */
	boolean cancelable;
	String msg;
	View.OnClickListener listener;

	public SCDialog(Context context, String msg, boolean cancelable, View.OnClickListener oKListener) {
		super(context, R.style.Dialog_bocop);
		this.msg = msg;
		this.cancelable = cancelable;
		this.listener = oKListener;
		init();
	}

	private void init() {

		View view = View.inflate(getContext(), R.layout.dialog_sure_cancel, null);

		setContentView(view);

		TextView okBtn = (TextView) view.findViewById(R.id.btn_ok);
		TextView cancleBtn = (TextView) view.findViewById(R.id.btn_cancle);
		TextView msgTextView = (TextView) view.findViewById(R.id.dialog_sure_cancel_msg);
		View divderView = (View) view.findViewById(R.id.dialog_sure_cancel_driver);
		// A null message leaves the layout's own text in place.
		if (msg != null) {
			msgTextView.setText(msg);
		}
		
		if (cancelable) {
			divderView.setVisibility(View.VISIBLE);
			cancleBtn.setVisibility(View.VISIBLE);
			cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}

		if (okBtn != null) {
			// Nothing here closes the dialog on OK; the caller's listener must dismiss it if
			// needed.
			okBtn.setOnClickListener(listener);
		}
	}
}
