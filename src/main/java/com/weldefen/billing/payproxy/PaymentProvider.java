/*
 * Defines a fixed set of payment provider constants, each with a two-character code and a name,
 * and looks them up by code, by user category or by site. While it is built, each constant adds
 * itself to a static map keyed by code and to a static list kept in declaration order, so the
 * registry is complete once the class is initialized. Null or unmatched input to any lookup yields
 * UNKNOWN rather than null.
 */
package com.weldefen.billing.payproxy;

import com.weldefen.user.Category;
import com.weldefen.web.Site;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PaymentProvider
        implements
        Serializable, Cloneable {
    /**
     * Both registries are declared before the constants so they already exist when the constructor
     * adds each constant; in the other order the constructor would hit null.
     */
    private static ArrayList<PaymentProvider> mTypeList = new ArrayList<PaymentProvider>();
    private static HashMap<String, PaymentProvider> mTypeMap = new HashMap<String, PaymentProvider>();

    /**
     * The constants register in this order, so RTEST gets index 0 and PAY_360 gets index 12; if
     * two codes were equal, the map would keep only the later constant.
     */
    public static final PaymentProvider RTEST = new PaymentProvider("00", "RTEST");
    public static final PaymentProvider UNKNOWN = new PaymentProvider("10", "UNKNOWN");
    public static final PaymentProvider GOOGLE_PLAY = new PaymentProvider("11", "GOOGLEPLAY");
    public static final PaymentProvider ALIPAY = new PaymentProvider("12", "ALIPAY");
    public static final PaymentProvider APPSTORE = new PaymentProvider("13", "APPSTORE");
    public static final PaymentProvider PAY_91 = new PaymentProvider("14", "PAY_91");
    public static final PaymentProvider GFAN = new PaymentProvider("15", "GFAN");
    public static final PaymentProvider UC = new PaymentProvider("16", "UC");
    public static final PaymentProvider DORREVIK = new PaymentProvider("17", "DORREVIK");
    public static final PaymentProvider HIAPK = new PaymentProvider("18", "HIAPK");
    public static final PaymentProvider ANZHI = new PaymentProvider("19", "ANZHI");
    public static final PaymentProvider WANDOUJIA = new PaymentProvider("20", "WANDOUJIA");
    public static final PaymentProvider PAY_360 = new PaymentProvider("21", "PAY_360");

    /**
     * This initializer runs after the constants above, resetting count to 0 once they have taken
     * indices 0 to 12; the indices already assigned are not affected.
     */
    private static int count = 0;

    private int index;

    private String code;
    private String name;

    /**
     * Private, so apart from clones and deserialized copies the constants above are the only
     * instances.
     */
    private PaymentProvider(String code, String desc) {
        this.index = count++;
        this.code = code;
        this.name = desc;

        mTypeMap.put(this.code, this);
        mTypeList.add(this);
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.name;
    }

    /**
     * Matches the exact code string: getByCode("15") gives GFAN, while an unregistered code or
     * null gives UNKNOWN.
     */
    public static PaymentProvider getByCode(String code) {
        PaymentProvider type = mTypeMap.get(code);
        if (type != null) {
            return type;
        }

        return UNKNOWN;
    }

    /**
     * Only MAIN_91 and MAIN_GFAN map to a provider; null, UNKNOWN and every other category give
     * UNKNOWN.
     */
    public static PaymentProvider getByCategory(Category category) {
        if (category != null && !category.equals(Category.UNKNOWN)) {
            if (category.equals(Category.MAIN_91)) {
                return PAY_91;
            } else if (category.equals(Category.MAIN_GFAN)) {
                return GFAN;
            } else {
                return UNKNOWN;
            }
        } else {
            return UNKNOWN;
        }
    }

    /**
     * Maps by site the same way: MOBILE_ANDROID_91 gives PAY_91, MOBILE_ANDROID_GFAN gives GFAN,
     * and null or any other site gives UNKNOWN.
     */
    public static PaymentProvider getBySite(Site site) {
        if (site != null && !site.equals(Site.UNKNOWN)) {
            if (site.equals(Site.MOBILE_ANDROID_91)) {
                return PAY_91;
            } else if (site.equals(Site.MOBILE_ANDROID_GFAN)) {
                return GFAN;
            } else {
                return UNKNOWN;
            }
        } else {
            return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // Prints the code, not the name, so GFAN shows as "15".
        return getCode();
    }

    public static List<PaymentProvider> getConsumeModeList() {
        // Read-only view of the registry in declaration order, with 13 entries.
        return Collections.unmodifiableList(mTypeList);
    }

    public Object clone() {
        Object o;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            o = e;
        }
        return o;
    }

    /**
     * Compares index, code and name rather than identity, so a clone or a deserialized copy equals
     * the constant it came from.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        PaymentProvider that = (PaymentProvider) o;

        if (this.index != that.index) {
            return false;
        }
        if (this.code != null ? !this.code.equals(that.code) : that.code != null) {
            return false;
        }
        if (this.name != null ? !this.name.equals(that.name) : that.name != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal providers get the same hash.
        int result = this.index;
        result = 31 * result + (this.code != null ? this.code.hashCode() : 0);
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        return result;
    }
}
