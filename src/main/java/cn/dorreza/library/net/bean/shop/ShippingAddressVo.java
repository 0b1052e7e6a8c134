/*
 * Serializable structured address with id and name pairs for province, city, district and street,
 * plus a detail address and a full address string.
 */
package cn.dorreza.library.net.bean.shop;

import java.io.Serializable;

public class ShippingAddressVo implements Serializable {

	public String provinceId;

	public String cityId;

	public String districtId;

	public String streetId;

	public String address;

	public String fullAddress;

	public String provinceName;

	public String cityName;

	public String districtName;

	public String streetName;
}
