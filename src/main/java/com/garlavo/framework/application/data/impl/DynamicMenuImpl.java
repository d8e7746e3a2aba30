/*
 * Builds a menu tree from the data tree. The constructor reads one item's attributes and title,
 * copies its params as strings, then builds each item child recursively with itself as parent, so
 * the whole tree exists once parse returns. Equality is left to Helper, and hashing uses the id
 * alone. The recommended item is searched among the current children on every call.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.collection.NLData;
import com.garlavo.framework.application.collection.NLDataParser;
import com.garlavo.framework.application.data.DynamicImage;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.DynamicText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A dynamic menu item read from the menu feed, with its children:
 * <pre>
 * &lt;menu id="..." type="menu"&gt;
 *   &lt;title&gt;...&lt;/title&gt;
 *   &lt;item id="..." type="native" uiComponent="NewsPage" provider="..." recommend="child id"&gt;
 *     &lt;title&gt;...&lt;/title&gt;&lt;description&gt;...&lt;/description&gt;
 *     &lt;params&gt;&lt;ACID&gt;...&lt;/ACID&gt;&lt;/params&gt;
 *     items
 *   &lt;/item&gt;
 * &lt;/menu&gt;
 * </pre>
 * The type is one of the type codes; an item without one is a menu item.
 */
public class DynamicMenuImpl implements DynamicMenu {

    private static final long serialVersionUID = 1L;

    private final String mId;
    private final Type mType;
    private final DynamicText mTitle;
    private final String mDescription;
    private final String mProvider;
    private final String mUIComponent;
    private final String mRecommendId;
    private final DynamicMenu mParent;
    private final Map<String, String> mParams = new HashMap<String, String>();
    /**
     * Not final, because setChildren replaces the list.
     */
    private List<DynamicMenu> mChildren = new ArrayList<DynamicMenu>();

    public static DynamicMenuImpl parse(String xml) throws ParserException {
        return new DynamicMenuImpl(NLDataParser.parseFromXml(xml), null);
    }

    public DynamicMenuImpl(NLData data, DynamicMenu parent) {
        mParent = parent;
        mId = data.get("id").stringValue();
        String type = data.get("type").stringValue();
        // For type=" native ", the value is trimmed and upper-cased to NATIVE; Locale.US keeps the
        // upper-casing the same under every device locale. A value that names no Type constant
        // makes valueOf throw IllegalArgumentException, which fails the whole parse, and a missing
        // type gives MENUITEM.
        mType = type != null ? Type.valueOf(type.trim().toUpperCase(Locale.US)) : Type.MENUITEM;
        // The title is always wrapped, so getTitle never returns null; without a title element,
        // its text is null.
        mTitle = new Text(data.get("title").stringValue());
        mDescription = data.get("description").stringValue();
        mProvider = data.get("provider").stringValue();
        mUIComponent = data.get("uiComponent").stringValue();
        mRecommendId = data.get("recommend").stringValue();
        // Each child element of params becomes one entry, such as ACID mapped to its text; without
        // params, the entries are empty and the map stays empty.
        for (Map.Entry<String, NLData> entry : data.get("params").entries()) {
            mParams.put(entry.getKey(), entry.getValue().stringValue());
        }
        // Each item child gets this item as parent; parse passes null, so the root it builds has
        // no parent.
        for (NLData child : data.get("item").array()) {
            mChildren.add(new DynamicMenuImpl(child, this));
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicMenu && Helper.equals(this, (DynamicMenu) o);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public DynamicText getTitle() {
        return mTitle;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public DynamicImage getPrimaryImage() {
        // The feed's images are not read, so both images are always null.
        return null;
    }

    @Override
    public DynamicImage getSecondaryImage() {
        return null;
    }

    @Override
    public String getProvider() {
        return mProvider;
    }

    @Override
    public DynamicMenu getParent() {
        return mParent;
    }

    /**
     * The child named by the recommend attribute; null when there is none.
     */
    @Override
    public DynamicMenu getRecommend() {
        // Example: recommend="b" with children a and b returns b; a recommend that names no child,
        // or none at all, gives null.
        for (DynamicMenu child : mChildren) {
            if (mRecommendId != null && mRecommendId.equals(child.getId())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public String getUIComponent() {
        return mUIComponent;
    }

    @Override
    public Map<String, String> getParams() {
        // The live map is returned, so a caller's changes show up in this item.
        return mParams;
    }

    @Override
    public List<DynamicMenu> getChildren() {
        return mChildren;
    }

    @Override
    public void setChildren(List<DynamicMenu> children) {
        // The given list object itself replaces the parsed children, and both getChildren and
        // getRecommend use it from then on.
        mChildren = children;
    }

    private static class Text implements DynamicText {

        private static final long serialVersionUID = 1L;

        private final String mText;

        Text(String text) {
            mText = text;
        }

        @Override
        public String getText() {
            return mText;
        }
    }
}
