package com.garlavo.collegesports.bean.content;

import java.util.List;

/**
 * The contents merged so far, and whether the last page was full, so that more may follow.
 */
public class Contents {

    private boolean more;
    private List<Content> contents;

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }
}
