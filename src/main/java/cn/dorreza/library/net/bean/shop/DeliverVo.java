/*
 * Public-field holder for one delivery option: its id, name, free-shipping price and freight.
 */
package cn.dorreza.library.net.bean.shop;

public class DeliverVo {

    public Long   deliverId;
    public String deliverName;
    public int freeShippingPrice;
    public int freight;

}
