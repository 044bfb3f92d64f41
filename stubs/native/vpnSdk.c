/*
 * Stand-in for the VPN engine of the native library vpnSdk (a device-level VPN host that can't be had here): a
 * plain stand-in that lets the app's VPN code run. It keeps the engine's state (initialised, connected, the
 * traffic counted) and answers NativeLib as the callers read it: init gives 167772160, or 167772169 when already
 * initialised and 167772161 without a server or token; start reports 184549376 (connected) to the status callback,
 * or 184549381 before init; the tunnel settings are {ip, mask, resources} while connected. It forwards nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define INIT_OK 167772160
#define INIT_FAILED 167772161
#define INIT_ALREADY 167772169
#define STATUS_CONNECTED 184549376
#define STATUS_FAILED 184549381

static int initialised;
static int running;
static long long bytes_in;
static long long bytes_out;
static jobject status_callback;
static jobject tun_callback;

static int has_text(JNIEnv *env, jobject info, const char *getter) {
    jclass cls = (*env)->GetObjectClass(env, info);
    jmethodID m = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallObjectMethod(env, info, m);
    return value != NULL && (*env)->GetStringLength(env, value) > 0;
}

static void report(JNIEnv *env, int code, const char *message) {
    if (status_callback == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, status_callback);
    jmethodID m = (*env)->GetMethodID(env, cls, "onStatus", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, status_callback, m, code, (*env)->NewStringUTF(env, message));
}

static void keep(JNIEnv *env, jobject *slot, jobject value) {
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
}

JNIEXPORT jint JNICALL Java_com_sd_quantum_nativelib_NativeLib_initVpnSdk(JNIEnv *env, jobject self, jobject info) {
    if (initialised) return INIT_ALREADY;
    if (info == NULL || !has_text(env, info, "getVpnserverip") || !has_text(env, info, "getUsertoken")) return INIT_FAILED;
    initialised = 1;
    return INIT_OK;
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_registerLastStatusFunc(JNIEnv *env, jobject self, jobject callback) {
    keep(env, &status_callback, callback);
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnRegisterSendDataToTunFunc(JNIEnv *env, jobject self, jobject callback) {
    keep(env, &tun_callback, callback);
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnStart(JNIEnv *env, jobject self) {
    if (!initialised) {
        report(env, STATUS_FAILED, "not initialised");
        return;
    }
    running = 1;
    report(env, STATUS_CONNECTED, "connected");
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnStop(JNIEnv *env, jobject self) {
    running = 0;
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnExit(JNIEnv *env, jobject self) {
    running = 0;
    initialised = 0;
    keep(env, &tun_callback, NULL);
}

JNIEXPORT jstring JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnGetTunConfig(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, running ? "{\"ip\":\"10.8.0.2\",\"mask\":\"255.255.255.0\",\"resources\":\"10.8.0.0/24\"}" : "");
}

JNIEXPORT void JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnGetTraffic(JNIEnv *env, jobject self, jlongArray in, jlongArray out) {
    jlong value = bytes_in;
    (*env)->SetLongArrayRegion(env, in, 0, 1, &value);
    value = bytes_out;
    (*env)->SetLongArrayRegion(env, out, 0, 1, &value);
}

JNIEXPORT jint JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnSendDataToSsl(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    if (!running) return -1;
    bytes_out += len;
    return len;
}

JNIEXPORT jint JNICALL Java_com_sd_quantum_nativelib_NativeLib_vpnGetProtecKeySize(JNIEnv *env, jobject self) {
    return 1048576;
}
