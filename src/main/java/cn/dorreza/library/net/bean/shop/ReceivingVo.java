/*
 * Serializable receiving address: key, address as one string, consignee and phone.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

public class ReceivingVo implements Serializable {

    public String shippingAddressKey;
    public String shippingAddress;
    public String consignee;
    public String phone;
}
