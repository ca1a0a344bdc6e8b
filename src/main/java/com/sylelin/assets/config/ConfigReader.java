/*
 * Gives static access to the application's settings, with each getter first calling init so that
 * one shared Properties object is fetched from PropertiesLoader and cached in a static field. A
 * missing key reads as an empty string. Boolean flags compare that string with a literal, and
 * buildServerUrl joins the protocol, IP and port getters into one server address.
 */
package com.sylelin.assets.config;

import java.util.Properties;

public class ConfigReader  {
	/**
	 * Stays null until the first getter runs, then keeps the object PropertiesLoader returned; a
	 * later PropertiesLoader.setProperties replaces the loader's object but not this reference.
	 */
	private static Properties properties = null;

	public static String getListBoxPath() {
		init();
		return toStringOrEmpty(properties.get("ListBoxPath"));
	}
	public  static String getContextDriver() {
		init();
		return toStringOrEmpty(properties.get("ContextDriver"));
	}
	public  static String getLookupProtocol() {
		init();
		return toStringOrEmpty(properties.get("LookupProtocol"));
	}
	public static int getMingServerPort() {
		init();
		// A missing MingServerPort becomes an empty string, so parseInt throws
		// NumberFormatException for it, just as for any non-numeric value.
		return Integer.parseInt(toStringOrEmpty(properties.get("MingServerPort")));
	}
	public static  String getMingServerIP() {
		init();
		System.out.println(properties.get("MingServerIP"));
		return toStringOrEmpty(properties.get("MingServerIP"));
	}
	public static  String getJdbcDriver() {
		init();
		return toStringOrEmpty(properties.get("JDBCDriver"));
	}
	public static  String getDbUrl() {
		init();
		return toStringOrEmpty(properties.get("DBURL"));
	}
	public static  String getManagerDbUrl() {
		init();
		return toStringOrEmpty(properties.get("ManagerDBURL"));
	}
	public static  String getDatabaseType() {
		init();
		return toStringOrEmpty(properties.get("DatabaseType"));
	}
	public static  String getDbUserAccount() {
		init();
		String account = toStringOrEmpty(properties.get("DBUserAccount"));
		// Both a missing key and an empty value fall back to the account sa.
		if(account.length() == 0){
			account = "sa";
		}
		return account;
	}
	public static  String getDbUserPassword() {
		init();
		return toStringOrEmpty(properties.get("DBUserPassword"));
	}
	public static  String getPageSize() {
		init();
		return toStringOrEmpty(properties.get("PageSize"));
	}
	public static  String getDebugOption() {
		init();
		return toStringOrEmpty(properties.get("DebugOption"));
	}

	/**
	 * The load is lazy and unsynchronized, and each getter and flag method calls this before
	 * reading properties.
	 */
	private static void init() {
		if (properties == null)
			properties = PropertiesLoader.getProperties();
	}

	/**
	 * Maps a missing key to an empty string; a present value is cast to String, which holds for
	 * values read by Properties.load.
	 */
	private static String toStringOrEmpty(Object obj) {
		init();
		if (obj == null)
			obj = "";
		return (String) obj;
	}
	private static String concatOrEmpty(Object a, Object b) {
		init();
		if (a == null)
			a = "";
		if (b == null)
			b = "";
		return ((String) a).concat((String) b);
	}

	public static boolean isStandAloneMode() {
		init();
		String t = toStringOrEmpty(properties.get("IsStandAloneMode"));
		try {
			// Only the exact text false turns stand-alone mode off; a missing key or any other
			// value, such as False, leaves it on.
			if(t.equals("false")){
				return false;
			} else {
				return true;
			}
		} catch(Exception e){
			return true;
		}
	}
	public static boolean isShowDebug() {
		init();
		String t = toStringOrEmpty(properties.get("IsShowDebug"));
		try {
			// Only the exact lowercase text true enables this flag, and a missing key or any other
			// value gives false; isConvertCode and isConvertOutCode follow the same rule.
			if(t.equals("true")){
				return true;
			} else {
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	public static boolean isConvertCode() {
		init();
		String t = toStringOrEmpty(properties.get("IsConvertCode"));
		try {
			if(t.equals("true")){
				return true;
			} else {
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	public static  String getTargetCode() {
		init();
		return toStringOrEmpty(properties.get("TargetCode"));
	}
	
	public static boolean isConvertOutCode() {
		init();
		String t = toStringOrEmpty(properties.get("IsConvertOutCode"));
		try {
			if(t.equals("true")){
				return true;
			} else {
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	public static  String getTargetOutCode() {
		init();
		return toStringOrEmpty(properties.get("TargetOutCode"));
	}
	public static String buildServerUrl() {
		String protocol = getLookupProtocol();
		String ip = getMingServerIP();
		int port = getMingServerPort();
		String serverUrl;
		// without a protocol the address is just host:port
		if (protocol.equals("")) {
			serverUrl = ip + ":" + port;
		} else {
			serverUrl = protocol + "://" + ip + ":" + port;
		}

		return serverUrl;

	}
	public static void main(String[] args) {
		// Adds 100 to show the port was parsed as an int, then prints the IP.
		System.out.println(getMingServerPort()+100);
		System.out.println(getMingServerIP());
	}
}
