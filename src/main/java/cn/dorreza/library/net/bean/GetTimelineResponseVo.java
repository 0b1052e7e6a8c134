/*
 * Timeline response combining the date entries, a topic list and one information item.
 */
package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetTimelineResponseVo {

    public List<DateTimelineVo> dateTimelineArr;

    public List<TopicVo> topicArr;

    public InformationVo informationData;

}
