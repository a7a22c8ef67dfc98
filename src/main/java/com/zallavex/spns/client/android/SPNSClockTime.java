package com.zallavex.spns.client.android;

import java.util.Calendar;

/**
 * Represents a point in time of the clock, i.e. hours and minutes. Seconds and milliseconds are
 * always assumed to be zero.
 *
 * @see SPNSEngine#enableQuietTime(SPNSQuietTime)
 */
@SuppressWarnings("unused")
public final class SPNSClockTime {

    /**
     * The hours, 0-23.
     */
    private final int hours;

    /**
     * The minutes, 0-59.
     */
    private final int minutes;

    /**
     * Construction is possible with valid hours and minutes only.
     *
     * @param hours   the hours, such that 0 <= hours < 24
     * @param minutes the minutes, such that 0 <= minutes < 60
     * @throws IllegalArgumentException if the hours or minutes are invalid
     */
    public SPNSClockTime(int hours, int minutes) {
        // Both bounds are checked, so values such as 24:00 or a negative minute are rejected.
        if (hours < 0 || hours >= 24 || minutes < 0 || minutes >= 60) {
            throw new IllegalArgumentException(
                    "The hours must be between 0 and 23, and the minutes must be between 0 and 59");
        }
        this.hours = hours;
        this.minutes = minutes;
    }

    /**
     * Construct SPNSClockTime from the total number of minutes that have passed from the start of a
     * day.
     */
    SPNSClockTime(int totalMinutes) {
        // Example: 125 total minutes gives 2 hours and 5 minutes. A value of 1440 or more gives 24
        // hours or more and throws.
        this(totalMinutes / 60, totalMinutes % 60);
    }

    SPNSClockTime(Calendar calendar) {
        this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * The number of minutes that have passed from the start of a day.
     *
     * @return in the range of [0, 1439]
     */
    int getTotalMinutes() {
        return hours * 60 + minutes;
    }

    /**
     * Returns e.g. "23:59". See the string format documentation: {@link
     * java.util.Formatter#syntax}.
     *
     * @return the time of clock represented by this object
     */
    @Override
    public String toString() {
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Check for equality.
     *
     * @return true if other is the same type and has equal hours and minutes
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || getClass() != object.getClass()) {
            return false;
        }
        SPNSClockTime that = (SPNSClockTime) object;
        return hours == that.hours && minutes == that.minutes;
    }

    @Override
    public int hashCode() {
        // Each valid time maps to its own total minute count, so hashCode stays consistent with
        // equals.
        return getTotalMinutes();
    }
}
