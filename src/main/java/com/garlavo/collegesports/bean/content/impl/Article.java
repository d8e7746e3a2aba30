/*
 * Holds one article item filled from XML by the AutoFill parser, with each annotated field taking
 * the value under its key. It meets the Content contract by mapping the id to the content id and
 * the title to the content name, and it always reports the article type. SavedArticles picks the
 * articles out of a mixed content list. RelatedArticles carries the neighbours found by
 * ArticleDetailsDAOImpl.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.util.ArrayList;
import java.util.List;

public class Article implements Content, CommonParser.IXMLObject {

    private static final long serialVersionUID = -3976545126885785828L;

    @AutoFill(key = "allow_article_ads")
    private int allowArticleAds;

    @AutoFill(key = "full_image_url")
    private String fullImage;

    @AutoFill(key = "thumbnail_url")
    private String thumbnailImage;

    @AutoFill(key = "sport_id")
    private String sportId;

    @AutoFill(key = "subscriber_level")
    private int subscriberLevel;

    @AutoFill(key = "start_date")
    private String startDate;

    @AutoFill(key = "template_name")
    private String template;

    @AutoFill(key = "page_content_id")
    private String contentId;

    @AutoFill(key = "content_name")
    private String contentName;

    @AutoFill(key = "content_preview")
    private String contentPreview;

    @AutoFill(key = "page_content")
    private String content;

    @AutoFill(key = "image_id")
    private String imageId;

    @AutoFill(key = "credit_name")
    private String creditName;

    @AutoFill(key = "last_update_date")
    private String lastUpdateDate;

    @AutoFill(key = "media_category_abbr")
    private String mediaCategoryAbbr;

    /**
     * Transient and skipped by the parser. After deserialization it is null, and getComputedValues
     * rebuilds it from the start date.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    @Override
    public String getId() {
        return getContentId();
    }

    @Override
    public int getType() {
        return TYPE_ARTICLE;
    }

    @Override
    public String getTitle() {
        return getContentName();
    }

    @Override
    public String getSportId() {
        return sportId;
    }

    @Override
    public String getStartDate() {
        return startDate;
    }

    @Override
    public String getFullImage() {
        return fullImage;
    }

    @Override
    public String getThumbnailImage() {
        return thumbnailImage;
    }

    @Override
    public ComputedValues getComputedValues() {
        // Built on first use and then reused, so the start date is parsed at most once per
        // instance in memory.
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    /**
     * Any positive value allows ads; 0 or a negative value disallows them.
     */
    public boolean isAllowArticleAds() {
        return allowArticleAds > 0;
    }

    public int getSubscriberLevel() {
        return subscriberLevel;
    }

    public String getTemplate() {
        return template;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentPreview() {
        return contentPreview;
    }

    public String getContent() {
        return content;
    }

    public String getImageId() {
        return imageId;
    }

    public String getCreditName() {
        return creditName;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getMediaCategoryAbbr() {
        return mediaCategoryAbbr;
    }

    /**
     * A serializable list holding only articles; Article is serializable through Content.
     */
    public static class SavedArticles extends ArrayList<Article> {
        private static final long serialVersionUID = -6122211032536020765L;

        /**
         * Keeps articles in their input order and skips other kinds: [clip, A, album] gives [A].
         * Returns null, not an empty list, when the input is null or holds no article, because the
         * list is only created on the first match.
         */
        public static SavedArticles from(List<? extends Content> contents) {
            SavedArticles savedArticles = null;

            if (contents != null) {
                for (Content content : contents) {
                    if (content instanceof Article) {
                        if (savedArticles == null) savedArticles = new SavedArticles();
                        savedArticles.add((Article) content);
                    }
                }
            }

            return savedArticles;
        }
    }

    /**
     * The articles before and after a current one. Either field stays null when there is no
     * neighbour or no match.
     */
    public static class RelatedArticles {
        public Article previous;
        public Article next;
    }

}
