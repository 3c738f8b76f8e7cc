/*
 * Asks a host's portmapper, over the transport named, for the port of a program and version, and
 * prints it (0 when not registered).
 *
 * Run: java -cp target/classes examples/GetPort.java HOST tcp|udp PROG VERS
 */

import zalraria.ORPC.ClientGeneric;
import zalraria.ORPC.Pmap;
import zalraria.ORPC.XDR;
import zalraria.ORPC.XDRError;
import zalraria.ORPC.XDT;

public class GetPort {

	/** The portmapper's answer: one int. */
	static class Port implements XDT {
		int port;

		public void xdr(XDR xdr) throws XDRError {
			port = xdr.dec_int();
		}

		public XDT Clone() {
			return new Port();
		}

		public XDT[] getArray(int len) {
			return new Port[len];
		}
	}

	public static void main(String[] args) throws Exception {
		String transport = args[1];
		// Program 100000 version 2 on port 111 is the portmapper itself.
		ClientGeneric portmapper = new ClientGeneric(args[0], transport, 111, 100000, 2);
		Port answer = new Port();
		// Pmap's prot takes the IP protocol number: 6 for tcp, and 17 for any other name, udp
		// included.
		int protocol = transport.equalsIgnoreCase("tcp") ? 6 : 17;
		// Procedure 3 is GETPORT; the query's port field is sent as 0.
		portmapper.call(3, new Pmap(Integer.parseInt(args[2]), Integer.parseInt(args[3]), protocol, 0), answer);
		portmapper.close();
		System.out.println(answer.port);
	}
}
