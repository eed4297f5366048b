/*
 * Shows a loading dialog that spins one image, plays the frame animation of a second image, and
 * pulses a row of one to three dots beside a settable message. The constructor inflates the layout
 * and builds the animations once. show() starts all of them and starts a handler loop that
 * rewrites the dots every 300 ms. dismiss() stops the animations, and the loop ends on its next
 * tick.
 */
package com.kj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviria.R;

public class LoadingDialog extends Dialog {
	private static final char SUFFIX = '.';
	private static final int MAX_SUFFIX_NUMBER = 3;
	/**
	 * Message code for the dot tick; show() removes any pending tick before sending a new one, so
	 * a second show() does not start a second loop.
	 */
	private static final int CHANGE_TITLE_WHAT = 1;
	private static final int CHNAGE_TITLE_DELAYMILLIS = 300;

	private ImageView dialog_loading_anim_img;

	private RotateAnimation rotateAnimation;


	private boolean cancelable = false;

	private AnimationDrawable animationDrawable;

	private AlphaAnimation alphaAnimation;

	private TextView loading_text;

	private ImageView loading_center_image;

	private Context mContext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_bocop);
		mContext = context;
		initDialog();
	}

	public void initDialog() {
		View view = View.inflate(getContext(), R.layout.loading_dialog, null);
		setContentView(view);
		dialog_loading_anim_img = (ImageView) this.findViewById(R.id.dialog_loading_anim_img);
		textView = (TextView) this.findViewById(R.id.loading_text_dot);
		loading_text = (TextView) findViewById(R.id.loading_text);
		loading_center_image = (ImageView) findViewById(R.id.loading_center_image);
		initAnimation();


		getWindow().setWindowAnimations(R.anim.popshow_anim);

	}

	private void initAnimation() {
		// Turns from 360 to 0 degrees about the image's centre: one full counter-clockwise turn
		// per second, at constant speed, repeated forever.
		rotateAnimation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		// Precondition: the layout must give loading_center_image an AnimationDrawable, otherwise
		// this cast throws and the dialog cannot be built.
		animationDrawable = (AnimationDrawable) loading_center_image.getDrawable();

		// Opacity goes from 0.7 to 1.0 and back under REVERSE, so each full pulse takes two
		// seconds.
		alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
	}

	@Override
	public void show() {
		dialog_loading_anim_img.startAnimation(rotateAnimation);
		textView.startAnimation(alphaAnimation);
		animationDrawable.start();
		handler.removeMessages(CHANGE_TITLE_WHAT);
		// The tick is handled only once the queue runs again, after super.show() below, so when
		// the dialog is built and shown on one thread the handler's isShowing() check already sees
		// it shown.
		handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
		super.show();
	}

	@Override
	public void dismiss() {
		alphaAnimation.cancel();
		rotateAnimation.cancel();
		// The dot loop is not removed here; its next tick finds the dialog hidden, writes one last
		// dot string and stops.
		animationDrawable.stop();
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean flag) {
		this.cancelable = flag;
		super.setCancelable(flag);
	}

	private Handler handler = new Handler() {
		private int num = 0;

		// num cycles 1, 2, 3, 1, because at 3 it is reset to 0 before the increment, so the text
		// goes ".", "..", "...", "." with one step every 300 ms.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == CHANGE_TITLE_WHAT) {
				StringBuilder sb = new StringBuilder();
				if (num >= MAX_SUFFIX_NUMBER) {
					num = 0;
				}
				num++;
				for (int i = 0; i < num; i++) {
					sb.append(SUFFIX);
				}
				;
				textView.setText(sb.toString());
				
				if (isShowing()) {
					handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHNAGE_TITLE_DELAYMILLIS);
				} else {
					// Resetting here makes the next show() start again from a single dot.
					num = 0;
				}
			}
		};
	};
	/**
	 * Dot label set in initDialog; both the alpha pulse and the tick handler act on it.
	 */
	private TextView textView;


	public void setLoadingMsg(String title) {
		loading_text.setText(title);
	}
}
