/*
 * Wraps the list of DeliverVo entries returned for delivery choices.
 */
package cn.dorreza.library.net.bean.shop;

import java.util.List;

public class GetDeliverListResponseVo {
    public List<DeliverVo> deliverList;
}
