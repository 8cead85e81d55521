/*
 * Response body for an article request: the list of articles at field index 0, which
 * ArticleFragment casts and merges.
 */
package com.peltafen.sdriver.article;

import java.util.List;

import unnamed.FieldIndex;

public class ArticleList {
    @FieldIndex(index = 0)
    public List<Article> articles;
}
