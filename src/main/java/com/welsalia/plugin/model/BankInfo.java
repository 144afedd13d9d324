package com.welsalia.plugin.model;

import java.io.Serializable;

/** 银行信息 */
public class BankInfo implements Serializable {
}
