package com.zallavex.spns.client.android;

import java.util.Calendar;

/**
 * This class represents the quiet-time for the device.
 * A time interval is defined, and push messages will be silenced during
 * this time.
 */
public final class SPNSQuietTime {
    private final SPNSClockTime start;
    private final SPNSClockTime end;

    /**
     * Constructs a new instance with the given parameters. Push messages will be silenced
     * between {@code start} and {@code end}. The end of the interval must always follow the
     * beginning of the interval, treated cyclically, i.e. if {@code start} is below {@code end}
     * (for example: 7:00 AM - 8:00 PM), the quiet time is between {@code start} and {@code end};
     * otherwise, if {@code start} is above {@code end} (for example: 10:00 PM - 6:00 AM), the quiet
     * time is between {@code start} and {@code end} if treated cyclically, i.e. times between 10 PM
     * and midnight, and between midnights and the 6 AM of the next day.
     *
     * @param start Start of the quiet time interval. Can be any time of day.
     * @param end   End of the quiet time interval. Can be any time of day.
     * @throws IllegalArgumentException Either {@code start} or {@code end} is {@code null}, or
     *                                  both are {@code null}.
     */
    public SPNSQuietTime(SPNSClockTime start, SPNSClockTime end) {
        if (start == null || end == null) {
            throw new IllegalArgumentException("The arguments cannot be null");
        }
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the beginning of the quiet-time interval.
     *
     * @return the beginning of the quiet-time interval.
     */
    public SPNSClockTime getStart() {
        return start;
    }

    /**
     * Returns the end of the quiet-time interval.
     *
     * @return the end of the quiet-time interval.
     */
    public SPNSClockTime getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = true;
        if (this != object) {
            if (object == null || getClass() != object.getClass()) {
                equal = false;
            } else {
                SPNSQuietTime that = (SPNSQuietTime) object;

                if (!start.equals(that.start)) {
                    equal = false;
                } else if (!end.equals(that.end)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int result = start.hashCode();
        result = 31 * result + end.hashCode();
        return result;
    }

    /**
     * Both bounds are inclusive at minute precision. When start is after end the interval wraps
     * past midnight: for 22:00 to 06:00, 23:30 and 05:00 are quiet and 12:00 is not. Equal bounds
     * give a one-minute quiet time.
     */
    boolean isQuietNow() {
        // Uses the device's current local time zone.
        SPNSClockTime now = new SPNSClockTime(Calendar.getInstance());

        int minutesNow = now.getTotalMinutes();
        int minutesStart = start.getTotalMinutes();
        int minutesEnd = end.getTotalMinutes();

        return minutesStart <= minutesEnd
                ? minutesStart <= minutesNow && minutesNow <= minutesEnd
                : minutesStart <= minutesNow || minutesNow <= minutesEnd;
    }
}
