package pcmmstub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A plain stand-in for the PCMM module, a device. It opens the module's end of a virtual serial
 * line (stubs/pcmm-module starts one), answers as pcmm.SerialConnection's class comment states,
 * and prints a line for each command that it takes. Usage: PcmmModule DEVICE SERIAL
 */
public class PcmmModule {
	// The clock's ticks a second.
	private static final double TICKS = 9765.625;

	private InputStream in;
	private OutputStream out;
	private long serial;
	private long born = System.nanoTime();
	private boolean locked = true;
	private boolean bootLoader = false;
	private long clockStart = -1; // nanoTime when the clock started; -1 while stopped
	private long stoppedTicks = 0;
	private List<Long> onTimes = new ArrayList<Long>();
	private List<Long> offTimes = new ArrayList<Long>();

	public static void main(String[] args) throws IOException {
		new PcmmModule(new FileInputStream(args[0]), new FileOutputStream(args[0]), Long.parseLong(args[1])).run();
	}

	PcmmModule(InputStream in, OutputStream out, long serial) {
		this.in = in;
		this.out = out;
		this.serial = serial;
	}

	void run() throws IOException {
		System.out.println("PCMM module " + serial + " ready, locked");
		for (int c; (c = in.read()) != -1;) {
			if (bootLoader) {
				if (c == 'f')
					firmware();
			} else if (c == 'L') {
				locked = true;
				System.out.println("lock");
			} else if (c == 'l') {
				long key = number(4);
				locked = key != serial;
				reply(locked ? "0" : "1");
				System.out.println("unlock " + key + (locked ? ": refused" : ": accepted"));
			} else if (!locked) {
				command(c);
			}
		}
	}

	private void command(int c) throws IOException {
		switch (c) {
		case 's':
			clockStart = System.nanoTime();
			System.out.println("start: clock from 0, running " + onTimes.size() + " on and " + offTimes.size() + " off times");
			break;
		case 't':
			stoppedTicks = ticks();
			clockStart = -1;
			System.out.println("stop at " + stoppedTicks + " ticks");
			break;
		case 'g':
			long now = ticks();
			reply(Long.toString(now));
			System.out.println("time " + now + " ticks");
			break;
		case 'O':
		case 'F':
			long t = number(4);
			List<Long> queue = c == 'O' ? onTimes : offTimes;
			queue.add(t);
			reply(Integer.toString(queue.size()));
			System.out.println(String.format(Locale.ROOT, "%s time %d ticks (%.3f s), %d queued", c == 'O' ? "on" : "off", t,
					t / TICKS, queue.size()));
			break;
		case 'p':
			System.out.println("pwm " + number(2));
			break;
		case '6':
			System.out.println("6 taken");
			break;
		case 'w':
			// A slow wave around 100, ten seconds a period, from the stand-in's start.
			double seconds = (System.nanoTime() - born) / 1e9;
			long value = Math.round(100 + 80 * Math.sin(2 * Math.PI * seconds / 10));
			reply(Long.toString(value));
			System.out.println("A/D " + value);
			break;
		case 'r':
			clockStart = -1;
			stoppedTicks = 0;
			onTimes.clear();
			offTimes.clear();
			locked = true;
			bootLoader = true;
			System.out.println("reset: boot loader");
			break;
		}
	}

	private long ticks() {
		return clockStart < 0 ? stoppedTicks : (long) ((System.nanoTime() - clockStart) / 1e9 * TICKS);
	}

	// Reads records up to and including the first S5 to S9 record, then runs, locked.
	private void firmware() throws IOException {
		System.out.println("firmware image");
		for (int n = 1;; n++) {
			StringBuilder record = new StringBuilder();
			for (int c; (c = in.read()) != '\n';) {
				if (c == -1)
					return;
				if (c != '\r')
					record.append((char) c);
			}
			System.out.println("firmware record " + n + ": checksum " + (checksumOk(record.toString()) ? "ok" : "bad"));
			if (record.length() > 1 && record.charAt(0) == 'S' && record.charAt(1) >= '5' && record.charAt(1) <= '9')
				break;
		}
		bootLoader = false;
		System.out.println("firmware runs, locked");
	}

	// The count byte, address, data and checksum add up to 0xFF in their low byte.
	private static boolean checksumOk(String record) {
		try {
			int sum = 0;
			for (int i = 2; i < record.length(); i += 2)
				sum += Integer.parseInt(record.substring(i, i + 2), 16);
			return record.charAt(0) == 'S' && Integer.parseInt(record.substring(2, 4), 16) == record.length() / 2 - 2
					&& (sum & 0xFF) == 0xFF;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// n bytes, most significant first
	private long number(int n) throws IOException {
		long value = 0;
		for (int i = 0; i < n; i++)
			value = (value << 8) | in.read();
		return value;
	}

	private void reply(String text) throws IOException {
		out.write((text + "\r\n").getBytes("US-ASCII"));
		out.flush();
	}
}
