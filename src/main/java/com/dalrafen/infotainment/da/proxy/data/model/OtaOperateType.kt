/*
 * Lists the download, validation and install states of an OTA update, with separate failure
 * causes.
 */
package com.dalrafen.infotainment.da.proxy.data.model

enum class OtaOperateType {
    CAN_DOWNLOAD,
    DOWNLOADING,
    PAUSED,
    DOWNLOAD_FAIL_NO_INTERNET,
    DOWNLOAD_FAIL_NO_SPACE,
    DOWNLOAD_FAIL_OTHER,
    VALIDATING,
    CAN_INSTALL,
    INSTALL_FAIL_HU,
    INSTALL_FAIL_OTHER
}
