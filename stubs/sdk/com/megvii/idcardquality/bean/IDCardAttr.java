package com.megvii.idcardquality.bean;

/**
 * Stand-in for the Face++ ID-card quality SDK's card attributes (com.megvii.idcardquality), which no
 * registry serves: the card side that IDCardActivity names.
 */
public class IDCardAttr {
	public enum IDCardSide {
		IDCARD_SIDE_FRONT, IDCARD_SIDE_BACK
	}
}
