package com.drataza.gcm;

public final class CommonUtilities {
	/**
	 * Push registration address: the server stand-in's on this machine (see README).
	 */
	public static String SERVER_URL = "http://127.0.0.1:7780/register";
	/**
	 * The device id, set by MiddleWare.init.
	 */
	public static String IMINO = "";
	public static String MAIL_ID = "";

	private CommonUtilities() {
	}
}
