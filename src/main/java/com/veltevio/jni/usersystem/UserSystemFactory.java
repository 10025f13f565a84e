/*
 * Creates a user system implementation by reflection. The type is looked up in packageSuffixMap,
 * the header, suffix and ".UserSystem" are joined into a class name, and the class is loaded and
 * built with its no-arg constructor. The constructor fills the default suffixes, and
 * setPackageSuffix can override them. shareInstance lazily makes one shared factory. Any failure
 * yields null, not an exception.
 */
package com.veltevio.jni.usersystem;

import java.util.HashMap;

/**
 * Loads a user system by class name: header + suffix + ".UserSystem". For example, kUserSystemMi
 * loads com.veltevio.jni.usersystem.mi.UserSystem.
 */
public class UserSystemFactory implements UserSystemConfig {
	/**
	 * Public and static, so outside code may replace it; shareInstance creates a factory only
	 * while this is null.
	 */
	public static UserSystemFactory systemFactory = null;

	// 用户系统包名的前缀和类名
	public static final String USERSYSTEM_PACKAGE_HEADER = "com.veltevio.jni.usersystem.";
	public static final String USERSYSTEM_CLASS_NAME = ".UserSystem";

	// 不同类型用户系统，包名的唯一后缀
	protected HashMap<UserSystemType, String> packageSuffixMap = null;

	public UserSystemFactory() {
		// Default suffixes. Types not listed here have no entry until setPackageSuffix adds one.
		packageSuffixMap = new HashMap<UserSystemType, String>();
		packageSuffixMap.put(UserSystemType.kUserSystemNone, "test");
		packageSuffixMap.put(UserSystemType.kUserSystemUC, "uc");
		packageSuffixMap.put(UserSystemType.kUserSystemWDJ, "wdj");
		packageSuffixMap.put(UserSystemType.kUserSystem360, "qihu");
		packageSuffixMap.put(UserSystemType.kUserSystemCoco, "coco");
		packageSuffixMap.put(UserSystemType.kUserSystemMi, "mi");
		packageSuffixMap.put(UserSystemType.kUserSystemBaidu, "baidu");
		packageSuffixMap.put(UserSystemType.kUserSystemBaiduDuoku, "duoku");
		packageSuffixMap.put(UserSystemType.kUserSystemBaiduas, "baiduas");
		packageSuffixMap.put(UserSystemType.kUserSystemYingYongHui, "yyh");
		packageSuffixMap.put(UserSystemType.kUserSystem3G, "g3");
		packageSuffixMap.put(UserSystemType.kUserSystemOppo, "oppo");
		packageSuffixMap.put(UserSystemType.kUserSystemJiFeng, "jifeng");
		packageSuffixMap.put(UserSystemType.kUserSystemAnZhi, "anzhi");
		packageSuffixMap.put(UserSystemType.kUserSystemBaoRuan, "baoruan");
		packageSuffixMap.put(UserSystemType.kUserSystemPPTV, "pptv");
		packageSuffixMap.put(UserSystemType.kUserSystemHuaWei, "huawei");
		packageSuffixMap.put(UserSystemType.kUserSystemBaiduGame, "baidugame");
		packageSuffixMap.put(UserSystemType.kUserSystemAYouxi, "ayouxi");
		packageSuffixMap.put(UserSystemType.kUserSystemWuji, "wuji");
		packageSuffixMap.put(UserSystemType.kUserSystemLenovo, "lenovo");
		packageSuffixMap.put(UserSystemType.kUserSystemXX, "xx");
		packageSuffixMap.put(UserSystemType.kUserSystemHaima, "haima");
		packageSuffixMap.put(UserSystemType.kUserSystemVivo, "vivo");
		packageSuffixMap.put(UserSystemType.kUserSystemLengjing, "lengjing");
	}

	static UserSystemFactory shareInstance() {
		if (systemFactory == null) {
			systemFactory = new UserSystemFactory();
		}
		return systemFactory;
	}

	/** 设置某一个用户系统的包名后缀，最好在初始化之前设置。 */
	public void setPackageSuffix(UserSystemType type, String suffix) {
		// Replaces any existing suffix for the type. The lookup happens inside createByType, so
		// the change affects only later calls.
		packageSuffixMap.put(type, suffix);
	}

	/** 创建游戏所需要的用户系统对象 */
	public UserSystemBase createByType(UserSystemType type) {
		// Stays null when any step fails. An unmapped type makes get return null, which builds a
		// class name containing "null" that fails to load. A missing class, no accessible no-arg
		// constructor, or a class that is not a UserSystemBase all land in the catch. For example,
		// kUserSystemNone gives "com.veltevio.jni.usersystem.test.UserSystem".
		UserSystemBase usersystem = null;
		try {
			Class<?> c = Class.forName(USERSYSTEM_PACKAGE_HEADER
					+ packageSuffixMap.get(type) + USERSYSTEM_CLASS_NAME);
			usersystem = (UserSystemBase) c.newInstance();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return usersystem;
	}
}
