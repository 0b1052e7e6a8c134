package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class AddrProvince {

    /**
     * provinceId is a String here, while ProvinceBean holds provinceId as a long.
     */
    public String provinceId;

    public String provinceName;
}
