/*
 * Checks that the upload runs the convert4bootloader script in a fixed folder and sends the pcmm.s
 * it leaves, making that folder only when absent and removing every level made.
 */
package jst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UploadFirmwareTest extends WindowTests {
	static final File FOLDER = new File("/media/truecrypt2/bryle/avr/workspace/pcmm");

	Frame open(String... args) {
		UploadFirmware w = new UploadFirmware(args);
		w.setVisible(true);
		return w;
	}

	@Test
	public void uploadFirmwareSendsPcmmSAsTheScriptLeftIt() throws Exception {
		// the folder that the program names is made here, where the test may, and removed after
		File made = FOLDER;
		// made ends at the topmost directory that mkdirs creates, where cleanup stops.
		while (!made.getParentFile().exists())
			made = made.getParentFile();
		assumeTrue(FOLDER.mkdirs());
		String firmware = "S00600004844521B\nS9030000FC\n";
		try {
			Files.write(new File(FOLDER, "pcmm.s").toPath(), "S9030000FC\n".getBytes("ISO-8859-1"));
			Files.write(new File(FOLDER, "convert4bootloader").toPath(),
					("sleep 1\nprintf '" + firmware.replace("\n", "\\n") + "' > " + FOLDER + "/pcmm.s\n").getBytes("ISO-8859-1"));
			openOnLine();
			assertTrue(clickOnEventThread("progButton") < 500);
			// pcmm.s holds one record until the script rewrites it with two, and two are expected,
			// so it must be read after the script ends.
			assertEquals(KEY + "r" + "i".repeat(2000) + "f" + firmware, line.waitFor(firmware));
		} finally {
			for (File f = FOLDER; !f.equals(made.getParentFile()); f = f.getParentFile()) {
				for (File child : f.listFiles())
					child.delete();
				f.delete();
			}
		}
	}
}
