/*
 * A news entry that sorts by its order field, highest first.
 */
package com.peltafen.sdriver.support;

import unnamed.AppUtils;
import unnamed.FieldIndex;

public class NewsItem implements java.lang.Comparable<NewsItem> {

    @FieldIndex(index = 0)
    public int order;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public String content;
    @FieldIndex(index = 3)
    public long timestamp;
    @FieldIndex(index = 4)
    public String link;

    @Override
    public int compareTo(final NewsItem another) {
        // Swapping the arguments to Integer.compare sorts in descending order: with orders 5 and
        // 1, 5 comes first.
        return Integer.compare(another.order, order);
    }

}
