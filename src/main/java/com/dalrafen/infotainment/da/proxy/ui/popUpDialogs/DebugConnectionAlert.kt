/*
 * Lets the user set a host IP and a TCP port in a small dialog, stored in the app's default
 * SharedPreferences under MainActivity's keys. onCreate wires the views, loadConfig shows the
 * stored values as hints, and the OK button saves and then dismisses.
 */
package com.dalrafen.infotainment.da.proxy.ui.popUpDialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.dalrafen.infotainment.da.proxy.MainActivity
import com.dalrafen.infotainment.da.proxy.R

class DebugConnectionAlert(context: Context) : Dialog(context, R.style.AlertDialogStyle) {


    private lateinit var hostIp: EditText
    private lateinit var hostPort: EditText
    private lateinit var button: Button
    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_settings_alert)

        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        hostIp = findViewById(R.id.ip_textInput)
        hostPort = findViewById(R.id.port_textInput)
        button = findViewById(R.id.debug_ok)
        button.setOnClickListener {
            this.saveConfig()
            this.dismiss()
        }

        loadConfig()
    }

    private fun loadConfig() {
        preferences.getString(MainActivity.DEV_MACHINE_IP_ADDRESS, null)?.apply {
            // Stored values go in as hints, not text, so both fields open empty and only newly
            // typed input is saved.
            hostIp.hint = this
        }
        preferences.getString(MainActivity.TCP_PORT, null)?.apply {
            hostPort.hint = this
        }
    }

    private fun saveConfig() {
        val editor = preferences.edit()
        // A blank field skips its key, so whatever value was stored before stays in place.
        if (hostIp.text.toString() != "") {
            editor.putString(MainActivity.DEV_MACHINE_IP_ADDRESS, hostIp.text.toString())
        }
        if (hostPort.text.toString() != "") {
            editor.putString(MainActivity.TCP_PORT, hostPort.text.toString())
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }
}
