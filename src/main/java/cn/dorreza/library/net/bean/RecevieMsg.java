package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class RecevieMsg {
    /**
     * alertType and showType are plain ints, so both read 0 when not set.
     */
    public int alertType;

    public String msg;

    public int showType;
    public String title;
}
