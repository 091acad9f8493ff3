/*
 * Renders each comment row: avatar, display name, an optional reply header with a clickable target
 * name, time and a floor number. HolderAdapter inflates item_comments once per row view,
 * buildHolder caches its child views, and bindViewData refills them on every display. Taps are not
 * handled here. The reply button, the avatar and the reply-target name each post a Message
 * carrying a Bundle to the handler. That handler is set only by the three-argument constructor,
 * and commentCount must hold the total for the floor numbers to count down correctly.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class CommentsAdapter extends HolderAdapter<CommentInfo>{
	/**
	 * Receives every click message built in bindViewData; it is assigned only in the
	 * three-argument constructor.
	 */
	private Handler handler=null;
	/**
	 * Total used for floor labels: the row at position p shows commentCount minus p.
	 */
	int commentCount;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public CommentsAdapter(Context context, List<CommentInfo> list) {
		super(context, list);
	}

	
	/**
	 * 
	 * @param context
	 * @param handler 通知的handler
	 */
	public CommentsAdapter(Context context, Handler handler , int cCount) {
		super(context);
		this.handler = handler;
		commentCount = cCount ;
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_comments, null);
	}

	@Override
	public Object buildHolder(View convertView, CommentInfo t) {
		ViewHolder holder = new ViewHolder();
		
		holder.avatar = (RoundImageView) convertView.findViewById(R.id.iv_comment_avatar);
		holder.ibReplay = (ImageButton) convertView.findViewById(R.id.ib_replay);
		holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickName);
		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.time = (TextView) convertView.findViewById(R.id.tv_comments_time);
		holder.tvFloor = (TextView)convertView.findViewById(R.id.tv_floor);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, final CommentInfo t , final int position) {
		ViewHolder viewHolder = (ViewHolder) holder;

		// A positive logo id loads the remote image. Zero or negative shows the bundled default
		// portrait, which also replaces any image left from a recycled row.
		if(t.getUserLogoId()>0){
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getUserLogoId()),viewHolder.avatar);
		}else{
			viewHolder.avatar.setImageResource(R.drawable.head_portrait_);
		}
		
		// An empty user name is replaced by the numeric user id so the name is never blank; a null
		// name would make equals throw here.
		if(t.getUserName().equals("")){
			viewHolder.nickname.setText(String.valueOf(t.getaComtUserId()));
		  }else{
			viewHolder.nickname.setText(t.getUserName());
		  }
		  
			// Plain content is shown when there is no reply target id or no reply target name; the
			// reply header appears only when both are present.
			if(t.getaComtReplyUserId()==0 ||t.getReplayUserName().equals("")){
				viewHolder.content.setText(t.getaComtContent());
			}else{
				String replayUsername = t.getReplayUserName();
				if(replayUsername.equals("")){
					replayUsername = String.valueOf(t.getaComtReplyUserId());
				}
				// Name and content are HTML-escaped so characters such as < or & in user text show
				// literally instead of becoming markup; the anchor only marks the name's range for
				// the span rewrite below.
				String replayUsernameHtml = "<a href=\"12\">" + TextUtils.htmlEncode(replayUsername) + "</a>";
				viewHolder.content.setText(Html.fromHtml("回复 " + replayUsernameHtml + ": " + TextUtils.htmlEncode(t.getaComtContent())));
				// LinkMovementMethod routes touches to the clickable span; without it the name is
				// styled but taps do nothing.
				viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text = viewHolder.content.getText();  
				int end=text.length();
				// Guards the span rewrite; if the text is not Spannable, the fromHtml result stays
				// as displayed.
				if (text instanceof Spannable) {  
					Spannable sp = (Spannable) text;  
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);    
					SpannableStringBuilder style = new SpannableStringBuilder(text);  
					// The copy keeps the characters but drops every span, including the URLSpan
					// that would try to open the anchor's href; the loop then puts a ClickableSpan
					// over each former link range.
					style.clearSpans(); 
					// 将回复对象的链接替换为可点击的用户名
					for (URLSpan url : urls) {  
						style.setSpan(new ClickableSpan() {
							
							@Override
							public void updateDrawState(TextPaint ds) {
								// Paints the reply target's name red with no underline, replacing
								// the default link look.
								ds.setColor(context.getResources().getColor(R.color.red));
								ds.setUnderlineText(false);
							}
							
							@Override
							public void onClick(View widget) {
								// Tapping the reply target's name sends GET_USERINfO with the
								// replied-to user's id and name.
								Message msg = new Message();
								msg.what=IErrorCode.GET_USERINfO;
								Bundle bundle = new Bundle();
								bundle.putLong("userId",t.getaComtReplyUserId());
								String userName = t.getReplayUserName();
								bundle.putString("userName",userName);
								msg.setData(bundle);
								handler.sendMessage(msg);
						}
						}, sp.getSpanStart(url), sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						
					}     
					viewHolder.content.setText(style);  
				}  
			}

		  viewHolder.time.setText(t.getCreatedDateStr()) ;
		  // The reply button reports this row's position, the comment author's id as
		  // comtReplyUserId, and the author's name (falling back to the id) under
		  // RESULT_SUCCEED_OTHER.
		  viewHolder.ibReplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what=IErrorCode.RESULT_SUCCEED_OTHER ;
				Bundle bundle = new Bundle();
				bundle.putInt("position",position);
				bundle.putLong("comtReplyUserId", t.getaComtUserId());
				String commentUserName =t.getUserName() ;
				if(commentUserName.equals("")){
					commentUserName=String.valueOf(t.getaComtUserId());
				}
				bundle.putString("commentUserName", commentUserName);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		  
		  // Same GET_USERINfO message as the reply name, but for the comment's own author, with
		  // the name falling back to the id.
		  viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg = new Message();
					msg.what=IErrorCode.GET_USERINfO;
					Bundle bundle = new Bundle();
					bundle.putLong("userId",t.getaComtUserId());
					String userName = t.getUserName();
					if(userName.equals("")){
						userName=String.valueOf(t.getaComtUserId());
					}
					bundle.putString("userName",userName);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			});
		  
		  // Floor labels count down from the total: with commentCount 20, position 0 shows 20楼 and
		  // position 19 shows 1楼.
		  viewHolder.tvFloor.setText(new StringBuilder().append(commentCount-position).append("楼").toString());
	}

	/**
	 * Caches the row's child views so binding skips findViewById; HolderAdapter stores it as the
	 * row view's tag.
	 */
	class ViewHolder {
		public RoundImageView avatar;
		public TextView nickname;
		public TextView content;
		public TextView time;
		public TextView tvFloor;
		public ImageButton ibReplay;
	}
}
