/*
 * Contract for parsing a mixed content feed, and for joining a previous page with a new one into a
 * sorted Contents result that is flagged when more may follow.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.bean.content.Contents;
import com.garlavo.common.parser.exception.ParserException;

import java.util.Comparator;
import java.util.List;

public interface ContentsDAO {

    public List<Content> parse(String data) throws ParserException;

    public Contents merge(List<Content> last, List<Content> curr, Comparator<Content> comparator, int pageSize);

}
