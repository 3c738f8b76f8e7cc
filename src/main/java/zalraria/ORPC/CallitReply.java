package zalraria.ORPC;

/**
 * CallitReply is the reply of the portmapper's CALLIT: the port of the called program, then its
 * result as an opaque.
 */
public class CallitReply {

	/** port of the called program */
	public int port;
	XDT result;

	/**
	 * @param result decodes the called procedure's result
	 */
	public CallitReply(XDT result) {
		this.result = result;
	}

	/**
	 * Decodes port, then the opaque result into result.
	 */
	public void xdr(XDR xdr) throws XDRError {
		port = xdr.dec_int();
		// The result decodes from its own buffer, so a result that reads short still leaves the
		// outer decoder after the whole opaque.
		XDRBuffer body = new XDRBuffer();
		body.create_decode(xdr.dec_bytes(ClientUDP.UDPMSGSIZE));
		result.xdr(body);
	}
}
