/*
 * Holds a protection level and a registry of reporting clients, both static and shared by every
 * instance. The level decides whether the host check applies (isPermissive) and which
 * AccessControl subtype forLevel returns. The host check accepts this machine's own address or the
 * loopback address, then compares against the remote host from ServerConfig and logs two messages
 * when they differ. tryRegisterReport caps how many distinct client IPs may register.
 */
package com.sylelin.access;

import com.sylelin.dataset.Logger;
import com.sylelin.dataset.ServerConfig;
import com.sylelin.dongle.DongleReader;
import com.sylelin.dongle.ReportLimitPolicy;
import com.sylelin.dongle.DebugPolicy;
import com.sylelin.dongle.LocalOnlyPolicy;
import com.sylelin.dongle.StrictPolicy;

import java.net.InetAddress;
import java.util.HashSet;

public class AccessControl {
	
	/**
	 * Starts at PERMISSIVE; isPermissive and forLevel compare it against the constants below.
	 */
	private static int level = 0;
	private static final int PERMISSIVE = 0;
	private static final int STRICT = 1;
	private static final int LIMIT_CLIENT = 2;
	private static final int LOCALHOST = 3;
	private static final int DEBUG = 1522;
	/**
	 * Raw set of client IP strings, shared by every instance, so the registration count is global
	 * rather than per object.
	 */
	private static HashSet reportedHosts = new HashSet();

	public boolean isPermissive() {
		return (level == PERMISSIVE || level == LOCALHOST);
	}
	
	/**
	 * The product wraps on int overflow before conversion; for example 3 and 4 give "12".
	 */
	public String multiply(int a, int b) {
		int c = a * b;
		return String.valueOf(c);
	}
	
	public int addTen(int d) {
		int e = d + 10;
		return e;
	}
	
	public int addTwo(int f) {
		int g = f + 2;
		return g;
	}
	
	public boolean isDenied() throws Exception {
		return false;
	}

	public boolean isAllowedHost(String hostName) throws Exception {
		String errMsg = "";

		if (!isPermissive())
			return true;

		// Read before the local-address checks, so ServerConfig is consulted even when the caller
		// turns out to be local.
		String allowedHost = ServerConfig.getRemoteHost();

		// Compares against the textual address that InetAddress reports for this machine's own
		// host name.
		if (InetAddress.getLocalHost().getHostAddress().equals(hostName))
			return true;

		byte[] localbytes = new byte[] { '1', '2', '7', '.', '0', '.', '0',
				'.', '1' };
		String localString = new String(localbytes);
		if (localString.equals(hostName))
			return true;

		// Only logs on a mismatch; the returned value repeats the same comparison.
		if (!allowedHost.equals(hostName)) {

			byte[] errMsgbytes = new byte[] { 'T', 'r', 'i', 'a', 'l', ' ',
					'v', 'e', 'r', 's', 'i', 'o', 'n', ' ', 'a', 'l', 'l',
					'o', 'w', ' ', 'o', 'n', 'l', 'y', ' ', 'o', 'n', 'e', ' ',
					'r', 'e', 'm', 'o', 't', 'e', ' ', 'c', 'l', 'i', 'e', 'n',
					't', ' ', 't', 'o', ' ', 'a', 'c', 'c', 'e', 's', 's', ' ',
					'r', 'e', 'p', 'o', 'r', 't', ' ', 'e', 'n', 'g', 'i', 'n',
					'e', '.', ' ', 'P', 'l', 'e', 's', 'e', ' ', 'c', 'h',
					'e', 'c', 'k', ' ', 's', 'e', 't', 't', 'i', 'n', 'g', ' ',
					'i', 'n', ' ', 'M', 'R', 'E', 'n', 'g', 'i', 'n', 'e', '.',
					'p', 'r', 'o', 'p', '.' };
			errMsg = new String(errMsgbytes);

			byte[] hintMsg1 = new byte[] { 'A', 'l', 'l', 'o', 'w', 'e', 'd',
					' ', 'I', 'P', ' ', 'i', 's', ':', ' ' };
			String hint1 = new String(hintMsg1);

			byte[] hintMsg2 = new byte[] { ',', ' ', 'b', 'u', 't', ' ', 'c',
					'u', 'r', 'r', 'e', 'n', 't', ' ', 'r', 'e', 'm', 'o', 't',
					'e', ' ', 'h', 'o', 's', 't', ' ', 'i', 's', ':', ' ' };
			String hint2 = new String(hintMsg2);
			Logger.log(errMsg);
			Logger.log(hint1 + allowedHost + hint2 + hostName);
		}

		return (allowedHost.equals(hostName));
	}

	/**
	 * A known IP passes without using a slot, and a new one is stored only while fewer than max
	 * are held. With max 2 and A, B stored, C is refused while A still passes; with max 0, every
	 * new IP is refused.
	 */
	public boolean tryRegisterReport(String clientIP, int max) throws Exception {
		if (reportedHosts.contains(clientIP)) {
			return true;
		}
		byte[] errMsgbytes = new byte[] { 'R', 'e', 'a', 'c', 'h', 'e', 'd',
				' ', 't', 'h', 'e', ' ', 'r', 'e', 'p', 'o', 'r', 't', ' ',
				'c', 'o', 'u', 'n', 't', ' ', 'l', 'i', 'm', 'i', 't', '!' };
		String errMsg = new String(errMsgbytes);

		if (reportedHosts.size() >= max) {
			Logger.log(errMsg);
			return false;
		}
		reportedHosts.add(clientIP);
		return true;
	}

	/**
	 * Returns null for any level other than the five constants.
	 */
	public static AccessControl forLevel() {
		if (level == PERMISSIVE)
			return new DongleReader();
		else if (level == STRICT)
			return new StrictPolicy();
		else if (level == LIMIT_CLIENT)
			return new ReportLimitPolicy();
		else if (level == LOCALHOST)
			return new LocalOnlyPolicy();
		else if (level == DEBUG)
			return new DebugPolicy();
		return null;
	}
}
