/*
 * Holds one repayment instalment as plain strings, with no parsing or checks; each getter returns
 * what its setter last stored, or null before any set. The two adapters read the date, money,
 * interest, break-contract text and the two amortization counts for display, and RefundNoAdapter
 * sends refundId, encrypted, to identify the bill being repaid. Because amounts stay text, any
 * formatting they arrive with is shown unchanged.
 */
package com.ralvivio.xzyd.entity;

public class Bill {
    private String repaymentType;
    private String repaymentDate;
    private String status;
    private String repaymentMoney;
    private String interest;
    private String breakContract;
    /**
     * Displayed after alreadyAmortization as already/total, e.g. 2 and 10 render as 2/10; never
     * compared or counted here.
     */
    private String totalAmortization;
    private String alreadyAmortization;
    /**
     * Sent with a repayment request; a null value here reaches the encryption step in
     * RefundNoAdapter.refund unchanged.
     */
    private String refundId;
    private String loadId;
    private String createTime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public String getRepaymentMoney() {
        return repaymentMoney;
    }

    public void setRepaymentMoney(String repaymentMoney) {
        this.repaymentMoney = repaymentMoney;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getBreakContract() {
        return breakContract;
    }

    public void setBreakContract(String breakContract) {
        this.breakContract = breakContract;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAlreadyAmortization() {
        return alreadyAmortization;
    }

    public void setAlreadyAmortization(String alreadyAmortization) {
        this.alreadyAmortization = alreadyAmortization;
    }

    public String getTotalAmortization() {
        return totalAmortization;
    }

    public void setTotalAmortization(String totalAmortization) {
        this.totalAmortization = totalAmortization;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public String getRepaymentDate() {
        return repaymentDate;
    }

    public void setRepaymentDate(String repaymentDate) {
        this.repaymentDate = repaymentDate;
    }

}
