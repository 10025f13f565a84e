/*
 * Shared constants for the user system. It holds enums for status codes, native interface ids,
 * user system types and pay types, plus log tags and the JSON key names. Fields of an interface
 * are implicitly public static final. Classes that implement it, such as MediaInfo, UserSystemBase
 * and UserSystemFactory, use these names without qualification.
 */
package com.veltevio.jni.usersystem;

public interface UserSystemConfig {

	/**
	 * UserSystemCallback sends the ordinals as int codes to native code, so the order of these
	 * constants is part of that contract.
	 */
	public enum UserSystemStatusCode {
		kUserSystemStatusSuccess, kUserSystemStatusFail, kUserSystemStatusCancel, kUserSystemStatusNotInit
	}

	/**
	 * UserSystemCallback switches on these values, and only some of them have a matching native
	 * callback.
	 */
	public enum UserSystemNativeInterface {
		kUserSystemNativeInit,
		kUserSystemNativeLogin,
		kUserSystemNativeNotifyLoginInfo,
		kUserSystemNativeLogout,
		kUserSystemNativeHasUserCenter,
		kUserSystemNativeOpenUserCenter,
		kUserSystemNativeUpdate,
		kUserSystemNativeGetPayType,
		kUserSystemNativePurchase,
		kUserSystemNativePlayVideo,
		kUserSystemNativeCall,
		kUserSystemCallFunc
	}

	/**
	 * UserSystemFactory turns each type into a package suffix. Not every constant has a default
	 * entry there. kUserSystemCount has ordinal 27, the number of constants before it.
	 */
	public enum UserSystemType {
		kUserSystemNone, kUserSystemUC, kUserSystemCoco, kUserSystemWDJ, kUserSystem360, kUserSystemBaidu, kUserSystemBaiduDuoku, kUserSystemBaiduas, kUserSystemMi, kUserSystemAnZhi, kUserSystemJiFeng, kUserSystemYingYongHui, kUserSystem3G, kUserSystemPPTV, kUserSystemSinaGame, kUserSystemOppo, kUserSystemHuaWei, kUserSystemBaoRuan, kUserSystemThunder, kUserSystemBaiduGame, kUserSystemAYouxi, kUserSystemWuji, kUserSystemLenovo, kUserSystemXX, kUserSystemHaima, kUserSystemVivo, kUserSystemLengjing, kUserSystemCount
	}

	/**
	 * kPayTypeMaxCount has ordinal 8, equal to the number of pay types listed before it.
	 */
	public enum UserSystemPayType {
		kPayTypeDefault, // 默认使用各SDK自带功能
		kPayTypeCoco, // Coco计费
		kPayTypeChinaMobile, // 中国移动
		kPayTypeChinaTelecom, // 中国电信
		kPayTypeChinaUnicom, // 中国联通
		kPayTypeAlipayQuick, // 支付宝（快速）
		kPayTypeAlipayWap, // 支付宝（wap）
		kPayTypeUnionPay, // 银联支付
		kPayTypeMaxCount
	}

	/**
	 * LOGD_TAG is used by UserSystemBase.LogD and LOGE_TAG by LogE.
	 */
	static final String LOGD_TAG = "Flamingo US Debug";
	static final String LOGE_TAG = "Flamingo US Error";

	static final String KEY_CP_ID = "cpid";
	static final String KEY_APP_ID = "appid";
	static final String KEY_APP_KEY = "appkey";
	static final String KEY_SECRET_KEY = "seckey";
	static final String KEY_NOTIFY_URL = "notifyurl";
	static final String KEY_APP_PARAMS = "appparams";
	static final String KEY_CUSTOM_INFO = "custominfo";
	static final String KEY_CUSTOM_JSON = "customjson";
	static final String KEY_DEBUG_MODE = "debug";
	static final String KEY_UPDATE_ADDRESS = "updateaddress";

	/**
	 * Key names for login data.
	 */
	static final String KEY_LOGIN_AUTH_CODE = "acode";
	static final String KEY_LOGIN_US_TYPE = "us_type";
	static final String KEY_LOGIN_USER_NAME = "name";
	static final String KEY_LOGIN_TOKEN_KEY = "tokenKey";

	static final String KEY_ROLE_INFO = "roleinfo";
	static final String KEY_SERVER_ID = "serverid";
	static final String KEY_SERVER_NAME = "servername";
	static final String KEY_ZONE_ID = "zoneid";
	static final String KEY_ZONE_NAME = "zonename";
	static final String KEY_USER_ID = "userid";
	static final String KEY_ROLE_ID = "roleid";
	static final String KEY_ROLE_NAME = "rolename";
	static final String KEY_ROLE_LEVEL = "rolelevel";
	static final String KEY_GOLD = "gold";
	static final String KEY_TOKEN_KEY = "tokenkey";

	static final String KEY_NATIVE_CALL = "nativeCall";
	
	static final String KEY_ITEM_INFO = "iteminfo";
	static final String KEY_PRODUCT_NAME = "productname";
	static final String KEY_PRODUCT_ID = "productid";
	static final String KEY_AMOUNT = "amount";
	static final String KEY_ORDER_ID = "orderid";
	static final String KEY_DESCRIPTION = "description";

	/**
	 * KEY_PURCHASE_ORDERID, AMOUNT and DESC hold the same strings as KEY_ORDER_ID, KEY_AMOUNT and
	 * KEY_DESCRIPTION.
	 */
	static final String KEY_PURCHASE_RESULT = "result";
	static final String KEY_PURCHASE_ORDERID = "orderid";
	static final String KEY_PURCHASE_AMOUNT = "amount";
	static final String KEY_PURCHASE_DESC = "description";
	static final String KEY_PURCHASE_USERDATA = "userdata";

	static final int CHANNEL_ID_LENGTH = 6;

}
