package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class BookLabel {

    public String labelName;

    /**
     * This is the same label pair as CommonLabelVo, but labelId is a String here.
     */
    public String labelId;

    public int recommendType;
}
