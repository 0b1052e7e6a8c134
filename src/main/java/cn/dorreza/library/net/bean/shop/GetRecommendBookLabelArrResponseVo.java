/*
 * Holds the label groups, each a LabelTypeVo with its own LabelVo list.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.ArrayList;

public class GetRecommendBookLabelArrResponseVo {

    public ArrayList<LabelTypeVo> labelTypeArr;
}
