/*
 * Supplies arrays of resource ids, plus two arrays of plain values, for menus and lists, building
 * a new array on every call so callers may change the result freely. Many come in pairs of equal
 * length, where one index serves both arrays. The pairs are shareImageId and shareImageId_Text,
 * mineId_Text_Base and mineId_Text_Pic_Base, mineId_Text and mineId_Text_Pic, shopId_Text and
 * shopId_Text_Pic, and tradeId and tradeName.
 */
package com.misavan.xjwifi.util;

import com.misavan.xjwifi.R;

public class ExpressUtil {
	/**加载图片的ID*/
	public static int[] moreImageId(){
		int id [] = {R.drawable.chat_tool_camera,R.drawable.chat_tool_photo};
		return id;
	}
	/**加载显示的文字*/
	public static int[] moreText(){
		int id [] = {R.string.Photograph,R.string.picture,R.string.position,R.string.video,R.string.file,R.string.flash_photos};
		return id;
	}
	
	/**加载图片的ID*/
	public static int[] shareImageId(){
		int id [] = {R.drawable.sns_qq_icon,R.drawable.sns_weixin_icon,R.drawable.sns_weixin_timeline_icon};
		return id;
	}
	/**加载显示的文字*/
	public static int[] shareImageId_Text(){
		int id [] = {R.string.tx_wb,R.string.wx_wb,R.string.pyq_wb};
		return id;
	}
	
	/**我的关注的数据*/
	public static int[] mineId_Text_Base(){
		int id [] = {R.string.mine_care_for,R.string.mine_vip_card,R.string.mine_coupons};
		return id;
	}
	
	/**我的关注的数据*/
	public static int[] mineId_Text_Pic_Base(){
		int id [] = {R.drawable.guanzhu,R.drawable.new_ic_accout_gifts,R.drawable.new_ic_accout_favourables};
		return id;
	}
	
	/**附近的数据*/
	public static int[] nearlyId_Text_Pic_Base(){
		// Differs from mineId_Text_Pic_Base only in its first drawable.
		int id [] = {R.drawable.fj,R.drawable.new_ic_accout_gifts,R.drawable.new_ic_accout_favourables};
		return id;
	}
	
	/***个人资料和配送地址*/
	public static int[] mineId_Text(){
		int id [] = {R.string.base_userinfo,R.string.take_goods_address};
		return id;
	}
	
	/**主界面新店，搜索VIP卡*/
	public static int[] shopNewId_Text(){
		int id [] = {R.string.nearbyshop,R.string.searchvipcard,R.string.searchcounp};
		return id;
	}
	
	/***个人资料和配送地址*/
	public static int[] mineId_Text_Pic(){
		int id [] = {R.drawable.new_menu_mine_select,R.drawable.new_ic_accout_address};
		return id;
	}
	
	/**店主端的个人信息修改*/
	public static int[] shopId_Text(){
		int id [] = {R.string.wait_finish_order,R.string.all_finish_order,R.string.manage_vip_card,R.string.manage_coupons,R.string.we_manage,R.string.set_camera};
		return id;
	}
	
	
	/**店主端的个人信息的数据*/
	public static int[] shopId_Text_Pic(){
		int id [] = {R.drawable.new_ic_accout_pre_pay,R.drawable.new_ic_accout_order_finish,R.drawable.new_ic_accout_gifts,R.drawable.new_ic_accout_favourables,R.drawable.new_menu_set,R.drawable.new_camera};
		return id;
	}
	
	/**店主商家管理*/
	public static int[] managerId_Text(){
		int id [] = {R.string.free_finish_pages,R.string.charge_choose_templet};
		return id;
	}
	/** 主界面top的右侧编辑页面*/
	public static int[] downId_Text(){
		// change_model sits at index 3 here but at index 0 in downId_Text_Tree, so an index only
		// has meaning within the array it came from.
		int id [] = {R.string.add_product,R.string.edit_column,R.string.edit_type,R.string.change_model,R.string.share};
		return id;
	}
	
	/**树形菜单*/
	public static int[] downId_Text_Tree(){
		int id [] = {R.string.change_model,R.string.share_prize};
		return id;
	}
	/**关注分享pop*/
	public static int[] care_share_index_all(){
		// The call and care_share variants are prefixes of this list, so indexes 0 and 1 name the
		// same entry in all three.
		int id [] = {R.string.care,R.string.share,R.string.contact,R.string.x9_camera};
		return id;
	}
	
	/**关注分享联系pop*/
	public static int[] care_share_index_call(){
		int id [] = {R.string.care,R.string.share,R.string.contact};
		return id;
	}
	
	public static int[] care_share(){
		int id [] = {R.string.care,R.string.share};
		return id;
	}
	public static int[] route_mode(){
		int id [] = {R.string.route_bus,R.string.route_drive,R.string.route_walk};
		return id;
	}
	
	public static int[] distance(){
		// Seven values in ascending order, from 50 to 5000.
		int e[] = {50,100,200,500,1000,2000,5000};
		return e;
	}
	
	public static String[] tradeId(){
		// Eight string codes, the same count as the entries in tradeName, so an index taken from
		// one is valid in the other.
		String[] trade = { "102002000000",
							"102005000000",
							"103000000000",
							"101004000000",
							"102005009000",
							"102007000000",
							"301","0"};
		return trade;
	}
	public static int[] tradeName(){
		int id [] = { 
				R.string.shop_catering,
				R.string.shop_entertainment,
				R.string.shop_life,
				R.string.shop_car,
				R.string.shop_hotel,
				R.string.shop_ren,
				R.string.shop_travel,
				R.string.shop_more 
				};
		return id;
	}
}
