/*
 * Carries the full detail of one product as plain data: prices, rebate and commission figures,
 * purchase limits, stock, size and type strings, two image lists and a category. Most fields are
 * public, so callers can write them directly and bypass the setters, while id, get_money,
 * buy_number, the image lists, ischecked and cate go only through accessors. Nothing is computed
 * or checked here. It implements Serializable, so writing it with Java serialization succeeds only
 * if ImgItem, GoodsCatesEntity and the list implementations are serializable too; otherwise
 * writeObject throws NotSerializableException.
 */
package com.mq511.pduser.model;

import java.io.Serializable;
import java.util.List;

public class CommerceDetailsItem implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable only while the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	/**
	 * Numeric price for arithmetic; price_show and market_price are separate strings, and nothing
	 * here keeps them in step with this value.
	 */
	public double price;
	public String market_price;
	public String price_show;// 显示的价格
	public String img;
	public String QQ;
	public int ware_type;
	/**
	 * Stored separately from the private id below; the two setters never touch each other's field.
	 */
	public int ware_id;
	private int id;
	/**
	 * Kept as a String, not a number, so it can carry a status text as well as a count.
	 */
	public String num; // 库存状态

	/********* 分享内容 ******** */
	public int rebate_flag;
	public int rebate_time; // 到期时间
	public String comment_number; // 评论总数量
	/**
	 * The numeric rebate and rebate_show are set independently, so a caller that changes one must
	 * update the other itself.
	 */
	public double rebate; // 反利金额
	public String rebate_show; // 显示的反利金额
	public String want_buy;

	/**
	 * The numeric money, the money_remark text and the private get_money string are three
	 * independent fields; none is derived from another here.
	 */
	public double money; // 购买提成、分享提成金额计算
	public String money_remark;// 购买提成金额备注描述
	private String get_money; // 赚取提成的金额

	public int brand_id;
	/**
	 * The setters accept any int, so no check keeps subnum <= buy_number <= max_buy; callers that
	 * enforce the purchase limits must compare these three fields themselves.
	 */
	public int max_buy; // 最大限购数量
	public int subnum; // 最小限购数量
	/**
	 * Defaults to 0 until setBuy_number is called, which is below any positive subnum.
	 */
	private int buy_number; // 当前购买数量
	public int sale_number;
	public int stock_number;
	public String size_name;
	public String sizes;
	public String sizes_;
	public String type_name;
	public String types;
	public String types_;

	/**
	 * LHead and ImgList are separate lists that start as null; the setters store the caller's
	 * reference, so later changes made through that reference also show here.
	 */
	private List<ImgItem> LHead; // 显示图片
	private List<ImgItem> ImgList; // 显示图片

	/**
	 * A primitive boolean, so it starts as false, for example on an item built with new.
	 */
	private boolean ischecked;

	/**
	 * Part of the serialized state, so its class must also be Serializable.
	 */
	private GoodsCatesEntity cate;

	public String getWant_buy() {
		return want_buy;
	}

	public void setWant_buy(String want_buy) {
		this.want_buy = want_buy;
	}

	public int getWare_type() {
		return ware_type;
	}

	public void setWare_type(int ware_type) {
		this.ware_type = ware_type;
	}

	public int getWare_id() {
		return ware_id;
	}

	public void setWare_id(int ware_id) {
		this.ware_id = ware_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getPrice_show() {
		return price_show;
	}

	public void setPrice_show(String price_show) {
		this.price_show = price_show;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getComment_number() {
		return comment_number;
	}

	public void setComment_number(String comment_number) {
		this.comment_number = comment_number;
	}

	public int getRebate_flag() {
		return rebate_flag;
	}

	public void setRebate_flag(int rebate_flag) {
		this.rebate_flag = rebate_flag;
	}

	public double getRebate() {
		return rebate;
	}

	public void setRebate(double rebate) {
		this.rebate = rebate;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getMoney_remark() {
		return money_remark;
	}

	public void setMoney_remark(String money_remark) {
		this.money_remark = money_remark;
	}

	public String getRebate_show() {
		return rebate_show;
	}

	public void setRebate_show(String rebate_show) {
		this.rebate_show = rebate_show;
	}

	public int getRebate_time() {
		return rebate_time;
	}

	public void setRebate_time(int rebate_time) {
		this.rebate_time = rebate_time;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String qQ) {
		// The parameter qQ differs from the field QQ only in case, so the unqualified name on the
		// left refers to the field.
		QQ = qQ;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public int getSale_number() {
		return sale_number;
	}

	public void setSale_number(int sale_number) {
		this.sale_number = sale_number;
	}

	public int getStock_number() {
		return stock_number;
	}

	public void setStock_number(int stock_number) {
		this.stock_number = stock_number;
	}

	public String getSize_name() {
		return size_name;
	}

	public void setSize_name(String size_name) {
		this.size_name = size_name;
	}

	public String getSizes() {
		return sizes;
	}

	public void setSizes(String sizes) {
		this.sizes = sizes;
	}

	public String getSizes_() {
		return sizes_;
	}

	public void setSizes_(String sizes_) {
		this.sizes_ = sizes_;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getTypes_() {
		return types_;
	}

	public void setTypes_(String types_) {
		this.types_ = types_;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getMax_buy() {
		return max_buy;
	}

	public void setMax_buy(int max_buy) {
		this.max_buy = max_buy;
	}

	public int getSubnum() {
		return subnum;
	}

	public void setSubnum(int subnum) {
		this.subnum = subnum;
	}

	public List<ImgItem> getLHead() {
		return LHead;
	}

	/**
	 * The field LHead is assigned without this because the parameter is spelled lHead; a parameter
	 * with the same spelling would shadow the field and leave it unchanged.
	 */
	public void setLHead(List<ImgItem> lHead) {
		LHead = lHead;
	}

	public List<ImgItem> getImgList() {
		return ImgList;
	}

	public void setImgList(List<ImgItem> imgList) {
		ImgList = imgList;
	}

	public GoodsCatesEntity getCate() {
		return cate;
	}

	public void setCate(GoodsCatesEntity cate) {
		this.cate = cate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGet_money() {
		return get_money;
	}

	public void setGet_money(String get_money) {
		this.get_money = get_money;
	}

	public int getBuy_number() {
		return buy_number;
	}

	public void setBuy_number(int buy_number) {
		// Stores any value, including 0 or a number above max_buy.
		this.buy_number = buy_number;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

}
