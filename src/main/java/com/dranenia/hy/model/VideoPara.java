/*
 * Mutable holder for one channel's image encoding settings. The nine int fields match, in the same
 * order, the values that NativeMethodSet.setPicPara sends and that VideoFrames.getPicPara
 * receives.
 */
package com.dranenia.hy.model;

/**
 * 图像参数获取设备信息
 * 
 * 
 */
public class VideoPara {
	
	public int encodeMode;//编码模式 
	public int picQuality;//图片质量 
	public int bitRate;//码流值 
	public int bitRateType;//码流类型 
	public int frameRate;//设置帧率 
	public int imageSize;//图像尺寸
	public int streamType;//码流
	public int iFrameInterval;//I帧间隔 
	public int channelMode;//通道模式
	
	public VideoPara() {}
	

	@Override
	public String toString() {
		// Lists every field in declaration order for logging, as VideoFrames.getPicPara does.
		return "VideoPara [encodeMode=" + encodeMode + ", picQuality="
				+ picQuality + ", bitRate=" + bitRate + ", bitRateType="
				+ bitRateType + ", frameRate=" + frameRate + ", imageSize="
				+ imageSize + ", streamType=" + streamType + ", iFrameInterval="
				+ iFrameInterval + ", channelMode=" + channelMode + "]";
	}
	
	
}
