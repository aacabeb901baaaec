/*
 * Gives today's day of the year, from 1, in the default time zone.
 */
package com.tormevex.sdk.common.time;

import java.util.Calendar;

public class TimeUtils {
    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
