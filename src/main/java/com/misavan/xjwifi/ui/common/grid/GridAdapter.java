/*
 * A grid adapter whose cells are the children of a TreeNode root, each showing one icon. The node
 * id picks the icon: the "add" sentinel, a PhotoItem's in-memory bitmap, or a remote small image
 * fetched through ImgLoader with user_head as placeholder. When a fetch finishes, the callback
 * sends message 1001. The handler then calls sortIndex on the root and notifyDataSetChanged, so
 * every visible cell goes through getView again.
 */
package com.misavan.xjwifi.ui.common.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoItem;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgCallback;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.xjwifi.util.PicUtils;

public class GridAdapter extends BaseAdapter {
	/**
	 * This is the live list behind getCount and getItem. The root node holds no cell of its own.
	 */
	private TreeNode root = new TreeNode(true);
    private Context mContext;

    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. The
     * adapter must be created on the UI thread so the refresh runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only setImage's callback sends this, and only for a non-null bitmap.
            case 1001:
                // The root is re-sorted before the notify so the new order appears in the same
                // redraw.
                getRoot().sortIndex();
                notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };
    
    public GridAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }
    
    
    /**
     * Changes made through this root reach the grid only after notifyDataSetChanged.
     */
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
        // The position doubles as the id, so ids change when nodes are reordered.
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeViewHolder holder = null;
        // A new cell is inflated only when there is no recycled view. Recycled views reuse the
        // ImageView stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.grid_photo_item, null);
            holder = new TreeViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.icon);
            // grid_photo_item shows the icon only where the adapter asks for it.
            holder.image.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (TreeViewHolder) convertView.getTag();
        }
        
        TreeNode node = root.get(position);
        // -9999: "add" cell, -9998: item carrying a local bitmap
        if(node.getId()==-9999L){
            holder.image.setImageResource(R.drawable.plus);
        }else if(node.getId()==-9998L){
            PhotoItem item = (PhotoItem) node.getData();
            // A -9998 item with no bitmap falls back to user_head.
            if(item.getSmallBitmap()!=null){
                holder.image.setImageBitmap(item.getSmallBitmap());
            }else{
                holder.image.setImageResource(R.drawable.user_head);
            }
        }else{
            PhotoItem item = (PhotoItem) node.getData();
            // A null or empty small image name shows the placeholder and starts no load.
            if (item.getSmallImage()!=null && !item.getSmallImage().equals("")) {
            	String urlFilePath=PicUtils.getUserHeadPathNoLas("", mContext);
                setImage(holder.image, item,urlFilePath);
            } else {
                holder.image.setImageResource(R.drawable.user_head);
            }
        }
        
        return convertView;
    }
    
    private void setImage(final ImageView image,final PhotoItem item,String urlFilePath) {
		// The return value is the bitmap if the loader has it now, otherwise null, with refresh
		// called once the load ends.
		Bitmap bitmap = ImgLoader.getInstance().loadImg(0,
				item.getSmallImage(), urlFilePath, new ImgCallback() {
					@Override
					public void refresh(Bitmap bitmap) {
						// The bitmap is not set on image here. It reaches the cell only on the
						// refresh pass that the message triggers.
						if (bitmap != null) {
							handler.sendEmptyMessage(1001);
						}
					}
				});
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			// The placeholder also replaces whatever a recycled view was showing.
			image.setImageResource(R.drawable.user_head);
		}
    }
    
    /**
     * Caches the icon lookup for each inflated cell.
     */
    public final class TreeViewHolder {
        ImageView image;
    }
}
