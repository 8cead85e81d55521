/*
 * One news article entry with id, title, source, publish time in seconds, summary and level,
 * tagged by FieldIndex 0–5. Its natural ordering is by publishTime.
 */
package com.peltafen.sdriver.article;

import unnamed.AppUtils;
import unnamed.FieldIndex;

public class Article implements Comparable<Article> {
    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public String source;
    @FieldIndex(index = 3)
    public long publishTime;
    @FieldIndex(index = 4)
    public String summary;
    @FieldIndex(index = 5)
    public byte level;

    @Override
    public int compareTo(Article article) {
        // The other article's time is passed first, the reverse of the comparator in
        // ArticleFragment, so this ordering runs opposite to that sort.
        return AppUtils.compareNumbers(article.publishTime, this.publishTime);
    }
}
