package zalraria.ORPC;

import java.nio.charset.StandardCharsets;

/**
 * XDR is the base of the codecs: it turns ints, strings, int arrays and opaques into XDR
 * (RFC 4506) and back; subclasses supply only the raw reads and writes.
 */
public abstract class XDR {

	/** 0 encodes, 1 decodes. */
	public int xdr_op;

	/** Writes len bytes of b from off. */
	abstract void put(byte[] b, int off, int len) throws XDRError;

	/** Reads exactly len bytes into b from off. */
	abstract void get(byte[] b, int off, int len) throws XDRError;

	/**
	 * Returns the 4 big-endian bytes of i.
	 */
	public static byte[] int_to_bytes(int i) {
		// Each shift then byte cast keeps one 8-bit slice, highest first; for example -2 gives ff
		// ff ff fe.
		return new byte[] { (byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i };
	}

	/**
	 * Encodes a 4 byte big-endian int.
	 */
	public void enc_int(int i) throws XDRError {
		put(int_to_bytes(i), 0, 4);
	}

	/**
	 * Decodes a 4 byte big-endian int.
	 */
	public int dec_int() throws XDRError {
		byte[] b = new byte[4];
		get(b, 0, 4);
		// Masking with 0xff stops each byte's sign extension; without it a byte such as 0xfe would
		// set all the high bits.
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	/**
	 * Encodes a variable opaque: its length, its bytes, and zeros up to a multiple of 4.
	 * @param max the largest length allowed
	 */
	public void enc_bytes(byte[] b, int max) throws XDRError {
		// Checked before any byte is written, so an oversized opaque leaves the output untouched.
		if (b.length > max) {
			throw new XDRError("opaque of " + b.length + " bytes is over its bound " + max);
		}
		enc_int(b.length);
		put(b, 0, b.length);
		// -length & 3 is the padding to the next multiple of 4: 5 bytes get 3 zeros, 8 bytes none.
		put(new byte[3], 0, -b.length & 3);
	}

	/**
	 * Decodes a variable opaque written by enc_bytes.
	 * @param max the largest length allowed
	 */
	public byte[] dec_bytes(int max) throws XDRError {
		// The padding is read into a scratch array and dropped without checking that it is zero.
		byte[] b = new byte[dec_length(max)];
		get(b, 0, b.length);
		get(new byte[3], 0, -b.length & 3);
		return b;
	}

	/** Decodes a length and checks it against its bound. */
	int dec_length(int max) throws XDRError {
		int len = dec_int();
		// A negative length, from an int with its high bit set, is refused here before it can size
		// an array.
		if (len < 0 || len > max) {
			throw new XDRError("length " + len + " is over its bound " + max);
		}
		return len;
	}

	/**
	 * Encodes a string as an opaque of its UTF-8 bytes.
	 */
	public void enc_String(String s) throws XDRError {
		// The bound is on the UTF-8 byte count, not the char count; a null s throws
		// NullPointerException.
		enc_bytes(s.getBytes(StandardCharsets.UTF_8), Integer.MAX_VALUE);
	}

	/**
	 * Decodes a string written by enc_String.
	 */
	public String dec_String() throws XDRError {
		return new String(dec_bytes(Integer.MAX_VALUE), StandardCharsets.UTF_8);
	}

	/**
	 * Encodes an int array: its count, then the ints.
	 */
	public void enc_int_array(int[] a) throws XDRError {
		enc_int(a.length);
		for (int i : a) {
			enc_int(i);
		}
	}

	/**
	 * Decodes an int array written by enc_int_array.
	 */
	public int[] dec_int_array() throws XDRError {
		int[] a = new int[dec_length(Integer.MAX_VALUE)];
		for (int i = 0; i < a.length; i++) {
			a[i] = dec_int();
		}
		return a;
	}
}
