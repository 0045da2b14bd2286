/*
 * Stand-in for libWNJPosComm2Java.so, the native part of com.wn.retail.jpos.comm.Comm and
 * com.wn.retail.jpos.comm.SemClaimer (with SemClaimer.NdebugPrint, which DebugPrint calls).
 *
 * Comm: a real Linux serial port through termios and ioctl; the port name is the device path.
 * A handle is an index >= 0, errors are negated errno values, -21 is a timeout. Where the port
 * has no modem lines (a pty) they act as on a cable with handshake loop-back: CTS follows the
 * port's own RTS, DSR and CD its own DTR, RI is off. Line error flags come from the driver's
 * error counters (TIOCGICOUNT) and are 0 where it has none. The line settings go to termios and
 * read back as they were set.
 * SemClaimer: a named lock across processes, flock on /tmp/WNSemClaimer-<name>.lock; the lock
 * file holds the claiming application's name while claimed.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <linux/serial.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/file.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define E_TIMEOUT (-21)
#define SLOTS 64

/* Comm values (see Comm.java) */
#define WAIT_BI 0x01
#define WAIT_CTS 0x02
#define WAIT_DSR 0x04
#define WAIT_ERR 0x08
#define WAIT_RI 0x10
#define WAIT_DATA_AVAILABLE 0x20
#define WAIT_OUTPUT_BUFFER_EMPTY 0x40

typedef struct serial_icounter_struct Counts;

typedef struct {
  int used, fd;
  volatile int closing;
  int noLines;          /* the driver has no modem lines: emulate them */
  int dtr, rts;         /* own lines while emulated */
  int params[5];        /* baud, data, stop, parity, flow codes as last set (a pty keeps no
                           data bits nor parity, termios no 1.5 stop bits nor RTSCTS in/out) */
  int lastLines;        /* lines at the last event wait */
  Counts base, evt;     /* error counters at the last clearError / event wait */
  int rxSeen;           /* bytes waiting at the last DATA_AVAILABLE event, 0 after a read */
  volatile int txPending; /* written since the last OUTPUT_BUFFER_EMPTY event */
  char err[128];
} Port;

typedef struct {
  int used, fd, claimed;
  char name[256];
} Sem;

static Port ports[SLOTS];
static Sem sems[SLOTS];
static pthread_mutex_t slots = PTHREAD_MUTEX_INITIALIZER;

static const struct { int baud; speed_t code; } speeds[] = {
  {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200}, {300, B300},
  {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800}, {9600, B9600},
  {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400},
  {460800, B460800}, {500000, B500000}, {576000, B576000}, {921600, B921600},
  {1000000, B1000000}, {1152000, B1152000}, {1500000, B1500000}, {2000000, B2000000},
};
#define NSPEEDS (int) (sizeof speeds / sizeof speeds[0])

static long long nowMs(void) {
  struct timespec t;
  clock_gettime(CLOCK_MONOTONIC, &t);
  return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void sleepMs(int ms) {
  struct timespec t = {ms / 1000, (ms % 1000) * 1000000L};
  nanosleep(&t, NULL);
}

/* A negative or Integer.MAX_VALUE timeout waits without limit. */
static long long deadline(jint ms) {
  return (ms < 0 || ms == INT_MAX) ? LLONG_MAX : nowMs() + ms;
}

/* The ms left until end, at most cap. */
static int left(long long end, int cap) {
  long long l = end - nowMs();
  return l <= 0 ? 0 : l > cap ? cap : (int) l;
}

static Port *port(jint h) {
  return (h >= 0 && h < SLOTS && ports[h].used) ? &ports[h] : NULL;
}

static jint fail(Port *p, int e) {
  if (p) snprintf(p->err, sizeof p->err, "%s", strerror(e));
  return e == EISDIR ? -ENOTTY : -e; /* -21 stays the timeout */
}

static jint timedOut(Port *p) {
  snprintf(p->err, sizeof p->err, "timeout");
  return E_TIMEOUT;
}

/* Waits until the port is ready for events; 1 ready, 0 timed out, < 0 error. */
static int ready(Port *p, short events, long long end) {
  for (;;) {
    struct pollfd f = {p->fd, events, 0};
    if (p->closing) return fail(p, EBADF);
    int r = poll(&f, 1, left(end, 20));
    if (r < 0 && errno != EINTR) return fail(p, errno);
    if (r > 0) return (f.revents & POLLNVAL) ? fail(p, EBADF) : 1;
    if (nowMs() >= end) return 0;
  }
}

/* The modem lines as TIOCM_ bits, or < 0. */
static int lines(Port *p) {
  int l;
  if (p->noLines)
    return (p->rts ? TIOCM_RTS | TIOCM_CTS : 0) | (p->dtr ? TIOCM_DTR | TIOCM_DSR | TIOCM_CAR : 0);
  return ioctl(p->fd, TIOCMGET, &l) < 0 ? fail(p, errno) : l;
}

static void counts(Port *p, Counts *c) {
  if (ioctl(p->fd, TIOCGICOUNT, c) < 0) memset(c, 0, sizeof *c);
}

static jint setLine(Port *p, int bit, int *own, jboolean on) {
  if (!p) return fail(p, EBADF);
  if (p->noLines) {
    *own = on;
    return 0;
  }
  return ioctl(p->fd, on ? TIOCMBIS : TIOCMBIC, &bit) < 0 ? fail(p, errno) : 0;
}

static jint getLine(jint h, int bit) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  int l = lines(p);
  return l < 0 ? l : (l & bit) != 0;
}

static jint param(jint h, int i) {
  Port *p = port(h);
  return p ? p->params[i] : fail(p, EBADF);
}

/* ---------------------------------------------------------------- Comm */

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_Nopen(JNIEnv *env, jobject self, jstring name) {
  const char *path = (*env)->GetStringUTFChars(env, name, NULL);
  int fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
  (*env)->ReleaseStringUTFChars(env, name, path);
  if (fd < 0) return fail(NULL, errno);
  struct termios t;
  if (tcgetattr(fd, &t) < 0) {
    int e = errno;
    close(fd);
    return fail(NULL, e);
  }
  cfmakeraw(&t);
  t.c_cflag = (t.c_cflag & ~(CSTOPB | CMSPAR | CRTSCTS)) | CLOCAL | CREAD;
  t.c_iflag &= ~(IXON | IXOFF);
  t.c_cc[VMIN] = 0;
  t.c_cc[VTIME] = 0;
  cfsetspeed(&t, B9600);
  tcsetattr(fd, TCSANOW, &t);

  pthread_mutex_lock(&slots);
  int h = 0;
  while (h < SLOTS && ports[h].used) h++;
  if (h == SLOTS) {
    pthread_mutex_unlock(&slots);
    close(fd);
    return fail(NULL, EMFILE);
  }
  Port *p = &ports[h];
  memset(p, 0, sizeof *p);
  p->used = 1;
  p->fd = fd;
  pthread_mutex_unlock(&slots);

  int l, on = TIOCM_DTR | TIOCM_RTS;
  p->noLines = ioctl(fd, TIOCMGET, &l) < 0;
  p->dtr = p->rts = 1; /* raised on open, as the serial driver does */
  if (!p->noLines) ioctl(fd, TIOCMBIS, &on);
  memcpy(p->params, (int[]) {9600, 8, 1, 1, 0}, sizeof p->params);
  p->lastLines = lines(p);
  counts(p, &p->base);
  p->evt = p->base;
  return h;
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_Nclose(JNIEnv *env, jobject self, jint h) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  p->closing = 1;
  int r = close(p->fd) < 0 ? -errno : 0;
  pthread_mutex_lock(&slots);
  p->used = 0;
  pthread_mutex_unlock(&slots);
  return r;
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_Nread(JNIEnv *env, jobject self, jint h,
    jbyteArray buffer, jint offset, jint maxlen, jint timeout) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  p->rxSeen = 0;
  if (maxlen <= 0) return 0;
  int r = ready(p, POLLIN, deadline(timeout));
  if (r <= 0) return r == 0 ? timedOut(p) : r;
  jbyte chunk[4096];
  int got = 0;
  while (got < maxlen) {
    int want = maxlen - got < (int) sizeof chunk ? maxlen - got : (int) sizeof chunk;
    int n = read(p->fd, chunk, want);
    if (n < 0 && errno == EINTR) continue;
    if (n < 0 && errno != EAGAIN) return got > 0 ? got : fail(p, errno);
    if (n <= 0) break;
    (*env)->SetByteArrayRegion(env, buffer, offset + got, n, chunk);
    got += n;
  }
  return got > 0 ? got : timedOut(p);
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_Nwrite(JNIEnv *env, jobject self, jint h,
    jbyteArray buffer, jint offset, jint maxlen, jint timeout) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  long long end = deadline(timeout);
  jbyte chunk[4096];
  int done = 0;
  while (done < maxlen) {
    int want = maxlen - done < (int) sizeof chunk ? maxlen - done : (int) sizeof chunk;
    (*env)->GetByteArrayRegion(env, buffer, offset + done, want, chunk);
    int n = write(p->fd, chunk, want);
    if (n > 0) {
      done += n;
      p->txPending = 1;
    } else if (n < 0 && errno != EAGAIN && errno != EINTR) {
      return done > 0 ? done : fail(p, errno);
    } else {
      int r = ready(p, POLLOUT, end);
      if (r < 0) return done > 0 ? done : r;
      if (r == 0) break;
    }
  }
  return (done > 0 || maxlen <= 0) ? done : timedOut(p);
}

/* The argument is a time in ms to wait until the output is sent; nothing is discarded. */
JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_Nflush(JNIEnv *env, jobject self, jint h, jint ms) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  long long end = deadline(ms);
  for (;;) {
    int q = 0, lsr = TIOCSER_TEMT;
    if (ioctl(p->fd, TIOCOUTQ, &q) < 0) return fail(p, errno);
    ioctl(p->fd, TIOCSERGETLSR, &lsr);
    if (q == 0 && (lsr & TIOCSER_TEMT)) return 0;
    if (p->closing) return fail(p, EBADF);
    if (nowMs() >= end) return timedOut(p);
    sleepMs(left(end, 5));
  }
}

/* A native that takes only the handle. */
#define GETTER(name, value) \
  JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_##name(JNIEnv *env, jobject self, jint h) { return value; }

GETTER(NgetBaudRate, param(h, 0))
GETTER(NgetDataBits, param(h, 1))
GETTER(NgetStopBits, param(h, 2))
GETTER(NgetParity, param(h, 3))
GETTER(NgetFlowControlMode, param(h, 4))

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NsetSerialPortParams(JNIEnv *env, jobject self,
    jint h, jint baud, jint data, jint stop, jint parity, jint flow) {
  static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};
  static const tcflag_t parities[] = {0, PARENB | PARODD, PARENB, PARENB | CMSPAR | PARODD, PARENB | CMSPAR};
  Port *p = port(h);
  struct termios t;
  if (!p) return fail(p, EBADF);
  if (tcgetattr(p->fd, &t) < 0) return fail(p, errno);
  int s = 0;
  while (s < NSPEEDS && speeds[s].baud != baud) s++;
  if (s == NSPEEDS || data < 5 || data > 8 || stop < 1 || stop > 3 || parity < 1 || parity > 5 || (flow & ~15))
    return fail(p, EINVAL);
  t.c_cflag &= ~(CSIZE | CSTOPB | PARENB | PARODD | CMSPAR | CRTSCTS);
  t.c_cflag |= sizes[data - 5] | parities[parity - 1] | (stop > 1 ? CSTOPB : 0) | ((flow & 3) ? CRTSCTS : 0);
  t.c_iflag = (t.c_iflag & ~(IXON | IXOFF | INPCK)) | ((flow & 4) ? IXOFF : 0) | ((flow & 8) ? IXON : 0)
      | (parity > 1 ? INPCK : 0);
  cfsetspeed(&t, speeds[s].code);
  /* A pty keeps no parity: glibc reports the dropped PARENB as EINVAL once nothing else changes
     (a second open with odd parity failed). */
  if (tcsetattr(p->fd, TCSANOW, &t) < 0 && !(p->noLines && errno == EINVAL)) return fail(p, errno);
  memcpy(p->params, (int[]) {baud, data, stop, parity, flow}, sizeof p->params);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NclearError(JNIEnv *env, jobject self, jint h) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  counts(p, &p->base);
  p->err[0] = 0;
  return 0;
}

JNIEXPORT jstring JNICALL Java_com_wn_retail_jpos_comm_Comm_NgetErrorString(JNIEnv *env, jobject self, jint h) {
  Port *p = port(h);
  return (*env)->NewStringUTF(env, p ? p->err : "invalid handle");
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NsendBreak(JNIEnv *env, jobject self, jint h, jint ms) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  if (ioctl(p->fd, TIOCSBRK) < 0) return fail(p, errno);
  sleepMs(ms > 0 ? ms : 0);
  return ioctl(p->fd, TIOCCBRK) < 0 ? fail(p, errno) : 0;
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NsetDTR(JNIEnv *env, jobject self, jint h, jboolean on) {
  Port *p = port(h);
  return setLine(p, TIOCM_DTR, p ? &p->dtr : NULL, on);
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NsetRTS(JNIEnv *env, jobject self, jint h, jboolean on) {
  Port *p = port(h);
  return setLine(p, TIOCM_RTS, p ? &p->rts : NULL, on);
}

GETTER(NgetDTR, getLine(h, TIOCM_DTR))
GETTER(NgetRTS, getLine(h, TIOCM_RTS))
GETTER(NgetCTS, getLine(h, TIOCM_CTS))
GETTER(NgetDSR, getLine(h, TIOCM_DSR))
GETTER(NgetRI, getLine(h, TIOCM_RNG))
GETTER(NgetCD, getLine(h, TIOCM_CAR))

/* Which error counters rose since the last clearError: 1 overrun, 2 parity, 3 framing, 4 break. */
static jint errorFlag(jint h, int which) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  Counts c;
  counts(p, &c);
  switch (which) {
  case 1: return c.overrun + c.buf_overrun > p->base.overrun + p->base.buf_overrun;
  case 2: return c.parity > p->base.parity;
  case 3: return c.frame > p->base.frame;
  default: return c.brk > p->base.brk;
  }
}

GETTER(NgetOverrunError, errorFlag(h, 1))
GETTER(NgetParityError, errorFlag(h, 2))
GETTER(NgetFramingError, errorFlag(h, 3))
GETTER(NgetBreakInterrupt, errorFlag(h, 4))

/* The argument is a timeout in ms; returns the WAIT_ mask of what happened, or -21. */
JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_Comm_NwaitForCommEvent(JNIEnv *env, jobject self, jint h, jint ms) {
  Port *p = port(h);
  if (!p) return fail(p, EBADF);
  long long end = deadline(ms);
  for (;;) {
    int ev = 0, n = 0, q = 0, l = lines(p);
    if (l < 0) return l;
    int changed = l ^ p->lastLines;
    p->lastLines = l;
    ev |= ((changed & TIOCM_CTS) ? WAIT_CTS : 0) | ((changed & TIOCM_DSR) ? WAIT_DSR : 0)
        | ((changed & TIOCM_RNG) ? WAIT_RI : 0);
    Counts c;
    counts(p, &c);
    if (c.brk != p->evt.brk) ev |= WAIT_BI;
    if (c.overrun + c.buf_overrun + c.parity + c.frame != p->evt.overrun + p->evt.buf_overrun + p->evt.parity + p->evt.frame)
      ev |= WAIT_ERR;
    p->evt = c;
    if (ioctl(p->fd, FIONREAD, &n) < 0) return fail(p, errno);
    if (n > p->rxSeen) ev |= WAIT_DATA_AVAILABLE;
    p->rxSeen = n;
    if (p->txPending && ioctl(p->fd, TIOCOUTQ, &q) == 0 && q == 0) {
      p->txPending = 0;
      ev |= WAIT_OUTPUT_BUFFER_EMPTY;
    }
    if (ev) return ev;
    if (nowMs() >= end) return timedOut(p);
    if (n > 0) { /* already reported: wait for more without polling on it */
      sleepMs(left(end, 10));
    } else {
      struct pollfd f = {p->fd, POLLIN, 0};
      poll(&f, 1, left(end, 10));
    }
    if (p->closing) return fail(p, EBADF);
  }
}

/* ---------------------------------------------------------------- SemClaimer */

static Sem *sem(JNIEnv *env, jobject self) {
  jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "I");
  jint h = (*env)->GetIntField(env, self, f);
  return (h >= 0 && h < SLOTS && sems[h].used) ? &sems[h] : NULL;
}

static void setField(JNIEnv *env, jobject self, const char *name, jint v) {
  (*env)->SetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, "I"), v);
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_Nopen(JNIEnv *env, jobject self, jstring name) {
  const char *n = (*env)->GetStringUTFChars(env, name, NULL);
  char path[300];
  int len = snprintf(path, sizeof path, "/tmp/WNSemClaimer-%.255s", n);
  for (int i = (int) strlen("/tmp/WNSemClaimer-"); i < len; i++)
    if (!strchr("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._-", path[i])) path[i] = '_';
  strcat(path, ".lock");
  pthread_mutex_lock(&slots);
  int h = 0;
  while (h < SLOTS && sems[h].used) h++;
  int fd = h < SLOTS ? open(path, O_RDWR | O_CREAT | O_CLOEXEC, 0666) : -1;
  int e = h < SLOTS ? errno : EMFILE;
  if (fd >= 0) {
    memset(&sems[h], 0, sizeof sems[h]);
    sems[h].used = 1;
    sems[h].fd = fd;
    snprintf(sems[h].name, sizeof sems[h].name, "%s", n);
  }
  pthread_mutex_unlock(&slots);
  (*env)->ReleaseStringUTFChars(env, name, n);
  return fd < 0 ? -e : h;
}

/* Waits up to timeout ms (< 0: without limit) for the lock; 0, or -21 when another holds it. */
JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_claim(JNIEnv *env, jobject self, jint timeout, jstring appl) {
  Sem *s = sem(env, self);
  if (!s) return -EBADF;
  long long end = deadline(timeout);
  while (flock(s->fd, LOCK_EX | LOCK_NB) < 0) {
    if (errno != EWOULDBLOCK && errno != EINTR) return -errno;
    if (nowMs() >= end) return E_TIMEOUT;
    sleepMs(left(end, 10));
  }
  const char *a = (*env)->GetStringUTFChars(env, appl, NULL);
  if (ftruncate(s->fd, 0) < 0 || pwrite(s->fd, a, strlen(a), 0) < 0) { /* the name is only informative */ }
  (*env)->ReleaseStringUTFChars(env, appl, a);
  s->claimed = 1;
  setField(env, self, "nativePID", getpid());
  return 0;
}

static jint release(JNIEnv *env, jobject self, Sem *s) {
  if (!s || !s->claimed) return -EPERM;
  if (ftruncate(s->fd, 0) < 0) { /* the name is only informative */ }
  flock(s->fd, LOCK_UN);
  s->claimed = 0;
  setField(env, self, "nativePID", -1);
  return 0;
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_release(JNIEnv *env, jobject self) {
  return release(env, self, sem(env, self));
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_close(JNIEnv *env, jobject self) {
  Sem *s = sem(env, self);
  if (!s) return -EBADF;
  if (s->claimed) release(env, self, s);
  close(s->fd);
  pthread_mutex_lock(&slots);
  s->used = 0;
  pthread_mutex_unlock(&slots);
  setField(env, self, "nativeHandle", -1);
  return 0;
}

JNIEXPORT jstring JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_getSemName(JNIEnv *env, jobject self) {
  Sem *s = sem(env, self);
  return (*env)->NewStringUTF(env, s ? s->name : "");
}

/* The application holding the lock, as its claim wrote it into the lock file. */
JNIEXPORT jstring JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_getApplName(JNIEnv *env, jobject self) {
  Sem *s = sem(env, self);
  char a[256];
  ssize_t n = s ? pread(s->fd, a, sizeof a - 1, 0) : 0;
  a[n > 0 ? n : 0] = 0;
  return (*env)->NewStringUTF(env, a);
}

JNIEXPORT jint JNICALL Java_com_wn_retail_jpos_comm_SemClaimer_NdebugPrint(JNIEnv *env, jclass cls, jint level,
    jint category, jstring text) {
  const char *t = (*env)->GetStringUTFChars(env, text, NULL);
  int r = fprintf(stderr, "WNJPosComm2Java debug level=%d category=%d: %s\n", level, category, t);
  (*env)->ReleaseStringUTFChars(env, text, t);
  return r < 0 ? -EIO : 0;
}
