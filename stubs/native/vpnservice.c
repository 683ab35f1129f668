/* Stand-in for the native room VPN library vpnservice (JniSocket, JniVpnService): keeps the tun fd and a UDP socket for protect(); no P2P peers, so every frame falls back to the SSL link. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define SOCK(name) JNICALL Java_com_brivatia_pgygame_jni_JniSocket_##name
#define VPN(name) JNICALL Java_com_brivatia_pgygame_jni_JniVpnService_##name

/* The native object whose address goes in JniVpnService.mJniObject. */
typedef struct { int member_id, rsa; char user_agent[128], p2p_ip[64], p2p_port[16]; } Obj;

/* Process-wide state, guarded by mu: the tun fd handed over by JniSocket and the P2P UDP socket. */
static struct { pthread_mutex_t mu; int tun_fd, udp_fd; } S = { PTHREAD_MUTEX_INITIALIZER, -1, -1 };

static void copy_str(JNIEnv *e, jstring s, char *out, size_t n) {
    const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
    out[0] = 0;
    if (!c) return;
    strncpy(out, c, n - 1);
    out[n - 1] = 0;
    (*e)->ReleaseStringUTFChars(e, s, c);
}

static jfieldID obj_field(JNIEnv *e, jobject self) {
    jclass c = (*e)->GetObjectClass(e, self);
    jfieldID f = (*e)->GetFieldID(e, c, "mJniObject", "J");
    (*e)->DeleteLocalRef(e, c);
    return f;
}

static Obj *obj_of(JNIEnv *e, jobject self) {
    jfieldID f = obj_field(e, self);
    return f ? (Obj *)(intptr_t)(*e)->GetLongField(e, self, f) : NULL;
}

/* JniSocket: the tun fd is only kept; Java reads and writes the tun itself. */
JNIEXPORT void SOCK(nativeStart)(JNIEnv *e, jobject self, jint fd) {
    pthread_mutex_lock(&S.mu); S.tun_fd = fd; pthread_mutex_unlock(&S.mu);
}

JNIEXPORT void SOCK(nativeStop)(JNIEnv *e, jobject self) {
    pthread_mutex_lock(&S.mu); S.tun_fd = -1; pthread_mutex_unlock(&S.mu);
}

JNIEXPORT void VPN(nativeCreateJNIObj)(JNIEnv *e, jobject self) {
    jfieldID f = obj_field(e, self);
    if (f) (*e)->SetLongField(e, self, f, (jlong)(intptr_t)calloc(1, sizeof(Obj)));
}

JNIEXPORT void VPN(nativeDestoryJNIObj)(JNIEnv *e, jobject self) {
    jfieldID f = obj_field(e, self);
    if (!f) return;
    free((void *)(intptr_t)(*e)->GetLongField(e, self, f));
    (*e)->SetLongField(e, self, f, 0);
}

/* The P2P server's UDP socket (bound to 127.0.0.1), or -1 before nativeStartP2PServer. */
JNIEXPORT jint VPN(nativeGetSocket)(JNIEnv *e, jobject self) {
    pthread_mutex_lock(&S.mu);
    int fd = S.udp_fd;
    pthread_mutex_unlock(&S.mu);
    return fd;
}

JNIEXPORT void VPN(nativeSetUserAgent)(JNIEnv *e, jobject self, jstring ua) {
    Obj *o = obj_of(e, self);
    if (o) copy_str(e, ua, o->user_agent, sizeof o->user_agent);
}

JNIEXPORT void VPN(nativeEnableRSA)(JNIEnv *e, jobject self, jboolean on) {
    Obj *o = obj_of(e, self);
    if (o) o->rsa = on;
}

JNIEXPORT void VPN(nativeStartP2PServer)(JNIEnv *e, jobject self) {
    pthread_mutex_lock(&S.mu);
    if (S.udp_fd < 0) {
        int fd = socket(AF_INET, SOCK_DGRAM, 0);
        struct sockaddr_in a = { .sin_family = AF_INET, .sin_addr.s_addr = htonl(INADDR_LOOPBACK) };
        if (fd >= 0 && bind(fd, (struct sockaddr *)&a, sizeof a) == 0) S.udp_fd = fd;
        else if (fd >= 0) close(fd);
    }
    pthread_mutex_unlock(&S.mu);
}

JNIEXPORT void VPN(nativeStopP2PServer)(JNIEnv *e, jobject self) {
    pthread_mutex_lock(&S.mu);
    if (S.udp_fd >= 0) close(S.udp_fd);
    S.udp_fd = -1;
    pthread_mutex_unlock(&S.mu);
}

JNIEXPORT void VPN(nativeSetP2pServerWithP2pAddress)(JNIEnv *e, jobject self, jstring ip, jstring port) {
    Obj *o = obj_of(e, self);
    if (!o) return;
    copy_str(e, ip, o->p2p_ip, sizeof o->p2p_ip);
    copy_str(e, port, o->p2p_port, sizeof o->p2p_port);
}

/* A forwarded P2P message: with no peers the stand-in takes none. */
JNIEXPORT jboolean VPN(nativeOnForwardMessageWithData)(JNIEnv *e, jobject self, jbyteArray data, jint len) {
    return JNI_FALSE;
}

JNIEXPORT void VPN(nativeNotifyMemberState)(JNIEnv *e, jobject self, jint member, jint enter) {}

JNIEXPORT void VPN(nativeSetP2PMemberId)(JNIEnv *e, jobject self, jint id) {
    Obj *o = obj_of(e, self);
    if (o) o->member_id = id;
}

/* No direct P2P link to any member: not delivered, so Java tries the server next. */
JNIEXPORT jboolean VPN(nativeSendP2pPackage)(JNIEnv *e, jobject self, jlong local, jlong target, jint type,
                                             jbyteArray data, jint len, jboolean direct) {
    return JNI_FALSE;
}

/* No P2P server link either: not forwarded, so Java writes the frame to the SSL socket. */
JNIEXPORT jboolean VPN(nativeSetP2pServerPackage)(JNIEnv *e, jobject self, jlong group, jbyteArray data, jint len) {
    return JNI_FALSE;
}
