/* Stand-in for the native SD-WAN client library pgysdwanclient (the real one is not available): small in-process behaviour only. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAXH 16
#define GROUP_ID 1
#define DEFS "com/brivatia/vpnnativelib/PgySdwanDefs$"
#define FN(name) JNICALL Java_com_brivatia_vpnnativelib_PgySdwanClientNative_##name
#define MEMBER_SIG "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JZIIIIIJJJ)V"
#define SESSION_SIG "(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;ZJJJLjava/lang/String;)V"

/* Enum codes handed to Java (all listed in PgySdwanDefs, so valueOf accepts them). */
enum { MEMBER_TP_CLIENT = 1, MEMBER_ROLE_NORMAL = 0, TUNNEL_FORWARD = 0, PLATFORM_ANDROID = 3,
       GROUP_TP_MESH = 0, SRV_STATE_OK = 0, SRV_LEVEL_FREE = 0, STAGE_UNKNOWN = 0, STAGE_GROUP_END = 4 };

typedef struct { int used, logged, oct; jobject cb; } Slot; /* oct: last byte of 10.168.0.x */
typedef struct { int h, oct; } Mem;

/* The only global: the handle table, guarded by mu. */
static struct { pthread_mutex_t mu; Slot s[MAXH]; } T = { .mu = PTHREAD_MUTEX_INITIALIZER };

/* Low-byte-first: 10.168.0.x -> 0xXX00A80A. */
static jlong ip_of(int oct) { return (jlong)(10 | (168 << 8) | ((jlong)oct << 24)); }
static const jlong MASK_24 = 0x00FFFFFF; /* 255.255.255.0 */

/* Caller holds T.mu. Returns the slot for a created handle, else NULL. */
static Slot *slot_of(int h) { return (h >= 1 && h <= MAXH && T.s[h - 1].used) ? &T.s[h - 1] : NULL; }

/* Caller holds T.mu. Copies the logged-in members of the group. */
static int snapshot(Mem *m) {
    int n = 0;
    for (int i = 0; i < MAXH; i++)
        if (T.s[i].used && T.s[i].logged) { m[n].h = i + 1; m[n].oct = T.s[i].oct; n++; }
    return n;
}

static jobject new_obj(JNIEnv *e, const char *cls, jclass *out) {
    jclass c = (*e)->FindClass(e, cls);
    if (!c) return NULL;
    jmethodID ctor = (*e)->GetMethodID(e, c, "<init>", "()V");
    jobject o = ctor ? (*e)->NewObject(e, c, ctor) : NULL;
    if (out && o) *out = c; else (*e)->DeleteLocalRef(e, c);
    return o;
}

static jobject mk_member(JNIEnv *e, int h, int oct, jboolean online) {
    jclass c; char mac[32], name[32];
    jobject o = new_obj(e, DEFS "PgySdwanMember", &c);
    if (!o) return NULL;
    jmethodID sv = (*e)->GetMethodID(e, c, "setValue", MEMBER_SIG);
    (*e)->DeleteLocalRef(e, c);
    if (!sv) return NULL;
    snprintf(mac, sizeof mac, "02:00:00:00:00:%02x", h & 0xff);
    snprintf(name, sizeof name, "user%d", h);
    jstring jm = (*e)->NewStringUTF(e, mac), jn = jm ? (*e)->NewStringUTF(e, name) : NULL;
    if (!jn) return NULL;
    (*e)->CallVoidMethod(e, o, sv, (jlong)h, jm, jn, jn, ip_of(oct), online, MEMBER_TP_CLIENT, MEMBER_ROLE_NORMAL,
                         TUNNEL_FORWARD, TUNNEL_FORWARD, PLATFORM_ANDROID, (jlong)0, (jlong)0, (jlong)0);
    (*e)->DeleteLocalRef(e, jm); (*e)->DeleteLocalRef(e, jn);
    if ((*e)->ExceptionCheck(e)) return NULL;
    return o;
}

static jobjectArray mk_members(JNIEnv *e, const Mem *m, int n) {
    jclass c = (*e)->FindClass(e, DEFS "PgySdwanMember");
    if (!c) return NULL;
    jobjectArray a = (*e)->NewObjectArray(e, n, c, NULL);
    (*e)->DeleteLocalRef(e, c);
    for (int i = 0; a && i < n; i++) {
        jobject o = mk_member(e, m[i].h, m[i].oct, JNI_TRUE);
        if (!o) return NULL;
        (*e)->SetObjectArrayElement(e, a, i, o);
        (*e)->DeleteLocalRef(e, o);
    }
    return a;
}

static jobject mk_session(JNIEnv *e, int h, int oct) {
    jclass c; char name[32];
    jobject o = new_obj(e, DEFS "PgySdwanCliSession", &c);
    if (!o) return NULL;
    jmethodID sv = (*e)->GetMethodID(e, c, "setValue", SESSION_SIG);
    (*e)->DeleteLocalRef(e, c);
    if (!sv) return NULL;
    snprintf(name, sizeof name, "user%d", h);
    jstring jn = (*e)->NewStringUTF(e, name), je = jn ? (*e)->NewStringUTF(e, "") : NULL,
            jg = je ? (*e)->NewStringUTF(e, "group") : NULL;
    if (!jg) return NULL;
    (*e)->CallVoidMethod(e, o, sv, (jlong)h, (jlong)h, jn, jn, jn, SRV_STATE_OK, SRV_LEVEL_FREE, je, JNI_TRUE,
                         ip_of(oct), MASK_24, (jlong)GROUP_ID, jg);
    (*e)->DeleteLocalRef(e, jn); (*e)->DeleteLocalRef(e, je); (*e)->DeleteLocalRef(e, jg);
    return (*e)->ExceptionCheck(e) ? NULL : o;
}

/* cb.callFromCppSingleParam(name, arg); returns -1 with the exception left pending. */
static int call_single(JNIEnv *e, jobject cb, const char *name, jobject arg) {
    jclass c = (*e)->GetObjectClass(e, cb);
    jmethodID m = (*e)->GetMethodID(e, c, "callFromCppSingleParam", "(Ljava/lang/String;Ljava/lang/Object;)V");
    (*e)->DeleteLocalRef(e, c);
    if (!m) return -1;
    jstring s = (*e)->NewStringUTF(e, name);
    if (!s) return -1;
    (*e)->CallVoidMethod(e, cb, m, s, arg);
    (*e)->DeleteLocalRef(e, s);
    return (*e)->ExceptionCheck(e) ? -1 : 0;
}

static jint create(JNIEnv *e, jobject cb) {
    jobject g = (*e)->NewGlobalRef(e, cb);
    if (!g) return 0;
    pthread_mutex_lock(&T.mu);
    for (int i = 0; i < MAXH; i++)
        if (!T.s[i].used) {
            T.s[i] = (Slot){ .used = 1, .cb = g };
            pthread_mutex_unlock(&T.mu);
            return i + 1;
        }
    pthread_mutex_unlock(&T.mu);
    (*e)->DeleteGlobalRef(e, g);
    return 0; /* table full: invalid handle */
}

/* Static, process-wide calls. */
JNIEXPORT jstring FN(GetGitCommit)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stub"); }
JNIEXPORT jstring FN(GetVersion)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stub"); }
JNIEXPORT void FN(InitHttpCall)(JNIEnv *e, jclass c) {}
JNIEXPORT void FN(UninitHttpCall)(JNIEnv *e, jclass c) {}
JNIEXPORT void FN(SetSdkLicense)(JNIEnv *e, jclass c, jstring k, jstring l) {}
JNIEXPORT jboolean FN(SetupDnsCached)(JNIEnv *e, jclass c, jstring s, jint m, jint x) { return JNI_FALSE; }

/* The app passes (fileName, filePath, ...); taken as given: "<log_dir>/<log_prefix>". */
JNIEXPORT void FN(SetupLog)(JNIEnv *e, jclass c, jstring dir, jstring prefix, jlong size, jint type, jint number) {
    if (!dir || !prefix) return;
    const char *d = (*e)->GetStringUTFChars(e, dir, NULL), *p = d ? (*e)->GetStringUTFChars(e, prefix, NULL) : NULL;
    if (p) {
        char path[4096];
        FILE *f;
        if (snprintf(path, sizeof path, "%s/%s", d, p) < (int)sizeof path && (f = fopen(path, "a"))) {
            fprintf(f, "log set up size=%lld type=%d number=%d\n", (long long)size, (int)type, (int)number);
            fclose(f);
        }
        (*e)->ReleaseStringUTFChars(e, prefix, p);
    }
    if (d) (*e)->ReleaseStringUTFChars(e, dir, d);
}

/* Handle lifecycle. */
JNIEXPORT jint FN(CreateRpcPgySdwanClientHandle)(JNIEnv *e, jobject t, jstring a, jint port, jint mode, jobject cb) { return create(e, cb); }
JNIEXPORT jint FN(CreateRpcPgySdwanClientHandleEx)(JNIEnv *e, jobject t, jobject cb) { return create(e, cb); }
JNIEXPORT jint FN(CreatePgySdwanClientHandle)(JNIEnv *e, jobject t, jobject cb) { return create(e, cb); }

JNIEXPORT void FN(DestroyPgySdwanClient)(JNIEnv *e, jobject t, jint h) {
    jobject g = NULL;
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    if (s) { g = s->cb; *s = (Slot){ 0 }; }
    pthread_mutex_unlock(&T.mu);
    if (g) (*e)->DeleteGlobalRef(e, g);
}

JNIEXPORT jboolean FN(IsValid)(JNIEnv *e, jobject t, jint h) {
    pthread_mutex_lock(&T.mu);
    jboolean r = slot_of(h) ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&T.mu);
    return r;
}

/* The fd is never read, written or closed here. */
JNIEXPORT void FN(UseExternalTuntapFd)(JNIEnv *e, jobject t, jint h, jint fd) {}

/* Login: the app passes (apiHost, accessToken), so the token is the second string. */
JNIEXPORT void FN(StartWithOrayToken)(JNIEnv *e, jobject t, jint h, jstring api_host, jstring token) {
    jobject self = NULL, others[MAXH];
    Mem mem[MAXH];
    int n = 0, no = 0, oct = 0, fresh = 0;
    int empty = !token || (*e)->GetStringUTFLength(e, token) == 0;
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    if (s) {
        self = (*e)->NewLocalRef(e, s->cb);
        if (!empty) {
            if (!s->logged) { /* lowest free 10.168.0.x, x >= 2 */
                for (oct = 2;; oct++) {
                    int taken = 0;
                    for (int i = 0; i < MAXH; i++) taken |= T.s[i].used && T.s[i].logged && T.s[i].oct == oct;
                    if (!taken) break;
                }
                s->oct = oct; s->logged = 1; fresh = 1;
            }
            oct = s->oct;
            n = snapshot(mem);
            for (int i = 0; fresh && i < MAXH; i++)
                if (T.s[i].used && T.s[i].logged && i + 1 != h) others[no++] = (*e)->NewLocalRef(e, T.s[i].cb);
        }
    }
    pthread_mutex_unlock(&T.mu);
    if (!self) return;
    if (empty) {
        jclass c = (*e)->GetObjectClass(e, self);
        jmethodID m = (*e)->GetMethodID(e, c, "onLoginError", "(Ljava/lang/String;IZI)V");
        jstring msg = m ? (*e)->NewStringUTF(e, "invalid token") : NULL;
        if (msg) (*e)->CallVoidMethod(e, self, m, msg, 1, JNI_FALSE, 0);
        return; /* any exception stays pending */
    }
    jobject sess = mk_session(e, h, oct);
    if (!sess || call_single(e, self, "onLogin", sess)) return;
    (*e)->DeleteLocalRef(e, sess);
    jobjectArray arr = mk_members(e, mem, n);
    if (!arr) return;
    jclass c = (*e)->GetObjectClass(e, self);
    jmethodID m = (*e)->GetMethodID(e, c, "onMemberUpdate", "([L" DEFS "PgySdwanMember;)V");
    if (!m) return;
    (*e)->CallVoidMethod(e, self, m, arr);
    if ((*e)->ExceptionCheck(e)) return;
    (*e)->DeleteLocalRef(e, arr);
    jobject me = no ? mk_member(e, h, oct, JNI_TRUE) : NULL;
    if (no && !me) return;
    for (int i = 0; i < no; i++)
        if (call_single(e, others[i], "onMemberAdd", me)) return;
}

JNIEXPORT void FN(Logout)(JNIEnv *e, jobject t, jint h) {
    jobject self = NULL, others[MAXH];
    int no = 0, oct = 0;
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    if (s && s->logged) {
        self = (*e)->NewLocalRef(e, s->cb);
        oct = s->oct; s->logged = 0; s->oct = 0; /* frees the IP */
        for (int i = 0; i < MAXH; i++)
            if (T.s[i].used && T.s[i].logged) others[no++] = (*e)->NewLocalRef(e, T.s[i].cb);
    }
    pthread_mutex_unlock(&T.mu);
    if (!self) return;
    jstring msg = (*e)->NewStringUTF(e, "logout");
    if (!msg || call_single(e, self, "onLogout", msg)) return;
    jobject me = no ? mk_member(e, h, oct, JNI_FALSE) : NULL;
    if (no && !me) return;
    for (int i = 0; i < no; i++)
        if (call_single(e, others[i], "onMemberDel", me)) return;
}

/* Queries. */
JNIEXPORT jobjectArray FN(GetGroups)(JNIEnv *e, jobject t, jint h) {
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    int logged = s && s->logged;
    pthread_mutex_unlock(&T.mu);
    if (!logged) return NULL;
    jclass c;
    jobject g = new_obj(e, DEFS "PgySdwanGroup", &c);
    if (!g) return NULL;
    jmethodID sv = (*e)->GetMethodID(e, c, "setValue", "(IJJLjava/lang/String;ZZ)V");
    jstring name = sv ? (*e)->NewStringUTF(e, "group") : NULL;
    if (!name) return NULL;
    (*e)->CallVoidMethod(e, g, sv, GROUP_TP_MESH, (jlong)GROUP_ID, (jlong)h, name, JNI_TRUE, JNI_FALSE);
    if ((*e)->ExceptionCheck(e)) return NULL;
    jobjectArray a = (*e)->NewObjectArray(e, 1, c, g);
    (*e)->DeleteLocalRef(e, c);
    return a;
}

JNIEXPORT jobjectArray FN(GetGroupMembers)(JNIEnv *e, jobject t, jint h, jlong gid) {
    Mem mem[MAXH];
    int n = 0;
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    int ok = s && s->logged && gid == GROUP_ID;
    if (ok) n = snapshot(mem);
    pthread_mutex_unlock(&T.mu);
    return ok ? mk_members(e, mem, n) : NULL;
}

JNIEXPORT jobject FN(GetSession)(JNIEnv *e, jobject t, jint h) {
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    int oct = (s && s->logged) ? s->oct : 0;
    pthread_mutex_unlock(&T.mu);
    return oct ? mk_session(e, h, oct) : NULL;
}

JNIEXPORT jobject FN(GetStage)(JNIEnv *e, jobject t, jint h) {
    pthread_mutex_lock(&T.mu);
    Slot *s = slot_of(h);
    int code = (s && s->logged) ? STAGE_GROUP_END : STAGE_UNKNOWN;
    pthread_mutex_unlock(&T.mu);
    jclass c = (*e)->FindClass(e, DEFS "PgySdwanCliStage");
    if (!c) return NULL;
    jmethodID m = (*e)->GetStaticMethodID(e, c, "valueOf", "(I)L" DEFS "PgySdwanCliStage;");
    return m ? (*e)->CallStaticObjectMethod(e, c, m, code) : NULL;
}

/* Unused by the app: trivial. */
JNIEXPORT void FN(SetDeviceCode)(JNIEnv *e, jobject t, jint h, jstring d) {}
JNIEXPORT void FN(LoginByAccount)(JNIEnv *e, jobject t, jint h, jstring a, jstring p, jstring g, jboolean grey) {}
JNIEXPORT void FN(LoginByToken)(JNIEnv *e, jobject t, jint h, jstring tok, jobject ti, jobject bti, jboolean grey, jboolean uhc, jboolean pgcg) {}
JNIEXPORT void FN(Relogin)(JNIEnv *e, jobject t, jint h, jboolean bind_only, jboolean nat_once) {}
JNIEXPORT jstring FN(GetStatus)(JNIEnv *e, jobject t, jint h) { return NULL; }
JNIEXPORT jstring FN(GetDebugDumpString)(JNIEnv *e, jobject t, jint h) { return NULL; }
JNIEXPORT jobjectArray FN(GetBypassRoutes)(JNIEnv *e, jobject t, jint h) { return NULL; }
JNIEXPORT jobjectArray FN(GetSubGroups)(JNIEnv *e, jobject t, jint h, jlong gid) { return NULL; }
JNIEXPORT jobject FN(GetTraffics)(JNIEnv *e, jobject t, jint h, jlong gid, jlong mid) { return NULL; }
JNIEXPORT void FN(SetAutoReconnect)(JNIEnv *e, jobject t, jint h, jboolean en) {}
JNIEXPORT void FN(SetBroadcastSupport)(JNIEnv *e, jobject t, jint h, jboolean en) {}
JNIEXPORT void FN(SetCustomAllApiAddress)(JNIEnv *e, jobject t, jint h, jstring a) {}
