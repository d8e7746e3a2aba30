/*
 * Stand-in for the Cisco StadiumVision Mobile SDK (not served by any registry): receives the
 * payloads of a data channel.
 */
package com.cisco.svm.data;

public interface ISVMDataObserver {

    void onData(String channelName, byte[] data);
}
