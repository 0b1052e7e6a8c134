/*
 * Serializable order-update reply carrying delivery id and name, freight, total, goods lines and
 * the ReceivingVo address.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;
import java.util.List;

public class UpdateOrderResponseVo implements Serializable {

    public Long            deliverId;
    public String          deliverName;
    public int             freight;
    public int             total;
    public List<GoodsVo>   goodsList;
    public ReceivingVo     receivingVo;
}
