/*
 * Splits related contents into typed groups, links first and PDFs second, leaving out any kind
 * that has no entries.
 */
package com.garlavo.collegesports.dao.impl;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dao.RelatedContentsDAO;

import java.util.ArrayList;
import java.util.List;

public class RelatedContentsDAOImpl implements RelatedContentsDAO {

    @Override
    public List<TypedGroup<RelatedContents.RelatedContent>> splitRelatedContents(RelatedContents relatedContents) {
        List<TypedGroup<RelatedContents.RelatedContent>> result = null;

        if (relatedContents != null) {
            // group type 0: links, 1: PDFs
            TypedGroup<RelatedContents.RelatedContent> links = generateGroup(relatedContents.getRelatedLinks(), 0);
            TypedGroup<RelatedContents.RelatedContent> pdfs = generateGroup(relatedContents.getRelatedPDFs(), 1);

            // Null rather than an empty list when both kinds are missing or empty. Otherwise it
            // holds one or two groups, with links before PDFs.
            if (links != null || pdfs != null) {
                result = new ArrayList<TypedGroup<RelatedContents.RelatedContent>>(2);

                if (links != null) result.add(links);
                if (pdfs != null) result.add(pdfs);
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty array. Otherwise it returns a new group holding the array's
     * items in order, so the group's list can grow without touching the array.
     */
    private static TypedGroup<RelatedContents.RelatedContent> generateGroup(RelatedContents.RelatedContent[] array, int type) {
        TypedGroup<RelatedContents.RelatedContent> group = null;

        if (array != null && array.length != 0) {
            group = new TypedGroup<RelatedContents.RelatedContent>(new ArrayList<RelatedContents.RelatedContent>(), type);

            for (RelatedContents.RelatedContent content : array) group.list.add(content);
        }

        return group;
    }

}
