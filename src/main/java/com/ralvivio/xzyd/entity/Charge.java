/*
 * Holds one top-up record's amount, operation, date and status as plain strings. Each getter
 * returns exactly what its setter last stored, or null before any set, and nothing is parsed or
 * validated. Because chargeMoney is text, formatting is kept and no numeric conversion happens.
 */
package com.ralvivio.xzyd.entity;

public class Charge {
    private String chargeMoney;
    private String chargeOperation;
    private String chargeDate;
    private String chargeStatus;

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getChargeOperation() {
        return chargeOperation;
    }

    public void setChargeOperation(String chargeOperation) {
        this.chargeOperation = chargeOperation;
    }

    public String getChargeDate() {
        return chargeDate;
    }

    public void setChargeDate(String chargeDate) {
        this.chargeDate = chargeDate;
    }

    public String getChargeStatus() {
        return chargeStatus;
    }

    public void setChargeStatus(String chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

}
