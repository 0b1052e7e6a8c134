package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetMyCommentResponseVo {

    /**
     * The list stays null until set, so check it before iterating.
     */
    public List<MyCommentCommentVo> commentArr;

}
