package com.welsalia.plugin.model;

import java.io.Serializable;

/** 银行信息（BankCardListActivity只声明了该字段） */
public class BankInfo implements Serializable {
}
