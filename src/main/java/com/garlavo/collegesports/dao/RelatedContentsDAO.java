/*
 * Declares how parsed related contents are split into groups, each holding items of one type.
 */
package com.garlavo.collegesports.dao;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;

import java.util.List;

public interface RelatedContentsDAO {

    public List<TypedGroup<RelatedContents.RelatedContent>> splitRelatedContents(RelatedContents relatedContents);
}
