/*
 * Builds the dialog in its constructor: a three-row grid of centred labels in the middle and the
 * OK button below, then packs it, centres it on the parent and shows it.
 */
package jst;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog of three lines and an OK button that closes it; the constructor returns once it
 * is closed.
 */
public class AlertDialog extends Dialog implements ActionListener {
	public AlertDialog(Frame parent, String title, String line1, String line2, String line3) {
		super(parent, title, true);
		Panel lines = new Panel(new GridLayout(3, 1));
		lines.add(new Label(line1, Label.CENTER));
		lines.add(new Label(line2, Label.CENTER));
		lines.add(new Label(line3, Label.CENTER));
		add(lines, BorderLayout.CENTER);
		Panel buttons = new Panel();
		Button ok = new Button("OK");
		ok.addActionListener(this);
		buttons.add(ok);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The window close box disposes the dialog the same way OK does.
				dispose();
			}
		});
		// The dialog is sized before it is placed, so the centring uses its final size.
		pack();
		setLocationRelativeTo(parent);
		// Because the dialog is modal, this call blocks until dispose runs.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
