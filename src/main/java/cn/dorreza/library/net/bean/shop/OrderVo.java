/*
 * Serializable summary of one order: total, time, id and status, its GoodsVo lines and the
 * OrderOperatingVo actions listed for it.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;
import java.util.List;

public class OrderVo implements Serializable {

    public int                      total;
    public String                   orderTime;
    public Long                     orderId;
    public String                   orderStatus;
    public List<GoodsVo>            goodsList;
    public List<OrderOperatingVo>   orderOperatingList;
}
