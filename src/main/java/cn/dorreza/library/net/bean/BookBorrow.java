/*
 * Borrow record: Book fields plus borrow id, overdue time, extension count, kindergarten and baby
 * names, and status.
 */
package cn.dorreza.library.net.bean;

public class BookBorrow extends Book {

    public String borrowId;

    public long overdueTime;

    public String overdueTimeStr;

    public int extensionNo;

    public String kindergartenName;

    public String babyName;

    public int borrowStatus;
}
