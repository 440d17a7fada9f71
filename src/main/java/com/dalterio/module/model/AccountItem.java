package com.dalterio.module.model;

import com.dalterio.module.account.bean.AccountInfo;

/**
 * 帐号列表中的一项（即保存的帐号记录）
 */
public class AccountItem extends AccountInfo {
}
