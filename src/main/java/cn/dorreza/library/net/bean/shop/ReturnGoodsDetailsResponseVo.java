/*
 * Public-field holder for one return request's details: status text and id, rejection reason,
 * goods and count, expected and final treatment and refund, return shipping, consignee contact,
 * after-sales contact, reason and a list of picture strings.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class ReturnGoodsDetailsResponseVo {
    public long returnGoodsId;

    public String disposeStatus;

    public int disposeStatusId;

    public String auditNotPassReason;

    public String goodsName;

    public int goodsNo;

    public String expectationTreatment;

    public int expectationRefund;

    public String finalTreatment;

    public int finalRefund;

    public String deliverName;

    public String deliverNo;

    public String shippingAddress;

    public String consignee;

    public String phone;

    public String aftermarketer;

    public String aftermarketPhone;

    public String aftermarketAddress;



    public String reason;

    public List<String> pictureArray;

}
