/*
 * Defines a fixed set of currency constants, and each one registers itself by numeric code and by
 * name in two static maps when it is constructed. Lookups by name, code, payment provider,
 * category or site return one of those shared instances, falling back to DEF when nothing matches.
 * Identity is the numeric code alone: equals, hashCode and readResolve all key on it, while name,
 * description, type and factor are transient and come back from the registry.
 */
package com.weldefen.billing;

import com.weldefen.billing.payproxy.PaymentProvider;
import com.weldefen.user.Category;
import com.weldefen.web.Site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Currency implements Serializable {

	private static enum CurrencyType {
		ISO, TOKEN, GOLD
	}

	/**
	 * The constructor fills this map and the next one. Both must be declared before the constants,
	 * because static initializers run in source order and a constant built first would hit a null
	 * map. A later constant with the same code or name replaces the earlier entry.
	 */
	private static final Map sCurrencyByCode = new HashMap();

	private static final Map sCurrencyByName = new HashMap();

	public static final Currency DEF = new Currency(0, "DEF", "Default (Probably US Dollar)");

	public static final Currency AUD = new Currency(36, "AUD", "Australian Dollar");

	public static final Currency CAD = new Currency(143, "CAD", "Canadian Dollar");

	public static final Currency DKK = new Currency(208, "DKK", "Danish Krone");

	public static final Currency HKD = new Currency(344, "HKD", "Hong Kong Dollar");

	/**
	 * JPY passes a factor of 1 instead of the ISO default of 100.
	 */
	public static final Currency JPY = new Currency(392, "JPY", "Japanese Yen", 1f);

	public static final Currency NZD = new Currency(554, "NZD", "New Zealand Dollar");

	public static final Currency NOK = new Currency(578, "NOK", "Norwegian Krone");

	public static final Currency SEK = new Currency(752, "SEK", "Swedish Krona");

	public static final Currency CHF = new Currency(756, "CHF", "Swiss Franc");

	public static final Currency USD = new Currency(840, "USD", "United States Dollar");

	public static final Currency GBP = new Currency(826, "GBP", "Sterling");

	public static final Currency EUR = new Currency(978, "EUR", "Euro");

	public static final Currency CNY = new Currency(888, "CNY", "CNY");

	public static final Currency TWD = new Currency(887, "TWD", "TWD");
	
	public static final Currency THB = new Currency(886, "THB", "THB");
	
	public static final Currency KRW = new Currency(885, "KRW", "KRW");
	
	public static final Currency P91 = new Currency(884, "91", "91豆");
	
	public static final Currency GFAN = new Currency(883, "GFAN", "机峰券");
	
	public static final Currency UC = new Currency(882, "UC", "元");

	public static final Currency DORREVIK = new Currency(881, "DORREVIK", "元");
	
	public static final Currency QUALELIO = new Currency(880, "QUALELIO", "米米");
	
	public static final Currency PAY_360 = new Currency(879, "360", "360币");
	
	/** Weldefen tokens currency will be internally defined with Numeric code = -1 */
	public static final Currency TOK = new Currency(-1, "#TK", "WeldeFen Tokens", CurrencyType.TOKEN, 1f);

	/** Weldefen gold currency will be internally defined with Numeric code = -2 */
	public static final Currency GOLDS = new Currency(-2, "#HG", "WeldeFen Golds", CurrencyType.GOLD, 1f);

	/**
	 * The only serialized field; readResolve uses it to find the registered instance.
	 */
	private int m_code;

	private transient String m_name;

	private transient String m_description;

	private transient CurrencyType m_currencyType;

	private transient float m_baseUnitMultiplicationFactor;

	private Currency(int code, String name, String description) {
		this(code, name, description, CurrencyType.ISO);
	}

	private Currency(int code, String name, String description, float baseUnitMultiplicationFactor) {
		this(code, name, description, CurrencyType.ISO, baseUnitMultiplicationFactor);
	}

	private Currency(int code, String name, String description, CurrencyType currencyType) {
		// Every constant built without an explicit factor reaches 100 here, including those from
		// the ISO three-argument constructor.
		this(code, name, description, currencyType, 100f);
	}

	private Currency(int code, String name, String description, CurrencyType currencyType, float baseUnitMultiplicationFactor) {
		m_code = code;
		m_name = name;
		m_description = description;
		m_currencyType = currencyType;
		m_baseUnitMultiplicationFactor = baseUnitMultiplicationFactor;
		// Registration happens inside the constructor, so loading the class fills both maps. The
		// int is boxed to match the Integer lookups in getByCode and readResolve.
		sCurrencyByCode.put(new Integer(code), this);
		sCurrencyByName.put(name, this);
	}

	public int getCode() {
		return m_code;
	}

	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}

	public boolean isISOCurrency() {
		return m_currencyType == CurrencyType.ISO;
	}

	public boolean isTokenCurrency() {
		return m_currencyType == CurrencyType.TOKEN;
	}

	public boolean isGoldCurrency() {
		return m_currencyType == CurrencyType.GOLD;
	}

	public float getBaseUnitMultiplicationFactor() {
		return m_baseUnitMultiplicationFactor;
	}

	/**
	 * Because the descriptive fields are transient, a deserialized copy would hold a null name and
	 * a zero factor. Returning the registered constant for m_code replaces that copy, and an
	 * unregistered code yields null.
	 */
	private Object readResolve() {
		return sCurrencyByCode.get(m_code);
	}

	/**
	 * Unknown or null names resolve to DEF rather than null; for example getByName("XYZ") returns
	 * DEF.
	 */
	public static Currency getByName(String name) {
		Currency result = (Currency) sCurrencyByName.get(name);
		if (result == null) {
			result = DEF;
		}
		return result;
	}

	public static Currency getByCode(int code) {
		Currency result = (Currency) sCurrencyByCode.get(code);
		if (result == null) {
			result = DEF;
		}
		return result;
	}

	public static Currency getByPaymentProvider(PaymentProvider provider){
		// Null, UNKNOWN and any unlisted provider map to DEF; ALIPAY maps to CNY, GFAN to GFAN and
		// PAY_91 to P91.
		return provider == null ? DEF : 
			   provider.equals(PaymentProvider.UNKNOWN) ? DEF : 
			   provider.equals(PaymentProvider.ALIPAY) ? CNY : 
			   provider.equals(PaymentProvider.GFAN) ? GFAN : 
			   provider.equals(PaymentProvider.PAY_91) ? P91 : DEF;
	}
	
	public static Currency getByCategory(Category category){
		// MAIN and MAIN_WELDEFEN both map to CNY. Null or unlisted categories map to DEF.
		return category == null ? DEF : 
			   category.equals(Category.UNKNOWN) ? DEF : 
			   category.equals(Category.MAIN) ? CNY : 
			   category.equals(Category.MAIN_GFAN) ? GFAN : 
			   category.equals(Category.MAIN_91) ? P91 : 
			   category.equals(Category.MAIN_DORREVIK) ? DORREVIK :
			   category.equals(Category.MAIN_UC) ? UC :
			   category.equals(Category.MAIN_WELDEFEN) ? CNY :
			   category.equals(Category.MAIN_QUALELIO) ? QUALELIO :
			   category.equals(Category.MAIN_360) ? PAY_360 : DEF;
	}
	
	public static Currency getBySite(Site site){
		// Converts the site to a category first, so sites follow getByCategory's table and
		// defaults.
		return getByCategory(Category.getBySite(site));
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result;
		if (object instanceof Currency) {
			Currency c = (Currency) object;
			// Only the numeric code is compared, matching hashCode.
			result = m_code == c.m_code;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public String toString() {
		// Produces, for example, Currency[USD].
		StringBuffer buffer = new StringBuffer(128);
		buffer.append("Currency[");
		buffer.append(getName());
		buffer.append("]");
		return buffer.toString();
	}

	public static List getCurrencyList() {
		// Returns a read-only copy of the registry's values taken at call time; HashMap iteration
		// order is unspecified, so the list order is too.
		return Collections.unmodifiableList(new ArrayList(sCurrencyByCode.values()));
	}

	public Currency getGeneralCurrency() {
		Currency currency = this;
		// Token and gold types collapse to their general constants TOK and GOLDS, and ISO
		// currencies return themselves.
		if (isTokenCurrency()) {
			currency = TOK;
		} else if (isGoldCurrency()) {
			currency = GOLDS;
		}
		return currency;
	}

	@Override
	public int hashCode() {
		return m_code;
	}

	/**
	 * Returns the underlying Currency as defined by the ISO4217 standard.
	 * 
	 * @throws IllegalArgumentException
	 *             is thrown if this currency is not an ISO currency, or if its name is not available on the current JVM's ISO4217 standard.
	 */
	public java.util.Currency getJavaCurrency() throws IllegalArgumentException {
		if (!isISOCurrency()) {
			throw new IllegalArgumentException("this operation cannot be supported on non-ISO currencies");
		}
		return java.util.Currency.getInstance(getName());
	}
}
