/*
 * Plain public-field holder for a purchase reply's delivery, freight, receiving address, total and
 * goods list.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class AddShoppingCartAndBuyResponseVo {
    public Integer deliverId;
    public Integer freight;
    public ReceivingVo receivingVo;
    public Integer total;
    public List<GoodsVo> goodsList;
}
