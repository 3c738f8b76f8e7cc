package zalraria.ORPC;

import java.util.Arrays;

/**
 * XDRBuffer is XDR over a byte array, for datagrams, credentials and HTTP bodies.
 */
public class XDRBuffer extends XDR {

	/**
	 * An empty array, so before create_encode or create_decode any non-empty put or get is an
	 * XDRError, not a NullPointerException.
	 */
	byte[] buf = new byte[0];
	/** next byte to write or read */
	int pos;

	/**
	 * Makes a codec with no buffer; create_encode or create_decode gives it one.
	 */
	public XDRBuffer() {
	}

	/**
	 * Makes a codec that encodes into a buffer of size bytes.
	 */
	public XDRBuffer(int size) {
		create_encode(size);
	}

	/**
	 * Starts encoding into a new buffer of size bytes; writing past it is an XDRError.
	 */
	public void create_encode(int size) {
		buf = new byte[size];
		pos = 0;
		xdr_op = 0;
	}

	/**
	 * Starts decoding data.
	 */
	public void create_decode(byte[] data) {
		// The array is used as given, not copied; the caller's later changes show in the decoding.
		buf = data;
		pos = 0;
		xdr_op = 1;
	}

	/**
	 * Returns the bytes encoded so far.
	 */
	public byte[] getdata() {
		// A copy trimmed to pos, so later writes do not change it.
		return Arrays.copyOf(buf, pos);
	}

	/**
	 * Goes back to the start of the buffer, so the next request overwrites the last.
	 */
	public void begin_record() {
		pos = 0;
	}

	void put(byte[] b, int off, int len) throws XDRError {
		// Comparing with buf.length - pos rather than pos + len keeps a large len from overflowing
		// int.
		if (len > buf.length - pos) {
			throw new XDRError("XDR buffer of " + buf.length + " bytes is full");
		}
		System.arraycopy(b, off, buf, pos, len);
		pos += len;
	}

	void get(byte[] b, int off, int len) throws XDRError {
		if (len > buf.length - pos) {
			throw new XDRError("XDR buffer of " + buf.length + " bytes ended");
		}
		System.arraycopy(buf, pos, b, off, len);
		pos += len;
	}
}
