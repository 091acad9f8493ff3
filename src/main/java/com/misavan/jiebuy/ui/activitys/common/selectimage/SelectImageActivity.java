/*
 * buildData attaches an empty grid adapter and starts a background scan of the media store. The
 * scan groups image paths by folder into a new map, swaps it into dirs and posts a message. The
 * handler, bound to the thread that created the activity, then shows the fullest folder. The
 * bottom bar opens a popup that lists every folder, and picking one refills the grid through
 * showDir. Tapping a grid cell returns that image's path and closes the activity.
 */
package com.misavan.jiebuy.ui.activitys.common.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：按文件夹列出手机里的图片，点选一张后以 "imageFilePath" 返回RESULT_OK
 */
public class SelectImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView id_gridView;
	private View id_bottom_ly;
	private TextView id_choose_dir;
	private TextView id_total_count;
	private PopupWindow dirPopup;
	/** 文件夹路径 -> 其中的图片路径(新的在前) */
	private volatile Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
	private ImageAdapter imageAdapter;

	/**
	 * The message content is ignored. Because the comparison is strict, a tie keeps the earlier
	 * folder in map order, which is the folder holding the newest image.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 默认显示图片最多的文件夹
			String maxDir = null;
			for (String dir : dirs.keySet()) {
				if (maxDir == null || dirs.get(dir).size() > dirs.get(maxDir).size()) {
					maxDir = dir;
				}
			}
			// An empty dirs, from no matching images or a null cursor, shows nothing and leaves
			// the grid empty.
			if (maxDir != null) {
				showDir(maxDir);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.select_image_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = getResources().getString(R.string.album);
	}

	@Override
	protected void buildConvertView() {
		id_gridView = (GridView) findViewById(R.id.id_gridView);
		id_bottom_ly = findViewById(R.id.id_bottom_ly);
		id_choose_dir = (TextView) findViewById(R.id.id_choose_dir);
		id_total_count = (TextView) findViewById(R.id.id_total_count);
	}

	@Override
	protected void buildListeners() {
		id_gridView.setOnItemClickListener(this);
		id_bottom_ly.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		imageAdapter = new ImageAdapter();
		id_gridView.setAdapter(imageAdapter);
		// The scan runs off the main thread, and the handler brings the result back to the thread
		// that owns the views.
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				scanImages();
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a scan-finished message that is already queued, so showDir is not run for this
		// activity once it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 扫描媒体库中的jpeg/png图片，按所在文件夹分组
	 */
	private void scanImages() {
		// Only the file path column is read. Rows match jpeg or png and come newest-modified
		// first, which sets both the order inside each folder and the order in which folders are
		// first met.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			File parent = new File(path).getParentFile();
			if (parent == null) {
				continue;
			}
			// Groups by the parent's absolute path, so dir/a.jpg and dir/b.jpg share one list in
			// cursor order.
			List<String> images = result.get(parent.getAbsolutePath());
			if (images == null) {
				images = new ArrayList<String>();
				result.put(parent.getAbsolutePath(), images);
			}
			images.add(path);
		}
		cursor.close();
		// The map is built locally and published with one volatile write, so readers see either
		// the old empty map or the complete result, never a half-filled one.
		dirs = result;
	}

	/**
	 * dir must be a key of dirs. The count label is the folder's image count followed by 张.
	 */
	private void showDir(String dir) {
		imageAdapter.setListData(dirs.get(dir));
		id_choose_dir.setText(new File(dir).getName());
		id_total_count.setText(dirs.get(dir).size() + "张");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The cast assumes the grid's items are the path strings that showDir supplied.
		data.putExtra("imageFilePath", (String) parent.getItemAtPosition(position));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The folder list opens only after the scan has found at least one folder.
		if (v.getId() == R.id.id_bottom_ly && !dirs.isEmpty()) {
			showDirPopup();
		}
	}

	/**
	 * 弹出文件夹列表
	 */
	private void showDirPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.select_image_list_dir, null);
		ListView id_list_dir = (ListView) view.findViewById(R.id.id_list_dir);
		DirAdapter dirAdapter = new DirAdapter();
		// Folders are listed in map order, newest-image folder first.
		dirAdapter.setListData(new ArrayList<String>(dirs.keySet()));
		id_list_dir.setAdapter(dirAdapter);
		id_list_dir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir((String) parent.getItemAtPosition(position));
				dirPopup.dismiss();
			}
		});
		// A new popup is built on every open. Its height is 70% of the screen, so a 1920 px screen
		// gives 1344 px.
		dirPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels * 7 / 10, true);
		dirPopup.setBackgroundDrawable(new ColorDrawable(0));
		dirPopup.setOutsideTouchable(true);
		dirPopup.setAnimationStyle(R.style.anim_popup_dir);
		// With BOTTOM gravity, a y offset equal to the bar's height puts the popup just above the
		// bottom bar rather than over it.
		dirPopup.showAtLocation(id_bottom_ly, Gravity.BOTTOM, 0, id_bottom_ly.getHeight());
	}

	/**
	 * 图片格子
	 */
	class ImageAdapter extends HolderAdapter<String> {
		ImageAdapter() {
			super(SelectImageActivity.this);
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater) {
			return layoutInflater.inflate(R.layout.select_image_grid_item, null);
		}

		@Override
		public Object buildHolder(View convertView, String t) {
			return convertView.findViewById(R.id.id_item_image);
		}

		@Override
		public void bindViewData(View convertView, Object holder, String t, int position) {
			ImageUtils.displayImage("file://" + t, (ImageView) holder);
		}
	}

	/**
	 * 文件夹列表项：首张图、文件夹名、图片数
	 */
	class DirAdapter extends HolderAdapter<String> {
		DirAdapter() {
			super(SelectImageActivity.this);
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater) {
			return layoutInflater.inflate(R.layout.select_image_list_dir_item, null);
		}

		@Override
		public Object buildHolder(View convertView, String t) {
			return convertView;
		}

		@Override
		public void bindViewData(View convertView, Object holder, String t, int position) {
			// get(0) cannot fail because scanImages creates a list only when it adds a path. That
			// first entry is the folder's newest image.
			ImageUtils.displayImage("file://" + dirs.get(t).get(0),
					(ImageView) convertView.findViewById(R.id.id_dir_item_image));
			((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(new File(t).getName());
			((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(dirs.get(t).size() + "张");
		}
	}
}
