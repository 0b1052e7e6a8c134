/*
 * Full book detail extending Book with ISBN, publisher, sales, price, labels, practices, comments
 * and recommendations.
 */
package cn.dorreza.library.net.bean;

import java.util.ArrayList;

public class BookDetail extends Book {
    public long libRecordId;    // 绘本在数据库中的唯一ID

    public String isbn;

    public String publishing;   // 出版社


    public Boolean canCollect;  // 判断宝贝是否已经收藏这本书


    public int sell;            // 已卖本数

    public int price;           // 价格

    /**
     * This Boolean hides Book's boolean canReserve, so code reading through a Book reference sees
     * the inherited field instead of this one.
     */
    public Boolean canReserve;     // 是否能预约


    public ArrayList<CommonLabelVo> commonLabelArr;  // 标签

    public ArrayList<Practice> practiceArr;       // 对应绘本的练习

    public ArrayList<CommentVo> commentArr;       //书的评论

    public ArrayList<Recommend> recommendArr;     //推荐的书
}
