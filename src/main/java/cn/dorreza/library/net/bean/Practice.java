/*
 * Serializable practice entry holding an id, cover URL, level and introduction text.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

public class Practice implements Serializable {

    public String practiceId;

    public String coverUrl;

    public String practiceLevel;

    public String introduction;
}
