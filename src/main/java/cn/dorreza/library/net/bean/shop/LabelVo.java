/*
 * One label with id, name and icon address; isEmpty starts false for real entries.
 */
package cn.dorreza.library.net.bean.shop;

public class LabelVo {
    /**
     * 标签ID
     */
    public Long labelId;

    /**
     * 标签名称
     */
    public String labelName;


    /**
     * 标签ICON地址
     */
    public String iconUrl;


    /**
     * 是否为空（用来占位临时用的）
     */
    public boolean isEmpty = false;
}
