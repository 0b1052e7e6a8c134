/*
 * Reply holding its id, content, and the ids and nicknames of its author and of the user replied
 * to.
 */
package cn.dorreza.library.net.bean;

public class ReplyVo {

    public Long replyId;

    public String userNickname;

    public String content;

    public String fatherUserNickname;

    public Long fatherUserId;

    public Long replyUserId;


}
