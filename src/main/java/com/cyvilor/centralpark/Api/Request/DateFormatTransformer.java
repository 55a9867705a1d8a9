/*
 * Converts dates to and from XML text for the Simple XML framework using two patterns. read uses
 * the full timestamp pattern when the text contains a colon and the month-day-year pattern
 * otherwise. write mirrors this: a date whose time of day is exactly midnight is written in the
 * date-only form, and any other date in the timestamp form.
 */
package com.cyvilor.centralpark.Api.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.transform.Transform;

public class DateFormatTransformer implements Transform<Date> {

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private DateFormat eventsDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());

    @Override
    public Date read(String xmlString) throws Exception {
        boolean containsTime = xmlString.contains(":");

        return containsTime ? dateFormat.parse(xmlString) : eventsDateFormat.parse(xmlString);
    }

    @Override
    public String write(Date date) throws Exception {
        return timeOfDateEqualToZero(date) ? eventsDateFormat.format(date) : dateFormat.format(date);
    }

    /**
     * Clears a second calendar, copies only the year, month and day into it, and compares the two.
     * They are equal only when hour, minute, second and millisecond are all zero.
     */
    private boolean timeOfDateEqualToZero(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        Calendar zeroTimeDate = Calendar.getInstance();
        zeroTimeDate.clear();

        zeroTimeDate.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
        zeroTimeDate.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
        zeroTimeDate.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));

        return dateCalendar.equals(zeroTimeDate);
    }
}
