#include <jni.h>

/* NativeUtils.cs(Context): the native check that BaseActivity.checkNativeLib calls; its caller ignores the result. */
JNIEXPORT jint JNICALL Java_zhao_apkmodsplus_Utils_NativeUtils_cs(JNIEnv *env, jclass cls, jobject context)
{
	return context == NULL ? -1 : 0;
}
