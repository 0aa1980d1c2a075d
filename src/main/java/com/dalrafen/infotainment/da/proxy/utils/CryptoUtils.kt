package com.dalrafen.infotainment.da.proxy.utils

import android.util.Base64
import com.dalrafen.infotainment.da.proxy.MainActivity
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
 * The RIV encoding of every message between the phone and the head unit: AES/CBC/PKCS5Padding
 * with the key from libproxy (MainActivity.getKey()) as Base64 text. getIV(true) is the IV of
 * what the phone sends, getIV(false) the IV of what it receives.
 */
private fun aes(mode: Int, ivType: Boolean): Cipher =
    Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        // A new Cipher is made on every call. The key and IV go in as UTF-8 bytes, so the key must
        // be 16, 24 or 32 bytes and the IV 16 bytes.
        init(
            mode,
            SecretKeySpec(MainActivity.getKey().toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(MainActivity.getIV(ivType).toByteArray(Charsets.UTF_8))
        )
    }

/**
 * NO_WRAP produces Base64 on one line, with no line breaks.
 */
fun encrypt(plainText: String): String =
    Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, true).doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

/**
 * A wrong key, a wrong IV or truncated input makes doFinal throw.
 */
fun decrypt(cipherText: String): String =
    String(aes(Cipher.DECRYPT_MODE, false).doFinal(Base64.decode(cipherText, Base64.DEFAULT)), Charsets.UTF_8)
