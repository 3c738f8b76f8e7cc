package zalraria.ORPC;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * XDRIOStream decodes XDR read straight from an InputStream, with no record marks.
 */
public class XDRIOStream extends XDR {

	DataInputStream in;

	/**
	 * Decodes from in.
	 */
	public XDRIOStream(InputStream in) {
		this.in = new DataInputStream(in);
		xdr_op = 1;
	}

	void put(byte[] b, int off, int len) throws XDRError {
		throw new XDRError("XDRIOStream only decodes");
	}

	void get(byte[] b, int off, int len) throws XDRError {
		try {
			// readFully waits for all len bytes; a stream that ends early becomes an XDRError
			// wrapping EOFException.
			in.readFully(b, off, len);
		} catch (IOException e) {
			throw new XDRError(e);
		}
	}
}
