/*
 * Maps each account provider to the integer code sent as the provider field of sign-in request
 * bodies.
 */
package mobi.ixvolio.superarrow.core.util;

public enum AccountProvider {
	IXVOLIO(0),
	FACEBOOK(2), 
	GOOGLE_PLUS(4),
	DEVICE(6),
	EMAIL(1),
	TOKEN(5);
	
	private final int mappingInt;
	
	private AccountProvider(int i) {
		this.mappingInt = i;
	}
	
	public int getValue() {
		return this.mappingInt;
	}
}
