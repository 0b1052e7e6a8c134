package cn.dorreza.library.net.bean;

/**
 * class external biz entity
 */
public class CommonLabelVo {

    /**
     * labelId is a boxed Long here, while BookLabel keeps labelId as a String.
     */
    public Long labelId;

    public String labelName;
}
