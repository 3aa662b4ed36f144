package com.garnedor.hussar.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the platform's DateUtil: only the members this project calls.
 */
public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
