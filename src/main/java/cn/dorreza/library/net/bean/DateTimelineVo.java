/*
 * Timeline date entry linking a week and a date label to an informationId, with a selection flag.
 */
package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class DateTimelineVo {

    public String releaseWeek;

    public String twoDigitDate;

    public String informationId;

    public boolean isChoose;

}
