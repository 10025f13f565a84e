/*
 * Builds a ProductInfo from a JSON object that holds two nested objects, under KEY_ROLE_INFO and
 * KEY_ITEM_INFO. Each nested object is read field by field by its own parse method. Inside them
 * every field is optional: optString gives "" and optInt gives 0 when a field is absent.
 */
package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the game sells: the buying role and the item. Malformed JSON, or a product without
 * role or item, throws JSONException.
 */
public class ProductInfo implements UserSystemConfig {
	public RoleInfo roleInfo = null;
	public ItemInfo itemInfo = null;

	public static ProductInfo parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		ProductInfo info = new ProductInfo();
		info.roleInfo = RoleInfo.parse(obj.getJSONObject(KEY_ROLE_INFO));
		info.itemInfo = ItemInfo.parse(obj.getJSONObject(KEY_ITEM_INFO));
		return info;
	}

	public static class RoleInfo {
		public String userID = "";
		public String serverID = "";
		public String roleID = "";
		public String roleName = "";
		public int roleLevel = 0;

		/**
		 * The string overload throws for malformed text; the object overload raises no JSON error,
		 * because every read uses an opt accessor.
		 */
		public static RoleInfo parse(String json) throws JSONException {
			return parse(new JSONObject(json));
		}

		public static RoleInfo parse(JSONObject json) {
			RoleInfo info = new RoleInfo();
			info.userID = json.optString(KEY_USER_ID);
			info.serverID = json.optString(KEY_SERVER_ID);
			info.roleID = json.optString(KEY_ROLE_ID);
			info.roleName = json.optString(KEY_ROLE_NAME);
			// optInt also accepts numeric strings, so "12" reads as 12, and a value that cannot be
			// parsed gives 0.
			info.roleLevel = json.optInt(KEY_ROLE_LEVEL);
			return info;
		}
	}

	public static class ItemInfo {
		public String notifyURL = "";
		public String orderID = "";
		public int amount = 0;
		public int gold = 0;

		public static ItemInfo parse(JSONObject json) {
			ItemInfo info = new ItemInfo();
			info.notifyURL = json.optString(KEY_NOTIFY_URL);
			info.orderID = json.optString(KEY_ORDER_ID);
			info.amount = json.optInt(KEY_AMOUNT);
			info.gold = json.optInt(KEY_GOLD);
			return info;
		}
	}
}
