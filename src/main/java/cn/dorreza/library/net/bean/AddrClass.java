package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * class external biz entity
 */
public class AddrClass implements Serializable {

    /**
     * This class is Serializable, so any field added here must also be serializable.
     */
    public String classesId;

    public String classesName;
}
