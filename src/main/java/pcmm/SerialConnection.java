package pcmm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The line to the PCMM module. The module's replies:
 * <ul>
 * <li>Each reply is one ASCII line ending in "\r\n"; the reader ignores '\r'. Numbers are decimal.
 * <li>'L' locks: the module forgets an earlier unlock. 'l' and four key bytes (most significant
 * first) unlock: reply "1" when the key is the module's serial number, "0" when not. While locked,
 * the module ignores every byte but 'L' and 'l'.
 * <li>'s' starts the module's clock from 0 at 9765.625 ticks a second and runs its queued switch
 * times; 't' stops the clock. 'g' replies the clock in ticks.
 * <li>'O' and four bytes (ticks, most significant first) queue a switch-on time; 'F' and four bytes
 * queue a switch-off time. Reply: how many times of that kind are queued.
 * <li>'p' and two bytes (most significant first) set the PWM value. '6' is taken without a reply.
 * <li>'w' replies one A/D reading.
 * <li>'r' resets: the module stops its clock, empties its queues and locks, and its boot loader
 * takes over: 'i' bytes are passed over; 'f' starts a firmware image in S-record text, one record a
 * line, up to and including the first S5 to S9 record; after it the module runs as before, locked.
 * </ul>
 */
public class SerialConnection {
	public enum ReceiveMode { UNLOCK, TIME, ON_TIME, OFF_TIME }

	// The module's clock ticks a second.
	private static final double TICKS = 9765.625;

	public OutputStream os;

	private jst.SerialConnection line;
	private ReceiveMode mode;
	private volatile boolean waitForData = false;
	private boolean unlocked = false;
	private double time = 0;
	private StringBuilder reply = new StringBuilder();

	/**
	 * The owner is not used.
	 */
	public SerialConnection(SerialTerminal owner, SerialParameters parameters) {
		line = new jst.SerialConnection(null, parameters, null, null, null, null) {
			protected void received(byte[] b, int n) {
				for (int i = 0; i < n; i++) {
					if (!waitForData || b[i] == '\r')
						continue;
					if (b[i] == '\n')
						replied(reply.toString());
					else
						reply.append((char) b[i]);
				}
			}
		};
	}

	public void openConnection() throws SerialConnectionException {
		try {
			line.openConnection();
		} catch (jst.SerialConnectionException e) {
			throw new SerialConnectionException(e.getMessage());
		}
		os = line.os;
	}

	public void setConnectionParameters() throws SerialConnectionException {
		try {
			line.setConnectionParameters();
		} catch (jst.SerialConnectionException e) {
			throw new SerialConnectionException(e.getMessage());
		}
	}

	public void closeConnection() {
		line.closeConnection();
	}

	public boolean isOpen() {
		return line.isOpen();
	}

	/**
	 * Readies the receiver for the reply to what the caller sends next.
	 */
	public void startReceive(ReceiveMode mode) {
		this.mode = mode;
		reply.setLength(0);
		waitForData = true;
	}

	/**
	 * Queues a switch-on or switch-off time; false, and nothing sent, while an earlier reply is
	 * still awaited.
	 */
	public boolean startReceive(ReceiveMode mode, double seconds) throws IOException {
		if (waitForData)
			return false;
		startReceive(mode);
		long ticks = (long) (seconds * TICKS);
		os.write(mode == ReceiveMode.ON_TIME ? 'O' : 'F');
		os.write((int) (ticks >> 24));
		os.write((int) (ticks >> 16));
		os.write((int) (ticks >> 8));
		os.write((int) (ticks & 0xff));
		return true;
	}

	private void replied(String text) {
		if (mode == ReceiveMode.UNLOCK)
			unlocked = text.equals("1");
		if (mode == ReceiveMode.TIME)
			time = Long.parseLong(text) / TICKS;
		waitForData = false;
	}

	public boolean isWaitForData() {
		return waitForData;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * The last time read, in seconds.
	 */
	public double getTime() {
		return time;
	}
}
