/*
 * Holds the list of goods returned for the shopping cart.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

/**
 * @描述 购物车商品列表
 */
public class GetShoppingCartResponseVo {
    public List<GoodsVo> goodsList;
}
