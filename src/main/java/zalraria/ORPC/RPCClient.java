package zalraria.ORPC;

/**
 * RPCClient is the base of the transports: it holds the program, version, time-out and
 * authentication of the calls, and checks their replies.
 *
 * @see ClientTCP
 * @see ClientUDP
 * @see ClientHTTP
 */
public abstract class RPCClient {

	/** program number */
	int prognum;
	/** version number */
	int versnum;
	/** transport protocol (6 TCP, 17 UDP); for ClientHTTP the target port */
	int protocol;
	/** time-out in milliseconds */
	int timeout = 25000;
	/** whether the transport is connected */
	boolean connected;
	/** authentication used by the calls */
	Auth cl_auth = new Auth();
	/** last transaction id handed out */
	int xid;

	/** Encodes and decodes nothing: the arguments and result of procedure 0. */
	static final XDT VOID = new XDT() {
		public void xdr(XDR xdr) {
		}

		public XDT Clone() {
			// VOID holds no state, so Clone can hand back the same instance.
			return this;
		}

		public XDT[] getArray(int len) {
			return new XDT[len];
		}
	};

	/**
	 * Calls procedure rpcProcedure with dataSent as arguments, decoding its result into
	 * dataReceived.
	 */
	public abstract void call(int rpcProcedure, XDT dataSent, XDT dataReceived) throws rpc_err;

	/**
	 * Opens the transport.
	 */
	public abstract boolean connect() throws rpc_err;

	/**
	 * Closes the transport.
	 */
	public abstract boolean close();

	/**
	 * Points the client at another server.
	 */
	public abstract void setServer(String host, int port) throws rpc_err;

	/**
	 * Calls procedure 0, which takes no arguments and returns no result.
	 */
	public void call_proc0() throws rpc_err {
		call(0, VOID, VOID);
	}

	/**
	 * Sets the authentication used by the calls.
	 */
	public void setAuth(Auth auth) {
		cl_auth = auth;
	}

	/**
	 * Returns the authentication used by the calls.
	 */
	public Auth getAuth() {
		return cl_auth;
	}

	/**
	 * Sets the time-out of a call in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Seeds the transaction ids from the clock, so a new client does not reuse an old one's. */
	void init_xid() {
		// The cast keeps the low 32 bits of the millisecond clock, so the seed wraps about every
		// 49.7 days and may be negative.
		xid = (int) System.currentTimeMillis();
	}

	/** Returns the next transaction id. */
	int next_xid() {
		// Pre-increment, so the seed itself is never sent; after Integer.MAX_VALUE the ids wrap to
		// Integer.MIN_VALUE.
		return ++xid;
	}

	/**
	 * Returns quietly only for the accepted, successful reply to xid; else throws the rpc_err
	 * that tells why the call failed.
	 */
	void check_reply(ReplyHeader reply, int xid) throws rpc_err {
		// Every path but success ends in one rpc_err with a clnt_stat code; for example
		// PROC_UNAVAIL (3) becomes 10, and SYSTEM_ERR (5) or any unknown accept_stat becomes 12.
		int code;
		// The xid is checked first, so a stale reply is code 16 whatever its status says.
		if (reply.xid != xid) {
			code = 16;
		} else if (reply.reply_stat != 0) {
			// MSG_DENIED: RPC_MISMATCH or AUTH_ERROR
			code = reply.reject_stat == 0 ? 6 : 7;
		} else if (reply.accept_stat == 0) {
			return;
		} else {
			// PROG_UNAVAIL, PROG_MISMATCH, PROC_UNAVAIL and GARBAGE_ARGS are 8 to 11; the rest is
			// a system error.
			code = reply.accept_stat > 0 && reply.accept_stat < 5 ? reply.accept_stat + 7 : 12;
		}
		throw new rpc_err(code, null);
	}
}
