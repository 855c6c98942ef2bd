/*
 * Builds and runs a Swing window that reads periodic and event record files from a controller
 * through `Network`, shows the chosen records in a table, and can graph them, save them or open
 * them as HTML. The constructor queues `createAndShowGUI` on the event thread. That method first
 * fills eight `IconFile` entries and the selection sets through `getFileDisplayData`, then builds
 * the panels. Pressing Retrieve checks the typed bins or events into `selection` and starts a
 * worker thread whose `run` calls `queryIcon`. `queryIcon` fetches records in blocks, turns each
 * reply into rows in `rowData` through `processPerData` or `processEvtData`, then sets
 * `columnNames`. The table model, the file writer and the graph code all read the same `rowData`
 * and `columnNames`.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The panel is also the `Runnable` for the retrieval thread and the `ActionListener` for most
 * buttons and combo boxes. Its `MouseListener` methods have empty bodies.
 */
public class ReportUI 
	extends JPanel 
	implements Runnable, ActionListener, MouseListener
{
	/**
	 * Shared by the status bar, the section dividers, the button frame and the data header, so
	 * each use gets the same border object.
	 */
	private Border loweredbevel,
                   loweredetched;
	/**
	 * `DEFAULT_REC_NUM_SELECT` sets how many records the default record range spans. The two block
	 * sizes cap how many records one data request asks for: 30 for periodic files and 100 for
	 * event files.
	 */
	private static final int   DEFAULT_REC_NUM_SELECT = 10,
                             DEFAULT_EVT_START_TIME = 24 * 60 * 60,
                             BIN_RECORD_BLOCK_RECEIVE_SIZE = 30,
                             EVT_RECORD_BLOCK_RECEIVE_SIZE = 100;
	/**
	 * `SPACE` pads the "--" placeholders shown when a file has no records. `CLEAR_STATUS` is the
	 * table header text whenever the table is empty.
	 */
	private static final String SPACE = "          ",
                              CLEAR_STATUS = "No Data Available";
    /**
     * Initial y-range of a new strip chart. It matches the "0" and "100" put into the Min Y and
     * Max Y fields by `setupGraphPanel`.
     */
    private static final int MIN_Y = 0,
                             MAX_Y = 100;
                     
	/**
	 * Replaced by a new thread on each Retrieve in `startThread`, and set to null by `stopThread`.
	 */
	private Thread         rThread = new Thread();
	/**
	 * Set by Cancel and read by `queryIcon` between block requests and when it writes the final
	 * status text. `startThread` resets it to false.
	 */
	private boolean        threadCancel = false;
	private JFrame         frame = null,
                         graphFrame = null;
	private JLabel         statusLabel = null,
	                       totRecsLabel = null,
	                       currentRecLabel = null,
	                       recIntLabel = null,
	                       startTimeLabel = null,
	                       endTimeLabel = null,
	                       binLabel = null,
	                       ssLabel = null,
	                       dataViewLabel = null;
	private JComboBox      fileTypeList = null,
	                       fileNumList = null,
	                       descList = null,
	                       ssList = null;
	private JTextField     startRecTF = null,
	                       endRecTF = null,
	                       startTimeTF = null,
	                       endTimeTF = null;
	private JCheckBox      useRecFieldCB = null,
	                       showRecCB = null,
	                       useSelectionSetCB = null;
	private JButton        retrButton = null,
	                       clrButton = null,
	                       grphButton = null,
	                       refreshButton = null,
	                       htmlButton = null,
	                       saveButton = null,
	                       helpButton = null,
	                       exitButton = null; 
	/**
	 * One element per selection set. Each element is a Vector whose element 0 is [title,
	 * mask/match int[2]] and whose later elements are [entry title, mask/match int[2]], as built
	 * by `buildSSObject`.
	 */
	private Vector         ssDataVector = null;
	private Network        net = null;
	/**
	 * Text of the bins or events being entered in the description combo, for example "3,5-7". It
	 * is built up by keystrokes and list picks and put back into the combo's editor.
	 */
	private String         userItemSelection = "";
	/**
	 * 1-based bin or event numbers produced by `validateUserItemSelection` at Retrieve. They are
	 * used to build the columns and to plot graphs.
	 */
	private int[]          selection = null;
	/**
	 * Indexes 0-3 hold periodic files 1-4 and indexes 4-7 hold event files 1-4. An entry is looked
	 * up as fileNum + 4*fileType.
	 */
	private IconFile[]     iconFileInfo = new IconFile[8];

  	Icon                   icon;
	private JTable         dataSummaryTable;
	/**
	 * Wraps `rowData` and `columnNames` directly. `clearTable` and `queryIcon` hand these same
	 * Vectors back through `setDataVector`.
	 */
	private DefaultTableModel defaultTableModel = null;
	/**
	 * `rowData` holds one Vector of Strings per table row. `columnNames` holds the header Strings,
	 * and each row has one cell per column name.
	 */
	private Vector         rowData = null,
	                       columnNames = null;

    private JComboBox      intervalList = null;
    private JTextField     minYTF = null,
                           maxYTF = null;
	/**
	 * Created by `loadPerGraph` or `loadEvtGraph`, then filled by `plotPerGraph` or
	 * `plotEvtGraph`, and reset by the Refresh Graph command.
	 */
	private SCcontainer    stripChart = null;
    /**
     * Read once when the class loads. Later changes to the screen size are not picked up.
     */
    public static final int  SCREEN_WIDTH = Toolkit.getDefaultToolkit().getScreenSize().width;
	public static final int  SCREEN_HEIGHT = Toolkit.getDefaultToolkit().getScreenSize().height;
    /**
     * Column headers that `queryIcon` adds and that `setColumnWidths` matches by exact text to
     * choose widths.
     */
    public static final String EVENT_VALUE_DESC = "Event Value",
                               EVENT_STATUS_DESC = "Event Status",
                               EVENT_NUMBER_DESC = "Evt Num",
                               RECORD_NUMBER_DESC = "Rec Num",
                               DATE_TIME_DESC = "Date / Time",
                               EVENT_DESCRIPTION = "Description";

	/**
	 * The exit button is created here, not in `createAndShowGUI`, so `addActionListener` can
	 * attach outside listeners before the deferred GUI build runs.
	 */
	public ReportUI(Network net, String title)
	{
		super(new BorderLayout());
		this.loweredbevel = BorderFactory.createLoweredBevelBorder();
		this.loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		this.net = net;
		frame = new JFrame(title);
		exitButton = new JButton("Exit");
		// Closing the main frame goes through the same cleanup as the Exit button.
		frame.addWindowListener( new WindowAdapter()
		{
			public void windowClosing(WindowEvent winEvt )
			{
				closeWindow();
			}
		});

		try 
		{
			//Set java's native look and feel.
			UIManager.setLookAndFeel(
				UIManager.getSystemLookAndFeelClassName());
		} 
		catch (Exception e) 
		{ 
		    reportStatus("Error setting native LAF: " + e.toString());
		}
		
	    // Building the GUI is deferred to the event thread. The fields it creates stay null until
	    // that runnable has run.
	    SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() {
		    	createAndShowGUI();
			}
		});
	}

	/**
	 * Disposes the graph window first, if one is open, then the main frame, and then has
	 * `Main.control` drop its reference to this UI.
	 */
	public void closeWindow()
	{
		if(graphFrame != null)
		{
			graphFrame.dispose();
			graphFrame = null;
		}
		frame.dispose();
		Main.control.removeReportUI();
	}

	/**
	 * Forwards to the owned `JFrame`, because the panel itself is not a window.
	 */
	public void addWindowListener(WindowListener l)
	{
		frame.addWindowListener(l);
	}
	
	/**
	 * Only the exit button gets the outside listener. Other buttons report to this class.
	 */
	public void addActionListener(ActionListener l)
	{
	    exitButton.addActionListener(l);
	}

	/**
	 * Shows the text on the status bar and also prints it to standard output.
	 */
	public void reportStatus(String error)
	{
		statusLabel.setText(error);
		System.out.println(error);
	}
	
	/**
	 * Runs on the thread started by `startThread`. It reads the range fields, records the chosen
	 * time window on the file, and calls `queryIcon` for the current file.
	 */
	public void run()
	{
		long start, end;
	
		if(useRecFieldCB.isSelected())
		{
			// In record mode the fields hold record numbers. Text that is not a number makes
			// `parseLong` throw on this thread.
			start = Long.parseLong(startRecTF.getText());
			end = Long.parseLong(endRecTF.getText());
		}
		else
		{
			// In time mode the date fields are converted with `Main.dateFormat` into the same
			// numeric time form that `queryIcon` sends in its time requests.
			start = IconUtils.encodeUSDate(startTimeTF.getText(), Main.dateFormat, true);
		    end = IconUtils.encodeUSDate(endTimeTF.getText(), Main.dateFormat, true);
	    }
	    int fileType = fileTypeList.getSelectedIndex(),
	        fileNum = fileNumList.getSelectedIndex();
        // For example, Event (index 1) file 3 (index 2) gives 2 + 4*1 = 6.
        IconFile iconFile = iconFileInfo[fileNum + (4*fileType)];
        // `processEvtData` reads these two values to drop event rows outside the chosen time
        // window when not selecting by record.
        iconFile.userSelectStartTime = start;
        iconFile.userSelectEndTime = end;

	    queryIcon(start, end, !useRecFieldCB.isSelected(), 
	              showRecCB.isSelected(), iconFile);
	    // Put back once the fetch finishes, so the button's command text routes the next click to
	    // Retrieve again.
	    retrButton.setText("Retrieve");
	}

	/**
	 * Sets the look and feel, loads the file data from the controller, and lays out the frame: the
	 * file panel in a scrolling left pane, the data table on the right, and a status bar at the
	 * bottom.
	 */
	private void createAndShowGUI() 
	{
		try 
		{
			//Set java's native look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());	
		} 
		catch (Exception e) 
		{   
		    reportStatus("Error setting native LAF: " + e.toString());
		}
	 	
	
	    // Must run before `createFileDisplayPanel`, which reads `iconFileInfo[0]` and `ssList` to
	    // set its first values.
	    getFileDisplayData();

		Font font = null;
		ImageIcon iconImage = null;
		font = new Font("TimesRoman",Font.PLAIN,12);
	     
	    // Get the Content Pane of the JFrame window 
	    Container contentPane = frame.getContentPane(); 
	     
	    // Create a BorderLayout manager  
	    BorderLayout bl = new BorderLayout(0, 0); 
	     
	    // Set the layout to be BorderLayout manager  
	    contentPane.setLayout(bl); 
	    
	    contentPane.add(this);
        
        // set up the south status bar - status text and JVM version.
        
        JPanel statusPanel = new JPanel();
        JPanel jPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setPreferredSize(new Dimension(20,20));
        jPanel.setLayout(new BorderLayout());
        jPanel.setPreferredSize(new Dimension(100, 20));
    	// set bevel around status line
        statusLabel = new JLabel("", iconImage, JLabel.LEFT);
		// A wide preferred width lets long status messages show in full in the west slot of the
		// status bar.
		statusLabel.setPreferredSize(new Dimension(1280,statusLabel.getPreferredSize().height));
        statusLabel.setFont(font);
        JLabel jvmLabel = new JLabel("JVM: " + System.getProperty("java.version"), JLabel.CENTER);
		jvmLabel.setPreferredSize(new Dimension(100, statusLabel.getPreferredSize().height));
		jvmLabel.setFont(font);
        statusPanel.add("West", statusLabel);  
        statusPanel.setBorder(loweredbevel);
        jPanel.add("Center", jvmLabel); 
        jPanel.setBorder(loweredbevel);
        
        JPanel sPanel = new JPanel(new BorderLayout());
        sPanel.add("Center", statusPanel);
        sPanel.add("East", jPanel);
        
	    // The file display panel scrolls when the window is too small for its stacked controls.
	    JScrollPane leftPane = new JScrollPane(createFileDisplayPanel(), 
	                                           ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A custom bar so that one wheel or arrow step moves 30 pixels, not the default small
        // step.
        JScrollBar scrollBar = new JScrollBar();
		scrollBar.setUnitIncrement(30);
	    leftPane.setVerticalScrollBar(scrollBar);
	         
		JPanel dataPanel = createDataPanel();
		
		// The divider starts 275 pixels from the left, and the one-touch arrows can collapse
		// either side.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, dataPanel);
        splitPane.setDividerLocation(275);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(4);
        
        contentPane.add(splitPane, BorderLayout.CENTER);
	    contentPane.add(sPanel, BorderLayout.SOUTH); 
		
		// The size and centred position are set as the restore size before the frame is maximized.
		frame.setSize(new Dimension(SCREEN_WIDTH/2, SCREEN_HEIGHT/2));
		frame.setLocation((SCREEN_WIDTH-frame.getWidth())/2,(SCREEN_HEIGHT- frame.getHeight())/2);
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.setVisible(true);   
	}

	/**
	 * Builds the right-hand side: a header label with the file and record count above a scrolling,
	 * read-only table backed by `rowData` and `columnNames`.
	 */
	private JPanel createDataPanel()
	{
		JPanel dataPanel = new JPanel(new BorderLayout());
		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.setBorder(loweredetched);

		    // table model backed by the rowData and columnNames vectors
	    	rowData = new Vector();
		    columnNames = new Vector();

		    // The overrides read `columnNames` and `rowData` directly, so any change to those
		    // Vectors shows after the model fires an event or `setDataVector` is called.
		    defaultTableModel = new DefaultTableModel() 
		    {
		      public String getColumnName(int col){
		        // Column headers come from `columnNames` by position, not from the model's own
		        // column list.
		        return (String) columnNames.elementAt(col);
		      }
		      
		      public int getColumnCount() { 
		        return columnNames.size(); 
		      }
		      
		      public Object getValueAt(int row, int col) { 
		        // Each row is a Vector, and every cell is cast to String, so rows may only hold
		        // Strings or null.
		        Vector r = (Vector) rowData.elementAt(row);
		        return (String) r.elementAt(col);
		      }
		      
		      // All cells are read-only, so table edits never reach `setValueAt` from the UI.
		      public boolean isCellEditable(int row, int col){ return false; }
		      
		      // Writes straight into the row Vector and then notifies the table about that one
		      // cell.
		      public void setValueAt(Object value, int row, int col){
		        Vector r = (Vector) rowData.elementAt(row);
		        r.setElementAt(value,col);
		        fireTableCellUpdated(row,col);
		      }  
		    };
		
	        dataSummaryTable = new JTable(defaultTableModel);
	        // With auto-resize off, the widths from `setColumnWidths` are kept and wide tables
	        // scroll sideways.
	        dataSummaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            dataSummaryTable.setPreferredScrollableViewportSize(new Dimension(1000,70));
            JScrollPane rightPane = new JScrollPane(dataSummaryTable, 
                                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		    Border emptyborder = BorderFactory.createEmptyBorder(5,5,5,5);
		    // Replaced by `queryIcon` with a summary such as "Periodic file 1 - Displaying 10
		    // Records", and reset by `clearTable`.
		    dataViewLabel = new JLabel(CLEAR_STATUS);
		    dataViewLabel.setBorder(emptyborder);
		    dataViewLabel.setFont(new Font("TimesRoman",Font.BOLD,16));
		    headerPanel.add("West", dataViewLabel);
            
		    dataPanel.add("North", headerPanel);
		    dataPanel.add("Center", rightPane);
		return dataPanel;
	}
    
	/**
	 * Builds the left-hand controls from top to bottom: file choice, file facts, bin or event
	 * entry with the selection set, time range, alternate record options, the record range, and
	 * the button grid.
	 */
	private JPanel createFileDisplayPanel()
	{
	    // Create a panel to display the components in 
	    JPanel fdPanel = new JPanel(new BorderLayout(10, 10)); 
	    Border emptyborder = BorderFactory.createEmptyBorder(5,5,5,5);
	    fdPanel.setBorder(emptyborder);
	    String[] labels = { "File Type", "File Number" };
	    Object[] objFileType = { "Periodic", "Event" },
		         objFileNum = { "1", "2", "3", "4" };
	    // Both combos report to `actionPerformed`. A change in either reloads the labels and
	    // fields for the chosen file.
	    JComponent[] c = { fileTypeList = new JComboBox(objFileType),
	                       fileNumList = new JComboBox(objFileNum) };
	    fileTypeList.addActionListener(this);
		fileNumList.addActionListener(this);
	    JPanel jp8 = genPairs(labels, c, true, 2);
	    JPanel jp9 = new JPanel(new BorderLayout());
	    jp9.add("West", jp8);
	    // The first values shown are for periodic file 1, which matches both combos starting at
	    // index 0.
	    IconFile iFile = iconFileInfo[0];

    	Box      box = Box.createVerticalBox();
	    JLabel   fdLabel = new JLabel("File Display");
	    fdLabel.setFont(new Font("TimesRoman",Font.BOLD,16));
	    JPanel jp = new JPanel(new FlowLayout());
	    jp.add(fdLabel);
	    box.add(jp);
	    box.add(Box.createRigidArea(new Dimension(1,5)));
    	box.add(genDivider());
	    box.add(Box.createRigidArea(new Dimension(1,5)));
	    box.add(jp9);
	    box.add(genDivider()); 
	    labels = new String[] { "Number of Records:", "Current Record:", 
	                            "Record Interval:", "Start Time:", "End Time" };
	    // These labels show the controller's record count, current record, record interval, and
	    // start and end time for the chosen file.
	    totRecsLabel = new JLabel(iFile.totNumRecs + "");
	    totRecsLabel.setPreferredSize(new Dimension(100, totRecsLabel.getPreferredSize().height));
	    currentRecLabel = new JLabel(iFile.currentRec + "");
	    currentRecLabel.setPreferredSize(new Dimension(100, currentRecLabel.getPreferredSize().height));
	    recIntLabel = new JLabel(IconUtils.encodeTime(iFile.recInterval, false));
	    recIntLabel.setPreferredSize(new Dimension(100, recIntLabel.getPreferredSize().height));
	    startTimeLabel = new JLabel(IconUtils.decodeUSDate(iFile.startTime, Main.dateFormat, true));
        startTimeLabel.setPreferredSize(new Dimension(125, startTimeLabel.getPreferredSize().height));
        endTimeLabel = new JLabel(IconUtils.decodeUSDate(iFile.endTime, Main.dateFormat, true));
        endTimeLabel.setPreferredSize(new Dimension(125, endTimeLabel.getPreferredSize().height));
	    c = new JComponent[] { totRecsLabel, currentRecLabel, 
	                           recIntLabel, startTimeLabel,
	                           endTimeLabel };
	    JPanel jp2 = genPairs(labels, c, true, 2);
	    JPanel jp3 = new JPanel(new BorderLayout());
	    jp3.add("West", jp2);
	    box.add(jp3);
	    box.add(genDivider());

	    JPanel jp6 = new JPanel(new SpringLayout());
	    
	    // Create a new label
	    binLabel = new JLabel("Enter Bin(s)");
	    ssLabel = new JLabel("Selection Set");
	    
	    // Editable so the user can type a list such as "1,3-5". Picking a list item instead
	    // appends its number through `actionPerformed`.
	    descList = new JComboBox(iFile.descriptions);
	    descList.setEditable(true);
	    descList.setSelectedItem("");
	    descList.addActionListener(this);
        // The key trap works only when the editor component is a `JTextField`, which is the usual
        // case for an editable combo.
        Component cmp = descList.getEditor().getEditorComponent();
        if(cmp instanceof JTextField)
        {
			JTextField tf = (JTextField)cmp;
			tf.addKeyListener(new KeyAdapter()
				{ // trap user input keystrokes and add them to editable combo.
		            public void keyReleased(KeyEvent e)
		            {
			            char ch = e.getKeyChar();
			            // Digits, commas and hyphens are appended to `userItemSelection`. Delete
			            // and Backspace resync it from the editor text, and other keys leave it
			            // unchanged.
			            if((!Character.isDigit(ch)) && ch != ',' && ch != '-')
	                    {
			                if(e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			                {
				                ComboBoxEditor cbe = descList.getEditor();
			                    userItemSelection = (String) cbe.getItem();
			                }
		                }
		                else
		                    userItemSelection += ch;
	                }
    	        });
	    }
	    jp6.add(binLabel);
	    binLabel.setLabelFor(descList);

	    jp6.add(descList);
	    
	    jp6.add(new JLabel());

	    useSelectionSetCB = new JCheckBox("Use Selection Set", true);
	    jp6.add(useSelectionSetCB);

	    // `ssList` was created and filled by `getFileDisplayData`. Index 0 is "None", so a file
	    // index of 0 means no selection set.
	    ssList.setSelectedIndex(iFile.selectionSetIndex);

	    descList.setMinimumSize(new Dimension(100, descList.getPreferredSize().height));
	    descList.setPreferredSize(new Dimension(150, descList.getPreferredSize().height));
	    ssList.setMinimumSize(new Dimension(100, descList.getPreferredSize().height));
	    ssList.setPreferredSize(new Dimension(150, descList.getPreferredSize().height));

	    //Lay out the panel.
	    SpringUtilities.makeCompactGrid(jp6, 2, 2, 0, 0, 5, 5);
	    
	    JPanel jp7 = new JPanel(new BorderLayout());
	    jp7.add("Center", jp6);
	    
	    box.add(Box.createRigidArea(new Dimension(1,5)));
	    box.add(jp7);
	    box.add(genDivider());
	    labels = new String[] { "Start Time", "End Time" };
	    // The default start is nine intervals before the file's end, which spans ten records. For
	    // example, with recInterval 60 the start is 540 before the end. `Math.max` keeps it at 0
	    // or above.
	    String sTime = IconUtils.decodeUSDate(Math.max(0, iFile.endTime - (9*iFile.recInterval)), Main.dateFormat, true);
	    startTimeTF = new JTextField(sTime, 20);
	    startTimeTF.setMaximumSize(new Dimension(150, startTimeTF.getSize().height));
	    // Each date field gets its own key handler built with `Main.dateFormat`.
	    startTimeTF.addKeyListener(new IconUtils.DateKeyHandlerX(Main.dateFormat));
	    String eTime = IconUtils.decodeUSDate(Math.max(0, iFile.endTime), Main.dateFormat, true);
	    endTimeTF = new JTextField(eTime, 20);
	    endTimeTF.setMaximumSize(new Dimension(150, endTimeTF.getSize().height));
	    endTimeTF.addKeyListener(new IconUtils.DateKeyHandlerX(Main.dateFormat));
	    c = new JComponent[] { startTimeTF, endTimeTF };
	    JPanel jp12 = genPairs(labels, c, true, 2);
	    JPanel jp13 = new JPanel(new BorderLayout());
	    jp13.add("West", jp12);
	    box.add(Box.createRigidArea(new Dimension(1,5)));
	    box.add(jp13);
	    box.add(genDivider());
	    box.add(Box.createRigidArea(new Dimension(1,5)));
	    JPanel jp14 = new JPanel(new BorderLayout());
	    JPanel jp15 = new JPanel(new GridLayout(3, 1));
	    
	    showRecCB = new JCheckBox("Show record number", false);
	    useRecFieldCB = new JCheckBox("Select by Record", false);
	    JLabel advancedOptionsLabel = new JLabel("Alternate Options");
		Font font = advancedOptionsLabel.getFont();
		advancedOptionsLabel.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
	    jp15.add(advancedOptionsLabel);
	    jp15.add(useRecFieldCB);
	    jp15.add(showRecCB);
	    jp14.add("West", jp15);
	    box.add(jp15);
	    labels = new String[] { "Start Record", "End Record" };
	    // The default range is the last ten records ending at the current one, wrapped around the
	    // circular file. With currentRec 5 and totNumRecs 100: 5 - 10 + 1 = -4, which is below 1,
	    // so the start is 100 - 4 = 96.
	    int start = (iFile.currentRec - DEFAULT_REC_NUM_SELECT) + 1;
	    if(start < 1)
	    	start = Math.max(0, iFile.totNumRecs + start);
	    startRecTF = new JTextField(start + "", 10);
	    startRecTF.setMaximumSize(new Dimension(150, startRecTF.getSize().height));
	    endRecTF = new JTextField(iFile.currentRec + "", 10);
	    endRecTF.setMaximumSize(new Dimension(150, endRecTF.getSize().height));
	    c = new JComponent[] { startRecTF, endRecTF };
	    JPanel jp10 = genPairs(labels, c, true, 2);
	    JPanel jp11 = new JPanel(new BorderLayout());
	    jp11.add("West", jp10);
	    box.add(Box.createRigidArea(new Dimension(1,5)));
	    box.add(jp11);
	    box.add(genDivider());
	    box.add(Box.createRigidArea(new Dimension(1,15)));
	    
	    JPanel jp5 = new JPanel(new GridLayout(4, 2, 5, 5));
		// Each button's label is also its action command, which `actionPerformed` dispatches on,
		// so changing a label changes which branch runs.
		retrButton = new JButton("Retrieve");
		retrButton.setMaximumSize(new Dimension(150, retrButton.getSize().height));
		clrButton = new JButton("Clear");
		clrButton.setMaximumSize(new Dimension(150, clrButton.getSize().height));
		grphButton = new JButton("Graph");
		grphButton.setMaximumSize(new Dimension(150, grphButton.getSize().height));
		refreshButton = new JButton("Refresh");
		refreshButton.setMaximumSize(new Dimension(150, refreshButton.getSize().height));
		saveButton = new JButton("Save");
		saveButton.setMaximumSize(new Dimension(150, saveButton.getSize().height));
		htmlButton = new JButton("Display as HTML");
		htmlButton.setMaximumSize(new Dimension(150, htmlButton.getSize().height));
		helpButton = new JButton("Help");
		helpButton.setMaximumSize(new Dimension(150, helpButton.getSize().height));
		exitButton.setMaximumSize(new Dimension(150, exitButton.getSize().height));
		retrButton.addActionListener(this);
		clrButton.addActionListener(this);
		grphButton.addActionListener(this);
		refreshButton.addActionListener(this);
		saveButton.addActionListener(this);
		// Help goes to `Main.programApp` with the page name as its command, not to this class.
		helpButton.setActionCommand("helpreport.htm");
		helpButton.addActionListener(Main.programApp);
		exitButton.addActionListener(this);
		htmlButton.addActionListener(this);
	    jp5.add(retrButton);
	    jp5.add(grphButton);
	    jp5.add(clrButton);
	    jp5.add(refreshButton);
	    jp5.add(htmlButton);
	    jp5.add(helpButton);
	    jp5.add(saveButton);
	    jp5.add(exitButton);
	    jp5.setBorder(emptyborder);
	    JPanel jp17 = new JPanel(new BorderLayout());
	    jp17.setBorder(loweredetched);
	    jp17.add("Center", jp5);
	    JPanel jp16 = new JPanel(new BorderLayout());
	    jp16.add("West", jp17);
	    
	    // Add the components to the panel
	    fdPanel.add("North", box); 
	    fdPanel.add("South", jp16); 
		return fdPanel;
	}
 
	/* set the column widths */
	public void setColumnWidths()
	{
		// Gives known columns fixed or preferred widths by header text, then puts a right-aligned
		// renderer on every column.
		TableColumn column = null;
		// With fewer than two columns, for example an empty table, nothing is sized.
		if(dataSummaryTable.getColumnCount() < 2)
		{
			return;
		}
		
		for (int i = 0; i < dataSummaryTable.getColumnCount(); i++) {
    		String columnName = dataSummaryTable.getColumnName(i);
		    column = dataSummaryTable.getColumnModel().getColumn(i);
			if(columnName.equals(EVENT_NUMBER_DESC))
			{
			    column.setPreferredWidth(60);
			    column.setMaxWidth(60);
			}
			else if(columnName.equals(DATE_TIME_DESC))
			{
	    		column.setPreferredWidth(120);
			}
			else if(columnName.equals(EVENT_DESCRIPTION))
			{
			    column.setPreferredWidth(300);
	    		column.setMaxWidth(300);
			}
			else if(columnName.equals(RECORD_NUMBER_DESC))
			{
			    column.setPreferredWidth(60);
	    		column.setMaxWidth(60);
			}
			else if(columnName.equals(EVENT_VALUE_DESC))
			{
			    column.setPreferredWidth(100);
	    		column.setMaxWidth(100);
			}
			else if(columnName.equals(EVENT_STATUS_DESC))
			{
			    column.setPreferredWidth(150);
	    		column.setMaxWidth(150);
			}
			else
			{
    			column.setPreferredWidth(150);
			}
    		
    		// A new renderer per column, so every cell, text included, is right-aligned.
    		DefaultTableCellRenderer d = new DefaultTableCellRenderer();
			d.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
			column.setCellRenderer(d);
		}
	}
	
	/*
	**
	** Get all the information we need to display and access data from 
	** the IC controller.  This consists of the number of Periodic and Event records,
	** the numbers of the description, number of decimal places, and status assigned
	** to a record.
	*/
	private void getFileDisplayData()
	{      
		    // All requests are batched into one `send_recv_data` call. The replies are read back
		    // in the same order the requests were appended.
		    StringBuffer buffer = new StringBuffer();
		    StringTokenizer messages = null;
			// Created here, not in the panel builder, because this method fills it before the
			// panel is built.
			if(ssList == null)
				ssList = new JComboBox();
	
			// Create 4 periodic and 4 event file objects as we will need that to hold information
			// on both the periodic and event icon files.
	        for(int i=0; i<4; i++)
	        {
	        	// New `IconFile` objects are made on every call, including Refresh, so earlier
	        	// per-file values are discarded.
	        	iconFileInfo[i] = new IconFile(IconFile.PER_FILE);
	        	iconFileInfo[i+4] = new IconFile(IconFile.EVT_FILE);
	        	// Four request lines per file number, for i = 0..3. The reply loop below reads
	        	// four tokens per i in the same order.
	        	buffer.append("sper||" + i +
	        	              "\nsevt||" + i + 
		         		      "\nhper||" + i + 
		         		      "\nhevt||" + i + "\n");
	        }
	        
	        // One last request follows the sixteen per-file lines. Its reply is the selection-set
	        // text read after the loop.
	        buffer.append("lhmis||" + 0);

			// send the requests and then parse the return value
			messages = net.send_recv_data(buffer.toString());
	
			// parse the requests and store them away
			for(int i=0; i<4; i++)
			{
			    // Per i the order is: periodic record info, event record info, periodic
			    // descriptions, event descriptions. Moving any request line above breaks this
			    // pairing.
			    String s = messages.nextToken();
		        iconFileInfo[i].fillRecInfo(s);
		        iconFileInfo[i].fileNum = i;
			    s = messages.nextToken();
		        iconFileInfo[i+4].fillRecInfo(s);
		        iconFileInfo[i+4].fileNum = i;
			    s = messages.nextToken();
		        iconFileInfo[i].fillDescriptions(s);
			    s = messages.nextToken();
		        iconFileInfo[i+4].fillDescriptions(s);
		    }
		    
		    // Selection sets are parsed only while the combo is empty, so Refresh keeps the first
		    // set list and `ssDataVector`.
		    if(ssList.getItemCount() == 0)
		    {
				// Changing the delimiter to "\r" returns the rest of the reply up to a carriage
				// return, with its newlines kept for `buildSSObject`.
				buildSSObject(messages.nextToken("\r"));
				// 'None' is added at index 0 so the selection set indexes line up
				ssList.addItem("None");
				// Item k+1 of `ssList` names `ssDataVector` element k, which is why readers
				// subtract 1 from a combo or file index.
				for(int i=0; i<ssDataVector.size(); i++)
				{
					Vector v = (Vector) ssDataVector.elementAt(i);
					Vector ss = (Vector) v.elementAt(0);
					ssList.addItem((String)ss.elementAt(0));
				}		
		    }
	}

	// Parse the selection set data if it is available.
	// Each line holds one selection set: its title followed by its entries.
	// An entry title may carry a hex mask and match value separated by '~';
	// a mask of -1 means the status value is used as an index into the entries.
	private void buildSSObject(String selectionSets)
	{
		// Each newline-separated line becomes one element of `ssDataVector`. Lines are tokenized
		// on '{', '}' and ':', so empty fields between delimiters are skipped.
		StringTokenizer stk;

		stk = new StringTokenizer(selectionSets, "\n");
		ssDataVector = new Vector();
		
		while(stk.hasMoreTokens())
		{
			StringTokenizer stkz;
			stkz = new StringTokenizer(stk.nextToken(), "{}:");
			Vector v = new Vector();
			Vector ss = new Vector();
			String title;
			// The set's own title gets a mask and match of -1.
			int [] maskNmatch = new int[2]; maskNmatch[0] = -1; maskNmatch[1] = -1;	
			title = stkz.nextToken();
			ss.addElement(title);
			ss.addElement(maskNmatch);
			v.add(ss);
			
			while(stkz.hasMoreTokens())
			{
				title = stkz.nextToken();
				ss = new Vector();
			
				// After each entry title the next token is skipped, so tokens are taken in pairs:
				// title, then one ignored field.
				if(stkz.hasMoreTokens())
					stkz.nextToken();
				// For example, "High~0F~04" gives the title "High", mask 0x0F and match 0x04.
				if(title.indexOf('~') > -1)
				{
					StringTokenizer titleStk = new StringTokenizer(title, "~");
					title = titleStk.nextToken();
					maskNmatch = new int[2]; maskNmatch[0] = -1; maskNmatch[1] = -1;	

					if(titleStk.hasMoreTokens())
					{
						try
						{
							// Parsed as hex. A bad value leaves -1, and a mask below 0 makes
							// readers treat the status as an index.
							maskNmatch[0] = Integer.parseInt(titleStk.nextToken(), 16);
						}
						catch(NumberFormatException e)
						{
						}	
					}
					if(titleStk.hasMoreTokens())
					{
						try
						{
							maskNmatch[1] = Integer.parseInt(titleStk.nextToken(), 16);
						}
						catch(NumberFormatException e)
						{
						}	
					}
				}
				ss.addElement(title);
				ss.addElement(maskNmatch);
				v.add(ss);
			}
			ssDataVector.addElement(v);
		}
	}

    private JPanel genDivider()
	{
		// An empty panel with no layout and an etched border draws as a horizontal rule in the
		// vertical box.
		JPanel hb = new JPanel(null);
		hb.setBorder(loweredetched);
		return hb;
	}

	/**
	 * Required by `MouseListener`. This class takes no action on mouse events.
	 */
	public void mouseClicked(MouseEvent me) {
	}
	public void mousePressed(MouseEvent me) {
	}
	public void mouseReleased(MouseEvent me) {
	}
	public void mouseEntered(MouseEvent me) {
	}
	public void mouseExited(MouseEvent me) {
	}
    
	/**
	 * First handles which component fired: the file combos reload fields and return, a description
	 * pick appends its number, and any other source copies the editor text. Then it dispatches on
	 * the action command.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		String s = ae.getActionCommand(),
		       si;
		Object obj = ae.getSource();
        int    fileType = fileTypeList.getSelectedIndex(),
               fileNum = fileNumList.getSelectedIndex();
		// Looked up on every event from the current combo choices, with fileNum + 4*fileType as in
		// `run`.
		IconFile iFile = iconFileInfo[fileNum + (4*fileType)];
	    
	    if(obj.equals(fileTypeList) || obj.equals(fileNumList))
	    {
	    	// A file with no records shows "--" placeholders and no descriptions.
	    	if(iFile.totNumRecs > 0)
	    	{
		    	// set default values for the fields
		    	totRecsLabel.setText(iFile.totNumRecs + "");
		    	currentRecLabel.setText(iFile.currentRec + "");
	    	    startTimeLabel.setText(IconUtils.decodeUSDate(iFile.startTime, Main.dateFormat, true));
	    	    endTimeLabel.setText(IconUtils.decodeUSDate(iFile.endTime, Main.dateFormat, true));
	    	    // The start record is the last ten records ending at the current one, floored at
	    	    // 0. For example, current 5 and total 100 gives max(0, -4) % 100 = 0. Dividing by
	    	    // totNumRecs is safe because it is above 0 here.
	    	    startRecTF.setText(Math.max(0, iFile.currentRec - DEFAULT_REC_NUM_SELECT + 1) % iFile.totNumRecs + "");
		    	endRecTF.setText(iFile.currentRec + "");
		    	// Periodic files use a ten-interval default start and show their interval. Event
		    	// files have no interval, so their start defaults to the file end.
		    	if(fileType == 0)
		    	{
		    		String sTime = IconUtils.decodeUSDate(Math.max(0, iFile.endTime - (9*iFile.recInterval)), Main.dateFormat, true);
		    	    startTimeTF.setText(sTime);
		    	    recIntLabel.setText(IconUtils.encodeTime(iFile.recInterval, false));
		    	}
		    	else
		    	{
		    	    startTimeTF.setText(IconUtils.decodeUSDate(Math.max(0, iFile.endTime), Main.dateFormat, true));
		    	    recIntLabel.setText("Not Applicable");
		    	}
		    	ssList.setSelectedIndex(iFile.selectionSetIndex);
		    	endTimeTF.setText(IconUtils.decodeUSDate(iFile.endTime, Main.dateFormat, true));
		        // The list is rebuilt from the new file's descriptions, and the editor text is set
		        // to the empty selection.
		        descList.removeAllItems();
		        for(int i=0; i<iFile.descriptions.length; i++)
		        	descList.addItem(iFile.descriptions[i]);
		        if(fileType == 0)
		        	userItemSelection = "";
		        else
		        	userItemSelection = "";
		        descList.setSelectedItem(userItemSelection);
	        }
	        else
	        {
		        // No records: labels show placeholders, the fields are cleared, and the editor
		        // shows a message instead of a selection.
		        totRecsLabel.setText("--" + SPACE);
		    	currentRecLabel.setText("--" + SPACE);
		    	recIntLabel.setText("--" + SPACE);
	    	    startTimeLabel.setText("--");
	    	    endTimeLabel.setText("--");
		    	startRecTF.setText("");
		    	endRecTF.setText("");
		    	startTimeTF.setText("");
		    	endTimeTF.setText("");
		    	descList.removeAllItems();
		    	userItemSelection = "No descriptions available";
		        descList.setSelectedItem(userItemSelection);
	        }
	        
	    	// The prompt names bins for periodic files and events for event files.
	    	if(fileType == 0)
	    	{
	    		binLabel.setText("Enter Bin(s)");
	    	}
	    	else
	    	{
		    	binLabel.setText("Enter Event(s)");
	    	}
	    	return;
	    }
	    else if(obj.equals(descList))
	    {
			// Only list items in the "N - text" form are handled. Typed text without " - " is left
			// alone here.
			if(descList.getSelectedItem() != null &&
			  ((String)descList.getSelectedItem()).indexOf(" - ") > -1)
			{
				// The delimiters are the characters ' ' and '-'. For "12 - Flow" the first token
				// is "12", which is appended: "3,5" becomes "3,5,12".
				StringTokenizer stk = new StringTokenizer((String)descList.getSelectedItem(), " - ");
				if(stk.hasMoreTokens())
				{
					si = stk.nextToken();
					try 
					{
						int index = Integer.parseInt(si);
						if(!userItemSelection.equals(""))
					        userItemSelection += "," + index;
					    else
					        userItemSelection += index;
				    }
				    catch(NumberFormatException e) 
				    {  
				    }
        		    descList.setSelectedItem(userItemSelection);
				}
			}
	    }
	    else
	    {
		    // For buttons, the editor's current text becomes the selection, so hand edits are
		    // kept.
		    userItemSelection = (String)descList.getSelectedItem();
	    }
    	    
		// Checks the range and selection, then flips the button to Cancel and starts the worker,
		// which changes the button back when it finishes.
		if(s.equalsIgnoreCase("Retrieve"))
		{
			if(useRecFieldCB.isSelected())
			{
				int startRec = Integer.parseInt(startRecTF.getText()),
				    endRec = Integer.parseInt(endRecTF.getText());
		
				// Record numbers must lie in 0..totNumRecs inclusive. Outside that, nothing is
				// fetched.
				if(startRec < 0 || startRec > iFile.totNumRecs ||
				   endRec < 0 || endRec > iFile.totNumRecs)
				{
					reportStatus("Please make a valid record selection");
					return;
				}
			}
			
			// Reads the combo's selected item, not `userItemSelection`, and keeps the resulting
			// numbers for column building and graphing.
			selection = validateUserItemSelection((String)descList.getSelectedItem(), iFile);
			if(selection == null)
			{
				reportStatus("Please make a valid selection");
				return;
			}
			
		    // The label is the command, so the next click on this button reaches the Cancel
		    // branch.
		    retrButton.setText("Cancel");
		    startThread();
		}
		else if(s.equalsIgnoreCase("Cancel"))
		{
			// Only sets the cancel flag. `queryIcon` stops after its current block request and
			// shows a cancel message.
			stopThread();
			retrButton.setText("Retrieve");
		}
		else if(s.equalsIgnoreCase("Clear"))
		{
			clearTable();
		}
		else if(s.equalsIgnoreCase("Graph"))
		{
			// Graphs only when the table holds data. Any open graph window is disposed first, so a
			// new one is always built.
			if(rowData.size() > 0 && columnNames.size() > 0)
			{
				if(graphFrame != null)
				{
				    graphFrame.dispose();
				    graphFrame = null;
			    }
	
				if(iFile.fileType == IconFile.PER_FILE)
				{
					loadPerGraph(iFile, showRecCB.isSelected());
		            plotPerGraph(iFile, showRecCB.isSelected());
				}
				else
				{
					loadEvtGraph(iFile, showRecCB.isSelected());
			        plotEvtGraph(iFile, showRecCB.isSelected());
				}
		    }
		}
		else if(s.equalsIgnoreCase("Refresh"))
		{
			// The current bin text is saved because the synthetic file-combo event below resets
			// `userItemSelection`.
			String tmp = userItemSelection;
			getFileDisplayData();
   	        // Re-sends a file-type event so that the labels and fields reload from the freshly
   	        // fetched file data.
   	        ActionEvent newAE = new ActionEvent(fileTypeList, 0, fileTypeList.getActionCommand());
            actionPerformed(newAE);
            userItemSelection = tmp;
            descList.setSelectedItem(userItemSelection);
		}
		else if(s.equalsIgnoreCase("Select by record") ||
		        s.equalsIgnoreCase("Select by time"))
		{	
		}
		else if(s.equalsIgnoreCase("Save"))
		{
			// Only saves when the table has rows and columns.
			if(rowData.size() > 0 && columnNames.size() > 0)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setApproveButtonText("Save");
				chooser.setFileFilter(new ReportFileFilter());
				// An open dialog with its approve button relabeled "Save", so a new file name can
				// be typed.
				int returnVal = chooser.showOpenDialog(frame);
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					File f = chooser.getSelectedFile();
					String filePath = f.getAbsolutePath();
					ReportFileWriter rfw = new ReportFileWriter(rowData, columnNames);
					// A path containing ".htm" anywhere is written as HTML. Any other path
					// is written delimited.
					if(filePath.lastIndexOf(".htm") > -1)
					{
						if(!rfw.writeToFile(filePath, ReportFileWriter.HTML))
						{
							reportStatus(rfw.getError());
						}
						else
						{
							reportStatus("Saved " + filePath + " ok");
						}
					}
					else
					{
						if(!rfw.writeToFile(filePath, ReportFileWriter.DELIMITED))
						{
							reportStatus(rfw.getError());
						}
						else
						{
							reportStatus("Saved " + filePath + " ok");
						}
					}
				}
			}
		}
		else if(s.equalsIgnoreCase("Display as HTML"))
		{
			ReportFileWriter rfw = new ReportFileWriter(rowData, columnNames);
			// Written to a fixed file, tmp.html, in the user's home directory and opened in the
			// browser. Each use overwrites the last one.
			String filePath = System.getProperty("user.home") + System.getProperty("file.separator") + "tmp.html";
			if(!rfw.writeToFile(filePath, ReportFileWriter.HTML))
			{
				reportStatus(rfw.getError());
			}
			else
			{
				BareBonesBrowserLaunch.openURL(filePath);
			}
		}
		else if(s.equalsIgnoreCase("Exit"))
		{
			closeWindow();
		}
		else if(s.equalsIgnoreCase("Refresh Graph"))
		{
			// Rebuilds the chart with the typed y-range and the chosen interval, then replots the
			// rows. A non-numeric Min Y or Max Y leaves the chart unchanged.
			try
			{
			    float minY = Float.parseFloat(minYTF.getText());
			    float maxY = Float.parseFloat(maxYTF.getText());
			    int type = intervalList.getSelectedIndex();
			    stripChart.reset(minY, maxY, type);
			    if(iFile.fileType == IconFile.PER_FILE)
				{
			        plotPerGraph(iFile, showRecCB.isSelected());
				}
				else
				{
			        plotEvtGraph(iFile, showRecCB.isSelected());
				}
		    }
		    catch(NumberFormatException nfe)
		    {
		    }
		}
		else if(s.equalsIgnoreCase("Close Graph"))
		{			
		    // Sent from the graph window's controls.
		    graphFrame.dispose();
		    graphFrame = null;
		}		
	}

	/**
	 * Builds a graph window for periodic data with up to five selected bins as series, the y-range
	 * 0-100 and an interval index taken from the file's record interval.
	 */
	private void loadPerGraph(IconFile iFile, boolean showRecNums)
	{
        int i;
        Panel p;
		if(graphFrame == null)
		{
	        // The strip chart shows at most five series. Later selected bins are not graphed.
	        String str[] = new String[Math.min(5, selection.length)];
	        for(i=0; i<str.length; i++)
				str[i] = iFile.descriptions[selection[i] - 1];
			p = setupGraphPanel(iFile.recInterval);
		    stripChart = new SCcontainer(MIN_Y, MAX_Y, SCcontainer.getIntervalIndex(iFile.recInterval), str, "");
		    stripChart.removeValues();
		    stripChart.addEastPanel(p);
			graphFrame = new JFrame();
		    graphFrame.addWindowListener( new WindowAdapter()
			{
				public void windowClosing(WindowEvent winEvt )
				{
				    graphFrame.dispose();
				}
			});
			graphFrame.add(stripChart);
			graphFrame.setSize(800, 400);
			Dimension d = graphFrame.getMinimumSize();
			// Keeps the graph window at least 600 pixels wide.
			d.width = 600;
			graphFrame.setMinimumSize(d);
			graphFrame.setLocation((SCREEN_WIDTH - graphFrame.getSize().width)/2,
				          (SCREEN_HEIGHT - graphFrame.getSize().height)/2);
			graphFrame.setTitle("Graph View");
	    }
	    else
	    {
			// An existing window is not rebuilt. Refresh Graph resets and replots it with the
			// current settings.
			ActionEvent ae = new ActionEvent(this, 0, "Refresh Graph");
			actionPerformed(ae);
	    }
		graphFrame.show();
	}

	/**
	 * Builds a graph window for event data. Event files have no record interval, so one is picked
	 * from the time span of the table rows.
	 */
	private void loadEvtGraph(IconFile iFile, boolean showRecNums)
	{
        Panel p;
		int i, index, range;
		if(graphFrame == null)
		{
	        String str[] = new String[Math.min(5, selection.length)];
	        int [] accuracy = new int[Math.min(5, selection.length)];
	        for(i=0; i<str.length; i++)
	        {
				str[i] = iFile.descriptions[selection[i] - 1];
				// Each series uses the decimal places of its event description.
				accuracy[i] = iFile.numDecPlaces[selection[i] - 1];
		    }
		    long startTime = 0, endTime = 0;
		    
			// The date column follows the optional record-number column, so `startBase` is 1 when
			// record numbers are shown.
			if(rowData.size() > 0)
			{
				int startBase;
			    if(showRecNums)
		    	    startBase = 1;
		    	else
		    	    startBase = 0;
				Vector startRow = (Vector) rowData.elementAt(0);
				Vector endRow = (Vector) rowData.elementAt(rowData.size() - 1);
				startTime = IconUtils.encodeUSDate((String)startRow.elementAt(startBase), Main.dateFormat, true);
				endTime = IconUtils.encodeUSDate((String)endRow.elementAt(startBase), Main.dateFormat, true);
			}
			
			// The span in time units from the first to the last row. For example, a span of 3000
			// is below 5400 but not below 2700, so the interval is 10 and the index is 3.
			range = (int)(endTime - startTime + 1);
			// set the range and the interval based on that
		    if(range < 450)
		    {
		    	// Stores the chosen interval on the file object, overwriting the controller's
		    	// value for this event file.
		    	iFile.recInterval = 1;
		    	index = 0;
		    }
		    else if(range < 900)
		    {
		    	iFile.recInterval  = 2;
		    	index = 1;
		    }
		    else if(range < 2700)
		    {
		    	iFile.recInterval  = 5;
		    	index = 2;
		    }
		    else if(range < 5400)
		    {
		    	iFile.recInterval  = 10;
		    	index = 3;
		    }
		    else if(range < 10800)
		    {
		    	iFile.recInterval  = 20;
		    	index = 4;
		    }
		    else if(range < 21600)
		    {
		    	iFile.recInterval  = 60;
		    	index = 5;
		    }
		    else if(range < 76200)
		    {
		    	iFile.recInterval  = 120;
		    	index = 6;
		    }
		    else if(range < 129600)
		    {
		    	iFile.recInterval  = 300;
		    	index = 7;
		    }
		    else if(range < 259200)
		    {
		    	iFile.recInterval  = 600;
		    	index = 8;
		    }
		    else
		    {
		    	iFile.recInterval  = 60*60;
		    	index = 9;
		    }
			// Pre-selects the interval combo from the chosen interval, matching the index passed
			// to the chart.
			p = setupGraphPanel(iFile.recInterval);
		    stripChart = new SCcontainer(MIN_Y, MAX_Y, index, str, "");
		    stripChart.setFileType(iFile.fileType);
		    stripChart.setAccuracy(accuracy);
		    stripChart.removeValues();
		    stripChart.addEastPanel(p);
			graphFrame = new JFrame();
		    graphFrame.addWindowListener( new WindowAdapter()
			{
				public void windowClosing(WindowEvent winEvt )
				{
				    graphFrame.dispose();
				}
			});
			graphFrame.add(stripChart);
			graphFrame.setSize(800, 400);
			graphFrame.setLocation((SCREEN_WIDTH - graphFrame.getSize().width)/2,
				          (SCREEN_HEIGHT - graphFrame.getSize().height)/2);
			graphFrame.setTitle("Graph View");
	    }
	    else
	    {
			ActionEvent ae = new ActionEvent(this, 0, "Refresh Graph");
			actionPerformed(ae);
	    }
		graphFrame.show();
	}
	
	/**
	 * True when the periodic table holds a status column after this (1-based) bin's value: the bin
	 * names a status bin, the file has a selection set and "Use Selection Set" is on.
	 */
	private boolean hasStatusColumn(IconFile iFile, int bin)
	{
		// Used by both `queryIcon` and `plotPerGraph`, so the header columns and the plot's column
		// offsets agree.
		int statusBin = iFile.statusBins[bin - 1];
		return statusBin > 0 && statusBin <= 1024 && statusBin != 255 &&
			iFile.selectionSetIndex > 0 && useSelectionSetCB.isSelected();
	}

	/**
	 * Feeds each table row to the strip chart as one point in time with up to five values. When
	 * the selection set is on, it steps over status columns.
	 */
	private void plotPerGraph(IconFile iFile, boolean showRecNums)
	{
		Vector row;
		int i, j, k;
	    long time = 0;
	    int startBase;
	    if(showRecNums)
	    	startBase = 1;
	    else
	    	startBase = 0;

        // One slot per plotted series, at most five. The values are reused from row to row.
        float iarray[] = new float[Math.min(5, selection.length)];
        int   darray[] = new int[Math.min(5, selection.length)];

        // Every periodic series is drawn with accuracy 1.
        for(i=0; i<darray.length; i++)
			darray[i] = 1;

		if(!useSelectionSetCB.isSelected())
		{
		    for(i=0; i<rowData.size(); i++)
		    {
			    row = (Vector)rowData.elementAt(i);
			    // times have a format like 11-29-2004 11:59:59
			    time = IconUtils.encodeUSDate((String)(row.elementAt(startBase)), Main.dateFormat, true);
			    for(j=0; j<iarray.length; j++)
			    {		    	   
					try
					{
						iarray[j] = Float.parseFloat((String)row.elementAt(startBase + 1 + j));
					}
					catch(NumberFormatException nfe)
					{
						// A cell that is not a number, such as an empty cell, is passed to the
						// chart as `Float.MAX_VALUE`.
						iarray[j] = Float.MAX_VALUE;
					}
				}
			    
				stripChart.setFileType(iFile.fileType);
				stripChart.setAccuracy(darray);
	        	stripChart.plotNextPoint(time, iarray, false);
	        }
        }
        else
        { 
		    for(i=0; i<rowData.size(); i++)
		    {
			    row = (Vector)rowData.elementAt(i);
			    time = IconUtils.encodeUSDate((String)(row.elementAt(startBase)), Main.dateFormat, true);
			    k=0; j=0;
			    // Value columns shift right by one for each earlier bin that has a status column.
			    // For selection [1,3] where bin 1 has one, the rows are time, v1, s1, v3, so j=1
			    // reads column startBase+3.
			    int statusBinOffset = 0;
			    // Every selected bin is plotted, as without the selection set. statusBinOffset
			    // skips the status column that queryIcon added after a value.
			    for(j=0; j<iarray.length; j++)
			    {
			            try
						{
							iarray[k] = Float.parseFloat((String)row.elementAt(startBase + 1 + j + statusBinOffset));
						}
						catch(NumberFormatException nfe)
						{
							iarray[k] = Float.MAX_VALUE;
						}
						k++;
						if(hasStatusColumn(iFile, selection[j]))
							statusBinOffset++;
	            }
	            System.out.println();
				stripChart.setFileType(iFile.fileType);
				stripChart.setAccuracy(darray);
	        	stripChart.plotNextPoint(time, iarray, false);
	        }
        }
        // The chart is told the time of the last row plotted, or 0 if there were no rows.
        stripChart.setTime(time);
    }

	/**
	 * Asks the controller for the latest values of up to five selected events to seed the series,
	 * then plots each table row, carrying forward the last value seen for each event.
	 */
	private void plotEvtGraph(IconFile iFile, boolean showRecNums)
	{
		Vector row;
    	int i, j, k, evtNum, iVal,
    	    recNum;
    	float evtVal;
    	int evtNums[] = new int[5];
	    long time = 0;
	    String evtStr = "pevt";
	    int startBase;
	    
	    if(showRecNums)
	    	startBase = 1;
	    else
	    	startBase = 0;
	    	
   	    float f_array[] = new float[Math.min(5, selection.length)];

		// Always sends five event numbers. Unused slots are 0.
		for(i=0; i<evtNums.length; i++)
		{
		    if(i < selection.length)
		    	evtNums[i] = selection[i];
		    else
		    	evtNums[i] = 0;
		}
	    // The request names the file and the start record of the last retrieval, which `queryIcon`
	    // stored in `absoluteStartRec`.
	    StringTokenizer buf = net.send_recv_data(evtStr + "||" + iFile.fileNum  + "|" + 
	                             iFile.absoluteStartRec + "|" +
	                             evtNums[0] + "|" + evtNums[1] + "|" +
	                             evtNums[2] + "|" + evtNums[3] + "|" +
	                             evtNums[4]);

        k = 0;
		// Reads at most one reply line per selected event. Lines that fail to parse are printed
		// and not counted.
		while(buf.hasMoreTokens() && k<selection.length)
		{
			StringTokenizer buf2 = new StringTokenizer(buf.nextToken("\n\r"), "|");
			
			try 
			{
    			// Fields are record number, a skipped numeric field, value bits, another skipped
    			// field, and the event number. A negative record number leaves the slot unchanged.
    			recNum = Integer.parseInt(buf2.nextToken());
			    Long.parseLong(buf2.nextToken());
		        iVal = Integer.parseInt(buf2.nextToken());
				buf2.nextToken();
			    evtNum = Integer.parseInt(buf2.nextToken());
			    if(recNum >= 0)
			    {		    	   
	            	for(i=0; i<f_array.length; i++)
				    {
			            if(evtNum == evtNums[i])
			            {
				            // The value arrives as the integer bit pattern of a float.
				            f_array[i] = Float.intBitsToFloat(iVal);
			                break;
		                }
	                }
			    }
			    k++;
		    }
		    catch(NumberFormatException nfe) 
			{   // for the pevt reply the terminator is "fail", which fails to parse and is skipped.
	            System.out.println(nfe.toString());
			}
		}

		// load in permanent stored event data
		for(i=0; i<rowData.size(); i++)
    	{
	        row = (Vector)rowData.elementAt(i);
		    time = IconUtils.encodeUSDate((String)row.elementAt(startBase), Main.dateFormat, true);
	        // Event rows hold value, status, event number and description after the date, so the
	        // value is at 1 + startBase and the number at 3 + startBase.
	        evtVal = Float.parseFloat((String)row.elementAt(1 + startBase));
	        evtNum = Integer.parseInt((String)row.elementAt(3 + startBase));
            // Only the series for this row's event changes. The other slots keep their last value,
            // so each point holds the latest known value of every selected event.
            for(j=0; j<f_array.length; j++)
            {
            	// plug the value into the temp array
	            if(evtNum == selection[j])
	            	f_array[j] = evtVal;
	        }
	        stripChart.plotNextPoint(time, f_array, false);
	    }
    	
		stripChart.setTime(time);
    }

    /**
     * Builds the graph's side panel with the Min Y and Max Y fields, the interval combo, and the
     * Refresh Graph button wired to this class.
     */
    private Panel setupGraphPanel(int interval)
    {
        Panel p = new Panel(new GridLayout(4, 2, 5, 5));

        Object[] items = { "1 second",   "2 seconds", "5 seconds", "10 seconds", "20 seconds", "1 minute",
                           "2 minutes",  "5 minutes", "10 minutes", "1 hour" };
        intervalList = new JComboBox(items);
        // Each interval picks the smallest option that is at least as long. For example, 45 gives
        // index 5, "1 minute", and anything over 600 gives "1 hour".
        if(interval <= 1)
        	intervalList.setSelectedIndex(0);
        else if(interval <= 2)
        	intervalList.setSelectedIndex(1);
        else if(interval <= 5)
       	    intervalList.setSelectedIndex(2);
        else if(interval <= 10)
        	intervalList.setSelectedIndex(3);
        else if (interval <= 20)
        	intervalList.setSelectedIndex(4);
        else if (interval <= 60)
        	intervalList.setSelectedIndex(5);
        else if (interval <= 120)
        	intervalList.setSelectedIndex(6);
        else if (interval <= 300)
        	intervalList.setSelectedIndex(7);
        else if (interval <= 600)
        	intervalList.setSelectedIndex(8);
        else
        	intervalList.setSelectedIndex(9);
        JLabel jl = new JLabel("Min Y");
        jl.setHorizontalAlignment(JLabel.RIGHT);
        p.add(jl);
        // The defaults match `MIN_Y` and `MAX_Y`.
        minYTF = new JTextField("0");
        p.add(minYTF);
        jl = new JLabel("Max Y");
        jl.setHorizontalAlignment(JLabel.RIGHT);
        p.add(jl);
        maxYTF = new JTextField("100");
        p.add(maxYTF);
        jl = new JLabel("Inverval");
        jl.setHorizontalAlignment(JLabel.RIGHT);
        p.add(jl);
        p.add(intervalList);
        // Its label "Refresh Graph" is the command that `actionPerformed` matches.
        JButton b = new JButton("Refresh Graph");
        b.addActionListener(this);
        JPanel spacer = new JPanel();
        spacer.setBackground(Color.lightGray);
        p.add(spacer);
        p.add(b);
        
        return p;
	}

	/**
	 * Empties the shared row and column Vectors in place, so the table, the writer and the graph
	 * code all see no data.
	 */
	private void clearTable()
	{
		dataViewLabel.setText(CLEAR_STATUS);
		rowData.removeAllElements();
		columnNames.removeAllElements();
        // Hands the same Vectors back so the table redraws empty.
        defaultTableModel.setDataVector(rowData, columnNames);
	}
	
	/**
	 * Fetches the chosen records in blocks and builds the table. `selection` must already be set.
	 * Time mode first turns the times into record numbers, wrapped ranges count around the
	 * circular file, and in time mode extra leading rows are trimmed afterwards.
	 */
	private synchronized void queryIcon(long start, long end, boolean selectByTime, 
                                        boolean showRecNums, IconFile iFile )
	{
	    StringTokenizer messages;
	    int RECORD_BLOCK_SIZE = 0;

        // Periodic records are requested 30 at a time and event records 100 at a time.
        RECORD_BLOCK_SIZE = (iFile.fileType == IconFile.PER_FILE) ? 
		                      BIN_RECORD_BLOCK_RECEIVE_SIZE : 
					          EVT_RECORD_BLOCK_RECEIVE_SIZE;

	    int startRec = 0, tmpRecs = 0, endRec = 0, numRecsNeeded, 
		        numRecsToRequest = 0;
	    String hStr, bStr, tStr;
	    
	    // Clears before fetching, so the rows and columns from any earlier retrieval are dropped.
	    clearTable();
	    		
		// The file type picks the command prefixes used for this file's requests.
		if(iFile.fileType == IconFile.PER_FILE)
        {
            hStr = "hper";
            bStr = "dper";
            tStr = "tper";
        }
        else
        {
            hStr = "hevt";
            bStr = "devt";
            tStr = "tevt";
        }
	    
		statusLabel.setText("Receiving Data...");
	    
		// if the start time or end time is defined, then we need to retrieve the 
		// appropriate records.
		if(selectByTime)
		{
		    // Two time lookups in one call: the start time with a trailing 0 and the end time with
		    // a trailing 1. Each reply is a record number.
		    messages = net.send_recv_data(tStr + "||" + iFile.fileNum + "|" + start + "|0\n" + tStr + 
		              "||" + iFile.fileNum + "|" + end + "|1");

            String s1 = messages.nextToken();
            String s2 = messages.nextToken();

            // A "fail" reply leaves that record number at 0.
            if(!s1.equals("fail"))
            	startRec = Integer.parseInt(s1);
            if(!s2.equals("fail"))
            	endRec = Integer.parseInt(s2);
		}
		else
		{
            // In record mode the values from `run` are already record numbers.
            startRec = (int)start;
            endRec = (int)end;
		}

	    // A range that wraps past the file end comes out negative and is corrected. For example,
	    // start 95 and end 4 in a 100-record file gives 4 - 95 + 1 = -90, then 100 - 90 = 10
	    // records.
	    numRecsNeeded = endRec - startRec + 1;
        if(numRecsNeeded < 1)
        	numRecsNeeded = iFile.totNumRecs + numRecsNeeded;
        if(numRecsNeeded > RECORD_BLOCK_SIZE)
        	numRecsToRequest = RECORD_BLOCK_SIZE;
        else
        	numRecsToRequest = numRecsNeeded;
        
        // `tmpRecs` counts the records requested, not rows kept, and it appears in the header
        // text.
        tmpRecs += numRecsToRequest; // count the number of records that we are actually retrieving.
        // variable to compare with the current record count
        int tmpStartRec = startRec;

        // request the first block of records
		String buf = net.send_message(bStr + "||" + iFile.fileNum + "|" + "2|" + 
		                                numRecsToRequest + "|" + startRec, true);
		
		// The parsers append to `rowData` and return it. Event rows outside the selection or time
		// window are dropped.
		if(iFile.fileType == IconFile.PER_FILE)
		    rowData = processPerData(buf, selection, rowData, iFile, showRecNums);
		else
 		    rowData = processEvtData(buf, selection, rowData, iFile, showRecNums);

	    // Saved for `plotEvtGraph`'s request.
	    iFile.absoluteStartRec = startRec;
	    
	    // A full block is subtracted even when the first request was shorter. A result at or below
	    // 0 ends the loop.
	    numRecsNeeded -= RECORD_BLOCK_SIZE;
	    
		// For example, 75 records need requests of 30, 30 and 15: 75 becomes 45, then 15, then
		// -15. A cancel stops before the next block.
		while(numRecsNeeded > 0 && !threadCancel)
	    {
            // The next block starts a full block later and wraps to the file start. For example,
            // (95 + 30) % 100 = 25.
            startRec = (startRec + RECORD_BLOCK_SIZE) % iFile.totNumRecs;
            if(numRecsNeeded > RECORD_BLOCK_SIZE) // do we receive more than one block?
            	numRecsToRequest = RECORD_BLOCK_SIZE;
            else
            	numRecsToRequest = numRecsNeeded;
			buf = net.send_message(bStr + "||" + iFile.fileNum + "|" + "2|" + 
			                        numRecsToRequest + "|" + startRec, true);
			if(iFile.fileType == IconFile.PER_FILE)
 			    rowData = processPerData(buf, selection, rowData, iFile, showRecNums);
 			else
 			    rowData = processEvtData(buf, selection, rowData, iFile, showRecNums);
 			tmpRecs += numRecsToRequest;             
			// Shows how many records were still due before this block.
			statusLabel.setText("Remaining: " + numRecsNeeded);
			numRecsNeeded -= RECORD_BLOCK_SIZE;
	    }
		
		// add a description to the column
	    if(showRecNums)
	    	columnNames.addElement(RECORD_NUMBER_DESC);
	    columnNames.addElement(DATE_TIME_DESC);
	    if(iFile.fileType == IconFile.PER_FILE)
	    {
		    // One column per selected bin in selection order, plus a status column right after any
		    // bin for which `hasStatusColumn` is true. The row builder must add cells in the same
		    // order.
		    for(int i=0; i<selection.length; i++)
		    {
		    	columnNames.addElement(iFile.descriptions[selection[i] - 1]);
		        if(hasStatusColumn(iFile, selection[i]))
		        {
		            // The status column is named by the description of the bin that holds the
		            // status.
		            columnNames.addElement(iFile.descriptions[iFile.statusBins[selection[i] - 1] - 1]);
				}
		    }
		}
		else
		{
		    // The four event columns match the order in which `processEvtData` fills each row.
		    columnNames.addElement(EVENT_VALUE_DESC);
		    columnNames.addElement(EVENT_STATUS_DESC);
		    columnNames.addElement(EVENT_NUMBER_DESC);
		    columnNames.addElement(EVENT_DESCRIPTION);
		}

        if(selectByTime)
		{
		    // The start time is looked up again. Rows before the returned record are removed from
		    // the front so the table begins at the chosen time.
		    messages = net.send_recv_data(tStr+"||" + iFile.fileNum + "|" + start + "|0");
            if(messages.hasMoreTokens())
            {
	            String s1 = messages.nextToken();
                int newStartRec;
                int dif;
                if(s1.equals("fail"))
                {
                }
	            else if((dif=(newStartRec = Integer.parseInt(s1)) - tmpStartRec) <0)
				{
                    dif += iFile.totNumRecs;
                    // remove the first elements so we are displaying the correct number
                    // of records proceeding the time range that we keyed in.
                    for(int l=0; l<dif; l++)
                    {
                        if(rowData.size()>0)
		                    rowData.removeElementAt(0);
                    }
				}
                else if(dif > 0)		   
                {
                    for(int l=0; l<dif; l++)
                    {
                        if(rowData.size()>0)
		                    rowData.removeElementAt(0); // same as above
                    }
				}
            }
		}
		
		// For example, "Event file 2 - Displaying 75 Records". File numbers are shown from 1.
		StringBuffer header = new StringBuffer();
		header.append((iFile.fileType == IconFile.PER_FILE) ? "Periodic" : "Event");
		header.append(" file " + (iFile.fileNum + 1));
	    header.append(" - Displaying " + tmpRecs + " Records");
	    
	    dataViewLabel.setText(header.toString());
	    
	    // load the data into the table model
        defaultTableModel.setDataVector(rowData, columnNames);
        
        // size the columns
	    setColumnWidths();
	    // The status bar is cleared unless the fetch was cancelled.
	    statusLabel.setText(threadCancel ? "Request Cancelled! " : "");
	}

	/**
	 * Turns text such as "7,3-5,4" into 1-based numbers. Null, a non-number, or nothing left after
	 * filtering gives null.
	 */
	private int[] validateUserItemSelection(String s, IconFile iFile)
	{
		if(s == null)
		    return null;
		Vector v = new Vector();
    	// Comma-separated parts are either single numbers or "a-b" ranges. "3-5" adds 3,4,5 and
    	// "5-3" adds 5,4,3.
    	StringTokenizer stk = new StringTokenizer(s, ",");

    	try
    	{
		    while(stk.hasMoreTokens())
    		{	
	    		String val = stk.nextToken();
    			if(val.indexOf('-') > -1)
    			{
    				StringTokenizer stkz = new StringTokenizer(val, "-");
				    if(stkz.hasMoreTokens())
				    {
				    	Integer i1 = new Integer(stkz.nextToken());
				    	if(stkz.hasMoreTokens())
				    	{
				    		Integer i2 = new Integer(stkz.nextToken());
				    	    int start = i1.intValue(),
				    	        finish = i2.intValue();
				    	    if(start <= finish)
				    	    	for(int i=start; i<=finish; i++)
									v.addElement(new Integer(i));				    	    		
				    	    else
				    	    	for(int i=start; i>=finish; i--)
									v.addElement(new Integer(i));				    	    		
					    	    
				    	}
			        }
	    		}
	    		else
		    		v.addElement(new Integer(val));
	    	}
	    }
	    catch(NumberFormatException nfe)
	    {
        	// Any part that is not a number rejects the whole selection.
        	return null;
        }

    	if(v.size() == 0)
        	return null;
	    else
	    {			
			// Numbers outside 1..descriptions.length are dropped, and later copies of a number are
			// removed, keeping the first. "7,3-5,4" with 6 descriptions gives [3,4,5].
			for(int i=0; i<v.size(); i++)
	        {
	            int val = ((Integer)v.elementAt(i)).intValue();
	   		    if(val > 0 && val <= iFile.descriptions.length)
	   		    {
	   		        for(int j=i+1; j<v.size(); j++)
	   		        {
		   		        if(val == ((Integer)v.elementAt(j)).intValue())
		   		        {
	   		        	    v.removeElementAt(j); j--;
		   		        }
	                }
	            }
	   		    else
	   		    {
   		            v.removeElementAt(i); i--;
               }
	      	}

            // compare entered elements with selection set bins if the user wants them filtered
            if(iFile.fileType == IconFile.PER_FILE && useSelectionSetCB.isSelected())
            {
			    for(int i=0; i<v.size(); i++)
			    {
			    	int val = ((Integer)v.elementAt(i)).intValue();
			    	// With selection sets on for a periodic file, a chosen bin that is the status
			    	// bin of another chosen bin is removed, because its value appears as that
			    	// bin's status column. With [1,2] and bin 1's status bin 2, the result is [1].
			    	int statusVal = iFile.statusBins[val - 1];
			        for(int j=0; j<v.size(); j++)
			        {	        	
	                    int val2 = ((Integer)v.elementAt(j)).intValue();
			        	if(val2 == statusVal)
			        	{
	          	            v.removeElementAt(j); j--; i--;
	          	            break;
				    	}
				    }
				}
			}
        }
		// The order of entry is kept and decides the column order.
		int[] val = new int[v.size()];
	    for(int i=0; i<v.size(); i++)
	    {
			val[i] = ((Integer)v.elementAt(i)).intValue();
        }

		return val;
    }

	/**
	 * Clears the cancel flag and starts a fresh thread that runs `run` on this object.
	 */
	private void startThread()
	{
		threadCancel = false;
	    rThread = new Thread(this);
	    rThread.start();
	}
	
	/**
	 * Only flags the running fetch to stop. The worker is not interrupted.
	 */
	private void stopThread()
	{
        if(rThread != null)
		{
			threadCancel = true;
	    }
		rThread = null;
	}

	/**
	 * Starts the program through `Main`, not by building a `ReportUI` directly.
	 */
	public static void main(String[] args) 
	{
		new Main();
	}

	/**
	 * Each reply line is "record|time|bin bits..." and becomes one row: an optional record number,
	 * the date, then per selected bin its value and, where applicable, a status or selection-set
	 * text.
	 */
	private Vector processPerData(String s, int[] selection, Vector rowVec, IconFile iFile, boolean showRecNums)
	{
		Vector colVec = null;
		// A "fail" reply adds no rows.
		if(!s.equalsIgnoreCase("fail"))
		{
			StringTokenizer stk = new StringTokenizer(s.toString(), "\n");
			while(stk.hasMoreTokens())
			{
				StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "|");
				colVec = new Vector();
				// The record number is always read but kept only when record numbers are shown.
				if(stkz.hasMoreTokens() && showRecNums)
					colVec.addElement(stkz.nextToken());
				else
					stkz.nextToken();
				if(stkz.hasMoreTokens())
				{
					long lVal = Long.parseLong(stkz.nextToken());
					colVec.addElement(IconUtils.decodeUSDate(lVal, Main.dateFormat, true));
				}
				// the remaining tokens are the float bits of each bin
				float[] bins = new float[stkz.countTokens()];
				int k = 0;
				while(stkz.hasMoreTokens())
				{
					try
					{
						// A field that is not a number leaves that bin at 0.
						bins[k] = Float.intBitsToFloat(Integer.parseInt(stkz.nextToken()));
					}
					catch(NumberFormatException e)
					{
					}
					k++;
				}
				// Cells follow selection order. Each selected bin that exists in the line adds its
				// cells, so the cell count must match the columns `queryIcon` builds.
				for(int j=0; j<selection.length; j++)
				{
					for(int i=1; i<=bins.length; i++)
					{
						if(selection[j] == i)
						{
							// A status bin of 0 means the value alone. 1..1024 except 255 names a
							// bin holding this value's status. Any other number means this bin is
							// itself a selection-set value.
							if(iFile.statusBins[i - 1] == 0)
							{
								colVec.addElement(IconUtils.setAccuracy(bins[i - 1], iFile.numDecPlaces[i - 1]));
							}
							else if(iFile.statusBins[i - 1] <= 1024 && iFile.statusBins[i - 1] != 255)
							{
								// value bin with an associated status bin
								colVec.addElement(IconUtils.setAccuracy(bins[i - 1], iFile.numDecPlaces[i - 1]));
								if(useSelectionSetCB.isSelected())
								{
									// The status text uses the set chosen in the combo, minus 1
									// for the "None" entry.
									int ssIndex = ssList.getSelectedIndex() - 1;
									// The status bin's value is cut to an int before matching.
									int ssValue = (int) bins[iFile.statusBins[i - 1] - 1];
									if(ssIndex >= 0)
									{
										Vector v = (Vector) ssDataVector.elementAt(ssIndex);
										for(k=1; k<v.size(); k++)
										{
											Vector ss = (Vector) v.elementAt(k);
											String title = (String) ss.elementAt(0);
											int[] maskNmatch = (int[]) ss.elementAt(1);
											int mask = maskNmatch[0];
											int match = maskNmatch[1];
											if(!useSelectionSetCB.isSelected())
											{
												colVec.addElement(ssValue + "");
												break;
											}
											// With no mask, the value picks the entry by position
											// after the title. With 3 entries, value 2 selects
											// element 3, and value 3 gives "Index out of Range
											// (3)".
											if(mask < 0)
											{
												// no mask: the value indexes the selection set entries
												if(ssValue + 1 < v.size())
												{
													ss = (Vector) v.elementAt(ssValue + 1);
													colVec.addElement((String) ss.elementAt(0));
												}
												else
													colVec.addElement("Index out of Range (" + ssValue + ")");
												break;
											}
											// Entries are tried in order, and the first whose mask
											// ANDed with the value equals its match wins. Mask
											// 0x0F with value 0x14 gives 0x04.
											if((mask & ssValue) == match)
											{
												colVec.addElement(title);
												break;
											}
											// when no entry matches, an empty cell keeps the row aligned
											if(k == v.size() - 1)
												colVec.addElement("");
										}
									}
								}
							}
							else
							{
								// the bin itself holds a selection set value
								int ssIndex = iFile.selectionSetIndex - 1;
								// This branch uses the file's own selection-set index, not the
								// combo. With none set, the raw integer is shown.
								int ssValue = (int) bins[i - 1];
								if(ssIndex >= 0)
								{
									Vector v = (Vector) ssDataVector.elementAt(ssIndex);
									for(k=1; k<v.size(); k++)
									{
										Vector ss = (Vector) v.elementAt(k);
										String title = (String) ss.elementAt(0);
										int[] maskNmatch = (int[]) ss.elementAt(1);
										int mask = maskNmatch[0];
										int match = maskNmatch[1];
										if(!useSelectionSetCB.isSelected())
										{
											colVec.addElement(ssValue + "");
											break;
										}
										if(mask < 0)
										{
											if(ssValue + 1 < v.size())
											{
												ss = (Vector) v.elementAt(ssValue + 1);
												colVec.addElement((String) ss.elementAt(0));
											}
											else
												colVec.addElement("Index out of Range (" + ssValue + ")");
											break;
										}
										if((mask & ssValue) == match)
										{
											colVec.addElement(title);
											break;
										}
										// When no entry matches, an empty cell keeps the row
										// aligned, as in the status branch above.
										if(k == v.size() - 1)
											colVec.addElement("");
									}
								}
								else
									colVec.addElement(ssValue + "");
							}
						}
					}
				}
				// Every parsed line is kept, even when no selected bin was found in it.
				rowVec.add(colVec);
			}
		}
		return rowVec;
	}

	/**
	 * Each reply line is "record|time|value bits|status bits|event number". Only events in
	 * `selection`, and in time mode only those inside the chosen window, become rows.
	 */
	private Vector processEvtData(String s, int[] selection, Vector rowVec, IconFile iFile, boolean showRecNums)
	{
		Vector colVec = null;
		float eventVal = Float.MAX_VALUE;
		int eventColIndex = 0;
		if(!s.equalsIgnoreCase("fail"))
		{
			StringTokenizer stk = new StringTokenizer(s.toString(), "\n");
			while(stk.hasMoreTokens())
			{
				StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "|");
				colVec = new Vector();
				if(stkz.hasMoreTokens() && showRecNums)
					colVec.addElement(stkz.nextToken());
				else
					stkz.nextToken();
				if(stkz.hasMoreTokens())
				{
					// The window check uses `run`'s stored times and is skipped when selecting by
					// record. A skipped line adds nothing.
					long lVal = Long.parseLong(stkz.nextToken());
					// skip events outside the selected time range
					if((lVal < iFile.userSelectStartTime || lVal > iFile.userSelectEndTime) &&
					   !useRecFieldCB.isSelected())
						continue;
					colVec.addElement(IconUtils.decodeUSDate(lVal, Main.dateFormat, true));
				}
				if(stkz.hasMoreTokens())
				{
					eventVal = Float.intBitsToFloat(Integer.parseInt(stkz.nextToken()));
					// placeholder, filled in once the event number is known
					colVec.addElement(null);
					eventColIndex = colVec.size() - 1;
				}
				if(stkz.hasMoreTokens())
				{
					int evtStatus = Integer.parseInt(stkz.nextToken());
					// The status arrives as float bits, and the float is cut to an int before the
					// set lookup.
					evtStatus = (int)Float.intBitsToFloat(evtStatus);
					int ssIndex = iFile.selectionSetIndex - 1;
					if(ssIndex >= 0)
					{
						Vector v = (Vector) ssDataVector.elementAt(ssIndex);
						if(v.size() > 1)
						{
							for(int k=1; k<v.size(); k++)
							{
								Vector ss = (Vector) v.elementAt(k);
								String title = (String) ss.elementAt(0);
								int[] maskNmatch = (int[]) ss.elementAt(1);
								int mask = maskNmatch[0];
								int match = maskNmatch[1];
								if(!useSelectionSetCB.isSelected())
								{
									colVec.addElement(evtStatus + "");
									break;
								}
								if(mask < 0)
								{
									if(evtStatus + 1 < v.size())
									{
										ss = (Vector) v.elementAt(evtStatus + 1);
										colVec.addElement((String) ss.elementAt(0));
									}
									else
										colVec.addElement("Index out of Range (" + evtStatus + ")");
									break;
								}
								if((mask & evtStatus) == match)
								{
									colVec.addElement(title);
									break;
								}
								if(k == v.size() - 1)
								{
									colVec.addElement("");
									break;
								}
							}
						}
						else
							colVec.addElement(evtStatus + "*");
					}
					else
						colVec.addElement(evtStatus + "");
				}
				if(stkz.hasMoreTokens())
				{
					// The event number arrives as a decimal float and is cut to an int.
					float fVal = Float.parseFloat(stkz.nextToken());
					int evtNum = (int)fVal;
					for(int i=0; i<selection.length; i++)
					{
						if(selection[i] == evtNum)
						{
							String desc = iFile.descriptions[evtNum - 1];
							colVec.addElement((int)fVal + "");
							// The description text after " - " is shown. For example, "7 - Pump
							// on" gives "Pump on".
							colVec.addElement(desc.substring(desc.indexOf(IconFile.DIVIDER) + IconFile.DIVIDER.length(), desc.length()));
							// Fills the value placeholder now that the event number is known and
							// gives its decimal places.
							colVec.setElementAt(IconUtils.setAccuracy(eventVal, iFile.numDecPlaces[selection[i] - 1]), eventColIndex);
							// The row is added only when the event is selected. Other events add
							// no row.
							rowVec.add(colVec);
							break;
						}
					}
				}
			}
		}
		return rowVec;
	}

    /**
     * Keeps the low 32 bits, so a signed value such as "-1" becomes 4294967295. Text that is not a
     * number gives 0.
     */
    public static long stringTimeToLong(String time)
	{
    	try
    	{
       		return Long.parseLong(time) & 0xffffffffL;
        }
        catch(NumberFormatException nfe)
        {
            return 0;
		}
	}
	
   	/**
   	 * Holds one record file's facts from the controller, filled by `fillRecInfo` and
   	 * `fillDescriptions`. Arrays start empty so lookups on a file with no data see length 0.
   	 */
   	public class IconFile
	{
	    /**
	     * `PER_FILE` and `EVT_FILE` match the File Type combo indexes, so fileType*4 gives the
	     * `iconFileInfo` offset.
	     */
	    static final int  PER_FILE = 0, EVT_FILE = 1;
	    static final String DIVIDER = " - ";
	    /**
	     * `totNumRecs` is the size of the circular record file. `absoluteStartRec` is set by
	     * `queryIcon`, and `selectionSetIndex` is 1-based with 0 meaning none.
	     */
	    int 	numElementsPerRec,
	    	    totNumRecs,
	    	    currentRec,
	    	    recInterval,
	    	    absoluteStartRec,     // this represents the relative  beginning when a receive by time is done
	    	    selectionSetIndex;
	    long    startTime,            // these times are the absolute range for period data files and event files.
	            endTime,
	            userSelectStartTime,  // these times represent the users selection by time range
	            userSelectEndTime;    // by time
	    
	    int     firstRecWritten;
	    int     fileNum, fileType;
	    /**
	     * `numDecPlaces`, `statusBins` and `descriptions` are parallel, indexed by bin or event
	     * number minus 1.
	     */
	    int[]   numDecPlaces = new int[0],   // set up to hold 0 elements
	            statusBins = new int[0];
	    String[] descriptions = new String[0]; // set up to hold 0 elements 
        
        /**
         * True when the first record written is not one past the current record.
         */
        boolean noWrap;
	    
	    public IconFile(int fileType)
	    {
	    	this.fileType = fileType;
	    }
	    
	    /**
	     * The "|"-separated fields are count per record, total records, current record, start
	     * time, end time, then the record interval for periodic files only, the first record
	     * written, and an optional selection-set index. A "fail" reply leaves all values at 0.
	     */
	    public void fillRecInfo(String s)
	    {
            StringTokenizer stk;
            
            if(!s.equalsIgnoreCase("fail"))
            {
			    stk = new StringTokenizer(s, "|");
			    
			    numElementsPerRec = Integer.parseInt(stk.nextToken());
			    totNumRecs = Integer.parseInt(stk.nextToken());
			    currentRec = Integer.parseInt(stk.nextToken());
			    startTime  = stringTimeToLong(stk.nextToken());
			    endTime    = stringTimeToLong(stk.nextToken());
			    if(stk.hasMoreTokens() && fileType == PER_FILE)
			        recInterval  = Integer.parseInt(stk.nextToken());
			    // With a periodic file, the interval must be present, or this read takes the wrong
			    // field.
			    firstRecWritten = Integer.parseInt(stk.nextToken());
			    if(stk.hasMoreTokens())
			        selectionSetIndex = Integer.parseInt(stk.nextToken());

                // if the first record written is one more than the current record, our
                // buffer has wrapped or is full and we must take this into account.
                if(firstRecWritten - currentRec != 1)
                    noWrap = true;
			}
		}
		
		/**
		 * Each line is "decimal places|text|status bin". A "fail" reply leaves the arrays empty.
		 */
		public void fillDescriptions(String s)
		{
            int numItems;
            StringTokenizer stk;
			
            if(!s.equals("fail"))
            {
				stk = new StringTokenizer(s, "\n");
				
                int i=0;
				numItems = stk.countTokens();
				numDecPlaces = new int[numItems];
				descriptions = new String[numItems]; 
				statusBins = new int[numItems];
				
				while(stk.hasMoreTokens())
				{
				    StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "|");
				    try
				    {
				        numDecPlaces[i] = Integer.parseInt(stkz.nextToken());
				    }
				    catch(NumberFormatException e)
				    {
				    }
				    String str = "";
				    if(stkz.hasMoreTokens())
				        str = stkz.nextToken();
				    descriptions[i] = (i+1) + IconFile.DIVIDER + str;
				    if(stkz.hasMoreTokens())
				    {
				    	try
					    {
				            // A missing or bad field leaves 0, which means the value has no
				            // status.
				            statusBins[i] = Integer.parseInt(stkz.nextToken());
				        }
				        catch(NumberFormatException e)
				        {
				        }
				    }
				    i++;
				}
			}
		}
	} // end of IconFile class

	/**
	 * Lays out label/component pairs in a compact `SpringLayout` grid. `labels` and `c` must have
	 * equal length.
	 */
	private static JPanel genPairs(String[] labels, JComponent[] c, 
	                               boolean vertical, int alignment)
	{
		int numPairs = labels.length; 
		//Create and populate the panel.
		JPanel p = new JPanel(new SpringLayout());
	
		// Vertical: one row per pair, label on the left, in a numPairs x 2 grid.
		if(vertical)
		{		    
		    for (int i = 0; i < numPairs; i++) 
		    {
		        JLabel l = new JLabel(labels[i], alignment);
		        p.add(l);
		        l.setLabelFor(c[i]);
		        p.add(c[i]);
			}
		    //Lay out the panel.
		    SpringUtilities.makeCompactGrid(p, numPairs, 2, 0, 0, 5, 5);
		    return p;
		}
		
		// Horizontal: a row of labels above a row of components, in a 2 x numPairs grid.
		for (int i = 0; i < numPairs; i++) 
		{
		    JLabel l = new JLabel(labels[i]);
		    p.add(l);
		}
		    
		for (int i = 0; i < numPairs; i++) 
		{
		    JLabel l = new JLabel(labels[i]);
		    l.setLabelFor(c[i]);
		    p.add(c[i]);
		}
		//Lay out the panel.
		SpringUtilities.makeCompactGrid(p, 2, numPairs, 5, 5, 5, 5);
		return p;
	}

}
