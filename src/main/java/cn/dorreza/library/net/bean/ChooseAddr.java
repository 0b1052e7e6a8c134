/*
 * Serializable kindergarten and class selection, holding the name and id of each.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * class external biz entity
 */
public class ChooseAddr implements Serializable {


    public String kindergartenName;

    public String kindergartenId;

    public String classesName;

    public String classesId;
}
