/*
 * Turns ad-tracking playlist tags into per-ad command records. As ID3 plist cues report how far an
 * ad has played, it sends each stage's tracking URIs once, as HTTP GETs on a background thread.
 * onUnknownTag parses a group of tags into a DoubleClickCMD keyed by sequence index and appends it
 * to mCMDs. onID3DataStream turns an ID3 payload into a stage from 0 to 4, and findNeedPostUri
 * picks the matching record, collects its unsent URIs and drops older records. Each URI goes as a
 * Message to mPostHandler, whose looper thread runs postUrl, so start() must be called first;
 * mCMDs and preImpression are touched only inside synchronized(this).
 */
package com.garlavo.media.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * DoubleClick Measurement
 * <p>
 *     Collects ad tracking URIs from playlist tags and posts them
 *     according to the ad progress reported by ID3 data.
 * </p>
 */
@SuppressWarnings("unused")
public class DoubleClickManager implements NeuPlayer.OnDoubleClickManagerListener {
    /**
     * Tag prefixes are matched case-sensitively at the start of each tag line, and the text after
     * the prefix is the payload.
     */
    private static String EXT_X_CST_TRACK = "#EXT-X-CST-TRACK:";
    private static String EXT_X_CST_AD_ID = "#EXT-X-CST-AD-ID:";

    /**
     * Keys inside an EXT-X-CST-TRACK payload. None of them is a prefix of another, so the order of
     * the startsWith checks does not change which key matches.
     */
    private static String CMD_IMPRESSION = "Impression=";
    private static String CMD_CREATIVEVIEW = "creativeView=";
    private static String CMD_START = "start=";
    private static String CMD_FIRSTQUARTILE = "firstQuartile=";
    private static String CMD_MIDPOINT = "midpoint=";
    private static String CMD_THIRDQUARTILE = "thirdQuartile=";
    private static String CMD_COMPLETE = "complete=";

    /**
     * Impression URI most recently queued for posting. A record whose impression equals it posts
     * no impression, so consecutive ads sharing one impression URI report it once.
     */
    private String preImpression = "";

    /**
     * Pending records in arrival order. findNeedPostUri scans from the front and stops at the
     * first record past the ID3 sequence, so it relies on records arriving in ascending
     * sequenceIndex order.
     */
    private List<DataType.DoubleClickCMD> mCMDs = new ArrayList<DataType.DoubleClickCMD>();
    private HttpClient mHttpClient = null;
    private Handler mPostHandler = null;
    private HandlerThread mDoubleClickThread = null;

    /**
     * Creates the HTTP client, the "DoubleClick" HandlerThread and a Handler on that thread's
     * looper. Because of the nested null checks, a second call changes nothing.
     */
    public void start() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();

            if (mDoubleClickThread == null) {
                mDoubleClickThread = new HandlerThread("DoubleClick");
                mDoubleClickThread.start();

                if (mPostHandler == null) {
                    // The Handler runs on the background looper, so the blocking GET in postUrl
                    // never runs on the thread that delivered the ID3 data.
                    mPostHandler = new Handler (mDoubleClickThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Bundle data = msg.getData();
                            String uri = data.getString("uri");

                            // findNeedPostUri may queue null URIs for fields the playlist never
                            // set; getString returns null for them and they are skipped here.
                            if (uri != null) {
                                postUrl(uri);
                            }
                        }
                    };
                }
            }
        }
    }

    /**
     * quit() ends the looper and discards messages still queued. The client, thread and handler
     * fields keep their values.
     */
    public void stop() {
        if (mDoubleClickThread != null) {
            mDoubleClickThread.quit();
        }
    }

    /**
     * Runs on the background thread. A 200 reply has its body read fully and logged, and any other
     * status is logged as a failure. Any exception, such as an invalid URI or a network error, is
     * logged and swallowed, so one bad URI does not stop later messages.
     */
    private void postUrl(String uri) {
        HttpGet request;

        NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager URI = " + uri);

        try {
            request = new HttpGet(uri);

            HttpResponse httpResponse = mHttpClient.execute(request);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = httpResponse.getEntity().getContent();

                String response = convertStreamToString(inputStream);

                NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,post successed");
                NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,Response = " + response);
            } else {
                NLog.log(4, "ET_DOUBLE_CLICK " + "@DoubleClickManager,post failed "
                        + httpResponse.getStatusLine().getStatusCode());
                NLog.log(4, "ET_DOUBLE_CLICK " + "@DoubleClickManager,StatusCode = "
                        + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            NLog.exception(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads line by line with the default charset and appends "\n" after each line, so any
     * non-empty result ends with a newline. A read error stops reading and returns what was
     * gathered. The stream is closed in finally on both paths.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public void onUnknownTag(DataType.UnKnownTag tags) {
        NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager onUnknownTag");

        boolean isValid = false;

        DataType.DoubleClickCMD doubleClickCMD = new DataType.DoubleClickCMD();
        doubleClickCMD.sequenceIndex = tags.sequenceIndex;

        Iterator<String> iter = tags.tags.iterator();
        while (iter.hasNext()) {
            String tag = iter.next();
            if (tag.startsWith(EXT_X_CST_TRACK)) {
                isValid = true;

                String code = tag.substring(EXT_X_CST_TRACK.length());
                String newCode = code.trim();

                if (newCode.startsWith(CMD_START)) {
                    String cmd = newCode.substring(CMD_START.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.start = newCmd;
                } else if (newCode.startsWith(CMD_FIRSTQUARTILE)) {
                    String cmd = newCode.substring(CMD_FIRSTQUARTILE.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.firstQuartile = newCmd;
                } else if (newCode.startsWith(CMD_MIDPOINT)) {
                    String cmd = newCode.substring(CMD_MIDPOINT.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.midpoint = newCmd;
                } else if (newCode.startsWith(CMD_THIRDQUARTILE)) {
                    String cmd = newCode.substring(CMD_THIRDQUARTILE.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.thirdQuartile = newCmd;
                } else if (newCode.startsWith(CMD_COMPLETE)) {
                    String cmd = newCode.substring(CMD_COMPLETE.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.complete = newCmd;
                } else if (newCode.startsWith(CMD_IMPRESSION)) {
                    String cmd = newCode.substring(CMD_IMPRESSION.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.impression = newCmd;
                } else if (newCode.startsWith(CMD_CREATIVEVIEW)) {
                    String cmd = newCode.substring(CMD_CREATIVEVIEW.length());
                    String newCmd = cmd.trim();

                    doubleClickCMD.creativeView = newCmd;
                } else {
                    NLog.log(2, "ET_DOUBLE_CLICK " + "@DoubleClickManager,Unknown tag:" + tag);
                }
            } else if (tag.startsWith(EXT_X_CST_AD_ID)) {
                String code = tag.substring(EXT_X_CST_AD_ID.length());
                String newCode = code.trim();

                doubleClickCMD.adID = Util.String2long(newCode);
            } else {
                NLog.log(2, "ET_DOUBLE_CLICK " + "@DoubleClickManager,Unknown tag:" + tag);
            }
        }

        // Cap on pending records. Adding is allowed while size is at most 20, so the list can hold
        // 21. The next valid record then clears the list and is itself discarded, leaving it
        // empty.
        if (isValid) {
            synchronized (this) {
                if (mCMDs.size() > 20) {
                    NLog.log(2, "ET_DOUBLE_CLICK " + "@DoubleClickManager too many post uris,drop them");
                    mCMDs.clear();
                } else {
                    mCMDs.add(doubleClickCMD);
                }
            }
        }
    }

    @Override
    public void onID3DataStream(byte[] data, int length, long sequence) {
        String dataString;
        String dataStr;
        NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager onID3DataStream");

        if (data != null && data.length > 0) {
            try {
                dataString = new String(data, 0, length, "UTF-8");
                dataStr = PListUtil.filterPListData(dataString);

                if (dataStr.isEmpty()) {
                    return;
                }

                long index = -1;
                long adID = -1;
                // index always equals sequence, so the index check before dispatch rejects only a
                // sequence of -1.
                long timeStamp = sequence;
                int process = -1;
                index = timeStamp;

                Array plistArray = PListUtil.findPlist(PListUtil.parse(dataStr));
                if (plistArray != null) {
                    int count = plistArray.size();
                    // The first dict with cueType start, stop or keep decides the stage. Dicts
                    // with any other cueType, or none, are skipped.
                    for (int i = 0; i < count; i++) {
                        // Every array entry must be a Dict, cueType must be a plist String, and
                        // timeLeft and duration must be plist Integers, or the casts throw.
                        Dict dict = (Dict)plistArray.get(i);
                        Map<String, PListObject> dictMap = dict.getConfigMap();

                        PListObject cue = dictMap.get("cueType");
                        String cueType = cue != null ? ((com.longevitysoft.android.xml.plist.domain.String)cue).getValue() : "";

                        if (!cueType.isEmpty() && "start".equalsIgnoreCase(cueType)) {
                            NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,ID3 Start");
                            process = 0;
                            break;
                        } else if (!cueType.isEmpty() && "stop".equalsIgnoreCase(cueType)) {
                            NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,ID3 Stop");
                            process = 4;
                            break;
                        } else if (!cueType.isEmpty() && "keep".equalsIgnoreCase(cueType)) {
                            // A keep entry without timeLeft or duration maps to no stage.
                            if (dictMap.get("timeLeft") == null || dictMap.get("duration") == null) {
                                break;
                            }
                            int timeLeft = ((com.longevitysoft.android.xml.plist.domain.Integer)(dictMap.get("timeLeft"))).getValue();
                            int duration = ((com.longevitysoft.android.xml.plist.domain.Integer)(dictMap.get("duration"))).getValue();

                            if (0 != duration) {
                                // Example: duration 30 and timeLeft 12 give 18/30 = 0.6, so stage
                                // 2 (midpoint). A value below 0.25, one of 1 or more (timeLeft of
                                // 0 or less), or a duration of 0 gives no stage, and the break
                                // after this block still ends the scan.
                                double percent = (duration - timeLeft) / (double)duration;

                                if ((percent >= 0.25) && (percent < 0.5)) {
                                    NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,ID3 1/4");
                                    process = 1;
                                    break;
                                } else if ((percent >= 0.5) && (percent < 0.75)) {
                                    NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,ID3 1/2");
                                    process = 2;
                                    break;
                                } else if ((percent >= 0.75) && (percent < 1)) {
                                    NLog.log(1, "ET_DOUBLE_CLICK " + "@DoubleClickManager,ID3 3/4");
                                    process = 3;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }

                if ((index != -1) && (process != -1)) {
                    // Each URI gets its own Message, so the handler's queue posts them in the
                    // order findNeedPostUri returned them.
                    List<String> uris = findNeedPostUri(index,adID,process);
                    for (int j = 0; j < uris.size(); j++) {
                        String uri = uris.get(j);

                        Message msg = new Message();
                        Bundle bundle = new Bundle();

                        bundle.putString("uri", uri);
                        msg.setData(bundle);

                        // mPostHandler exists only after start(), so start() must run before ID3
                        // data arrives.
                        mPostHandler.sendMessage(msg);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the last record whose sequenceIndex is not above index. Example: records at 100, 200
     * and 300 with index 250 select the 200 record. needUriIndex records are then removed from the
     * front, leaving [200, 300]. If every record is above index, nothing is posted or removed.
     */
    private List<String> findNeedPostUri(long index, long adID,int process) {
        List<String> postUris = new ArrayList<String>();

        synchronized (this) {
            int i = 0;
            int needUriIndex = -1;

            for (i = 0; i < mCMDs.size(); i++) {
                if (mCMDs.get(i).sequenceIndex > index) {
                    break;
                }
                needUriIndex = i;
            }

            if (-1 != needUriIndex) {
                // Each stage falls through to the following ones while process reaches them
                switch (process) {
                    // Control enters at case process, so earlier stages are never back-filled. For
                    // example, process 2 posts only midpoint, because case 3's test then fails and
                    // breaks.
                    case 0:
                        if (process >= 0) {
                            // The per-stage flags on the record make each stage post at most once,
                            // however many ID3 cues repeat it. The start stage also sends
                            // impression and creativeView.
                            if (!mCMDs.get(needUriIndex).isStartSend) {
                                String impression =  mCMDs.get(needUriIndex).impression;

                                // TextUtils.equals treats two nulls as equal and null versus text
                                // as different, so a null impression is queued at most once in a
                                // row.
                                if (!TextUtils.equals(impression, preImpression)) {
                                    postUris.add(impression);
                                    preImpression = impression;
                                }

                                String createview =  mCMDs.get(needUriIndex).creativeView;
                                postUris.add(createview);

                                String uri = mCMDs.get(needUriIndex).start;
                                mCMDs.get(needUriIndex).isStartSend = true;

                                postUris.add(uri);
                            }
                        } else {
                            break;
                        }
                    case 1:
                        if (process >= 1) {
                            if (!mCMDs.get(needUriIndex).isFirstQuartileSend) {
                                String uri = mCMDs.get(needUriIndex).firstQuartile;
                                mCMDs.get(needUriIndex).isFirstQuartileSend = true;

                                postUris.add(uri);
                            }
                        } else {
                            break;
                        }
                    case 2:
                        if (process >= 2) {
                            if (!mCMDs.get(needUriIndex).isMidPointSend) {
                                String uri = mCMDs.get(needUriIndex).midpoint;
                                mCMDs.get(needUriIndex).isMidPointSend = true;

                                postUris.add(uri);
                            }
                        } else {
                            break;
                        }
                    case 3:
                        if (process >= 3) {
                            if (!mCMDs.get(needUriIndex).isThirdQSend) {
                                String uri = mCMDs.get(needUriIndex).thirdQuartile;
                                mCMDs.get(needUriIndex).isThirdQSend = true;

                                postUris.add(uri);
                            }
                        } else {
                            break;
                        }
                    case 4:
                        if (process >= 4) {
                            if (!mCMDs.get(needUriIndex).isCompleteSend) {
                                String uri = mCMDs.get(needUriIndex).complete;
                                mCMDs.get(needUriIndex).isCompleteSend = true;

                                postUris.add(uri);
                            }
                        } else {
                            break;
                        }
                    default:
                        break;
                }

                // Removes needUriIndex entries from the head, so the chosen record becomes the
                // first and every older one is dropped.
                for (i = needUriIndex; i > 0; i--) {
                    if (!mCMDs.isEmpty()) {
                        mCMDs.remove(0);
                    }
                }
            }

            return postUris;
        }
    }
}
