/*
 * Stores playback defaults (media strategy, bandwidth, closed-caption channel and language) in a
 * private Android SharedPreferences file, one file per instance. Every getter reads the file on
 * each call and falls back to an INIT_* value when the key is absent. Every setter writes one key
 * and commits it synchronously. The two factories pick separate file names, so video and audio
 * defaults never overwrite each other.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

public interface MediaConfigurator {

    MediaStrategy getMediaStrategy();

    void setMediaStrategy(MediaStrategy strategy);

    int getDefaultBandwidth();

    void setDefaultBandwidth(int bandwidth);

    int getDefaultClosedCaption();

    void setDefaultClosedCaption(int channel);

    String getDefaultLanguage();

    void setDefaultLanguage(String language);

    public static class DefaultMediaConfigurator implements MediaConfigurator {

        public static DefaultMediaConfigurator newVideoInstance(final Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_video");
        }

        public static DefaultMediaConfigurator newAudioInstance(final Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_audio");
        }

        protected static final int INIT_BANDWIDTH        = 0;
        protected static final int INIT_CLOSED_CAPTION   = 0;
        protected static final String INIT_LANGUAGE      = null;

        /**
         * One strategy object is reused by every getMediaStrategy call, so a strategy returned
         * earlier is reset and refilled by the next call.
         */
        protected final MediaStrategy mStrategy;
        protected final SharedPreferences mPreferences;

        public DefaultMediaConfigurator(final Context context, final String name) {
            mStrategy = new MediaStrategy();
            // MODE_PRIVATE limits the preference file to this application.
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            final MediaStrategy strategy = mStrategy;
            // clean resets the shared instance first, so values from an earlier read cannot
            // survive when the stored string differs or is missing (getString then yields null).
            strategy.clean();
            strategy.fromString(mPreferences.getString("_strategy", null));
            return strategy;
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            final String string = strategy.toString();
            // The strategy is stored as its toString form, which getMediaStrategy later parses
            // with fromString. commit blocks until the value is written.
            mPreferences.edit().putString("_strategy", string).commit();
        }

        @Override
        public int getDefaultBandwidth() {
            // Returns 0 (INIT_BANDWIDTH) until a bandwidth has been saved.
            return mPreferences.getInt("_bandwidth", INIT_BANDWIDTH);
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            mPreferences.edit().putInt("_bandwidth", bandwidth).commit();
        }

        @Override
        public int getDefaultClosedCaption() {
            // An unsaved channel reads as 0, the same value as
            // MediaControl.CLOSED_CAPTION_CHANNEL_OFF.
            return mPreferences.getInt("_closed_caption", INIT_CLOSED_CAPTION);
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mPreferences.edit().putInt("_closed_caption", channel).commit();
        }

        @Override
        public String getDefaultLanguage() {
            return mPreferences.getString("_language", INIT_LANGUAGE);
        }

        @Override
        public void setDefaultLanguage(String language) {
            // On a SharedPreferences editor, putString with null removes the key, so
            // getDefaultLanguage then returns INIT_LANGUAGE, which is null.
            mPreferences.edit().putString("_language", language).commit();
        }
    }
}
