package com.cyvilor.centralpark.Events;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps SimpleDateFormat and puts a dot after a shortened month name, so "EEEE, MMM d" renders as
 * "Saturday, Mar. 15". A month whose short name is its whole name, such as May, gets no dot.
 */
public class ShortMonthNameWithDotsDateFormat extends DateFormat {

    private DateFormat simpleDateFormatter;
    private DateFormatSymbols symbols;

    public ShortMonthNameWithDotsDateFormat(String format, Locale locale) {
        simpleDateFormatter = new SimpleDateFormat(format.trim(), locale);
        symbols = DateFormatSymbols.getInstance(locale);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
        FieldPosition monthPosition = new FieldPosition(DateFormat.MONTH_FIELD);
        StringBuffer formattedBuffer = simpleDateFormatter.format(date, stringBuffer, monthPosition);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        String shortMonth = symbols.getShortMonths()[month];
        String monthText = formattedBuffer.substring(monthPosition.getBeginIndex(), monthPosition.getEndIndex());

        if (monthText.equals(shortMonth) && !shortMonth.equals(symbols.getMonths()[month])) {
            formattedBuffer.insert(monthPosition.getEndIndex(), '.');
        }

        return formattedBuffer;
    }

    @Override
    public Date parse(String s, ParsePosition parsePosition) {
        return simpleDateFormatter.parse(s, parsePosition);
    }

}
