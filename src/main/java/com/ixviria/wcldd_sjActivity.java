/*
 * Shows a merchant's order list, requested from sj_order.php with flag 0 for the phone in
 * mainActivity.now_sj_phone. The request runs on a worker thread that stores the raw reply in
 * strWCLDD and posts mUpdateResults_wcldd. That Runnable parses the reply on the UI thread and
 * adds one list_ddtx row per order through setListWCLDD. Tapping a row opens the order's detail
 * screen, and the three header buttons replace this activity with another screen or with a fresh
 * copy of itself.
 */
package com.ixviria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huison.tools.Chuli;
import com.kj.list_ddtx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class wcldd_sjActivity extends Activity {
   String  strWCLDD;
    Button btn_wjddd,btn_yjddd,btn_jszx;
    LinearLayout list1;
    ProgressDialog pg;
    Integer tj_count = 0;
    ArrayList<list_ddtx> lt_tj = new ArrayList<list_ddtx>();
    TextView btn_zc;
    Button btn_dl,btn_back;
    EditText ed_name, ed_pwd1;
    String name,dl_msg,zc_code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wcldd_sj);
        list1 = (LinearLayout) this.findViewById(R.id.wcldd_sj_list1);
        btn_back = (Button) this.findViewById(R.id.wcldd_sj_btn_return);
        btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				wcldd_sjActivity.this.finish();
			}
		});
        btn_wjddd = (Button) this.findViewById(R.id.wcldd_sj_btn_wjddd);
        btn_wjddd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Starting a new instance of this same activity and finishing the current one
				// reloads the list from scratch.
				Intent it = new Intent(wcldd_sjActivity.this, wcldd_sjActivity.class);
				wcldd_sjActivity.this.startActivity(it);
                wcldd_sjActivity.this.finish();
			}
		});
        btn_yjddd = (Button) this.findViewById(R.id.wcldd_sj_btn_yjddd);
        btn_yjddd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(wcldd_sjActivity.this, ycldd_sjActivity.class);
				wcldd_sjActivity.this.startActivity(it);
                wcldd_sjActivity.this.finish();
			}
		});
        btn_jszx = (Button) this.findViewById(R.id.wcldd_sj_btn_jszx);
        btn_jszx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(wcldd_sjActivity.this, jszxActivity.class);
				wcldd_sjActivity.this.startActivity(it);
                wcldd_sjActivity.this.finish();
			}
		});
   // The list is fetched once, when the activity is created.
   handle_getWCLDD();

    }
 // 获取商家未处理订单
 	public void handle_getWCLDD() {
 		// The dialog is dismissed only by mUpdateResults_wcldd; if the request throws, nothing is
 		// posted and it stays open until the user cancels it.
 		pg = ProgressDialog.show(wcldd_sjActivity.this, "", "正在获取未处理订单...", true, true);
 		// Old rows are removed on the UI thread before the worker starts, so the posted Runnable
 		// only appends.
 		list1.removeAllViews();
 		Thread thread = new Thread() {
 			public void run() {
 				tj_count = 0;
 				try {
 						strWCLDD = Chuli.getHtml(Chuli.yuming + "/jiekou/sj_order.php?sj_phone="
 								+ mainActivity.now_sj_phone+"&flag="+"0");
 						cwjHandler.post(mUpdateResults_wcldd);
 				} catch (Exception e) {
 					e.printStackTrace();
 				}
 			}
 		};
 		thread.start();
 	}
 	/**
 	 * Appends one row and fills it. After tj_count is incremented, tj_count - 1 is the index of
 	 * the row just added; the first call makes tj_count 1 and fills lt_tj[0]. scdz selects the
 	 * time label: false gives the dining-time label and true gives the delivery-time label.
 	 */
 	private void setListWCLDD(final String ddbh,String ddjg,String xdsj,String scsj,String ycrs,boolean scdz) {
 		tj_count = tj_count + 1;
 		lt_tj.add(new list_ddtx(wcldd_sjActivity.this, null));
 		lt_tj.get(tj_count - 1).setTextDDBH(ddbh);
 		lt_tj.get(tj_count - 1).setTextDDJG(ddjg);
 		lt_tj.get(tj_count - 1).setTextXDSJ(xdsj); 
 		lt_tj.get(tj_count - 1).setTextSCSJ(scsj);  
 		if (!scdz) {
 			lt_tj.get(tj_count - 1).changeText("就餐时间：");
		} else {
			lt_tj.get(tj_count - 1).changeText("送餐时间：");
		}
 		// A missing party size, including the literal text "null", is shown as 1.
 		if(ycrs==null||"".equals(ycrs)||"null".equals(ycrs)){
 			ycrs="1";
 		}
 		lt_tj.get(tj_count - 1).setTextYCRS(ycrs);
 		
 		// The order code is passed as the "ddbh" extra, so ddxq_sjActivity can load that order.
 		lt_tj.get(tj_count - 1).setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent();
 				intent.putExtra("ddbh", ddbh);
 				intent.setClass(wcldd_sjActivity.this, ddxq_sjActivity.class);
 				wcldd_sjActivity.this.startActivity(intent);
 			}
 		});
 		list1.addView(lt_tj.get(tj_count - 1));
 	}

    
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults_success = new Runnable() {
		public void run() {
			pg.dismiss();
			AlertDialog test = new AlertDialog.Builder(wcldd_sjActivity.this).setTitle("提示")
					.setMessage("关闭成功!").setNegativeButton("确定", null).show();
		}
	};
	final Runnable mUpdateResults_fail = new Runnable() {
		public void run() {
			pg.dismiss();
			AlertDialog test = new AlertDialog.Builder(wcldd_sjActivity.this).setTitle("提示")
					.setMessage("关闭失败!").setNegativeButton("确定", null).show();
		}
	};
	final Runnable mUpdateResults_wcldd = new Runnable() {
 		public void run() {
 			pg.dismiss();
 			try {
 			// The reply must be a JSON object whose "sub" holds an array of orders. The presence
 			// of a link_address key alone marks an order as delivered. A parse error ends the
 			// loop, and rows added before it stay on screen.
 			String main = new JSONObject(strWCLDD).getString("sub");
 			JSONArray json_photo = new JSONArray(main);
 			for (int j = 0; j < json_photo.length(); j++) {
 				JSONObject json_column = json_photo.getJSONObject(j);
 				setListWCLDD(json_column.getString("order_code"),
 						json_column.getString("order_amount"),
 						json_column.getString("addtime"),
 						json_column.getString("link_time"),
 						json_column.getString("link_ren"),
 						json_column.has("link_address"));
 			     				}  	
 			} catch (Exception e) {
 				e.printStackTrace();
 				
 			}
 		}
 	};
}
