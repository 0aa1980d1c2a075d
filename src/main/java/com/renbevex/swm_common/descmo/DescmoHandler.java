package com.renbevex.swm_common.descmo;

import java.util.List;

/*
 * This is the base interface that all the DescmoHandler should inherit. There are interfaces, inherit from this one,
 * that add the operations of a handler: DescmoProfileHandler for synchronous operations and
 * DescmoProfileHandlerAsync for asynchronous operations.
 */
public interface DescmoHandler {
    /**
     * MapBuilder.addKey drops a key with this name, so it never shows up as a reported property.
     */
    public static final String REBOOT_REQUIRED = "rebootRequired";

    public boolean isAsync();

    public List<String> getRequiredPermissions();

    public void stopOperation();

    /**
     * Each code is set explicitly, so reordering the constants keeps the codes; a new constant
     * needs a code not already used.
     */
    public static enum DescmoResult {
        SUCCESS(0),
        CANCELED(1),
        FAILED(2),
        TIMEOUT(3),
        PARTIAL(4),
        INVALID(5),
        NOT_SUPPORTED(6),
        ECU_NOT_EXIST(7),
        SETTINGS_EXECUTION_TIMEOUT(8),
        ADDITIONAL_DATA_VALIDATION_FAILED(9),
        SETTINGS_PROFILE_SIGNATURE_INVALID(10),
        SETTINGS_SIGNATURE_INVALID(11),
        IGNORE_RESULT(12),
        UNDEFINED(13);

        private final int resultCode;

        DescmoResult(int resultCode) {
            this.resultCode = resultCode;
        }

        public int resultCode() {
            return resultCode;
        }
    }

}
