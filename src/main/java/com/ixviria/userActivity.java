/*
 * Shows the signed-in user's profile and lets the user replace the avatar. The name, balance,
 * phone and avatar are read from static session fields on mainActivity, and logout clears those
 * fields. A new avatar goes through a chain of results: showDialog starts the gallery or the
 * camera, onActivityResult sends the image to the system crop activity, and getImageToView encodes
 * the cropped bitmap and calls handle_SCDD. handle_SCDD uploads the image on a worker thread and
 * posts a success or failure Runnable to cwjHandler, so the dialogs and shared state are only
 * touched on the UI thread.
 */
package com.ixviria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BottomMenuActivity;
import com.huison.tools.Chuli;
import com.huison.tools.ShareUtil;
import com.huison.tools.Tools;
import com.loader.AsnycImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class userActivity extends BottomMenuActivity { 
	Button btn_setting,btn_save, btn_exit,btn_wdgz;
	ImageView btn_return;
	RelativeLayout btn_main,btn_zhoubian,btn_user;
	LinearLayout btn_dfk,btn_wpj,btn_yfk;
	ImageView img_head;
	TextView text_ye,text_bdsj,text_name;
	private static AsnycImageLoader loader = null;
	ProgressDialog pg;//加载进度
    Drawable now_head_drawable;
    String str_head;
	 Bitmap bmp_upload_headimg;
	  /**
	   * Asks the loader for the drawable at url_path; if a cached copy is returned it is shown at
	   * once, otherwise the callback sets img_head when the load finishes.
	   */
	  void loadImageHead(String url_path) {
			
			Drawable cacheImage = loader.loadDrawable(url_path,
					new AsnycImageLoader.ImageCallback() {
						public void imageLoaded(Drawable drawable) {
								try {
									img_head.setImageDrawable(drawable);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					});
			if (cacheImage != null) {
				img_head.setImageDrawable(cacheImage);
			}
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user); 
		//判断是否登录
		if(mainActivity.now_userphone==null||"".equals(mainActivity.now_userphone)){
			// With no stored phone number the user counts as logged out, so the login screen is
			// opened and this activity is finished.
			Intent it = new Intent(userActivity.this,loginActivity.class);
			userActivity.this.startActivity(it);
			userActivity.this.finish();
		}
		// loader is static, so each onCreate replaces the instance shared by every userActivity.
		loader = new AsnycImageLoader();
		btn_return = (ImageView) this.findViewById(R.id.user_btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				userActivity.this.finish();
			}
		});
		img_head = (ImageView) this.findViewById(R.id.user_img_head);
		img_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		text_ye = (TextView) this.findViewById(R.id.user_text_ye);
		text_bdsj = (TextView) this.findViewById(R.id.user_text_bdsj);
		text_name = (TextView) this.findViewById(R.id.user_text_name);
		// These values come from the static session fields, so the screen shows whatever
		// mainActivity held when it was created.
		text_ye.setText("账户余额："+String.valueOf(mainActivity.now_money_ye));
		text_name.setText(mainActivity.now_username);
		img_head.setImageDrawable(mainActivity.now_userdrawable);
		
		btn_setting = (Button) this.findViewById(R.id.user_btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(userActivity.this,settingActivity.class);
				userActivity.this.startActivity(it);
			}
		});
		btn_save = (Button) this.findViewById(R.id.user_btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// str_head is set only by getImageToView, so with no cropped image yet Save opens
				// the picker instead of uploading.
				if (str_head == null) {
					showDialog();
				} else {
					handle_SCDD();
				}
			}
		});
		btn_exit = (Button) this.findViewById(R.id.user_btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Logout empties every session field and the stored password, so the login check
				// in onCreate sends the user to loginActivity next time.
				mainActivity.now_userid = "";
				mainActivity.now_username = "";
				mainActivity.now_userphone = "";
				mainActivity.now_usersex = "";
				mainActivity.now_useremail = "";
				mainActivity.now_useryhk = "";
				mainActivity.now_money_ye = 0;
				mainActivity.now_money_atb = 0;
				ShareUtil.setPrefString(userActivity.this, "user_pwd", "");
				userActivity.this.finish();
			}
		});
		btn_wdgz = (Button) this.findViewById(R.id.user_btn_wdgz);
		btn_wdgz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(userActivity.this,wdgzActivity.class);
				userActivity.this.startActivity(it);
			}
		});
		btn_dfk = (LinearLayout) this.findViewById(R.id.user_btn_dfk);
		btn_dfk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(userActivity.this,dfkActivity.class);
				userActivity.this.startActivity(it);
			}
		});
		
		btn_yfk = (LinearLayout) this.findViewById(R.id.user_btn_yfk);
		btn_yfk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(userActivity.this,yfkActivity.class);
				userActivity.this.startActivity(it);
			}
		});
		btn_wpj = (LinearLayout) this.findViewById(R.id.user_btn_pingjia);
		btn_wpj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(userActivity.this,wpjActivity.class);
				userActivity.this.startActivity(it);
			}
		});
		
		
		text_bdsj.setText(mainActivity.now_userphone);
		                                                                    
	}
	/**
	 * Posts user_name (the phone) and user_img (the encoded avatar) to user_upload.php. A "states"
	 * value of exactly "success" posts the success Runnable. Any other value, or any exception
	 * (network error, a reply that isn't JSON, a missing key), posts the failure Runnable. Either
	 * path dismisses pg.
	 */
	public void handle_SCDD(){
		pg = ProgressDialog.show(userActivity.this, "",
				"正在上传头像...", true, true);
		Thread thread = new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("user_name",mainActivity.now_userphone));
					params.add(new BasicNameValuePair("user_img",str_head));
			        String response = Chuli.postData(Chuli.yuming + "/jiekou/user_upload.php",params);
					JSONObject json_response = new JSONObject(response);
					String states = json_response.getString("states");
					if (states.equals("success")) {
						cwjHandler.post(mUpdateResults_success);}
					else {
						cwjHandler.post(mUpdateResults_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(mUpdateResults_fail);
				}
			}
		};
		thread.start();
	}
    /**
     * The Handler is created with the activity on the main thread, so Runnables posted from the
     * upload thread run there and may touch views.
     */
    final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			// The dialog is skipped while the activity is finishing, because showing it on a
			// closing window would fail.
			if (!isFinishing()) {
				AlertDialog test = new AlertDialog.Builder(userActivity.this)
				.setTitle("提示")
				.setMessage("上传头像成功！")
				.setNegativeButton("确定", null).show();
			}
			// The new avatar becomes the shared session drawable only after a successful upload;
			// after a failure img_head shows the new image but mainActivity keeps the old one.
			mainActivity.now_userdrawable = now_head_drawable;
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			if (!isFinishing()) {
				AlertDialog test = new AlertDialog.Builder(userActivity.this)
				.setTitle("提示")
				.setMessage("上传头像失败！")
				.setNegativeButton("确定", null).show();
			}
		}
	};
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * The three codes tell onActivityResult whether a result came from the gallery, the camera or
	 * the crop step.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * The order matters: index 0 starts the gallery and index 1 starts the camera in showDialog's
	 * switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Tools.hasSdcard()) {
								// With external storage present, the camera writes the full photo
								// to faceImage.jpg in the storage root, and onActivityResult reads
								// that same path back; without storage no output file is
								// requested.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from any step is ignored, but super.onActivityResult still runs
		// below.
		if(resultCode==RESULT_CANCELED){
			
		}else{
		   switch (requestCode) {
		   case IMAGE_REQUEST_CODE:
			   // The gallery returns the chosen image's URI in data, and it goes straight to
			   // cropping.
			   startPhotoZoom(data.getData());
		   break;
		   case CAMERA_REQUEST_CODE:
			   // The camera result carries no image, so the photo is reopened from the file named
			   // in EXTRA_OUTPUT.
			   if (Tools.hasSdcard()) {
				   File tempFile = new File(
                   Environment.getExternalStorageDirectory(),
                   IMAGE_FILE_NAME);
				   startPhotoZoom(Uri.fromFile(tempFile));
			   } else {
				   Toast.makeText(userActivity.this, "未找到存储卡，无法存储照片！",
                   Toast.LENGTH_LONG).show();
			   }
			   
			   break;
		   case RESULT_REQUEST_CODE:
			   // The cropped bitmap comes back in the result Intent's extras, so a null Intent is
			   // skipped.
			   if (data != null) {
				   getImageToView(data);
			   }
			   break;
		   }
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the activity that handles the crop action for a 1:1 crop scaled to 200x200 and returned
	 * inline ("return-data") rather than as a file. The result arrives under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		// 调用系统裁剪，返回200x200的图片数据
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The "data" extra holds the 200x200 bitmap; it is encoded with Chuli.bmptoString for
			// upload, shown at once, kept in now_head_drawable for the success Runnable, and
			// uploaded immediately.
			Bitmap photo = extras.getParcelable("data");
			str_head = Chuli.bmptoString(photo);
			Drawable drawable = new BitmapDrawable(photo);
			img_head.setImageDrawable(drawable);
			now_head_drawable = drawable;
			handle_SCDD();
			}
	}
    
}
