/*
 * Round-trips 3, 4 and 5 bytes, one length per remainder mod 3.
 */
package com.sylelin.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64CodecTest {
	@Test
	public void decodeGivesBackWhatEncodeWrote() {
		for (int len = 3; len <= 5; len++) {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++)
				data[i] = (byte) (i * 97 - 40);
			byte[] encoded = Base64Codec.encode(data);
			// Four characters per started group of three bytes, so 4 bytes give 4 * 2 = 8.
			assertEquals(4 * ((len + 2) / 3), encoded.length);
			assertArrayEquals(data, Base64Codec.decode(encoded));
		}
	}
}
