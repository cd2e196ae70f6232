/*
 * Stand-in for the game's native library, libTsukinoPark.so, which is not in this repository.
 * It implements every native method of TsukinoParkActivity: each callback prints one line, its name
 * and arguments, through Java's System.out; ConvertYUVToRGBA converts the NV21 frame it is given to
 * RGBA; AskShouldWebViewOverrideUrlLoading answers false; GetPublicKey gives no key.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define ACTIVITY(name) Java_com_dalvalia_tsukinopark_TsukinoParkActivity_##name

/* Prints "name(first, s1, s2, ...)": first is the leading non-string argument or NULL, then count jstrings. */
static void say(JNIEnv *env, const char *name, const char *first, int count, ...)
{
    char line[8192];
    size_t n = (size_t)snprintf(line, sizeof line, "%s(%s", name, first ? first : "");
    va_list args;
    va_start(args, count);
    for (int i = 0; i < count; i++) {
        jstring s = va_arg(args, jstring);
        const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        if (n < sizeof line) {
            n += (size_t)snprintf(line + n, sizeof line - n, "%s%s", (first || i) ? ", " : "", text ? text : "null");
        }
        if (text) {
            (*env)->ReleaseStringUTFChars(env, s, text);
        }
    }
    va_end(args);
    if (n < sizeof line) {
        snprintf(line + n, sizeof line - n, ")");
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

#define FLAG(b) ((b) ? "true" : "false")

JNIEXPORT jbyteArray JNICALL ACTIVITY(ConvertYUVToRGBA)(JNIEnv *env, jobject self, jbyteArray input, jint width, jint height)
{
    jsize size = width * height;
    if (input == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, input) < size + size / 2) {
        return NULL;
    }
    jbyte *yuv = (*env)->GetByteArrayElements(env, input, NULL);
    jbyteArray output = (*env)->NewByteArray(env, size * 4);
    jbyte *rgba = (*env)->GetByteArrayElements(env, output, NULL);
    const unsigned char *luma = (const unsigned char *)yuv;
    const unsigned char *chroma = luma + size;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *vu = chroma + (y / 2) * width + (x & ~1);
            int l = luma[y * width + x], v = vu[0] - 128, u = vu[1] - 128;
            int c[3] = { l + (1402 * v) / 1000, l - (344 * u + 714 * v) / 1000, l + (1772 * u) / 1000 };
            jbyte *pixel = rgba + 4 * (y * width + x);
            for (int i = 0; i < 3; i++) {
                pixel[i] = (jbyte)(c[i] < 0 ? 0 : c[i] > 255 ? 255 : c[i]);
            }
            pixel[3] = (jbyte)255;
        }
    }
    (*env)->ReleaseByteArrayElements(env, output, rgba, 0);
    (*env)->ReleaseByteArrayElements(env, input, yuv, JNI_ABORT);
    return output;
}

JNIEXPORT void JNICALL ACTIVITY(OnCompletedAutoFocus)(JNIEnv *env, jobject self, jboolean result)
{
    say(env, "OnCompletedAutoFocus", FLAG(result), 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnDecideSoftKeyboardEdit)(JNIEnv *env, jobject self, jstring value)
{
    say(env, "OnDecideSoftKeyboardEdit", NULL, 1, value);
}

JNIEXPORT void JNICALL ACTIVITY(OnUpdateSoftKeyboardEdit)(JNIEnv *env, jobject self, jstring value)
{
    say(env, "OnUpdateSoftKeyboardEdit", NULL, 1, value);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveCloseSoftKeyboard)(JNIEnv *env, jobject self)
{
    say(env, "OnReceiveCloseSoftKeyboard", NULL, 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveShowWebView)(JNIEnv *env, jobject self)
{
    say(env, "OnReceiveShowWebView", NULL, 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveCloseWebView)(JNIEnv *env, jobject self)
{
    say(env, "OnReceiveCloseWebView", NULL, 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveFinishLoadWebView)(JNIEnv *env, jobject self, jstring url)
{
    say(env, "OnReceiveFinishLoadWebView", NULL, 1, url);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveFailedLoadWebView)(JNIEnv *env, jobject self, jstring url)
{
    say(env, "OnReceiveFailedLoadWebView", NULL, 1, url);
}

JNIEXPORT jboolean JNICALL ACTIVITY(AskShouldWebViewOverrideUrlLoading)(JNIEnv *env, jobject self, jstring url)
{
    say(env, "AskShouldWebViewOverrideUrlLoading", NULL, 1, url);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL ACTIVITY(GetPublicKey)(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveBuyProductResult)(JNIEnv *env, jobject self, jint result,
        jstring productId, jstring orderId, jstring packageName, jstring purchaseTime, jstring purchaseState,
        jstring payload, jstring token, jstring signature)
{
    char first[16];
    snprintf(first, sizeof first, "%d", (int)result);
    say(env, "OnReceiveBuyProductResult", first, 8, productId, orderId, packageName, purchaseTime,
            purchaseState, payload, token, signature);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveConsumeProductResult)(JNIEnv *env, jobject self, jboolean result)
{
    say(env, "OnReceiveConsumeProductResult", FLAG(result), 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveGetProductListResult)(JNIEnv *env, jobject self, jboolean result)
{
    say(env, "OnReceiveGetProductListResult", FLAG(result), 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceivePurchasingStatusResult)(JNIEnv *env, jobject self, jboolean result)
{
    say(env, "OnReceivePurchasingStatusResult", FLAG(result), 0);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveRestoreReceipt)(JNIEnv *env, jobject self, jstring productId,
        jstring orderId, jstring packageName, jstring purchaseTime, jstring purchaseState, jstring payload,
        jstring token, jstring signature)
{
    say(env, "OnReceiveRestoreReceipt", NULL, 8, productId, orderId, packageName, purchaseTime, purchaseState,
            payload, token, signature);
}

JNIEXPORT void JNICALL ACTIVITY(OnReceiveRestoreReceiptListResult)(JNIEnv *env, jobject self, jboolean result)
{
    say(env, "OnReceiveRestoreReceiptListResult", FLAG(result), 0);
}
