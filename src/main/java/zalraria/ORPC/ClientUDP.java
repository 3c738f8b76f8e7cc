package zalraria.ORPC;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * ClientUDP provides UDP based RPC transport layer.
 */

public class ClientUDP extends InetRPCClient {
 
	public ClientUDP() {
		// 17 is the IP protocol number for UDP.
		protocol = 17; connected = false;
	}

    /**
	* public constructor.
	* @param inetAddr 
	* @param prog
	* @param vers
	* @param serverPort
    * */
    public ClientUDP(InetAddress inetAddr, int prog, int vers, int serverPort) throws rpc_err {
       // A port of 0 or less makes the superclass ask the portmapper for it.
       super(inetAddr, 17, serverPort, prog, vers);
    }


	/**
	* public constructor, looks the server port up at the portmapper
	* @param inetAddr
	* @param prog
	* @param vers
    * */
    public ClientUDP(InetAddress inetAddr, int prog, int vers) throws rpc_err {
       set(inetAddr, 17, prog, vers);
    }

	/**
	* public constructor
	* @param host
	* @param prog
	* @param vers
	* @param serverPort
	* @see InetRPCClient#InetRPCClient(String, int, int, int, int)
    * */ 
    public ClientUDP(String host, int prog, int vers, int serverPort) throws rpc_err {
       super(host, 17, serverPort, prog, vers);
    }
 
	/**
	* public constructor
	* @param host
	* @param prog
	* @param vers
	* @see InetRPCClient#InetRPCClient(String, int, int, int, int)
    * */ 
    public ClientUDP(String host, int prog, int vers) throws rpc_err {
       super(host, 17, 0, prog, vers);
    }


	// wait for a reply in milliseconds before the request is sent again
	int retryTimeout = 5000;

	/**
	 * Values of 0 or less are ignored; the previous timeout is always returned.
	 */
	public int setRetryTimeout(int millis) {
		int prev = retryTimeout;
		if (millis > 0) {
			retryTimeout = millis;
		}
		return prev;
	}

	DatagramSocket socket;
    DatagramPacket sendPacket;
    DatagramPacket recvPacket;
	XDRBuffer encoder;
	XDRBuffer decoder;

	/**
	 * Requests and replies must fit in 8800 bytes; a longer datagram is cut off when it is
	 * received.
	 */
	static final int UDPMSGSIZE = 8800;
	
    synchronized public boolean connect() throws rpc_err {
        // A second connect keeps the existing socket and returns false.
        if (connected) return false;
        try {
            socket = new DatagramSocket();
			recvPacket = new DatagramPacket(new byte [UDPMSGSIZE], UDPMSGSIZE);
            sendPacket = new DatagramPacket(new byte [UDPMSGSIZE], UDPMSGSIZE, address, port);
        } catch (IOException e) {
            throw new rpc_err(12, e);
        }
		decoder = new XDRBuffer();
        encoder = new XDRBuffer(UDPMSGSIZE);
		encoder.create_encode(UDPMSGSIZE);
        connected = true;
        return true;
    }


    synchronized public void call(int rpcProcedure, XDT dataSent, XDT dataReceived) throws rpc_err {

		CallHeader hdr = new CallHeader(next_xid(), prognum, versnum, rpcProcedure);

        byte data[] = null;
		try {
            encoder.begin_record();
			hdr.cred = cl_auth.getCred();
			hdr.verf = cl_auth.getVerf();
			hdr.xdr(encoder);
            dataSent.xdr(encoder);
			data = encoder.getdata();
        } catch (XDRError e) {
            throw new rpc_err(1, e);
        }
         
		ReplyHeader replyhdr = new ReplyHeader();

		long startTimeMs = System.currentTimeMillis();
		boolean replied = false;
		
		// Resends until a valid reply arrives or timeout milliseconds have passed since the first
		// send; each wait lasts retryTimeout. With timeout 25000 and retryTimeout 5000 that gives
		// about five tries.
		while ( System.currentTimeMillis() - startTimeMs < timeout  && (!replied))
		{
        	try { 
				socket.setSoTimeout(retryTimeout);
            	sendPacket.setData(data);
            	socket.send(sendPacket);
        	} catch (BindException e) { 
				// A BindException while sending skips this round and sends again, still bounded by
				// the total timeout.
				continue;
        	} catch (IOException e) {
				throw new rpc_err(3, e);
			}

			try { 
					// A new buffer for each receive, so a shorter reply does not keep stale bytes
					// from an earlier one.
					recvPacket = new DatagramPacket(new byte [UDPMSGSIZE], UDPMSGSIZE);
					socket.receive(recvPacket);

					decoder.create_decode(recvPacket.getData());
					replyhdr.xdr(decoder);

					replied = false;
					// a rejected reply is dropped and the request is sent again
					try {
						check_reply(replyhdr, hdr.xid);
						replied = true;
					}
					catch (rpc_err e) {
					}
			}
			catch (InterruptedIOException e) {
					// A receive timeout only ends this round; the loop condition decides whether
					// to send again.
					continue;
			}
			catch (IOException e) {
				throw new rpc_err(4, e);
			}
			catch (XDRError e) {
				throw new rpc_err(4, e);
			}
		}

		if (!replied) {
			// Code 5 means no valid reply came within the total timeout.
			throw new rpc_err(5, null);
		}

		try { 
			// The decoder still points just past the reply header, so the result is read from the
			// same datagram.
			dataReceived.xdr(decoder); 
		}
		catch (XDRError e) {
			throw new rpc_err(2, e);
         }
	}


	/**
	* broadcastCall calls a procedure through the portmapper's CALLIT procedure.
	* @param host target host, null broadcasts to the whole LAN
	* @param prog program number
	* @param vers version number
	* @param ProcNum procedure number
	* @param args call arguments
	* @param result reply result
	* @param aHandler response handler, called for each reply until it returns true
	* @return true when a reply was taken, false when no retries are left
    * */
	public boolean broadcastCall(
		String host,
		int prog, int vers, 
		int ProcNum, 
		XDT args, 
		XDT result, 
		ReplyHandler aHandler) throws rpc_err {

		try {
			String host2 = host;
			if (host2 == null)
				host2 = "255.255.255.255";
          	// This replaces the client's own address, so later calls on this object also go to the
          	// broadcast target.
          	address = InetAddress.getByName(host2);
		}
		catch (UnknownHostException e) {
           	throw new rpc_err(13, e);
		}

		// Port 111, program 100000 and version 2 address the portmapper; procedure 5 below is
		// CALLIT.
		port = 111;
		prognum = 100000;
		versnum  =2;
		// Closing the old socket clears the connected flag, so connect opens a new socket aimed at
		// the new address.
		close();
		connect();

		// call body
		CallitArgs callBody = new CallitArgs(prog, vers, ProcNum, args);
		// reply
		CallitReply reply = new CallitReply(result);
		// message in sending
		ReplyHeader replyhdr =new ReplyHeader();
		CallHeader hdr = new CallHeader(next_xid(), prognum, versnum, 5);

        byte data[] = null;
		try {
            encoder.begin_record();
			hdr.cred = cl_auth.getCred();
			hdr.verf = cl_auth.getVerf();
			hdr.xdr(encoder);
            callBody.xdr(encoder);
			data = encoder.getdata();
        } catch (XDRError e) {
            throw new rpc_err(1, e);
        }
      
		// Waits 4, 6, 8, 10, 12 and 14 seconds before giving up: six sends, each followed by a
		// longer wait.
		int retryMsec = 4000;

		while (true) {
			if (retryMsec > 14000) {
				// no more
				return false;
			}

			try { 
            	sendPacket.setData(data);
            	socket.send(sendPacket);
        	} catch (IOException e) {
				throw new rpc_err(3, e);
			}
			for (;;) {
			try { 
				socket.setSoTimeout(retryMsec);
				// Waiting goes on for more replies to the same send until the handler accepts one
				// or a timeout forces a resend.
				socket.receive(recvPacket);

				decoder.create_decode(recvPacket.getData());
				replyhdr.xdr(decoder);
				// A rejected reply, or one to another call, is skipped and waiting goes on.
				check_reply(replyhdr, hdr.xid);
			}
			catch (InterruptedIOException e) {
				// send again and wait longer
				retryMsec += 2000;
				break;
			}
			catch (IOException e) {
				throw new rpc_err(4, e);
			}
			catch (XDRError e) {
				throw new rpc_err(4, e);
			}
			catch (rpc_err e) {
				continue;
			}

			try {
				// A body that can't be decoded is error 2, as in call.
				reply.xdr(decoder);
			}
            catch (XDRError e) {
				throw new rpc_err(2, e);
     		}

			// With no handler the first reply received is taken.
			if (aHandler == null) 
				return true;

			if(aHandler.onReply(recvPacket.getAddress(), reply.port, result)) {
					return true;
			}
			}		// for (;;)
       		
		}
	}
     
	/**
	* close method closes the socket connection 
   */
    public boolean close() {
        connected=false;
		// The socket is still null if connect was never called.
		if (socket != null) socket.close();
        return true;
	}

}
