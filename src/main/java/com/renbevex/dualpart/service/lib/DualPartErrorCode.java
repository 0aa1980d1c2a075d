package com.renbevex.dualpart.service.lib;

/** Error codes of the A/B update service (as update_engine's ErrorCode). */
public enum DualPartErrorCode {
    /**
     * The codes have gaps (no 2 or 3, nothing from 13 to 50), so ordinal() is not the code.
     */
    SUCCESS(0), ERROR(1), FILESYSTEM_COPIER_ERROR(4), POST_INSTALL_RUNNER_ERROR(5),
    PAYLOAD_MISMATCHED_TYPE_ERROR(6), INSTALL_DEVICE_OPEN_ERROR(7), KERNEL_DEVICE_OPEN_ERROR(8),
    DOWNLOAD_TRANSFER_ERROR(9), PAYLOAD_HASH_MISMATCH_ERROR(10), PAYLOAD_SIZE_MISMATCH_ERROR(11),
    DOWNLOAD_PAYLOAD_VERIFICATION_ERROR(12), PAYLOAD_TIMESTAMP_ERROR(51), UPDATED_BUT_NOT_ACTIVE(52),
    UNKNOWN(-1);

    private final int mCode;

    DualPartErrorCode(int code) {
        mCode = code;
    }

    /** UNKNOWN for a code not listed. */
    public static DualPartErrorCode valueOf(int code) {
        // This is a linear scan by code, and it overloads the enum's own valueOf(String) without
        // replacing it.
        for (DualPartErrorCode c : values()) {
            if (c.mCode == code) return c;
        }
        return UNKNOWN;
    }
}
