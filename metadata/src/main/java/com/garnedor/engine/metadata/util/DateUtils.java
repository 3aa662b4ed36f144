/*
 * Gives the current time and parses date strings. Parsing tries three fixed patterns from most to
 * least detailed and returns the first strict match, or throws EngineException with the original
 * input appended.
 */
package com.garnedor.engine.metadata.util;

import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 可识别的日期格式，按顺序尝试
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * 字符串转日期，格式为 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd
     */
    public static Date convertStringToDate(String str) throws EngineException {
        String value = str.trim();
        // Order matters because parse may stop before the end of the text. If the date-only
        // pattern were tried first, a string with a time would match it and lose the time.
        for (String pattern : PATTERNS) {
            // A new formatter for each attempt, since SimpleDateFormat is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        throw new EngineException(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(),
                EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getMessage() + "日期格式不正确:" + str);
    }
}
