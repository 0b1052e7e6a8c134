package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetRecommendTopicResponseVo {

    public List<TopicVo> topicArr;

    /**
     * pageNo is a boxed Integer, so it is null when not set; check it before unboxing.
     */
    public Integer pageNo;

}
