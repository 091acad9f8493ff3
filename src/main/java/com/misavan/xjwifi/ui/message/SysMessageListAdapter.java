/*
 * Renders each system-message node of the paging tree as a row with an image, title, time and
 * body. Rows reuse views through a holder stored in the view's tag. A remote image is requested
 * from ImgLoader. When it arrives later, innerHandler refreshes the whole list so the row is
 * rebuilt. Messages without an image URL get a built-in picture chosen by their type string.
 */
package com.misavan.xjwifi.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.net.socket.message.CimChatMessage;
import com.misavan.xjwifi.net.socket.message.CimSysMessage;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.xjwifi.ui.common.imagedown.ImgCallback;
import com.misavan.xjwifi.ui.common.imagedown.ImgLoader;
import com.misavan.xjwifi.ui.common.tree.TreeNode;
import com.misavan.xjwifi.util.PicUtils;

public class SysMessageListAdapter extends PagingAdapter {

	public SysMessageListAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 查找或者插入新的View;给View设置显示内容<br>
	 * 
	 * @param position
	 *            数据位置
	 */
	@Override
	public View getViewImp(int position, View convertView, ViewGroup parent) {
		final SysMessageNodeViewHolder holder;
		// A fresh row is inflated only when there is no recycled view; its child views are looked
		// up once and cached in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sys_message_node, null);
			holder = new SysMessageNodeViewHolder();
			holder.contentImageView = (ImageView) convertView
					.findViewById(R.id.contentImageView);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.titleTextView);
			holder.contentTimeTextView = (TextView) convertView
					.findViewById(R.id.contentTimeTextView);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);
			convertView.setTag(holder);
		} else {
			holder = (SysMessageNodeViewHolder) convertView.getTag();
		}
		// The position indexes the adapter's root node, whose data must be a CimChatMessage
		// carrying a system message.
		TreeNode treeNode = this.getRoot().get(position);
		CimChatMessage chatMessage = (CimChatMessage) treeNode.getData();
		CimSysMessage sysMessage = chatMessage.getSysMessage();

		holder.titleTextView.setText(sysMessage.getTitle());

		if (sysMessage.getImageUrl() != null
				&& !sysMessage.getImageUrl().equals("")) {
			// loadImg may return null when the bitmap is not ready yet. The callback then
			// refreshes the list so this row is drawn again.
			Bitmap bitmap = ImgLoader.getInstance().loadImg(
					2,
					sysMessage.getImageUrl(), PicUtils
							.getUserHeadPathNoLas("", getContext()),
					new ImgCallback() {
						@Override
						public void refresh(Bitmap bitmap) {
							// A failed load (null bitmap) does not trigger a refresh, which avoids
							// redrawing for nothing.
							if (bitmap == null) {
								return;
							}
							innerHandler.sendEmptyMessage(0);
						}
					});
			if (bitmap != null) {
				holder.contentImageView.setImageBitmap(bitmap);
			} else {
				// The image is cleared explicitly so a recycled row does not keep the previous
				// message's picture.
				holder.contentImageView.setImageBitmap(null);
			}
			holder.contentImageView.setVisibility(View.VISIBLE);
		} else {
			// Types "1" to "5" select systempic01 to systempic05. Any other value, or null, falls
			// back to systempic01.
			String imgType = sysMessage.getType();
			if (imgType != null) {
				if (imgType.equals("1")) {
					holder.contentImageView
							.setImageResource(R.drawable.systempic01);
				} else if (imgType.equals("2")) {
					holder.contentImageView
							.setImageResource(R.drawable.systempic02);
				} else if (imgType.equals("3")) {
					holder.contentImageView
							.setImageResource(R.drawable.systempic03);
				} else if (imgType.equals("4")) {
					holder.contentImageView
							.setImageResource(R.drawable.systempic04);
				} else if (imgType.equals("5")) {
					holder.contentImageView
							.setImageResource(R.drawable.systempic05);
				} else {
					holder.contentImageView
							.setImageResource(R.drawable.systempic01);
				}
			} else {
				holder.contentImageView.setImageResource(R.drawable.systempic01);
			}
		}
		holder.contentTimeTextView.setText(chatMessage.getTime());
		holder.contentTextView.setText(chatMessage.getHtml());
		return convertView;
	}

	/**
	 * 图片异步加载完成后刷新列表
	 */
	private Handler innerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SysMessageListAdapter.this.notifyDataSetChanged();
				break;

			}
		}
	};

	/**
	 * 持有的界面控件资源
	 * 
	 */
	public final class SysMessageNodeViewHolder {
		/**
		 * Child views of one row, filled in once at inflation and reused on every later bind.
		 */
		public ImageView contentImageView;
		public TextView titleTextView;
		public TextView contentTimeTextView;
		public TextView contentTextView;
	}
}
