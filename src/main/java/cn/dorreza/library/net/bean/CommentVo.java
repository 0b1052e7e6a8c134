/*
 * Comment bean with author, time, score, content, like state, counts and nested replies.
 */
package cn.dorreza.library.net.bean;

import java.util.ArrayList;

public class CommentVo {

    public long commentId;

    public String headUrl;

    public String nickname;

    public long commentTime;

    public int likeStatus;

    public int commentNo;

    public String score;

    public String content;

    public long parentsUserId;

    public boolean isExtend;

    public Integer replyNo;   // 下面回复的数量

    public Integer likeNo;    // 被点赞的数量

    /**
     * Starts as an empty list, so replies can be added before any are assigned.
     */
    public ArrayList<ReplyVo> replyArr = new ArrayList<>();
}
