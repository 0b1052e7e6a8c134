/*
 * Public-field holder for one order's detail: status and times, delivery and express data,
 * message, total, goods lines and receiving address. deliverName starts as an empty string rather
 * than null, so it holds a string even when the reply omits it.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class GetOrderResponseVo {
    public String orderStatus;
    public String orderTime;
    public Long   deliverId;
    public String deliverName          = "";
    public Integer freight;
    public Long   expressId;
    public String expressNo;
    public String receivingTime;
    public List<ExpressMsgVo> expressMsgArray;
    public String message;
    public Integer total;

    public List<GoodsVo> goodsList;
    public ReceivingVo   receivingVo;
}
