/*
 * Mutable holder the game fills in before it calls SJoySdkCore.pay. All eleven values are Strings,
 * including the amount and the role level, and pay copies each of them into the create-order
 * request without checking it, so the caller is responsible for the format the server expects.
 */
package com.dalterio.sdk.model;

/**
 * 自有流程支付订单信息
 */
public class PayOrderInfo {
    /**
     * Sent as order_money and kept as text, so no rounding or conversion happens on the client.
     */
    private String money;
    private String orderNo;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * h5Rand and h5AccessToken are sent as h5_rand and h5_access_token, separately from the
     * access_token that pay reads from saved preferences.
     */
    private String h5Rand;
    private String h5AccessToken;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getH5Rand() {
        return h5Rand;
    }

    public void setH5Rand(String h5Rand) {
        this.h5Rand = h5Rand;
    }

    public String getH5AccessToken() {
        return h5AccessToken;
    }

    public void setH5AccessToken(String h5AccessToken) {
        this.h5AccessToken = h5AccessToken;
    }
}
