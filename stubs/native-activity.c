/*
 * Stand-in for the game's native engine (libnative-activity), a whole engine that can't be had
 * here. It implements the native methods of JNexusInterface and NativeFunctions and prints each
 * call but the per-frame loop, with its values, through Java's System.out. The back key going
 * down is consumed and ends the game: the loop answers false from then on, until the next init.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define KEYCODE_BACK 4
#define KEY_DOWN 1

static int quitting = 0;

static void Print(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Prints "call(value)" with the value as String.valueOf gives it, then any further text. */
static void PrintObject(JNIEnv *env, const char *call, jobject value, const char *more)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring)(*env)->CallStaticObjectMethod(env, string, valueOf, value);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	char line[1024];
	snprintf(line, sizeof line, "%s(%s%s)", call, chars, more);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	Print(env, line);
}

static void Printf(JNIEnv *env, const char *format, ...)
{
	char line[256];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	Print(env, line);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetpath(JNIEnv *env, jclass c, jstring path)
{
	PrintObject(env, "androidsetpath", path, "");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsurfacechanged(JNIEnv *env, jclass c, jint width, jint height)
{
	Printf(env, "androidsurfacechanged(%d,%d)", width, height);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env, jclass c, jint screenType)
{
	Printf(env, "androidsetscreentype(%d)", screenType);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass c, jobject activity, jint width, jint height)
{
	quitting = 0;
	Printf(env, "androidinit(%d,%d)", width, height);
}

JNIEXPORT jboolean JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env, jclass c, jobject activity)
{
	return quitting ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass c, jint key, jint event)
{
	Printf(env, "androidkeyinput(%d,%d)", key, event);
	if (key == KEYCODE_BACK && event == KEY_DOWN)
	{
		quitting = 1;
		return 1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidcharinput(JNIEnv *env, jclass c, jint unicodeChar, jint keyCode)
{
	Printf(env, "androidcharinput(%d,%d)", unicodeChar, keyCode);
	return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setassetmanager(JNIEnv *env, jclass c, jobject am)
{
	PrintObject(env, "setassetmanager", am, "");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setpaused(JNIEnv *env, jclass c, jboolean pause)
{
	Printf(env, "setpaused(%s)", pause ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setstopped(JNIEnv *env, jclass c, jboolean stop)
{
	Printf(env, "setstopped(%s)", stop ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_userpresent(JNIEnv *env, jclass c, jboolean present)
{
	Printf(env, "userpresent(%s)", present ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_ondestroy(JNIEnv *env, jclass c)
{
	Print(env, "ondestroy()");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setobbpath(JNIEnv *env, jclass c, jboolean main, jstring path)
{
	PrintObject(env, "setobbpath", path, main ? ",main" : ",patch");
}

JNIEXPORT void JNICALL Java_com_allatia_NativeFunctions_iap_1updateitemstatus(JNIEnv *env, jclass c, jstring itemid, jboolean purchased, jint count)
{
	char more[64];
	snprintf(more, sizeof more, ",%s,%d", purchased ? "true" : "false", count);
	PrintObject(env, "iap_updateitemstatus", itemid, more);
}

JNIEXPORT void JNICALL Java_com_allatia_NativeFunctions_iap_1purchaseitem(JNIEnv *env, jclass c, jstring product, jboolean success)
{
	PrintObject(env, "iap_purchaseitem", product, success ? ",true" : ",false");
}

JNIEXPORT void JNICALL Java_com_allatia_NativeFunctions_iap_1setinitialized(JNIEnv *env, jclass c)
{
	Print(env, "iap_setinitialized()");
}

JNIEXPORT void JNICALL Java_com_allatia_NativeFunctions_iap_1usercancel(JNIEnv *env, jclass c, jstring product)
{
	PrintObject(env, "iap_usercancel", product, "");
}
