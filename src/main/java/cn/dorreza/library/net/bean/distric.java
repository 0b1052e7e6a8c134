package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class distric {

    public String districtName;

    /**
     * districtId is a long here, unlike the String districtId in AddrDistric.
     */
    public long districtId;
}
