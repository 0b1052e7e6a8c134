/*
 * Book fields plus reserve id, end time, overdue text, kindergarten and baby names.
 */
package cn.dorreza.library.net.bean;

public class BookBorrowing extends Book {

    public String reserveId;

    public long endTime;

    public String overdueTimeStr;

    public String kindergartenName;

    public String babyName;

}
