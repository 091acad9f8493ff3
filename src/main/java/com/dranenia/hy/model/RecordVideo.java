/*
 * Plain holder for one recorded video file's channel, name, time range and size counters, which
 * start at zero.
 */
package com.dranenia.hy.model;

/**
 * @ClassName: RecordVideo
 * @Description: 视频类
 */
public class RecordVideo {
    public String puid;
    public String channelName;
    public int channelNo;
    public String fileName;
    public String beginTime;
    public String endTime;
    /**
     * Both size counters start at 0 and nothing shown here updates them.
     */
    public double recordsize = 0;
    public double downoksize = 0;
}
