package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class ConfigData {

    /**
     * Both are plain ints, so each reads 0 when it is not set.
     */
    public int fanXueMall;

    public int faXian;
}
