/*
 * Serializable reply notice describing the reply and its author, the commented item, and the
 * parent and grandparent comment context.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * class external biz entity
 */
public class GetReplyDynamicVo implements Serializable {

    /**
     * Defaults to 1 when no value is assigned.
     */
    public int commentType = 1;

    public Long replyUserId;

    public Long replyId;

    public String replyHeadUrl;

    public String fatherNickname;

    public String replyContent;

    public String userNickname;

    public Long replyTime;

    public Long commentId;

    public String beTitle;

    public String bePictureUrl;

    public String beIntroduction;

    public Long beCommentId;


    public String fatherContent;

    public String grandfatherNickname;

    public int readStatus;

    /**
     * Also defaults to 1 unless a value is assigned.
     */
    public int replyNoticeType = 1;

}
