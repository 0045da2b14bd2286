/*
 * Shared by the stand-ins of libWNPOSUSB.so and libWNUsbHidHelper.so: calls a static method of
 * the stand-in bus, stubs.usb.UsbBus, which does the work (no USB devices on this machine).
 */
#include <jni.h>
#include <stdarg.h>

static jclass bus(JNIEnv *env, const char *name, const char *sig, jmethodID *m)
{
  jclass c = (*env)->FindClass(env, "stubs/usb/UsbBus");
  *m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL;
  return *m ? c : NULL; /* else an exception is pending and reaches the caller */
}

static jint callInt(JNIEnv *env, const char *name, const char *sig, ...)
{
  jmethodID m;
  jclass c = bus(env, name, sig, &m);
  jint r = -2;
  va_list ap;
  if (!c) return r;
  va_start(ap, sig);
  r = (*env)->CallStaticIntMethodV(env, c, m, ap);
  va_end(ap);
  return r;
}

static jobject callObject(JNIEnv *env, const char *name, const char *sig, ...)
{
  jmethodID m;
  jclass c = bus(env, name, sig, &m);
  jobject r = NULL;
  va_list ap;
  if (!c) return r;
  va_start(ap, sig);
  r = (*env)->CallStaticObjectMethodV(env, c, m, ap);
  va_end(ap);
  return r;
}
