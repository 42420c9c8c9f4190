/*
 * Holds two process-wide flags, initialized and logged in, both false at start. Every accessor is
 * static, so the singleton returned by instance() carries no state of its own.
 */
package com.platform.uc;

/**
 * uc
 */
public class UCStats 
{
	/**存一些状态*/
	private UCStats(){}
	private static UCStats m_instance = new UCStats();
	public static UCStats instance()
	{
		return m_instance;
	}
	
	/*是否已经初始化 **/
	private static boolean isInited = false;
	
	public static boolean isInited()
	{
		return isInited;
	}
	
	public static void setInited(boolean isInited)
	{
		UCStats.isInited = isInited;
	}
	
	/**是否已经登陆*/
	private static boolean isLogined = false;
	
	public static boolean isLogined()
	{
		return isLogined;
	}
	
	public static void setLogined(boolean isLogined)
	{
		UCStats.isLogined = isLogined;
	}
}
