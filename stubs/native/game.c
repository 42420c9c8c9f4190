/* Stand-in for the native game library libgame.so: implements the Java side's native methods by
   printing "native: <method>(<args>)" and keeping the lines for standin.NativeLog.calls(). */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *buf;
static size_t len, cap;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static void rec(const char *fmt, ...) {
	char line[1024];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(line, sizeof line - 1, fmt, ap);
	va_end(ap);
	if (n < 0) return;
	if (n > (int)sizeof line - 2) n = sizeof line - 2;
	line[n++] = '\n';
	line[n] = 0;
	pthread_mutex_lock(&mu);
	fputs(line, stdout);
	fflush(stdout);
	if (len + n + 1 > cap) {
		cap = (len + n + 1) * 2;
		buf = realloc(buf, cap);
	}
	memcpy(buf + len, line, n + 1);
	len += n;
	pthread_mutex_unlock(&mu);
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
	if (!o) { rec("native: %s(null)", m); return; }
	rec("native: %s(%s=%s, %s=%s)", m, a, field(env, o, a, x, sizeof x), b, field(env, o, b, y, sizeof y));
}

JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_loginSuccess(JNIEnv *env, jclass c, jobject u) { recPair(env, "loginSuccess", u, "uid", "nickName"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_loginFail(JNIEnv *env, jclass c) { rec("native: loginFail()"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPaySuccess(JNIEnv *env, jclass c, jobject o) { recPair(env, "synPaySuccess", o, "orderNo", "serialNo"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPayFail(JNIEnv *env, jclass c) { rec("native: synPayFail()"); }
JNIEXPORT void JNICALL Java_com_platform_tocpp_tocpp_synPayCancle(JNIEnv *env, jclass c, jobject o) { recPair(env, "synPayCancle", o, "orderNo", "serialNo"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxVideo_onVideoCompleted(JNIEnv *env, jclass c) { rec("native: onVideoCompleted()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxVideo_onVideoError(JNIEnv *env, jclass c) { rec("native: onVideoError()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeSetPaths(JNIEnv *env, jclass c, jstring p) {
	const char *u = p ? (*env)->GetStringUTFChars(env, p, NULL) : NULL;
	rec("native: nativeSetPaths(%s)", u ? u : "null");
	if (u) (*env)->ReleaseStringUTFChars(env, p, u);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeInit(JNIEnv *env, jclass c, jint w, jint h) { rec("native: nativeInit(%d, %d)", (int)w, (int)h); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnPause(JNIEnv *env, jclass c) { rec("native: nativeOnPause()"); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxRenderer_nativeOnResume(JNIEnv *env, jclass c) { rec("native: nativeOnResume()"); }

JNIEXPORT jstring JNICALL Java_standin_NativeLog_calls(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&mu);
	jstring s = (*env)->NewStringUTF(env, buf ? buf : "");
	pthread_mutex_unlock(&mu);
	return s;
}
JNIEXPORT void JNICALL Java_standin_NativeLog_clear(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&mu);
	len = 0;
	if (buf) buf[0] = 0;
	pthread_mutex_unlock(&mu);
}
