package com.dalrafen.infotainment.da.proxy.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object Tools {

    /**
     * The IPv4 address the head unit reaches the phone on (sent to it as "IP"): the first address
     * of an interface that is up, a non-loopback one before the loopback; "" when there is none.
     */
    fun getIpAddress(): String =
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp }
            .flatMap { it.inetAddresses.toList() }
            .filterIsInstance<Inet4Address>()
            .sortedBy { it.isLoopbackAddress }
            .firstOrNull()?.hostAddress ?: ""
}
