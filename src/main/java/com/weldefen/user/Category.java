/*
 * A typed set of login channels: each constant registers itself by numeric id and by code in two
 * static maps as it is built, and getByInt and getByCode look up those shared instances. The maps
 * are declared above the constants on purpose, because static initializers run in textual order
 * and the constructor would otherwise put into a null map. readResolve swaps a deserialized copy
 * for the registered constant with the same id, and getBySite maps a Site onto a category, falling
 * back to MAIN.
 */
package com.weldefen.user;

import com.weldefen.web.Site;

import java.io.Serializable;
import java.util.HashMap;

public class Category implements Serializable {

	private static final transient HashMap m_byInt = new HashMap();
	private static final transient HashMap m_byString = new HashMap();
	public static final Category UNKNOWN = new Category(0, "UNKNOWN", "Unknown");

	public static final Category MAIN = new Category(1, "MAIN", "Main");

	public static final Category MAIN_WELDEFEN = new Category(2, "MAIN_WELDEFEN", "MAIN WELDEFEN");

	public static final Category MAIN_FACEBOOK = new Category(3, "MAIN_FACEBOOK", "MAIN FACEBOOK");

	public static final Category MAIN_WEIBO = new Category(4, "MAIN_WEIBO", "MAIN WEIBO");

	public static final Category MAIN_QQ = new Category(5, "MAIN_QQ", "MAIN QQ");

	public static final Category MAIN_91 = new Category(6, "MAIN_91", "MAIN 91");

	public static final Category MAIN_GFAN = new Category(7, "MAIN_GFAN", "MAIN GFAN");

	public static final Category MAIN_TWITTER = new Category(8, "MAIN_TWITTER", "MAIN_TWITTER");

	public static final Category MAIN_UC = new Category(9, "MAIN_UC", "MAIN_UC");

	public static final Category MAIN_DORREVIK = new Category(10, "MAIN_DORREVIK", "MAIN_DORREVIK");

	/**
	 * The code string spells "ANDORID", so getByCode needs that exact spelling.
	 */
	public static final Category MAIN_ANDROID = new Category(11, "MAIN_ANDORID", "Main Android");

	public static final Category MAIN_QUALELIO = new Category(12, "MAIN_QUALELIO", "Main Qualelio");

	// 360的渠道值
	public static final Category MAIN_360 = new Category(13, "MAIN_360", "Main 360");

	// 测试的站点值
	public static final Category RTEST_MAIN = new Category(100, "RTEST_MAIN", "RTEST_MAIN");

	private String name;

	private String code;

	private int id;

	/**
	 * Builds an instance with id 0 and null code and name that is never put into the lookup maps.
	 */
	public Category() {
	}

	private Category(final int id, final String code, final String name) {

		this.name = name;
		this.code = code;
		this.id = id;
		m_byInt.put(new Integer(this.id), this);
		m_byString.put(this.code, this);
	}

	/**
	 * Returns null when the id matches no constant, for example id 50, so such a stream yields
	 * null.
	 */
	private Object readResolve() {
		return m_byInt.get(new Integer(this.id));
	}

	
	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}

	/**
	 * The setters change only the fields, while the maps keep their old keys; after setCode("X")
	 * on MAIN, getByCode("MAIN") still returns it and getByCode("X") returns null.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns null for any code that is not registered, including null.
	 */
	public static Category getByCode(String code) {
		return (Category) m_byString.get(code);
	}

	public static Category getByInt(int id) {
		return (Category) m_byInt.get(new Integer(id));
	}

	/**
	 * Null, UNKNOWN, MOBILE_WELDEFEN and any unlisted site all map to MAIN.
	 */
	public static Category getBySite(final Site site) {
		if (site == null || Site.UNKNOWN.equals(site)) {
			return Category.MAIN;
		}
		if (Site.MOBILE_ANDROID_91.equals(site)) {
			return Category.MAIN_91;
		}else if (Site.MOBILE_ANDROID_GFAN.equals(site)) {
			return Category.MAIN_GFAN;
		}else if (Site.MOBILE_ANDROID_UC.equals(site)) {
			return Category.MAIN_UC;
		}else if (Site.MOBILE_ANDROID_DORREVIK.equals(site)) {
			return Category.MAIN_DORREVIK;
		}else if (Site.MOBILE_ANDROID_QUALELIO.equals(site)) {
			return Category.MAIN_QUALELIO;
		}else if(Site.MOBILE_WELDEFEN.equals(site)) {
			return Category.MAIN;
		}else if(Site.MOBILE_ANDROID_360.equals(site)) {
			return Category.MAIN_360;
		}else {
			return Category.MAIN;
		}
	}

	/**
	 * Compares id, code and name. Because hashCode uses id alone, equal objects always share a
	 * hash.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		Category other = (Category) obj;

		if (id != other.id)
			return false;
		if (code != null ? !code.equals(other.code) : other.code != null)
			return false;
		if (name != null ? !name.equals(other.name) : other.name != null)
			return false;

		return true;
	}

	public String toString() {
		return this.name;
	}

	public int hashCode() {
		return this.id;
	}
}
