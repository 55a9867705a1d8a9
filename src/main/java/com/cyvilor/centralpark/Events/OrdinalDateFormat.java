/*
 * Formats dates with SimpleDateFormat. For a US-locale pattern ending in the day field, it also
 * appends an English ordinal suffix such as "st" or "nd" after the day number. Parsing is handed
 * to the same SimpleDateFormat unchanged.
 */
package com.cyvilor.centralpark.Events;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrdinalDateFormat extends DateFormat {

    private String format;
    private Locale locale;
    private DateFormat simpleDateFormatter;

    public OrdinalDateFormat(String format, Locale locale) {

        // The pattern is trimmed so that trailing spaces do not stop canFormat from seeing the
        // final "d".
        this.format = format.trim();
        this.locale = locale;

        simpleDateFormatter = new SimpleDateFormat(this.format, this.locale);

    }

    @Override
    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {

        StringBuffer formattedBuffer = simpleDateFormatter.format(date, stringBuffer, fieldPosition);

        if (canFormat()) {
            String ordinal = getOrdinalForDate(date);
            formattedBuffer = formattedBuffer.append(ordinal);
        }

        return formattedBuffer;

    }

    @Override
    public Date parse(String s, ParsePosition parsePosition) {
        return simpleDateFormatter.parse(s, parsePosition);
    }

    private boolean canFormat() {
        // The locale is compared by identity with the Locale.US constant. Any other locale, or a
        // pattern ending in another field, gets no suffix.
        return (locale == Locale.US && format.endsWith("d"));
    }

    private String getOrdinalForDate(Date date) {

        String suffix;
        int day = getDayForDate(date);

        // Eleven to thirteen take "th" whatever their last digit, so 12 gives "12th". By contrast,
        // 22 falls to the switch, where 22 % 10 = 2 gives "22nd".
        if (day >= 11 && day <= 13) {
            suffix = "th";
        } else {

            switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }

        }

        return suffix;

    }

    private int getDayForDate(Date date) {
        // Reads the day of month in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

}
