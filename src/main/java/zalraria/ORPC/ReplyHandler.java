package zalraria.ORPC;

import java.net.InetAddress;

/**
 * ReplyHandler receives the replies of ClientUDP.broadcastCall.
 */
public interface ReplyHandler {

	/**
	 * @param from address the reply came from
	 * @param port port of the called program on that host
	 * @param result the decoded result
	 * @return true to take this reply and end the call
	 */
	boolean onReply(InetAddress from, int port, XDT result);
}
