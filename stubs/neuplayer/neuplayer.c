/*
 * Stand-in for libneuplayer, the native HLS player core that com.garlavo.media.core.LibNeuPlayer
 * drives and that cannot be had here. It downloads and decodes nothing: every context plays a
 * two-second clip, offered in three renditions and two audio languages, on a timer thread that
 * reports prepared, the moving position, the end, finished seeks and bitrate switches through
 * LibNeuPlayer.onEventHandler (event codes as GarlaVoPlayer reads them). Times are in
 * microseconds, as in the real core. Only the functions the Java side calls.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define FN(name) Java_com_garlavo_media_core_LibNeuPlayer_jni_1##name

#define MAX_CONTEXTS 32
#define CLIP_US 2000000LL
#define TICK_US 100000

enum {
    EVENT_PREPARED = 1,
    EVENT_POSITION = 2,
    EVENT_COMPLETED = 3,
    EVENT_SEEK_COMPLETED = 4,
    EVENT_BITRATE_CHANGED = 5,
    EVENT_ERROR = 6
};

/* Rendition i has id i + 1; audio stream i has id i + 1. */
static const int BITRATES[] = { 400000, 800000, 1500000 };
#define BITRATE_COUNT 3
static const char *LANGUAGES[] = { "eng", "spa" };
#define LANGUAGE_COUNT 2

typedef struct {
    int used;
    int has_source;
    int prepared;
    int playing;
    int seeked;
    int closing;
    long long position;
    int bitrate_id;
    int reported_bitrate_id;
    int audio_id;
    int cc_channel;
    int has_thread;
    pthread_t thread;
} context_t;

static JavaVM *g_vm;
static jclass g_class;
static jmethodID g_on_event;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static context_t g_contexts[MAX_CONTEXTS];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* Call with g_lock held. */
static context_t *get(jint h) {
    return h > 0 && h <= MAX_CONTEXTS && g_contexts[h - 1].used ? &g_contexts[h - 1] : NULL;
}

static void post_event(JNIEnv *env, jint h, int event, const char *params) {
    jchar chars[128];
    jsize length = (jsize) strlen(params);
    for (jsize i = 0; i < length; i++) {
        chars[i] = (jchar) params[i];
    }
    jcharArray array = (*env)->NewCharArray(env, length);
    (*env)->SetCharArrayRegion(env, array, 0, length, chars);
    (*env)->CallStaticVoidMethod(env, g_class, g_on_event, h, event, array, length);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, array);
}

/* One tick reports at most one event besides the end of the clip. */
static void *run(void *arg) {
    jint h = (jint) (intptr_t) arg;
    context_t *c = &g_contexts[h - 1];
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    for (;;) {
        usleep(TICK_US);
        int event = 0;
        int completed = 0;
        char params[96] = "";
        pthread_mutex_lock(&g_lock);
        if (c->closing) {
            pthread_mutex_unlock(&g_lock);
            break;
        }
        if (!c->prepared) {
            c->prepared = 1;
            if (c->has_source) {
                event = EVENT_PREPARED;
                snprintf(params, sizeof(params), "duration=%lld", CLIP_US);
            } else {
                event = EVENT_ERROR;
                snprintf(params, sizeof(params), "what=1;extra=-1004;message=No data source");
            }
        } else if (c->seeked) {
            c->seeked = 0;
            event = EVENT_SEEK_COMPLETED;
        } else if (c->bitrate_id != c->reported_bitrate_id) {
            c->reported_bitrate_id = c->bitrate_id;
            event = EVENT_BITRATE_CHANGED;
            snprintf(params, sizeof(params), "id=%d", c->bitrate_id);
        } else if (c->playing) {
            c->position += TICK_US;
            if (c->position >= CLIP_US) {
                c->position = CLIP_US;
                c->playing = 0;
                completed = 1;
            }
            event = EVENT_POSITION;
            snprintf(params, sizeof(params), "position=%lld", c->position);
        }
        pthread_mutex_unlock(&g_lock);
        if (event) {
            post_event(env, h, event, params);
        }
        if (completed) {
            post_event(env, h, EVENT_COMPLETED, "");
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jboolean JNICALL FN(init)(JNIEnv *env, jclass clazz, jint sdk, jstring libPath) {
    if (g_class == NULL) {
        g_class = (jclass) (*env)->NewGlobalRef(env, clazz);
        g_on_event = (*env)->GetStaticMethodID(env, clazz, "onEventHandler", "(II[CI)V");
    }
    return g_on_event != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(setLogLevel)(JNIEnv *env, jclass clazz, jint level) {
}

JNIEXPORT void JNICALL FN(term)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL FN(test)(JNIEnv *env, jclass clazz, jint type, jstring param) {
}

JNIEXPORT jint JNICALL FN(create)(JNIEnv *env, jclass clazz) {
    jint h = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_CONTEXTS; i++) {
        if (!g_contexts[i].used) {
            memset(&g_contexts[i], 0, sizeof(context_t));
            g_contexts[i].used = 1;
            g_contexts[i].bitrate_id = g_contexts[i].reported_bitrate_id = BITRATE_COUNT;
            g_contexts[i].audio_id = 1;
            h = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return h;
}

/* Waits for the context's timer thread, which may be calling into Java, outside the lock. */
JNIEXPORT void JNICALL FN(close)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    int joins = c != NULL && c->has_thread;
    if (c != NULL) {
        c->closing = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (joins) {
        pthread_join(c->thread, NULL);
    }
    if (c != NULL) {
        pthread_mutex_lock(&g_lock);
        c->used = 0;
        pthread_mutex_unlock(&g_lock);
    }
}

JNIEXPORT void JNICALL FN(setDataSource)(JNIEnv *env, jclass clazz, jint h, jstring url, jint type) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->has_source = url != NULL && (*env)->GetStringLength(env, url) > 0;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setHttpHeader)(JNIEnv *env, jclass clazz, jint h, jstring key, jstring value) {
}

JNIEXPORT void JNICALL FN(setDecodeMode)(JNIEnv *env, jclass clazz, jint h, jint mode) {
}

JNIEXPORT void JNICALL FN(setKeyRedirect)(JNIEnv *env, jclass clazz, jint h, jstring url, jbyteArray key) {
}

JNIEXPORT void JNICALL FN(setVideoSurface)(JNIEnv *env, jclass clazz, jint h, jobject surface) {
}

JNIEXPORT void JNICALL FN(prepare)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL && !c->has_thread) {
        c->has_thread = pthread_create(&c->thread, NULL, run, (void *) (intptr_t) h) == 0;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(play)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL && c->prepared && c->position < CLIP_US) {
        c->playing = 1;
    }
    pthread_mutex_unlock(&g_lock);
}

static void set_playing_off(jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->playing = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(pause)(JNIEnv *env, jclass clazz, jint h) {
    set_playing_off(h);
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jclass clazz, jint h) {
    set_playing_off(h);
}

/* A position past the end (such as the live edge) seeks to the end. */
JNIEXPORT void JNICALL FN(seekTo)(JNIEnv *env, jclass clazz, jint h, jlong position) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->position = position < 0 ? 0 : position > CLIP_US ? CLIP_US : position;
        c->seeked = 1;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(getSeekRange)(JNIEnv *env, jclass clazz, jint h, jlongArray range) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jlong values[2] = { 0, c != NULL && c->prepared && c->has_source ? CLIP_US : 0 };
    pthread_mutex_unlock(&g_lock);
    (*env)->SetLongArrayRegion(env, range, 0, 2, values);
}

/* The stand-in has no picture. */
JNIEXPORT void JNICALL FN(getVideoSize)(JNIEnv *env, jclass clazz, jint h, jintArray size) {
    jint values[2] = { 0, 0 };
    (*env)->SetIntArrayRegion(env, size, 0, 2, values);
}

JNIEXPORT jintArray JNICALL FN(getDisplayFrame)(JNIEnv *env, jclass clazz, jint h, jintArray frame) {
    return NULL;
}

JNIEXPORT jboolean JNICALL FN(isLive)(JNIEnv *env, jclass clazz, jint h) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(isMbr)(JNIEnv *env, jclass clazz, jint h) {
    return BITRATE_COUNT > 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(getPlayerInfo)(JNIEnv *env, jclass clazz, jint h, jobject info) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jint buffered = c != NULL && c->prepared ? 100 : 0;
    pthread_mutex_unlock(&g_lock);
    jclass infoClass = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, infoClass, "bufferingPercent", "I"), buffered);
}

JNIEXPORT jlongArray JNICALL FN(getBitrates)(JNIEnv *env, jclass clazz, jint h) {
    jlong values[BITRATE_COUNT];
    for (int i = 0; i < BITRATE_COUNT; i++) {
        values[i] = ((jlong) (i + 1) << 32) | BITRATES[i];
    }
    jlongArray array = (*env)->NewLongArray(env, BITRATE_COUNT);
    (*env)->SetLongArrayRegion(env, array, 0, BITRATE_COUNT, values);
    return array;
}

JNIEXPORT jint JNICALL FN(getBitrateId)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jint id = c != NULL ? c->bitrate_id : -1;
    pthread_mutex_unlock(&g_lock);
    return id;
}

JNIEXPORT void JNICALL FN(switchBitrate)(JNIEnv *env, jclass clazz, jint h, jint id) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL && id >= 1 && id <= BITRATE_COUNT) {
        c->bitrate_id = id;
    }
    pthread_mutex_unlock(&g_lock);
}

/* Starts on the highest rendition within the bandwidth (kbps), or the lowest if none fits. */
JNIEXPORT void JNICALL FN(setDefaultBitrate)(JNIEnv *env, jclass clazz, jint h, jint bandwidth) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        int id = 1;
        for (int i = 0; i < BITRATE_COUNT; i++) {
            if (BITRATES[i] <= (long long) bandwidth * 1000) {
                id = i + 1;
            }
        }
        c->bitrate_id = c->reported_bitrate_id = id;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setBandwidthRange)(JNIEnv *env, jclass clazz, jint h, jint min, jint max) {
}

JNIEXPORT jstring JNICALL FN(getAudioStreams)(JNIEnv *env, jclass clazz, jint h) {
    char streams[64] = "";
    for (int i = 0; i < LANGUAGE_COUNT; i++) {
        char item[16];
        snprintf(item, sizeof(item), "%s%d:%s", i > 0 ? ";" : "", i + 1, LANGUAGES[i]);
        strcat(streams, item);
    }
    return (*env)->NewStringUTF(env, streams);
}

JNIEXPORT jint JNICALL FN(getAudioStreamId)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jint id = c != NULL ? c->audio_id : -1;
    pthread_mutex_unlock(&g_lock);
    return id;
}

JNIEXPORT void JNICALL FN(switchAudioStream)(JNIEnv *env, jclass clazz, jint h, jint id) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL && id >= 1 && id <= LANGUAGE_COUNT) {
        c->audio_id = id;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setDefaultLanguage)(JNIEnv *env, jclass clazz, jint h, jstring language) {
    const char *chars = language != NULL ? (*env)->GetStringUTFChars(env, language, NULL) : NULL;
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    for (int i = 0; c != NULL && chars != NULL && i < LANGUAGE_COUNT; i++) {
        if (strcmp(chars, LANGUAGES[i]) == 0) {
            c->audio_id = i + 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, language, chars);
    }
}

/* The clip has no captions; the channel chosen is kept. */
JNIEXPORT jboolean JNICALL FN(hasClosedCaption)(JNIEnv *env, jclass clazz, jint h) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(closedCaptionChannel)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jint channel = c != NULL ? c->cc_channel : 0;
    pthread_mutex_unlock(&g_lock);
    return channel;
}

JNIEXPORT void JNICALL FN(selectClosedCaption)(JNIEnv *env, jclass clazz, jint h, jint channel) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->cc_channel = channel;
    }
    pthread_mutex_unlock(&g_lock);
}

/* The stand-in sends no requests, so it keeps no cookies. */
JNIEXPORT void JNICALL FN(clearGlobalCookies)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL FN(setCookieManager)(JNIEnv *env, jclass clazz, jint h, jint cookieManager) {
}

JNIEXPORT void JNICALL FN(releaseCookieManager)(JNIEnv *env, jclass clazz, jint cookieManager) {
}
