/*
 * Static helpers that turn a count of seconds into zero-padded minute text and parse a D/H/M/S
 * duration string into milliseconds.
 */
package com.taltavik.newgameproject.shop;

/**
 * Helpers for formatting and parsing durations.
 */
public class Time {
    public static String formatMinutes(int seconds){
        if(seconds<0) return null;

        // Counts whole minutes only: 125 gives "02 mins" and 600 gives "10 mins".
        String timeText = ((seconds/60)<10?"0":"")+(seconds/60)+ " mins";
        return timeText;
    }

    // Parses a text like "1D 2H 3M 4S" into milliseconds; the day part is optional.
    public static long parseDurationMillis(String fromString){

        fromString = fromString.replace(" ", "");

        float days = 0;
        float hours = 0;
        float minutes = 0;
        float seconds = 0;
        int wordDay = fromString.indexOf("D");
        int wordHour = fromString.indexOf("H");
        int wordminute = fromString.indexOf("M");
        int wordSecond = fromString.indexOf("S");


        if(wordDay != -1)
            days = Float.parseFloat(fromString.substring(0, wordDay));

        // Without a D, wordDay is -1, so hours start at index 0; H, M and S must all be present
        // and in that order, or substring or parseFloat throws.
        hours = Float.parseFloat(fromString.substring(wordDay + 1, wordHour));
        minutes = Float.parseFloat(fromString.substring(wordHour + 1, wordminute));
        seconds = Float.parseFloat(fromString.substring( wordminute+1, wordSecond));
        // For example, "2H 3M 4S" gives 2*3600 + 3*60 + 4 = 7384 s, which is 7384000 ms.
        long totalMillis = (long) ((days * 24 * 3600 + hours * 3600 + minutes * 60
                + seconds) * 1000);

        return totalMillis;


    }

    public static String formatTime(int seconds){
        return formatMinutesSeconds(seconds);
    }

    public static String formatMinutesSeconds(int seconds){
        if(seconds<0) return null;

        // For example, 125 gives "02 : 05", and a negative input gives null.
        String timeText = ((seconds/60)<10?"0":"")+(seconds/60) + " : "+((seconds%60)<10?"0":"")+(seconds%60);
        return timeText;
    }
}
