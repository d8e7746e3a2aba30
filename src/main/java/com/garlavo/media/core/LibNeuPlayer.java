/*
 * Java side of the native player library. It loads the native libraries, records the app's library
 * and data paths and the display pixel format in static fields, and maps each native context
 * handle to its Java player. createContext registers a new handle in gContexts, and closeContext
 * unregisters it before closing the native context. The static onEventHandler receives a handle
 * and an event. It logs the event depending on bit 0 of gLogLevel and any per-event override in
 * gLogTypes, splits the parameters into key=value pairs and forwards them to the registered
 * player's abstract handler. Subclasses drive playback through the protected native methods,
 * passing the handle.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class LibNeuPlayer {
    /**
     * Process-wide state set by loadLibrary. Until it runs, the path getters return empty strings
     * and the pixel format stays RGBA_8888.
     */
    private static Context gContext = null;
    private static String gLibPath = "";
    private static String gDataPath = "";
    private static int gDisplayPixelFormat = PixelFormat.RGBA_8888;
    /**
     * Bit 0 turns on event logging in onEventHandler. jniSetLogLevel keeps this copy equal to the
     * level it passes to native code.
     */
    private static int gLogLevel = 0x000000FF;

    /**
     * Keyed by the value passed to enableLogType and looked up by event code. Events with no entry
     * are logged.
     */
    static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<>();
    /**
     * Maps a native handle to its player. Every access is synchronized on the map itself.
     */
    static SparseArray<LibNeuPlayer> gContexts = new SparseArray<>();

    /**
     * Paths and the pixel format are recorded before loading, so they are set even when loading
     * fails. The three libraries load in this order, and an UnsatisfiedLinkError skips the rest
     * and returns false.
     */
    public static boolean loadLibrary(Context context) {
        gContext = context;

        ApplicationInfo appInfo = gContext.getApplicationInfo();
        gLibPath = appInfo.nativeLibraryDir + "/";

        gDataPath = appInfo.dataDir + "/";

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        gDisplayPixelFormat = display.getPixelFormat();

        boolean isOk = false;
        try {
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
            System.loadLibrary("neuplayer");

            isOk = true;
        } catch (UnsatisfiedLinkError err) {
            err.printStackTrace();
            NLog.exception(err);
        }

        return isOk;
    }

    public static String getLibPath() {
        return gLibPath;
    }

    public static String getDataPath() {
        return gDataPath;
    }

    /**
     * Copies a raw resource to fileName in 1 KB chunks until read returns 0 or less; end of stream
     * is -1. Returns true only when the whole copy finished. Any exception is printed and yields
     * false.
     */
    public static boolean copyResourceFile(Context context, int resId, String fileName) {
        boolean isOk = false;

        try {
            Resources res = context.getResources();
            if (res != null) {
                InputStream in = res.openRawResource(resId);
                if (in != null) {
                    FileOutputStream out = new FileOutputStream(fileName);
                    if (out != null) {
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = in.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            out.write(buffer, 0, read);
                        }

                        out.close();

                        isOk = true;
                    }

                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOk;
    }

    public static int getDisplayPixelFormat() {
        return gDisplayPixelFormat;
    }

    protected static void jniSetLogLevel(int logLevel) {
        gLogLevel = logLevel;
        jni_setLogLevel(logLevel);
    }

    public static void enableLogType(int logTypeMask, boolean enable) {
        synchronized (gLogTypes) {
            gLogTypes.put(logTypeMask, enable);
        }
    }

    /**
     * Registers the handle right after jni_create, so handle-keyed callbacks can find this
     * instance.
     */
    protected int createContext() {
        int hContext = jni_create();
        synchronized (gContexts) {
            gContexts.put(hContext, this);
        }

        return hContext;
    }

    /**
     * Unregisters before jni_close, so a callback for this handle that arrives afterwards finds no
     * player and is not forwarded.
     */
    protected void closeContext(int hContext) {
        synchronized (gContexts) {
            gContexts.remove(hContext);
        }

        jni_close(hContext);
    }

    /**
     * Both native values are divided by 1000 with long division, which truncates; for example,
     * 12345 becomes 12.
     */
    protected void getSeekRange(int hContext, DataType.SeekRange seekRange) {
        long[] seekRangeRes = new long[2];
        jni_getSeekRange(hContext, seekRangeRes);
        if (seekRangeRes != null && seekRangeRes.length == 2) {
            seekRange.setSeekRange(seekRangeRes[0] / 1000, seekRangeRes[1] / 1000);
        } else {
            seekRange.setSeekRange(0L, 0L);
        }
    }

    protected void getVideoSize(int hContext, DataType.VideoSize videoSize) {
        int[] sizeRes = new int[2];
        jni_getVideoSize(hContext, sizeRes);
        if (sizeRes != null && sizeRes.length == 2) {
            videoSize.setVideoSize(sizeRes[0], sizeRes[1]);
        } else {
            videoSize.setVideoSize(0, 0);
        }
    }

    /**
     * 0xFFFFFFFF is the int -1, which widens to a long with all bits set, so the int cast is what
     * keeps the low 32 bits. Example: (3L << 32) | 2000000 gives id 3 and bitrate 2000000.
     */
    protected List<DataType.IdBitrate> getBitrates(int hContext) {
        ArrayList<DataType.IdBitrate> resList = new ArrayList<>();
        long[] bitrateRes = jni_getBitrates(hContext);
        if (bitrateRes != null && bitrateRes.length > 0) {
            for (int i = 0; i < bitrateRes.length; ++i) {
                // high 32 bits hold the id, low 32 bits the bitrate
                int id = (int) (bitrateRes[i] >>> 32);
                int bitrate = (int) (bitrateRes[i] & 0xFFFFFFFF);
                DataType.IdBitrate info = new DataType.IdBitrate(id, bitrate);
                resList.add(info);
            }
        }

        return resList;
    }

    /**
     * The native string is split with ";" and ":" separators. Each key is converted to an int
     * stream id and each value is kept as the language.
     */
    protected List<DataType.IdLanguage> getAudioStreams(int hContext) {
        ArrayList<DataType.IdLanguage> resList = new ArrayList<>();
        String audioStreamRes = jni_getAudioStreams(hContext);
        ArrayList<DataType.KeyValue> kvs = Util.splitKeyValues(audioStreamRes, ";", ":");
        for (DataType.KeyValue kv : kvs) {
            resList.add(new DataType.IdLanguage(Util.String2int(kv.key), kv.value));
        }

        return resList;
    }

    /**
     * For event 0x1234 with params "a=1", the log line is "0x00001234:a=1". The params are then
     * split on ";" and "=" before dispatch to the player registered for hContext.
     */
    private static void onEventHandler(int hContext, int event, char[] params, int length) {
        String paramsStr = Util.charArray2String(params, length);
        if ((gLogLevel & 1) == 1) {
            boolean isLog = true;

            synchronized (gLogTypes) {
                if (gLogTypes.containsKey(event)) {
                    isLog = gLogTypes.get(event);
                }
            }

            if (isLog) {
                NLog.log(1, String.format("0x%08X:%s", event, paramsStr));
            }
        }

        LibNeuPlayer player;
        synchronized (gContexts) {
            player = gContexts.get(hContext);
        }

        if (player != null) {
            ArrayList<DataType.KeyValue> kvList = Util.splitKeyValues(paramsStr, ";", "=");
            player.onEventHandler(event, kvList);
        }
    }

    /**
     * Forwards native log text, at the level it came with, under the "CoreLibrary" label.
     */
    private static void onLogPost(int level, char[] logStr, int length) {
        String log = Util.charArray2String(logStr, length);
        NLog.log("CoreLibrary", level, log);
    }

    /**
     * Receives the event code and parsed parameters on the thread that called the static
     * dispatcher.
     */
    protected abstract void onEventHandler(int event, ArrayList<DataType.KeyValue> params);

    private static native void jni_setLogLevel(int logLevel);

    /* Engine Interface */
    protected static native void jni_term();

    /* Player Interface */
    private static native int jni_create();
    /**
     * Private, so Java code closes a context only through closeContext, which also drops the
     * handle from gContexts.
     */
    private static native void jni_close(int hContext);
    protected static native void jni_destroy(int hContext);
    protected static native boolean jni_init(int hContext, String param);
    protected static native void jni_setHttpHeader(int hContext, String key, String value);
    protected static native void jni_removeHttpHeaders(int hContext);
    protected static native void jni_setDataSource(int hContext, String url, int type);
    protected static native void jni_prepare(int hContext);
    protected static native void jni_abortPrepare(int hContext);
    protected static native void jni_getSeekRange(int hContext, long[] seekRange);
    protected static native long jni_getCurrentPosition(int hContext);
    protected static native long jni_getDuration(int hContext);
    protected static native void jni_seekTo(int hContext, long pos);
    protected static native void jni_play(int hContext);
    protected static native void jni_stop(int hContext);
    protected static native void jni_pause(int hContext);

    protected static native void jni_getVideoSize(int hContext, int[] size);
    protected static native int[] jni_getDisplayFrame(int hContext, int[] frame);
    protected static native void jni_setVideoSurface(int hContext, Surface surface);

    protected static native int jni_readAudioSample(int hContext, byte[] sample);
    protected static native void jni_setAudioFormat(int hContext, int channels, int sampleRate, int sampleFormat);

    protected static native long[] jni_getBitrates(int hContext);
    protected static native int jni_getBitrateId(int hContext);
    protected static native void jni_switchBitrate(int hContext, int id);
    protected static native void jni_setDefaultBitrate(int hContext, int bitrate);
    protected static native void jni_setBandwidthRange(int hContext, int min, int max);

    protected static native String jni_getAudioStreams(int hContext);
    protected static native int jni_getAudioStreamId(int hContext);
    protected static native void jni_switchAudioStream(int hContext, int id);
    protected static native void jni_setDefaultLanguage(int hContext, String language);

    protected static native int jni_closedCaptionChannel(int hContext);
    protected static native boolean jni_hasClosedCaption(int hContext);
    protected static native void jni_selectClosedCaption(int hContext, int channelNum);

    protected static native void jni_updatePlayerPosition(int hContext, long position, long timestamp);
    protected static native String jni_getLibraryVersion(String libName);
    protected static native void jni_setKeyRedirect(int hContext, String url, byte[] key);
    protected static native boolean jni_isMbr(int hContext);
    protected static native boolean jni_isLive(int hContext);
    protected static native boolean jni_isEnded(int hContext);
    protected static native void jni_setDecodeMode(int hContext, int decodeMode);

    protected static native void jni_getPlayerInfo(int hContext, Object playerContextInfo);
    protected static native void jni_test(int hContext, String param);

    /*CookieManager Interface */
    protected static native void jni_clearGlobalCookies();
    protected static native void jni_setCookieManager(int hContext, int hCookieManager);
    protected static native void jni_releaseCookieManager(int hContext);
}
