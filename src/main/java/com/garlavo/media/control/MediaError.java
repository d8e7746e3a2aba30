package com.garlavo.media.control;

/**
 * The last error a player reported: its codes and message.
 */
public class MediaError {

    public int what;

    public int extra;

    public String message;

    /**
     * Appends "Media error (what, extra): message" and returns the buffer.
     */
    public CharSequence append(StringBuffer sb) {
        sb.append("Media error (").append(what).append(", ").append(extra).append(')');
        if (message != null) {
            sb.append(": ").append(message);
        }
        return sb;
    }
}
