package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class city {

    public String cityName;

    /**
     * cityId is a long here, unlike the String cityId in AddrCity.
     */
    public long cityId;
}
