package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class TopicVo {

    /**
     * topicId is a Long here but a String in InformationVo.
     */
    public Long topicId;

    public String title;

    public String pictureUrl;

    public int likeNo;

    public int commentNo;

    public int likeStatus;

    /**
     * 专题显示的状态
     * false是不选中
     * true是选中
     */
    public boolean isChoose;

}
