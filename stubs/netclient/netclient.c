/*
 * Stand-in for libNetClient, the native network client that com.lorletec.tv.sdk.core.NetClient binds to
 * (loaded by PadBaseManager with System.loadLibrary("NetClient")). It has every native of NetClient and does
 * the work with POSIX sockets, calling the registered ICoreEvent back from its own threads.
 *
 * Wire (the JSON of the packet classes in tv/sdk/core/network/packet, plain, no byte mask):
 *   {"protocolVersion":1.0,"messageType":N,"token":"T", ...fields...}
 * - Scan: UDP datagram, messageType 52 (ScanPacket fields), sent to NETCLIENT_SCAN_HOST (IPv4, default
 *   127.0.0.1) : NETCLIENT_SCAN_PORT (default 6001). A host answers with one datagram, messageType 52, carrying
 *   "tcpPort" and the Host keys (appkey, appName, widthxheight, CmdType, iemi, Brand, Board, AndroidVersion,
 *   AvailableMemory, TotalMemory); it becomes onHostBoxes("[{"CmdIdentity":"<sender ip>:<tcpPort>",...}]").
 * - Game channel: TCP, each message ends with StreamSocketUtil's delimiter "\r\n\t\b\f".
 *   Phone -> host: 1 login {uid}, 4 operate type {model}, 5 resolution {width,height}, 7 input reply
 *   {inputId,inputText}, 8 key {keyCode,keyAction,times,model}, 9 user data {userData}, 51 touch
 *   {x,y,action,model,index}, 10 ping {time}, 11 logout. exePointTouch is a key packet with keyCode 0,
 *   keyAction 0, times 1, model 0 (as the Java NetworkClient.exePointTouch builds it).
 *   Host -> phone: 9 {userData} -> onPostData; 6 {inputId,inputMaxlen,inputType,isSecurity} -> onRequestInput;
 *   4 {model} -> onOperateType; 10 the phone's ping sent back unchanged (round trip = now - time).
 * - onConnect("ip:port", 0) once connected, onConnect("ip:port", errno) when the connect fails; a dropped
 *   connection gives onError(message); disconnect() closes without a callback.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define DELIM "\r\n\t\b\f"
#define DELIM_LEN 5
#define PING_MS 1000

static JavaVM *jvm;
static jclass string_class;
static jmethodID string_init, string_get_bytes;
static jstring utf8_name;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject listener;
static jmethodID on_connect, on_operate_type, on_post_data, on_request_input, on_host_boxes, on_error;
static volatile int running;
static int udp_fd = -1, tcp_fd = -1;
static unsigned conn_gen;
static pthread_t udp_thread;
static long long last_relay;
static double relay_sum;
static long relay_count;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* ---- Java strings (UTF-8 both ways, through String(byte[],String) and getBytes(String)) ---- */

static jstring jstr(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    jstring r = (jstring) (*env)->NewObject(env, string_class, string_init, b, utf8_name);
    (*env)->DeleteLocalRef(env, b);
    return r;
}

static char *cstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    jbyteArray b = (jbyteArray) (*env)->CallObjectMethod(env, s, string_get_bytes, utf8_name);
    jsize n = (*env)->GetArrayLength(env, b);
    char *r = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) r);
    r[n] = 0;
    (*env)->DeleteLocalRef(env, b);
    return r;
}

/* ---- JSON: escape for output, read top-level fields of an object ---- */

static char *esc(const char *s) {
    char *r = malloc(strlen(s) * 6 + 1), *o = r;
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { *o++ = '\\'; *o++ = c; }
        else if (c == '\n') { *o++ = '\\'; *o++ = 'n'; }
        else if (c == '\r') { *o++ = '\\'; *o++ = 'r'; }
        else if (c == '\t') { *o++ = '\\'; *o++ = 't'; }
        else if (c < 0x20) o += sprintf(o, "\\u%04x", c);
        else *o++ = c;
    }
    *o = 0;
    return r;
}

/* A number in JSON form, whatever the process locale's decimal mark. */
static char *num(char *b, double v) {
    snprintf(b, 32, "%g", v);
    char *c = strchr(b, ',');
    if (c) *c = '.';
    return b;
}

static const char *ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') p++;
    return p;
}

static const char *skip_string(const char *p) {
    for (p++; *p && *p != '"'; p++)
        if (*p == '\\' && p[1]) p++;
    return *p ? p + 1 : p;
}

static const char *skip_value(const char *p) {
    if (*p == '"') return skip_string(p);
    if (*p == '{' || *p == '[') {
        int depth = 0;
        while (*p) {
            if (*p == '"') { p = skip_string(p); continue; }
            if (*p == '{' || *p == '[') depth++;
            else if (*p == '}' || *p == ']') { if (--depth == 0) return p + 1; }
            p++;
        }
        return p;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']') p++;
    return p;
}

/* The value of a top-level key of a JSON object, or NULL. */
static const char *jget(const char *js, const char *key) {
    const char *p = ws(js);
    size_t kl = strlen(key);
    if (*p != '{') return NULL;
    p = ws(p + 1);
    while (*p == '"') {
        const char *k = p + 1, *e = skip_string(p);
        int match = (size_t) (e - 1 - k) == kl && strncmp(k, key, kl) == 0;
        p = ws(e);
        if (*p != ':') return NULL;
        p = ws(p + 1);
        if (match) return p;
        p = ws(skip_value(p));
        if (*p != ',') return NULL;
        p = ws(p + 1);
    }
    return NULL;
}

static long long jnum(const char *js, const char *key, long long def) {
    const char *v = jget(js, key);
    if (v && *v == '"') v++;
    return v ? strtoll(v, NULL, 10) : def;
}

static int jbool(const char *js, const char *key) {
    const char *v = jget(js, key);
    return v && (strncmp(v, "true", 4) == 0 || (*v >= '1' && *v <= '9'));
}

static unsigned hex4(const char *p) {
    unsigned v = 0;
    for (int i = 0; i < 4 && p[i]; i++)
        v = v * 16 + (unsigned) (p[i] <= '9' ? p[i] - '0' : (p[i] | 0x20) - 'a' + 10);
    return v;
}

static void put_utf8(char **o, unsigned cp) {
    char *p = *o;
    if (cp < 0x80) *p++ = cp;
    else if (cp < 0x800) { *p++ = 0xC0 | cp >> 6; *p++ = 0x80 | (cp & 0x3F); }
    else if (cp < 0x10000) { *p++ = 0xE0 | cp >> 12; *p++ = 0x80 | (cp >> 6 & 0x3F); *p++ = 0x80 | (cp & 0x3F); }
    else { *p++ = 0xF0 | cp >> 18; *p++ = 0x80 | (cp >> 12 & 0x3F); *p++ = 0x80 | (cp >> 6 & 0x3F); *p++ = 0x80 | (cp & 0x3F); }
    *o = p;
}

/* A top-level string field, unescaped (malloc'd; "" when absent; other values as their text). */
static char *jstrv(const char *js, const char *key) {
    const char *v = jget(js, key);
    if (v == NULL || strncmp(v, "null", 4) == 0) return strdup("");
    if (*v != '"') return strndup(v, skip_value(v) - v);
    const char *end = skip_string(v) - 1;
    char *r = malloc(end - v + 1), *o = r;
    for (const char *p = v + 1; p < end; p++) {
        if (*p != '\\') { *o++ = *p; continue; }
        p++;
        switch (*p) {
            case 'n': *o++ = '\n'; break;
            case 'r': *o++ = '\r'; break;
            case 't': *o++ = '\t'; break;
            case 'b': *o++ = '\b'; break;
            case 'f': *o++ = '\f'; break;
            case 'u': {
                unsigned cp = hex4(p + 1);
                p += 4;
                if (cp >= 0xD800 && cp < 0xDC00 && p[1] == '\\' && p[2] == 'u') {
                    unsigned lo = hex4(p + 3);
                    cp = 0x10000 + ((cp - 0xD800) << 10) + (lo - 0xDC00);
                    p += 6;
                }
                put_utf8(&o, cp);
                break;
            }
            default: *o++ = *p;
        }
    }
    *o = 0;
    return r;
}

/* ---- callbacks ---- */

static JNIEnv *attach(void) {
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    return env;
}

static jobject listener_ref(JNIEnv *env) {
    pthread_mutex_lock(&lock);
    jobject l = listener ? (*env)->NewLocalRef(env, listener) : NULL;
    pthread_mutex_unlock(&lock);
    return l;
}

static void call(JNIEnv *env, jmethodID m, ...) {
    jobject l = listener_ref(env);
    if (l == NULL) return;
    va_list ap;
    va_start(ap, m);
    (*env)->CallVoidMethodV(env, l, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, l);
}

static void call_str(JNIEnv *env, jmethodID m, const char *s) {
    jstring j = jstr(env, s);
    call(env, m, j);
    (*env)->DeleteLocalRef(env, j);
}

/* ---- sending ---- */

static int send_all(int fd, const char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static int send_frame(const char *msg) {
    int r = -1;
    if (strstr(msg, DELIM)) return -1;
    pthread_mutex_lock(&lock);
    if (tcp_fd >= 0 && send_all(tcp_fd, msg, strlen(msg)) == 0 && send_all(tcp_fd, DELIM, DELIM_LEN) == 0) r = 0;
    pthread_mutex_unlock(&lock);
    return r;
}

/* Sends {"protocolVersion":1.0,"messageType":type,"token":token<fields>}; fields start with ',' or are "". */
static int send_packet(JNIEnv *env, int type, jstring token, const char *fmt, ...) {
    char *t = cstr(env, token), *te = esc(t), *fields, *msg;
    va_list ap;
    va_start(ap, fmt);
    if (vasprintf(&fields, fmt, ap) < 0) fields = NULL;
    va_end(ap);
    int r = -1;
    if (fields && asprintf(&msg, "{\"protocolVersion\":1.0,\"messageType\":%d,\"token\":\"%s\"%s}", type, te, fields) >= 0) {
        r = send_frame(msg);
        free(msg);
    }
    free(fields);
    free(te);
    free(t);
    return r;
}

/* ---- the game channel (one thread per connection) ---- */

struct conn { int fd; unsigned gen; char peer[64]; };

static void on_message(JNIEnv *env, const char *m) {
    int type = (int) jnum(m, "messageType", -1);
    if (type == 9) {
        char *d = jstrv(m, "userData");
        call_str(env, on_post_data, d);
        free(d);
    } else if (type == 6) {
        char *t = jstrv(m, "token"), *id = jstrv(m, "inputId");
        jstring jt = jstr(env, t), jid = jstr(env, id);
        call(env, on_request_input, jt, jid, (jint) jnum(m, "inputMaxlen", 0), (jint) jnum(m, "inputType", 0),
             (jboolean) jbool(m, "isSecurity"));
        (*env)->DeleteLocalRef(env, jt);
        (*env)->DeleteLocalRef(env, jid);
        free(t);
        free(id);
    } else if (type == 4) {
        call(env, on_operate_type, (jint) jnum(m, "model", 0));
    } else if (type == 10) {
        long long sent = jnum(m, "time", -1);
        if (sent >= 0) {
            pthread_mutex_lock(&lock);
            last_relay = now_ms() - sent;
            relay_sum += (double) last_relay;
            relay_count++;
            pthread_mutex_unlock(&lock);
        }
    }
}

static void *conn_main(void *arg) {
    struct conn *c = arg;
    JNIEnv *env = attach();
    jstring jpeer = jstr(env, c->peer);
    call(env, on_connect, jpeer, (jint) 0);
    size_t cap = 4096, len = 0;
    char *buf = malloc(cap);
    long long next_ping = 0;
    for (;;) {
        long long now = now_ms();
        if (now >= next_ping) {
            char ping[128];
            snprintf(ping, sizeof ping, "{\"protocolVersion\":1.0,\"messageType\":10,\"token\":\"\",\"time\":%lld}" DELIM, now);
            pthread_mutex_lock(&lock);
            if (c->gen == conn_gen) send_all(c->fd, ping, strlen(ping));
            pthread_mutex_unlock(&lock);
            next_ping = now + PING_MS;
        }
        struct pollfd pf = {c->fd, POLLIN, 0};
        int pr = poll(&pf, 1, (int) (next_ping - now));
        if (pr == 0 || (pr < 0 && errno == EINTR)) continue;
        if (len + 2048 > cap) buf = realloc(buf, cap *= 2);
        ssize_t n = recv(c->fd, buf + len, cap - len - 1, 0);
        if (n <= 0) break;
        len += (size_t) n;
        buf[len] = 0;
        char *start = buf, *d;
        while ((d = memmem(start, len - (size_t) (start - buf), DELIM, DELIM_LEN)) != NULL) {
            *d = 0;
            on_message(env, start);
            start = d + DELIM_LEN;
        }
        len -= (size_t) (start - buf);
        memmove(buf, start, len);
    }
    free(buf);
    pthread_mutex_lock(&lock);
    int mine = c->gen == conn_gen;
    if (mine) { tcp_fd = -1; conn_gen++; }
    pthread_mutex_unlock(&lock);
    close(c->fd);
    if (mine) call_str(env, on_error, "与主机的连接已断开");
    (*env)->DeleteLocalRef(env, jpeer);
    free(c);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static int close_conn(void) {
    pthread_mutex_lock(&lock);
    int had = tcp_fd >= 0;
    if (had) {
        shutdown(tcp_fd, SHUT_RDWR); /* the connection's thread sees the end and closes it, silently */
        tcp_fd = -1;
        conn_gen++;
    }
    pthread_mutex_unlock(&lock);
    return had;
}

/* ---- scan replies (thread started by startClient) ---- */

static void *udp_main(void *arg) {
    JNIEnv *env = attach();
    char buf[4096];
    while (running) {
        struct pollfd pf = {udp_fd, POLLIN, 0};
        if (poll(&pf, 1, 200) <= 0) continue;
        struct sockaddr_in from;
        socklen_t fl = sizeof from;
        ssize_t n = recvfrom(udp_fd, buf, sizeof buf - 1, 0, (struct sockaddr *) &from, &fl);
        if (n <= 0) continue;
        buf[n] = 0;
        const char *body = ws(buf);
        long long port = jnum(buf, "tcpPort", -1);
        if (*body != '{' || jnum(buf, "messageType", -1) != 52 || port <= 0) continue;
        char ip[INET_ADDRSTRLEN], *hosts;
        inet_ntop(AF_INET, &from.sin_addr, ip, sizeof ip);
        if (asprintf(&hosts, "[{\"CmdIdentity\":\"%s:%lld\",%s]", ip, port, body + 1) < 0) continue;
        call_str(env, on_host_boxes, hosts);
        free(hosts);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* ---- natives of com.lorletec.tv.sdk.core.NetClient ---- */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_lorletec_tv_sdk_core_NetClient_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    string_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
    string_init = (*env)->GetMethodID(env, string_class, "<init>", "([BLjava/lang/String;)V");
    string_get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    utf8_name = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    return JNI_VERSION_1_6;
}

NATIVE(jint, registerEventListener)(JNIEnv *env, jclass cls, jobject l) {
    jclass c = (*env)->GetObjectClass(env, l);
    pthread_mutex_lock(&lock);
    if (listener) (*env)->DeleteGlobalRef(env, listener);
    listener = (*env)->NewGlobalRef(env, l);
    on_connect = (*env)->GetMethodID(env, c, "onConnect", "(Ljava/lang/String;I)V");
    on_operate_type = (*env)->GetMethodID(env, c, "onOperateType", "(I)V");
    on_post_data = (*env)->GetMethodID(env, c, "onPostData", "(Ljava/lang/String;)V");
    on_request_input = (*env)->GetMethodID(env, c, "onRequestInput", "(Ljava/lang/String;Ljava/lang/String;IIZ)V");
    on_host_boxes = (*env)->GetMethodID(env, c, "onHostBoxes", "(Ljava/lang/String;)V");
    on_error = (*env)->GetMethodID(env, c, "onError", "(Ljava/lang/String;)V");
    pthread_mutex_unlock(&lock);
    return 0;
}

NATIVE(jboolean, startClient)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jboolean ok = JNI_TRUE;
    if (!running) {
        struct sockaddr_in a = {0};
        a.sin_family = AF_INET;
        udp_fd = socket(AF_INET, SOCK_DGRAM, 0);
        if (udp_fd < 0 || bind(udp_fd, (struct sockaddr *) &a, sizeof a) < 0) {
            if (udp_fd >= 0) close(udp_fd);
            udp_fd = -1;
            ok = JNI_FALSE;
        } else {
            running = 1;
            pthread_create(&udp_thread, NULL, udp_main, NULL);
        }
    }
    pthread_mutex_unlock(&lock);
    return ok;
}

NATIVE(jboolean, stopClient)(JNIEnv *env, jclass cls) {
    close_conn();
    pthread_mutex_lock(&lock);
    int was = running;
    running = 0;
    pthread_mutex_unlock(&lock);
    if (was) {
        pthread_join(udp_thread, NULL);
        close(udp_fd);
        udp_fd = -1;
    }
    return JNI_TRUE;
}

NATIVE(jboolean, scan4Server)(JNIEnv *env, jclass cls) {
    const char *h = getenv("NETCLIENT_SCAN_HOST"), *p = getenv("NETCLIENT_SCAN_PORT");
    struct sockaddr_in to = {0}, me = {0};
    socklen_t ml = sizeof me;
    to.sin_family = AF_INET;
    to.sin_port = htons(p && *p ? atoi(p) : 6001);
    if (inet_pton(AF_INET, h && *h ? h : "127.0.0.1", &to.sin_addr) != 1) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    int fd = running ? udp_fd : -1;
    pthread_mutex_unlock(&lock);
    if (fd < 0) return JNI_FALSE;
    getsockname(fd, (struct sockaddr *) &me, &ml);
    long pages = sysconf(_SC_PHYS_PAGES), avail = sysconf(_SC_AVPHYS_PAGES), page = sysconf(_SC_PAGESIZE);
    char msg[512];
    snprintf(msg, sizeof msg, "{\"protocolVersion\":1.0,\"messageType\":52,\"token\":\"\",\"appkey\":\"\",\"appName\":\"\","
             "\"udpPort\":%d,\"iemi\":\"\",\"brand\":\"\",\"androidVersion\":\"\",\"totalMemory\":\"%lld\","
             "\"availableMemory\":\"%lld\",\"widthxheight\":\"\"}",
             ntohs(me.sin_port), (long long) pages * page, (long long) avail * page);
    return sendto(fd, msg, strlen(msg), 0, (struct sockaddr *) &to, sizeof to) > 0 ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, connect)(JNIEnv *env, jclass cls, jstring jip, jint port) {
    char *ip = cstr(env, jip), peer[64];
    snprintf(peer, sizeof peer, "%s:%d", ip, (int) port);
    close_conn();
    struct sockaddr_in a = {0};
    a.sin_family = AF_INET;
    a.sin_port = htons((unsigned short) port);
    int err = inet_pton(AF_INET, ip, &a.sin_addr) == 1 ? 0 : EINVAL;
    free(ip);
    int fd = err ? -1 : socket(AF_INET, SOCK_STREAM, 0);
    if (!err && fd < 0) err = errno;
    if (!err) {
        /* connect with a 3 s limit */
        fcntl(fd, F_SETFL, O_NONBLOCK);
        if (connect(fd, (struct sockaddr *) &a, sizeof a) < 0) {
            struct pollfd pf = {fd, POLLOUT, 0};
            socklen_t el = sizeof err;
            if (errno != EINPROGRESS) err = errno;
            else if (poll(&pf, 1, 3000) != 1) err = ETIMEDOUT;
            else getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el);
        }
    }
    if (err) {
        if (fd >= 0) close(fd);
        jstring jp = jstr(env, peer);
        call(env, on_connect, jp, (jint) err);
        (*env)->DeleteLocalRef(env, jp);
        return JNI_FALSE;
    }
    fcntl(fd, F_SETFL, 0);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    struct conn *c = malloc(sizeof *c);
    pthread_mutex_lock(&lock);
    tcp_fd = c->fd = fd;
    c->gen = conn_gen;
    last_relay = 0;
    relay_sum = 0;
    relay_count = 0;
    pthread_mutex_unlock(&lock);
    snprintf(c->peer, sizeof c->peer, "%s", peer);
    pthread_t t;
    pthread_create(&t, NULL, conn_main, c);
    pthread_detach(t);
    return JNI_TRUE;
}

NATIVE(jboolean, disconnect)(JNIEnv *env, jclass cls) {
    close_conn();
    return JNI_TRUE;
}

NATIVE(jint, sendKey)(JNIEnv *env, jclass cls, jstring token, jint keyCode, jint keyAction, jint model) {
    return send_packet(env, 8, token, ",\"keyCode\":%d,\"keyAction\":%d,\"times\":1,\"model\":%d", keyCode, keyAction, model);
}

NATIVE(jint, sendTouch__Ljava_lang_String_2IFFII)(JNIEnv *env, jclass cls, jstring token, jint type, jfloat x, jfloat y,
                                                  jint model, jint index) {
    char bx[32], by[32];
    return send_packet(env, 51, token, ",\"x\":%s,\"y\":%s,\"action\":%d,\"model\":%d,\"index\":%d",
                       num(bx, x), num(by, y), type, model, index);
}

NATIVE(jint, sendTouch__Ljava_lang_String_2IFFI)(JNIEnv *env, jclass cls, jstring token, jint type, jfloat x, jfloat y,
                                                 jint model) {
    return Java_com_lorletec_tv_sdk_core_NetClient_sendTouch__Ljava_lang_String_2IFFII(env, cls, token, type, x, y, model, 0);
}

NATIVE(jint, sendLogin)(JNIEnv *env, jclass cls, jstring token, jstring uid) {
    char *u = cstr(env, uid), *ue = esc(u);
    int r = send_packet(env, 1, token, ",\"uid\":\"%s\"", ue);
    free(ue);
    free(u);
    return r;
}

NATIVE(jint, sendLogout)(JNIEnv *env, jclass cls, jstring token) {
    return send_packet(env, 11, token, "");
}

NATIVE(jint, sendClientResolution)(JNIEnv *env, jclass cls, jstring token, jfloat w, jfloat h) {
    char bw[32], bh[32];
    return send_packet(env, 5, token, ",\"width\":%s,\"height\":%s", num(bw, w), num(bh, h));
}

NATIVE(void, exePointTouch)(JNIEnv *env, jclass cls, jstring token) {
    send_packet(env, 8, token, ",\"keyCode\":0,\"keyAction\":0,\"times\":1,\"model\":0");
}

NATIVE(jboolean, sendInputResult)(JNIEnv *env, jclass cls, jstring token, jstring inputId, jstring inputText) {
    char *i = cstr(env, inputId), *t = cstr(env, inputText), *ie = esc(i), *te = esc(t);
    int r = send_packet(env, 7, token, ",\"inputId\":\"%s\",\"inputText\":\"%s\"", ie, te);
    free(i);
    free(t);
    free(ie);
    free(te);
    return r == 0 ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, postPacket)(JNIEnv *env, jclass cls, jstring str) {
    char *s = cstr(env, str);
    int r = send_frame(s);
    free(s);
    return r == 0 ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jint, postData)(JNIEnv *env, jclass cls, jstring token, jstring data) {
    char *d = cstr(env, data), *de = esc(d);
    int r = send_packet(env, 9, token, ",\"userData\":\"%s\"", de);
    free(de);
    free(d);
    return r;
}

NATIVE(jint, operateType)(JNIEnv *env, jclass cls, jstring token, jint type) {
    return send_packet(env, 4, token, ",\"model\":%d", type);
}

NATIVE(jlong, getCurrentNetworkRelay)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jlong r = last_relay;
    pthread_mutex_unlock(&lock);
    return r;
}

NATIVE(jfloat, getAverageRelay)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jfloat r = relay_count ? (jfloat) (relay_sum / relay_count) : 0;
    pthread_mutex_unlock(&lock);
    return r;
}
