/*
 * Holds a visitor's public profile and the time the visit was recorded, and turns that time into a
 * relative label. Fields are package-private and have getters and setters. getCreatedDateStr
 * passes visitorCreatetime to the static transferPubTime, which compares it with the device clock
 * in whole seconds. Because the label depends on the current time, two calls can return different
 * text for the same object.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * 访客
 *
 */
public class Visitor implements Serializable {

    /**
     * An explicit value, so serialized forms stay compatible as long as this number and the field
     * layout are kept.
     */
    private static final long serialVersionUID = -7385400335712934115L;

    /**
     * @Fields id 主键
     */
    long id;

    /**
     * @Fields visitor 访客
     */
    long visitorId;

    /**
     * @Fields visitorCreatetime 创建时间
     */
    long visitorCreatetime;

    /**
     * @Fields中文名
     */
    String name;

    /**
     * @Fields 登录 id
     */
    long loginId;

    /**
     * @Fields 签名
     */
    String signature;

    /**
     * @Fields 电话
     */
    String phone;

    /**
     * @Fields 性别
     */
    String sexCode;

    /**
     * @Fields logoId 头像id
     */
    String logoId;

    /**
     * @Fields 等级
     */
    int level;

    /**
     * @Fields 邮箱
     */
    String email;

    /**
     * @Fields 成长值
     */
    int growthVal;

    /**
     * @Fields cons 消费者
     */
    int cons;

    /**
     * @Fields credit 信誉度
     */

    int credit;
    /**
     * @Fields age 年龄
     */
    int age;
    /**
     * @Fields birthday 生日
     */
    long birthday;

   
    private long dis;
    
    public long getDis() {
		return dis;
	}

	public void setDis(long dis) {
		this.dis = dis;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getVisitorId() {
        return visitorId;
    }

    public void setVisitorId(long visitorId) {
        this.visitorId = visitorId;
    }

    public long getVisitorCreatetime() {
        return visitorCreatetime;
    }

    public void setVisitorCreatetime(long visitorCreatetime) {
        this.visitorCreatetime = visitorCreatetime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSexCode() {
        return sexCode;
    }

    public void setSexCode(String sexCode) {
        this.sexCode = sexCode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCons() {
        return cons;
    }

    public void setCons(int cons) {
        this.cons = cons;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public int getGrowthVal() {
        return growthVal;
    }

    public void setGrowthVal(int growthVal) {
        this.growthVal = growthVal;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCreatedDateStr() {
    	String s;
        // Zero is treated as unset and gives an empty string, instead of a label measured from the
        // epoch that would count many thousands of days.
        if (visitorCreatetime == 0) {
            s = "";
        } else {
            s = transferPubTime(visitorCreatetime);

        }
        return s;
    }

    /**
     * Expects time in epoch milliseconds. Both times are truncated to whole seconds before
     * subtracting, so differences under a second disappear. Together the five branches cover every
     * possible difference, so the initial empty string is always replaced.
     */
    public static String transferPubTime(long time) {
        String pubTimeStr = "";
        long pubTime = time / 1000;
        long currentTime = System.currentTimeMillis() / 1000;

        if (currentTime - pubTime >= 0 && currentTime - pubTime < 60) {
            // Under a minute shows seconds, e.g. a difference of 45 s gives "45秒前".
            pubTimeStr = (currentTime - pubTime) + "秒前";
        } else if (currentTime - pubTime >= 60 && currentTime - pubTime < 60 * 60) {
            // Integer division rounds down: 90 s gives "1分钟前" and 3599 s gives "59分钟前".
            pubTimeStr = (currentTime - pubTime) / 60 + "分钟前";
        } else if (currentTime - pubTime >= 60 * 60 && currentTime - pubTime < 60 * 60 * 24) {
            // For example, 7200 s gives "2小时前".
            pubTimeStr = (currentTime - pubTime) / (60 * 60) + "小时前";
        } else if (currentTime - pubTime >= 60 * 60 * 24) {
            // There is no upper limit, so old entries keep counting in days, e.g. 200000 s / 86400
            // gives "2天前".
            pubTimeStr = (currentTime - pubTime) / (60 * 60 * 24) + "天前";
        } else if (currentTime - pubTime < 0) {
            // Reached only when time is later than the device clock. A new formatter is made on
            // each call and uses the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
            // DateFormat.format(Object) takes the Long as epoch milliseconds, so the absolute
            // month and day are shown.
            pubTimeStr = simpleDateFormat.format(time);
        }
        return pubTimeStr;
    }
}
