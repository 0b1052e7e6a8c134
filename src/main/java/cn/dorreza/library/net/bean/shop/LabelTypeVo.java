/*
 * One label group: a type name, its LabelVo list and a display type.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class LabelTypeVo {


    /**
     * 标签类型名称
     */
    public String labelTypeName;


    /**
     * 标签信息集合
     */
    public List<LabelVo> labelArr;


    /**
     * 显示类型
     */
    public int showType;
}
