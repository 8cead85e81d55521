package com.peltafen.base.search;

import unnamed.ConfigModel;

/**
 * The address search setting (AUTO_SEARCH_TYPE): which searcher to use and the search service's
 * URL, keys and limits.
 */
public class SearchSetting implements ConfigModel {
    public int type;
    public String url;
    public String keys;
    public String keygg;
    public int size;
    public int distance;
}
