package com.cyvilor.centralpark.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Week numbers come from Calendar.WEEK_OF_YEAR, so they depend on the calendar's first day of week
 * and its minimal days in the first week.
 */
public abstract class CalendarUtility {

    private static int daysInWeek = 7;

    @Deprecated
    public static String getDayOfMonthSuffix(int n) {
        // 11, 12 and 13 end in 1, 2 and 3 but still take "th", giving 11th next to 21st.
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Lists the week-of-year numbers from the week that holds the 1st to the week that holds the
     * month's last day.
     */
    public static List<Integer> getWeeksInMonth(Calendar calendar) {
        List<Integer> weeks = new ArrayList<>();
        int firstWeekOfMonth = getFirstWeekOfMonth(calendar);
        int lastWeekOfMonth = getLastWeekOfMonth(calendar);

        // Only the year is set and every other field is cleared, so setting WEEK_OF_YEAR lands on
        // the first day of that week.
        Calendar clone = cloneAndClearAllButYear(calendar);

        // Set the first week of the month
        clone.set(Calendar.WEEK_OF_YEAR, firstWeekOfMonth);

        int currentWeek = firstWeekOfMonth;
        // December's last week can be week 1 of the next year, so this runs until that week is in.
        while (!weeks.contains(lastWeekOfMonth)) {
            weeks.add(currentWeek);

            // Increment by a week.
            clone.add(Calendar.WEEK_OF_YEAR, 1);
            // The week number is read back from the calendar rather than incremented, so it
            // follows the calendar's own numbering.
            currentWeek = clone.get(Calendar.WEEK_OF_YEAR);
        }

        return weeks;
    }

    /**
     * Returns day-of-month numbers as text, seven per week, including days of neighbouring months
     * that share a week. With Sunday-first weeks and a month starting on Wednesday, the list
     * begins with the last three days of the previous month.
     */
    public static List<String> getDaysInMonth(Calendar toUse, boolean isWeek) {
        List<String> days = new ArrayList<>();

        List<Integer> weeks = getWeeksInMonth(toUse);
        if (isWeek) {
            // In week mode only the seven days of the week holding toUse are returned.
            weeks = Arrays.asList(toUse.get(Calendar.WEEK_OF_YEAR));
        }

        Calendar clone = getFirstDayInGrid(toUse, isWeek);

        // The weeks follow one another, so the days simply run on from the first one.
        for (int week : weeks) {
            // Add the days for this week.
            for (int dayOfWeek = 1; dayOfWeek <= daysInWeek; dayOfWeek++) {
                days.add(String.valueOf(clone.get(Calendar.DAY_OF_MONTH)));
                clone.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return days;
    }

    /**
     * Works like getDaysInMonth but returns Calendars. Each day is a clone, so the later add calls
     * don't change entries already in the list.
     */
    public static List<Calendar> getDatesInMonth(Calendar toUse, boolean isWeek) {
        List<Calendar> dates = new ArrayList<>();

        List<Integer> weeks = getWeeksInMonth(toUse);
        if (isWeek) {
            weeks = Arrays.asList(toUse.get(Calendar.WEEK_OF_YEAR));
        }

        Calendar clone = getFirstDayInGrid(toUse, isWeek);

        // The weeks follow one another, so the days simply run on from the first one.
        for (int week : weeks) {
            // Add the days for this week.
            for (int dayOfWeek = 0; dayOfWeek < daysInWeek; dayOfWeek++) {
                dates.add((Calendar) clone.clone());
                clone.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return dates;
    }

    /**
     * Midnight of the first day of the week that holds toUse, or, for a month, of the week that
     * holds its 1st. Found from the dates, as week 1 can be the last week of December.
     */
    private static Calendar getFirstDayInGrid(Calendar toUse, boolean isWeek) {
        Calendar day = (Calendar) toUse.clone();
        if (!isWeek) {
            day.set(Calendar.DAY_OF_MONTH, 1);
        }
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        Calendar firstDay = cloneAndClearAllButYear(day);
        firstDay.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return firstDay;
    }

    /**
     * Only the year is taken from toUse. The time zone and locale come from the defaults used by
     * Calendar.getInstance.
     */
    private static Calendar cloneAndClearAllButYear(Calendar toUse) {
        int year = toUse.get(Calendar.YEAR);
        Calendar firstDayOfYear = Calendar.getInstance();
        firstDayOfYear.clear();
        firstDayOfYear.set(Calendar.YEAR, year);

        return firstDayOfYear;
    }

    /**
     * Works on a clone, so selectedDate is left unchanged. Stepping back from week 1 gives the
     * last week of the previous year, such as 52 or 53.
     */
    public static int getPreviousWeek(Calendar selectedDate) {
        Calendar firstDayOfMonth = (Calendar) selectedDate.clone();

        // Step back one week.
        firstDayOfMonth.add(Calendar.WEEK_OF_YEAR, -1);

        return firstDayOfMonth.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getNextWeek(Calendar selectedDate) {
        Calendar nextWeek = (Calendar) selectedDate.clone();

        // Step forward one week.
        nextWeek.add(Calendar.WEEK_OF_YEAR, 1);

        return nextWeek.get(Calendar.WEEK_OF_YEAR);
    }

    @SuppressWarnings("WeakerAccess")
    public static int getWeekBeforeStartOfMonth(Calendar monthDate) {
        Calendar firstDayOfMonth = (Calendar) monthDate.clone();
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Step back one week from the first day of the month.
        firstDayOfMonth.add(Calendar.DAY_OF_YEAR, -daysInWeek);

        return firstDayOfMonth.get(Calendar.WEEK_OF_YEAR);
    }

    @SuppressWarnings("WeakerAccess")
    public static int getWeekAfterEndOfMonth(Calendar monthDate) {
        Calendar lastDayOfMonth = (Calendar) monthDate.clone();
        // Going through the 1st avoids the month-length clamp. From 31 January, adding a month
        // directly would give the end of February, and subtracting a day would then land on the
        // wrong date.
        lastDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);

        // Move to the last day of the month.
        lastDayOfMonth.add(Calendar.MONTH, 1);
        lastDayOfMonth.add(Calendar.DAY_OF_MONTH, -1);

        // Now advance forward one week.
        lastDayOfMonth.add(Calendar.WEEK_OF_YEAR, 1);
        return lastDayOfMonth.get(Calendar.WEEK_OF_YEAR);
    }

    @SuppressWarnings("WeakerAccess")
    public static int getFirstWeekOfMonth(Calendar monthOfYear) {
        Calendar clone = (Calendar) monthOfYear.clone();

        // Set the day to the first of the month.
        clone.set(Calendar.DAY_OF_MONTH, 1);
        // The caller's calendar is left unchanged because only the clone is modified.
        return clone.get(Calendar.WEEK_OF_YEAR);
    }

    @SuppressWarnings("WeakerAccess")
    public static int getLastWeekOfMonth(Calendar monthOfYear) {
        Calendar clone = (Calendar) monthOfYear.clone();

        // Set the day to the first of the month.
        clone.set(Calendar.DAY_OF_MONTH, 1);

        // Now move to the last day of the month.
        clone.add(Calendar.MONTH, 1);
        clone.add(Calendar.DATE, -1);
        return clone.get(Calendar.WEEK_OF_YEAR);
    }

}
