package jst;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A socat pty pair: the program opens path, the test plays the far end. The far end keeps all it
 * receives and answers a command byte found in replies with that line.
 */
public class VirtualLine implements Closeable {
	public final String path;
	public final Map<Character, String> replies = new ConcurrentHashMap<Character, String>();
	private final File dir;
	private final Process socat;
	private final OutputStream out;
	private final ByteArrayOutputStream got = new ByteArrayOutputStream();

	public VirtualLine() throws Exception {
		dir = java.nio.file.Files.createTempDirectory("line").toFile();
		File far = new File(dir, "B");
		path = dir + "/A";
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + path, "pty,raw,echo=0,link=" + far).start();
		for (int i = 0; i < 100 && !(far.exists() && new File(path).exists()); i++)
			Thread.sleep(50);
		final InputStream in = new FileInputStream(far);
		out = new FileOutputStream(far);
		Thread farEnd = new Thread() {
			public void run() {
				try {
					for (int c; (c = in.read()) != -1;) {
						// the bytes that follow these commands belong to them
						int args = "lOF".indexOf(c) >= 0 ? 4 : c == 'p' ? 2 : 0;
						keep(c);
						for (int i = 0; i < args; i++)
							keep(in.read());
						if (replies.containsKey((char) c))
							write(replies.get((char) c) + "\r\n");
					}
				} catch (IOException e) {
					// the line is closed
				}
			}
		};
		farEnd.setDaemon(true);
		farEnd.start();
	}

	private synchronized void keep(int c) {
		got.write(c);
	}

	public synchronized String received() {
		return new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * All that the far end has received, once it holds part or after ten seconds.
	 */
	public String waitFor(String part) throws InterruptedException {
		for (int i = 0; i < 500 && !received().contains(part); i++)
			Thread.sleep(20);
		return received();
	}

	public void write(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	public void close() {
		socat.destroy();
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}
