package com.garlavo.media.core;

/**
 * Debug text of one player. While switched on, getCurrentDeubgInfo describes the player's state
 * at the time of the call; while off it returns null.
 */
public class NLTrace {

    private final NeuPlayer mPlayer;

    private boolean mDebugInfoOn;

    public NLTrace(NeuPlayer player) {
        mPlayer = player;
    }

    public void switchDebugInfoOn() {
        mDebugInfoOn = true;
    }

    public void switchDebugInfoOff() {
        mDebugInfoOn = false;
    }

    public String getCurrentDeubgInfo() {
        if (!mDebugInfoOn) {
            return null;
        }
        final NeuPlayer player = mPlayer;
        final DataType.PlayerInfo info = player.getPlayerInfo();
        return "player: " + player.getPlayerType() + ", source: " + player.getSourceType()
                + "\nposition: " + player.getCurrentPosition() + " / " + player.getDuration()
                + "\nvideo: " + player.getVideoWidth() + "x" + player.getVideoHeight()
                + "\nbitrate id: " + player.getBitrateId()
                + "\ndownload speed: " + info.downloadSpeed + ", dropped frames: " + info.dropFrameCount
                + ", buffered: " + info.bufferingPercent + "%";
    }
}
