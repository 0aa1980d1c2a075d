/*
 * Relays bytes between two sockets in both directions, with one thread per direction. Each
 * SocketConnect copies one socket's input stream to the other socket's output stream and starts
 * itself from its constructor. connect pairs two relays in opposite directions and blocks until
 * both threads end.
 */
package com.dalrafen.infotainment.da.proxy.service.proxy

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

class SocketConnect(from: Socket, to: Socket) : Thread() {

    companion object {

        /**
         * Blocks the calling thread until both directions have finished.
         */
        fun connect(first: Socket, second: Socket) {

            try {
                val input2output = SocketConnect(first, second)
                val output2input = SocketConnect(second, first)

                try {
                    input2output.join()
                } catch (e: InterruptedException) {
                }

                try {
                    output2input.join()
                } catch (e: InterruptedException) {
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    private val input: InputStream
    private val output: OutputStream

    init {
        this.input = from.getInputStream()
        this.output = to.getOutputStream()
        // Starts only after both streams are assigned, so run never reads an unset field.
        this.start()
    }

    override fun run() {
        try {
            val buffer = ByteArray(512)

            while (true) {
                val bytesRead = input.read(buffer)
                // A negative count means the peer closed its side and no more data will arrive.
                if (bytesRead < 0) break
                output.write(buffer, 0, bytesRead)
            }
            // Closing a socket's stream also closes the socket, so the opposite relay's blocked
            // read fails and its thread ends too.
            input.close()
            output.close()
        } catch (e: IOException) {
            // A reset or dropped peer: closing both sockets also ends the opposite relay thread.
            input.close()
            output.close()
        }

    }

}
