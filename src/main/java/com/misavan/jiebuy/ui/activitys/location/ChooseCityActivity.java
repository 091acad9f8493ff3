/*
 * Lets the user pick a city and hands the choice to the static CommonLister.cityChange listener
 * before finishing. The full list is read from the cities.json asset into ContactsAdapter's
 * TreeNode root, then sorted and indexed by first letter, so the MyLetterListView side bar can
 * jump to a section and flash the letter in a floating overlay. A header view holds two grids: hot
 * cities, filled asynchronously through the handler, and recent cities, kept in three
 * SharedPreferences slots that changeNearlySearch rotates on each pick. Typing swaps the list for
 * name-prefix matches and hides the header, and clearing the text restores both.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.CommonLister;
import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.common.view.MyLetterListView;
import com.misavan.xjwifi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * A single instance is reused so that mHandler.removeCallbacks can cancel the pending hide
     * before a new one is scheduled.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private Handler mHandler = new Handler();
    /**
     * Created in initView by createListView; initData and searchDate only add nodes to its root,
     * so initView must run before either of them.
     */
    public ContactsAdapter listAdapter = null;
    private ListView listView;
    private EditText editText;

    private Button bt_loc_city;

    private MyLetterListView letterListView; // 自定义的快速索引条
    private HashMap<String, Integer> alphaIndexer; // 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections; // 存放存在的汉语拼音首字母
    /**
     * Filled once from the asset and never changed afterwards; it is the source for both the full
     * list and every search.
     */
    private List<CityInfo> allCityList = new ArrayList<CityInfo>();
    private View headerView;
    private MyGridView gridView, nearlyGrid;// 热门城市、最近访问
    private HostCityAdapter hostCityAdapter, nearlyCityAdapter;// 热门城市、最近访问
    private CommonBill commonBill = new CommonBill();
    /**
     * Holds only the non-null recent-city slots as they were when initView ran; picks made later
     * rewrite the preferences but not this list.
     */
    private List<CityInfo> nearlist = new ArrayList<CityInfo>();
    private LocationInfo locationInfo;
    private CityBill cityBill = new CityBill();
    /**
     * Replaced as a whole by the handler when the hot-city list arrives; the grid click reads this
     * field, so it always indexes the list that is shown.
     */
    private List<CityInfo> hostList = new ArrayList<CityInfo>();
    /**
     * Only its name is set, with the 市 character stripped; it stays null when CommonBill has no
     * saved location, and onClick relies on that.
     */
    private CityInfo locationCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        title = "选择城市";
        super.onCreate(savedInstanceState, R.layout.all_city);

    }

    @Override
    protected void buildConvertView() {

        this.initView();

    }

    @Override
    protected void buildListeners() {
        // 设置各个控件监听器
        bt_loc_city.setOnClickListener(this);
    }

    @Override
    protected void buildData() {

        // The order matters, because initData copies allCityList into the tree and would add
        // nothing if the asset had not been parsed yet.
        this.initAllCityData();
        this.initData();

    }

    // 隐藏汉语拼音首字母提示框
    private void removeWindow() {
        mDialogText.setVisibility(View.INVISIBLE);
    }

    // 计算各汉语拼音首字母在列表中的位置
    private void setAlphaIndexer(List<TreeNode> list) {
        // The position recorded for each letter is the first row where that letter changes. For
        // example, rows with letters a, a, b give alphaIndexer {A:0, B:2} and sections [A, null,
        // B]. The slots for rows that repeat a letter stay null.
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            // 当前首字母
            String currentStr = ((CityInfo) list.get(i).getData()).getPxChar();
            // 上一个首字母，如果不存在为空
            String previewStr = (i - 1) >= 0 ? ((CityInfo) list.get(i - 1)
                    .getData()).getPxChar() : " ";
            // For row 0 the previous value is a single space, so the first row always starts a
            // section.
            if (!previewStr.equals(currentStr)) {
                String name = ((CityInfo) list.get(i).getData()).getPxChar();
                name = name.toUpperCase();
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    /**
     * Reads the whole asset in one read call, using available() as the buffer size. If opening or
     * reading fails, resultData stays empty, the JSONObject constructor throws a JSONException
     * that is caught, and allCityList is left empty.
     */
    private void initAllCityData() {
        String resultData = "";
        InputStream inputStream = null;
        try {
            inputStream = this.getApplicationContext().getResources()
                    .getAssets().open("cities.json");
            int arraySize = inputStream.available();
            byte[] serArray = new byte[arraySize];
            inputStream.read(serArray);
            resultData = EncodingUtils.getString(serArray, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            JSONObject resultJsonObject = new JSONObject(resultData);
            // getString and getLong throw if a key is missing. That ends the loop at that element,
            // and the cities added before it are kept.
            JSONArray jsonArray = resultJsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CityInfo city = new CityInfo();
                city.setAcronym(obj.getString("acronym"));
                city.setDivisionStr(obj.getString("divisionStr"));
                city.setId(obj.getLong("id"));
                city.setIsOpen(obj.getString("isOpen"));
                city.setLat(obj.getString("lat"));
                city.setLng(obj.getString("lng"));
                city.setLocationId(obj.getString("locationId"));
                city.setName(obj.getString("name"));
                city.setOnlineTime(obj.getString("onlineTime"));
                city.setPinyin(obj.getString("pinyin"));
                city.setRank(obj.getString("rank"));
                allCityList.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始数据
     */
    private void initData() {
        // Appends to the root without clearing it, so callers that rebuild the list, such as the
        // empty-text branch of the watcher, clear the root first.
        if (allCityList != null) {
            for (CityInfo city : allCityList) {
                TreeNode treeNode = new TreeNode(city.getName(), false);
                treeNode.setId(city.getId());
                treeNode.setData(city);
                listAdapter.getRoot().add(treeNode);
            }
        }
        // 排序
        listAdapter.getRoot().sortByABC();

        // 计算首字母位置
        setAlphaIndexer(listAdapter.getRoot().children);
        // 更新数据
        listAdapter.notifyDataSetChanged();
        // The location button text and locationCity are set only when a saved LocationInfo exists;
        // otherwise the button keeps its layout text and clicks are ignored.
        locationInfo = commonBill.getLocationInfo(getApplicationContext());
        if (locationInfo != null) {
            bt_loc_city.setText(locationInfo.getCity().replace("市", ""));
            locationCity = new CityInfo();
            locationCity.setName(locationInfo.getCity().replace("市", ""));
        }
    }

    /**
     * 初始视图
     */
    private void initView() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to the ListView before createListView sets the
        // adapter, because on older Android versions headers must be added before setAdapter.
        headerView = mInflater.inflate(R.layout.hot_city_lay, null);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        listView = (ListView) findViewById(R.id.cityListview);

        gridView = (MyGridView) headerView.findViewById(R.id.gv_hot);
        nearlyGrid = (MyGridView) headerView.findViewById(R.id.gv_nearly);

        // 热门城市
        hostCityAdapter = new HostCityAdapter(this, hostList);
        // The result comes back later on the handler as a message with what 0. Until then the
        // hot-city grid has no adapter and shows nothing.
        cityBill.getHotAreaList(handler, headerView.getContext());

        //最近查询
        SharedPreferences preferences = getSharedPreferences("nearlycity",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String n1 = preferences.getString("item0", null);
        // On first use the three slots are written as null, which SharedPreferences treats as
        // removing the key, so every later read of them returns the default.
        if (n1 == null) {
            editor.putString("item0", null);
            editor.putString("item1", null);
            editor.putString("item2", null);
            editor.commit();
        }

        // Empty slots are skipped, so nearlist keeps the order item0, item1, item2 of the slots
        // that hold a name.
        for (int i = 0; i < 3; i++) {
            CityInfo m = new CityInfo();
            if (preferences.getString("item" + i, null) != null) {
                m.setName(preferences.getString("item" + i, ""));
                nearlist.add(m);
            }

        }


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                CityInfo cityInfo = hostList.get(pos);
                changeNearlySearch(cityInfo.getName());
                callbackCity(cityInfo);
            }
        });

        nearlyCityAdapter = new HostCityAdapter(this, nearlist);
        nearlyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                CityInfo cityInfo = nearlist.get(pos);
                //更换最近列表
                changeNearlySearch(cityInfo.getName());

                callbackCity(cityInfo);
            }
        });
        nearlyGrid.setAdapter(nearlyCityAdapter);

        listView.addHeaderView(headerView);

        // 创建ListView及适配器
        listAdapter = createListView(listView);
        editText = (EditText) findViewById(R.id.search_eait);
        bt_loc_city = (Button) findViewById(R.id.bt_loc_city);

        editText.addTextChangedListener(watcher);

        // 自定义弹出提示框
        mDialogText = (TextView) mInflater.inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // Adding the overlay is posted to the main thread's queue, so it runs after the current
        // message, which is the activity's setup, has finished. The flags make the letter window
        // ignore touches and focus, so touches still reach the list and the side bar underneath.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });

        // 设置汉语拼音索引触摸事件监听器
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView
                .setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // The letter # has no entry in alphaIndexer and shows no overlay; it
                        // scrolls to row 0, which is the header while it is shown.
                        if (s.equals("#")) {
                            // 特殊处理，"#"跳到列表首部
                            listView.setSelection(0);
                        } else {
                            // 设置文本显示
                            mDialogText.setVisibility(View.VISIBLE);
                            mDialogText.setText(s);
                            // Cancelling the pending hide first means only the latest letter's
                            // two-second timer runs, so the overlay stays visible while the finger
                            // keeps moving.
                            mHandler.removeCallbacks(mRemoveWindow);
                            // 延迟2s去掉顶部的字母
                            mHandler.postDelayed(mRemoveWindow, 2000);
                            // 设置列表中该字母的位置
                            if (alphaIndexer.get(s) != null) {
                                int position = alphaIndexer.get(s);
                                // alphaIndexer holds adapter indices, while setSelection counts
                                // header rows too. For example, a letter at index 5 with one
                                // header selects row 6.
                                listView.setSelection(position + listView.getHeaderViewsCount());
                            }
                        }
                    }
                });
    }

    public ContactsAdapter createListView(ListView listView) {
        // 创建适配器
        ContactsAdapter listAdapter = new ContactsAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setCacheColorHint(0);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the ListView's own scrolling and click
                // handling.
                return false;
            }
        });

        // 子项被点击时
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TreeNode node = (TreeNode) parent.getItemAtPosition(position);
                // A header row added with addHeaderView(View) carries null data, so tapping the
                // header area lands here and is ignored.
                if (node == null) {
                    return;
                }
                CityInfo cityInfo = (CityInfo) node.getData();

                changeNearlySearch(cityInfo.getName());

                callbackCity(cityInfo);
            }
        });
        return listAdapter;
    }

    /**
     * 回调城市
     *
     * @param cityInfo 城市信息
     */
    public void callbackCity(CityInfo cityInfo) {

        // The listener is optional; the activity finishes whether or not anyone receives the city.
        if (CommonLister.cityChange != null) {
            CommonLister.cityChange.cityInfo(cityInfo);
        }
        finish();

    }

    /**
     * 搜索数据
     *
     * @param searchStr 要搜索的字符串
     */
    private void searchDate(String searchStr) {
        if (allCityList != null) {
            for (CityInfo city : allCityList) {
                if (city.getName().startsWith(searchStr)) {
                    TreeNode treeNode = new TreeNode(city.getName(), false);
                    treeNode.setId(city.getId());
                    treeNode.setData(city);
                    listAdapter.getRoot().add(treeNode);
                }
            }
        }
        // 排序
        listAdapter.getRoot().sortByABC();
        setAlphaIndexer(listAdapter.getRoot().children);
        // 更新数据
        listAdapter.notifyDataSetChanged();
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // 搜索数据
            String editStr = editText.getText().toString();
            // Any non-empty text shows only prefix matches with the header removed. Empty text
            // restores the header and the full list, and initData also reloads the saved location.
            if (editStr != null && editStr.length() != 0) {
                listAdapter.getRoot().clear();
                searchDate(editStr);
                listView.removeHeaderView(headerView);
            } else {
                listAdapter.getRoot().clear();
                listView.addHeaderView(headerView);
                initData();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * ListView数据集
     */
    public class ContactsAdapter extends BaseAdapter {

        /**
         * getCount, getItem and getView all read rows from this root, which initData and
         * searchDate fill and sortByABC orders.
         */
        private TreeNode root = new TreeNode(true);
        private Context context = null;

        public ContactsAdapter(Context context) {
            this.context = context;
            root.setExpand(true);
        }

        public TreeNode getRoot() {
            return root;
        }

        @Override
        public int getCount() {
            return root.size();
        }

        @Override
        public Object getItem(int position) {
            return root.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so ids change whenever the list is filtered or
            // rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            TreeViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.city_item, null);
                holder = new TreeViewHolder();
                holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);

                convertView.setPadding(0, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (TreeViewHolder) convertView.getTag();
            }

            TreeNode currentNode = root.get(position);

            holder.titleText.setText(currentNode.getTitle());

            // 当前字母
            String currentStr = ((CityInfo) currentNode.getData()).getPxChar();
            // 上一个字母，如果不存在为空
            String previewStr = (position - 1) >= 0 ? ((CityInfo) root
                    .get(position - 1).getData()).getPxChar() : " ";
            // This uses the same previous-row comparison as setAlphaIndexer, so the section labels
            // shown in the list line up with the positions the side bar jumps to.
            if (!previewStr.equals(currentStr)) {
                holder.alphaText.setVisibility(View.VISIBLE);
                currentStr = currentStr.toUpperCase();
                // A first letter of 1 is shown with a fixed label instead of the digit.
                if (currentStr.equals("1")) {
                    currentStr = "定位城市";

                }
                holder.alphaText.setText(currentStr);
            } else {
                holder.alphaText.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 城市列表项
         */
        public final class TreeViewHolder {
            private TextView titleText;
            private TextView alphaText;
            private ImageView location_button;
        }
    }

    /**
     * 删除提示框
     */
    private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the location button is handled. A click does nothing until initData has found a
        // saved location, and it records the city as recent after handing it back.
        switch (v.getId()) {
            case R.id.bt_loc_city:
                // 尚无定位城市时不做处理
                if (locationCity != null) {
                    callbackCity(locationCity);
                    changeNearlySearch(locationCity.getName());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay that initView added to the window manager, so it does not stay
        // attached after the activity is gone.
        if (mWindowManager != null && mDialogText != null) {
            mWindowManager.removeView(mDialogText);
        }
    }

    /**
     * 保存最近访问的城市，最多三个
     *
     * @param str 城市名
     */
    private void changeNearlySearch(String str) {
        SharedPreferences preferences = getSharedPreferences("nearlycity",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String n1 = preferences.getString("item1", null);
        if (str.equals(n1)) {
            String t = preferences.getString("item0", null);
            editor.putString("item0", preferences.getString("item1", null));
            editor.putString("item1", t);
            editor.commit();
            return;
        }

        n1 = preferences.getString("item2", null);
        if (str.equals(n1)) {
            String t = preferences.getString("item0", null);
            editor.putString("item0", preferences.getString("item2", null));
            editor.putString("item2", t);
            editor.commit();
            return;
        }

        n1 = preferences.getString("item0", null);
        if (str.equals(n1))
            return;

        editor.putString("item2", preferences.getString("item1", null));
        editor.putString("item1", preferences.getString("item0", null));
        editor.putString("item0", str);
        editor.commit();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only what 0 is handled. The message object is cast to a CityInfo list and
                    // replaces hostList, and the adapter is set here, which is the first point at
                    // which the hot-city grid has content.
                    hostList = (List<CityInfo>) msg.obj;
                    hostCityAdapter.setListData(hostList);
                    gridView.setAdapter(hostCityAdapter);
                    break;
            }
        }
    };

}
