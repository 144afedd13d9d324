/*
 * Holds one withdrawal record's amount, bank, date and status as plain strings. Each getter
 * returns what its setter last stored, or null before any set, and nothing is validated. Because
 * withdrawMoney is text, any formatting is kept and nothing converts it to a number.
 */
package com.ralvivio.xzyd.entity;

public class Withdraw {
    private String withdrawMoney;
    private String withdrawBank;
    private String withdrawDate;
    private String withdrawStatus;

    public String getWithdrawMoney() {
        return withdrawMoney;
    }

    public void setWithdrawMoney(String withdrawMoney) {
        this.withdrawMoney = withdrawMoney;
    }

    public String getWithdrawBank() {
        return withdrawBank;
    }

    public void setWithdrawBank(String withdrawBank) {
        this.withdrawBank = withdrawBank;
    }

    public String getWithdrawDate() {
        return withdrawDate;
    }

    public void setWithdrawDate(String withdrawDate) {
        this.withdrawDate = withdrawDate;
    }

    public String getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(String withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

}
