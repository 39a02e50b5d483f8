/*
 * Stand-in for the scanner's native decoder library (the maker's native code), which
 * QRCodeScannerSDKActivity loads under the name of its hidden number 10. Built for the machine at
 * Maven's process-classes phase. Its two JNI functions hand each frame on to the Java side of the
 * stand-in, ScannerNativeLibrary, which decodes with ZXing.
 */
#include <jni.h>

static jobject decode(JNIEnv *env, const char *name, const char *signature, jbyteArray data, jint width, jint height) {
    jclass library = (*env)->FindClass(env, "com/cyvevex/digipass/sdk/utils/qrcodescanner/ScannerNativeLibrary");
    if (library == NULL) {
        return NULL;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, library, name, signature);
    if (method == NULL) {
        return NULL;
    }
    return (*env)->CallStaticObjectMethod(env, library, method, data, width, height);
}

JNIEXPORT jstring JNICALL Java_com_cyvevex_digipass_sdk_utils_qrcodescanner_QRCodeScannerSDKJNIWrapper_DecodeQRImage(
        JNIEnv *env, jclass wrapper, jbyteArray data, jint width, jint height) {
    return (jstring) decode(env, "decodeQr", "([BII)Ljava/lang/String;", data, width, height);
}

JNIEXPORT jobject JNICALL Java_com_cyvevex_digipass_sdk_utils_qrcodescanner_QRCodeScannerSDKJNIWrapper_PredecodeCrontoImage(
        JNIEnv *env, jclass wrapper, jbyteArray data, jint width, jint height) {
    return decode(env, "predecodeCronto", "([BII)Lcom/cyvevex/digipass/sdk/utils/qrcodescanner/QRCodeScannerSDKJNIResult;",
            data, width, height);
}
