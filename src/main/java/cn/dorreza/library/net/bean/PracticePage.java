/*
 * Serializable practice page keeping both the code printed in the book and the page number.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

public class PracticePage implements Serializable {


    public String bookPageNo;//书上的码

    public String pictureUrl;

    public String text;

    public int pageNo;//页码

}
