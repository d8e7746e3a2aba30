package com.garlavo.collegesports.bean.stadium;

/**
 * The kind of stadium channel a Criteria asks for.
 */
public enum ChannelType {
    Video
}
