/*
 * Small UI helpers: a short toast, a connectivity check, an external-storage check, hiding the
 * soft keyboard, and dialogs. The loading and confirm helpers show their dialog before returning
 * it, so the caller only has to dismiss it later.
 */
package com.huison.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.kj.LoadingDialog;

/**
 * 界面工具：提示、网络与存储判断、加载框、确认框
 */
public class Tools {

	public static void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hideKeyboard(Activity activity) {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示加载框（已显示）
	 */
	public static Dialog showLoadingDialog(Context context, boolean cancelable) {
		return showLoadingDialog(context, cancelable, null);
	}

	public static Dialog showLoadingDialog(Context context, boolean cancelable, String msg) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCancelable(cancelable);
		if (msg != null) {
			// With a null msg the dialog keeps LoadingDialog's own starting text.
			dialog.setLoadingMsg(msg);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 确认框：hasCancel显示取消按钮，cancelable可按返回键关闭；sure为空时确认按钮只关闭对话框，
	 * 否则由sure自己决定是否关闭
	 */
	public static AlertDialog showSureCancelDialog(Context context, boolean hasCancel, boolean cancelable,
			View.OnClickListener sure, String msg, String sureText) {
		// A null sureText falls back to the default confirm label; a null cancel label makes
		// showDialog add no negative button.
		return showDialog(context, sure, msg, sureText == null ? "确定" : sureText, hasCancel ? "取消" : null, cancelable);
	}

	public static AlertDialog showSureCancelDialog(Context context, View.OnClickListener sure, String msg,
			String sureText, String cancelText) {
		// This overload is always cancelable and uses both labels exactly as given.
		return showDialog(context, sure, msg, sureText, cancelText, true);
	}

	private static AlertDialog showDialog(Context context, View.OnClickListener sure, String msg, String sureText,
			String cancelText, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(sureText, null);
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, null);
		}
		// show() must come first, because getButton only returns the button after the dialog has
		// been created.
		final AlertDialog dialog = builder.show();
		if (sure != null) {
			// Replacing the button's own listener stops the dialog from closing itself, so sure
			// must call dismiss when it wants the dialog closed.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(sure);
		}
		return dialog;
	}
}
