package tech.jalratra.framework.kuafu.kits;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 日期工具
 */
public class DateKit {

    /**
     * Formats the date with the pattern, e.g. "yyyyMMdd".
     *
     * @param date    日期
     * @param pattern 格式
     * @return 格式化后的文本
     */
    public static String format(Date date, String pattern) {
        return DateUtil.format(date, pattern);
    }

    /**
     * Parses date or date-time text ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss" and the other common
     * forms); null or blank text gives null.
     *
     * @param text 日期文本
     * @return 日期
     */
    public static Date parseDate(String text) {
        DateTime dateTime = DateUtil.parse(text);
        // toJdkDate returns a plain java.util.Date rather than hutool's DateTime. A null parse
        // result stays null.
        return dateTime == null ? null : dateTime.toJdkDate();
    }
}
