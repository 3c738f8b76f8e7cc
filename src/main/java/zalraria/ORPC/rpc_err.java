package zalraria.ORPC;

/**
 * rpc_err reports a failed RPC call; error holds its clnt_stat code.
 */
public class rpc_err extends Exception {

	/**
	 * Indexed by clnt_stat code, so entries must stay in code order: 5 is time-out, 15 not
	 * registered, 17 unknown protocol.
	 */
	static final String[] MESSAGES = { "success", "can't encode arguments", "can't decode result",
		"can't send", "can't receive", "timed out", "RPC version mismatch", "authentication error",
		"program unavailable", "program version mismatch", "procedure unavailable",
		"server can't decode arguments", "system error", "unknown host", "portmapper failure",
		"program not registered", "failed", "unknown protocol" };

	/** The clnt_stat code of the failure. */
	public int error;

	/**
	 * @param code clnt_stat code
	 * @param cause the fault behind the error, or null
	 */
	public rpc_err(int code, Exception cause) {
		// A code from a gateway's reply may be one this library does not know.
		super("RPC error " + code + ": "
			+ (code >= 0 && code < MESSAGES.length ? MESSAGES[code] : "unknown"), cause);
		// The raw code is kept even when it has no message.
		error = code;
	}
}
