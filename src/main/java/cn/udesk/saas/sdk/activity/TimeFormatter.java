/*
 * Formats a timestamp as a chat-style label: an optional day word or date, then the caller's AM or
 * PM string, then a 12-hour "hh:mm" time. Same-year times are labelled by their day-of-year
 * distance from today. Times from another year are measured against today's midnight instead.
 * Every label text and the date pattern come from the caller.
 */
package cn.udesk.saas.sdk.activity;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * helpers for formatting the time
 */
public final class TimeFormatter {
    /**
     * 86,400,000 ms. Shifting left by one gives two days, 172,800,000 ms.
     */
    private static long ONE_DAY = 60 * 60 * 24 * 1000L;

    public static String formatRelativeTime(final long originTime, final Context context, final String amString,
            final String pmString, final String yesterday, final String dayBeforeYesterday,
            final String monthDayAndYear) {
        Calendar cal = Calendar.getInstance();
        StringBuilder timeRepresentation = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        cal.setTimeInMillis(originTime);
        int originTimeYear = cal.get(Calendar.YEAR);
        int originTimeDay = cal.get(Calendar.DAY_OF_YEAR);
        // Hour
        timeRepresentation.append(" ");
        // Calendar.AM_PM is 0 for the morning, so the first string is used before noon. The result
        // so far is " <am/pm> hh:mm", and a day part can be inserted in front of it.
        int pm = cal.get(Calendar.AM_PM);
        timeRepresentation.append((pm == 0) ? amString : pmString);
        timeRepresentation.append(" ");
        timeRepresentation.append(sdf.format(cal.getTime()));

        // Day of year
        cal.setTimeInMillis(System.currentTimeMillis());
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        int currentTimeYear = cal.get(Calendar.YEAR);
        if (originTimeYear != currentTimeYear) {
            // now we don't need to dig into details (days and hours)
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            if (cal.getTimeInMillis() - originTime <= ONE_DAY) {
                timeRepresentation.insert(0, yesterday);
            } else if (cal.getTimeInMillis() - originTime <= ONE_DAY << 1) {
                timeRepresentation.insert(0, dayBeforeYesterday);
            } else {
                sdf.applyLocalizedPattern(monthDayAndYear);
                timeRepresentation.insert(0, sdf.format(new Date(originTime)));
            }
        } else {
            if (originTimeDay != currentDay) {
                // A difference of 0 keeps only the time. Any other difference, including a
                // negative one for a later day, falls to the full date.
                switch (currentDay - originTimeDay) {
                    case 2:
                        timeRepresentation.insert(0, dayBeforeYesterday);
                        break;
                    case 1:
                        timeRepresentation.insert(0, yesterday);
                        break;
                    case 0:
                        break;
                    default:
                        // Older days are shown with the full date pattern
                        sdf.applyLocalizedPattern(monthDayAndYear);
                        timeRepresentation.insert(0, sdf.format(new Date(originTime)));
                        break;
                }
            }
        }
        return timeRepresentation.toString();
    }
}
