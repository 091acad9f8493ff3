/*
 * Lists the titles of a TreeNode root's children as text rows and marks one selected position. The
 * listNumber given at construction picks the styling. With 0, the selected row gets one background
 * and shows its indicator view, and other rows get another background. With 1, the selected row
 * shows the indicator and the rest get a list background. Other values apply no selection styling.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;

public class TextListAdapter extends BaseAdapter {
	private int listNumber=0;
	private TreeNode root = new TreeNode(true);
    private Context context = null ;
    /**
     * -1 matches no position, so nothing is marked until setSelectItem is called. The setter does
     * not notify the view, so the change shows on the next getView.
     */
    private int selectItem=-1;
   
    
	public TextListAdapter(Context context,int listNumber) {
		this.context = context;
		this.listNumber=listNumber;
		//设置根节点展开
		root.setExpand(true);
	}
	
	
	
	public int getListNumber() {
		return listNumber;
	}



	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}



	public TreeNode getRoot() {
		return root;
	}

	public int getCount() {
		return this.root.size();
	}

	public Object getItem(int position) {
		return this.root.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopNearbyViewHolder holder;
		
		if (convertView == null) {
			
            LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.text_item, null);
            holder = new ShopNearbyViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_text2);
            holder.textGone = convertView.findViewById(R.id.tv_text1);
            // Padding is cleared once, when the row is inflated, which overrides any padding the
            // layout sets.
            convertView.setPadding(0, 0, 0, 0);
            
            convertView.setTag(holder) ;
        } else {
            holder = (ShopNearbyViewHolder) convertView.getTag();
        }
        
       
       if(this.listNumber==0){
    	   if(position==selectItem){
    		   convertView.setBackgroundResource(R.color.fefefef);
    		   holder.textGone.setVisibility(View.VISIBLE);
    	   }else{
    		   convertView.setBackgroundResource(R.color.text_color_pressed);
    		   holder.textGone.setVisibility(View.GONE);
    	   }
     }else{
    	 if(this.listNumber==1){
     		if(position==selectItem){
     		   holder.textGone.setVisibility(View.VISIBLE);
     	   }else{
     		   convertView.setBackgroundResource(R.drawable.two_alert_list_bg);
     		   holder.textGone.setVisibility(View.GONE);
     	   }
     		 
     	 }
      }

  		TreeNode treeNode = root.get(position) ;
  		
  		// Each row's text comes from the node title, not from the node's data.
  		holder.name.setText(treeNode.getTitle());
  		
  		
		return convertView;
	}
	
	
	
	public final class ShopNearbyViewHolder{
        public TextView name;
        public View textGone;
	}
}
