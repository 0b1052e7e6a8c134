/*
 * Serializable holder for the data used to start a return: order and goods ids, count, sell value,
 * consignee, two phone fields and a structured ShippingAddressVo.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

public class ReturnGoodsRequestResponseVo implements Serializable {

    public Long              orderId;
    public Long              goodsId;
    public int               goodsNo;
    public int               sell;
    public String            consignee;
    public String            phone;
    public String            contactPhone;
    public ShippingAddressVo shippingAddressVo;

}
