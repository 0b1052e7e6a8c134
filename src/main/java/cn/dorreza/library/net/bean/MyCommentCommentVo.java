/*
 * Entry in the user's own comment list, pairing the commented item's id, title, picture and
 * introduction with the comment's author, time, counts, content and like status.
 */
package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class MyCommentCommentVo {

    public int commentType;

    public Long beCommentId;

    public String beTitle;

    public String bePictureUrl;

    public String beIntroduction;

    public Long commentId;

    public String headUrl;

    public String nickname;

    public Long commentTime;

    public Integer likeNo;

    public Integer replyNo;

    public String content;

    public Long parentsUserId;

    public Integer likeStatus;

}
