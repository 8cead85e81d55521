/*
 * One statistics row: a title, its count and a sort key; compareTo orders rows by ascending
 * sortOrder.
 */
package com.peltafen.sdriver.history;

import unnamed.FieldIndex;

public class StatisticalItem implements Comparable<StatisticalItem> {
    @FieldIndex(index = 0)
    public String title;
    @FieldIndex(index = 1)
    public int count;
    @FieldIndex(index = 2)
    public int sortOrder;

    @Override
    public int compareTo(StatisticalItem o) {
        return sortOrder - o.sortOrder;
    }
}
