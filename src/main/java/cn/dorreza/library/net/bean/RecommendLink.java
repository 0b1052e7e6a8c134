package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * class external biz entity
 */
public class RecommendLink implements Serializable {

    /**
     * User holds a list of these and is Serializable, so any new field here must be serializable
     * too.
     */
    public String recommendName;

    public String linkUrl;
}
