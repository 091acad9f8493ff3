/*
 * Base Activity that pages rows into a PagingAdapter in one of two modes chosen by the type
 * argument of onCreate: 1 uses a PullToRefreshListView, any other value uses a CustomListView with
 * a footer spinner for scroll loading. Subclasses supply the adapter in registerAdapter and fetch
 * rows in getList, using getStart, getEnd and getPage as the window. They report back through
 * pagingHandler: 10003 with a "datalist" list in the data bundle, or 10004 with an error in obj.
 * Refresh and scroll events move the start and page counters and post 10005, which calls getList
 * again; onCreate itself never calls getList.
 */
package com.misavan.xjwifi.ui.common.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshBase;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.tree.CustomListView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;

import java.util.List;

/**
 * 列表分页加载基类<br>
 * 支持上拉加载更多 下拉刷新
 * */
public abstract class PagingActivity extends Activity {
	/** 列表视图控件 */
	private CustomListView customListView = null;
	/** 控制是否加载完成的标识 */
	private boolean loadFinish = false;
	/** 列表循环的起始点 */
	private int start = 1;
	/** 每页加载的条数 */
	private int end = 10;
	/** 当前加载的页数 */
	private int page = 1;
	/** 异步加载动画控件 */
	public ProgressBar progressBar;
	/** 异步加载列表最下方的的布局 */
	public LinearLayout progressLayout;
	/** 进度条加载动画 */
	private CustomProgressDialog progressDialog;
	/** 上拉下拉刷新控件 */
	private PullToRefreshListView mPullRefreshListView;
	/** 上拉下拉刷新下的ListView */
	private ListView mListView;
	/** 列表信息适配器 */
	private PagingAdapter adapter;
	/** 提示信息 */
	private TextView noInfo;
	/** 没有信息布局 **/
	private RelativeLayout noChatLayout;

	public PagingAdapter getPagingAdapter() {
		return adapter;
	}

	public void setPagingAdapter(PagingAdapter adapter) {
		this.adapter = adapter;
	}

	public RelativeLayout getNoChatLayout() {
		return noChatLayout;
	}

	public void setNoChatLayout(RelativeLayout noChatLayout) {
		this.noChatLayout = noChatLayout;
	}

	/** 分页透传参数(1上拉下拉,0异步加载) */
	private int type;
	/** 分页Handler */
	public Handler pagingHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Codes: 10003 delivers a page of rows, 10004 reports a failure, 10005 asks for the
			// current window to be fetched.
			switch (msg.what) {
			case 10003:// 数据加载完成，刷新数据列表
				// Rows come as Parcelables (the older version's) or Serializables (the main version's).
				List<?> datalist = (List<?>) msg.getData().get("datalist");
				// A start of 1 marks the first page, so the list is replaced rather than appended
				// to.
				if (start == 1) {
					adapter.getRoot().clear();
				}

				// Pull mode inserts each row at index 0, so a page [a, b, c] becomes [c, b, a]
				// ahead of the rows already shown.
				if (type == 1) {// 下拉上拉
					// With a null datalist in pull mode nothing else runs, including closing the
					// dialog and the refresh header.
					if (datalist != null) {
						for (int i = 0; i < datalist.size(); i++) {
							Object bo = datalist.get(i);
							TreeNode treeNode = new TreeNode("0", false);
							if (bo instanceof Parcelable) {
								parcelableToTreeNode((Parcelable) bo, treeNode);
							}
							treeNode.setData(bo);
							adapter.getRoot().add(0, treeNode);
						}

						adapter.notifyDataSetChanged();

						// No rows at all hides the list and shows whichever empty-state views the
						// layout provides.
						if (adapter.getRoot().size() == 0) {
							mPullRefreshListView.setVisibility(ListView.INVISIBLE);
							if (noChatLayout != null) {
								noChatLayout.setVisibility(View.VISIBLE);
							}
							if (noInfo != null) {
								noInfo.setVisibility(View.VISIBLE);
							}
						} else {
							if (start == 1) {
								// On the first page, jumps to the last row, which is the first row
								// of the page because of the reversed inserts.
								mListView.setSelection(adapter.getRoot().size() - 1);
							}
							// Visibility is only switched back when the list was hidden, so the
							// empty views are left alone otherwise.
							if (mPullRefreshListView.getVisibility() == View.INVISIBLE) {
								mPullRefreshListView.setVisibility(View.VISIBLE);
								if (noChatLayout != null) {
									noChatLayout.setVisibility(View.GONE);
								}
								if (noInfo != null) {
									noInfo.setVisibility(View.GONE);
								}
							}
						}
						stopProgressDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				} else {// 异步加载
					if (datalist != null) {
						for (int i = 0; i < datalist.size(); i++) {
							Object bo = datalist.get(i);
							TreeNode treeNode = new TreeNode("0", false);
							if (bo instanceof Parcelable) {
								parcelableToTreeNode((Parcelable) bo, treeNode);
							}
							treeNode.setData(bo);
							adapter.getRoot().add(treeNode);
						}
						adapter.notifyDataSetChanged();

						// The first page scrolls to the top.
						if (start == 1) {
							customListView.setSelection(0);
						}
						// 加载完毕的特殊处理
						if (datalist.size() < end) {
							if (customListView.getFooterViewsCount() != 0) {
								customListView.removeFooterView(progressLayout);
							}
							loadFinish = true;
						} else {
							if (customListView.getFooterViewsCount() == 0) {
								customListView.addFooterView(progressLayout);
							}
						}
					}

					// Runs even for a null datalist, so an empty adapter still shows the empty
					// state.
					if (adapter.getRoot().size() == 0) {
						customListView.setVisibility(ListView.INVISIBLE);
						if (noChatLayout != null) {
							noChatLayout.setVisibility(View.VISIBLE);
						}
						if (noInfo != null) {
							noInfo.setVisibility(View.VISIBLE);
						}
					} else {
						if (customListView.getVisibility() == View.INVISIBLE) {
							customListView.setVisibility(View.VISIBLE);
							if (noChatLayout != null) {
								noChatLayout.setVisibility(View.GONE);
							}
							if (noInfo != null) {
								noInfo.setVisibility(View.GONE);
							}
						}
					}
					stopProgressDialog();
					// Only resets the CustomListView header; the pull control is reset in the pull
					// branch.
					onRefreshComplete();
				}
				break;
			// Clearing loadFinish lets scroll loading resume after a refresh; getList should read
			// start and page at this point.
			case 10005:// 重新加载数据
				loadFinish = false;
				getList();
				break;
			case 10004:// 加载出错，提示错误信息
				// String.valueOf turns a null obj into the text "null" rather than throwing.
				Toast.makeText(PagingActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				stopProgressDialog();
				onRefreshComplete();
				if (type == 1) {
					mPullRefreshListView.onRefreshComplete();
				}
				break;
			}

		}

	};

	public void onCreate(Bundle savedInstanceState, int resource) {
		// Defaults to type 0, the scroll-loading CustomListView mode.
		onCreate(savedInstanceState, resource, 0);
	}

	public void onCreate(Bundle savedInstanceState, int resource, int type) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(resource);
		// type must be set before initUI, which picks the view class from it.
		this.type = type;
		initUI();
		if (type == 1) {
			adapter = createListPullView(mListView);
		} else {
			adapter = createListView(customListView);
			// The footer is only built here; the 10003 handling attaches it once a full page
			// arrives.
			addProgressBar();
		}
		// The dialog reference is kept until the first 10003 or 10004 message closes it.
		startProgressDialog();
	}

	/**
	 * 上拉下拉（type == 1时）用列表控件
	 */
	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * 获取数据显示列表信息
	 * */
	public abstract void getList();

	/**
	 * 条目点击监听
	 * */
	public abstract void getOnItemClickListener(TreeNode treeNode);

	/**
	 * 注册adapter
	 * */
	public abstract PagingAdapter registerAdapter();

	/**
	 * 注册LongItemClick事件
	 * 
	 * @param treeNode
	 */
	public void getOnItemLongClickListener(TreeNode treeNode) {
	};

	/**
	 * 将分页bo转为treenode
	 * */
	public void parcelableToTreeNode(Parcelable bo, TreeNode TreeNode) {
	};

	/**
	 * Both modes look for the same id comment_listview, cast to a different class; no_info and
	 * no_chat_layout may be absent, and the handler checks them for null.
	 */
	private void initUI() {
		if (type == 1) {
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
			mListView = mPullRefreshListView.refreshableView;
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Both refresh callbacks start the same task, which advances to the next page.
					new GetDataTask().execute();
				}

				@Override
				public void onRefresh(String url) {
					new GetDataTask().execute();
				}

			});
		} else {
			customListView = (CustomListView) findViewById(R.id.comment_listview);
		}
		noInfo = (TextView) findViewById(R.id.no_info);
		noChatLayout = (RelativeLayout) findViewById(R.id.no_chat_layout);
	}

	public PagingAdapter createListView(CustomListView listView) {
		// The adapter comes from the subclass and is returned so onCreate stores it in the adapter
		// field.
		final PagingAdapter Adapter = registerAdapter();
		listView.setAdapter(Adapter);
		// A cache colour hint of 0 is transparent.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> groupListAdapter, View v, final int childPosition, long id) {
				TreeNode treeNode = (TreeNode) groupListAdapter.getItemAtPosition(childPosition);
				getOnItemClickListener(treeNode);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> groupListAdapter, View v, final int childPosition, long nid) {
				TreeNode treeNode = (TreeNode) groupListAdapter.getItemAtPosition(childPosition);
				getOnItemLongClickListener(treeNode);
				// Returning false does not report the long press as consumed.
				return false;
			}
		});
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-down refresh restarts at page 1, so the handler clears the list when the
				// data arrives.
				page = 1;
				start = 1;
				pagingHandler.sendEmptyMessage(10005);
			}
		});
		listView.setOnScrollLoadDataListener(new CustomListView.OnScrollLoadDataListener() {
			public void onScrollLoadData() {
				// Example with end 10: start 1 becomes 11 and page 1 becomes 2; once loadFinish is
				// set, further scrolls do nothing.
				if (!loadFinish) {
					page++;
					start += end;
					pagingHandler.sendEmptyMessage(10005);
				}
			}
		});
		return Adapter;
	}

	public PagingAdapter createListPullView(ListView listView) {
		// A transparent selector hides the pressed highlight.
		listView.setSelector(new ColorDrawable(0));
		final PagingAdapter Adapter = registerAdapter();
		listView.setAdapter(Adapter);
		// Returning false leaves every touch to the list's own handling.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> groupListAdapter, View v, final int childPosition, long nid) {
				TreeNode treeNode = (TreeNode) groupListAdapter.getItemAtPosition(childPosition);
				getOnItemClickListener(treeNode);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> groupListAdapter, View v, final int childPosition, long nid) {
				TreeNode treeNode = (TreeNode) groupListAdapter.getItemAtPosition(childPosition);
				getOnItemLongClickListener(treeNode);
				return false;
			}
		});
		return Adapter;
	}

	/**
	 * 上拉下拉刷新刷新
	 * */
	private class GetDataTask extends AsyncTask<Void, Void, List<Object>> {
		@Override
		protected List<Object> doInBackground(Void... params) {
			// Each pull advances one page (start 1 to 11 with end 10); the fetch itself is posted
			// to pagingHandler, and the null result is unused.
			page++;
			start += end;
			pagingHandler.sendEmptyMessage(10005);
			return null;
		}
	}

	/**
	 * Builds progressLayout: the progress bar from custom_progressbar, padded 15 on the right and
	 * centred in a horizontal row used as the list footer.
	 */
	private void addProgressBar() {
		ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar = (ProgressBar) LayoutInflater.from(this).inflate(R.layout.custom_progressbar, null).findViewById(R.id.custom_progressBar);
		progressBar.setPadding(0, 0, 15, 0);
		progressLayout = new LinearLayout(this);
		progressLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressLayout.addView(progressBar, mLayoutParams);
		progressLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * 启动进度条
	 * */
	public void startProgressDialog() {
		// Each call creates a new dialog and replaces the stored reference.
		progressDialog = new CustomProgressDialog(this);
	}

	/**
	 * 数据加载完成，刷新控件为正常显示
	 * */
	private void onRefreshComplete() {
		if (customListView != null) {
			customListView.onRefreshComplete();
		}
	}

	/**
	 * 停止进度条
	 * */
	private void stopProgressDialog() {
		// Clearing the reference makes a second stop call do nothing.
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

	public int getStart() {
		return start;
	}

	/**
	 * Changing start moves the window the next getList reads; 1 also makes the next page replace
	 * the list.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	/**
	 * end is the page size used both to advance start and to detect the last, short page.
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	public int getPage() {
		return page;
	}

	/**
	 * page is only bookkeeping for getList; the handler never reads it.
	 */
	public void setPage(int page) {
		this.page = page;
	}
}
