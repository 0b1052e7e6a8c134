/*
 * Collected-article entry holding the article id, title, lead, picture, like and comment counts,
 * type, like status and collect time.
 */
package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class ArticleCollectVo {

    public Long articleId;

    public String title;

    public String lead;

    public String pictureUrl;

    public Integer likeNo;

    public Integer commentNo;

    public Integer articleType;

    /**
     * 点赞状态
     */
    public Integer likeStatus;

    public Long collectTime;

}
