/*
 * One saved receiving entry with key, structured ShippingAddressVo, consignee, phone and default
 * flag. AddrListActivity puts it into a result Intent, which its Serializable form allows.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

/**
 * 订单接口使用
 */
public class ReceivingListVo implements Serializable {

    public String          shippingAddressKey;
    public ShippingAddressVo shippingAddressVo;
    public String          consignee;
    public String          phone;
    public boolean         isDefault;
}
