// Stands in for the Java Communications API (javax.comm).
package javax.comm;

public class PortInUseException extends Exception {
	public PortInUseException(String message) {
		super(message);
	}
}
