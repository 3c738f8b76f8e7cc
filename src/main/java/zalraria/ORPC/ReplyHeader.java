package zalraria.ORPC;

/**
 * ReplyHeader is the header of an RPC reply message; after decoding it the decoder is at the
 * result.
 *
 *<PRE>
 * xid, REPLY (1), reply_stat,
 *   MSG_ACCEPTED (0): verf, accept_stat, and low, high after PROG_MISMATCH (2)
 *   MSG_DENIED (1): reject_stat, then low, high after RPC_MISMATCH (0), else auth_stat
 * </PRE>
 */
public class ReplyHeader {

	/** transaction id */
	public int xid;
	/** 0 accepted, 1 denied */
	public int reply_stat;
	/** verifier of an accepted reply */
	public OpaAuth verf = new OpaAuth();
	/** 0 success, 1 PROG_UNAVAIL, 2 PROG_MISMATCH, 3 PROC_UNAVAIL, 4 GARBAGE_ARGS, 5 SYSTEM_ERR */
	public int accept_stat;
	/** 0 RPC_MISMATCH, 1 AUTH_ERROR */
	public int reject_stat;
	/** why the authentication was refused */
	public int auth_stat;
	/** lowest and highest version supported, after a mismatch */
	public int low, high;

	/**
	 * Makes an empty header for xdr to fill.
	 */
	public ReplyHeader() {
	}

	/**
	 * Decodes the header.
	 */
	public void xdr(XDR xdr) throws XDRError {
		xid = xdr.dec_int();
		// The second int must be REPLY (1); anything else is an XDRError, not an rpc_err.
		if (xdr.dec_int() != 1) {
			throw new XDRError("not an RPC reply");
		}
		reply_stat = xdr.dec_int();
		boolean mismatch;
		// Fields the taken branch does not reach keep their earlier values if this header is
		// decoded again.
		if (reply_stat == 0) {
			verf.xdr(xdr);
			accept_stat = xdr.dec_int();
			// Only PROG_MISMATCH (2) when accepted, or RPC_MISMATCH (0) when denied, carries low
			// and high.
			mismatch = accept_stat == 2;
		} else {
			reject_stat = xdr.dec_int();
			mismatch = reject_stat == 0;
			// An AUTH_ERROR carries auth_stat instead.
			if (!mismatch) {
				auth_stat = xdr.dec_int();
			}
		}
		if (mismatch) {
			low = xdr.dec_int();
			high = xdr.dec_int();
		}
	}
}
