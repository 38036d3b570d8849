/*
 * Stand-in for the app's native library "native-lib". The real library hands out hidden values
 * (keys, the IV, service addresses, the expected installer and signature); none of them is here.
 * Each native getter of the app answers the Java system property "native-lib.<method name>",
 * or "" when it is unset: local settings such as this machine's stand-in server and a key made
 * for the tests.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *method) {
  char key[128] = "native-lib.";
  int n = 11;
  while (*method && n < (int) sizeof key - 1) key[n++] = *method++;
  key[n] = 0;
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
      (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

#define GETTER(cls, method) \
  JNIEXPORT jstring JNICALL Java_com_obladex_hcmv2_##cls##_##method(JNIEnv *env, jobject self) { \
    return property(env, #method); \
  }

GETTER(SplashActivity, getplayID)
GETTER(SplashActivity, getEnKey)
GETTER(SplashActivity, getIvKey)
GETTER(SplashActivity, getSigKey)
GETTER(SplashActivity, getIdentityEnableUrl)
GETTER(LoginActivity, getEnKey)
GETTER(LoginActivity, getIvKey)
GETTER(LoginActivity, getAzureClientId)
GETTER(LoginActivity, getEdgePackId)
GETTER(LoginActivity, getEdgeKeyId)
GETTER(LoginActivity, getAzureUserId)
GETTER(FirstGlobalConnecterActivity, getIdentityRedirectUri)
GETTER(FirstGlobalConnecterActivity, getIdentityLogoutRedirectUri)
GETTER(FirstGlobalConnecterActivity, getIdentityClientId)
GETTER(FirstGlobalConnecterActivity, getGlobeUrl)
GETTER(FirstGlobalConnecterActivity, getIvKey)
GETTER(FirstGlobalConnecterActivity, getEnKey)
GETTER(DashboardActivity, getLogopathHost)
GETTER(appauth_CheckAppIdentityEnableActivity, getEnKey)
GETTER(appauth_CheckAppIdentityEnableActivity, getIvKey)
GETTER(appauth_CheckAppIdentityEnableActivity, getIdentityEnableUrl)
GETTER(security_SecureDownloader, getFaceAPIKey)
