/*
 * Holds the ReceivingListVo list that AddrListActivity parses with fastjson and hands to its
 * adapter.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class GetReceivingListResponseVo {

    public List<ReceivingListVo> receivingList;
}
