package com.sylelin.httpget;

/** Standard Base64 of a text, as HTTP Basic authentication sends its credentials.
  */
public class Base64Encoder
{
		public static String encode(String s)
		{
			// getBytes uses the platform default charset, so non-ASCII text may encode differently
			// per machine.
			return java.util.Base64.getEncoder().encodeToString(s.getBytes());
		}
}
