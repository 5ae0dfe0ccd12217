/*
 * Carries the details of one purchase: pay type, resource ID and name, price, node, viewing path
 * and show type, plus a third-party trade number, result callback address and order ID. Each field
 * has a getter and a setter, and all but the last setter return this object, so calls can be
 * chained as new PayInfo().setPayType(...).setPrice(...). Every String field starts as an empty
 * string rather than null, and the numbers start at 0.
 */
package com.nornezo.comp.videoview;

public class PayInfo {

    /**
     * Candidate values for payType. The field comment names the first two as on-demand and monthly
     * purchase, and nothing here checks that payType holds one of these values.
     */
    public static final String PAY_TYPE_DEMAND = "GodBuy";
    public static final String PAY_TYPE_PLAN = "PlanBuy";
    public static final String PAY_TYPE_Haixin = "HaixinPay";
    public static final String PAY_TYPE_Miguyy = "MiguyyPay";

    private String payType = "";            //GodBuy-点播、PlanBuy-包月
    private String resourceId = "";     //资源ID
    private String resourceName = "";   //内容名称
    /**
     * Stays 0 until setPrice is called, and no unit or range is enforced.
     */
    private double price = 0;         //内容价格
    private String nodeId = "";         //服务商
    private String ppvPath = "";     //已经订购直播频道的收视路径
    private int showType = 0;         //收视类型

    private String thirdTradeNo = "";   //第三方支付交易号
    private String thirdNotifyUrl = "";  //第三方支付结果回调地址
    private String thirdIndentID = ""; //第三方业务订单号
    public String getPayType() {
        return payType;
    }

    public PayInfo setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public String getResourceId() {
        return resourceId;
    }

    public PayInfo setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public String getResourceName() {
        return resourceName;
    }

    public PayInfo setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public double getPrice() {
        return price;
    }

    public PayInfo setPrice(double price) {
        this.price = price;
        return this;
    }

    public String getThirdTradeNo() {
        return thirdTradeNo;
    }

    public PayInfo setThirdTradeNo(String thirdTradeNo) {
        this.thirdTradeNo = thirdTradeNo;
        return this;
    }

    public String getThirdNotifyUrl() {
        return thirdNotifyUrl;
    }

    public PayInfo setThirdNotifyUrl(String thirdNotifyUrl) {
        this.thirdNotifyUrl = thirdNotifyUrl;
        return this;
    }

    public String getNodeId() {
        return nodeId;
    }

    public PayInfo setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    public String getPpvPath() {
        return ppvPath;
    }

    public PayInfo setPpvPath(String ppvPath) {
        this.ppvPath = ppvPath;
        return this;
    }

    public int getShowType() {
        return showType;
    }

    public PayInfo setShowType(int showType) {
        this.showType = showType;
        return this;
    }

    public String getThirdIndentID() {
        return thirdIndentID;
    }

    /**
     * Returns nothing, unlike the other setters, so it has to be the last call in a chain.
     */
    public void setThirdIndentID(String thirdIndentID) {
        this.thirdIndentID = thirdIndentID;
    }
}
