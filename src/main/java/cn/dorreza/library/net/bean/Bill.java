/*
 * Bill record holding an id, time text, integer money amount and a remark.
 */
package cn.dorreza.library.net.bean;

public class Bill {
    public String billId;

    public String billTime;

    public int money;

    public String remark;
}
