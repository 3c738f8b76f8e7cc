package zalraria.ORPC;

/**
 * CallHeader is the header of an RPC call message.
 *
 *<PRE>
 * xid, CALL (0), rpcvers (2), prog, vers, proc, cred, verf
 * </PRE>
 */
public class CallHeader {

	/** transaction id */
	public int xid;
	/** credential */
	public OpaAuth cred;
	/** verifier */
	public OpaAuth verf;
	int prog;
	int vers;
	int proc;

	/**
	 * @param xid transaction id
	 * @param prog program number
	 * @param vers version number
	 * @param proc procedure number
	 */
	public CallHeader(int xid, int prog, int vers, int proc) {
		this.xid = xid;
		this.prog = prog;
		this.vers = vers;
		this.proc = proc;
	}

	/**
	 * Encodes the header; cred and verf must be set first.
	 */
	public void xdr(XDR xdr) throws XDRError {
		xdr.enc_int(xid);
		// 0 marks a CALL and 2 is the RPC version, as in the layout above.
		xdr.enc_int(0);
		xdr.enc_int(2);
		xdr.enc_int(prog);
		xdr.enc_int(vers);
		xdr.enc_int(proc);
		// The constructor sets neither auth; a null cred or verf throws NullPointerException here.
		cred.xdr(xdr);
		verf.xdr(xdr);
	}
}
