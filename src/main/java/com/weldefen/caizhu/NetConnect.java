package com.weldefen.caizhu;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network identity as the channels report it: its address and the game's version.
 */
public class NetConnect {
	private static Context context;
	private static String versionName;

	public NetConnect(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void setVersionName(String name) {
		versionName = name;
	}

	/** The first IPv4 address of an interface other than loopback; null if there is none. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}
}
