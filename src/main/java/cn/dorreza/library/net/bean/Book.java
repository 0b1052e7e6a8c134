/*
 * Base book bean extended by the borrow, borrowing, collection, detail and reserve beans; it holds
 * the shared listing fields such as ids, cover, name, tags, counts, score, reserve availability
 * and introduction.
 */
package cn.dorreza.library.net.bean;

public class Book {

    public boolean hasBuy;

    public String goodsId;

    public String bookId;


    public String coverUrl;

    public String bookName;


    public String locationTags;

    public String locationTagsUrl;

    public String raiseNo;

    public String commentNo;

    public int readNo;

    public double score;

    public boolean canReserve;

    public int reserveNo;

    public int canBorrowNo;

    /**
     * 简介
     */
    public String introduction;


    public String author;

    public String publicationDate;

}
