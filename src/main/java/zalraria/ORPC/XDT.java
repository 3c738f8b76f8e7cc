package zalraria.ORPC;

/**
 * XDT is a type that encodes and decodes itself with XDR: call arguments, results and credentials.
 */
public interface XDT {

	/**
	 * Encodes this object when xdr.xdr_op is 0, decodes into it when it is 1.
	 */
	void xdr(XDR xdr) throws XDRError;

	/**
	 * Returns a new object of the same type.
	 */
	XDT Clone();

	/**
	 * Returns an array of this type with len elements.
	 */
	XDT[] getArray(int len);
}
