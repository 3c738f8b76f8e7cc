package zalraria.ORPC;

import java.net.InetAddress;

/**
 * Pmap is a portmapper mapping (program 100000, version 2, port 111).
 *
 *<PRE>
 * struct mapping { int prog; int vers; int prot; int port; };
 * </PRE>
 */
public class Pmap implements XDT {

	/** program number */
	public int prog;
	/** version number */
	public int vers;
	/** transport protocol, 6 TCP or 17 UDP */
	public int prot;
	/** port of the program */
	public int port;

	/**
	 * @param prog program number
	 * @param vers version number
	 * @param prot transport protocol, 6 TCP or 17 UDP
	 * @param port port of the program
	 */
	public Pmap(int prog, int vers, int prot, int port) {
		this.prog = prog;
		this.vers = vers;
		this.prot = prot;
		this.port = port;
	}

	public XDT Clone() {
		// Clone gives a zeroed mapping, not a copy of this one's fields.
		return new Pmap(0, 0, 0, 0);
	}

	public XDT[] getArray(int len) {
		return new Pmap[len];
	}

	/**
	 * Encodes or decodes the four ints of the mapping.
	 * @see XDT
	 */
	public void xdr(XDR xdr) throws XDRError {
		switch (xdr.xdr_op) {
			case 0: // encode
				xdr.enc_int(prog);
				xdr.enc_int(vers);
				xdr.enc_int(prot);
				xdr.enc_int(port);
				break;
			case 1: // decode
				prog = xdr.dec_int();
				vers = xdr.dec_int();
				prot = xdr.dec_int();
				port = xdr.dec_int();
				break;
			// Any other xdr_op writes nothing and leaves the fields untouched.
			default:
				break;
		}
	}

	/**
	 * Asks the portmapper of host, over UDP, for the port of this mapping's program, version and
	 * protocol (procedure 3, GETPORT).
	 * @return the port, 0 when not registered
	 */
	public int getPort(InetAddress host) throws rpc_err {
		// A one-element array lets the anonymous decoder hand back the port, since it can capture
		// only effectively final locals.
		final int[] found = new int[1];
		XDT result = new XDT() {
			public void xdr(XDR xdr) throws XDRError {
				found[0] = xdr.dec_int();
			}

			public XDT Clone() {
				return null;
			}

			public XDT[] getArray(int len) {
				return null;
			}
		};
		// The portmapper is always asked over UDP here, whatever protocol prot names.
		ClientUDP portmapper = new ClientUDP(host, 100000, 2, 111);
		try {
			portmapper.call(3, this, result);
		} finally {
			portmapper.close();
		}
		return found[0];
	}
}
