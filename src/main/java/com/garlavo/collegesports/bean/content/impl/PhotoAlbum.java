/*
 * Holds one photo album filled from XML by the AutoFill parser, with the id mapped to the album id
 * and the title to the album name. It reports TYPE_ARTICLE as its type, so a ContentTypeComparator
 * ranks albums at the article level and orders them by date among the articles. Its start date
 * feeds the lazily built ComputedValues in the same way as the other content kinds.
 */
package com.garlavo.collegesports.bean.content.impl;

import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class PhotoAlbum implements Content, CommonParser.IXMLObject {

    private static final long serialVersionUID = -9074005284612082016L;

    @AutoFill(key = "full_image_url")
    private String fullImage;

    @AutoFill(key = "thumbnail_url")
    private String thumbnailImage;

    @AutoFill(key = "sport_id")
    private String sportId;

    @AutoFill(key = "start_date")
    private String startDate;

    @AutoFill(key = "photo_album_id")
    private String photoAlbumId;

    @AutoFill(key = "photo_album_name")
    private String photoAlbumName;

    @AutoFill(key = "season")
    private String season;

    @AutoFill(key = "photo_album_description")
    private String photoAlbumDescription;

    @AutoFill(key = "photo_album_image_id")
    private String photoAlbumImageId;

    /**
     * Transient and skipped by the parser. It is null after deserialization until
     * getComputedValues rebuilds it.
     */
    @AutoFill(ignore = true)
    private transient ComputedValues computedValues;

    @Override
    public String getId() {
        return getPhotoAlbumId();
    }

    @Override
    public int getType() {
        // Sorting treats albums as articles. SavedArticles.from still skips them, because it
        // checks the class rather than this value.
        return TYPE_ARTICLE;
    }

    @Override
    public String getTitle() {
        return getPhotoAlbumName();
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
        // Created on the first call and cached for later comparisons.
        if (computedValues == null) {
            computedValues = new ComputedValues(this);
        }

        return computedValues;
    }

    public String getPhotoAlbumId() {
        return photoAlbumId;
    }

    public String getPhotoAlbumName() {
        return photoAlbumName;
    }

    public String getPhotoAlbumDescription() {
        return photoAlbumDescription;
    }

    public String getPhotoAlbumImageId() {
        return photoAlbumImageId;
    }

    public String getSeason() {
        return season;
    }

}
