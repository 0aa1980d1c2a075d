/*
 * Collects shared string keys and port numbers in the companion object of an interface, so code
 * reads them as Constants.NAME without any instance. The keys fall into groups for feedback,
 * Bluetooth and Wi-Fi state, software install and transfer progress, head unit details, linkage
 * state and web socket status. Most string values equal their constant's name, so a key can be
 * matched by its literal text.
 */
package com.dalrafen.infotainment.da.proxy.utils

interface Constants {
    /**
     * A companion object inside an interface lets the const vals compile to static fields
     * reachable through the interface name.
     */
    companion object {
        const val FEEDBACK_TYPE = "FEEDBACK_TYPE"
        const val FEEDBACK_TITLE = "FEEDBACK_TITLE"
        const val FEEDBACK_SUBTITLE = "FEEDBACK_SUBTITLE"
        const val FEEDBACK_RATING = "FEEDBACK_RATING"
        const val FEEDBACK_SCREENSHOT = "FEEDBACK_SCREENSHOT"

        /**
         * Declared var rather than const, so it is not inlined and can be reassigned at runtime,
         * unlike PROXY_PORT, whose value is copied into each caller at compile time.
         */
        var OTA_PORT = 8889
        const val PROXY_PORT = 8888

        const val IP_ADDRESS_REQUEST = "IP_ADDRESS_REQUEST"
        const val BT_CONNECTION_UPDATED = "BT_CONNECTION_UPDATED"
        const val BT_STATUS = "BT_STATUS"
        const val INTERNET_STATUS = "INTERNET_STATUS"

        const val INSTALL_PROGRESS_UPDATE = "INSTALL_PROGRESS_UPDATE"
        const val INSTALL_PROGRESS_UPDATE_VALUE = "INSTALL_PROGRESS_UPDATE_VALUE"

        const val SW_INSTALL_STATUS_VALUE = "SW_INSTALL_STATUS_VALUE"
        const val SW_INSTALL_STATUS = "SW_INSTALL_STATUS"
        /**
         * Three separate keys, each with its own value, so one listener can tell the three cases
         * apart.
         */
        const val SW_UPDATE_RECEIVED_1 = "SW_UPDATE_RECEIVED_1"
        const val SW_UPDATE_RECEIVED_2 = "SW_UPDATE_RECEIVED_2"
        const val SW_UPDATE_RECEIVED_3 = "SW_UPDATE_RECEIVED_3"
        const val HU_DETAILS_MESSAGE = "HU_DETAILS_MESSAGE"
        const val HU_DETAILS_RECEIVED = "HU_DETAILS_RECEIVED"
        const val SW_TRANSFER_STATUS = "SW_TRANSFER_STATUS"

        /**
         * These three values carry a LINKAGE_STATE_ prefix that the constant names drop, so a
         * comparison against literal text must use the prefixed form.
         */
        const val CONNECTING = "LINKAGE_STATE_CONNECTING"
        const val CONNECTED = "LINKAGE_STATE_CONNECTED"
        const val DISCONNECTED = "LINKAGE_STATE_DISCONNECTED"


        const val FRAGMENT_POS = "FRAGMENT_POS"

        const val WIFI_CONNECTION_STATUS = "WIFI_CONNECTION_STATUS"
        const val WIFI_CONNECTED = "WIFI_CONNECTED"

        const val BOTH_WIFI_BLUETOOTH_NOT_CONNECTED =  "BOTH_WIFI_BLUETOOTH_NOT_CONNECTED"
        const val WIFI_NOT_CONNECTED =  "WIFI_NOT_CONNECTED"
        const val BLUETOOTH_ENABLED = "BLUETOOTH_ENABLED"
        const val BLUETOOTH_DISABLED = "BLUETOOTH_DISABLED"

        const val BLUETOOTH_NOT_AVAILABLE = "BLUETOOTH_NOT_AVAILABLE"

        const val WIFI_IPADDRESS_UPDATED = "WIFI_IPADDRESS_UPDATED"
        const val WIFI_STATUS = "WIFI_STATUS"

        const val BLUETOOTH_PAIRED_DEVICE_NOT_FOUND = "BLUETOOTH_PAIRED_DEVICE_NOT_FOUND"

        const val NETWORK_CAPABILITY_UPDATE = "NETWORK_CAPABILITY_UPDATE"
        const val INVALID_MSIL_VEHICLE_INFO = "INVALID_MSIL_VEHICLE_INFO"


        const val IS_DETECTED = "IS_DETECTED"
        const val IS_TRIED = "IS_TRIED"
        const val DETECT = "DETECT"

        const val VIN_CONNECTED_STATUS = "VIN_CONNECTED_STATUS"
        const val WEB_SERVER_STARTED = "WEB_SERVER_STARTED"

        const val SW_TRANSFER_COMPLETED = "SW_TRANSFER_COMPLETED"

        const val WIFI_CONNECTION = "WIFI_CONNECTION"
        const val SPP_CONNECTION_NOT_ACCEPTED = "SPP_CONNECTION_NOT_ACCEPTED"
        const val SPP_CONNECTION_ACCEPTED = "SPP_CONNECTION_ACCEPTED"

        const val CURRENT_VIN = ""

        const val WEB_SOCKET_CONNECTION = "WEB_SOCKET_CONNECTION"

        const val WEB_SOCKET_CONNECTION_STATUS = "WEB_SOCKET_CONNECTION_STATUS"
        const val WEB_SOCKET_CONNECTION_VIN = "WEB_SOCKET_CONNECTION_VIN"

    }
}
