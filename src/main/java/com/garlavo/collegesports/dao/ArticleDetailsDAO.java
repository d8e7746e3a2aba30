/*
 * Contract for reading one article from XML text and for finding the articles before and after it
 * in a list.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.common.parser.exception.ParserException;

import java.util.List;

public interface ArticleDetailsDAO {
    public Article parse(String text) throws ParserException;

    public Article.RelatedArticles getRelatedArticles(Article current, List<Article> origin);
}
