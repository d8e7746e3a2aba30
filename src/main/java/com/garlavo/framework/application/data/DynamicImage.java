package com.garlavo.framework.application.data;

import java.io.Serializable;

/**
 * An image of the dynamic data, such as a menu item's icon.
 */
public interface DynamicImage extends Serializable {
}
