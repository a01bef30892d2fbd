/*
 * Immutable value holding a four-part version number plus a year, month, day, hour and minute
 * stamp, convertible to and from org.json objects under the same nine key names. Because valueOf
 * reads exactly the keys toJsonObject writes, a round trip yields an equal instance, and equals
 * and hashCode both cover all nine fields.
 */
package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONObject;

public final class Version implements JsonObject {
    
    public final int major;
    public final int middle;
    public final int minor;
    public final int build;
    public final int year;
    public final int month;
    public final int day;
    public final int hour;
    public final int minute;
    
    /**
     * No range checks are made, so any int is kept as given, including negative values or a month
     * outside one to twelve.
     */
    private Version(int major, int middle, int minor, int build, int year, int month, int day, int hour, int minute) {
        this.major = major;
        this.middle = middle;
        this.minor = minor;
        this.build = build;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }
    
    public static Version create(int major, int middle, int minor, int build, int year, int month, int day, int hour, int minute) {
        return new Version(major, middle, minor, build, year, month, day, hour, minute);
    }
    
    public static Version valueOf(final JSONObject object) {
        // org.json getInt throws JSONException when a key is absent or its value cannot be
        // converted to an int, so a partial object fails rather than defaulting.
        return new Version(object.getInt("major"), object.getInt("middle"), object.getInt("minor"), object.getInt("build"),
            object.getInt("year"), object.getInt("month"), object.getInt("day"), object.getInt("hour"), object.getInt("minute"));
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31, so swapping two field values
        // usually changes the hash; int overflow simply wraps.
        int result = major;
        result = 31 * result + middle;
        result = 31 * result + minor;
        result = 31 * result + build;
        result = 31 * result + year;
        result = 31 * result + month;
        result = 31 * result + day;
        result = 31 * result + hour;
        result = 31 * result + minute;
        return result;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // The class is final, so comparing getClass behaves like an instanceof check here.
        if (o == null || getClass() != o.getClass()) return false;

        final Version version = (Version) o;

        if (major != version.major) return false;
        if (middle != version.middle) return false;
        if (minor != version.minor) return false;
        if (build != version.build) return false;
        if (year != version.year) return false;
        if (month != version.month) return false;
        if (day != version.day) return false;
        if (hour != version.hour) return false;
        return minute == version.minute;
    }
    
    @Override
    public final String toString() {
        // Month, day, hour and minute are zero-padded to two digits while the version parts and
        // year are not, so month 5 prints as 05 but build 5 prints as 5.
        return String.format("%d.%d.%d.%d %d-%02d-%02d %02d:%02d", major, middle, minor, build, year, month, day, hour, minute);
    }

    @Override
    public final JSONObject toJsonObject() {
        final JSONObject object = new JSONObject();
        object.put("major", major);
        object.put("middle", middle);
        object.put("minor", minor);
        object.put("build", build);
        object.put("year", year);
        object.put("month", month);
        object.put("day", day);
        object.put("hour", hour);
        object.put("minute", minute);

        return object;
    }
}
