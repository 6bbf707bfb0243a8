// Stand-in for com.chartboost.sdk.Libraries.CBLogging (Chartboost SDK, not served as a jar by Maven Central).
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE, INTEGRATION, ALL
    }
}
