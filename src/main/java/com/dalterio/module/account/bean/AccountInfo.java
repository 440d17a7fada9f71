/*
 * Plain record of one saved account: two names, a password, a visitor flag, an auto-login flag and
 * a current-account marker, with alias accessors over the same three string fields.
 */
package com.dalterio.module.account.bean;

/**
 * 保存的帐号记录：uName 为帐号名，vName 为登录/显示用的名字
 */
public class AccountInfo {
    private String uName;
    private String vName;
    private String pwd;
    private boolean isVisitor;
    /**
     * autoLogin and currentAccount are not among the fields AccountHistory writes; currentAccount
     * is recomputed by getAccountList.
     */
    private boolean autoLogin;
    // 是否为最后登录的帐号（加载历史帐号时设置）
    private boolean currentAccount;

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getVName() {
        return vName;
    }

    public void setVName(String vName) {
        this.vName = vName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(boolean currentAccount) {
        this.currentAccount = currentAccount;
    }

    // 登录框与下拉列表显示的名字
    public String getUserName() {
        return vName;
    }

    public void setUserName(String userName) {
        // Writes uName, while getUserName reads vName; a value set here comes back from getUName,
        // not from getUserName.
        this.uName = userName;
    }

    public void setLoginName(String loginName) {
        // setLoginName and setDisplayName both write vName, so the later call wins.
        this.vName = loginName;
    }

    public void setDisplayName(String displayName) {
        this.vName = displayName;
    }

    public String getPassword() {
        // getPassword and setPassword read and write the same pwd field as getPwd and setPwd.
        return pwd;
    }

    public void setPassword(String password) {
        this.pwd = password;
    }
}
