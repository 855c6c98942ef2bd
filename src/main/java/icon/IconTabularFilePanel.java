/*
 * Builds an AWT panel where the user picks a periodic or event file (type plus number 1 to 4) and
 * sets the bins, a record range or a time range to retrieve. Construction first fetches the record
 * info and descriptions of all eight files from the server in one request and keeps them as
 * IconFile objects in perArray and eventArray, then lays out the controls. Later choices go
 * through updateFile, which sets currentFile from the two arrays and calls processFileNum to
 * refill the labels, the bin field, the description list and the default record and time values
 * from that file.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

/**
 * Panel for selecting a periodic or event file and the records, bins or
 * time range to retrieve from it. The file properties and bin or event
 * descriptions are requested from the server through the Net class.
 */
public class IconTabularFilePanel extends Panel implements IconConstants {
	/**
	 * Holds "Periodic" then "Event"; updateFile falls back to its selected item when called with
	 * any other string.
	 */
	protected Choice fileTypeChoice = new Choice();

	protected Choice fileNumChoice = new Choice(); // Holds the file numbers. 1 - 4

	/**
	 * First item is a header line; the items after it are the current file's descriptions numbered
	 * from 1.
	 */
	protected Choice binDescChoice = new Choice();

	protected Label numRecsLabel = new Label(); // Shows number of available records

	protected Label currentRecLabel = new Label(); // Shows current record number

	protected Label recIntLabel = new Label(); // Shows record interval

	protected Label recIntTitleLabel = new Label("Record Interval");

	protected Label startTimeLabel = new Label("Start Time");

	protected Label endTimeLabel = new Label("End Time");

	protected TextField lastRecField = new TextField(); // Last record

	protected TextField numReqRecField = new TextField(); // Number of requested rec.

	protected TextField binField = new TextField(); // Bins to view

	protected TextField startTimeField = new TextField(); // Start time

	protected TextField endTimeField = new TextField(); // End time

	protected Checkbox landscapeCb = new Checkbox(
			"Print as landscape", false); // Landscape mode checkbox.

	protected Checkbox showRecCb = new Checkbox(
			"Show record numbers", false); // Show record numbers.

	protected Label binLabel = new Label("Enter bin #'s");

	protected Button viewButton = new Button("View");

	protected Button graphButton = new Button("Graph");

	protected Button printButton = new Button("Print");

	protected Button refreshButton = new Button("Refresh");

	protected Button closeButton = new Button("Close");

	protected Button clearButton = new Button("Clear");

	protected Button saveButton = new Button("Save");

	protected Button helpButton = new Button("Help");

	protected Button queryButton = new Button("Retrieve");

	protected CheckboxGroup rtBox = new CheckboxGroup();

	protected Checkbox recBox = new Checkbox("Select by Record");

	protected Checkbox timeBox = new Checkbox("Select by Time");

	private String[] choices = { "View Record Selection",
			"View Time Selection" };

	/**
	 * Key handler shared by both time fields, built on Main.dateFormat, the same format used to
	 * fill those fields.
	 */
	private IconUtils.DateKeyHandler dkh = new IconUtils.DateKeyHandler(Main.dateFormat);

	/**
	 * Index is the file number minus one, matching the selected index of fileNumChoice;
	 * getFileProperties fills both arrays.
	 */
	protected IconFile perArray[] = new IconFile[4]; // Holds the 4 periodic files

	protected IconFile eventArray[] = new IconFile[4]; // Holds the 4 event files

	/**
	 * Set by getFileProperties and updateFile; always one of the entries of perArray or
	 * eventArray.
	 */
	protected IconFile currentFile; // Holds the current file

	/**
	 * Number of record intervals the default start time is set back from a periodic file's end
	 * time.
	 */
	private static int DEFAULT_NUM_RECORDS_TO_DISPLAY = 10;

	public IconTabularFilePanel() {
		super(new BorderLayout(10, 10));

		// The fields are built by their initializers before this body runs, so processFileNum can
		// fill them before layout; startup always shows periodic file 1.
		getFileProperties("Periodic", 0);
		setupUserInterface();
	}

	private void setupUserInterface() {
		lastRecField.setName("srec");
		numReqRecField.setName("erec");
		startTimeField.setName("stime");
		endTimeField.setName("etime");

		// Both boxes share one group so only one can be on; time selection starts on, matching the
		// periodic file shown at startup.
		recBox.setCheckboxGroup(rtBox);
		timeBox.setCheckboxGroup(rtBox);
		recBox.setState(false);
		timeBox.setState(true);

		fileTypeChoice.add("Periodic");
		fileTypeChoice.add("Event");

		fileNumChoice.add("1");
		fileNumChoice.add("2");
		fileNumChoice.add("3");
		fileNumChoice.add("4");

		// Both grids have 12 rows and each label sits at the same index as its field, so the blank
		// labels at rows 6 and 10 keep the columns aligned.
		Panel labelPanel = new Panel(new GridLayout(12, 1));
		Panel fieldPanel = new Panel(new GridLayout(12, 1));

		labelPanel.add(new Label("File Type"));
		labelPanel.add(new Label("File Number"));
		labelPanel.add(new Label("Number of Records"));
		labelPanel.add(new Label("Current Record"));
		labelPanel.add(recIntTitleLabel);
		labelPanel.add(new Label());
		labelPanel.add(binLabel);
		labelPanel.add(new Label("Number of Records"));
		labelPanel.add(new Label("Last Record"));
		labelPanel.add(new Label("or"));
		labelPanel.add(startTimeLabel);
		labelPanel.add(endTimeLabel);

		fieldPanel.add(fileTypeChoice);
		fieldPanel.add(fileNumChoice);
		fieldPanel.add(numRecsLabel);
		fieldPanel.add(currentRecLabel);
		fieldPanel.add(recIntLabel);
		fieldPanel.add(new Label());
		fieldPanel.add(binField);
		fieldPanel.add(numReqRecField);
		fieldPanel.add(lastRecField);
		fieldPanel.add(new Label());
		fieldPanel.add(startTimeField);
		fieldPanel.add(endTimeField);

		Panel buttonPanel = new Panel(new GridLayout(4, 2, 5, 5));

		buttonPanel.add(queryButton);
		buttonPanel.add(viewButton);
		buttonPanel.add(clearButton);
		buttonPanel.add(graphButton);
		buttonPanel.add(refreshButton);
		buttonPanel.add(printButton);
		// The action command carries the help page name rather than the button label.
		helpButton.setActionCommand("helpreport.htm");
		buttonPanel.add(helpButton);
		buttonPanel.add(saveButton);

		Panel checkPanel = new Panel(new GridLayout(4, 1));

		checkPanel.add(recBox);
		checkPanel.add(timeBox);
		checkPanel.add(showRecCb);
		checkPanel.add(landscapeCb);

		Panel bottomPanel = new Panel(new BorderLayout());
		Panel checkWrapper = new Panel();

		Panel buttonWrapper = new Panel();

		checkWrapper.add(checkPanel);
		buttonWrapper.add(buttonPanel);
		bottomPanel.add("North", new Label());

		bottomPanel.add("West", checkPanel);
		bottomPanel.add("East", buttonPanel);

		Panel topPanel = new Panel();

		topPanel.add(labelPanel);
		topPanel.add(fieldPanel);

		Panel mainPanel = new Panel(new BorderLayout());

		mainPanel.add("North", topPanel);
		mainPanel.add("South", binDescChoice);

		startTimeField.addKeyListener(dkh);
		endTimeField.addKeyListener(dkh);

		add("North", mainPanel);

		add("South", bottomPanel);
	}

	protected void getFileProperties(
			String fileType,
			int fileNum) {
		// Builds 16 request lines, four per file index 0 to 3 in the order sper, sevt, hper, hevt;
		// trim drops the last newline.
		String buffer = "";

		for (int i = 0; i < 4; i++) {
			buffer = buffer + "sper||" + i + ("\n") +
					"sevt||" + i + ("\n") +
					"hper||" + i + ("\n") +
					"hevt||" + i + ("\n");
		}

		// Each token is taken as one reply, in request order; fewer than 16 tokens makes nextToken
		// throw NoSuchElementException.
		StringTokenizer messages = Main.net.send_recv_data(buffer.trim());

		// Replies are read in request order: periodic record info, event record info, periodic
		// descriptions, event descriptions.
		for (int i = 0; i < 4; i++) {
			perArray[i] = new IconFile();
			eventArray[i] = new IconFile();

			buffer = messages.nextToken();
			fillRecInfo(perArray[i], buffer);
			buffer = messages.nextToken();
			fillRecInfo(eventArray[i], buffer);
			buffer = messages.nextToken();
			perArray[i].setDescriptions(buffer);
			buffer = messages.nextToken();
			eventArray[i].setDescriptions(buffer);
		}

		// Any type other than "Periodic" (in any case) selects an event file; fileNum must be 0 to
		// 3.
		if (fileType.equalsIgnoreCase("Periodic")) {
			currentFile = perArray[fileNum];
			processFileNum(currentFile, true);
		} else {
			currentFile = eventArray[fileNum];
			processFileNum(currentFile, false);
		}
	}

	/**
	 * Parses a reply of the form numVals|numRecs|currentRec|start|end with an optional interval; a
	 * "fail" reply in any case leaves the zero defaults, and the interval stays 0 when absent.
	 */
	private void fillRecInfo(
			IconFile f,
			String buffer) {
		if (!buffer.equalsIgnoreCase("fail")) {
			StringTokenizer stk = new StringTokenizer(buffer, "|");

			f.numVals = Integer.parseInt(stk.nextToken());
			f.numRecs = Integer.parseInt(stk.nextToken());
			f.currentRec = Integer.parseInt(stk.nextToken());
			f.startTime = IconUtils.stringTimeToLong(stk.nextToken());
			f.endTime = IconUtils.stringTimeToLong(stk.nextToken());

			if (stk.hasMoreTokens()) {
				f.recInterval = Integer.parseInt(stk.nextToken());
			}
		}
	}

	/**
	 * "Periodic" turns the time controls on and selects time mode; "Event" turns them off, forces
	 * record mode and clears the time and interval text; any other string keeps the control states
	 * and reloads the file of the selected type and number.
	 */
	public void updateFile(String s) {
		if (s.equals("Periodic")) {
			recIntTitleLabel.setEnabled(true);
			startTimeLabel.setEnabled(true);
			endTimeLabel.setEnabled(true);
			startTimeField.setEnabled(true);
			endTimeField.setEnabled(true);
			timeBox.setEnabled(true);
			recBox.setState(false);
			timeBox.setState(true);
			currentFile = perArray[fileNumChoice.getSelectedIndex()];
			processFileNum(currentFile, true);
		} else if (s.equals("Event")) {
			recIntTitleLabel.setEnabled(false);
			startTimeLabel.setEnabled(false);
			endTimeLabel.setEnabled(false);
			startTimeField.setEnabled(false);
			endTimeField.setEnabled(false);
			timeBox.setState(false);
			recBox.setState(true);
			timeBox.setEnabled(false);
			currentFile = eventArray[fileNumChoice.getSelectedIndex()];
			startTimeField.setText("");
			endTimeField.setText("");
			recIntLabel.setText("");
			processFileNum(currentFile, false);
		} else if (fileTypeChoice.getSelectedItem().equals("Periodic")) {
			currentFile = perArray[fileNumChoice.getSelectedIndex()];
			processFileNum(currentFile, true);
		} else {
			currentFile = eventArray[fileNumChoice.getSelectedIndex()];
			processFileNum(currentFile, false);
		}
	}

	/**
	 * Rebuilds the description list and default bin range, then the record labels and fields; for
	 * periodic files it also sets the interval and default time range.
	 */
	private void processFileNum(
			IconFile f,
			boolean isPeriodic) {
		String descAvailable = "";

		if (f.descriptions.length == 0)
			descAvailable = " (None Available)";
		binDescChoice.removeAll();
		if (isPeriodic)
			binDescChoice.add("Bin Descriptions" + descAvailable);
		else
			binDescChoice.add("Event Descriptions" + descAvailable);

		for (int i = 0; i < f.descriptions.length; i++)
			binDescChoice.add((i + 1) + "-" + f.descriptions[i]);

		int len = f.descriptions.length;
		int max = 5;

		// The default range covers at most 5 bins for periodic files and 128 events for event
		// files.
		if (!isPeriodic)
			max = 128;

		// Examples: periodic with 8 descriptions gives "1-5", with 3 gives "1-3", with 1 gives
		// "1"; event with 200 gives "1-128".
		if (len == 0) {
			if (max == 5)
				binField.setText("No bins exist");
			else
				binField.setText("No events exist");
		} else if (len == 1)
			binField.setText("1");
		else if (len < max)
			binField.setText("1-" + len);
		else
			binField.setText("1-" + max);

		numRecsLabel.setText(String.valueOf(f.numRecs));
		currentRecLabel.setText(String.valueOf(f.currentRec));

		long start = (f.currentRec
				- DEFAULT_NUM_RECORDS_TO_DISPLAY);
		if (start < 0) {
			start = start + f.numRecs;
		}
		if (start < 0) {
			start = 0;
		}

		// The last record defaults to the file's current record.
		lastRecField.setText(currentRecLabel.getText());
		numReqRecField.setText("11");

		if (isPeriodic) {
			recIntLabel.setText(IconUtils.encodeTime(f.recInterval, true));
			// Example: endTime 100000 and recInterval 60 give 100000 - 10 * 60 = 99400; the
			// subtraction is done in int, so a result of -1 becomes 4294967295 after the mask.
			start = (int) f.endTime - (DEFAULT_NUM_RECORDS_TO_DISPLAY * f.recInterval);
			// keep the start time as an unsigned 32-bit value
			start &= 0xFFFFFFFFL;
			startTimeField.setText(IconUtils.decodeUSDate(start, Main.dateFormat, true));
			endTimeField.setText(IconUtils.decodeUSDate(f.endTime, Main.dateFormat, true));
		}
	}

	/**
	 * Per-file values from the server; the zero and empty defaults stay in place when a reply is
	 * "fail".
	 */
	public class IconFile {
		int numVals = 0; // number of values stored in each record

		int numRecs = 0; // number of records the file currently has

		int currentRec = 0; // the current record number

		long startTime = 0; // start time of the data period in the file

		long endTime = 0; // end time of the data period in the file

		int recInterval = 0; // record interval

		int[] numDecPlaces = new int[0]; // number of decimal places.

		String descriptions[] = new String[0]; // bin or event descriptions

		public IconFile() {
			super();
		}

		/**
		 * Each reply line is decimals|description with the description optional and trimmed, empty
		 * when missing; only an exact "fail" keeps the previous arrays.
		 */
		public void setDescriptions(String s) {
			if (!s.equals("fail")) {
				StringTokenizer stk;

				stk = new StringTokenizer(s, "\n");

				int i = 0;

				// Both arrays are sized from the same line count before the loop, so index i in
				// each refers to the same line.
				numDecPlaces = new int[stk.countTokens()];
				descriptions = new String[stk.countTokens()];

				while (stk.hasMoreTokens()) {
					StringTokenizer stkz;

					stkz = new StringTokenizer(stk.nextToken(), "|");
					numDecPlaces[i] = Integer.parseInt(stkz
							.nextToken());

					String str = "";

					if (stkz.hasMoreTokens())
						str = stkz.nextToken().trim();
					descriptions[i] = str;
					i++;
				}
			}
		}
	}
}
