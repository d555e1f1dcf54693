// Stand-in for Java Web Start's javax.jnlp.UnavailableServiceException, not the real thing.
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	public UnavailableServiceException(String message) {
		super(message);
	}
}
