package com.garlavo.framework.application.data;

import java.io.Serializable;

/**
 * A text of the dynamic data, such as a menu item's title.
 */
public interface DynamicText extends Serializable {

    /**
     * gets the text.
     *
     * @return the text.
     */
    String getText();
}
