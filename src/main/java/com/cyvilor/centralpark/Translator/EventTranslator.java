/*
 * Maps an Event to ContentValues and back from a Cursor row read by position. On write, the date
 * and the start time are merged into one date string in EventsContract.dateFormat, and the start
 * time is also stored separately as text. On read, that date string is parsed with the same
 * format, and a parse failure leaves the date unset instead of throwing.
 */
package com.cyvilor.centralpark.Translator;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvilor.centralpark.Data.contract.EventsContract;
import com.cyvilor.centralpark.Data.model.Event;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventTranslator implements DataTranslator<Event> {

    /**
     * Parses 12-hour start times such as "07:30 PM"; the US locale keeps the AM/PM markers the
     * same whatever the device language.
     */
    private static DateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    @Override
    public ContentValues toContentValues(Event event) {
        ContentValues values = new ContentValues();
        if (event.getEventId() != null) {
            values.put("_id", event.getEventId());
        }

        if (event.getDate() != null) {
            // The date key is written only when a date exists; a missing start time still gives a
            // date string, set to midnight.
            values.put("date", getDateStringFromDateAndStartTime(event.getDate(), event.getStartTime()));
        }

        if (event.getStartTime() != null) {
            values.put("startTime", event.getStartTime());
        }

        if (event.getEndTime() != null) {
            values.put("endTime", event.getEndTime());
        }

        if (event.getUrl() != null) {
            values.put("url", event.getUrl());
        }
        if (event.getTitle() != null) {
            // The title goes into the "name" column, which fromCursor reads back from column 1.
            values.put("name", event.getTitle());
        }

        if (event.getDescription() != null) {
            values.put("description", event.getDescription());
        }

        if (event.getLocationText() != null) {
            values.put("locationText", event.getLocationText());
        }

        return values;
    }

    private String getDateStringFromDateAndStartTime(Date date, String startTime) {
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);

        // If we have a start time, apply it to the date
        // Or apply 00:00 MidNight to the date.
        if (startTime == null) {
            // Only hour and minute are set, so seconds and milliseconds come from the original
            // date. Example: June 5 with start "02:15 PM" is stored as June 5 at 14:15.
            calendarDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarDate.set(Calendar.MINUTE, 0);

        } else {
            try {
                Calendar calendarTime = Calendar.getInstance();
                Date time = timeFormat.parse(startTime);
                calendarTime.setTime(time);
                calendarDate.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
                calendarDate.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
            } catch (ParseException e) {
                // Don't blow up on bad time, keep the date's own time.
            }
        }

        return EventsContract.dateFormat.format(calendarDate.getTime());
    }


    @Override
    public Event fromCursor(Cursor cursor) {
        Event event = new Event();
        event.setEventId(cursor.getInt(0));
        event.setTitle(cursor.getString(1));

        try {
            // Column 2 must hold text in EventsContract.dateFormat; otherwise setDate is skipped.
            event.setDate(EventsContract.dateFormat.parse(cursor.getString(2)));
        } catch (ParseException e) {
            // Ignore.
        }

        event.setStartTime(cursor.getString(3));
        event.setEndTime(cursor.getString(4));
        event.setUrl(cursor.getString(5));
        event.setDescription(cursor.getString(6));
        event.setLocationText(cursor.getString(7));
        return event;
    }
}
