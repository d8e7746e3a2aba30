/*
 * Stand-in for libneuplayer, the native HLS player core that com.garlavo.media.core.LibNeuPlayer
 * drives and that cannot be had here. It decodes no picture: it reads the playlist at the data
 * source (an http:// URL, fetched with a plain HTTP/1.0 GET, or a local file) and plays its
 * segments on a timer thread that reports prepared, the moving position, the end, finished seeks,
 * bitrate switches, caption text, ID3 frames and unknown tags through LibNeuPlayer.onEventHandler
 * (event codes as GarlaVoPlayer reads them). A source it cannot read gives the error event. Times
 * are in microseconds, as in the real core. Only the functions the Java side calls.
 *
 * A master playlist's variants are its renditions (ids 1, 2, ... in the playlist's order, which
 * lists them by rising BANDWIDTH) and its EXT-X-MEDIA audio renditions its audio streams (their
 * LANGUAGE); the starting rendition's media playlist gives the segments, the renditions being
 * aligned as HLS requires. A media playlist alone is one rendition of unknown bitrate. The
 * segments' EXTINF durations make the duration; EXT-X-MEDIA-SEQUENCE numbers the first segment.
 * Every playlist plays as a recording (not live). When playback reaches a segment, the core
 * reports the tags before it that it does not know (#EXT-X-CST-...) as one unknown-tag event with
 * the segment's sequence number, then what the segment would carry inside it, which the stand-in
 * takes from lines of its own before the segment (HLS comments, as they do not begin with #EXT):
 *   #ID3:<payload>      an ID3 frame of the segment (such as an ad cue plist), reported with the
 *                       segment's sequence number as its pts;
 *   #CC<channel>:<text> caption text of channel 1 to 4, shown from the segment's start; only the
 *                       chosen channel's text is reported, and a playlist with such lines has
 *                       captions.
 * Text that may hold the events' separators (';', '=') goes as hex digits of its bytes.
 */
#include <fcntl.h>
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define FN(name) Java_com_garlavo_media_core_LibNeuPlayer_jni_1##name

#define MAX_CONTEXTS 32
#define MAX_RENDITIONS 8
#define MAX_SEGMENTS 128
#define TICK_US 100000

enum {
    EVENT_PREPARED = 1,
    EVENT_POSITION = 2,
    EVENT_COMPLETED = 3,
    EVENT_SEEK_COMPLETED = 4,
    EVENT_BITRATE_CHANGED = 5,
    EVENT_ERROR = 6,
    EVENT_CLOSED_CAPTION = 7,
    EVENT_CLOSED_CAPTION_RESET = 8,
    EVENT_ID3_DATA = 9,
    EVENT_UNKNOWN_TAG = 10
};

/* A segment: where it starts, its sequence number and the lines before its URI. */
typedef struct {
    long long start;
    long long sequence;
    const char *lines;
    const char *end;
} segment_t;

/* Rendition i has id i + 1; audio stream i has id i + 1. */
typedef struct {
    int used;
    char *url;
    char *text;
    int prepared;
    int playing;
    int seeked;
    int closing;
    long long position;
    long long duration;
    segment_t segments[MAX_SEGMENTS];
    int segment_count;
    int next_segment;
    int bitrates[MAX_RENDITIONS];
    int bitrate_count;
    int bandwidth;
    int bitrate_id;
    int reported_bitrate_id;
    char languages[MAX_RENDITIONS][8];
    int language_count;
    char language[8];
    int audio_id;
    int has_cc;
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
    jsize length = (jsize) strlen(params);
    jcharArray array = (*env)->NewCharArray(env, length);
    jchar *chars = (*env)->GetCharArrayElements(env, array, NULL);
    for (jsize i = 0; i < length; i++) {
        chars[i] = (jchar) params[i];
    }
    (*env)->ReleaseCharArrayElements(env, array, chars, 0);
    (*env)->CallStaticVoidMethod(env, g_class, g_on_event, h, event, array, length);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, array);
}

/* Reads the descriptor to its end into a NUL-terminated buffer and closes it; NULL if it is -1. */
static char *read_all(int fd) {
    if (fd < 0) {
        return NULL;
    }
    size_t size = 0, capacity = 4096;
    char *text = malloc(capacity);
    ssize_t n;
    while ((n = read(fd, text + size, capacity - size - 1)) > 0) {
        size += (size_t) n;
        if (size + 1 == capacity) {
            text = realloc(text, capacity *= 2);
        }
    }
    close(fd);
    text[size] = '\0';
    return text;
}

/* The body of a 200 answer to a GET of http://host[:port]/path, or a local file's contents (a path
 * or a file:// URL); NULL when it cannot be read. */
static char *fetch(const char *url) {
    if (strncmp(url, "http://", 7) != 0) {
        return read_all(open(strncmp(url, "file://", 7) == 0 ? url + 7 : url, O_RDONLY));
    }
    const char *path = strchr(url + 7, '/');
    path = path != NULL ? path : "/";
    char host[256];
    snprintf(host, sizeof(host), "%.*s", (int) strcspn(url + 7, "/"), url + 7);
    char *port = strchr(host, ':');
    if (port != NULL) {
        *port++ = '\0';
    }
    struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *address;
    int fd = -1;
    if (getaddrinfo(host, port != NULL ? port : "80", &hints, &address) == 0) {
        fd = socket(address->ai_family, address->ai_socktype, address->ai_protocol);
        if (fd >= 0 && connect(fd, address->ai_addr, address->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
        freeaddrinfo(address);
    }
    if (fd < 0) {
        return NULL;
    }
    char request[1024];
    int length = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
    if (write(fd, request, (size_t) length) != length) {
        close(fd);
        return NULL;
    }
    char *answer = read_all(fd);
    char *body = strstr(answer, "\r\n\r\n");
    int status = 0;
    if (body == NULL || sscanf(answer, "HTTP/%*s %d", &status) != 1 || status != 200) {
        free(answer);
        return NULL;
    }
    memmove(answer, body + 4, strlen(body + 4) + 1);
    return answer;
}

/* The URI resolved against the playlist URL it appears in. */
static char *resolve(const char *base, const char *uri) {
    const char *slash = strrchr(base, '/');
    int keep = strstr(uri, "://") == NULL && slash != NULL ? (int) (slash + 1 - base) : 0;
    char *url = malloc((size_t) keep + strlen(uri) + 1);
    sprintf(url, "%.*s%s", keep, base, uri);
    return url;
}

/* Cuts the text into lines in place; returns the line at text and moves text to the next one. */
static char *next_line(char **text) {
    char *line = *text;
    char *end = line + strcspn(line, "\n");
    *text = *end != '\0' ? end + 1 : end;
    *end = '\0';
    if (end > line && end[-1] == '\r') {
        end[-1] = '\0';
    }
    return line;
}

/* The value of the attribute (name with its '=') in a tag's attribute list, or NULL. */
static const char *attribute(const char *line, const char *name) {
    for (const char *p = strchr(line, ':'); p != NULL; p = strchr(p + 1, ',')) {
        if (strncmp(p + 1, name, strlen(name)) == 0) {
            return p + 1 + strlen(name);
        }
    }
    return NULL;
}

/* Starts on the last rendition within the bandwidth (kbps, -1 for any), or the first if none fits.
 * Call with g_lock held. */
static void choose_bitrate(context_t *c) {
    int id = 1;
    for (int i = 0; i < c->bitrate_count; i++) {
        if (c->bandwidth < 0 || c->bitrates[i] <= (long long) c->bandwidth * 1000) {
            id = i + 1;
        }
    }
    c->bitrate_id = c->reported_bitrate_id = id;
}

/* Takes the renditions and audio streams of a master playlist; returns the URL of the starting
 * rendition's media playlist. Call with g_lock held. */
static char *parse_master(context_t *c, const char *url, char *text) {
    const char *uris[MAX_RENDITIONS];
    int variant = 0;
    while (*text != '\0') {
        char *line = next_line(&text);
        const char *value;
        if (strncmp(line, "#EXT-X-STREAM-INF:", 18) == 0 && c->bitrate_count < MAX_RENDITIONS) {
            value = attribute(line, "BANDWIDTH=");
            c->bitrates[c->bitrate_count] = value != NULL ? atoi(value) : 0;
            variant = 1;
        } else if (strncmp(line, "#EXT-X-MEDIA:", 13) == 0 && strstr(line, "TYPE=AUDIO") != NULL
                && (value = attribute(line, "LANGUAGE=\"")) != NULL && c->language_count < MAX_RENDITIONS) {
            snprintf(c->languages[c->language_count++], 8, "%.*s", (int) strcspn(value, "\""), value);
        } else if (variant && line[0] != '#' && line[0] != '\0') {
            uris[c->bitrate_count++] = line;
            variant = 0;
        }
    }
    for (int i = 0; i < c->language_count; i++) {
        if (strcmp(c->language, c->languages[i]) == 0) {
            c->audio_id = i + 1;
        }
    }
    choose_bitrate(c);
    return c->bitrate_count > 0 ? resolve(url, uris[c->bitrate_id - 1]) : NULL;
}

/* Takes the segments of a media playlist, which the context keeps. Call with g_lock held. */
static void parse_media(context_t *c, char *text) {
    long long sequence = 0, duration = 0;
    const char *lines = text;
    c->text = text;
    if (c->bitrate_count == 0) {
        c->bitrate_count = 1;
        choose_bitrate(c);
    }
    while (*text != '\0' && c->segment_count < MAX_SEGMENTS) {
        char *line = next_line(&text);
        if (strncmp(line, "#EXT-X-MEDIA-SEQUENCE:", 22) == 0) {
            sequence = atoll(line + 22);
        } else if (strncmp(line, "#EXTINF:", 8) == 0) {
            duration = (long long) (atof(line + 8) * 1000000);
        } else if (strncmp(line, "#CC", 3) == 0) {
            c->has_cc = 1;
        } else if (line[0] != '#' && line[0] != '\0') {
            c->segments[c->segment_count++] = (segment_t) { c->duration, sequence++, lines, line };
            c->duration += duration;
            lines = text;
        }
    }
}

/* Reads the data source into the context; returns an error message, or NULL. */
static const char *load(context_t *c) {
    pthread_mutex_lock(&g_lock);
    char *url = c->url != NULL ? strdup(c->url) : NULL;
    pthread_mutex_unlock(&g_lock);
    if (url == NULL) {
        return "No data source";
    }
    char *text = fetch(url);
    if (text != NULL && strstr(text, "#EXT-X-STREAM-INF:") != NULL) {
        pthread_mutex_lock(&g_lock);
        char *media = parse_master(c, url, text);
        pthread_mutex_unlock(&g_lock);
        free(text);
        free(url);
        url = media;
        text = media != NULL ? fetch(media) : NULL;
    }
    free(url);
    if (text == NULL) {
        return "Cannot read the playlist";
    }
    pthread_mutex_lock(&g_lock);
    parse_media(c, text);
    int segments = c->segment_count;
    pthread_mutex_unlock(&g_lock);
    return segments > 0 ? NULL : "The playlist has no segments";
}

/* Writes the text's bytes as hex digits; returns how many it wrote. */
static size_t hex(char *out, const char *text) {
    size_t n = 0;
    for (; *text != '\0'; text++) {
        n += (size_t) sprintf(out + n, "%02x", (unsigned char) *text);
    }
    return n;
}

/* Reports what playback finds at the segment: its unknown tags (one event, the lines one a line),
 * then its ID3 frames and the chosen channel's caption text, in the playlist's order. */
static void report_segment(JNIEnv *env, jint h, const segment_t *s, int channel) {
    char *params = malloc(2 * (size_t) (s->end - s->lines) + 64);
    size_t tags = (size_t) sprintf(params, "sequence=%lld;tags=", s->sequence), n = tags;
    for (const char *p = s->lines; p < s->end; p += strlen(p) + 1) {
        if (strncmp(p, "#EXT-X-CST-", 11) == 0) {
            n += n > tags ? (size_t) sprintf(params + n, "0a") : 0;
            n += hex(params + n, p);
        }
    }
    if (n > tags) {
        post_event(env, h, EVENT_UNKNOWN_TAG, params);
    }
    for (const char *p = s->lines; p < s->end; p += strlen(p) + 1) {
        if (strncmp(p, "#ID3:", 5) == 0) {
            hex(params + sprintf(params, "dts=%lld;sequence=%lld;data=", s->start, s->sequence), p + 5);
            post_event(env, h, EVENT_ID3_DATA, params);
        } else if (channel > 0 && strncmp(p, "#CC", 3) == 0 && atoi(p + 3) == channel && strchr(p, ':') != NULL) {
            hex(params + sprintf(params, "channel=%d;pts=%lld;text=", channel, s->start), strchr(p, ':') + 1);
            post_event(env, h, EVENT_CLOSED_CAPTION, params);
        }
    }
    free(params);
}

/* Loads the source, then each tick reports at most one event besides the segments that playback
 * reaches and the end of the stream; a finished seek also resets the captions. */
static void *run(void *arg) {
    jint h = (jint) (intptr_t) arg;
    context_t *c = &g_contexts[h - 1];
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    const char *error = load(c);
    for (;;) {
        usleep(TICK_US);
        int event = 0;
        int completed = 0;
        int reset = 0;
        int first = 0, last = 0, channel = 0;
        char params[96] = "";
        pthread_mutex_lock(&g_lock);
        if (c->closing) {
            pthread_mutex_unlock(&g_lock);
            break;
        }
        if (!c->prepared) {
            c->prepared = 1;
            if (error == NULL) {
                event = EVENT_PREPARED;
                snprintf(params, sizeof(params), "duration=%lld", c->duration);
            } else {
                event = EVENT_ERROR;
                snprintf(params, sizeof(params), "what=1;extra=-1004;message=%s", error);
            }
        } else if (c->seeked) {
            c->seeked = 0;
            event = EVENT_SEEK_COMPLETED;
            reset = 1;
        } else if (c->bitrate_id != c->reported_bitrate_id) {
            c->reported_bitrate_id = c->bitrate_id;
            event = EVENT_BITRATE_CHANGED;
            snprintf(params, sizeof(params), "id=%d", c->bitrate_id);
        } else if (c->playing) {
            c->position += TICK_US;
            if (c->position >= c->duration) {
                c->position = c->duration;
                c->playing = 0;
                completed = 1;
            }
            event = EVENT_POSITION;
            snprintf(params, sizeof(params), "position=%lld", c->position);
            first = c->next_segment;
            while (c->next_segment < c->segment_count && c->segments[c->next_segment].start <= c->position) {
                c->next_segment++;
            }
            last = c->next_segment;
            channel = c->cc_channel;
        }
        pthread_mutex_unlock(&g_lock);
        if (event) {
            post_event(env, h, event, params);
        }
        if (reset) {
            post_event(env, h, EVENT_CLOSED_CAPTION_RESET, "");
        }
        /* The segments stay as loaded until the context closes, which waits for this thread. */
        for (int i = first; i < last; i++) {
            report_segment(env, h, &c->segments[i], channel);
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
            g_contexts[i].bandwidth = -1;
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
        free(c->url);
        free(c->text);
        c->used = 0;
        pthread_mutex_unlock(&g_lock);
    }
}

JNIEXPORT void JNICALL FN(setDataSource)(JNIEnv *env, jclass clazz, jint h, jstring url, jint type) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    const char *chars = url != NULL ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    if (c != NULL) {
        free(c->url);
        c->url = chars != NULL && chars[0] != '\0' ? strdup(chars) : NULL;
    }
    pthread_mutex_unlock(&g_lock);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, url, chars);
    }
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
    if (c != NULL && c->prepared && c->position < c->duration) {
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

/* A position past the end (such as the live edge) seeks to the end; playback goes on from the
 * segment that holds the position. */
JNIEXPORT void JNICALL FN(seekTo)(JNIEnv *env, jclass clazz, jint h, jlong position) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->position = position < 0 ? 0 : position > c->duration ? c->duration : position;
        c->seeked = 1;
        for (c->next_segment = 0; c->next_segment + 1 < c->segment_count
                && c->segments[c->next_segment + 1].start <= c->position; c->next_segment++) {
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(getSeekRange)(JNIEnv *env, jclass clazz, jint h, jlongArray range) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jlong values[2] = { 0, c != NULL && c->prepared ? c->duration : 0 };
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
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jboolean mbr = c != NULL && c->bitrate_count > 1 ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    return mbr;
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
    jlong values[MAX_RENDITIONS];
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    int count = c != NULL ? c->bitrate_count : 0;
    for (int i = 0; i < count; i++) {
        values[i] = ((jlong) (i + 1) << 32) | c->bitrates[i];
    }
    pthread_mutex_unlock(&g_lock);
    jlongArray array = (*env)->NewLongArray(env, count);
    (*env)->SetLongArrayRegion(env, array, 0, count, values);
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
    if (c != NULL && id >= 1 && id <= c->bitrate_count) {
        c->bitrate_id = id;
    }
    pthread_mutex_unlock(&g_lock);
}

/* The bandwidth (kbps) chooses the starting rendition once the playlist is read. */
JNIEXPORT void JNICALL FN(setDefaultBitrate)(JNIEnv *env, jclass clazz, jint h, jint bandwidth) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL) {
        c->bandwidth = bandwidth;
        choose_bitrate(c);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setBandwidthRange)(JNIEnv *env, jclass clazz, jint h, jint min, jint max) {
}

JNIEXPORT jstring JNICALL FN(getAudioStreams)(JNIEnv *env, jclass clazz, jint h) {
    char streams[MAX_RENDITIONS * 16] = "";
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    for (int i = 0; c != NULL && i < c->language_count; i++) {
        char item[16];
        snprintf(item, sizeof(item), "%s%d:%s", i > 0 ? ";" : "", i + 1, c->languages[i]);
        strcat(streams, item);
    }
    pthread_mutex_unlock(&g_lock);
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
    if (c != NULL && id >= 1 && id <= c->language_count) {
        c->audio_id = id;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setDefaultLanguage)(JNIEnv *env, jclass clazz, jint h, jstring language) {
    const char *chars = language != NULL ? (*env)->GetStringUTFChars(env, language, NULL) : NULL;
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    if (c != NULL && chars != NULL) {
        snprintf(c->language, sizeof(c->language), "%s", chars);
    }
    for (int i = 0; c != NULL && chars != NULL && i < c->language_count; i++) {
        if (strcmp(chars, c->languages[i]) == 0) {
            c->audio_id = i + 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, language, chars);
    }
}

/* A playlist with #CC lines has captions; the channel chosen (0 for none) is kept. */
JNIEXPORT jboolean JNICALL FN(hasClosedCaption)(JNIEnv *env, jclass clazz, jint h) {
    pthread_mutex_lock(&g_lock);
    context_t *c = get(h);
    jboolean has = c != NULL && c->has_cc ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    return has;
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

/* The stand-in keeps no cookies. */
JNIEXPORT void JNICALL FN(clearGlobalCookies)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT void JNICALL FN(setCookieManager)(JNIEnv *env, jclass clazz, jint h, jint cookieManager) {
}

JNIEXPORT void JNICALL FN(releaseCookieManager)(JNIEnv *env, jclass clazz, jint cookieManager) {
}
