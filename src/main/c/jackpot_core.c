/* jackpot-core: native checks for com.mellelia.jackpot.JackpotActivityCallback. */
#include <jni.h>
#include <unistd.h>

/* The places a rooted Android keeps its su binary. */
static const char *SU_PATHS[] = {
	"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
	"/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", NULL
};

JNIEXPORT jboolean JNICALL
Java_com_mellelia_jackpot_JackpotActivityCallback_isSuBinaryPresent(JNIEnv *env, jclass clazz)
{
	for (int i = 0; SU_PATHS[i] != NULL; i++) {
		if (access(SU_PATHS[i], F_OK) == 0) {
			return JNI_TRUE;
		}
	}
	return JNI_FALSE;
}
