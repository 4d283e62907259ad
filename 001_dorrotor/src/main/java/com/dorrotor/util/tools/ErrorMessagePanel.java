/*
 * Builds the compact error view: the exception message shown as a label with the dialog's icon,
 * filling the space above a ButtonPanel.
 */
package com.dorrotor.util.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class ErrorMessagePanel extends JPanel
//====================================
{
    private final ErrorDialog owner;

    public ErrorMessagePanel(ErrorDialog owner, ToolException e,
            ErrorDialog dialog)
    //------------------------------------------------
    {
        this.owner = owner;

        String title = e.getMessage();
        // JLabel keeps the Icon reference it is given here, so reassigning dialog.icon later does
        // not change this label.
        JLabel titleLabel = new JLabel(title, dialog.icon, SwingConstants.LEFT);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        this.setLayout(new GridBagLayout());
        // The title takes all extra space in both directions, so the button row below keeps its
        // natural height.
        this.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(new ButtonPanel(owner, decode(""), 'D',
                dialog), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

    }
	// XOR-decodes an obfuscated string literal.
	private static String decode(String enc) {
		char[] data = enc.toCharArray();
		// This uses the same cycling XOR scheme as the other panels but with its own five
		// constants; the inner loop exits after a single pass.
		for (int i=0; i<data.length; i++) {
			for(;;) {
				char c = data[i];
				switch(i%5) {
	  			case 0:
					c ^= 0x2b;
					break;
				case 1:
					c ^= 0x09;
					break;
				case 2:
					c ^= 0x5c;
					break;
				case 3:
					c ^= 0x7f;
					break;
				default:
					c ^= 0x51;
					break;
				}
				data[i] = c;
				if (data.length != 0) break;
			}
		}
		return new String(data);
	}
}
