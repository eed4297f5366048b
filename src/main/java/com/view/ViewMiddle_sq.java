/*
 * Two-column picker of area and business district: the left list holds seven fixed areas, and the
 * right list holds the chosen area's districts, copied from mainActivity's shared name lists, with
 * the first area's list empty. Tapping an area stores its index in mainActivity.now_quyu1 and
 * refills the right list. Tapping a district then uses that index to choose the matching id list,
 * stores the id at the same position in mainActivity.now_cateid and passes the district name to
 * the listener. Choosing the first area clears the district list and the id instead, and
 * updateShowText restores both selections from names.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.TextAdapter;
import com.ixviria.R;
import com.ixviria.mainActivity;

import java.util.ArrayList;
import java.util.LinkedList;

// 展示地区商圈列表的类
public class ViewMiddle_sq extends LinearLayout implements ViewBaseAction {


    /**
     * Area labels, where index i here pairs with key i in children.
     */
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * Cleared and refilled in place rather than reassigned, with the plate adapter notified after
     * each change.
     */
    private LinkedList<String> childrenItem = new LinkedList<String>();// 子选项
    /**
     * Keys 0 to 6 map each area index to its district names, and key 0 holds an empty list.
     */
    private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();

    private TextAdapter earaListViewAdapter;
    private TextAdapter plateListViewAdapter;

    private OnSelectListener mOnSelectListener;
    /**
     * Both positions stay 0 until updateShowText changes them, so init runs with 0 and starts on
     * the first area's empty district list.
     */
    private int tEaraPosition = 0;// 标识选择的组
    private int tBlockPosition = 0;// 标识选择的子项
    private ListView regionListView; // 区域选择
    private ListView plateListView; // 板块选择
    private String showString = "不限";

    //各地区的id集合
    String[] id1 = {"666", "667", "678", "681", "691", "694", "698", "704", "710", "718", "719", "726", "730", "731",
            "743", "749", "750", "773", "774", "775", "782", "783", "790"};
    String[] id2 = {"659", "662", "663", "669", "675", "676", "679", "682", "699", "725", "729", "734", "739", "740",
            "741", "751", "754", "758", "760", "762", "763", "769", "785", "786", "792"};
    String[] id3 = {"658", "660", "665", "677", "687", "690", "692", "695", "700", "702", "703", "706", "708", "713",
            "722", "723", "744", "745", "753", "755", "756", "765", "766", "768", "770", "771", "772", "777", "780",
            "791"};
    String[] id4 = {"661", "664", "668", "671", "672", "674", "680", "683", "684", "685", "686", "693", "696", "697",
            "701", "712", "715", "716", "717", "727", "728", "735", "736", "737", "738", "742", "747", "752", "757",
            "759", "761", "764", "767", "778", "784", "787", "789"};
    String[] id5 = {"670", "673", "705", "707", "711", "714", "720", "721", "724", "732", "733", "746", "748", "779",
            "788"};
    String[] id6 = {"688", "781"};

    public interface OnSelectListener {
        public void getValue(String showText);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public String getShowText() {
        return showString;
    }

    public ViewMiddle_sq(Context context) {
        super(context);
        init(context);
    }

    public ViewMiddle_sq(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    //按给定的地区名和商圈名设置对应的选中状态
    public void updateShowText(String showArea, String showBlock) {
        // If either name is missing nothing changes: not the selections and not the shared area
        // index.
        if (showArea == null || showBlock == null) {
            Log.v("测试执行ZZZZZZZ", "ZZZZZZZZZZZZZZZZZZZ");
            return;
        }
        for (int i = 0; i < groups.size(); i++) {

            if (groups.get(i).equals(showArea)) {
                earaListViewAdapter.setSelectedPosition(i);
                // The right list is rebuilt only when the area name is found. For an unknown area
                // the current districts stay, and the block search below runs over those.
                childrenItem.clear();

                if (i < children.size()) {
                    childrenItem.addAll(children.get(i));
                    Log.v("测试执行ZZZ2", String.valueOf(children.get(i)));
                }
                tEaraPosition = i;
                // As a tap on the area does, so a tap on a block then looks in this area's id list.
                mainActivity.now_quyu1 = String.valueOf(i);

                break;
            }
        }
        // Each district is compared, with the 不限 text removed, against the trimmed block name, so
        // a block of "" matches an entry that is only 不限. Without a match tBlockPosition keeps its
        // old value.
        for (int i = 0; i < childrenItem.size(); i++) {
            if (childrenItem.get(i).replace("不限", "").equals(showBlock.trim())) {
                plateListViewAdapter.setSelectedPosition(i);
                tBlockPosition = i;

                break;
            }
        }
        setDefaultSelect();
    }


    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.view_region, this, true);

        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));

        try {
            regionListView.removeAllViews();
            plateListView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This order fixes the area index used everywhere. Indexes 1 to 6 select the district name
        // and id lists below and the cases in both click handlers, and 0 is the all-areas entry.
        groups.clear();
        groups.add("全部区域");
        groups.add("天心区");
        groups.add("开福区");
        groups.add("雨花区");
        groups.add("芙蓉区");
        groups.add("岳麓区");
        groups.add("其他区域");


        LinkedList<String> tItem_all = new LinkedList<String>();
        LinkedList<String> tItem_tx = new LinkedList<String>();
        LinkedList<String> tItem_kf = new LinkedList<String>();
        LinkedList<String> tItem_yh = new LinkedList<String>();
        LinkedList<String> tItem_fr = new LinkedList<String>();
        LinkedList<String> tItem_yl = new LinkedList<String>();
        LinkedList<String> tItem_qt = new LinkedList<String>();

        // Each district list copies one mainActivity name list. The id list for the same area must
        // hold ids at the same positions, because the district tap looks ids up by position.
        for (int i = 0; i < mainActivity.sq_tx_name.size(); i++) {
            tItem_tx.add(mainActivity.sq_tx_name.get(i));
        }
        for (int i = 0; i < mainActivity.sq_kf_name.size(); i++) {
            tItem_kf.add(mainActivity.sq_kf_name.get(i));
        }
        for (int i = 0; i < mainActivity.sq_yh_name.size(); i++) {
            tItem_yh.add(mainActivity.sq_yh_name.get(i));
        }
        for (int i = 0; i < mainActivity.sq_fr_name.size(); i++) {
            tItem_fr.add(mainActivity.sq_fr_name.get(i));
        }
        for (int i = 0; i < mainActivity.sq_yl_name.size(); i++) {
            tItem_yl.add(mainActivity.sq_yl_name.get(i));
        }
        for (int i = 0; i < mainActivity.sq_xs_name.size(); i++) {
            tItem_qt.add(mainActivity.sq_xs_name.get(i));
        }


        children.clear();
        children.put(0, tItem_all);
        children.put(1, tItem_tx);
        children.put(2, tItem_kf);
        children.put(3, tItem_yh);
        children.put(4, tItem_fr);
        children.put(5, tItem_yl);
        children.put(6, tItem_qt);

        Log.d("TAG", "5555555555555555555555555");
        //groups：地区列表，全部区域为第一项；children：地区 -> 商圈列表
        earaListViewAdapter = new TextAdapter(context, groups,
                R.drawable.choose_item_selected, R.drawable.choose_eara_item_selector);
        earaListViewAdapter.setTextSize(17);
        //设置选择的当前分类
        earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
        regionListView.setAdapter(earaListViewAdapter);
        earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击地区时更新商圈列表
                Log.v("当前选的分类", "pp   " + String.valueOf(position));
                mainActivity.now_sjsort = "2";
                // Positions 1 to 6 store the same number as a string in now_quyu1. Tapping an area
                // does not call the listener; that waits for a district tap.
                if (position < children.size() && position != 0) {
                    switch (position) {
                        case 1:
                            mainActivity.now_quyu1 = "1";
                            break;
                        case 2:
                            mainActivity.now_quyu1 = "2";
                            break;
                        case 3:
                            mainActivity.now_quyu1 = "3";
                            break;
                        case 4:
                            mainActivity.now_quyu1 = "4";
                            break;
                        case 5:
                            mainActivity.now_quyu1 = "5";
                            break;
                        case 6:
                            mainActivity.now_quyu1 = "6";
                            break;

                    }
                    //显示所点地区的商圈列表
                    childrenItem.clear();
                    childrenItem.addAll(children.get(position));
                    plateListViewAdapter.notifyDataSetChanged();
                } else {
                    //选中全部区域：清空商圈id和商圈列表，回调显示“全部分类”
                    mainActivity.now_cateid = "";
                    childrenItem.clear();
                    plateListViewAdapter.notifyDataSetChanged();
                    showString = "全部分类";
                    // setDefaultSelect runs here only when a listener is registered, and now_quyu1
                    // keeps the previous area's index.
                    if (mOnSelectListener != null) {
                        mOnSelectListener.getValue(showString);
                        setDefaultSelect();
                    }
                }
            }
        });

        if (tEaraPosition < children.size()) {
            Log.v("测试有没有执行", "ppp");


        }
        // Loads the starting area's districts. With tEaraPosition at 0 this adds the empty
        // all-areas list, so the right list starts empty.
        childrenItem.addAll(children.get(tEaraPosition));
        //商圈列表，点击时回调并更新所请求的商圈id
        plateListViewAdapter = new TextAdapter(context, childrenItem,
                R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
        plateListViewAdapter.setTextSize(15);
        plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
        plateListView.setAdapter(plateListViewAdapter);
        plateListView.postInvalidate();
        plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showString = childrenItem.get(position);
                // now_quyu1 must hold a number here or parseInt throws, and 0 or any value outside
                // 1 to 6 matches no case and leaves now_cateid as it was. For example, after
                // tapping the third area (index 2), tapping district 3 stores sq_kf_id.get(3).
                switch (Integer.parseInt(mainActivity.now_quyu1)) {
                    case 1:
                        mainActivity.now_cateid = mainActivity.sq_tx_id.get(position);
                        break;
                    case 2:
                        mainActivity.now_cateid = mainActivity.sq_kf_id.get(position);
                        break;
                    case 3:
                        mainActivity.now_cateid = mainActivity.sq_yh_id.get(position);
                        break;
                    case 4:
                        mainActivity.now_cateid = mainActivity.sq_fr_id.get(position);
                        break;
                    case 5:
                        mainActivity.now_cateid = mainActivity.sq_yl_id.get(position);
                        break;
                    case 6:
                        mainActivity.now_cateid = mainActivity.sq_xs_id.get(position);
                        break;

                }
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(showString);
                }
            }
        });

        // With the starting lists, tBlockPosition 0 is not below the empty list's size 0, so
        // showString keeps its initial value here.
        if (tBlockPosition < childrenItem.size()) {
            showString = childrenItem.get(tBlockPosition);

        }
        // Removing the 不限 text turns the initial label into an empty string, and getShowText
        // returns that until a tap changes it.
        if (showString.contains("不限")) {
            showString = showString.replace("不限", "");
        }
        setDefaultSelect();
    }

    /**
     * Scrolls the two lists to the stored area and district positions; the adapters set the
     * highlighted rows separately.
     */
    public void setDefaultSelect() {
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
