package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class GetReplyDynamicNoResponseVo {

    /**
     * The count is boxed, so a missing value is null rather than 0.
     */
    public Integer replyDynamicNo;

}
