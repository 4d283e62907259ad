/*
 * Builds the button row of an error dialog: an OK button at the east of a one-row grid and a
 * caller-labelled second button at the west. Each button is wired to its own action object, which
 * is built with this panel. The OK button becomes the default button of the dialog passed last, so
 * Enter triggers it. The static accessor exposes that dialog to code that holds only the panel.
 */
package com.dorrotor.util.tools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

class ButtonPanel
  extends JPanel
{
  private final ErrorDialog parentDialog;
  private ErrorDialog dialog;
  
  public ButtonPanel(ErrorDialog parentDialog, String label, char mnemonic, ErrorDialog dialog)
  {
    this.parentDialog = parentDialog;
    this.dialog = dialog;
    JButton cancelButton = new JButton();
    JButton okButton = new JButton();
    
    okButton.setText(unscramble(""));
    okButton.setMnemonic('O');
    okButton.addActionListener(new OkAction(this));
    
    cancelButton.setText(label);
    cancelButton.setMnemonic(mnemonic);
    cancelButton.addActionListener(new CancelAction(this));
    
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // The buttons use grid columns 2 and 0, and column 1 stays empty. Both have weightx 1.0, so
    // spare width is split between them, and the EAST and WEST anchors push the buttons to the
    // outer edges.
    add(okButton, new GridBagConstraints(2, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(cancelButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    okButton.setDefaultCapable(true);
    // This is the dialog passed last, not parentDialog, and it must already exist when the panel
    // is built.
    this.dialog.getRootPane().setDefaultButton(okButton);
    
  }
  
  static ErrorDialog getDialog(ButtonPanel buttonPanel)
  {
    return buttonPanel.dialog;
  }
  
  // XOR-decodes a scrambled string literal
  private static String unscramble(String as)
  {
    char[] las = as.toCharArray();
    int las_length = las.length;
    for (int i = 0; i < las_length; i++) {
      // The key repeats every five characters (i mod 5), and XORing twice with the same key
      // returns the input.
      las[i] = ((char)(las[i] ^ "\017Gh%m".charAt(i % 5)));
    }
    return new String(las);
  }
}
