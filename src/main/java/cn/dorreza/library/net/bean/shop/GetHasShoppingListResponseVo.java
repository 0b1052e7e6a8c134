/*
 * Holds a page number plus the OrderVo list for that page of orders.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

/**
 * @描述 已经订购图书列表
 */
public class GetHasShoppingListResponseVo {

    public int pageNo;
    public List<OrderVo> orderList;
}
