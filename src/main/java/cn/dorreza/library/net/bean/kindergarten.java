package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class kindergarten {

    public String kindergartenName;

    /**
     * kindergartenId is a long here, while AddrKindergarten and Baby keep kindergartenId as a
     * String.
     */
    public long kindergartenId;
}
