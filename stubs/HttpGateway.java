/*
 * Stand-in for the HTTP gateway that ClientHTTP posts to; the gateway is not part of this library
 * and no package serves one. It forwards each call as an ONC RPC call (AUTH_NONE, record-marked)
 * over TCP to the host and port in the call header and answers with the reply.
 *
 * Run: java stubs/HttpGateway.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HttpGateway {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", HttpGateway::handle);
		server.start();
	}

	// Request: length, then host, prog, vers, port, proc, timeout, xid and the arguments.
	// Reply: xid, 0 or an rpc_err code, then on success the result.
	static void handle(HttpExchange exchange) throws IOException {
		DataInputStream request = new DataInputStream(exchange.getRequestBody());
		byte[] body = new byte[request.readInt()];
		request.readFully(body);
		DataInputStream header = new DataInputStream(new java.io.ByteArrayInputStream(body));
		byte[] host = new byte[header.readInt()];
		header.readFully(host);
		header.skipBytes(-host.length & 3);
		int prog = header.readInt(), vers = header.readInt(), port = header.readInt();
		int proc = header.readInt(), timeout = header.readInt(), xid = header.readInt();
		byte[] arguments = header.readAllBytes();

		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream reply = new DataOutputStream(answer);
		reply.writeInt(xid);
		int code = 12;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(new String(host, "UTF-8"), port), timeout);
			socket.setSoTimeout(timeout);
			code = 3;
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(0x80000000 | (40 + arguments.length));
			// xid, CALL, RPC version 2, prog, vers, proc, AUTH_NONE credential and verifier
			for (int i : new int[] { xid, 0, 2, prog, vers, proc, 0, 0, 0, 0 }) {
				out.writeInt(i);
			}
			out.write(arguments);
			out.flush();
			code = 4;
			DataInputStream in = new DataInputStream(socket.getInputStream());
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			int mark;
			do {
				mark = in.readInt();
				byte[] fragment = new byte[mark & 0x7fffffff];
				in.readFully(fragment);
				record.write(fragment);
			} while (mark >= 0);
			DataInputStream result = new DataInputStream(new java.io.ByteArrayInputStream(record.toByteArray()));
			result.skipBytes(8); // xid, REPLY
			if (result.readInt() != 0) {
				code = result.readInt() == 0 ? 6 : 7;
			} else {
				result.readInt(); // verifier flavor
				result.skipBytes(result.readInt() + 3 & ~3);
				int accept = result.readInt();
				code = accept == 0 ? 0 : accept < 5 ? accept + 7 : 12;
			}
			reply.writeInt(code);
			if (code == 0) {
				reply.write(result.readAllBytes());
			}
		} catch (IOException e) {
			reply.writeInt(code);
		}
		exchange.sendResponseHeaders(200, answer.size());
		exchange.getResponseBody().write(answer.toByteArray());
		exchange.close();
	}
}
