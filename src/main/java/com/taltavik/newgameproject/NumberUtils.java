/*
 * Shared number-formatting constants: the value 1000 and its natural log, DecimalFormat patterns
 * with up to zero, one, two or three fractional digits, and magnitude suffixes.
 */
package com.taltavik.newgameproject;

import java.text.DecimalFormat;

/**
 * Number formats and magnitude suffixes.
 */
public class NumberUtils {
	
    public final static double thousand = Math.pow(10, 3);
    public final static double logThousand = Math.log(1000);
    public static float unsetValue =  8.999999E34F;
    public static final DecimalFormat integerFormat = new DecimalFormat("#");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.0#");
    public static final DecimalFormat threeDecimalFormat = new DecimalFormat("0.00#");
    /**
     * Suffixes start at thousands with "K", then continue with M, B, T and the two-letter series.
     */
    public static String[] suffixes = new String[]{"K", "M", "B", "T", "Q", "Z", "aa", "ab", "ac", "ad", "ae", "af", "ba", "bb", "bc", "bd", "be", "bf"};

}
