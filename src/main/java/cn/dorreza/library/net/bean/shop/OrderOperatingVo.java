/*
 * Serializable holder pairing an order operation id with its display text.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

public class OrderOperatingVo implements Serializable {

	public int orderOperatingId;

	public String orderOperating;
}
