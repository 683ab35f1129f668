/* Stand-in for the native room VPN library vpnservice (JniSocket, JniVpnService): keeps a UDP socket for protect(); no P2P peers, so every frame falls back to the SSL link. */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define SOCK(name) JNICALL Java_com_brivatia_pgygame_jni_JniSocket_##name
#define VPN(name) JNICALL Java_com_brivatia_pgygame_jni_JniVpnService_##name

/* Process-wide state, guarded by mu: the P2P UDP socket. */
static struct { pthread_mutex_t mu; int udp_fd; } S = { PTHREAD_MUTEX_INITIALIZER, -1 };

/* JniSocket: Java reads and writes the tun itself, so the fd is not kept. */
JNIEXPORT void SOCK(nativeStart)(JNIEnv *e, jobject self, jint fd) {}
JNIEXPORT void SOCK(nativeStop)(JNIEnv *e, jobject self) {}

/* No native object: mJniObject stays 0, and the settings below are not used. */
JNIEXPORT void VPN(nativeCreateJNIObj)(JNIEnv *e, jobject self) {}
JNIEXPORT void VPN(nativeDestoryJNIObj)(JNIEnv *e, jobject self) {}
JNIEXPORT void VPN(nativeSetUserAgent)(JNIEnv *e, jobject self, jstring ua) {}
JNIEXPORT void VPN(nativeEnableRSA)(JNIEnv *e, jobject self, jboolean on) {}
JNIEXPORT void VPN(nativeSetP2pServerWithP2pAddress)(JNIEnv *e, jobject self, jstring ip, jstring port) {}
JNIEXPORT void VPN(nativeSetP2PMemberId)(JNIEnv *e, jobject self, jint id) {}

/* The P2P server's UDP socket (bound to 127.0.0.1), or -1 before nativeStartP2PServer. */
JNIEXPORT jint VPN(nativeGetSocket)(JNIEnv *e, jobject self) {
    pthread_mutex_lock(&S.mu);
    int fd = S.udp_fd;
    pthread_mutex_unlock(&S.mu);
    return fd;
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

/* A forwarded P2P message: with no peers the stand-in takes none. */
JNIEXPORT jboolean VPN(nativeOnForwardMessageWithData)(JNIEnv *e, jobject self, jbyteArray data, jint len) {
    return JNI_FALSE;
}

JNIEXPORT void VPN(nativeNotifyMemberState)(JNIEnv *e, jobject self, jint member, jint enter) {}

/* No direct P2P link to any member: not delivered, so Java tries the server next. */
JNIEXPORT jboolean VPN(nativeSendP2pPackage)(JNIEnv *e, jobject self, jlong local, jlong target, jint type,
                                             jbyteArray data, jint len, jboolean direct) {
    return JNI_FALSE;
}

/* No P2P server link either: not forwarded, so Java writes the frame to the SSL socket. */
JNIEXPORT jboolean VPN(nativeSetP2pServerPackage)(JNIEnv *e, jobject self, jlong group, jbyteArray data, jint len) {
    return JNI_FALSE;
}
