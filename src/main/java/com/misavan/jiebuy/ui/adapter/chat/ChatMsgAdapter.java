/*
 * Backs a two-sided chat list: received messages inflate a left layout and sent ones a right
 * layout. Each row shows either HTML text with inline images or a voice clip, plus a send-state
 * icon and a shortened timestamp. Voice playback is tracked by the shared fields selected, isPlay,
 * soundDrawable and imageView. Stop callbacks registered on the SocketNoticeListers singleton post
 * message -1 to the internal handler, which resets that state. Avatars load asynchronously and
 * post message 0 to redraw the list. Delete and resend go through a confirm dialog, and delete
 * also removes the database row.
 */
package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavan.jiebuy.bl.ImageLoadingAdapterListener;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.MessageHelper;
import com.misavan.jiebuy.data.net.http.CimDownloadFile;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.chat.ChatNodeViewHolder;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.gauss.recorder.SpeexPlayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter implements IErrorCode {

	/** 聊天列表数据 */
	private List<ChatMsgEntity> coll = new ArrayList<ChatMsgEntity>();
	/** 上下文 */
	private Context context;
	/** 声音播放 */
	private SpeexPlayer splayer = null;

	/** 选中 */
	private int selected = -1;
	/** 声音播放动画 */
	private AnimationDrawable soundDrawable;
	/** 声音播放动画对象 */
	private ImageView imageView;
	/** 是否正在播放录音 */
	private boolean isPlay;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	/** 删除消息 */
	protected static final int DELETE_MSG = 1;
	/** 重发消息 */
	protected static final int REPEAT_MSG = 0;
	/** 缓存管理 */
	private CacheManager cacheManager = new CacheManager();
	/** 用户头像 */
	private Bitmap mineHeaderImg;
	/** 好友头像 */
	private Bitmap friendHeaderImg;
	/** 今天日期 */
	private String todayDate;
	/** 事件通知 */
	private Handler eventHandler;
	/** 日期格式化 */
	private SimpleDateFormat fromdateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 日期格式化 */
	private SimpleDateFormat todateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 消息view类型
	 */
	public interface IMsgViewType {
		/** 收到的消息 */
		int IMVT_COM_MSG = 0;
		/** 发出的消息 */
		int IMVT_TO_MSG = 1;
	}

	/** 异步线程处理 */
	private Handler handler = new Handler() {
		// The no-argument Handler is bound to the looper of the thread that built the adapter, so
		// work posted here from callbacks runs on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 图片数据下载后,通知处理图片显示
				notifyDataSetChanged();
				break;
			case -1:
				// 播放消息状态修改
				selected = -1;
				isPlay = false;
				if (soundDrawable != null && soundDrawable.isRunning()) {
					soundDrawable.stop();
				}
				// This uses the imageView field rather than a row view, so a stop listener must
				// store the row's sound image there before posting. msg.obj carries the entity,
				// which picks the left or right idle frame.
				stopSoundAnimation((ChatMsgEntity) msg.obj, imageView);
				break;
			}
		};
	};

	public ChatMsgAdapter(Context context, Handler eventHandler) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.eventHandler = eventHandler;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date is captured once as yyyy-MM-dd, and getTime compares against it only when
		// parsing a timestamp fails.
		todayDate = dateFormat.format(new Date());
		// Starts the asynchronous load of the user's own avatar. Rows show the default portrait
		// until handler message 0 triggers a redraw.
		getMineHeaderImg();
	}

	/**
	 * Returns the live backing list, not a copy, so callers that change it must refresh the list
	 * themselves.
	 */
	public List<ChatMsgEntity> getColl() {
		return coll;
	}

	/**
	 * Appends without notifying the list; the caller triggers the redraw.
	 */
	public void add(ChatMsgEntity chatMsgEntity) {
		coll.add(chatMsgEntity);
	}

	public void update(String fileId, String imgName) {
		for (ChatMsgEntity contString : coll) {
			if (contString.getText().contains(imgName)) {
				// The regex replaces every value between src=" and the next quote. With imgName
				// "b.jpg", <img src="tmp"> becomes <img src="b.jpg">, and the file id and name are
				// then stored on the entity.
				String s = contString.getText().replaceAll("(?<=src=\")(.*?)(?=\")", imgName);
				contString.setText(s);
				contString.setFileImg(fileId);
				contString.setFileName(imgName);
			}
		}
	}

	public void clear() {
		coll.clear();
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		// getMsgType() true means a received message (left layout, type 0); false means one the
		// user sent (right layout, type 1).
		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	/**
	 * This must match the two values from getItemViewType, so the list only hands back a
	 * convertView inflated for the same side. Otherwise a left row could be reused for a sent
	 * message, and the holder would point at the wrong avatar view.
	 */
	@Override
	public int getViewTypeCount() {
		// 消息类型数目
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);

		boolean isComMsg = entity.getMsgType();

		ChatNodeViewHolder viewHolder = null;
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			// ChatNodeViewHolder looks up the row's child views once; later binds get it back from
			// the tag.
			viewHolder = new ChatNodeViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatNodeViewHolder) convertView.getTag();
		}

		if (isComMsg) {
			// 官方团队账号使用固定头像
			if (entity.getId() == 282895745624584L) {
				viewHolder.getImageViewLeft().setImageResource(R.drawable.icon_app_team);
			} else {
				if (friendHeaderImg != null) {
					viewHolder.getImageViewLeft().setImageBitmap(friendHeaderImg);
				} else {
					viewHolder.getImageViewLeft().setImageResource(R.drawable.head_portrait_);
				}
				// Listeners are set again on every bind because a recycled row may have shown
				// another message. Tapping the friend's avatar sends what 5 to the owner's
				// handler.
				viewHolder.getImageViewLeft().setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						eventHandler.sendEmptyMessage(5);
					}
				});
			}
		} else {
			if (mineHeaderImg != null) {
				viewHolder.getImageViewRight().setImageBitmap(mineHeaderImg);
			} else {
				viewHolder.getImageViewRight().setImageResource(R.drawable.head_portrait_);
			}
			// Tapping the user's own avatar sends what 6 to the owner's handler.
			viewHolder.getImageViewRight().setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					eventHandler.sendEmptyMessage(6);
				}
			});
		}
		handlerData(entity, viewHolder, position);
		return convertView;
	}

	/** 消息进行处理,包括文本、图片、语音 */
	private void handlerData(final ChatMsgEntity entity, final ChatNodeViewHolder viewHolder, final int position) {
		// A tap on the content only acts when the text holds the {$USER_IMAGE_PATH$} marker. Each
		// image tag is then turned into a download address, and the gallery opens at the first
		// one.
		viewHolder.getTvContent().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = entity.getText();
				if (msg.indexOf("{$USER_IMAGE_PATH$}") != -1) {
					// 大图预览
					List<String> picList = CimUtils.getImgStr(msg);
					List<String> newPicList = new ArrayList<String>();
					for (int i = 0; i < picList.size(); i++) {
						String pic = picList.get(i);
						// This keeps the part between the first '}' and the first '.'. For a value
						// like "{$USER_IMAGE_PATH$}{k1}.jpg" it yields "{k1}", and the brace check
						// below strips that to the key "k1".
						pic = pic.substring(pic.indexOf('}') + 1, pic.indexOf('.'));
						if (pic.startsWith("{") && pic.endsWith("}")) {
							pic = pic.substring(pic.indexOf("{") + 1, pic.lastIndexOf("}"));
							// Keys missing from the cached user picture map are skipped, so the
							// gallery can list fewer images than the message holds. Each address
							// carries the current session id and the entry's file id.
							PicSteadVO picSteadVO = cacheManager.getUserPicMap().get(pic);
							if (picSteadVO != null) {
								newPicList.add("http://im.chat.example:8879/cimls/service/UserFileDownload?sessionId="
										+ cacheManager.getUserInfo(context).getSessionId() + "&fileId=" + picSteadVO.getFileImg());
							}
						}
					}
					// Nothing opens when no image key resolved.
					if (newPicList != null && newPicList.size() != 0) {
						String[] imgurl = newPicList.toArray(new String[0]);
						Intent intent = new Intent();
						intent.putExtra("imgArray", imgurl);
						intent.putExtra("currentIndex", 0);
						intent.setClass(context, GalleryUrlActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});

		// 设置消息的内容
		switch (entity.getType()) {
		// Text messages hide every voice view and the voice state icon. The HTML body is then
		// rendered with an image getter that resolves inline pictures from the user's login id and
		// picture map.
		case CimConsts.MessageType.MT_CHAT:
			viewHolder.getTvErrorIconSound().clearAnimation();
			viewHolder.getTvErrorIconSound().setVisibility(View.GONE);
			viewHolder.getTvSound().setVisibility(View.INVISIBLE);
			viewHolder.getSoundImage().setVisibility(View.GONE);
			viewHolder.getTvContent().setVisibility(View.VISIBLE);
			viewHolder.getTvContent().setText(Html.fromHtml(entity.getText(),
					CimUtils.getImageGetter(context, cacheManager.getUserInfo(context).getLoginId(), cacheManager.getUserPicMap()), null));
			viewHolder.getTvContent().setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDialog(context.getString(R.string.delete_msg), context.getString(R.string.is_delete_msg), entity, DELETE_MSG);
					return true;
				}
			});
			// Text rows use their own state icon, while voice rows use getTvErrorIconSound.
			sendState(entity, viewHolder.getTvErrorIconMsg());
			break;
		case CimConsts.MessageType.MT_SOUND_MSG:
			viewHolder.getTvErrorIconMsg().clearAnimation();
			viewHolder.getTvErrorIconMsg().setVisibility(View.GONE);
			// Voice messages hide the text state icon and leave layout, playback and long press to
			// setSoundNode.
			setSoundNode(viewHolder, entity, position);
			sendState(entity, viewHolder.getTvErrorIconSound());
			break;
		}

		// 设置消息的日期
		String date = getTime(entity.getDate());
		viewHolder.getTvSendTime().setText(date);
	}

	/** 获取日期并进行格式化处理 */
	private String getTime(String time) {
		// A value is only reformatted when a space splits the date from the time: "yyyy-MM-dd
		// HH:mm:ss" becomes "MM-dd HH:mm", dropping the year and seconds.
		String[] times = time.split(" ");
		if (times != null && times.length >= 2) {
			try {
				time = todateFormat.format(fromdateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
				// When parsing fails, a value dated today falls back to its time part after the
				// space; any other value is returned as given.
				if (todayDate.equals(times[0])) {
					time = times[1];
				}
			}
		}
		return time;
	}

	/** 设置语音消息并达到播放语音的事件处理 */
	private void setSoundNode(final ChatNodeViewHolder viewHolder, final ChatMsgEntity entity, final int position) {
		viewHolder.getTvSound().setVisibility(View.VISIBLE);
		viewHolder.getTvContent().setVisibility(View.INVISIBLE);
		// Received clips put the marks before the seconds and sent clips after, mirroring the
		// bubble side. A 12-second clip reads ''12 on the left and 12'' on the right.
		if (entity.getMsgType()) {
			viewHolder.getTvSound().setText("''" + entity.getSoundTime());
		} else {
			viewHolder.getTvSound().setText(entity.getSoundTime() + "''");
		}
		viewHolder.getSoundImage().setVisibility(View.VISIBLE);
		// Because rows are recycled, the animation is rebuilt from selected on every bind: only
		// the row at the playing position animates, and every other row shows the idle frame.
		if (selected == position) {
			// 播放动画
			playSoundAnimation(entity, viewHolder.getSoundImage());
		} else {
			stopSoundAnimation(entity, viewHolder.getSoundImage());
		}
		// 点击播放声音
		viewHolder.getTvSound().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isPlay blocks a second clip while one runs. selected is set before initSound, so
				// a redraw during the download already marks this row.
				if (!isPlay) {
					isPlay = true;
					selected = position;
					initSound(entity, viewHolder.getSoundImage());
				}
			}
		});
		viewHolder.getTvSound().setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDialog(context.getString(R.string.delete_msg), context.getString(R.string.is_delete_msg), entity, DELETE_MSG);
				return true;
			}
		});
	}

	/** 消息发送状态处理 */
	private void sendState(final ChatMsgEntity entity, ImageView imageView) {
		// 只处理自己发出的消息
		if (!entity.getMsgType()) {
			// State 0 spins a loading icon, 1 hides the icon, and -1 shows an alert icon whose tap
			// asks to resend. Other values change nothing.
			if (entity.getMessageState() == 0) {
				imageView.setImageResource(R.drawable.icon_bot_loading);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.retateleft_chat);
				imageView.startAnimation(animation);
				imageView.setVisibility(View.VISIBLE);
			} else if (entity.getMessageState() == 1) {
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
			} else if (entity.getMessageState() == -1) {
				imageView.clearAnimation();
				// 消息发送失败,点击重发
				imageView.setImageResource(R.drawable.msn_icon_alert);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(context.getString(R.string.repeat_msg), context.getString(R.string.is_repeat_msg), entity, REPEAT_MSG);
					}
				});
			}
		}
	}

	/** 声音下载及播放 */
	private void initSound(final ChatMsgEntity entity, final ImageView imageView) {
		// A null or empty file name cannot be played, so the tap is undone by clearing isPlay and
		// selected.
		if (entity.getFileName() != null && !entity.getFileName().equals("")) {
			File file = new File(entity.getFileName());
			// A local file plays at once. Otherwise, play and stop callbacks go into the single
			// slots of the SocketNoticeListers singleton, replacing whatever an earlier tap set,
			// and the download runs on the thread pool.
			if (file.exists()) {
				playSound(entity, imageView);
			} else {
				SocketNoticeListers.getInstance().playSoundLister = new SocketNoticeListers.ChatPlaySoundLister() {

					@Override
					public void play() {
						playSound(entity, imageView);
					}
				};
				// A failed download ends the tap through this listener (CimDownloadFile).
				SocketNoticeListers.getInstance().stopSoundLister = new SocketNoticeListers.ChatStopSoundLister() {
					@Override
					public void stop() {
						// Stores the row's sound image for the handler, which then resets state on
						// its own thread.
						ChatMsgAdapter.this.imageView = imageView;
						handler.obtainMessage(-1, entity).sendToTarget();
					}
				};
				CimDownloadFile downloadFile = new CimDownloadFile(entity);
				ThreadPoolUtils.submit(downloadFile);
			}
		} else {
			isPlay = false;
			selected = -1;
		}
	}

	/** 播放语音 */
	private void playSound(final ChatMsgEntity entity, final ImageView imageView) {
		// A new SpeexPlayer is created for each playback from the local file path.
		splayer = new SpeexPlayer(entity.getFileName());
		splayer.startPlay();

		// 播放动画
		playSoundAnimation(entity, imageView);

		// This replaces the download-time stop callback, so ending this clip resets selected,
		// isPlay and the animation through handler message -1.
		SocketNoticeListers.getInstance().stopSoundLister = new SocketNoticeListers.ChatStopSoundLister() {
			@Override
			public void stop() {
				ChatMsgAdapter.this.imageView = imageView;
				Message message = new Message();
				message.what = -1;
				message.obj = entity;
				handler.sendMessage(message);
			}
		};
		// stopSoundListerInner lets other code halt the current player, and it checks splayer for
		// null first.
		SocketNoticeListers.getInstance().stopSoundListerInner = new SocketNoticeListers.ChatStopSoundLister() {
			@Override
			public void stop() {
				if (splayer != null)
					splayer.stopPlay();
			}
		};
	}

	/** 播放语音动画 */
	public void playSoundAnimation(ChatMsgEntity entity, ImageView imageView) {
		// Both arguments must be non-null. The resource set here has to be an animation-list,
		// because getDrawable is cast to AnimationDrawable.
		if (entity != null && imageView != null) {
			if (!entity.getMsgType()) {
				imageView.setImageResource(R.anim.sound_right_gif);
			} else {
				imageView.setImageResource(R.anim.sound_left_gif);
			}
			// This is kept in a field so handler message -1 can stop it when playback ends.
			soundDrawable = (AnimationDrawable) imageView.getDrawable();
			soundDrawable.start();
		}
	}

	/** 停止播放语音动画 */
	public void stopSoundAnimation(ChatMsgEntity entity, ImageView imageView) {
		// Shows the first idle frame for the bubble side. It does not stop soundDrawable; the
		// handler does that.
		if (entity != null && imageView != null) {
			if (!entity.getMsgType()) {
				imageView.setImageResource(R.drawable.skin_aio_ptt_action_r_1);
			} else {
				imageView.setImageResource(R.drawable.skin_aio_ptt_action_l_1);
			}
		}
	}

	/** 确认提示框 */
	public void showDialog(String title, String msg, final ChatMsgEntity entity, final int type) {
		// The yes button deletes for DELETE_MSG and resends for any other type, and both buttons
		// dismiss the dialog.
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setMessage(msg);
		ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == DELETE_MSG) {
					deleteMsg(entity);
				} else {
					repeatMsg(entity);
				}
				ad.dismiss();
			}
		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, context.getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);
	}

	/** 删除消息 */
	protected void deleteMsg(ChatMsgEntity entity) {
		// 删除数据库中的数据
		MessageHelper.getMsgHelper().deleteMsg(context, entity.getDate());
		// The database delete is keyed by the message's date string; after it, the entity leaves
		// the list and every row redraws.
		coll.remove(entity);
		notifyDataSetChanged();
	}

	/** 重发消息 */
	protected void repeatMsg(ChatMsgEntity entity) {
		// Resending is left to whatever registered repeatLister; with none set, confirming does
		// nothing.
		if (SocketNoticeListers.getInstance().repeatLister != null) {
			SocketNoticeListers.getInstance().repeatLister.repeat(entity);
		}
	}

	/** 获取好友头像 */
	public synchronized void getFriendHeaderImg(long faceIndex) {
		// Loads the friend avatar only while none is cached. It is synchronized on the adapter,
		// like getMineHeaderImg.
		if (friendHeaderImg == null) {
			getBitmap(faceIndex, false);
		}
	}

	/** 获取自己的头像 */
	private synchronized void getMineHeaderImg() {
		if (mineHeaderImg == null) {
			getBitmap(cacheManager.getUserInfo(context).getLogo(), true);
		}
	}

	/** 通用获取头像方法 */
	private void getBitmap(long faceIndex, final boolean isMine) {
		// A non-positive index skips loading and leaves the default portrait. On completion, the
		// bitmap goes into the mine or friend field by isMine, and message 0 redraws every row.
		if (faceIndex > 0) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(faceIndex), new ImageLoadingAdapterListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (isMine)
						mineHeaderImg = loadedImage;
					else
						friendHeaderImg = loadedImage;
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
}
