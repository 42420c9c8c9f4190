/*
 * Declares an empty public class in the version package, with no members.
 */
package com.weldefen.version;

public class ApkUpdater {


}
