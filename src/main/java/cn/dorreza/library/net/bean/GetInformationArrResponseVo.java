package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetInformationArrResponseVo {

    public List<InformationVo> informationArr;

    /**
     * pageNo is a boxed Integer, so it is null when not set; check it before unboxing.
     */
    public Integer pageNo;

}
