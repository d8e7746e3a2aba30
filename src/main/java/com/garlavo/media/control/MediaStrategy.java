package com.garlavo.media.control;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.Util;

/**
 * How MediaPlayerManager chooses a decoder. Its string form,
 * "preferredDecoder=0;minHardwareDecoderSDK=14;maxHardwareDecoderSDK=999;softwareBandwidthThreshold=-1",
 * is what MediaConfigurator stores, and fromString reads it back.
 */
public class MediaStrategy {

    private static final String PREFERRED_DECODER = "preferredDecoder";
    private static final String MIN_HARDWARE_DECODER_SDK = "minHardwareDecoderSDK";
    private static final String MAX_HARDWARE_DECODER_SDK = "maxHardwareDecoderSDK";
    private static final String SOFTWARE_BANDWIDTH_THRESHOLD = "softwareBandwidthThreshold";

    /**
     * One of MediaControl.DECODER_*. DECODER_NATIVE_HARDWARE keeps the device decoder within the
     * SDK range below; any other value plays HLS through the library.
     */
    public int preferredDecoder;

    /**
     * The SDK range the device decoder is used in.
     */
    public int minHardwareDecoderSDK;
    public int maxHardwareDecoderSDK;

    /**
     * Bandwidth cap of the software decoder in kbps, -1 for none.
     */
    public int softwareBandwidthThreshold;

    public MediaStrategy() {
        clean();
    }

    public void clean() {
        preferredDecoder = MediaControl.DECODER_UNSPECIFIED;
        minHardwareDecoderSDK = MediaControl.DEFAULT_MIN_HARDWARE_DECODER_SDK;
        maxHardwareDecoderSDK = MediaControl.DEFAULT_MAX_HARDWARE_DECODER_SDK;
        softwareBandwidthThreshold = MediaControl.DEFAULT_SOFTWARE_BANDWIDTH_THRESHOLD;
    }

    public void from(MediaStrategy strategy) {
        preferredDecoder = strategy.preferredDecoder;
        minHardwareDecoderSDK = strategy.minHardwareDecoderSDK;
        maxHardwareDecoderSDK = strategy.maxHardwareDecoderSDK;
        softwareBandwidthThreshold = strategy.softwareBandwidthThreshold;
    }

    /**
     * Sets the values the string names and leaves the others as they are. Null sets nothing.
     */
    public void fromString(String string) {
        for (DataType.KeyValue kv : Util.splitKeyValues(string, ";", "=")) {
            final int value = Util.String2int(kv.value);
            if (PREFERRED_DECODER.equals(kv.key)) {
                preferredDecoder = value;
            } else if (MIN_HARDWARE_DECODER_SDK.equals(kv.key)) {
                minHardwareDecoderSDK = value;
            } else if (MAX_HARDWARE_DECODER_SDK.equals(kv.key)) {
                maxHardwareDecoderSDK = value;
            } else if (SOFTWARE_BANDWIDTH_THRESHOLD.equals(kv.key)) {
                softwareBandwidthThreshold = value;
            }
        }
    }

    public void toString(StringBuffer sb) {
        sb.append(PREFERRED_DECODER).append('=').append(preferredDecoder).append(';');
        sb.append(MIN_HARDWARE_DECODER_SDK).append('=').append(minHardwareDecoderSDK).append(';');
        sb.append(MAX_HARDWARE_DECODER_SDK).append('=').append(maxHardwareDecoderSDK).append(';');
        sb.append(SOFTWARE_BANDWIDTH_THRESHOLD).append('=').append(softwareBandwidthThreshold);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        toString(sb);
        return sb.toString();
    }
}
