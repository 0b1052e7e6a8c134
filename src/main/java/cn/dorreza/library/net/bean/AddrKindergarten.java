package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class AddrKindergarten {

    /**
     * kindergartenId is a String here, while kindergarten stores the same field as a long.
     */
    public String kindergartenName;

    public String kindergartenId;
}
