/*
 * Converts bytes to and from a Base64-style text that uses its own 64-symbol alphabet plus a
 * padding symbol. Encoding packs each group of up to three input bytes into 24 bits and writes
 * four symbols, using padding for the slots of missing bytes. Decoding looks each input byte up in
 * a table built once from the alphabet, skips anything unmapped, and emits a byte whenever eight
 * bits have built up. The array methods run the stream methods over in-memory streams.
 */
package com.sylelin.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A Simple Base 64 Encodec/Decoder Class
 */
public class Base64Codec
{
	/**
	 * Indices 0 to 63 are data symbols and index 64 is the padding symbol.
	 */
	private static byte[] ALPHABET = "NOcHLQT6hiwqEbfBXPMaYSvVrpgesm5U1lW72z4oDJ8AF9uRyGknKdZjxt30IC+/=".getBytes();
	
	private static byte[] DECODE_TABLE = new byte[256];
	
	static {
		for (int i=0; i<256; i++)
			DECODE_TABLE[i] = -1;
		// Only the 64 data symbols are mapped, so padding and every other byte stay at -1 and the
		// decoder skips them.
		for (int i=0; i<64; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
	}
	
	/** Encode the data on the InputStream to the OutputStream
	  */
	public static void encodeStream(InputStream in, OutputStream out) throws IOException
	{
		// a builds the 24-bit group, while b and d record whether the second and third bytes were
		// read.
		int a = 0,b = 0,c = 1,d = 0;
		while (c != -1)
		{
			a = 0;
			b = 0;
			c = in.read();
			if (c == -1)
				break;
			a = (0xFF & c) << 8;
			
			if (c != -1)
				c = in.read();
			if (c != -1)
			{
				a |= 0xFF & c;
				b = 1;
			}
			a <<= 8;
			
			if (c != -1)
				c = in.read();
			if (c != -1)
			{
				a |= 0xFF & c;
				d = 1;
			}
			else
				d = 0;
			
			byte[] buf = new byte[4];
			
			// Missing bytes become padding; for the single input byte 0x41, a is 0x410000, which
			// gives indices 16 and 16 followed by two padding symbols.
			buf[3] = ALPHABET[(d == 0) ? 64 : a & 0x3F];
			a >>= 6;
			buf[2] = ALPHABET[(b == 0) ? 64 : a & 0x3F];
			a >>= 6;
			buf[1] = ALPHABET[a & 0x3F];
			a >>= 6;
			buf[0] = ALPHABET[a & 0x3F];
		
			out.write(buf);
		}
	}
	
	/** Decode the data on the InputStream to the OutputStream
	  */
	public static void decodeStream(InputStream in, OutputStream out) throws IOException
	{
		// Bits above the pending count are left in place; the shift and the 0xFF mask below drop
		// them.
		int nextDecodeByte = 0;
		int nextDecodeByteBits = 0;
		int nextInputByte = 1;
		while (nextInputByte != -1)
		{
			nextInputByte = in.read();
			if (nextInputByte == -1)
				break;
				
			byte decodedByte = (nextInputByte > 0xFF) ? -1 : DECODE_TABLE[nextInputByte];
			
			if (decodedByte < 0)
				continue;
			
			nextDecodeByte = nextDecodeByte << 6;
			nextDecodeByteBits += 6;
			nextDecodeByte = nextDecodeByte | decodedByte;
			
			// Continuing the 0x41 example, indices 16 then 16 give 1040 with 12 bits, so
			// (1040>>4)&0xFF = 0x41 is written and 4 bits remain.
			if (nextDecodeByteBits >= 8)
			{
				nextDecodeByteBits -= 8;
				out.write((byte)((nextDecodeByte >> nextDecodeByteBits) & 0xFF));
			}
		}
	}
	
	/** Encode a byte array
	  */
	public static byte[] encode(byte[] bytes)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			encodeStream(new ByteArrayInputStream(bytes), out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			// Any failure surfaces as an Error rather than a checked exception.
			throw new Error("encode: internal error");
		}
	}
	
	/** Decode a byte array
	  */
	public static byte[] decode(byte[] bytes)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			decodeStream(new ByteArrayInputStream(bytes), out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw new Error("encode: internal error");
		}
	}
	
	/**
	 * Prints one sample encoding and one sample decoding, using the platform default charset for
	 * both conversions.
	 */
	static void main(String[] args)
	{
		byte[] d = encode("sadkfjks酸碱度看类夫君阿瑟扽路sdlkfjasl ewriwu酸碱度封口机维尔aaaa".getBytes());
		System.out.println(new String(d));
		d = decode("HzpnXLp9cNVmXqXmHzKLRJV9RSKLHzKmcqp9XqXmHzKLcqp9XqXmHzKLRJU=".getBytes());
		System.out.println(new String(d));
	}
}
