/*
 * Holds the payment permission name as a string constant.
 */
package com.weldefen.dragonattack.gfan;

public final class Manifest {
public static final class permission {
public static final String permission="com.mappn.sdk.pay.permission";
}
}
