// Stand-in for com.chartboost.sdk.Libraries.CBLogging (Chartboost SDK, no jar on Maven Central).
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
