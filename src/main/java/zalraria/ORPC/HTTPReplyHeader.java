package zalraria.ORPC;

/**
 * HTTPReplyHeader is the header of an HTTP gateway's reply: the transaction id, then 0 for success
 * or the rpc_err code of the failure.
 */
public class HTTPReplyHeader {

	/** transaction id */
	public int xid;
	/** 0 success, else an rpc_err code */
	public int rpc_stat;

	/**
	 * Makes an empty header for xdr to fill.
	 */
	public HTTPReplyHeader() {
	}

	/**
	 * Decodes the header.
	 */
	public void xdr(XDR xdr) throws XDRError {
		xid = xdr.dec_int();
		// The decoder is left at whatever follows the status, for the caller to decode.
		rpc_stat = xdr.dec_int();
	}
}
