/* Stand-in for the native game library libgame.so: implements the Java side's native methods by
   printing "native: <method>(<args>)" and recording the line in standin.NativeLog. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* hands the line to standin.NativeLog.record on the Java side, so that every loaded copy of this
   library writes into one record */
static void rec(JNIEnv *env, const char *fmt, ...) {
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	printf("%s\n", line);
	fflush(stdout);
	jclass log = (*env)->FindClass(env, "standin/NativeLog");
	jmethodID m = log ? (*env)->GetStaticMethodID(env, log, "record", "(Ljava/lang/String;)V") : NULL;
	if (m) (*env)->CallStaticVoidMethod(env, log, m, (*env)->NewStringUTF(env, line));
	else (*env)->ExceptionClear(env);
}

/* the String field `name` of obj, or "null", copied into out */
static const char *field(JNIEnv *env, jobject obj, const char *name, char *out, size_t sz) {
	snprintf(out, sz, "null");
	if (!obj) return out;
	jclass c = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
	if (!f) { (*env)->ExceptionClear(env); return out; }
	jstring s = (*env)->GetObjectField(env, obj, f);
	if (s) {
		const char *u = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(out, sz, "%s", u);
		(*env)->ReleaseStringUTFChars(env, s, u);
	}
	return out;
}

static void recPair(JNIEnv *env, const char *m, jobject o, const char *a, const char *b) {
	char x[256], y[256];
	if (!o) { rec(env, "native: %s(null)", m); return; }
	rec(env, "native: %s(%s=%s, %s=%s)", m, a, field(env, o, a, x, sizeof x), b, field(env, o, b, y, sizeof y));
}

JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_loginSuccess(JNIEnv *env, jclass c, jobject u) { recPair(env, "loginSuccess", u, "uid", "nickName"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_loginFail(JNIEnv *env, jclass c) { rec(env, "native: loginFail()"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPaySuccess(JNIEnv *env, jclass c, jobject o) { recPair(env, "synPaySuccess", o, "orderNo", "serialNo"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPayFail(JNIEnv *env, jclass c) { rec(env, "native: synPayFail()"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPayCancle(JNIEnv *env, jclass c, jobject o) { recPair(env, "synPayCancle", o, "orderNo", "serialNo"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxVideo_onVideoCompleted(JNIEnv *env, jclass c) { rec(env, "native: onVideoCompleted()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxVideo_onVideoError(JNIEnv *env, jclass c) { rec(env, "native: onVideoError()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeSetPaths(JNIEnv *env, jclass c, jstring p) {
	const char *u = p ? (*env)->GetStringUTFChars(env, p, NULL) : NULL;
	rec(env, "native: nativeSetPaths(%s)", u ? u : "null");
	if (u) (*env)->ReleaseStringUTFChars(env, p, u);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass c, jint w, jint h) { rec(env, "native: nativeInit(%d, %d)", (int)w, (int)h); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnPause(JNIEnv *env, jclass c) { rec(env, "native: nativeOnPause()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnResume(JNIEnv *env, jclass c) { rec(env, "native: nativeOnResume()"); }
