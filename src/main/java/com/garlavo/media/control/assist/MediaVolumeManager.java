/*
 * Wraps the system audio service to read and change the music stream volume through a single
 * process-wide instance. createInstance must run before getInstance, which otherwise throws; later
 * createInstance calls keep the first instance.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class MediaVolumeManager {

  private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

  private static MediaVolumeManager sInstance;

  public static void createInstance(Context context) {
    if (sInstance == null) {
      sInstance = new MediaVolumeManager(context);
    }
  }

  public static MediaVolumeManager getInstance() {
    MediaVolumeManager instance = sInstance;
    if (instance == null) {
      throw new IllegalStateException("Please create an instance first.");
    }
    return instance;
  }

  private final AudioManager mAudioManager;

  private MediaVolumeManager(Context context) {
    // Uses the application context so that the long-lived instance holds on to no activity.
    this.mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  public int getVolume() {
    return mAudioManager.getStreamVolume(STREAM_TYPE);
  }

  public int getMaxVolume() {
    return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
  }

  public float getVolumePercent() {
    return (float) getVolume() / getMaxVolume();
  }

  /**
   * Clamps to [0, max] before applying; ui adds the flag that shows the system volume panel.
   */
  public void setVolume(int volume, boolean ui) {
    int max = getMaxVolume();
    volume = Math.max(Math.min(volume, max), 0);
    mAudioManager.setStreamVolume(STREAM_TYPE, volume, generateFlags(ui));
  }

  /**
   * The fraction is clamped and then truncated: with max 15, 0.5 gives 7.
   */
  public void setVolumePercent(float percent, boolean ui) {
    percent = Math.max(Math.min(percent, 1.0F), 0.0F);
    setVolume((int) (getMaxVolume() * percent), ui);
  }

  public void addVolume(int volume, boolean ui) {
    setVolume(getVolume() + volume, ui);
  }

  public void addVolumePercent(float percent, boolean ui) {
    setVolumePercent(getVolumePercent() + percent, ui);
  }

  /**
   * Re-applies the current volume with the UI flag only to show the panel.
   */
  public void showUI() {
    setVolume(getVolume(), true);
  }

  private static final int generateFlags(boolean ui) {
    return ui ? AudioManager.FLAG_SHOW_UI : 0;
  }
}
