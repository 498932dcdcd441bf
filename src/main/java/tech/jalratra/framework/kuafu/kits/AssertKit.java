/*
 * Argument checks that throw AssertException when a condition fails. Every check funnels into
 * state, which builds the message from a template and parameters. Each specific check replaces a
 * null template with its own fixed tip, and the one-argument overloads pass a null template to get
 * that tip.
 */
package tech.jalratra.framework.kuafu.kits;

import cn.hutool.core.lang.Assert;

import java.util.Date;

/**
 * 断言工具
 */
public class AssertKit {
    /**
     * Used only when state itself is called with a null template, since every other check replaces
     * null first.
     */
    private static final String defaultTip = "参数无效";

    public static final String nullTip = "参数不允许有值";
    public static final String notNullTip = "参数不允许为null";
    public static final String notblankTip = "参数不允许为空字符串";
    public static final String dateValidTip = "参数中的日期范围无效";
    public static final String numberValidTip = "数值必须大于0";

    public static void state(boolean conditions, String errorTipTemplate, Object... templateParams) {
        if (!conditions) {
            if (errorTipTemplate == null) {
                throw new AssertException(defaultTip);
            }
            // The template is formatted with StringKit.format using the given parameters, so the
            // message can include values from the call.
            throw new AssertException(StringKit.format(errorTipTemplate, templateParams));
        }
    }

    public static void notNull(Object value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = notNullTip;
        }
        AssertKit.state(value != null, errorTipTemplate, templateParams);
    }

    public static void notNull(Object value) {
        AssertKit.notNull(value, null);
    }

    public static void isNull(Object value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = nullTip;
        }
        AssertKit.state(value == null, errorTipTemplate, templateParams);
    }

    public static void isNull(Object value) {
        AssertKit.isNull(value, null);
    }

    /**
     * 非空字符串
     */
    public static void notBlank(String value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = notblankTip;
        }
        // Passes only when StringKit.isNotBlank accepts the value.
        AssertKit.state(StringKit.isNotBlank(value), errorTipTemplate, templateParams);
    }

    public static void notBlank(String value) {
        AssertKit.notBlank(value, null);
    }

    /*日期范围校验*/
    public static void dateValid(Date startDate, Date endDate, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = dateValidTip;
        }
        // Both dates must be present and the end must not precede the start; equal instants pass,
        // for example when start and end are both 1000 ms.
        AssertKit.state(startDate != null && endDate != null && endDate.getTime() >= startDate.getTime(), errorTipTemplate, templateParams);
    }

    public static void dateValid(Date startDate, Date endDate) {
        AssertKit.dateValid(startDate, endDate, null);
    }

    /*数字类型大于0校验*/
    public static void valid(Integer value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = numberValidTip;
        }
        // Null, zero and negative values all fail; 1 is the smallest passing Integer.
        AssertKit.state(value != null && value > 0, errorTipTemplate, templateParams);
    }

    public static void valid(Integer value) {
        AssertKit.valid(value, null);
    }

    public static void valid(Long value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = numberValidTip;
        }
        // Same rule for Long: null, 0L and negatives fail.
        AssertKit.state(value != null && value > 0, errorTipTemplate, templateParams);
    }

    public static void valid(Long value) {
        AssertKit.valid(value, null);
    }

    /*数字类型大于0校验*/
    public static void valid(Double value, String errorTipTemplate, Object... templateParams) {
        if (errorTipTemplate == null) {
            errorTipTemplate = numberValidTip;
        }
        // NaN also fails, because NaN > 0 is false; 0.0001 passes.
        AssertKit.state(value != null && value > 0, errorTipTemplate, templateParams);
    }

    public static void valid(Double value) {
        AssertKit.valid(value, null);
    }

    /**
     * Calls hutool's Assert.notNull on null, which throws hutool's IllegalArgumentException rather
     * than AssertException.
     */
    public static void main(String[] args) {
        String value = null;
        Assert.notNull(value);
    }
}
