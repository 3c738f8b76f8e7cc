/*
 * Makes live calls to rpcbind on localhost:111 and to the HTTP gateway over TCP, UDP, broadcast,
 * HTTP and the generic client. Each test asserts either that the portmapper reports its own port,
 * 111, or the rpc_err code a refused call throws. No state is shared between tests: each builds
 * and uses its own clients.
 */
package zalraria.ORPC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/** The jobs against rpcbind on localhost:111 and the gateway that start.sh starts. */
public class ClientTest {

	/**
	 * The gateway URL takes its port from the GATEWAY_PORT environment variable, or 8111 when that
	 * is unset.
	 */
	static final String GATEWAY = "http://localhost:" + System.getenv().getOrDefault("GATEWAY_PORT", "8111") + "/";

	/** An int result, or an XDR bool. */
	static class IntResult implements XDT {
		/**
		 * Filled only by decoding: xdr reads one int whatever xdr_op is, so an IntResult can serve
		 * as a result but never as arguments.
		 */
		int value;

		public void xdr(XDR xdr) throws XDRError {
			value = xdr.dec_int();
		}

		public XDT Clone() {
			return new IntResult();
		}

		public XDT[] getArray(int len) {
			return new IntResult[len];
		}
	}

	/** Asks the portmapper behind client for its own port over TCP. */
	static int getPort(RPCClient client) throws rpc_err {
		IntResult result = new IntResult();
		// GETPORT (procedure 3) for program 100000 version 2 over TCP (6); the port field is 0 in
		// the query.
		client.call(3, new Pmap(100000, 2, 6, 0), result);
		return result.value;
	}

	static int errorOf(ThrowingRunnable call) {
		// Returns the clnt_stat code of the rpc_err the call throws, and fails the test if nothing
		// or another type is thrown.
		return assertThrows(rpc_err.class, call).error;
	}

	@Test
	public void tcpCallsGetThePort() throws Exception {
		assertEquals(111, getPort(new ClientTCP("localhost", 100000, 2, 111)));
		// Built without a port, so getserver_port reports the port the client looked up, which
		// must be 111.
		ClientTCP looked = new ClientTCP("localhost", 100000, 2);
		assertEquals(111, looked.getserver_port());
		assertEquals(111, getPort(looked));
		assertEquals(111, getPort(new ClientTCP(new Socket("localhost", 111), 100000, 2)));
	}

	@Test
	public void tcpAsyncCallGetsThePort() throws Exception {
		ClientTCP client = new ClientTCP("localhost", 100000, 2, 111);
		IntResult result = new IntResult();
		// Asking for a result before any asynchronous call fails with code 4, "can't receive".
		assertEquals(4, errorOf(() -> client.tcp_async_get_result(3, result)));
		client.tcp_async_call(3, new Pmap(100000, 2, 6, 0));
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 seconds; the result is then fetched whether or not it was
		// reported ready.
		while (!client.tcpCallResultReady() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		client.tcp_async_get_result(3, result);
		assertEquals(111, result.value);
	}

	@Test
	public void udpCallGetsThePortOrTimesOut() throws Exception {
		assertEquals(111, getPort(new ClientUDP("localhost", 100000, 2)));
		try (DatagramSocket silent = new DatagramSocket()) {
			// Nothing reads from silent, so a call to its port never gets a reply.
			ClientUDP client = new ClientUDP("localhost", 100000, 2, silent.getLocalPort());
			client.setTimeout(1500);
			client.setRetryTimeout(500);
			long start = System.currentTimeMillis();
			// The total time-out of 1500 ms, not the 500 ms retry interval, bounds the call, which
			// throws 5, "timed out", within 1400 to 3000 ms.
			assertEquals(5, errorOf(client::call_proc0));
			long took = System.currentTimeMillis() - start;
			assertTrue("took " + took, took >= 1400 && took < 3000);
		}
	}

	@Test
	public void portmapperFindsWhatIsSetAndNotWhatIsUnset() throws Exception {
		// A program number that this test registers and unregisters itself.
		int prog = 0x2f00cafe;
		ClientUDP portmapper = new ClientUDP("localhost", 100000, 2, 111);
		IntResult done = new IntResult();
		try (DatagramSocket server = new DatagramSocket()) {
			// SET (procedure 1) maps version 1 over UDP (17) to the silent socket's port; the bool
			// reply 1 means it was accepted.
			portmapper.call(1, new Pmap(prog, 1, 17, server.getLocalPort()), done);
			assertEquals(1, done.value);
			try {
				assertEquals(server.getLocalPort(), new ClientUDP("localhost", prog, 1).getserver_port());
			} finally {
				// UNSET (procedure 2) runs in finally, so the mapping is removed even when the
				// lookup assertion fails.
				portmapper.call(2, new Pmap(prog, 1, 17, 0), done);
			}
		}
		// Once the mapping is unset, a client that looks up its port fails with 15, "program not
		// registered".
		assertEquals(15, errorOf(() -> new ClientUDP("localhost", prog, 1)));

		ClientTCP client = new ClientTCP("localhost", 100000, 2, 111);
		client.setServer("localhost", 6);
		assertEquals(111, getPort(client));
	}

	@Test
	public void callitForwardsThroughThePortmapper() throws Exception {
		IntResult result = new IntResult();
		Object[] reply = new Object[2];
		// The handler records the sender and the called program's port; returning true takes this
		// first reply and ends the call.
		boolean taken = new ClientUDP().broadcastCall("localhost", 100000, 2, 3, new Pmap(100000, 2, 6, 0), result,
			(from, port, res) -> {
				reply[0] = from;
				reply[1] = port;
				return true;
			});
		assertTrue(taken);
		assertEquals(InetAddress.getByName("127.0.0.1"), reply[0]);
		assertEquals(111, reply[1]);
		assertEquals(111, result.value);

		// A Pmap expects four ints where GETPORT returns one, so decoding the result fails with 2,
		// "can't decode result".
		assertEquals(2, errorOf(() -> new ClientUDP().broadcastCall("localhost", 100000, 2, 3, new Pmap(100000, 2, 6, 0),
			new Pmap(0, 0, 0, 0), null)));

		// rpcbind refuses 17 gids: the refusal is no reply, so the wait goes on until close ends it
		ClientUDP refused = new ClientUDP();
		refused.setAuth(new AuthUnix("client1", 1000, 1000, new int[17]));
		// Closes the socket after one second, so the blocked receive fails with code 4.
		new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			refused.close();
		}).start();
		assertEquals(4, errorOf(() -> refused.broadcastCall("localhost", 100000, 2, 3, new Pmap(100000, 2, 6, 0), result,
			(from, port, res) -> true)));
	}

	@Test
	public void authUnixIsAcceptedUnlessItHasTooManyGids() throws Exception {
		AuthUnix auth = new AuthUnix("client1", 1000, 1000, new int[] { 1000, 27 });
		for (RPCClient client : new RPCClient[] { new ClientTCP("localhost", 100000, 2, 111),
				new ClientUDP("localhost", 100000, 2, 111) }) {
			client.setAuth(auth);
			client.call_proc0();
		}
		ClientTCP client = new ClientTCP("localhost", 100000, 2, 111);
		client.setAuth(new AuthUnix("client1", 1000, 1000, new int[17]));
		// Over TCP the same 17-gid refusal arrives as an AUTH_ERROR reply, giving code 7.
		assertEquals(7, errorOf(client::call_proc0));

		AuthUnix received = new AuthUnix("", 0, 0, new int[0]);
		// Decoding the credential that auth encoded overwrites each of received's empty fields.
		received.setCred(auth.getCred());
		assertEquals("client1", received.machname);
		assertEquals(1000, received.uid);
		assertEquals(1000, received.gid);
		assertArrayEquals(new int[] { 1000, 27 }, received.gids);
	}

	@Test
	public void refusalsBecomeTheirErrors() {
		// Portmapper version 9 gives 9 (version mismatch), procedure 99 gives 10 (procedure
		// unavailable) and program 100001 on port 111 gives 8 (program unavailable).
		assertEquals(9, errorOf(() -> getPort(new ClientTCP("localhost", 100000, 9, 111))));
		assertEquals(10, errorOf(() -> new ClientTCP("localhost", 100000, 2, 111).call(99, RPCClient.VOID, RPCClient.VOID)));
		assertEquals(8, errorOf(() -> getPort(new ClientTCP("localhost", 100001, 2, 111))));
	}

	@Test
	public void genericClientPicksTheTransportByName() throws Exception {
		InetAddress local = InetAddress.getByName("localhost");
		for (String transport : new String[] { "TCP", "udp" }) {
			// The three constructors take their arguments in different orders, and the third takes
			// no port; "TCP" and "udp" show that case does not matter in the transport name.
			for (ClientGeneric client : new ClientGeneric[] { new ClientGeneric(local, 100000, 2, 111, transport),
					new ClientGeneric("localhost", transport, 111, 100000, 2),
					new ClientGeneric("localhost", 100000, 2, transport) }) {
				IntResult result = new IntResult();
				client.call(3, new Pmap(100000, 2, 6, 0), result);
				assertEquals(111, result.value);
				AuthUnix auth = new AuthUnix("client1", 1000, 1000, new int[0]);
				client.setAuth(auth);
				assertSame(auth, client.getClient().getAuth());
				client.setTimeout(4000);
				assertEquals(4000, client.getClient().timeout);
				client.close();
				// After close, connect must reopen the transport so that procedure 0 can still be
				// called.
				assertTrue(client.connect());
				client.call_proc0();
			}
		}
		// These three constructors refuse "http" and "sctp" with 17, "unknown protocol"; only the
		// URL form below accepts "http".
		assertEquals(17, errorOf(() -> new ClientGeneric(local, 100000, 2, 111, "http")));
		assertEquals(17, errorOf(() -> new ClientGeneric("localhost", "http", 111, 100000, 2)));
		assertEquals(17, errorOf(() -> new ClientGeneric("localhost", 100000, 2, "sctp")));
	}

	@Test
	public void httpCallGoesThroughTheGateway() throws Exception {
		ClientHTTP client = new ClientHTTP(GATEWAY, 100000, 2);
		// setServer names the host and port to which the gateway forwards the call.
		client.setServer("localhost", 111);
		assertEquals(111, getPort(client));
		ClientGeneric generic = new ClientGeneric(GATEWAY, 100000, 2, "http");
		generic.setServer("localhost", 111);
		assertEquals(111, getPort(generic.getClient()));
	}

	@Test
	public void httpRefusalsAreErrors() throws Exception {
		ClientHTTP client = new ClientHTTP(GATEWAY, 100000, 2);
		// With no server set, the call must throw; its code is not checked.
		errorOf(client::call_proc0);
		client.setServer("localhost", 111);
		assertEquals(10, errorOf(() -> client.call(99, RPCClient.VOID, RPCClient.VOID)));
	}
}
