/*
 * Turns a content feed into Content objects and merges pages of them into a sorted Contents
 * result. parse builds an Article, PhotoAlbum or Clip for each recognised child element and lets
 * XMLAutoFill fill it. merge then puts the earlier page in front of the new one, sorts the whole
 * list with the given comparator, and marks whether another page may exist.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.bean.content.impl.Clip;
import com.garlavo.collegesports.bean.content.impl.PhotoAlbum;
import com.garlavo.collegesports.dao.ContentsDAO;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentsDAOImpl implements ContentsDAO {

    @Override
    public List<Content> parse(String data) throws ParserException {
        List<Content> contents = null;

        if (data != null) {
            Document document = DOMParser.parseFromXml(data);
            Element root = document.getDocumentElement();

            if (root != null) {
                // Only direct children of the root are read; nested elements with matching names
                // are not.
                NodeList nodeList = root.getChildNodes();
                final int size = nodeList.getLength();

                for (int index = 0; index < size; index++) {
                    Node node = nodeList.item(index);

                    if (node instanceof Element) {
                        Element element = (Element) node;
                        String nodeName = element.getNodeName();
                        Content content = null;

                        // Element names match ignoring case. Any other element is skipped without
                        // error.
                        if ("article".equalsIgnoreCase(nodeName)) {
                            content = new Article();
                        } else if ("photoAlbum".equalsIgnoreCase(nodeName)) {
                            content = new PhotoAlbum();
                        } else if ("clip".equalsIgnoreCase(nodeName)) {
                            content = new Clip();
                        }

                        if (content != null) {
                            XMLAutoFill.fill(content, element);

                            if (contents == null) {
                                contents = new ArrayList<Content>();
                            }

                            contents.add(content);
                        }
                    }
                }
            }
        }

        // Null, not an empty list, when the data is null or no recognised element was found.
        return contents;
    }

    @Override
    public Contents merge(List<Content> last, List<Content> curr, Comparator<Content> comparator, int pageSize) {
        Contents contents = null;

        // Evaluated before merging, because the private merge adds the old items into curr and
        // would inflate its size. With pageSize 20, a new page of 20 items sets more, while a page
        // of 7 does not.
        final boolean more = curr != null && curr.size() >= pageSize;
        final List<Content> merge = merge(last, curr, comparator);

        if (merge != null) {
            contents = new Contents();
            contents.setMore(more);
            contents.setContents(merge);
        }

        return contents;
    }

    private List<Content> merge(List<Content> last, List<Content> curr, Comparator<Content> comparator) {
        // The curr list itself is extended and returned, so the caller's list gains the old items.
        // A new list is made only when curr is null.
        List<Content> merge = curr;

        if (last != null) {
            if (merge == null) {
                merge = new ArrayList<Content>();
            }

            // Old items go first. Collections.sort is stable, so items the comparator calls equal
            // keep that old-then-new order.
            merge.addAll(0, last);
        }

        if (merge != null && comparator != null) {
            Collections.sort(merge, comparator);
        }

        return merge;
    }
}
