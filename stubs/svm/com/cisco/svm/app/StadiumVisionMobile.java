/*
 * Stand-in for the Cisco StadiumVision Mobile SDK (not served by any registry), with only the
 * members the app calls. There is no venue here: the local test sender stands for one. While it
 * is on, the device counts as in the stadium, the video channels it lists are those of the folder
 * stubs/svm/sender/video (one properties file a channel: name, image, url), and it delivers the
 * data-channel payloads and the files of the folder stubs/svm/sender (data/<channel> is a
 * channel's payload, files/<channel>/ holds a file channel's files) to the observers, on the main
 * thread.
 */
package com.cisco.svm.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cisco.svm.data.ISVMDataObserver;
import com.cisco.svm.file.ISVMFileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class StadiumVisionMobile {

    private static final File SENDER = new File("stubs/svm/sender");

    private static final List<Object[]> sDataObservers = new ArrayList<Object[]>();
    private static final List<Object[]> sFileObservers = new ArrayList<Object[]>();

    private static Handler sHandler;
    private static boolean sStarted;
    private static boolean sSenderEnabled;

    private StadiumVisionMobile() {
    }

    public static synchronized void start(Context context) {
        sHandler = new Handler(Looper.getMainLooper());
        sStarted = true;
    }

    public static synchronized void onResume() {
        deliverAll();
    }

    public static synchronized void onPause() {
    }

    public static synchronized void enableLocalSender() {
        sSenderEnabled = true;
        deliverAll();
    }

    public static synchronized void disableLocalSender() {
        sSenderEnabled = false;
    }

    /**
     * Whether the venue's streams can be received: here, while the local sender is on.
     */
    public static synchronized boolean isAvailable() {
        return sStarted && sSenderEnabled;
    }

    public static synchronized void addDataChannelObserver(String channelName, ISVMDataObserver observer) {
        Object[] entry = {channelName, observer};
        sDataObservers.add(entry);
        deliverData(entry);
    }

    public static synchronized void removeDataChannelObserver(String channelName, ISVMDataObserver observer) {
        remove(sDataObservers, channelName, observer);
    }

    public static synchronized void addFileChannelObserver(String channelName, ISVMFileObserver observer) {
        Object[] entry = {channelName, observer};
        sFileObservers.add(entry);
        deliverFiles(entry);
    }

    public static synchronized void removeFileChannelObserver(String channelName, ISVMFileObserver observer) {
        remove(sFileObservers, channelName, observer);
    }

    /**
     * The video channels the venue streams, in the order of their files; none out of the venue.
     */
    public static synchronized List<VideoChannel> getVideoChannels() throws IOException {
        List<VideoChannel> channels = new ArrayList<VideoChannel>();
        String[] names = new File(SENDER, "video").list();
        if (!isAvailable() || names == null) {
            return channels;
        }
        Arrays.sort(names);
        for (String name : names) {
            Properties properties = new Properties();
            InputStream in = new FileInputStream(new File(new File(SENDER, "video"), name));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            channels.add(new VideoChannel(properties.getProperty("name"), properties.getProperty("image"),
                    properties.getProperty("url")));
        }
        return channels;
    }

    /**
     * A video channel of the venue: its name, a picture of it and the stream it plays from.
     */
    public static class VideoChannel {
        public final String name;
        public final String image;
        public final String url;

        VideoChannel(String name, String image, String url) {
            this.name = name;
            this.image = image;
            this.url = url;
        }
    }

    /**
     * The local path of a file that a file channel received.
     */
    public static String getFileDistributionLocalFilename(String channelName, String fileName) {
        return new File(new File(new File(SENDER, "files"), channelName), fileName).getAbsolutePath();
    }

    private static void remove(List<Object[]> observers, String channelName, Object observer) {
        for (int i = observers.size() - 1; i >= 0; i--) {
            Object[] entry = observers.get(i);
            if (entry[0].equals(channelName) && entry[1] == observer) {
                observers.remove(i);
            }
        }
    }

    private static void deliverAll() {
        for (Object[] entry : sDataObservers) {
            deliverData(entry);
        }
        for (Object[] entry : sFileObservers) {
            deliverFiles(entry);
        }
    }

    private static void deliverData(final Object[] entry) {
        final String channelName = (String) entry[0];
        File payload = new File(new File(SENDER, "data"), channelName);
        if (!isAvailable() || !payload.isFile()) {
            return;
        }
        try {
            final byte[] data = Files.readAllBytes(payload.toPath());
            post(new Runnable() {
                @Override
                public void run() {
                    if (isObserving(sDataObservers, entry)) {
                        ((ISVMDataObserver) entry[1]).onData(channelName, data);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deliverFiles(final Object[] entry) {
        final String channelName = (String) entry[0];
        String[] names = new File(new File(SENDER, "files"), channelName).list();
        if (!isAvailable() || names == null) {
            return;
        }
        Arrays.sort(names);
        for (final String name : names) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isObserving(sFileObservers, entry)) {
                        ((ISVMFileObserver) entry[1]).onFile(channelName, name);
                    }
                }
            });
        }
    }

    private static synchronized boolean isObserving(List<Object[]> observers, Object[] entry) {
        return observers.contains(entry) && isAvailable();
    }

    private static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
