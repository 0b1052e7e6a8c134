package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetTopicResponseVo extends InformationVo {


    /**
     * Adds labels to InformationVo, which already carries commentArr and likeStatus.
     */
    public List<CommonLabelVo> commonLabelArr;

}
