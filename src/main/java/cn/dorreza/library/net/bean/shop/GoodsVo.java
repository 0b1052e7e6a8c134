/*
 * Serializable holder for one goods line, shared by order, cart and order-update replies. goodsNo
 * starts at 1 and both the ischeck and isChange flags start false, so a freshly built entry counts
 * as one item, unchecked and unchanged.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;
import java.util.List;

public class GoodsVo implements Serializable {

    public String  goodsName;
    public Long    goodsId;
    public String  goodsStatus;
    public String  goodsPictureUrl;
    public int     goodsNo = 1;
    public int     sell;
    public String  keyValue;
    public int     keyType; // 统一键类型
    public boolean ischeck = false;
    public List<GoodsOperatingVo> goodsOperatingList;
    public int                    sellStatus;
    public boolean                isChange = false;
}
