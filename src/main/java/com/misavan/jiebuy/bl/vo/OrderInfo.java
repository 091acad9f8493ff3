/*
 * Holds one order as the client sees it: its id, shop, status, product lines, money amounts, and
 * the return-cash coupon, purse, shop card, voucher and deduction choices that go into payment.
 * Nearly every member is a plain field with a getter and setter, so nothing is checked and the
 * values are only as consistent as the code that fills them. getProductNumber and
 * getProductTotalMoney compute their results from the products list instead of reading a field.
 * They therefore follow that list, while the stored productsCount and totalMoney fields do not.
 */
package com.misavan.jiebuy.bl.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {

	/**
	 * Fixed at 1L; changing it makes OrderInfo instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 查询全部
	 */
	public static final int ALL = 0;
	/**
	 * 待付款
	 */
	public static final int WAIT_PAY = 1;
	/**
	 * 待确认
	 */
	public static final int WAIT_SELLER_CONFIRM = 2;
	/**
	 * 待收货
	 */
	public static final int WAIT_BUYER_CONFIRM = 3;
	/**
	 * 待消费
	 */
	public static final int WAIT_CONSUMPTION = 4;
	/**
	 * 已完成
	 */
	public static final int TRADE_SUCCESS = 5;
	/**
	 * 已关闭
	 */
	public static final int TRADE_CLOSE = 8;

	private long id;

	private long createTime;

	private ShopInfo shopInfo;

	/**
	 * A stored value set from outside; neither setProducts nor changes to products update it, so
	 * it can differ from getProductNumber.
	 */
	private int productsCount;
	
	/**
	 * Meant to hold one of the status constants above, but setOrderStatus accepts any int; 6 and 7
	 * have no constant here.
	 */
	private int orderStatus;
	
	/**
	 * Public and pre-filled with an empty list, so both computing getters return 0 on a fresh
	 * order. Callers may change it directly or replace it through setProducts.
	 */
	public List<Product> products = new ArrayList<Product>();
	
	private String orderStatusName;

	/**
	 * Set from outside, not computed; it is independent of getProductTotalMoney and may differ
	 * from it.
	 */
	private double totalMoney;
	
	private int returnCashCoupon;//返现券数量=自己的返现券+商家的

	public int getReturnCashCoupon() {
		return returnCashCoupon;
	}

	public void setReturnCashCoupon(int returnCashCoupon) {
		this.returnCashCoupon = returnCashCoupon;
	}

	private String compName;//计算差额时用到的5卷里面的最优的那个卷的店名

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public long getBill() {
		return bill;
	}

	public void setBill(long bill) {
		this.bill = bill;
	}

	private long bill;//带券id
	
	public int getMaxCashCoupon() {
		return maxCashCoupon;
	}



	public void setMaxCashCoupon(int maxCashCoupon) {
		this.maxCashCoupon = maxCashCoupon;
	}

	private int maxCashCoupon;//如果没有商家返现券，则会显示，不会实际使用，仅用于显示组数
	

	public int getUserCashPoupon() {
		return userCashPoupon;
	}



	public void setUserCashPoupon(int userCashPoupon) {
		this.userCashPoupon = userCashPoupon;
	}

	private int userCashPoupon;//客户端选用的返现券数量

	public int getOrderCashPoupon() {
		return orderCashPoupon;
	}



	public void setOrderCashPoupon(int orderCashPoupon) {
		this.orderCashPoupon = orderCashPoupon;
	}

	private int orderCashPoupon;//订单返现券数量

	private int canUseCashCoupon; //可用订单返现券数量
    private int payType;		  //支付方式
	private String remark;        //备注
	/**
	 * 支付金额*/
	private double payMoney;
	/**
	 * 积碎数量*/
	private int deductionCount;






	public int getCanUseCashCoupon() {
		return canUseCashCoupon;
	}



	public void setCanUseCashCoupon(int canUseCashCoupon) {
		this.canUseCashCoupon = canUseCashCoupon;
	}



	public int getPayType() {
		return payType;
	}



	public void setPayType(int payType) {
		this.payType = payType;
	}



	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public double getPayMoney() {
		return payMoney;
	}



	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}



	public int getDeductionCount() {
		return deductionCount;
	}



	public void setDeductionCount(int deductionCount) {
		this.deductionCount = deductionCount;
	}



	/**
	 * Adds each product's count, so lines of 2 and 3 units give 5; this is total units, not the
	 * number of lines, which would be products.size(). If products was set to null, the loop
	 * throws NullPointerException.
	 */
	public int getProductNumber() {
		int productCount = 0;
		for (Product product : products) {
			productCount +=product.getCount();
		}
		return productCount;
	}



	/**
	 * The local totalMoney shadows the field of the same name, so the stored totalMoney is neither
	 * read nor changed here.
	 */
	public double getProductTotalMoney() {
		double  totalMoney = 0;
		for (Product product : products) {
			// Multiplies count by price per line and adds in double arithmetic, e.g. 2 × 10.0 + 1
			// × 5.0 = 25.0; sums of decimal prices can carry binary rounding error.
			totalMoney +=product.getCount()*product.getPrice();
		}
		return totalMoney;
	}



	private long userId;
	/**
	 * 积碎、优惠卷使用判断参数*/
	private boolean deductionAndVoucherJointUse;
	
	//1:用户有碎币;0:没碎币;
		private boolean hasUserPurse;
		//1:使用了碎币.0没使用
		private boolean useUserPurse;
		
		//1:有购物卡；0.没有购物卡
		private boolean hasShopCard;
		//1:使用购物卡；0.没使用
			private boolean useShopCard;
		
		/**
		 * userPurse and shopCard are stored independently of the hasUserPurse, useUserPurse,
		 * hasShopCard and useShopCard flags; nothing here keeps them in step.
		 */
		private UserPurse userPurse;
		
		private ShopCard shopCard;
		/**
		 * 优惠券*/
		private List<Vouchers> vouchers;
		/**
		 * 积碎*/
		private List<Deductions> deductions;
		
		/**
		 * A reference to the caller's AddressInfo object, with no copy made.
		 */
		private AddressInfo addressInfo;//传一次地址id.返回的时候也要对应也id地址


		



		private String theCode;//取货 code
		
			
			/**
			 * 
			 * @return 是否开了退货
			 */
			public int getRefundState() {
				return refundState;
			}



			public void setRefundState(int refundState) {
				this.refundState = refundState;
			}
			/**
			 * 退货时使用   0： 不存在退货， 1：存在退货 
			 */
			private int refundState;
			private int way;//配送方式 门店取货方式（自提）的不退货
			
			
			
			public int getWay() {
				return way;
			}



			public void setWay(int way) {
				this.way = way;
			}
			private int evaluateState;//评价状态0:未评价1:已评价 2:追评
			
			
			
			/**
	 * 0:未评价;  1:已评价; 2:追评    
	 * @return
	 */
	public int getEvaluateState() {
				return evaluateState;
			}



			public void setEvaluateState(int evaluateState) {
				this.evaluateState = evaluateState;
			}


			/**
			 * 验证码
			 * @return
			 */
		public String getTheCode() {
				return theCode;
			}



			public void setTheCode(String theCode) {
				this.theCode = theCode;
			}



			/**
		 * 地址
		 * @return
		 */
		public AddressInfo getAddressInfo() {
			return addressInfo;
		}

		public void setAddressInfo(AddressInfo addressInfo) {
			this.addressInfo = addressInfo;
		}


		/**优惠券*/
		public List<Vouchers> getVouchers() {
			// vouchers and deductions have no initial value, unlike products, so their getters
			// return null until the matching setter is called.
			return vouchers;
		}

		public void setVouchers(List<Vouchers> vouchers) {
			this.vouchers = vouchers;
		}

		/**积碎*/
		public List<Deductions> getDeductions() {
			return deductions;
		}

		public void setDeductions(List<Deductions> deductions) {
			this.deductions = deductions;
		}



		/**
		 * 优惠 券积碎 关联使用  boolean_ 值
		 * @return
		 */
		public boolean isDeductionAndVoucherJointUse() {
			return deductionAndVoucherJointUse;
		}



		public void setDeductionAndVoucherJointUse(boolean deductionAndVoucherJointUse) {
			this.deductionAndVoucherJointUse = deductionAndVoucherJointUse;
		}


		/**
		 * 
		 * @return 用户碎币
		 */
		public boolean isHasUserPurse() {
			return hasUserPurse;
		}



		public void setHasUserPurse(boolean hasUserPurse) {
			this.hasUserPurse = hasUserPurse;
		}



		public boolean isUseUserPurse() {
			return useUserPurse;
		}



		public void setUseUserPurse(boolean useUserPurse) {
			this.useUserPurse = useUserPurse;
		}



		public UserPurse getUserPurse() {
			return userPurse;
		}



		public void setUserPurse(UserPurse userPurse) {
			this.userPurse = userPurse;
		}



		public boolean isHasShopCard() {
			return hasShopCard;
		}



		public void setHasShopCard(boolean hasShopCard) {
			this.hasShopCard = hasShopCard;
		}



		public boolean isUseShopCard() {
			return useShopCard;
		}



		public void setUseShopCard(boolean useShopCard) {
			this.useShopCard = useShopCard;
		}



		public ShopCard getShopCard() {
			return shopCard;
		}



		public void setShopCard(ShopCard shopCard) {
			this.shopCard = shopCard;
		}



		/**
		 * 
		 * @return 用户id
		 */
		public long getUserId() {
			return userId;
		}



		public void setUserId(long userId) {
			this.userId = userId;
		}



		public double getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(double totalMoney) {
			this.totalMoney = totalMoney;
		}

		public String getOrderStatusName() {
			return orderStatusName;
		}

		public void setOrderStatusName(String orderStatusName) {
			this.orderStatusName = orderStatusName;
		}

		public List<Product> getProducts() {
			return products;
		}

		/**
		 * Stores the caller's list reference, so later changes to that list show up in
		 * getProductNumber and getProductTotalMoney.
		 */
		public void setProducts(List<Product> products) {
			this.products = products;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public ShopInfo getShopInfo() {
			return shopInfo;
		}

		public void setShopInfo(ShopInfo shopInfo) {
			this.shopInfo = shopInfo;
		}

		public int getProductsCount() {
			return productsCount;
		}

		public void setProductsCount(int productsCount) {
			this.productsCount = productsCount;
		}

		public int getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(int orderStatus) {
			this.orderStatus = orderStatus;
		}


	
}
