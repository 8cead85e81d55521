package com.peltafen.sdriver.article;

import unnamed.FieldIndex;

/**
 * One page of the article list (GetArticle), sent by ArticleResponseHandler. page starts at 1.
 */
public class ArticleRequest {
    @FieldIndex(index = 0)
    public String accountId;
    @FieldIndex(index = 1)
    public int companyId;
    @FieldIndex(index = 2)
    public int page;
    @FieldIndex(index = 3)
    public String sessionKey;

    public ArticleRequest(String accountId, int page, String sessionKey) {
        this.accountId = accountId;
        this.page = page;
        this.sessionKey = sessionKey;
    }
}
