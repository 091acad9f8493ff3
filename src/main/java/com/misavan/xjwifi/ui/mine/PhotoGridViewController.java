/*
 * Drives a photo grid for a user profile, where each cell is a TreeNode in the adapter's root
 * holding a PhotoItem, plus two special cells: id -9999 is the "add photo" tile and id -9998 is
 * the loaded head picture. Callers construct it, call init to decide ownership and wire listeners,
 * then feed photos through addData; uploads, cover changes and deletions go to the web service and
 * then patch both the grid and the cached UserInfo. The owning screen learns what to do through
 * Handler messages such as FRESH, SHOW_PHONE_DIALOG and the numeric codes 0, 1, 19 and 23.
 */
package com.misavan.xjwifi.ui.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.XJUploadFile;
import com.misavan.xjwifi.ui.common.grid.GridAdapter;
import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoItem;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.xjwifi.util.AsyncBitmapLoader;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.JBuyUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGridViewController {
	public static final int FRESH = 1001;
	public static final int SHOW_PHONE_DIALOG = 1002;
	private GridView gridView;
	private Context context;
	private GridAdapter gridViewAdapter;
	/**
	 * Counts down from 0 to give each non-cover photo a falling index.
	 */
	private int index = 0;
	/**
	 * Counts up from 9999 to give each cover photo an index above every non-cover photo and above
	 * the add tile's -9999; each new cover gets the highest so far.
	 */
	private int findex = 9999;
	/**
	 * Source of node ids for photo nodes; starting at 0 keeps them apart from the negative ids of
	 * the special tiles.
	 */
	private int idIndex = 0;
	private Handler handler;
	/**
	 * Node picked by the last long click; doUpImageFile acts on it.
	 */
	private TreeNode longTreeNodeDel;
	private boolean isMine = false;
	private CacheManager cacheManager = new CacheManager();
	/**
	 * True while the add tile is in the grid, so deleting a photo knows whether to put it back.
	 */
	private boolean isAddShow = false;
	
	public PhotoGridViewController(Context context,GridView gridView,GridAdapter gridViewAdapter,Handler handler) {
		super();
		this.context = context;
		this.gridView = gridView;
		this.gridViewAdapter = gridViewAdapter;
		this.handler = handler;
	}
	
	/**
	 * Must run before the grid is used: it sets isMine first, and bindListener only adds the
	 * long-click handler when isMine is already true.
	 */
	public void init(long id){
		if(id == cacheManager.getUserInfo(context).getId()){
			isMine = true;
		}
		if(isMine){
			TreeNode treeNode = new TreeNode();
			treeNode.setId(-9999);
			treeNode.setIndex(-9999);
			gridViewAdapter.getRoot().add(treeNode);
			handler.sendEmptyMessage(FRESH);
			isAddShow = true;
		}
		bindListener();
	}

	/**
	 * Turns picture ids into photo items, marking the first as the cover, so with ids [5, 8] item
	 * 5 gets indexImage 1 and item 8 gets 0.
	 */
	public void addData(List<Long> photoList){
		for (int i = 0; i < photoList.size(); i++) {
			// The main version keeps a user's photos as picture ids, the head picture first.
			PhotoItem item = new PhotoItem();
			item.setId(photoList.get(i));
			item.setSmallImage(ImageUtils.getImgUrl(photoList.get(i)));
			item.setBagImage(item.getSmallImage());
			item.setIndexImage(i == 0 ? 1 : 0);
			addData(item);
		}
	}
	
	/**
	 * Each call adds one node; a cover item moves findex up (9999 to 10000), any other moves index
	 * down (0 to -1), so covers and ordinary photos get separate index ranges.
	 */
	public void addData(PhotoItem item){
			TreeNode treeNode = new TreeNode();
			treeNode.setId(idIndex++);
			if(item.getIndexImage() == 1){
				treeNode.setIndex(++findex);
			}else{
				treeNode.setIndex(--index);
			}
			treeNode.setData(item);
			gridViewAdapter.getRoot().add(treeNode);
			// The size count includes the add tile and any head tile; at nine or more nodes the
			// add tile is dropped so no more uploads can start.
			if(gridViewAdapter.getRoot().size() >= 9){
				gridViewAdapter.getRoot().removeNode(-9999);
				isAddShow = false;
			}
	}
	
	public void bindListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TreeNode treeNode = (TreeNode) parent.getItemAtPosition(position);
					// The add tile asks the screen to offer a photo source.
					if(treeNode.getId() == -9999){
						//上传图片
						handler.sendEmptyMessage(SHOW_PHONE_DIALOG);
					}else if(treeNode.getId() != -9998){
						// Builds the big-image list from every node except the add tile, so the
						// head tile's "null" entry is included too.
						List<TreeNode> childrens = gridViewAdapter.getRoot().getChildren();
						List<String> imgArray = new ArrayList<String>();
						//查看大图
						for (int i = 0; i < childrens.size(); i++) {
							TreeNode node = childrens.get(i);
							if(node.getId() == -9999){
							}else{
								PhotoItem photoItem = (PhotoItem) node.getData();
								imgArray.add(photoItem.getBagImage());
							}
						}
						Message mes = new Message();
						mes.what = 23;
						Bundle bd = new Bundle();
						// The clicked grid position is sent as the start index; it is counted over
						// all nodes, including the add tile.
						bd.putInt("currentIndex", position);
						bd.putStringArray("imgArray", imgArray.toArray(new String[imgArray.size()]));
						mes.setData(bd);
						handler.sendMessage(mes);
					}else{
						Message mes = new Message();
						mes.what = 0;
						mes.arg1 = R.string.big_pic_no;
						handler.sendMessage(mes);
					}
				}
		});
		
		if(isMine){
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	            	JBuyUtils.vibrator(context);
	            	// Stored even for the special tiles, but message 19 is sent only for real
	            	// photos.
	            	longTreeNodeDel = (TreeNode) parent.getItemAtPosition(position);
	            	if(longTreeNodeDel.getId() != -9999 && longTreeNodeDel.getId() != -9998){
	            		handler.sendEmptyMessage(19);
	            	}
	            	return false;
	            }
	        });
		}
		
		
	}
	
	/**
	 * Builds a throwaway UserInfo holding just the logo id and user id so the bitmap loader can
	 * fetch the head picture; when it arrives, a -9998 tile with that bitmap is added and the grid
	 * refreshed.
	 */
	public void getHeaderImg(long headerImgUrl,long userId){
		UserInfo info = new UserInfo();
		info.setLogo(headerImgUrl);
		info.setId(userId);
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(info, context, false, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(Bitmap bitmap) {
				TreeNode treeNode = new TreeNode();
				treeNode.setId(-9998);
				treeNode.setIndex(-9998);
				PhotoItem photoItem = new PhotoItem();
				photoItem.setSmallBitmap(bitmap);
				// A literal "null" string, not a null reference, is stored as the big image.
				photoItem.setBagImage("null");
				treeNode.setData(photoItem);
				gridViewAdapter.getRoot().add(treeNode);
				handler.sendEmptyMessage(FRESH);
			}
		});
		
	}

	//上传图片
	protected void uploadImgFile(final String imageFilePath,final int isHead) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		String address = "http://phoneservice.example//web/index.ashx";
		param.put("filePath", imageFilePath);
		param.put("sessionId", cacheManager.getUserInfo(context).getSessionId());
		// 命令名称
		param.put("fn", "UploadImage");
		param.put("userPhotos","1");
		param.put("UploadIm",isHead);
		XJUploadFile.call(address, param, new IWSCallback() {
			@Override
			public void callback(final WSReturn wsReturn) {
				if (wsReturn != null) {
					try {
						JSONObject json = wsReturn.rootObject;
						// Success is read from result.code; any code other than 0, a missing field
						// or a null reply all end in message 1.
						final int code = json.getJSONObject("result").getInt("code");
						if(code == 0){
							JSONObject image = json.getJSONObject("image");
							final String big = image.getString("image");
							final String small = image.getString("small");
							//将缓存的图片rename
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The local file is moved in the background to the cache path
									// named by the MD5 of the returned big-image URL plus ".data",
									// so later loads of that URL can find it.
									String filePath = PicUtils.getUserHeadPathNoLas(MD5.toMD5(big),context);
									renamePhoto(imageFilePath, filePath+".data");
								}
							}).start();
							UserInfo user = cacheManager.getUserInfo(context);
							if(isHead == 1){
								long imageIndex = image.getLong("imageIndex");
								// An imageIndex of 0 leaves the cached logo unchanged.
								if(imageIndex != 0){
									user.setLogo(imageIndex);
								}
							}
							//更新界面
							PhotoItem photoItem = new PhotoItem();
							photoItem.setSmallImage(small);
							photoItem.setBagImage(big);
							photoItem.setIndexImage(isHead == 1?1:0);
							photoItem.setId(image.optLong("imageIndex"));
							//添加图片到界面
							if(isHead == 1){
								// Clearing cover flags before addData leaves the new upload as the
								// only cover, and its ++findex index puts it ahead of the earlier
								// covers.
								clearIndexImage();
							}
							addData(photoItem);
							// Covers go to the front of the cached photo id list and other photos
							// to its end, matching the head-first order addData(List) expects.
							user.getPhotos().add(isHead == 1 ? 0 : user.getPhotos().size(), photoItem.getId());
							cacheManager.saveUserInfo(context, user);
							handler.sendEmptyMessage(FRESH);
						}else{
							handler.sendEmptyMessage(1);
						}
						Log.i("tag", ""+json);
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 将旧图片rename
	 * @param imageFilePath
	 * @param newImageFilePath
	 */
	public void renamePhoto(String imageFilePath , String newImageFilePath){
		File oldFile = new File(imageFilePath);
		File newFile = new File(newImageFilePath);
		oldFile.renameTo(newFile);
	}
	
	/**
	 * 清空全部封面
	 */
	public void clearIndexImage(){
		List<TreeNode> nodes = gridViewAdapter.getRoot().getChildren();
		for (int i = 0; i < nodes.size(); i++) {
			PhotoItem photoItem = (PhotoItem) nodes.get(i).getData();
			if(photoItem != null)
				photoItem.setIndexImage(0);
		}
	}
	
	/**
	 * 1: 设置封面 0：删除图片
	 * @param type
	 */
	protected void doUpImageFile(final int type) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		if(longTreeNodeDel != null){
			final PhotoItem photoItem = (PhotoItem) longTreeNodeDel.getData();
			// The current cover cannot be deleted; the screen gets message 0 with the
			// del_user_pic_not text instead of a server call.
			if(type == 0 && photoItem.getIndexImage() == 1){
				Message message = new Message();
				message.arg1 = R.string.del_user_pic_not;
				message.what = 0;
				handler.sendMessage(message);
			}else{
				String address = "http://phoneservice.example//web/index.ashx";
				// 命令名称
				param.put("fn",type==1?"SetUserFace":"DelUserPhoto");
				param.put("fileName",photoItem.getBagImage());
				param.put("sessionId", cacheManager.getUserInfo(context).getSessionId());
				XJUploadFile.call(address, param, new IWSCallback() {
					@Override
					public void callback(final WSReturn wsReturn) {
						if (wsReturn != null) {
							try {
								JSONObject json = wsReturn.rootObject;
								// Unlike uploads, this reply's code is read at the top level of
								// the JSON.
								int code = json.getInt("code");
								if(code == 0){
									UserInfo userInfo = cacheManager.getUserInfo(context);
									if(type == 1){
										long imageIndex = json.getLong("imageIndex");
										if(imageIndex != 0){
											userInfo.setLogo(imageIndex);
											clearIndexImage();
											photoItem.setIndexImage(1);
										}
										// A higher findex moves the new cover ahead of all other
										// nodes, even when imageIndex is 0 and the flags stay
										// unchanged.
										longTreeNodeDel.setIndex(++findex);
										handler.sendEmptyMessage(FRESH);
										userInfo.getPhotos().remove(Long.valueOf(photoItem.getId()));
										// The id is removed first and then inserted at the front,
										// so it appears once, at the head of the cached list.
										userInfo.getPhotos().add(0, photoItem.getId());
										cacheManager.saveUserInfo(context, userInfo);
									}else{
										gridViewAdapter.getRoot().removeNode(longTreeNodeDel.getId());
										// Removing a photo frees a slot, so the add tile is
										// restored if the nine-node limit had removed it.
										if(!isAddShow){
											//添加加号
											TreeNode treeNode = new TreeNode();
											treeNode.setId(-9999);
											treeNode.setIndex(-9999);
											gridViewAdapter.getRoot().add(treeNode);
											isAddShow = true;
										}
										handler.sendEmptyMessage(FRESH);
										userInfo.getPhotos().remove(Long.valueOf(photoItem.getId()));
										cacheManager.saveUserInfo(context, userInfo);
									}
								}else{
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure is reported only for deletions; a failed cover
								// change is silent.
								if(type == 0){
									handler.sendEmptyMessage(1);
								}
							}
						}
					}
				});
			}
		}
	}

}
