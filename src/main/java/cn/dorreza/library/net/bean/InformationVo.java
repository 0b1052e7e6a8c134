/*
 * Information article bean with title, lead, picture, page URL, topic id, counts and comments;
 * likeStatus defaults to 2 and collectStatus to 1 until a value is assigned.
 */
package cn.dorreza.library.net.bean;

import java.util.ArrayList;

public class InformationVo {

    public String informationId;

    public String title;

    public String lead;

    public String shareLead;

    public Long releaseDate;

    public String pictureUrl;

    public String pageUrl;

    /**
     * 专题用
     */
    public String topicId;


    public Integer commentNo;

    /**
     * 文章点赞数量
     */
    public Integer likeNo;

    /**
     * 点赞状态
     */
    public int likeStatus = 2;

    /**
     * 收藏状态
     */
    public int collectStatus = 1;


    public ArrayList<CommentVo> commentArr;



}
