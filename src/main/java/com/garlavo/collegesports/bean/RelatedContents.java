/*
 * Parser-filled bean for an article's related contents. The related_link and related_pdf elements
 * become two arrays of the same entry type, each entry holding a title and a url.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * An article's related contents: web links and PDF documents.
 */
public class RelatedContents implements CommonParser.IXMLObject {

    @AutoFill(key = "related_link")
    private RelatedContent[] relatedLinks;

    @AutoFill(key = "related_pdf")
    private RelatedContent[] relatedPDFs;

    /**
     * The getters return the arrays the bean holds, not copies, so a caller that writes into one
     * changes the bean.
     */
    public RelatedContent[] getRelatedLinks() {
        return relatedLinks;
    }

    public RelatedContent[] getRelatedPDFs() {
        return relatedPDFs;
    }

    /**
     * One related link or PDF: its title and url.
     */
    public static class RelatedContent implements CommonParser.IXMLObject {
        @AutoFill(key = "title")
        private String title;

        @AutoFill(key = "url")
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
