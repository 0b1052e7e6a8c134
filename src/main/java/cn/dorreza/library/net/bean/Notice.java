/*
 * Serializable message holding an id, type, data, action, date and title.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * class external biz entity
 */
public class Notice implements Serializable {

    public String msgId;

    public int msgType;

    public String msgData;

    public int msgAction;


    public long msgDate;

    /**
     * Starts false, so a notice counts as unread until this is set.
     */
    public Boolean isRead = false;

    public String msgTitle;
}
