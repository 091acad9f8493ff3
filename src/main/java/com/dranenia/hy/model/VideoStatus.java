/*
 * Mutable holder for one status report about a disk and a channel. The disk fields, the channel
 * fields and the recording time range arrive together as eleven values. The time range is stored
 * as long numbers, not as the formatted strings that RecordVideo uses.
 */
package com.dranenia.hy.model;

/**
 * 设备信息获取
 * 
 * 
 */
public class VideoStatus {
	public int diskId;//磁盘id 
	public int totalSize;//磁盘的总大小 
	public int freeSize;//磁盘的剩余大小 
	public int status;//磁盘的状态 
	public int videoId;//通道对应的视频号 
	public int recordStatus;//通道录像的状态 
	public int signalStatus;//通道信号的状态
	public int hardwareStatus;//通道硬件的状态
	public int bitRate;//通道的码流值 单位 kbps 
	public long beginTime;//磁盘上的录像开始时间 
	public long endTime;//磁盘上的录像结束时间 
	
	
	public VideoStatus(){}

	
	@Override
	public String toString() {
		// Prints all eleven fields in declaration order, so one log line shows a whole report.
		return "VideoStatus [diskId=" + diskId + ", totalSize=" + totalSize
				+ ", freeSize=" + freeSize + ", status=" + status + ", videoId="
				+ videoId + ", recordStatus=" + recordStatus + ", signalStatus="
				+ signalStatus + ", hardwareStatus=" + hardwareStatus
				+ ", bitRate=" + bitRate + ", beginTime=" + beginTime
				+ ", endTime=" + endTime + "]";
	}
	
	
}
