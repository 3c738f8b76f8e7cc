package zalraria.ORPC;

/**
 * XDRError reports an XDR encode or decode fault: the buffer is full, the stream ended or failed,
 * or a length is over its bound.
 */
public class XDRError extends Exception {

	/**
	 * @param msg what went wrong
	 */
	public XDRError(String msg) {
		super(msg);
	}

	/**
	 * @param cause the I/O fault behind the error
	 */
	public XDRError(Exception cause) {
		// Wraps an IOException so codecs report stream faults as XDRError.
		super(cause);
	}
}
