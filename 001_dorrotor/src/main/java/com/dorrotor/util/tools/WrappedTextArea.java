/*
 * Provides the word-wrapped, read-only text area that the error panels use; callers choose the
 * font size.
 */
package com.dorrotor.util.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JTextArea;

class WrappedTextArea extends JTextArea
//======================================
{
    private final ErrorDialog owner;

    public WrappedTextArea(ErrorDialog owner, String s, int size)
    //-----------------------------------------------------------
    {
        super(s);
        this.owner = owner;

        // Wrapping at word boundaries keeps long message and trace lines inside the scroll pane's
        // width.
        this.setWrapStyleWord(true);
        this.setLineWrap(true);

        // Leaving it enabled but not editable keeps the text selectable and copyable. The control
        // background makes it blend with the surrounding panel.
        this.setEnabled(true);
        this.setDisabledTextColor(Color.black);
        this.setBackground(SystemColor.control);
        this.setEditable(false);

        // The font family comes from decode, with plain style and the caller's size.
        this.setFont(new Font(decode(""), Font.PLAIN,
                size));

    }
	// XOR-decodes an obfuscated string literal.
	private static String decode(String enc) {
		char[] data = enc.toCharArray();
		for (int i=0; i<data.length; i++) {
			for(;;) {
				char c = data[i];
				switch(i%5) {
	  			case 0:
					c ^= 0x36;
					break;
				case 1:
					c ^= 0x1b;
					break;
				case 2:
					c ^= 0x4f;
					break;
				case 3:
					c ^= 0x40;
					break;
				default:
					c ^= 0x1e;
					break;
				}
				data[i] = c;
				if (data.length != 0) break;
			}
		}
		return new String(data);
	}
}
