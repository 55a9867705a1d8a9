/*
 * Formats a Date as an elapsed duration, not as a clock time. The pattern runs in GMT, so a Date
 * built from a millisecond count shows that count's hours, minutes and seconds. For patterns
 * starting with H or m, leading zeros and colons are stripped. Parsing is passed unchanged to the
 * same formatter.
 */
package com.cyvilor.centralpark.Utility;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DurationFormat extends DateFormat {
    private DateFormat simpleDateFormatter;
    private String format;

    public DurationFormat(String format) {
        this.format = format.trim();
        simpleDateFormatter = new SimpleDateFormat(this.format, Locale.US);
        simpleDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        StringBuffer formatted = simpleDateFormatter.format(date, stringBuffer, fieldPosition);

        // Remove leading zeroes until we hit a non-zero, non-colon digit
        if (canFormat()) {
            formatted = removeLeadingZeroes(formatted);
        }

        return formatted;
    }

    @Override
    public Date parse(String s, ParsePosition parsePosition) {
        return simpleDateFormatter.parse(s, parsePosition);
    }

    private boolean canFormat() {
        return format.startsWith("H") || format.startsWith("m");
    }

    private StringBuffer removeLeadingZeroes(StringBuffer formatted) {
        int index = findIndexOfFirstNonZeroDigit(formatted);
        formatted.delete(0, index);
        return formatted;
    }

    /**
     * If every character is 0 or a colon, the loop never breaks and index stays 0, so nothing is
     * removed: "00:00:00" is kept whole.
     */
    private int findIndexOfFirstNonZeroDigit(StringBuffer formatted) {
        String leadingItemsToRemove = new String(new char[] {'0', ':'});

        int index = 0;
        for (int i = 0; i < formatted.length(); i++) {
            String character = String.valueOf(formatted.charAt(i));
            if (leadingItemsToRemove.contains(character)) {
                continue;
            }

            index = i;
            break;
        }
        return index;
    }
}
