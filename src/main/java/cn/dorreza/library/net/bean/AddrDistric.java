package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class AddrDistric {

    /**
     * districtId is a String here, while distric keeps districtId as a long.
     */
    public String districtName;

    public String districtId;
}
