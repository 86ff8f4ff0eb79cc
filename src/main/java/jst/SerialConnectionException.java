/*
 * Checked exception with an optional message for serial connection failures.
 */
package jst;

public class SerialConnectionException extends Exception {
	public SerialConnectionException(String m) {
		super(m);
	}

	public SerialConnectionException() {
	}

}
