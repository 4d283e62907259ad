/*
 * Builds the detailed error view for a ToolException. The exception's title, message text and full
 * trace each go into a read-only WrappedTextArea inside its own scroll pane. They are stacked in
 * one GridBag column, separated by labels, with a ButtonPanel at the bottom. The preferred size is
 * then clamped one of two ways, depending on the static ToolException.verbose flag. When that flag
 * is set, building the panel also bumps SettingsNode.savedCount.
 */
package com.dorrotor.util.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dorrotor.util.settingsserialization.SettingsNode;

class ErrorDetailsPanel extends JPanel
//===================================
{
    private final ErrorDialog owner;

    private static final int BODY_FONT_SIZE = 11;

    private static final int DETAIL_FONT_SIZE = 11;

    private static final int TITLE_FONT_SIZE = 14;

    private static final int PREFERRED_WIDTH = 640;

    private static final int PREFERRED_HEIGHT = 400;

    public ErrorDetailsPanel(ErrorDialog owner, ToolException e,
            ErrorDialog dialog)
    //----------------------------------------------------
    {
    	// The flag is read once, so both the sizing branch and the counter step below see the same
    	// value even if it changes during construction.
    	boolean z = ToolException.verbose;
        this.owner = owner;

        String title = e.getMessage();
        String message = e.getMessageText();
        String trace = e.getFullTrace();

        // The title uses the larger font size (14), while the message and trace use 11.
        WrappedTextArea titleText = new WrappedTextArea(owner, title,
                TITLE_FONT_SIZE);
        WrappedTextArea messageText = new WrappedTextArea(owner, message,
                BODY_FONT_SIZE);
        WrappedTextArea traceText = new WrappedTextArea(owner, trace,
                DETAIL_FONT_SIZE);

        JScrollPane titleScroll = new JScrollPane(titleText);
        JScrollPane messageScroll = new JScrollPane(messageText);
        JScrollPane traceScroll = new JScrollPane(traceText);

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Even rows hold unfilled labels and odd rows hold the scrolled content, all anchored west
        // in column 0.
        add(new JLabel(decode("")),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));

        add(titleScroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        add(new JLabel(decode("")),
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));

        // The vertical weights 0.4 and 0.6 split any extra height between message and trace; for
        // example, 100 spare pixels give 40 to the message and 60 to the trace. The title's weight
        // of 0 keeps it at its natural height.
        add(messageScroll, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.4,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        add(new JLabel(decode("")),
                new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));

        add(traceScroll, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.6,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // The button row takes horizontal fill only, so resizing never makes it taller.
        add(new ButtonPanel(owner, decode(""),
                'S', dialog), new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        /*
         * Enforce a minimum width and a maximum height.
         */
        Dimension d = this.getPreferredSize();
        if (!z) {
            // Non-verbose example: a preferred size of 500x700 becomes 640x400.
            if (d.width < PREFERRED_WIDTH) {
                d.width = PREFERRED_WIDTH;
            }
            if (d.height > PREFERRED_HEIGHT) {
                d.height = PREFERRED_HEIGHT;
            }
        } else if (d.width > PREFERRED_WIDTH) {
            // In the verbose case width is left as is, and height is forced to exactly 400 only
            // when width exceeds 640, which can also enlarge a shorter panel. For example, 800x300
            // becomes 800x400, while 600x900 stays unchanged.
            d.height = PREFERRED_HEIGHT;
        }
        this.setPreferredSize(d);

        if (z) {
            // The counter rises once for every panel built while verbose is set.
            SettingsNode.savedCount++;
        }
    }

	// XOR-decodes an obfuscated string literal.
	private static String decode(String enc) {
		// Each char is XORed with one of five constants, chosen by its index mod 5. The inner loop
		// body runs exactly once per char, because data.length is nonzero whenever the outer loop
		// is entered.
		char[] data = enc.toCharArray();
		for (int i=0; i<data.length; i++) {
			for(;;) {
				char c = data[i];
				switch(i%5) {
	  			case 0:
					c ^= 0x12;
					break;
				case 1:
					c ^= 0x4b;
					break;
				case 2:
					c ^= 0x7f;
					break;
				case 3:
					c ^= 0x03;
					break;
				default:
					c ^= 0x09;
					break;
				}
				data[i] = c;
				if (data.length != 0) break;
			}
		}
		return new String(data);
	}
}
