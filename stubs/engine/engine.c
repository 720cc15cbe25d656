/*
 * Stand-in for the game's C++ engine (libengine.so), which is not to be had here. It implements
 * every native method that the Java side declares by reporting the call and its arguments to
 * Android's log under the tag "Engine" (android.util.Log.i, called through JNI). No game logic.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Reports before + text + after, the Java string given as UTF-8. */
static void report_text(JNIEnv *env, const char *before, jstring text, const char *after) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    char buffer[4096];
    snprintf(buffer, sizeof buffer, "%s%s%s", before, chars ? chars : "null", after);
    if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);
    report(env, buffer);
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_galvarex_##cls##_##name
#define NONE(cls, name) FN(cls, name)(JNIEnv *env, jclass c) { report(env, #name "()"); }
#define HANDLE(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jlong h) { \
    char b[128]; snprintf(b, sizeof b, #name "(%lld)", (long long) h); report(env, b); }
#define HANDLE_INT(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jlong h, jint v) { \
    char b[128]; snprintf(b, sizeof b, #name "(%lld, %d)", (long long) h, (int) v); report(env, b); }
#define HANDLE_TEXT(cls, name) FN(cls, name)(JNIEnv *env, jobject o, jlong h, jstring s) { \
    char b[128]; snprintf(b, sizeof b, #name "(%lld, ", (long long) h); report_text(env, b, s, ")"); }
#define HANDLE_TEXT_INT(cls, name) FN(cls, name)(JNIEnv *env, jobject o, jlong h, jstring s, jint v) { \
    char b[128], a[32]; snprintf(b, sizeof b, #name "(%lld, ", (long long) h); snprintf(a, sizeof a, ", %d)", (int) v); \
    report_text(env, b, s, a); }
#define TEXT_INT(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jstring s, jint v) { \
    char a[32]; snprintf(a, sizeof a, ", %d)", (int) v); report_text(env, #name "(", s, a); }
#define FLOATS(cls, name) FN(cls, name)(JNIEnv *env, jclass c, jfloat x, jfloat y) { \
    char b[128]; snprintf(b, sizeof b, #name "(%g, %g)", x, y); report(env, b); }

/* MyRenderer */
NONE(MyRenderer, nativeApplicationPaused)
NONE(MyRenderer, nativeApplicationResumed)
NONE(MyRenderer, nativeApplicationStopped)
NONE(MyRenderer, nativeApplicationRestarted)
NONE(MyRenderer, nativeOnOFDashboardAppear)
NONE(MyRenderer, nativeOnOFDashboardDisappear)
NONE(MyRenderer, nativeOnBackButtonPressed)
TEXT_INT(MyRenderer, nativeGenericMessage)
NONE(MyRenderer, nativeInitGraphics)
FN(MyRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) {
    char b[128]; snprintf(b, sizeof b, "nativeResize(%d, %d)", (int) w, (int) h); report(env, b);
}
NONE(MyRenderer, nativeRender)
NONE(MyRenderer, nativeDone)
FLOATS(MyRenderer, nativeTouchDown)
FLOATS(MyRenderer, nativeTouchMove)
FLOATS(MyRenderer, nativeTouchUp)

/* AlertView */
FN(AlertView, nativeAlertViewResponse)(JNIEnv *env, jclass c, jint click, jstring s) {
    char b[64]; snprintf(b, sizeof b, "nativeAlertViewResponse(%d, ", (int) click); report_text(env, b, s, ")");
}

/* SIFKiip and SIFKiipInterstitialProvider */
TEXT_INT(SIFKiip, nativeKiipContentAwarded)
NONE(SIFKiip, nativeKiipDismissed)
HANDLE(SIFKiipInterstitialProvider, nativeKiipPresented)
HANDLE(SIFKiipInterstitialProvider, nativeKiipDismissed)
HANDLE_TEXT_INT(SIFKiipInterstitialProvider, nativeKiipContentAwarded)
HANDLE_TEXT(SIFKiipInterstitialProvider, nativeKiipSwarmStarted)

/* SIFMoPubBannerProvider */
HANDLE(SIFMoPubBannerProvider, nativeBannerReady)
HANDLE(SIFMoPubBannerProvider, nativeBannerHidden)
HANDLE(SIFMoPubBannerProvider, nativeBannerNotFilled)
HANDLE_INT(SIFMoPubBannerProvider, nativeBannerError)
HANDLE(SIFMoPubBannerProvider, nativeBannerShown)
HANDLE(SIFMoPubBannerProvider, nativeBannerClicked)

/* SIFMoPubInterstitialProvider and SIFTremorInterstitialProvider */
#define INTERSTITIAL(cls) \
    HANDLE(cls, nativeInterstitialRequested) \
    HANDLE(cls, nativeInterstitialReady) \
    HANDLE(cls, nativeInterstitialClicked) \
    HANDLE(cls, nativeInterstitialClosed) \
    HANDLE_INT(cls, nativeInterstitialError) \
    HANDLE(cls, nativeInterstitialShown) \
    HANDLE(cls, nativeInterstitialNoFill)
INTERSTITIAL(SIFMoPubInterstitialProvider)
INTERSTITIAL(SIFTremorInterstitialProvider)
