/*
 * Single-field holder for one express message string, listed by GetOrderResponseVo.
 */
package cn.dorreza.library.net.bean.shop;

public class ExpressMsgVo {
    public String expressMsg;
}
