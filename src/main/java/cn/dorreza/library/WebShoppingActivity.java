package cn.dorreza.library;

import cn.dorreza.library.common.WebInterface;

/**
 * 商城：显示 biz/toFanXunMall 给出的商城页面（url），页面通过 FFAndroid（WebInterface）打开图书和购物车
 */
public class WebShoppingActivity extends WebActivity {

	@Override
	protected void initRes() {
		super.initRes();
		pay_web.addJavascriptInterface(new WebInterface(this), WebInterface.Tag);
	}

	@Override
	protected String getTag() {
		return "商城";
	}
}
