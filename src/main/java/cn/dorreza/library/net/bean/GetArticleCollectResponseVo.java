package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetArticleCollectResponseVo {

    /**
     * The list stays null until set, so check it before iterating.
     */
    public List<ArticleCollectVo> articleCollectArr;

}
