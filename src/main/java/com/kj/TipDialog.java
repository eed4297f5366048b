/*
 * Builds a tip dialog with a title, a message and up to two buttons, set up by chained setters
 * that each return the dialog. setOnSureListener shows the left button only when given a listener.
 * setOnExitListener always shows the right button and divider, and dismisses the dialog when its
 * listener is null.
 */
package com.kj;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixviria.R;

public class TipDialog extends Dialog {

	private TextView leftBtn;
	private TextView refuseBtn;
	private TextView msg;
	/**
	 * Outer dialog, used by the default exit listener to dismiss itself.
	 */
	private TipDialog dialog = this;
	private View divdier;
	private TextView title;

	public TipDialog(Context context) {
		super(context, R.style.Dialog_bocop);
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.dialog_tip, null);
		setContentView(view);

		msg = (TextView) findViewById(R.id.dialog_tip_msg);
		leftBtn = (TextView) findViewById(R.id.dialog_tip_left_t_btn);
		refuseBtn = (TextView) findViewById(R.id.dialog_tip_right_t_btn);
		divdier = findViewById(R.id.dialog_tip_btn_divder);
		title = (TextView) findViewById(R.id.dialog_tip_title);
	}

	/**
	 * Overloads Dialog.setTitle with a String parameter and writes to the layout's title view, not
	 * the window title; a String argument selects this method.
	 */
	public TipDialog setTitle(String title) {
		this.title.setText(title);
		return this;
	}

	public TipDialog setMsg(String msg) {
		this.msg.setText(msg);
		return this;
	}

	public TipDialog setOnSureListener(View.OnClickListener listener) {
		if (listener != null) {
			leftBtn.setVisibility(View.VISIBLE);
		}
		// A null listener is still set, which clears any earlier one, but the button's visibility
		// is left as it was.
		leftBtn.setOnClickListener(listener);
		return this;
	}

	public TipDialog setOnExitListener(View.OnClickListener listener) {

		refuseBtn.setVisibility(View.VISIBLE);
		divdier.setVisibility(View.VISIBLE);
		if (listener == null) {
			refuseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			refuseBtn.setOnClickListener(listener);
		}

		return this;
	}
}
