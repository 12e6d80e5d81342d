// Stand-in for the maker's com.mixerboxlabs.commonlib.CommonUtils (not the real library):
// its event log goes to EventLogger; nothing is sent.
package com.mixerboxlabs.commonlib;

import java.util.Map;

public class CommonUtils {
    public static void logEvent(String event, Map<String, ?> params) {
        EventLogger.logEvent(event, params);
    }
}
