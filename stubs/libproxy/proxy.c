/*
 * Stand-in for the native library libproxy that MainActivity loads (System.loadLibrary("proxy")).
 * Not the real library: getKey/getIV return the made-up test values of the settings file
 * PROXY_SETTINGS (stubs/libproxy/libproxy.properties, path set by the build), and
 * encBinary/decBinary are a reversible test encoding: each byte XOR the key, written as hex.
 * JNI on MainActivity's companion object (MainActivity$Companion).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_dalrafen_infotainment_da_proxy_MainActivity_00024Companion_##name

static void setting(const char *name, char *out, size_t size) {
    char line[256];
    size_t n = strlen(name);
    FILE *f = fopen(PROXY_SETTINGS, "r");
    out[0] = 0;
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        if (strncmp(line, name, n) == 0 && line[n] == '=') {
            line[strcspn(line, "\r\n")] = 0;
            snprintf(out, size, "%s", line + n + 1);
            break;
        }
    }
    fclose(f);
}

JNIEXPORT jstring JNICALL FN(getKey)(JNIEnv *env, jobject self) {
    char v[128];
    setting("key", v, sizeof v);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jstring JNICALL FN(getIV)(JNIEnv *env, jobject self, jboolean type) {
    char v[128];
    setting(type ? "iv_send" : "iv_receive", v, sizeof v);
    return (*env)->NewStringUTF(env, v);
}

static jstring xor_hex(JNIEnv *env, jstring in, int encode) {
    char key[128];
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    size_t n = strlen(s), k, i;
    char *out = malloc(2 * n + 1), *o = out;
    jstring result;
    setting("key", key, sizeof key);
    k = strlen(key) ? strlen(key) : 1;
    for (i = 0; encode ? i < n : 2 * i + 1 < n; i++) {
        if (encode) {
            o += sprintf(o, "%02x", (unsigned char) (s[i] ^ key[i % k]));
        } else {
            unsigned int b = 0;
            sscanf(s + 2 * i, "%2x", &b);
            *o++ = (char) (b ^ (unsigned char) key[i % k]);
        }
    }
    *o = 0;
    (*env)->ReleaseStringUTFChars(env, in, s);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL FN(encBinary)(JNIEnv *env, jobject self, jstring data) {
    return xor_hex(env, data, 1);
}

JNIEXPORT jstring JNICALL FN(decBinary)(JNIEnv *env, jobject self, jstring data) {
    return xor_hex(env, data, 0);
}
