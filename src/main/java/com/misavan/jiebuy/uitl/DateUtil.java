/*
 * Static date helpers built on SimpleDateFormat and Calendar with the default locale and time
 * zone: formatting millis or Date values, parsing loosely shaped date strings, comparing two times
 * against a duration, computing age and a constellation from a birth timestamp, and turning a
 * login time into an elapsed-time label. Each call creates its own formatter, so no formatter is
 * shared between threads. The string-to-string format chains a parse and a format.
 */
package com.misavan.jiebuy.uitl;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 格式化时间
     *
     * @param config "yyyy-MM-dd HH:mm:ss"
     */
    public static String format(long milliseconds, String config) {
        String s = "";
        // Zero counts as "no time" and gives an empty string instead of the epoch.
        if (milliseconds == 0) {
            return "";
        } else {
            Format df = new SimpleDateFormat(config);
            Date d = new Date(milliseconds);
            s = df.format(d);
        }
        return s;
    }

    /**
     * 字符串转时间
     */
    public static Date strToDate(String d) {
        if (d == null) {
            return null;
        }
        Date date = null;
        String config = "yyyy-MM-dd HH:mm:ss";

        // The pattern follows the string's shape: the part before the first space picks "-" or "/"
        // and one to three fields, and with exactly one space the time part adds one to three
        // colon fields. Example: three slash fields and two colon fields give "yyyy/MM/dd HH:mm".
        String allStr[] = d.split(" ");

        String dateStr[];
        String token = "-";
        if (allStr[0].indexOf("/") != -1) {
            token = "/";
        }
        dateStr = allStr[0].split(token);

        if (dateStr.length == 1) {
            config = "yyyy";
        } else if (dateStr.length == 2) {
            config = "yyyy" + token + "MM";
        } else if (dateStr.length == 3) {
            config = "yyyy" + token + "MM" + token + "dd";
        }

        if (allStr.length == 2) {
            token = ":";
            String timeStr[] = allStr[1].split(token);
            if (timeStr.length == 1) {
                config += " HH";
            } else if (timeStr.length == 2) {
                config += " HH:mm";
            } else if (timeStr.length == 3) {
                config += " HH:mm:ss";
            }
        }

        SimpleDateFormat df = new SimpleDateFormat(config);
        try {
            date = df.parse(d);
            System.out.println(date + "---");
        } catch (ParseException e) {
            // Input that does not match returns null after the stack trace.
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 判断两个时间间隔时长
     *
     * @return 0 间隔不小于durtion 1 间隔小于durtion 2 afterDateTime不晚于beginDateTime 3 解析错误
     */
    public static int compareToDateTime(String afterDateTime,
                                        String beginDateTime, long durtion, String timeformat) {
        int state = 3;
        SimpleDateFormat fmt = new SimpleDateFormat(timeformat);
        try {
            java.util.Date date1 = fmt.parse(afterDateTime);
            java.util.Date date2 = fmt.parse(beginDateTime);
            // durtion is in milliseconds. Example with "HH:mm": after "10:30" and begin "10:00"
            // with durtion 3,600,000 differ by 1,800,000 ms, giving 1; equal times give 2; a parse
            // failure keeps 3.
            if (date1.getTime() > date2.getTime()) {

                if (date1.getTime() - date2.getTime() >= durtion) {
                    state = 0;
                } else {
                    state = 1;
                }
            } else {
                state = 2;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return state;
    }

    public static String format(String d, String oldConfig, String newConfig) {
        if (d == null) {
            return "";
        }
        SimpleDateFormat df = new SimpleDateFormat(oldConfig);
        Date date = null;
        try {
            date = df.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing failed, date is still null and format(Date, ...) returns an empty string.
        return format(date, newConfig);
    }

    /**
     * 格式化时间
     *
     * @param config "yyyy-MM-dd HH:mm:ss"
     */
    public static String format(Date d, String config) {
        String s = "";
        if (d == null) {
            return "";
        } else {
            Format df = new SimpleDateFormat(config);
            s = df.format(d);
        }
        return s;
    }

    /**
     * 获取年龄
     */
    public static int getAge(long birthDay) throws Exception {
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTimeInMillis(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts from the year difference and subtracts one if this year's birthday has not yet
        // come; e.g. today month index 2 day 10 against birth month index 2 day 15 gives one less.
        // A birth time in the future is clamped to 0.
        int age = yearNow - yearBirth;

        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }

        if (age < 0)
            age = 0;

        return age;
    }

    /**
     * Thirteen entries: index m−1 is the sign before the cut-off day in month m and index m the
     * sign from it on, so the last repeats the first to cover late December.
     */
    private static final String[] constellationArr = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    // 下面我们通过对应日期来推算星座：
    private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23,
            22};

    // 时间戳获取星座
    public static String getConstellation(long birthDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthDay);
        // Calendar months are 0-based, so one is added to get 1–12 for the lookup.
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        return getConstellation(monthBirth, dayOfMonthBirth);
    }

    // 根据月日获取星座
    public static String getConstellation(int month, int day) {
        // month must be 1–12 or the index is out of range. Example: month 1 day 19 is before
        // cut-off 20, giving index 0; day 20 gives index 1; month 12 day 22 reaches cut-off 22,
        // giving index 12.
        return day < dayArr[month - 1] ? constellationArr[month - 1] : constellationArr[month];
    }

    /**
     * 获取距登录时间的描述
     */
    public static String getLoginTimeStr(long serverdec, long loginTime) {
        if (loginTime <= 0) {
            return "";
        }
        long day, hour, min, sec;

        Date now = new Date();
        // serverdec is subtracted from the device clock so the elapsed time l is measured on the
        // same clock as loginTime.
        now.setTime(now.getTime() - serverdec);
        long l = now.getTime() - loginTime;

        // Only the largest non-zero unit is reported; e.g. l = 5,400,000 ms (90 minutes) gives day
        // 0 and hour 1, so the one-hour label. Over 30 days is capped at the 30-day label.
        day = l / (1000 * 60 * 60 * 24);
        if (day > 0) {
            if (day > 30) {
                return "30天前";
            } else {
                return day + "天前";
            }
        }

        hour = (l / (60 * 60 * 1000) - day * 24);
        if (hour > 0) {
            return hour + "小时前";
        }
        min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        if (min > 0) {
            return min + "分钟前";
        }

        // Under a minute, or negative when loginTime is ahead of the adjusted clock, every unit is
        // zero or less and the within-a-minute label is returned; sec never changes the result.
        sec = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);

        if (sec > 0) {
            return "1分钟内";
        }
        return "1分钟内";
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(long time) {
        // Compares calendar days in the default time zone, not a 24-hour window.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String d1 = sdf.format(new Date(time));
        String d2 = sdf.format(new Date());
        return d1.equals(d2);
    }

}
