package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class Addr {


    /**
     * Both ids are Strings here, unlike the long ids in city, distric and kindergarten.
     */
    public String addrName;

    public String addrId;
}
