/*
 * Decodes standard Base64 text into bytes. Two static tables are built when the class loads:
 * alphabet maps each 6-bit value 0–63 to 'A'–'Z', 'a'–'z', '0'–'9', '+' and '/', and decodeTable
 * reverses that mapping for ASCII codes. Static blocks run in text order, so alphabet is filled
 * before the second block reads it. decode is the only entry point, and the private constructor
 * means no instance is ever made.
 */
package com.app.wrapper;

public final class Base64
{
	private static char[] alphabet = new char[64];
	static
	{
		int idx = 0;
		int i;

		// generate alphabet
		for (i = 'A'; i <= 'Z'; ++i)
		{
			alphabet[idx++] = (char)i;
		}
		
		for (i = 'a'; i <= 'z'; ++i)
		{
			alphabet[idx++] = (char)i;
		}
		
		for (i = '0'; i <= '9'; ++i)
		{
			alphabet[idx++] = (char)i;
		}
		
		alphabet[idx++] = '+';
		alphabet[idx] = '/';
	}

	
	private Base64()
	{
	}
	
	/**
	 * Covers ASCII codes 0–127. Every slot outside the alphabet stays -1. decode rejects codes
	 * above 127 before it indexes this table.
	 */
	private static byte[] decodeTable = new byte[128];
	static
	{
		int i;
		
		// generate decoding table
		for (i = 0; i < decodeTable.length; ++i)
		{
			decodeTable[i] = -1;
		}
		
		for (i = 0; i < 64; ++i)
		{
			decodeTable[alphabet[i]] = (byte)i;
		}
	}

	
	/**
	 * Decodes a Base64 encoded string into a byte array.
	 * 
	 * @param s
	 *            The base64- encoded string.
	 * @return The decoded string in byte format.
	 */
	public static byte[] decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;

		// The check counts the padding characters, so "TWE=" passes and "TWE" is rejected.
		if ((length % 4) != 0)
		{
			throw new IllegalArgumentException(
					"Length of Base64 encoded input string is not a multiple of 4.");
		}

		// Only trailing '=' is stripped. "TWE=" continues with length 3.
		while ((length > 0) && (chars[length - 1] == '='))
		{
			--length;
		}

		// Each character carries 6 bits, so 3 characters give 9/4 = 2 whole bytes and 4 characters
		// give 3 bytes.
		int outLength = (length * 3) / 4;
		byte[] out = new byte[outLength];

		int o = 0;
		int i = 0;
		while (i < length)
		{
			// Read the next 4 Base64 characters.
			int chr1 = chars[i++];
			
			int chr2 = chars[i++];
			// A short last group is filled with 'A', which decodes to 0, so it adds only zero
			// bits.
			int chr3 = (i < length) ? chars[i++] : 'A';
			int chr4 = (i < length) ? chars[i++] : 'A';

			if ((chr1 > 127) || (chr2 > 127) || (chr3 > 127) || (chr4 > 127))
			{
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}
			
			int byte1 = decodeTable[chr1];
			int byte2 = decodeTable[chr2];
			int byte3 = decodeTable[chr3];
			int byte4 = decodeTable[chr4];

			if ((byte1 < 0) || (byte2 < 0) || (byte3 < 0) || (byte4 < 0))
			{
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			}

			// Joins four 6-bit values into up to three bytes. For "TWE": T=19, W=22, E=4 gives o0
			// = 76|1 = 77 ('M') and o1 = 96|1 = 97 ('a').
			int o0 = (byte1 << 2) | (byte2 >>> 4);
			int o1 = ((byte2 & 0xf) << 4) | (byte3 >>> 2);
			int o2 = ((byte3 & 3) << 6) | byte4;

			out[o++] = (byte)o0;
			// Bytes past outLength, such as o2 for "TWE", come only from padding bits and are
			// dropped.
			if (o < outLength)
			{
				out[o++] = (byte)o1;
			}
			
			if (o < outLength)
			{
				out[o++] = (byte)o2;
			}
		}
		
		return out;
	}
}
