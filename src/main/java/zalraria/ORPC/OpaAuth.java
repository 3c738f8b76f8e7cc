package zalraria.ORPC;

/**
 *
 * OpaAuth is the opaque authentication structure of RPC.
 *
 *<PRE>
 * struct opaque_auth {
 * int oa_flavor;
 * bytes oa_data<65535>;
 * };
 * </PRE>
 *
*/

public class OpaAuth implements XDT {
	/*Authentication flavor */
	public int oa_flavor; 
	/*Opaque authentication stamp */
	public byte[] oa_data;

	/**
	 * Follows oa_data's length after construction or decoding; assigning oa_data directly does not
	 * update it.
	 */
	public int oa_length = 0;

	public OpaAuth(){
		oa_flavor=0;
		// An empty body lets an OpaAuth with no data still encode as a flavor and a zero length.
		oa_data=new byte[0];
		oa_length = 0;
	}
	
	public OpaAuth(int oa_flavor, byte[] oa_data){
		
		this.oa_flavor = oa_flavor;
		this.oa_data = oa_data;
		// A null oa_data throws NullPointerException here.
		oa_length = oa_data.length;
	}

	public XDT Clone(){
		return new OpaAuth();
	}

	public XDT[] getArray(int len){
		return new OpaAuth[len];
	}

	/**
	* OpaAuth XDR encodes and decodes Opaque authentication stamp
	* @see XDT
	*/
	public void xdr(XDR xdr) throws XDRError {

			switch (xdr.xdr_op){
				case 0: // encode
					xdr.enc_int(oa_flavor);
					// The body is limited to 65535 bytes both when encoding and when decoding.
					xdr.enc_bytes(oa_data, 65535);
					break;
				case 1: // decode
					oa_flavor=xdr.dec_int();
					oa_data=xdr.dec_bytes(65535);
					oa_length = oa_data.length;
					break;
				default:
					break;
			}
	}
}
