package com.dorrotor.janet.genjava;

import com.dorrotor.janet.tooltalk.ToolTalkClient;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The settings frame of the GenJava application
 */
public class GenJavaSettingsFrame extends JFrame {
  private Border emptyBorder;

/**
   * The layout used to display control panels
   */
  private CardLayout cardLayout = new CardLayout();

  /** Top level layout */
  private GridBagLayout mainLayout = new GridBagLayout();

  /** Layout for center panel */
  private GridBagLayout centerLayout = new GridBagLayout();

  /** Layout for description panel */
  private GridBagLayout descriptionLayout = new GridBagLayout();

  /** Layout for settings panel */
  private GridBagLayout settingsLayout = new GridBagLayout();

  /** Layout for log panel */
  private GridBagLayout logLayout = new GridBagLayout();

  /** Layout for list panel */
  private GridBagLayout listLayout = new GridBagLayout();

  /** Layout for fields panel */
  private GridBagLayout fieldsLayout = new GridBagLayout();

    /** The main genjava application */
  private GenJavaApp app = null;

  /** The bundle associated with the frame */
  private ResourceBundle resourceBundle = null;

  /** Class used to load the image resources, resolved on first use */
  static Class resourceClass;

   /** The run button */
  JButton runButton = new JButton();

  /** The stop button */
  JButton stopButton = new JButton();

  /** The finish button */
  JButton okButton = new JButton();

  /** The browseOutput button */
  JButton browseOutputButton = new JButton();

  /** The browseInput button */
  JButton browseInputButton = new JButton();

  /** The list of tools */
  JList toolList = new JList();

  /** The scroll pane for the list of tools */
  JScrollPane toolScrollPane = new JScrollPane();

   /** Labels used to display information */
  private JLabel iconLabel = new JLabel();
  private JLabel statusLabel = new JLabel();
  private JLabel inputLabel = new JLabel();
  private JLabel outputLabel = new JLabel();

  /** The file chooser used to select a directory */
  private JFileChooser fileChooser = new JFileChooser();

  /** Different panels used in the interface */
  private JPanel topPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JPanel cardPanel = new JPanel();
  private JPanel descriptionPanel = new JPanel();
  private JPanel listPanel = new JPanel();
  private JPanel settingsPanel = new JPanel();
  private JPanel fieldsPanel = new JPanel();
  private JPanel logPanel = new JPanel();

  /** The scroll pane for the log area*/
  JScrollPane logScrollPane = new JScrollPane();

  /** Text areas used to display information */
  JTextArea descriptionArea = new JTextArea();
  JTextArea settingsArea = new JTextArea();
  JTextArea logArea = new JTextArea();

  /** Text fields for various user input */
  JTextField unusedField = new JTextField();
  JTextField inputField = new JTextField();
  JTextField outputField = new JTextField();

   /**
   * Constructor used to create the settings frame
   * @param app The GenJava application
   */
  public GenJavaSettingsFrame(GenJavaApp app) {
    super();

    this.app = app;
    this.resourceBundle = GenJavaApp.resources;

    // Set the look-and-feel
    try {
      String propertyValue = System.getProperty(decodeString(""));
      if (propertyValue.startsWith(decodeString(""))) {
        UIManager.setLookAndFeel(decodeString(""));
      }
      else
        UIManager.setLookAndFeel(decodeString(""));
    }
    catch (Exception ex) {
    }

    emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    // Set the title
    this.setTitle(resourceBundle.getString(decodeString("")));

    // Define the panels;
    topPanel.setLayout(mainLayout);
    centerPanel.setLayout(centerLayout);
    descriptionPanel.setLayout(descriptionLayout);
    settingsPanel.setLayout(settingsLayout);
    logPanel.setLayout(logLayout);
    listPanel.setLayout(listLayout);
    fieldsPanel.setLayout(fieldsLayout);
    cardPanel.setLayout(cardLayout);

    // Initialize the sizes and borders
    cardPanel.setBorder(emptyBorder);
    topPanel.setMinimumSize(new Dimension(520, 305));
    topPanel.setPreferredSize(new Dimension(520, 305));
    centerPanel.setMinimumSize(new Dimension(300, 200));
    centerPanel.setPreferredSize(new Dimension(300, 200));

    // Initialize the components
    initButtons();
    initDescriptionPanel();
    initSettingsPanel();
    initLogPanel();

    // Initialize the layouts
    getContentPane().add(topPanel, decodeString(""));
    topPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.35, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    topPanel.add(centerPanel, new GridBagConstraints(1, 0, 1, 1, 0.65, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    centerPanel.add(cardPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    centerPanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    // Set the icon image
    iconLabel.setIcon(new ImageIcon(((resourceClass == null)
      ? (resourceClass = loadClass(decodeString("")))
      : resourceClass).getResource(decodeString(""))));

    // Use the okButton for the default button
    getRootPane().setDefaultButton(okButton);
  }

  /**
   * Determines whether specific UI components should be enabled or disabled
   * @param inputEnabled Whether the components that relate to the input should be enabled
   */
  public void setInputEnabled(boolean inputEnabled) {
    browseInputButton.setEnabled(inputEnabled);

    if (inputEnabled) {
      inputLabel.setText(decodeString(""));
    }
    else {
      inputLabel.setText(decodeString(""));
    }
  }

  /**
   * Initializes the buttons
   */
  private void initButtons() {
    // Create the buttons
    browseOutputButton.setActionCommand(decodeString(""));
    browseOutputButton.setText(resourceBundle.getString(decodeString("")));
    browseOutputButton.setMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    browseOutputButton.addActionListener(new BrowseOutputButtonListener(this));

    browseInputButton.setActionCommand(decodeString(""));
    browseInputButton.setText(decodeString(""));
    browseInputButton.setMnemonic('r');
    browseInputButton.addActionListener(new BrowseInputButtonListener(this));

    stopButton.setText(resourceBundle.getString(decodeString("")));
    stopButton.setMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    stopButton.addActionListener(new StopButtonListener(this));
    stopButton.setEnabled(false);

    runButton.setText(resourceBundle.getString(decodeString("")));
    runButton.setMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    runButton.addActionListener(new RunButtonListener(this));

    okButton.setText(resourceBundle.getString(decodeString("")));
    okButton.setMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    okButton.addActionListener(new OkButtonListener(this));

    buttonPanel.setLayout(new GridBagLayout());
    buttonPanel.add(runButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
    buttonPanel.add(stopButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
    buttonPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
  }

  /**
   * Initializes the description panel
   */
  private void initDescriptionPanel() {
    descriptionArea.setText(resourceBundle.getString(decodeString("")));
    descriptionArea.setWrapStyleWord(true);
    descriptionArea.setLineWrap(true);
    descriptionArea.setEnabled(false);
    descriptionArea.setDisabledTextColor(Color.black);
    descriptionArea.setBackground(SystemColor.control);
    descriptionArea.setEditable(false);
    descriptionArea.setFont(new java.awt.Font(decodeString(""), 0, 14));

    // Initialize the layouts
    cardPanel.add(descriptionPanel, decodeString(""));
    descriptionPanel.add(descriptionArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    descriptionPanel.add(listPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    toolList.setMinimumSize(new Dimension(15, 5));
    Vector v = ToolTalkClient.discover();

    toolList.setListData(v);
    toolList.setSelectedIndex(0);

    toolScrollPane.getViewport().add(toolList, null);

    listPanel.add(toolScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Initialize the settings panel
   */
  private void initSettingsPanel() {
    // Create various controls
    settingsArea.setText(resourceBundle.getString(decodeString("")));
    settingsArea.setWrapStyleWord(true);
    settingsArea.setLineWrap(true);
    settingsArea.setEnabled(false);
    settingsArea.setDisabledTextColor(Color.black);
    settingsArea.setBackground(SystemColor.control);
    settingsArea.setEditable(false);
    settingsArea.setFont(new java.awt.Font(decodeString(""), 0, 14));

    inputLabel.setText(resourceBundle.getString(decodeString("")));
    inputLabel.setDisplayedMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    inputField.setFocusAccelerator(resourceBundle.getString(decodeString("")).charAt(0));
    inputField.setToolTipText(resourceBundle.getString(decodeString("")));
    inputField.setText(app.settings.getOutputDirectory());
    outputLabel.setText(resourceBundle.getString(decodeString("")));
    outputLabel.setDisplayedMnemonic(resourceBundle.getString(decodeString("")).charAt(0));
    outputField.setFocusAccelerator(resourceBundle.getString(decodeString("")).charAt(0));
    outputField.setToolTipText(resourceBundle.getString(decodeString("")));
    outputField.setText(app.settings.getLogFile());

    // Initialize the layouts
    cardPanel.add(settingsPanel, decodeString(""));
    settingsPanel.add(settingsArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
      , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    settingsPanel.add(fieldsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    fieldsPanel.add(inputLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    fieldsPanel.add(inputField, new GridBagConstraints(0, 1, 1, 1, 0.8, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    fieldsPanel.add(browseInputButton, new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    fieldsPanel.add(outputLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    fieldsPanel.add(outputField, new GridBagConstraints(0, 3, 1, 1, 0.8, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    fieldsPanel.add(browseOutputButton, new GridBagConstraints(1, 3, 1, 1, 0.2, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Initializes the log panel
   */
  private void initLogPanel() {
    // Create various controls
    logArea.setToolTipText(resourceBundle.getString(decodeString("")));

    // Initialize the layouts
    cardPanel.add(logPanel, decodeString(""));
    logPanel.add(logScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    logScrollPane.getViewport().add(logArea, null);
  }

  /**
   * Shows the window
   */
  public void showWindow() {
    updateButtons();

    // Listener used to handle closing the frame
    this.setDefaultCloseOperation(this.DISPOSE_ON_CLOSE);
    this.addWindowListener(new SettingsFrameWindowListener(this));

    this.pack();

    // Set the icon
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Class cl = (resourceClass == null)
      ? (resourceClass = loadClass(decodeString("")))
      : resourceClass;
    this.setIconImage(toolkit.createImage(cl.getResource(decodeString(""))));

    // Center on the screen
    Rectangle screenRect = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    Dimension frameSize = this.getSize();
    int left = screenRect.x + ((screenRect.width - frameSize.width)/2);
    int top  = screenRect.y + ((screenRect.height - frameSize.height)/2);
    this.setLocation(left,top);

    this.setVisible(true);
  }

  /**
   * Action for when the input file button is clicked
   */
  private void chooseInputFile(ActionEvent event) {
    String[] filters = {decodeString(""), decodeString("")};
    JFileChooser fc = new JFileChooser();

    fc.setMultiSelectionEnabled(false);
    fc.setDialogTitle(decodeString(""));
    fc.addChoosableFileFilter(new ExtensionFileFilter(filters, decodeString("")));

    int status = fc.showOpenDialog(this);

    if (status == JFileChooser.APPROVE_OPTION) {
      String filename = fc.getSelectedFile().getPath();

      inputField.setText(filename);
    }
}

  /**
   * Asks the application to start a run
   */
  private void startAction(ActionEvent event) {
    app.startRun();
  }

  /**
   * Asks the application to cancel the run
   */
  private void cancelAction(ActionEvent event) {
    app.cancelRun();
  }

  /**
   * Asks the application to finish
   */
  private void finishAction(ActionEvent event) {
    app.finish();
  }

  /**
   * Action for when the output directory button is clicked
   */
  private void chooseOutputDirectory(ActionEvent event) {
    fileChooser.setDialogTitle(resourceBundle.getString(decodeString("")));
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if(fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }

    outputField.setText(fileChooser.getSelectedFile().getAbsolutePath());
  }

   /**
   * Determines which buttons should be enabled based on the current state
   */
  public void updateButtons() {
    int status = app.getStatus();
    boolean isDocumentFinished = app.isDocumentFinished();

    switch (status) {
      case GenJavaApp.STATUS_READY: {
        stopButton.setEnabled(false);
        runButton.setEnabled(true);
        okButton.setEnabled(true);
        break;
      }
      case GenJavaApp.STATUS_RUNNING: {
        stopButton.setEnabled(true);
        runButton.setEnabled(true);
        okButton.setEnabled(true);
        break;
      }
      case GenJavaApp.STATUS_DONE: {
        stopButton.setEnabled(true);
        runButton.setEnabled(!isDocumentFinished);
        okButton.setEnabled(isDocumentFinished);
        break;
      }
    }

    buttonPanel.repaint();
  }

  /**
   * Shows the next panel in the interface
   */
  public void showNextCard() {
    cardLayout.next(cardPanel);
  }

  /**
   * Shows the previous panel in the interface
   */
  public void showPreviousCard() {
    cardLayout.previous(cardPanel);
  }

   // Resolves a class by its name
  static Class loadClass(String className) {
    Class mainClass = null;
    try {
      mainClass = Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return mainClass;
  }

  // Accessors used by the listener classes
  static void dispatchChooseOutputDirectory(GenJavaSettingsFrame frame, ActionEvent event) {
    frame.chooseOutputDirectory(event);
  }

  static void dispatchChooseInputFile(GenJavaSettingsFrame frame, ActionEvent event) {
    frame.chooseInputFile(event);
  }

  static void dispatchCancelAction(GenJavaSettingsFrame frame, ActionEvent event) {
    frame.cancelAction(event);
  }

  static void dispatchStartAction(GenJavaSettingsFrame frame, ActionEvent event) {
    frame.startAction(event);
  }

  static void dispatchFinishAction(GenJavaSettingsFrame frame, ActionEvent event) {
    frame.finishAction(event);
  }

  static GenJavaApp getApp(GenJavaSettingsFrame frame) {
    return frame.app;
  }

  // Decodes a string by XOR-ing each character with a repeating five value key
  private static String decodeString(String string) {
    int key;
    char data[] = string.toCharArray();
    int dataLength = data.length;
    int loop = 0;
    while (loop < dataLength) {
      switch (loop % 5) {
        case 0:
          key = 0x6d;
          break;
        case 1:
          key = 0x35;
          break;
        case 2:
          key = 0x77;
          break;
        case 3:
          key = 0x4b;
          break;
        default:
          key = 0x1a;
      }
      data[loop] = (char) (data[loop] ^ key);
      loop++;
    }
    return new String(data);
  }
}
