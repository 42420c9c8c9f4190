// Stand-in for the UC game SDK's UCCallbackListenerNullException: thrown when no listener is given.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {}
