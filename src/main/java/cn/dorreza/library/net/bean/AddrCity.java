package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class AddrCity {

    /**
     * cityId is a String here, while city holds cityId as a long.
     */
    public String cityName;

    public String cityId;
}
