/*
 * Serializable holder for one goods operation: its id, display text and key.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

public class GoodsOperatingVo implements Serializable {

	public int goodsOperatingId;

	public String goodsOperating;

	public String key;
}
