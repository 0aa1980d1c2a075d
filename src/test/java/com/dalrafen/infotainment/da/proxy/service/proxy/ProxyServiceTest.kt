package com.dalrafen.infotainment.da.proxy.service.proxy

import androidx.preference.PreferenceManager
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class ProxyServiceTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val service = Robolectric.buildService(ProxyService::class.java).create()
    private val loopback = InetAddress.getLoopbackAddress()

    @After
    fun stop() {
        service.destroy()
    }

    @Test
    fun bytesGoBothWaysBetweenHeadUnitAndTheSavedUpstream() {
        ServerSocket(0, 1, loopback).use { upstream ->
            upstream.soTimeout = 10_000
            prefs.edit().putString(MainActivity.DEV_MACHINE_IP_ADDRESS, loopback.hostAddress)
                .putString(MainActivity.TCP_PORT, upstream.localPort.toString()).commit()
            Socket(loopback, Constants.PROXY_PORT).use { hu ->
                hu.soTimeout = 10_000
                hu.getOutputStream().write("from the head unit".toByteArray())
                upstream.accept().use { far ->
                    far.soTimeout = 10_000
                    assertEquals("from the head unit", String(far.getInputStream().readNBytes(18)))
                    far.getOutputStream().write("to the head unit".toByteArray())
                    assertEquals("to the head unit", String(hu.getInputStream().readNBytes(16)))
                }
            }
        }
    }

    @Test
    fun withNoUpstreamSavedTheConnectionIsClosed() {
        prefs.edit().clear().commit()
        Socket(loopback, Constants.PROXY_PORT).use { hu ->
            hu.soTimeout = 10_000
            assertEquals(-1, hu.getInputStream().read())
        }
    }
}
