/*
 * Binds comment rows for a paging list. Each row's TreeNode from the base adapter's root carries a
 * CommentVO whose user name, time, point and content fill a recycled comment_list_node view. Child
 * views are found once per inflated row and kept in a CommentListViewHolder in the view tag.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.xjwifi.vo.CommentVO;

public class CommentListAdapter extends PagingAdapter {
	public CommentListAdapter(Context context){
		super(context);
		
	}
	
	@Override
	public View getViewImp(int position, View view, ViewGroup parent) {
		CommentListViewHolder holder = null;
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.comment_list_node, null);
			holder = new CommentListViewHolder();
			
			holder.wifi = (ImageView) view.findViewById(R.id.wifi_img);
	        holder.nickname = (TextView) view.findViewById(R.id.nickname_textview);
	        holder.date = (TextView) view.findViewById(R.id.date_textview);  
	        holder.rating = (RatingBar) view.findViewById(R.id.rating);
	        holder.content = (TextView) view.findViewById(R.id.content_textview);
	        holder.ellipsis = (ImageView) view.findViewById(R.id.ellipsis);
	        
			view.setTag(holder);
			
		} else {
			holder = (CommentListViewHolder) view.getTag();
		}
		// The node's data must be a CommentVO or this cast fails.
		TreeNode treeNode = getRoot().get(position);
		CommentVO commentVO = (CommentVO)treeNode.getData();
		
		holder.nickname.setText(commentVO.getUserName());
		holder.date.setText(commentVO.getCommentTime_());
		// setProgress sets raw progress, so the point is measured against the bar's max as set in
		// the layout, not as a count of stars.
		holder.rating.setProgress(commentVO.getPoint());
		holder.content.setText(commentVO.getContent());
		
		return view;
	}
	
	 /**
	  * The public fields hold each row's views and are filled once, when the row is inflated.
	  */
	 public final class CommentListViewHolder {
	        public ImageView wifi;
	        public TextView nickname;
	        public TextView date;
	        public RatingBar rating;
	        public TextView content;
	        public ImageView ellipsis;
	 }		

	
}
