/*
 * Renders a chat conversation in a list. Each ChatMsgEntity becomes a left row when getMsgType()
 * is true and a right row otherwise. A row shows either HTML text with inline pictures or a voice
 * clip with its length, and outgoing rows also get a send-state icon. Tapping a voice row plays it
 * with SpeexPlayer, downloading the file first when it is not on disk; the stopSoundLister stored
 * on the shared SocketNoticeListers posts what -1 to the internal handler, which resets playback
 * state. Avatars load asynchronously and post what 0 to redraw, and long presses or the alert icon
 * open a yes/no dialog that deletes or resends.
 */
package com.misavan.xjwifi.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.cache.CacheManager;
import com.misavan.xjwifi.db.MessageHelper;
import com.misavan.xjwifi.gauss.recorder.SpeexPlayer;
import com.misavan.xjwifi.net.http.CimDownloadFile;
import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.net.socket.SocketNoticeListers;
import com.misavan.xjwifi.net.socket.SocketNoticeListers.ChatPlaySoundLister;
import com.misavan.xjwifi.net.socket.SocketNoticeListers.ChatStopSoundLister;
import com.misavan.xjwifi.ui.common.dialog.CustomAlertDialog;
import com.misavan.xjwifi.ui.common.gallery.GalleryUrlActivity;
import com.misavan.xjwifi.util.AsyncBitmapLoader;
import com.misavan.xjwifi.util.AsyncBitmapLoader.ImageCallBack;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.PicSteadVO;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.chat.ChatMsgEntity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {
	/**
	 * Backing rows in display order; getColl returns this same list, so a caller that changes it
	 * must call notifyDataSetChanged for the list to redraw.
	 */
	private List<ChatMsgEntity> coll = new ArrayList<ChatMsgEntity>();
	private Context context;
	private Handler eventHandler;
	private String todayDate;
	private SpeexPlayer splayer = null;
	/**
	 * Position of the row whose voice clip is playing, or -1 for none; setSoundNode compares it on
	 * each bind so a recycled row animates only at that position.
	 */
	private int selected = -1;
	/**
	 * Set on a voice tap and cleared by the handler's -1 case, or by initSound when the entity has
	 * no file name; while true, further voice taps are ignored.
	 */
	private boolean isPlay;
	private AnimationDrawable soundDrawable;
	/**
	 * Sound icon to reset when playback stops; the stop callbacks store it here just before
	 * posting what -1, and the handler reads it.
	 */
	private ImageView imageView;
	private Bitmap mineHeaderImg;
	private Bitmap friendHeaderImg;
	/**
	 * Dialog kinds for showDialog; any type other than DELETE_MSG resends.
	 */
	protected static final int REPEAT_MSG = 0;
	protected static final int DELETE_MSG = 1;
	private CacheManager cacheManager = new CacheManager();
	/**
	 * Expected form of entity dates; getTime reformats them with todateFormat, so the year and
	 * seconds drop from the shown time.
	 */
	private SimpleDateFormat fromdateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private SimpleDateFormat todateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private LayoutInflater mInflater;



	public ChatMsgAdapter(Context context, Handler eventHandler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.eventHandler = eventHandler;

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Taken once here, so getTime's today test uses the day the adapter was built.
		todayDate = dateFormat.format(new Date());
		
		// Until the callback stores the bitmap, right rows fall back to the header_user drawable.
		getMineHeaderImg();
	}

	public List<ChatMsgEntity> getColl() {
		return coll;
	}

	public void add(ChatMsgEntity ChatMsgEntity) {
		coll.add(ChatMsgEntity);
	}

	/**
	 * 更新文件信息
	 * 
	 * @param fileId
	 * @param imgName
	 */
	public void update(String fileId, String imgName) {
		// Each entity whose text contains imgName gets every src="..." value in its text set to
		// imgName, plus the new file id and name; for example <img src="tmp/a.png"> with imgName
		// a.png becomes <img src="a.png">.
		for (ChatMsgEntity contString : coll) {
			if (contString.getText().contains(imgName)) {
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

	/**
	 * Incoming rows are type 0 and outgoing rows type 1, so ListView only hands getView a
	 * convertView from the matching layout; getViewTypeCount must stay 2 to cover both values.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		return entity.getMsgType() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获得listview中的集合对象
		final ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		ChatNodeViewHolder viewHolder;
		// Inflation happens only when nothing is recycled; the holder rides in the view's tag so
		// later binds skip the id lookups.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ChatNodeViewHolder(convertView);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatNodeViewHolder) convertView.getTag();
		}
		// Avatar listeners are set on every bind because the view may be recycled; taps send what
		// 5 for the friend's avatar and 6 for the own avatar.
		if (isComMsg) {
			if (friendHeaderImg != null) {
				viewHolder.getImageViewLeft().setImageBitmap(friendHeaderImg);
			} else {
				viewHolder.getImageViewLeft().setImageResource(
						R.drawable.header);
			}
			viewHolder.getImageViewLeft().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							eventHandler
									.sendEmptyMessage(5);
						}
					});
		} else {
			if (mineHeaderImg != null) {
				viewHolder.getImageViewRight().setImageBitmap(mineHeaderImg);
			} else {
				viewHolder.getImageViewRight().setImageResource(
						R.drawable.header_user);
			}
			viewHolder.getImageViewRight().setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							eventHandler
									.sendEmptyMessage(6);
						}
					});
		}
		handlerData(entity, viewHolder, position);
		return convertView;
	}

	private void handlerData(final ChatMsgEntity entity,
			ChatNodeViewHolder viewHolder, final int position) {

		// A tap opens the gallery only for texts containing {$USER_IMAGE_PATH$}. Each picture
		// string is cut from after its first '}' to its first '.', and a braced result is
		// unwrapped into a picture map key: {$USER_IMAGE_PATH$}{abc}.png yields abc. Each entry
		// needs a '.' after its first '}', or substring throws.
		viewHolder.getTvContent().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String msg = entity.getText();
				if (msg.indexOf("{$USER_IMAGE_PATH$}") != -1) {
					List<String> picList = PicUtils.getImgStr(msg);
					List<String> newPicList = new ArrayList<String>();
					for (int i = 0; i < picList.size(); i++) {
						String pic = picList.get(i);
						pic = pic.substring(pic.indexOf('}') + 1,
								pic.indexOf('.'));
						if (pic.startsWith("{") && pic.endsWith("}")) {
							pic = pic.substring(pic.indexOf("{") + 1,
									pic.lastIndexOf("}"));

							PicSteadVO picSteadVO = (PicSteadVO) cacheManager
									.getUserPicMap().get(pic);
							// Keys absent from the map are skipped, so the gallery may hold fewer
							// pictures than the text; each kept one becomes a download URL from
							// the session id and its fileImg.
							if (picSteadVO != null) {
								newPicList.add("http://im.example:8878/cimls/service/UserFileDownload"
										+ "?sessionId="
										+ cacheManager.getUserInfo(context)
												.getSessionId() + "&" + "fileId="
										+ picSteadVO.getFileImg());
							}
						}
					}
					if (newPicList == null || newPicList.size() == 0) {
						return;
					}
					String[] imgurl = new String[newPicList.size()];
					newPicList.toArray(imgurl);
					Intent intent = new Intent();
					intent.putExtra("imgArray", imgurl);
					intent.putExtra("currentIndex", 0);
					intent.setClass(context, GalleryUrlActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// Type 1 rows show text and type 76 rows a voice clip; any other type only gets its time
		// set below.
		switch (entity.getType()) {
		case 1:
			// The row may be recycled from a voice row, so the voice views are hidden and any
			// spinner on the voice state icon is stopped.
			viewHolder.getTvErrorIconSound().clearAnimation();
			viewHolder.getTvErrorIconSound().setVisibility(View.GONE);
			viewHolder.getTvSound().setVisibility(View.INVISIBLE);
			viewHolder.getSoundImage().setVisibility(View.GONE);
			viewHolder.getTvContent().setVisibility(View.VISIBLE);

			// The image getter resolves img sources in the HTML from the login id and the user
			// picture map.
			viewHolder.getTvContent().setText(
					Html.fromHtml(
							entity.getText(),
							CimUtils.getImageGetter(context, cacheManager
									.getUserInfo(context).getLoginId(),
									cacheManager.getUserPicMap()), null));
			viewHolder.getTvContent().setOnLongClickListener(
					new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							showDialog(context.getString(R.string.delete_msg),
									context.getString(R.string.is_delete_msg),
									entity, DELETE_MSG);
							// Returning true consumes the event, so the content click listener
							// does not fire when the finger lifts.
							return true;
						}
					});
			sendState(entity, viewHolder.getTvErrorIconMsg());
			break;
		case 76:
			// The text state icon may still spin from earlier use of this recycled row.
			viewHolder.getTvErrorIconMsg().clearAnimation();
			viewHolder.getTvErrorIconMsg().setVisibility(View.GONE);
			setSoundNode(viewHolder, entity, position);
			sendState(entity, viewHolder.getTvErrorIconSound());
			break;

		default:
			break;
		}

		viewHolder.getTvSendTime().setText(getTime(entity.getDate()));

	}

	/**
	 * Values without a space come back unchanged. A yyyy-MM-dd HH:mm:ss value is shown as MM-dd
	 * HH:mm; if parsing fails, a value dated today shows only its part after the space and any
	 * other shows in full.
	 */
	private String getTime(String time) {
		String[] times = time.split(" ");
		String s;
		if (times == null || times.length < 2) {
			s = time;
		} else {
			try {
				s = todateFormat.format(fromdateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
				if (todayDate.equals(times[0])) {
					s = times[1];
				} else {
					s = time;
				}
			}
		}
		return s;
	}

	private void setSoundNode(final ChatNodeViewHolder viewHolder,
			final ChatMsgEntity entity, final int position) {
		viewHolder.getTvSound().setVisibility(View.VISIBLE);
		viewHolder.getTvContent().setVisibility(View.INVISIBLE);

		if (entity.getMsgType()) {
			// The seconds marks sit on the outer side: an incoming clip of 5 shows ''5, an
			// outgoing one 5''.
			viewHolder.getTvSound().setText("''" + entity.getSoundTime());
		} else {
			viewHolder.getTvSound().setText(entity.getSoundTime() + "''");
		}
		viewHolder.getSoundImage().setVisibility(View.VISIBLE);
		// Animation state is rebuilt from selected on each bind, since a recycled icon may still
		// show another row's state.
		if (selected == position) {
			playSoundAnimation(entity, viewHolder.getSoundImage());
		} else {
			stopSoundAnimation(entity, viewHolder.getSoundImage());
		}

		viewHolder.getTvSound().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlay) {
					isPlay = true;
					selected = position;
					initSound(entity, viewHolder.getSoundImage());
				}
			}
		});
		viewHolder.getTvSound().setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDialog(context.getString(R.string.delete_msg),
						context.getString(R.string.is_delete_msg),	entity, DELETE_MSG);
				return true;
			}
		});
	}

	/**
	 * Only outgoing rows are touched: state 0 shows a spinning image, 1 hides the icon, and -1
	 * shows an alert whose tap offers a resend. Other states leave the icon as it was.
	 */
	private void sendState(final ChatMsgEntity entity, ImageView imageView) {

		if (!entity.getMsgType()) {
			if (entity.getMessageState() == 0) {
				imageView.setImageResource(R.drawable.spinner_16_inner_holo);
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.retateleft_chat);
				imageView.startAnimation(animation);
				imageView.setVisibility(View.VISIBLE);
			} else if (entity.getMessageState() == 1) {
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
			} else if(entity.getMessageState() == -1){
				imageView.clearAnimation();
				imageView.setImageResource(R.drawable.msn_icon_alert);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 重新发送
						showDialog(context.getString(R.string.repeat_msg),
								context.getString(R.string.is_repeat_msg),
								entity, REPEAT_MSG);
					}
				});
			}
		}
	}

	/**
	 * A non-empty file name is a local path; an existing file plays at once. Otherwise play and
	 * stop callbacks replace any earlier ones on SocketNoticeListers and a download for the entity
	 * goes to the thread pool. A null or empty name resets isPlay and selected so the next tap can
	 * start.
	 */
	private void initSound(final ChatMsgEntity entity, final ImageView imageView) {
		if (entity.getFileName() != null && !entity.getFileName().equals("")) {
			File file = new File(entity.getFileName());
			if (file.exists()) {
				playSound(entity, imageView);
			} else {
				SocketNoticeListers.getInstance().playSoundLister = new ChatPlaySoundLister() {
					
					@Override
					public void play() {
						playSound(entity, imageView);
					}
				};
				// A failed download ends the tap through this listener (CimDownloadFile).
				SocketNoticeListers.getInstance().stopSoundLister = new ChatStopSoundLister() {

					@Override
					public void stop() {
						ChatMsgAdapter.this.imageView = imageView;
						// Posting to handler runs the reset on the looper of the thread that built
						// the adapter, whatever thread calls stop().
						handler.obtainMessage(-1, entity).sendToTarget();
					}
				};
				// 去下载
				CimDownloadFile downloadFile = new CimDownloadFile(entity);
				ThreadPoolUtils.submit(downloadFile);
			}
		} else {
			isPlay = false;
			selected = -1;
		}
	}

	/**
	 * A new SpeexPlayer is made for each play, and stopSoundLister is replaced so a later stop
	 * resets this row's icon.
	 */
	private void playSound(final ChatMsgEntity entity, final ImageView imageView) {
		splayer = new SpeexPlayer(entity.getFileName());
		splayer.startPlay();
		playSoundAnimation(entity, imageView);
		SocketNoticeListers.getInstance().stopSoundLister = new ChatStopSoundLister() {
			
			@Override
			public void stop() {
				ChatMsgAdapter.this.imageView = imageView;
				Message message = new Message();
				message.what = -1;
				message.obj = entity;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * 开始播放动画
	 */
	public void playSoundAnimation(ChatMsgEntity entity, ImageView imageView) {
		if (entity == null || imageView == null) {
			return;
		}
		if (!entity.getMsgType()) {
			imageView.setImageResource(R.anim.sound_right_gif);
		} else {
			imageView.setImageResource(R.anim.sound_left_gif);
		}
		// The resource must be an animation list for this cast to hold; the drawable is kept so
		// the handler can stop it.
		soundDrawable = (AnimationDrawable) imageView.getDrawable();
		soundDrawable.start();
	}

	/**
	 * 停止播放动画
	 */
	public void stopSoundAnimation(ChatMsgEntity entity, ImageView imageView) {
		if (entity == null || imageView == null) {
			return;
		}
		if (!entity.getMsgType()) {
			imageView.setImageResource(R.drawable.skin_aio_ptt_action_r_1);
		} else {
			imageView.setImageResource(R.drawable.skin_aio_ptt_action_l_1);
		}
	}

	/**
	 * Both buttons go through setNegativeButton with the submit and cancel ids; yes runs deleteMsg
	 * for DELETE_MSG and repeatMsg otherwise, then dismisses.
	 */
	public void showDialog(String title, String msg, final ChatMsgEntity entity,
			final int type) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.yes),
				new OnClickListener() {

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
		ad.setNegativeButton(R.id.cancel_butt,
				context.getString(R.string.no), new OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				}, 0);

	}

	protected void deleteMsg(ChatMsgEntity entity) {
		// The stored message is deleted by its date string, then the row leaves the list and the
		// view redraws.
		MessageHelper.getMsgHelper().deleteMsg(context, entity.getDate());
		coll.remove(entity);
		notifyDataSetChanged();
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists when the
	 * constructor starts the avatar load that posts to it. Case -1 ends voice playback state; case
	 * 0 redraws after an avatar arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				selected = -1;
				isPlay = false;
				if (soundDrawable != null && soundDrawable.isRunning()) {
					soundDrawable.stop();
				}
				// msg.obj picks the side of the still image; imageView is the field the stop
				// callback just set.
				stopSoundAnimation((ChatMsgEntity) msg.obj, imageView);
				break;
			case 0:
				notifyDataSetChanged();
				break;
			}
		};

	};

	protected void repeatMsg(ChatMsgEntity entity) {
		// Without a registered repeatLister the resend does nothing.
		if (SocketNoticeListers.getInstance().repeatLister != null) {
			SocketNoticeListers.getInstance().repeatLister
					.repeat(entity);
		}
	}

	// 获取好友头像
	public synchronized void getFriendHeaderImg(UserInfo info) {
			// The load starts only while no friend avatar is stored; once the callback fills it,
			// later calls do nothing.
			if (friendHeaderImg == null) {
				getBitmap(info, false);
			}
	}

	private synchronized void getMineHeaderImg() {
		if (mineHeaderImg == null) {
			getBitmap(cacheManager.getUserInfo(context), true);
		}
	}

	/**
	 * isMine chooses which field the callback fills; the what 0 post then redraws rows with the
	 * new avatar.
	 */
	private void getBitmap(UserInfo info, final boolean isMine) {
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(info, context, isMine,
				new ImageCallBack() {

					@Override
					public void imageLoad(Bitmap bitmap) {
						if (isMine) {
							mineHeaderImg = bitmap;
						} else {
							friendHeaderImg = bitmap;
						}
						handler.sendEmptyMessage(0);
					}
				});
	}
}
