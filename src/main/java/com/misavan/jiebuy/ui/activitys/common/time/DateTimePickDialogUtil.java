/*
 * Each call to dateTimePicKDialog inflates fresh pickers and stores them in the fields the confirm
 * handler reads. It seeds them from initDateTime through DateUtil.strToDate and applies minDate
 * only if it is positive. It then shows the dialog at once. The initial string and setMinDate must
 * therefore be in place before that call, while the callback may still be set up to the moment of
 * the click.
 */
package com.misavan.jiebuy.ui.activitys.common.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.xjwifi.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框。初始时间取构造时给的字符串（"yyyy-MM-dd HH:mm[:ss]"，为空或无法解析时取当前时间）。
 * 点"设置"时结果为 "yyyy-MM-dd HH:mm"（只选日期时为 "yyyy-MM-dd"），写入 inputDate（不为空时）并回调
 * ChangeByBeginTime；点"取消"什么也不做。
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;
	/**
	 * 0 means no lower bound, because only positive values reach the picker.
	 */
	private long minDate = 0;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ChangeByBeginTime changeByBeginTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 最早可选的日期（毫秒）
	 */
	public void setMinDate(long minDate) {
		this.minDate = minDate;
	}

	public void setChangeByBeginTime(ChangeByBeginTime changeByBeginTime) {
		this.changeByBeginTime = changeByBeginTime;
	}

	/**
	 * 弹出对话框
	 *
	 * @param inputDate 选好后显示结果的控件，可为空
	 * @param onlyDate  只选日期
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate, final boolean onlyDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		Calendar calendar = Calendar.getInstance();
		Date date = DateUtil.strToDate(initDateTime);
		// A null parse result leaves the calendar at the current time.
		if (date != null) {
			calendar.setTime(date);
		}
		if (minDate > 0) {
			datePicker.setMinDate(minDate);
		}
		// Calendar months are 0-based like DatePicker's, so no shift is needed here. No change
		// listener is passed because the values are read on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The time picker is still seeded in date-only mode, but it is hidden and its value is
		// unused.
		if (onlyDate) {
			timePicker.setVisibility(View.GONE);
		}

		// show() runs here, so the returned dialog is already visible.
		return new AlertDialog.Builder(activity).setTitle(onlyDate ? "选择日期" : "选择时间")
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// getMonth is 0-based, hence +1: month index 2 and day 5 format as -03-05,
						// and hour 9 with minute 7 adds " 09:07".
						String time = String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth());
						if (!onlyDate) {
							time += String.format(Locale.CHINA, " %02d:%02d", timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						}
						if (inputDate != null) {
							inputDate.setText(time);
						}
						// Read at click time, so the listener may be set after the dialog is shown.
						if (changeByBeginTime != null) {
							changeByBeginTime.result(time);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public interface ChangeByBeginTime {
		public void result(String time);
	}
}
