package com.garlavo.media.control.util;

import android.content.Context;
import android.media.AudioManager;

import com.garlavo.media.core.Util;

import java.net.URI;

/**
 * Helpers of the media control layer.
 */
public final class MediaUtil {

    private MediaUtil() {
    }

    /**
     * Takes the audio focus, so other apps pause their playback.
     */
    public static void pauseAudio(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static boolean isM3u8DataSource(URI uri) {
        return Util.isHLSDataSource(uri.getPath());
    }
}
