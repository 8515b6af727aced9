/*
 * A mutable pair filled by BuyMenusInfoParse from each BuyMenus entry; a field the JSON leaves out
 * stays 0.
 */
package com.solvito.tiku.info;

/**
 * 用户在当前科目下已购买的一项：ItemType 20 为整科，30 为单项功能（ItemId 为功能号，如 300、306、310）。
 */
public class BuyMenusInfo {

	private int ItemType;
	private int ItemId;

	public int getItemType() {
		return ItemType;
	}

	public void setItemType(int itemType) {
		ItemType = itemType;
	}

	public int getItemId() {
		return ItemId;
	}

	public void setItemId(int itemId) {
		ItemId = itemId;
	}
}
