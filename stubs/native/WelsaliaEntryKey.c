/*
 * Stand-in for libWelsaliaEntryKey.so, the payment plugin's native key library.
 * getRSAKey() returns the public key of the payment-gateway stand-in (Base64 X.509),
 * compiled in from stubs/keys/gateway_public.b64 by the pom (-DRSA_KEY).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_welsalia_plugin_activity_WelsaliaBaseActivity_getRSAKey(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, RSA_KEY);
}
