/*
 * Enumerates the app's settings keys, pairing each constant with the string returned by getKey and
 * a Category that groups it as software state, app preference, user data or text display option.
 * The strings, not the constant names, are what getKey gives callers, so renaming a constant
 * leaves its key unchanged while editing a string changes it for every caller.
 */
package org.valrito.noorreader.app;

public enum ConfigKey {

    // SOFTWARE
    FIRST_RUN("firstrun", Category.SOFTWARE),
    VERSION_FIRST_RUN("version_run_time", Category.SOFTWARE),
    LAST_INSTALLED_VERSION("current_version", Category.SOFTWARE),
    DEVICE_ID("device_id", Category.SOFTWARE),
    DATA_STORAGE("target_data_storage", Category.SOFTWARE),
    INTERNAL_DATA_LOADED("internal_data_loaded", Category.SOFTWARE),
    STORAGE_DIRECTORY("storage_directory", Category.SOFTWARE),

    LAST_UPDATE_CHECK("last_update_check", Category.SOFTWARE),
    LAST_CHECKED_UPDATE_INFO("last_checked_update_info", Category.SOFTWARE),
    IGNORED_VERSION("ignored_version", Category.SOFTWARE),
    SELECTED_DRAWER_ITEM("selected_drawer_item", Category.SOFTWARE),

    /**
     * Sync timestamps for page marks, comments and ownership share the SOFTWARE category with
     * other internal state.
     */
    PAGE_MARK_SYNC_TIME("recent_pagemark_sync", Category.SOFTWARE),
    COMMENT_SYNC_TIME("recent_comment_sync", Category.SOFTWARE),
    OWNERSHIP_SYNC_TIME("ownership_sync", Category.SOFTWARE),

    SEARCH_INDEX_HANDLED("search_index_handled", Category.SOFTWARE),

    COACH_MARKS_VALUE("coachmarks_value", Category.SOFTWARE),
    /**
     * This key is mixed case, IsIntroViewed, unlike most snake_case keys; any exact-match lookup
     * must keep that spelling.
     */
    SUBSCRIPTION_INTRO_VISITED("IsIntroViewed", Category.SOFTWARE),


    // APP
    LANGUAGE("change_language", Category.APP),
    IS_ASKED_LANGUAGE("asked_language", Category.APP),

    LIB_VIEW("library_view", Category.APP),

    LIB_ORDER("library_sort_selection", Category.APP),
    LIB_GROUP("library_group_selection", Category.APP),
    /**
     * The key string ends in a space, which is part of the key and must be kept for the same key
     * to be produced.
     */
    LIB_ORDER_DESC("library_descending ", Category.APP),

    SEARCH_HISTORY_BOOK_TITLE("history_of_search_book_title", Category.APP),
    SEARCH_HISTORY_AUTHOR("history_of_search_author", Category.APP),
    SEARCH_HISTORY_CONTENT("history_of_search", Category.APP),
    FIND_HISTORY("history_of_find", Category.APP),

    STORE_VIEW("store_view", Category.APP),
    MY_BOOKS_VIEW("my_books_view", Category.APP),
    WISH_LIST_VIEW("wish_list_view", Category.APP),
    AUTH_TOKEN_GUEST("guest_token", Category.APP),

    MOBILE_NETWORK_ENABLED("mobile_network_enabled", Category.APP),

    /**
     * These two keys are upper case and equal to their constant names.
     */
    SERIES_SUBJECT_TIMESTAMP("SERIES_SUBJECT_TIMESTAMP", Category.APP),
    SERIES_OWNER_TIMESTAMP("SERIES_OWNER_TIMESTAMP", Category.APP),

    //USER
    PERSON_ID("person_id", Category.USER),
    USER_AVATAR("user_avatar", Category.USER),
    USER_JSON("user_json", Category.USER),
    VISITOR_ID("visitor_id", Category.USER),
    /**
     * Credit, expiry and wishlist count are grouped under USER with the profile JSON and ids.
     */
    CURRENT_CREDIT("current_credit",Category.USER),
    CREDIT_EXPIRE_DATE("credit_expire_date",Category.USER),
    WISHLIST_COUNT("wishlist_count",Category.USER),

    // TEXT_DISPLAY
    PAGE_VIEW_TYPE("page_display_mode", Category.TEXT_DISPLAY),
    NAV_TAP_V("nav_tap_v", Category.TEXT_DISPLAY),
    NAV_TAP_H("nav_tap_h", Category.TEXT_DISPLAY),
    NAV_SWIPE_H("nav_swipe_h", Category.TEXT_DISPLAY),
    NAV_SWIPE_V("nav_swipe_v", Category.TEXT_DISPLAY),
    NAV_VOL("nav_vol", Category.TEXT_DISPLAY),
    TEXT_SIZE("text_size", Category.TEXT_DISPLAY),
    MARGINS_SIZE("margins_size", Category.TEXT_DISPLAY),

    MARGIN_LEFT("margin_left", Category.TEXT_DISPLAY),
    MARGIN_RIGHT("margin_right", Category.TEXT_DISPLAY),
    MARGIN_TOP("margin_top", Category.TEXT_DISPLAY),
    MARGIN_BOTTOM("margin_bottom", Category.TEXT_DISPLAY),

    DAY_BRIGHT("day_bright", Category.TEXT_DISPLAY),
    NIGHT_BRIGHT("night_bright", Category.TEXT_DISPLAY),
    LINE_SPACING("line_spacing", Category.TEXT_DISPLAY),
    PARAGRAPH_SPACING("paragraph_spacing", Category.TEXT_DISPLAY),
    INDENT("indent", Category.TEXT_DISPLAY),

    NIGHT_MODE("night_mode", Category.TEXT_DISPLAY),
    BRIGHTNESS_CTRL("set_brightness", Category.TEXT_DISPLAY),

    SCROLL_STYLE("scroll_style", Category.TEXT_DISPLAY),
    SCROLL_SPEED("scroll_speed", Category.TEXT_DISPLAY),
    SCROLLING("scrolling", Category.TEXT_DISPLAY),
    FULL_SCREEN("full_screen", Category.TEXT_DISPLAY),
    SCREEN_ORIENTATION("screen_orientation", Category.TEXT_DISPLAY),
    H_ANIMATION("h_animation", Category.TEXT_DISPLAY),
    V_ANIMATION("v_animation", Category.TEXT_DISPLAY),
    KEEP_SCREEN_ON("keep_screen_on", Category.TEXT_DISPLAY),
    /**
     * The key string delete_erab is kept as is; it does not follow the constant name.
     */
    REMOVE_HYPHENATION( "delete_erab", Category.TEXT_DISPLAY ),

    DISPLAY_MODE("view_mode", Category.TEXT_DISPLAY),

    READING_FONT("reading_font", Category.TEXT_DISPLAY);

    /**
     * Four groups every key belongs to; getCategory returns the one fixed at construction.
     */
    public enum Category {SOFTWARE, APP, USER, TEXT_DISPLAY}

    private String key;
    private Category category;

    /**
     * Both fields are set once here and this enum has no setters, so each constant's key and
     * category never change after class loading.
     */
    ConfigKey(String key, Category category) {
        this.key = key;
        this.category = category;
    }

    public Category getCategory() {
        return category;
    }

    public String getKey() {
        return this.key;
    }


}
