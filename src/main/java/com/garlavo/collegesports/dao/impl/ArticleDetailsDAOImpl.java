/*
 * Reads a single article from an XML document, and finds an article's neighbours in an ordered
 * list by matching content ids.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.content.impl.Article;
import com.garlavo.collegesports.dao.ArticleDetailsDAO;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleDetailsDAOImpl implements ArticleDetailsDAO {

    @Override
    public Article parse(String text) throws ParserException {
        Article article = null;

        if (text != null) {
            Element root = DOMParser.parseFromXml(text).getDocumentElement();
            if (root != null) {
                // Searches all descendants of the root. Only the first article element is used;
                // later ones are ignored.
                NodeList nodes = root.getElementsByTagName("article");
                if (nodes.getLength() > 0) {
                    root = (Element) nodes.item(0);

                    article = new Article();
                    XMLAutoFill.fill(article, root);
                }
            }
        }

        // Null when the text is null or no article element exists.
        return article;
    }

    @Override
    public Article.RelatedArticles getRelatedArticles(Article current, List<Article> origin) {
        final Article.RelatedArticles relatedArticles = new Article.RelatedArticles();

        // The returned holder is never null. With a null current, a null or empty list, or no
        // match, both neighbours stay null.
        if (current != null && origin != null && origin.size() > 0) {
            String contentId = current.getContentId();
            Article find = null;

            if (contentId != null) {
                Article previous = null;
                // For [A, B, C] and current B, B is found with A as previous; the next pass sets C
                // as next and stops. For current C, next stays null. The first matching id wins.
                for (Article article : origin) {
                    if (find != null) {
                        relatedArticles.next = article;
                        break;
                    } else if (contentId.equals(article.getContentId())) {
                        find = article;
                        relatedArticles.previous = previous;
                    }

                    previous = article;
                }
            }
        }

        return relatedArticles;
    }
}
