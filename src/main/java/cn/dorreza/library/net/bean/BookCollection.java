/*
 * Collected book: Book fields plus a list of common labels.
 */
package cn.dorreza.library.net.bean;

import java.util.ArrayList;

public class BookCollection extends Book {
    public ArrayList<CommonLabelVo> commonLabelArr;  // 标签
}
