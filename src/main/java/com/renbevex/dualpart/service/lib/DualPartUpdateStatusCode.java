package com.renbevex.dualpart.service.lib;

/** Status codes of the A/B update service (as update_engine's UpdateStatus). */
public enum DualPartUpdateStatusCode {
    /**
     * Codes 0 to 9 match the ordinals, but UNKNOWN is -1, so look up by code.
     */
    IDLE(0), CHECKING_FOR_UPDATE(1), UPDATE_AVAILABLE(2), DOWNLOADING(3), VERIFYING(4),
    FINALIZING(5), UPDATED_NEED_REBOOT(6), REPORTING_ERROR_EVENT(7), ATTEMPTING_ROLLBACK(8),
    DISABLED(9), UNKNOWN(-1);

    private final int mCode;

    DualPartUpdateStatusCode(int code) {
        mCode = code;
    }

    /** UNKNOWN for a code not listed (never null). */
    public static DualPartUpdateStatusCode valueOf(int code) {
        // This is a linear scan, and this int overload sits beside the enum's own valueOf(String).
        for (DualPartUpdateStatusCode c : values()) {
            if (c.mCode == code) return c;
        }
        return UNKNOWN;
    }
}
