/*
 * Checks ProxyService, which listens on Constants.PROXY_PORT and connects each client to the host
 * and port saved in default shared preferences. A plain socket to the proxy port plays the head
 * unit, and a loopback ServerSocket plays the upstream. withSavedUpstream stores that socket's
 * address before the block runs. Without a saved upstream, or when the upstream resets, the head
 * unit's connection is expected to end.
 */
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
    /**
     * Created with the test instance, so the proxy is listening before any test connects. stop()
     * destroys it to free the fixed port for the next test.
     */
    private val service = Robolectric.buildService(ProxyService::class.java).create()
    private val loopback = InetAddress.getLoopbackAddress()

    @After
    fun stop() {
        service.destroy()
    }

    /** An upstream on this machine, saved as the proxy's destination. */
    private fun withSavedUpstream(block: (ServerSocket) -> Unit) = ServerSocket(0, 1, loopback).use { upstream ->
        upstream.soTimeout = 10_000
        // commit() writes synchronously, so the values are stored before the first connection
        // reaches the proxy.
        prefs.edit().putString(MainActivity.DEV_MACHINE_IP_ADDRESS, loopback.hostAddress)
            .putString(MainActivity.TCP_PORT, upstream.localPort.toString()).commit()
        block(upstream)
    }

    @Test
    fun bytesGoBothWaysBetweenHeadUnitAndTheSavedUpstream() {
        withSavedUpstream { upstream ->
            assertRoundTrip(upstream, "from the head unit", "to the head unit")
        }
    }

    @Test
    fun anUpstreamThatResetsItsEndClosesTheHeadUnitsConnection() {
        withSavedUpstream { upstream ->
            Socket(loopback, Constants.PROXY_PORT).use { hu ->
                hu.soTimeout = 10_000
                // A linger time of 0 makes close() send a reset instead of a normal shutdown, and
                // the proxy must pass that on as end of stream (-1) to the head unit.
                upstream.accept().apply { setSoLinger(true, 0) }.close()
                assertEquals(-1, hu.getInputStream().read())
            }
        }
    }

    @Test
    fun withNoUpstreamSavedTheConnectionIsClosed() {
        // With no host or port saved, the proxy is expected to close the head unit's connection
        // straight away.
        prefs.edit().clear().commit()
        Socket(loopback, Constants.PROXY_PORT).use { hu ->
            hu.soTimeout = 10_000
            assertEquals(-1, hu.getInputStream().read())
        }
    }

    companion object {
        /** A head unit's bytes reach the upstream through the proxy's port, and the upstream's answer comes back. */
        fun assertRoundTrip(upstream: ServerSocket, toUpstream: String, toHeadUnit: String) {
            // The head unit writes before the upstream accepts, so the bytes wait in the socket
            // buffers until the proxy has connected upstream. readNBytes blocks until exactly that
            // many bytes arrive, and for ASCII text the string length equals the byte count.
            Socket(upstream.inetAddress, Constants.PROXY_PORT).use { hu ->
                hu.soTimeout = 10_000
                hu.getOutputStream().write(toUpstream.toByteArray())
                upstream.accept().use { far ->
                    far.soTimeout = 10_000
                    assertEquals(toUpstream, String(far.getInputStream().readNBytes(toUpstream.length)))
                    far.getOutputStream().write(toHeadUnit.toByteArray())
                    assertEquals(toHeadUnit, String(hu.getInputStream().readNBytes(toHeadUnit.length)))
                }
            }
        }
    }
}
