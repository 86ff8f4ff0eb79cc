// Stands in for the Java Communications API (javax.comm).
package javax.comm;

import java.util.EventObject;

/**
 * Data has arrived at the port that is the source.
 */
public class SerialPortEvent extends EventObject {
	public SerialPortEvent(SerialPort source) {
		super(source);
	}
}
