/*
 * Keeps recorded-video results in one static ArrayList that lives as long as the process, not as
 * long as any instance of the activity.
 */
package com.dranenia.hy.act;

import android.app.Activity;

import com.dranenia.hy.model.RecordVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像查询页面。videoList 由 RespXmlHelper.getRecordVideoList 填充。
 */
public class VideoQueryActivity extends Activity {
	public static List<RecordVideo> videoList = new ArrayList<RecordVideo>();
}
