package com.garlavo.framework.application.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * DynamicMenu
 * <p/>
 * defines the methods to access to the dynamic menu.
 */
public interface DynamicMenu extends Serializable {

    /**
     * the types of the item.
     */
    public enum Type {
        MENU("menu"),
        SUBMENU("submenu"),
        MENUITEM("menuitem"),
        WEBVIEW("webview"),
        NATIVE("native"),
        SEPARATOR("separator");

        /**
         * Lowercase string form of the type.
         */
        public final String code;

        private Type(String code) {
            this.code = code;
        }
    }

    /**
     * gets the identifier of the item.
     *
     * @return the identifier of the item.
     */
    public String getId();

    /**
     * gets a boolean value indicates whether this class is equals to the specified object or not.
     *
     * @param o the specified object.
     * @return the boolean value indicates whether this class is equals to the specified object or not.
     */
    public boolean equals(Object o);

    /**
     * gets the type of the menu item.
     *
     * @return the type of the menu item.
     */
    public Type getType();

    /**
     * gets the title of the item.
     *
     * @return the title of the item.
     */
    public DynamicText getTitle();

    /**
     * gets the description of the item.
     *
     * @return the description fo the item.
     */
    public String getDescription();

    /**
     * gets the primary image of the item.
     *
     * @return the primary image of the item.
     */
    public DynamicImage getPrimaryImage();

    /**
     * gets the secondary image of the item.
     *
     * @return the secondary image fo the item.
     */
    public DynamicImage getSecondaryImage();

    /**
     * gets the provider of the item.
     *
     * @return the provider of the item.
     */
    public String getProvider();

    /**
     * gets the parent item.
     *
     * @return the parent item.
     */
    public DynamicMenu getParent();

    /**
     * gets the recommend item.
     *
     * @return the recommend item.
     */
    public DynamicMenu getRecommend();

    /**
     * gets the UI component of the item.
     *
     * @return the UI component.
     */
    public String getUIComponent();

    /**
     * gets a map contains the parameters.
     *
     * @return a map contains the parameters.
     */
    public Map<String, String> getParams();

    /**
     * gets the list of the child items.
     *
     * @return the of the child items.
     */
    public List<DynamicMenu> getChildren();

    /**
     * sets the list of the child items.
     *
     * @param children the list of the child items.
     */
    public void setChildren(List<DynamicMenu> children);

    /**
     * helper class fro dynamic menu
     */
    public static class Helper {

        /**
         * Static helpers only, so no instances.
         */
        private Helper() {
        }

        public static boolean equals(DynamicMenu menu1, DynamicMenu menu2) {
            return equals(menu1, menu2, true);
        }

        /**
         * True when both refer to the same instance or both are null, and false when only one is
         * null. Ids match when they are equal or both null. With equalsParent, parents are
         * compared recursively up to the roots, so two items with the same id under different
         * parents are not equal.
         */
        public static boolean equals(DynamicMenu menu1, DynamicMenu menu2, boolean equalsParent) {
            if (menu1 == menu2) {
                return true;
            } else {
                if (menu1 != null && menu2 != null) {
                    String menuId1 = menu1.getId();
                    String menuId2 = menu2.getId();

                    if (menuId1 == menuId2 || (menuId1 != null && menuId1.equals(menuId2))) {
                        if (!equalsParent || equals(menu1.getParent(), menu2.getParent(), equalsParent)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Finds the item in the tree rooted at dynamicMenu that corresponds to subDynamicMenu. It
         * first resolves the parent chain by recursion, then picks the child with a matching id at
         * each level. Returns null if any level has no children or no matching child. Recursion
         * depth equals the item's depth.
         */
        public static DynamicMenu find(DynamicMenu dynamicMenu, DynamicMenu subDynamicMenu) {
            if (subDynamicMenu == null) {
                return null;
            } else {
                DynamicMenu parentDynamicMenu = subDynamicMenu.getParent();

                if (parentDynamicMenu != null) {
                    DynamicMenu foundDynamicMenu = find(dynamicMenu, parentDynamicMenu);

                    if (foundDynamicMenu != null) {
                        List<DynamicMenu> list = foundDynamicMenu.getChildren();

                        if (list != null) {
                            for (DynamicMenu menu : list) {
                                // The parent is already resolved by the recursion, so only the id
                                // is compared here.
                                if (equals(menu, subDynamicMenu, false)) {
                                    return menu;
                                }
                            }
                        }
                    }
                } else {
                    // a menu without parent is the root itself
                    return dynamicMenu;
                }
            }

            return null;
        }
    }
}
