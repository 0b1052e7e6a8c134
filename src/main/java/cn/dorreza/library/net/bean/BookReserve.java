package cn.dorreza.library.net.bean;

public class BookReserve extends Book {

    /**
     * reserveId is a long here, while BookBorrowing keeps reserveId as a String.
     */
    public long reserveId;

    public long endTime;

    public String kindergartenName;

    public String babyName;


}
