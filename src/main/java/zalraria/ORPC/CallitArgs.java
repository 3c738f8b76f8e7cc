package zalraria.ORPC;

/**
 * CallitArgs holds the arguments of the portmapper's CALLIT (procedure 5): the program, version and
 * procedure to call, and the call's own arguments as an opaque.
 */
public class CallitArgs {

	int prog;
	int vers;
	int proc;
	XDT args;

	/**
	 * @param prog program number
	 * @param vers version number
	 * @param proc procedure number
	 * @param args arguments of that procedure
	 */
	public CallitArgs(int prog, int vers, int proc, XDT args) {
		this.prog = prog;
		this.vers = vers;
		this.proc = proc;
		this.args = args;
	}

	/**
	 * Encodes prog, vers, proc, then args as an opaque.
	 */
	public void xdr(XDR xdr) throws XDRError {
		xdr.enc_int(prog);
		xdr.enc_int(vers);
		xdr.enc_int(proc);
		// The args are encoded on their own first so they can go as a length-prefixed opaque; more
		// than UDPMSGSIZE bytes is an XDRError.
		XDRBuffer body = new XDRBuffer(ClientUDP.UDPMSGSIZE);
		args.xdr(body);
		xdr.enc_bytes(body.getdata(), ClientUDP.UDPMSGSIZE);
	}
}
