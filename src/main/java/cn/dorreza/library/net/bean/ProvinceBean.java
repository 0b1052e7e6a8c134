package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class ProvinceBean {


    public String provinceName;

    /**
     * provinceId is a long here, while AddrProvince carries provinceId as a String.
     */
    public long provinceId;
}
