/*
 * Stand-in for the native game library libmagickingdom (the C++ engine and rules are not part of
 * this repository). It defines every native method that the Java side declares. Each call prints
 * one line "native: name(args)" to standard output and, where the environment variable
 * MAGICKINGDOM_LOG names a file, appends the same line to it. The config getters answer from a
 * key=value file: the Java system property "magickingdom.config" names it, else CONFIG_FILE.
 * nativeGetContentText answers the text that nativeInsertText and nativeDeleteBackward left.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef CONFIG_FILE
#define CONFIG_FILE "config.properties"
#endif

static char content_text[4096];

static void emit(const char *fmt, ...)
{
    char line[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    printf("native: %s\n", line);
    fflush(stdout);
    const char *log = getenv("MAGICKINGDOM_LOG");
    if (log && *log) {
        FILE *f = fopen(log, "a");
        if (f) {
            fprintf(f, "native: %s\n", line);
            fclose(f);
        }
    }
}

/* Copies a Java string into buf as UTF-8; null becomes "null". */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

static const char *ints(JNIEnv *env, jintArray a, char *buf, size_t size)
{
    size_t n = 0;
    jsize len = a ? (*env)->GetArrayLength(env, a) : 0;
    jint *v = a ? (*env)->GetIntArrayElements(env, a, NULL) : NULL;
    n += snprintf(buf + n, size - n, "[");
    for (jsize i = 0; i < len && n < size; i++)
        n += snprintf(buf + n, size - n, i ? ", %d" : "%d", v[i]);
    if (n < size) snprintf(buf + n, size - n, "]");
    if (v) (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
    return buf;
}

static const char *floats(JNIEnv *env, jfloatArray a, char *buf, size_t size)
{
    size_t n = 0;
    jsize len = a ? (*env)->GetArrayLength(env, a) : 0;
    jfloat *v = a ? (*env)->GetFloatArrayElements(env, a, NULL) : NULL;
    n += snprintf(buf + n, size - n, "[");
    for (jsize i = 0; i < len && n < size; i++)
        n += snprintf(buf + n, size - n, i ? ", %g" : "%g", v[i]);
    if (n < size) snprintf(buf + n, size - n, "]");
    if (v) (*env)->ReleaseFloatArrayElements(env, a, v, JNI_ABORT);
    return buf;
}

#define B(x) ((x) ? "true" : "false")
#define S(i) str(env, s##i, b##i, sizeof b##i)
#define BUFS char b1[1024], b2[1024], b3[1024], b4[1024], b5[1024], b6[1024], b7[1024], b8[1024], b9[1024], b10[1024], b11[1024]
/* Two levels, so that a class given by a macro such as RENDERER is expanded before pasting. */
#define FN_(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name
#define FN(cls, name) FN_(cls, name)

/* ---- the game's config, a key=value file ---- */

static int config_value(JNIEnv *env, jstring key, char *out, size_t size)
{
    char path[1024] = CONFIG_FILE, k[256], line[2048];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring p = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "magickingdom.config"));
    if (p != NULL)
        str(env, p, path, sizeof path);
    str(env, key, k, sizeof k);
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    size_t klen = strlen(k);
    int found = 0;
    while (!found && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, k, klen) == 0 && line[klen] == '=') {
            snprintf(out, size, "%s", line + klen + 1);
            found = 1;
        }
    }
    fclose(f);
    return found;
}

static jstring config_string(JNIEnv *env, jstring key, const char *name)
{
    char k[256], v[2048] = "";
    config_value(env, key, v, sizeof v);
    emit("%s(%s) = %s", name, str(env, key, k, sizeof k), v);
    return (*env)->NewStringUTF(env, v);
}

JNIEXPORT jstring JNICALL Java_com_nhncorp_skdrgshy_AndroidLocalPushManager_getConfigString(JNIEnv *env, jclass c, jstring key)
{ return config_string(env, key, "getConfigString"); }

JNIEXPORT jstring JNICALL Java_com_nhncorp_skdrgshy_AndroidLocalPushManager_getConfigLocalizedString(JNIEnv *env, jclass c, jstring key)
{ return config_string(env, key, "getConfigLocalizedString"); }

JNIEXPORT jint JNICALL Java_com_nhncorp_skdrgshy_AndroidLocalPushManager_getConfigInt(JNIEnv *env, jclass c, jstring key)
{
    char k[256], v[2048] = "";
    config_value(env, key, v, sizeof v);
    jint result = atoi(v);
    emit("getConfigInt(%s) = %d", str(env, key, k, sizeof k), result);
    return result;
}

/* ---- the engine: EngineRenderer and EngineSound ---- */

#define RENDERER com_welnotor_engine_EngineRenderer

FN(RENDERER, nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{ emit("nativeTouchesBegin(%d, %g, %g)", id, x, y); }

FN(RENDERER, nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{ emit("nativeTouchesEnd(%d, %g, %g)", id, x, y); }

FN(RENDERER, nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{ char b1[1024], b2[1024], b3[1024]; emit("nativeTouchesCancel(%s, %s, %s)", ints(env, ids, b1, sizeof b1), floats(env, xs, b2, sizeof b2), floats(env, ys, b3, sizeof b3)); }

FN(RENDERER, nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys)
{ char b1[1024], b2[1024], b3[1024]; emit("nativeTouchesMove(%s, %s, %s)", ints(env, ids, b1, sizeof b1), floats(env, xs, b2, sizeof b2), floats(env, ys, b3, sizeof b3)); }

FN(RENDERER, nativeScaleGesture)(JNIEnv *env, jclass c, jint type, jfloat value, jfloat cx, jfloat cy)
{ emit("nativeScaleGesture(%d, %g, %g, %g)", type, value, cx, cy); }

JNIEXPORT jboolean JNICALL Java_com_welnotor_engine_EngineRenderer_nativeKeyDown(JNIEnv *env, jclass c, jint key)
{ emit("nativeKeyDown(%d)", key); return JNI_TRUE; }

FN(RENDERER, nativeRender)(JNIEnv *env, jclass c) { emit("nativeRender()"); }

FN(RENDERER, nativeInit)(JNIEnv *env, jclass c, jint w, jint h, jfloat xdpi)
{ emit("nativeInit(%d, %d, %g)", w, h, xdpi); }

FN(RENDERER, nativeOnPause)(JNIEnv *env, jclass c) { emit("nativeOnPause()"); }
FN(RENDERER, nativeOnResume)(JNIEnv *env, jclass c) { emit("nativeOnResume()"); }
FN(RENDERER, nativeReleaseOpenGLResources)(JNIEnv *env, jclass c) { emit("nativeReleaseOpenGLResources()"); }

FN(RENDERER, nativeInsertText)(JNIEnv *env, jclass c, jstring s1)
{
    char b1[1024];
    S(1);
    strncat(content_text, b1, sizeof content_text - strlen(content_text) - 1);
    emit("nativeInsertText(%s)", b1);
}

FN(RENDERER, nativeDeleteBackward)(JNIEnv *env, jclass c)
{
    size_t n = strlen(content_text);
    /* Drops the last UTF-8 character with its continuation bytes. */
    while (n > 0 && (content_text[--n] & 0xC0) == 0x80)
        ;
    content_text[n] = 0;
    emit("nativeDeleteBackward()");
}

JNIEXPORT jstring JNICALL Java_com_welnotor_engine_EngineRenderer_nativeGetContentText(JNIEnv *env, jclass c)
{ emit("nativeGetContentText() = %s", content_text); return (*env)->NewStringUTF(env, content_text); }

FN(RENDERER, nativeKeyboardDidShow)(JNIEnv *env, jclass c) { emit("nativeKeyboardDidShow()"); }
FN(RENDERER, nativeKeyboardDidHide)(JNIEnv *env, jclass c) { emit("nativeKeyboardDidHide()"); }

FN(com_welnotor_engine_EngineSound, nativeSoundCallBack)(JNIEnv *env, jclass c) { emit("nativeSoundCallBack()"); }

/* ---- the game's activity and platform managers ---- */

FN(com_nhncorp_skdrgshy_Game, nativeInit)(JNIEnv *env, jclass c) { emit("nativeInit()"); }

FN(com_nhncorp_skdrgshy_Game, nativeSetBatteryLevel)(JNIEnv *env, jclass c, jint level)
{ emit("nativeSetBatteryLevel(%d)", level); }

FN(com_nhncorp_skdrgshy_SelectPhotoDelegate, handleGetImage)(JNIEnv *env, jclass c, jstring s1)
{ char b1[1024]; emit("handleGetImage(%s)", S(1)); }

#define HSP com_nhncorp_skdrgshy_AndroidHSPManager

FN(HSP, pushResultBlockForMessage)(JNIEnv *env, jclass c, jint id, jint code, jstring s1)
{ char b1[1024]; emit("pushResultBlockForMessage(%d, %d, %s)", id, code, S(1)); }

FN(HSP, pushResultBlockForPush)(JNIEnv *env, jclass c, jint id, jint code, jstring s1, jstring s2, jstring s3)
{ char b1[1024], b2[1024], b3[1024]; emit("pushResultBlockForPush(%d, %d, %s, %s, %s)", id, code, S(1), S(2), S(3)); }

FN(HSP, pushResultBlockForPushEx)(JNIEnv *env, jclass c, jint id, jint code, jstring s1, jstring s2, jstring s3,
        jstring s4, jstring s5, jstring s6, jstring s7, jstring s8, jstring s9, jstring s10, jstring s11)
{
    BUFS;
    emit("pushResultBlockForPushEx(%d, %d, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)", id, code,
         S(1), S(2), S(3), S(4), S(5), S(6), S(7), S(8), S(9), S(10), S(11));
}

FN(HSP, pushResultBlock)(JNIEnv *env, jclass c, jint id, jint code)
{ emit("pushResultBlock(%d, %d)", id, code); }

FN(HSP, pushResultBlockForPurchase)(JNIEnv *env, jclass c, jint id, jint code, jint result)
{ emit("pushResultBlockForPurchase(%d, %d, %d)", id, code, result); }

FN(HSP, pushResultBlockForCgpReward)(JNIEnv *env, jclass c, jint id, jint code, jint r1, jstring s1, jint r3)
{ char b1[1024]; emit("pushResultBlockForCgpReward(%d, %d, %d, %s, %d)", id, code, r1, S(1), r3); }

FN(HSP, pushResultBlockForOfferwall)(JNIEnv *env, jclass c, jint id, jint code, jstring s1, jint r2, jint r3)
{ char b1[1024]; emit("pushResultBlockForOfferwall(%d, %d, %s, %d, %d)", id, code, S(1), r2, r3); }

FN(HSP, popuupUIButtonEvent)(JNIEnv *env, jclass c, jint id, jint button)
{ emit("popuupUIButtonEvent(%d, %d)", id, button); }

FN(HSP, pushResultBlockForFacebookLink)(JNIEnv *env, jclass c, jint id, jint code, jstring s1)
{ char b1[1024]; emit("pushResultBlockForFacebookLink(%d, %d, %s)", id, code, S(1)); }

FN(HSP, pushResultBlockForDelivery)(JNIEnv *env, jclass c, jint id, jint code, jlong order, jstring s1,
        jobjectArray transactions, jlongArray metas, jintArray seqs, jlongArray items, jint size)
{
    char b1[1024], b2[1024];
    emit("pushResultBlockForDelivery(%d, %d, %lld, %s, %d items, %s, %d)", id, code, (long long)order, S(1),
         transactions ? (*env)->GetArrayLength(env, transactions) : 0, ints(env, seqs, b2, sizeof b2), size);
}

FN(com_welnotor_dragonfriends_AndroidTabjoyManager, viewDidDisappear)(JNIEnv *env, jclass c) { emit("viewDidDisappear()"); }

#define AMAZON com_welnotor_dragonfriends_AndroidAmazonManager

FN(AMAZON, AddTransaction)(JNIEnv *env, jclass c, jstring s1, jstring s2, jstring s3, jstring s4)
{ char b1[1024], b2[1024], b3[1024], b4[1024]; emit("AddTransaction(%s, %s, %s, %s)", S(1), S(2), S(3), S(4)); }

FN(AMAZON, SearchTransaction)(JNIEnv *env, jclass c) { emit("SearchTransaction()"); }
FN(AMAZON, MarketPurchaseFaild)(JNIEnv *env, jclass c) { emit("MarketPurchaseFaild()"); }

FN(AMAZON, pushResultAmazon)(JNIEnv *env, jclass c, jint code, jboolean result, jstring s1)
{ char b1[1024]; emit("pushResultAmazon(%d, %s, %s)", code, B(result), S(1)); }

FN(com_prinetra_SKDFUS_GooglePlayGameManager, pushResultGooglePlus)(JNIEnv *env, jclass c, jint api, jboolean ok, jstring s1)
{ char b1[1024]; emit("pushResultGooglePlus(%d, %s, %s)", api, B(ok), S(1)); }

FN(com_welnotor_dragonfriends_AndroidISPHandler, pushResultISP)(JNIEnv *env, jclass c, jint code, jstring s1)
{ char b1[1024]; emit("pushResultISP(%d, %s)", code, S(1)); }
