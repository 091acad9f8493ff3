/*
 * Static shared state that passes media data and device replies to the UI. callback puts each
 * video frame into a per-handle queue in videoMap and records the frame size in Constants.WIDTH
 * and Constants.HEIGHT. RtspVideoView polls those queues and sizes its bitmap from those values.
 * audiocallback queues audio chunks and raises beginAudio. addVideo appends a formatted time range
 * to g_video. getVideoStatus and getPicPara copy reply values into static objects on
 * VideoStatusActivity and ParaSetActivity and raise each one's flag. All fields are static, so
 * every caller shares one copy.
 */
package com.dranenia.ui.realvideo;

import android.os.Handler;
import android.util.Log;

import com.dranenia.config.Constants;
import com.dranenia.hy.act.ParaSetActivity;
import com.dranenia.hy.act.VideoStatusActivity;
import com.dranenia.hy.model.RecordVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

public class VideoFrames {
    /**
     * 是否是第一次接收到视频
     */
    public static volatile boolean isfirst = false;
    public static boolean isDone = false;

    public static Handler handler;


    /**
     * 是否开启语音
     */
    public static boolean beginAudio = false;
    /**
     * Grows by one entry per audiocallback until someone polls it.
     */
    public static ConcurrentLinkedQueue<byte[]> audios = new ConcurrentLinkedQueue<byte[]>();

    /**
     * 录像文件列表
     */
    public static List<RecordVideo> g_video = new ArrayList<RecordVideo>();

    /**
     * 视频数据
     */
    public static ConcurrentLinkedQueue<byte[]> video1 = new ConcurrentLinkedQueue<byte[]>();
    public static ConcurrentLinkedQueue<byte[]> video2 = new ConcurrentLinkedQueue<byte[]>();

    /**
     * One queue per stream handle, created on first use. The queues have no size limit.
     */
    public static ConcurrentMap<Integer, ConcurrentLinkedQueue<byte[]>> videoMap = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<byte[]>>();


    /**
     * 传递视频数据到java层
     */
    public static void callback(byte[] arg, int width, int height, int handle) {
        if (!isfirst) {
            isfirst = true;
        }

        if ((width != Constants.WIDTH) || (height != Constants.HEIGHT)) {
            Constants.WIDTH = width > 0 ? width : 0;
            Constants.HEIGHT = height > 0 ? height : 0;
        }

        int streamID = handle;

        ConcurrentLinkedQueue<byte[]> videoEntity = videoMap.get(streamID);
        if (videoEntity == null) {
            videoEntity = new ConcurrentLinkedQueue<byte[]>();
            // If two threads race to create the same handle's queue, putIfAbsent keeps one queue
            // and both threads add to it.
            ConcurrentLinkedQueue<byte[]> existing = videoMap.putIfAbsent(streamID, videoEntity);
            if (existing != null) {
                videoEntity = existing;
            }
        }
        videoEntity.add(arg);
    }

    /**
     * An instance method over static data, so callers must create an object first, as clearVideo
     * does. The next callback creates new queues.
     */
    public void clearVideoMap() {
        if (videoMap.size() != 0) {
            videoMap.clear();
        }
    }

    /**
     * Sets beginAudio on the first chunk. Nothing here clears it.
     */
    public static void audiocallback(byte[] arg) {
        if (!beginAudio) {
            beginAudio = true;
        }
        audios.add(arg);

    }

    // 添加录像文件
    public static void addVideo(int datasign, String videoname, long begintime, long endtime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RecordVideo entity = new RecordVideo();
        // The times arrive in seconds. Multiplying by 1000L does the math in long, so 3600 becomes
        // 3,600,000 ms. The result is formatted in the device's default time zone.
        entity.beginTime = simpleDateFormat.format(new Date(begintime * 1000L));
        entity.endTime = simpleDateFormat.format(new Date(endtime * 1000L));

        g_video.add(entity);
    }

    // 收到设备录像信息-设备信息获取
    public static void getVideoStatus(int diskId, int totalSize, int freeSize,int status,
                                      int videoId, int recordStatus, int signalStatus, int hardwareStatus,
                                      int bitRate, long beginTime, long endTime) {
        // Raises the flag, then copies the eleven values into the shared status object one at a
        // time.
        VideoStatusActivity.recStatus = true;
        VideoStatusActivity.status.diskId = diskId;
        VideoStatusActivity.status.totalSize = totalSize;
        VideoStatusActivity.status.freeSize = freeSize;
        VideoStatusActivity.status.status = status;
        VideoStatusActivity.status.videoId = videoId;
        VideoStatusActivity.status.recordStatus = recordStatus;
        VideoStatusActivity.status.signalStatus = signalStatus;
        VideoStatusActivity.status.hardwareStatus = hardwareStatus;
        VideoStatusActivity.status.bitRate = bitRate;
        VideoStatusActivity.status.beginTime = beginTime;
        VideoStatusActivity.status.endTime = endTime;
        Log.e("getPicPara", "VideoStatusActivity.status=" + VideoStatusActivity.status);
    }


    // 收到图像参数获取设备信息
    public static void getPicPara(int encodeMode, int picQuality, int bitRate, int bitRateType,
                                  int frameRate, int imageSize, int streamType, int iFrameInterval, int channelMode) {
        // Raises the flag, then copies the nine values into the shared parameter object in
        // VideoPara field order.
        ParaSetActivity.recPara = true;
        ParaSetActivity.para.encodeMode = encodeMode;
        ParaSetActivity.para.picQuality = picQuality;
        ParaSetActivity.para.bitRate = bitRate;
        ParaSetActivity.para.bitRateType = bitRateType;
        ParaSetActivity.para.frameRate = frameRate;
        ParaSetActivity.para.imageSize = imageSize;
        ParaSetActivity.para.streamType = streamType;
        ParaSetActivity.para.iFrameInterval = iFrameInterval;
        ParaSetActivity.para.channelMode = channelMode;
        Log.e("getPicPara", "ParaSetActivity.para=" + ParaSetActivity.para);
    }
}
