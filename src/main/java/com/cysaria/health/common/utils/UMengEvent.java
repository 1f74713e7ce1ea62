/*
 * Holds string keys for events, each described in its Chinese comment by the screen or action it
 * belongs to. As interface fields they are implicitly public, static and final compile-time
 * constants, so the compiler copies the values into code that reads them. Changing a value
 * therefore takes effect in that code only after it is recompiled.
 */
package com.cysaria.health.common.utils;

public interface UMengEvent {

    /** 首页轮播图 */
    String MEDICAL_INDEX_BANNER = "medical_index_banner";
    /** 优惠券领取轮播图 */
    String INDEX_COUPON_BANNER = "index_coupon_banner";
    /** 首页-进入医药商城 */
    String ENTER_MEDICAL_MALL = "enter_medical_mall";
    /** 进入开药数，医嘱数，待审数等 */
    String ENTER_REGISTER = "enter_register";
    /** 首页-处方用药指导-立即购买 */
    String MEDICAL_GUIDE_BUY = "medical_guide_buy";
    /** 我的-我的用药指南-去购买 */
    String MY_MEDICAL_GUIDE = "my_medical_guide";
    /** 退出登录 */
    String LOGOUT = "logout";
    /** 进入注册页面 */
    String CONFIRM_REGISTER = "confirm_register";
    /** 实名认证-确认信息 */
    String REAL_NAME_CONFIRM = "real_name_confirm";
    /** 实名认证-提交资质信息 */
    String SUBMIT_CERTIFICATION_INFO = "submit_certification_info";
    /** 马上购买 */
    String IMMEDIATE_BUY = "immediate_buy";
    /** 加入购物车 */
    String ADD_CART = "add_cart";
    /** 订单详情-立即支付 */
    String ORDER_PAY = "order_pay";
    /** 处方用药预结算页-确认下单 */
    String CONFIRM_PRESCRIPTION_PRE_ORDER = "confirm_prescription_pre_order";
    /** 购物结算页-提交订单 */
    String SUBMIT_GOODS_ORDER = "submit_goods_order";
    /** 问诊-接诊-咨询记录-提交医嘱 */
    String ADVISORY_ADVICE = "advisory_advice";
    /** 问诊-接诊-提交医嘱 */
    String FINISH_ADVISORY_ADVICE = "finish_advisory_advice";
    /** 接受问诊 */
    String ACCEPT_ADVISORY = "accept_advisory";
}
