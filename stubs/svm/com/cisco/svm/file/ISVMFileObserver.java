/*
 * Stand-in for the Cisco StadiumVision Mobile SDK (not served by any registry): told of each file
 * a file channel distributes.
 */
package com.cisco.svm.file;

public interface ISVMFileObserver {

    void onFile(String channelName, String fileName);
}
