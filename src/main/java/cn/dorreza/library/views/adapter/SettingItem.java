/*
 * Plain data for one setting row; zero icon ids and a null subtitle hide those views.
 */
package cn.dorreza.library.views.adapter;

public class SettingItem {
	public int item_icon_id;//开始小图标
	public String item_title;
	public String item_subtitle;
	public String hint;
	public boolean isArrow=true;//显示向右箭头
	public int item_subicon;//减边小图标
	public int NoticeNo;//信息个数
}
