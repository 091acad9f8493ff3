/*
 * Carries one comment with its author and reply target. It turns the creation time, in
 * milliseconds, into a short relative label through transferPubTime.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentInfo implements Serializable {
	
	private static final long serialVersionUID = -7187115974505176715L;

	private long aComtId;
	private String aComtContent;
	private long aComtCreatetime;
	private long aComtUserId;
	private String userName;
	private long userLogoId;
	private long aComtReplyUserId;
	private String replayUserName;
	
	public long getaComtId() {
		return aComtId;
	}
	public void setaComtId(long aComtId) {
		this.aComtId = aComtId;
	}
	public String getaComtContent() {
		return aComtContent;
	}
	public void setaComtContent(String aComtContent) {
		this.aComtContent = aComtContent;
	}
	public long getaComtCreatetime() {
		return aComtCreatetime;
	}
	public void setaComtCreatetime(long aComtCreatetime) {
		this.aComtCreatetime = aComtCreatetime;
	}
	public long getaComtUserId() {
		return aComtUserId;
	}
	public void setaComtUserId(long aComtUserId) {
		this.aComtUserId = aComtUserId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getUserLogoId() {
		return userLogoId;
	}
	public void setUserLogoId(long userLogoId) {
		this.userLogoId = userLogoId;
	}
	public long getaComtReplyUserId() {
		return aComtReplyUserId;
	}
	public void setaComtReplyUserId(long aComtReplyUserId) {
		this.aComtReplyUserId = aComtReplyUserId;
	}
	public String getReplayUserName() {
		return replayUserName;
	}
	public void setReplayUserName(String replayUserName) {
		this.replayUserName = replayUserName;
	}
	public String getCreatedDateStr(){
		String createDateStr = "";
		
		// A zero creation time is taken as unset and yields an empty string, instead of a label
		// counted from the epoch.
		if (this.aComtCreatetime == 0) {
			createDateStr = "";
		}else{
			
			createDateStr = CommentInfo.transferPubTime(aComtCreatetime);
		}
		
		return createDateStr;
	}
	
	/**
	 * 转换时间
	 * 几秒前，几分钟前，几小时前，几天前；未来时间显示为月.日
	 * @param time 毫秒值
	 * @return
	 */
	public static String transferPubTime(long time) {
		String publishTimeStr = "";
		// Both this value and the clock are cut to whole seconds, so sub-second differences vanish
		// before bucketing.
		time = (time / 1000L);
		
		long now = (System.currentTimeMillis() / 1000);
		
		
		// Each branch floors the elapsed seconds by integer division: 90 seconds gives 1 minute,
		// 7200 gives 2 hours and 200000 gives 2 days. There is no bucket above days, so old times
		// stay counted in days.
		if (now-time>=0 && now-time<60) {
			publishTimeStr = ((now-time)) + "秒前";
		}else if(now-time>=60 && now-time <3600){
			publishTimeStr = (now-time)/60 + "分钟前";
		}else if(now-time>=3600 && now-time<86400){
			publishTimeStr =  (now-time)/3600 + "小时前";
		}else if(now-time>=86400){
			publishTimeStr = (now-time)/86400 + "天前";
		}else if(now-time < 0){
			// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
			SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MM.dd");
			Date date=new Date(time*1000);
			publishTimeStr = simpleDateFormat.format(date);
		}
		
		return publishTimeStr;
	}

}
