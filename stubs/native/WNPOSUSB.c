/*
 * Stands in for libWNPOSUSB.so, the native side of com.wn.retail.jpos.usb.WNPOSUSB. This machine
 * has no USB devices: every native hands its calling object and arguments to the stand-in bus,
 * stubs.usb.UsbBus (method "pos" + native name), and returns its answer.
 */
#include "usbbus.h"

#define FN(name) Java_com_wn_retail_jpos_usb_WNPOSUSB_##name
#define REQUEST_SIG "(Ljava/lang/Object;IIIIII[B)I"

JNIEXPORT jint JNICALL FN(Nopen)(JNIEnv *env, jobject self)
{
  return callInt(env, "posNopen", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL FN(Nclose)(JNIEnv *env, jobject self)
{
  return callInt(env, "posNclose", "(Ljava/lang/Object;)I", self);
}

JNIEXPORT jint JNICALL FN(write)(JNIEnv *env, jobject self, jbyteArray buff, jint len, jint timeout)
{
  return callInt(env, "posWrite", "(Ljava/lang/Object;[BII)I", self, buff, len, timeout);
}

JNIEXPORT jint JNICALL FN(read)(JNIEnv *env, jobject self, jbyteArray buff, jint len, jint timeout)
{
  return callInt(env, "posRead", "(Ljava/lang/Object;[BII)I", self, buff, len, timeout);
}

JNIEXPORT jint JNICALL FN(usbGenericReceiveRequest)(JNIEnv *env, jobject self, jint p1, jint p2,
    jint p3, jint p4, jint wLength, jint timeout, jbyteArray buff)
{
  return callInt(env, "posUsbGenericReceiveRequest", REQUEST_SIG, self, p1, p2, p3, p4, wLength,
      timeout, buff);
}

JNIEXPORT jint JNICALL FN(usbGenericSendRequest)(JNIEnv *env, jobject self, jint p1, jint p2,
    jint p3, jint p4, jint wLength, jint timeout, jbyteArray buff)
{
  return callInt(env, "posUsbGenericSendRequest", REQUEST_SIG, self, p1, p2, p3, p4, wLength,
      timeout, buff);
}

JNIEXPORT jstring JNICALL FN(getUSBData)(JNIEnv *env, jobject self)
{
  return callObject(env, "posGetUSBData", "(Ljava/lang/Object;)Ljava/lang/String;", self);
}

JNIEXPORT jstring JNICALL FN(getStaticString)(JNIEnv *env, jclass cls, jint nodeNumber)
{
  return callObject(env, "posGetStaticString", "(I)Ljava/lang/String;", nodeNumber);
}

JNIEXPORT jint JNICALL FN(setStaticString)(JNIEnv *env, jclass cls, jint nodeNumber, jstring s)
{
  return callInt(env, "posSetStaticString", "(ILjava/lang/String;)I", nodeNumber, s);
}
