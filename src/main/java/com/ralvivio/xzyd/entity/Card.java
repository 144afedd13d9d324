/*
 * Plain holder for one bank card row: MyBankCardActivity fills id, bank name and card number from
 * the server list, or only number and bank for a card just added.
 */
package com.ralvivio.xzyd.entity;

public class Card {
    private String id;
    private String belongBank;
    private String cardNo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBelongBank() {
        return belongBank;
    }

    public void setBelongBank(String belongBank) {
        this.belongBank = belongBank;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

}
