/*
 * Stands in for libWNUsbHidHelper.so, the native side of com.wn.retail.jpos.usb.HIDUSBUsbDriverAccess.
 * This machine has no USB devices: every native hands its calling object and arguments to the
 * stand-in bus, stubs.usb.UsbBus (method "hid" + native name), and returns its answer.
 */
#include "usbbus.h"

#define FN(name) Java_com_wn_retail_jpos_usb_HIDUSBUsbDriverAccess_##name

JNIEXPORT jint JNICALL FN(open)(JNIEnv *env, jobject self)
{
  return callInt(env, "hidOpen", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL FN(isClaimed)(JNIEnv *env, jobject self)
{
  return callInt(env, "hidIsClaimed", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jstring JNICALL FN(getStringDescriptor)(JNIEnv *env, jobject self, jint stringIndex,
    jint languageID)
{
  return callObject(env, "hidGetStringDescriptor", "(Ljava/lang/Object;II)Ljava/lang/String;",
      self, stringIndex, languageID);
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jobject self)
{
  return callInt(env, "hidClose", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL FN(write)(JNIEnv *env, jobject self, jbyteArray data, jint length, jint timeout)
{
  return callInt(env, "hidWrite", "(Ljava/lang/Object;[BII)I", self, data, length, timeout);
}

JNIEXPORT jint JNICALL FN(read)(JNIEnv *env, jobject self, jbyteArray data, jint length, jint timeout)
{
  return callInt(env, "hidRead", "(Ljava/lang/Object;[BII)I", self, data, length, timeout);
}
