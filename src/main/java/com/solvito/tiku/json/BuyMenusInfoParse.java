/*
 * Turns the purchase reply into a list of BuyMenusInfo in server order, one entry per array
 * element. Any JSONException, such as a missing BuyMenus array or an element that is not an
 * object, ends in null rather than a partial list.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.info.BuyMenusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前科目已购买的项目：{"MsgCode":1,"BuyMenus":[{"ItemType":20,"ItemId":11}]}。
 * 输入为空、格式错误或 MsgCode 不为 1 时返回 null；什么都没买时返回空列表。
 */
public class BuyMenusInfoParse {
	public final String TAG = BuyMenusInfoParse.class.getSimpleName();

	public List<BuyMenusInfo> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// optInt gives 0 when MsgCode is missing or not numeric, so such replies are rejected
			// like any code other than 1.
			if (jsonObject.optInt("MsgCode") != 1) {
				Log.v(TAG, "MsgCode = " + jsonObject.optString("MsgCode"));
				return null;
			}
			List<BuyMenusInfo> list = new ArrayList<BuyMenusInfo>();
			JSONArray jsonArray = jsonObject.getJSONArray("BuyMenus");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				BuyMenusInfo buyMenusInfo = new BuyMenusInfo();
				// A missing ItemType or ItemId becomes 0, so the entry is still added instead of
				// being dropped.
				buyMenusInfo.setItemType(jsonItem.optInt("ItemType"));
				buyMenusInfo.setItemId(jsonItem.optInt("ItemId"));
				list.add(buyMenusInfo);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
