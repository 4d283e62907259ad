/*
 * Shows a modal dialog for a ToolException, titled with the exception's code and centred on the
 * owning frame. It opens on a message panel, and each switchPanel call swaps between that panel
 * and a details panel, then re-packs so the window fits the panel now shown. Both panels are built
 * up front from the same exception, so switching never rebuilds them. Because the dialog is modal,
 * the constructor does not return until the dialog is hidden, and close disposes it.
 */
package com.dorrotor.util.tools;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class ErrorDialog
  extends JDialog
{
  public Icon icon = null;
  private ToolException error = null;
  private boolean showingDetails = false;
  private Container contentPane = null;
  private ErrorMessagePanel messagePanel = null;
  private ErrorDetailsPanel detailsPanel = null;
  private Frame owner = null;
  
  public ErrorDialog(ToolException detail, Frame owner)
  {
    // true makes the dialog modal. owner must be non-null, because the icon lookup and the later
    // centring both use it.
    super(owner, true);
    boolean verbose = ToolException.verbose;
    error = detail;
    this.owner = owner;
    // The icon resource is resolved relative to the owner's class, not this one.
    icon = new ImageIcon(owner.getClass().getResource(unscramble("")));
    messagePanel = new ErrorMessagePanel(this, error, this);
    detailsPanel = new ErrorDetailsPanel(this, error, this);
    
    contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    contentPane.add(messagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    addWindowListener(new DialogCloser(this));
    setTitle(unscramble("") + detail.getCode());
    pack();
    setLocationRelativeTo(this.owner);
    setVisible(true);
    // This runs only after the dialog is hidden, since setVisible(true) blocks for a modal dialog.
    requestFocus();
    if (SettingsNode.savedCount != 0) {
      ToolException.verbose = !verbose;
    }
  }
  
  public void close()
  {
    dispose();
  }
  
  public void switchPanel()
  {
    // Clearing and then re-adding one panel keeps exactly one panel in the content pane, and
    // showingDetails records which panel that is so the next call picks the other.
    contentPane.removeAll();
    if (!showingDetails)
    {
      contentPane.add(detailsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      showingDetails = true;
    }
    else
    {
      contentPane.add(messagePanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      showingDetails = false;
    }
    // pack resizes the window to the preferred size of the panel just added.
    pack();
    requestFocus();
  }
  
  // XOR-decodes a scrambled string literal
  private static String unscramble(String as)
  {
    char[] las = as.toCharArray();
    int las_length = las.length;
    for (int i = 0; i < las_length; i++) {
      las[i] = ((char)(las[i] ^ "|>s!\b".charAt(i % 5)));
    }
    return new String(las);
  }
}
