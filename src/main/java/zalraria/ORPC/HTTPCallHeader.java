package zalraria.ORPC;

/**
 * HTTPCallHeader is the header of a call sent to an HTTP gateway: the server to forward it to, the
 * call, its time-out and its transaction id.
 *
 *<PRE>
 * string host; int prog; int vers; int port; int proc; int timeout; int xid;
 * </PRE>
 */
public class HTTPCallHeader {

	String host;
	int prog;
	int vers;
	int port;
	int proc;
	int timeout;
	/** transaction id */
	public int xid;

	/**
	 * @param host server the gateway forwards to, null for none
	 * @param prog program number
	 * @param vers version number
	 * @param port server port
	 * @param proc procedure number
	 * @param timeout time-out in milliseconds
	 * @param xid transaction id
	 */
	public HTTPCallHeader(String host, int prog, int vers, int port, int proc, int timeout, int xid) {
		this.host = host;
		this.prog = prog;
		this.vers = vers;
		this.port = port;
		this.proc = proc;
		this.timeout = timeout;
		this.xid = xid;
	}

	/**
	 * Encodes the header, a null host as an empty string.
	 */
	public void xdr(XDR xdr) throws XDRError {
		xdr.enc_String(host == null ? "" : host);
		// These ints must stay in the order of the layout above, because the gateway reads them
		// back by position with nothing to tell them apart; timeout goes in milliseconds as given.
		xdr.enc_int(prog);
		xdr.enc_int(vers);
		xdr.enc_int(port);
		xdr.enc_int(proc);
		xdr.enc_int(timeout);
		xdr.enc_int(xid);
	}
}
