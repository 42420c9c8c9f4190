/*
 * Finds resource ids by reflection on the nested classes of the R class named in init, so init
 * must run first; for example, getLayoutId("main") reads the static field main of rClass +
 * "$layout".
 */
package com.platform;

/**
 * Resource ids by name, looked up in the application's R class; -1 for a name it lacks.
 */
public class RUtils {
	private static String rClass;

	public static void init(String rClassName) {
		rClass = rClassName;
	}

	private static int getId(String type, String name) {
		try {
			// Any failure gives -1, including a missing class or field or a call before init.
			return Class.forName(rClass + "$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	public static int getLayoutId(String name) {
		return getId("layout", name);
	}

	public static int getViewId(String name) {
		return getId("id", name);
	}

	public static int getStringId(String name) {
		return getId("string", name);
	}

	public static int getDrawableId(String name) {
		return getId("drawable", name);
	}

	public static int getAnimId(String name) {
		return getId("anim", name);
	}

	public static int getStyle(String name) {
		return getId("style", name);
	}
}
