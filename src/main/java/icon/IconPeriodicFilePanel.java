package icon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*IconPeriodicFile class is used for files that store data at periodic time intervals.
*AWT is used for the user interface components.
*There is no attempt made to align decimal points in fields displayed.
*/
public class IconPeriodicFilePanel extends Panel implements IconConstants {

	protected Label titleLabel; //title of this file
	protected Label statusLabel; //status of the data screen
	protected Vector recNumVector = new Vector(); //stores records numbers of data records received
	protected Vector rowVector = new Vector(); //stores labels with values received from site
	protected Vector descVector = new Vector(); //stores field descriptions

	private Panel tableOfValsPanel = new Panel(); //where data labels are placed
	private GridLayout tableOfValsLayout;
	private ScrollPane sp;
	private Thread dThread;
	private String fileType;

	protected int startRec;
	protected int endRec;
	protected int totalRecs;
	protected int fileNum;

	protected int numColumns = 0; //number of data fields received from site
	protected int columnGuide = 0;
	protected long currentDate = -1L; //the current date record displayed
	private static final int MAX_COLUMNS = 15;

	//preference defaults
	protected Font font = new Font("TimesRoman", Font.PLAIN, 10);
	protected int alignment = Label.RIGHT;
	protected boolean showRecNums = false;
	protected Color dateColor = new Color(0xffcc99);
	protected Color[] columnColor = {new Color(0xffffcc), new Color(0xccffcc)};
	
	protected int[] decPoint; //stores number of decimal places for each retrieved field
	private int[] queryUserNums; //stores numbers of user selected field values
	private Frame parent; //stores parent frame
	protected String savePath = ""; //file saving location

	public static final int MAX_RECORDS = 10000;

	public IconPeriodicFilePanel(Frame parent, String fileType) {
		super(new BorderLayout());
		this.parent = parent;
		this.fileType = fileType;
		setupUserInterface();
	}

	private void setupUserInterface() {

		BorderPanel np = new BorderPanel();
		np.setBackground(Color.white);
		titleLabel = new Label(fileType, Label.LEFT);
		titleLabel.setFont(new Font("TimesRoman", Font.BOLD, 14));
		titleLabel.setBackground(Color.orange);
		statusLabel = new Label("No Data Available", Label.RIGHT);
		statusLabel.setBackground(Color.orange);
		Panel p = new Panel(new BorderLayout());
		p.add("West", titleLabel);
		p.add("East", statusLabel);
		np.add("Center", p);
		add("North", np);

		Panel bp = new Panel(new BorderLayout());
		sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
		sp.setBackground(Color.white);
		tableOfValsPanel.setLayout(new GridLayout(1,1,0,0)); //not really 1 column
		Panel tp = new Panel(new BorderLayout());
		tp.add("North", tableOfValsPanel);
		sp.add("North", tp);
		bp.add("Center", sp);
		add("Center", bp);

	    setBackground(Color.lightGray);
	}

	/**
	* Manages the query process: reads the user selected field numbers and
	* queries the site if the selection is valid.
	*/
	public void doQuery(String bins, long startTime, long endTime,
                        String hStr, String bStr) {
	  // The selection must be parsed first because processHeader and processBody filter fields
	  // through queryUserNums.
	  if(getNumSelection(bins)) queryIcon(hStr, bStr, startTime, endTime);
	}

	public void setRecordInfo(int fileNum, int startRec, int endRec, int totalRecs) {
	  this.fileNum = fileNum;
	  this.startRec = startRec;
	  this.endRec = endRec;
	  this.totalRecs = totalRecs;
	}

	protected boolean checkForData() {
	  if(rowVector.size() > 0 && rowVector.elementAt(0) != null) return true;
	  return false;
	}

	protected void setupLabels() {
	  if(checkForData()) {
		statusLabel.setText("Displaying Data...");
		Vector v = (Vector)rowVector.elementAt(0);
		int numRows = rowVector.size();
		int numCols = numColumns;

		if(numCols > MAX_COLUMNS) numCols = MAX_COLUMNS;
		tableOfValsPanel.removeAll();
		tableOfValsLayout = (GridLayout)tableOfValsPanel.getLayout();
		tableOfValsLayout.setRows(numRows);
		// When record numbers are shown, each row begins with its recNumVector label, which is why
		// both vectors must hold one entry per row.
		if(showRecNums) tableOfValsLayout.setColumns(v.size() + 1); //+1 for record num col
		else tableOfValsLayout.setColumns(v.size());

		for(int i = 0; i < numRows; i++) {
		  v = (Vector)rowVector.elementAt(i);
		  if(showRecNums && i < recNumVector.size()) {
		    tableOfValsPanel.add((Label)recNumVector.elementAt(i));
		  }
		  for(int j = 0; j < numCols; j++) {
		    Label l = (Label)v.elementAt(j);
		    l.setSize(l.getPreferredSize());
		    tableOfValsPanel.add(l);
		  }
		}
		paintAll(getGraphics());
		statusLabel.setText("");
	  }
	}

	/**
	* Sends query message to the network manager and parses the data that is received.
	* If the number of records in the query is greater than 30 it breaks down the
	* processing into 30 sized chunks. It also displays a dialog box warning box if
	* the number of records is over 10000.
	*/
	protected synchronized void queryIcon(String hStr, String bStr, long sTime, long eTime) {
	  int newStartRec = startRec;
	  currentDate = -1L;
	  // Clearing before the request keeps rows and record numbers from an earlier query out of the
	  // new table.
	  clearData();
	  statusLabel.setText("Receiving Data...");
	  statusLabel.setSize(statusLabel.getPreferredSize());
	  int numRecsNeeded = endRec - startRec + 1;

	  // A non-positive count means the range wraps past the end of a circular file, e.g. startRec
	  // 90, endRec 10, totalRecs 100 gives -79, so 100 - 79 = 21 records (90..99 then 0..10).
	  if(numRecsNeeded < 1) numRecsNeeded = totalRecs - Math.abs(numRecsNeeded);
	  if(numRecsNeeded > MAX_RECORDS) {
		DialogBox db = new DialogBox(parent, "Notice", "You have requested " + numRecsNeeded +
		" records which may take a few minutes to download. Continue?");
		db.showBox();
		// Declining leaves the view cleared, since clearData has already run.
		if(!db.returnStatus()) return;
	  }

	  int recs;
	  if(numRecsNeeded > 30)  recs = 30;
	  else recs = numRecsNeeded;	

	  // Only the first request carries the header query, so only the first reply is split into a
	  // header and a body; later chunks send the body query alone.
	  String buffer = hStr + "||" + (fileNum-1) + "\n";
	  buffer += (bStr + "||" + (fileNum-1) + "|2" + "|" + recs + "|" + startRec);
	  //records are requested in chunks of at most 30
	  StringTokenizer messages = Main.net.send_recv_data(buffer);
	  buffer = messages.nextToken();
	  boolean isDataAvailable = processHeader(buffer);
	  buffer = messages.nextToken();
	  processBody(buffer, sTime, eTime);
	  numRecsNeeded -= 30;
	  while (numRecsNeeded > 0) {
		// The start index wraps modulo totalRecs so later chunks continue from record 0 after the
		// last record.
		newStartRec = (newStartRec + 30) % totalRecs;
		if(numRecsNeeded > 30)  recs = 30;
		else recs = numRecsNeeded;
		buffer = (bStr + "||" + (fileNum-1) + "|2" + "|" + recs + "|" + newStartRec);
		buffer = Main.net.send_message(buffer, true);
		processBody(buffer, sTime, eTime);
		statusLabel.setText("Remaining: " + numRecsNeeded);
		numRecsNeeded -= 30;
	  }
	  if(isDataAvailable) statusLabel.setText("Data Available");
	  else statusLabel.setText("No Data Available");
	}

	protected void clearData() {
	  tableOfValsPanel.removeAll();
	  recNumVector.removeAllElements();
	  rowVector.removeAllElements();
	  descVector.removeAllElements();
	  System.gc();
	  statusLabel.setText("No Data Available");
	}

	protected boolean processHeader(String s) {
	  if(s.equalsIgnoreCase("fail")) return false;

	  StringTokenizer stk = new StringTokenizer(s, "\n");
	  String[] str = new String[4];
	  int i = 0;
	  int j = 1; //include numbers start from 1
	  int k;
	  int highrow = 0; //number of rows to store keyword header comments
	  Vector hv1 = new Vector();
	  Vector hv2 = new Vector();
	  Vector hv3 = new Vector();
	  Vector hv4 = new Vector();
	  Vector bv = new Vector();

	  hv1.addElement(new ELabel("Date/Time", dateColor, font, alignment));
	  hv2.addElement(new ELabel("", dateColor, font, alignment));
	  hv3.addElement(new ELabel("", dateColor, font, alignment));
	  hv4.addElement(new ELabel("", dateColor, font, alignment));
	  bv.addElement(new Label());

	  // decPoint is sized for every field line but filled only for the selected fields, in
	  // selection order.
	  decPoint = new int[stk.countTokens()];
	  while(stk.hasMoreTokens()) {
		StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "|");
		if(isUserSelectedNum(j)) {
		  decPoint[i] = Integer.parseInt(stkz.nextToken());
		  s = "";
		  if(stkz.hasMoreTokens()) s = stkz.nextToken().trim();
		  descVector.addElement(s);
		  str = parseHeader(s);

		  hv1.addElement(new ELabel(str[0], columnColor[i%columnColor.length], font, alignment));
		  hv2.addElement(new ELabel(str[1], columnColor[i%columnColor.length], font, alignment));
		  hv3.addElement(new ELabel(str[2], columnColor[i%columnColor.length], font, alignment));
		  hv4.addElement(new ELabel(str[3], columnColor[i%columnColor.length], font, alignment));
		  bv.addElement(new Label());
		  for(k = 3; k >= 0; k--) {
			// highrow ends as the deepest non-empty header line over all selected fields, e.g. a
			// description split into three lines gives 2, so header rows hv1 to hv3 are shown.
			if(!str[k].equals("") && highrow <k) {
			  highrow = k;
			  break;
			}
		  }
		  i++;
		}
		j++;
	  }

	  // numColumns includes the leading Date/Time column.
	  numColumns = hv1.size();
	  rowVector.addElement(hv1);
	  recNumVector.addElement(new ELabel("Record #", dateColor, font, Label.LEFT));
	  if(highrow > 0) {
		rowVector.addElement(hv2);
		recNumVector.addElement(new ELabel("", dateColor, font, alignment));
	  }
	  if(highrow > 1) {
		rowVector.addElement(hv3);
		recNumVector.addElement(new ELabel("", dateColor, font, alignment));
	  }
	  if(highrow > 2) {
		rowVector.addElement(hv4);
		recNumVector.addElement(new ELabel("", dateColor, font, alignment));
	  }
	  // bv is a row of blank labels between the header rows and the data rows.
	  rowVector.addElement(bv);
	  recNumVector.addElement(new Label());

	  return true;
	}

	protected void processBody(String s, long sTime, long eTime) {
	  if(s.equalsIgnoreCase("fail")) return;

	  StringTokenizer stk = new StringTokenizer(s, "\n");
	  StringTokenizer stk2;
	  ELabel l;
	  Vector v;
	  int i = 0;
	  int j = 1; //include numbers start from 1
	  while(stk.hasMoreTokens()) {
		stk2 = new StringTokenizer(stk.nextToken(), "|");
		// A record line holds the record number, the time and then every field, so lines with no
		// more tokens than numColumns (which counts the date column) are skipped.
		if(stk2.countTokens() > numColumns) {
		  v = new Vector();
		  String rec = stk2.nextToken();
		  long lVal = IconUtils.stringTimeToLong(stk2.nextToken());
		  //a new day starts a date row
		  if(currentDate/86400L != lVal/86400L) {
			addDateRow(IconUtils.decodeUSDate(lVal/86400L, Main.dateFormat, false).trim());
			// recNumVector gets an entry for every row added to rowVector so setupLabels can pair
			// them by index.
			recNumVector.addElement(new ELabel("", Color.lightGray, font, alignment));
		  }
		  currentDate = lVal;
		  String str = IconUtils.decodeUSDate(currentDate, Main.dateFormat, true);
		  l = new ELabel(str.substring(str.indexOf(' ')+1, str.length()), dateColor, font, alignment);
		  v.addElement(l);
		  recNumVector.addElement(new Label(rec));

		  // i indexes the selected fields (and decPoint), j the 1-based position of every field;
		  // both are reset for each record.
		  while(stk2.hasMoreTokens() && i < queryUserNums.length) {
		    // Each value arrives as the integer bit pattern of a float.
		    float fVal = Float.intBitsToFloat(Integer.parseInt(stk2.nextToken()));
		    if(isUserSelectedNum(j)) {
		      l = new ELabel(IconUtils.setAccuracy(fVal, decPoint[i]) + "", columnColor[i%columnColor.length], font, alignment);
		      v.addElement(l);
		      i++;
			}
			j++;
		  }
		  rowVector.addElement(v);
		  i = 0;
		  j = 1;
		}

	  }
	}

	/**
	*Splits a field description into up to four header lines of at most 12
	*characters each.
	*NOTE: Unused header lines are empty strings ("").
	*/
	protected String[] parseHeader(String s) {
	  String[] headers = new String[4];
	  int i;
	  for(i = 0; i < 4; i++) headers[i] = "";
	  boolean end = false;
	  String original = s;
	  i = 0;
	  do {
		String t;
		int k;
		if(s.length() <= 12) {
		  t = s;
		  s = "";
		  end = true;
		}
		else {
		  t = s.substring(0, 12);
		  if(s.charAt(12) != ' ') {
		    for(k = 11; k >= 0; k--) {
		      if(' ' == t.charAt(k)) {
		        t = t.substring(0, k+1);
		        break;
		      }
		    }
		    s = s.substring(t.length(), s.length());
		    // A word cut at 12 characters with no space to break at gets a hyphen, e.g. a
		    // 16-character word gives its first 12 characters plus "-", then the last 4.
		    if(t.length() == 12 && t.charAt(11) != ' ' && t.charAt(11) != '-') t += '-';
		  }
		  else s = s.substring(t.length()+1, s.length());
		}
		headers[i++] = t.trim();
	  }while(!end && i < 4);

	  // If text is left after four lines, word wrapping is dropped for fixed 12-character slices,
	  // with the remainder all in the third line.
	  if(s.length() > 0) {
		headers[0] = original.substring(0, 12);
		headers[1] = original.substring(12, 24);
		headers[2] = original.substring(24, original.length());
		headers[3] = "";
	  }

	  return headers;
	}

	protected void addDateRow(String date) {
	  ELabel l = new ELabel(date, Color.lightGray, font, alignment);
	  // The date label fills the first column and blank grey labels fill the remaining numColumns
	  // - 1 so the row has as many cells as the header.
	  Vector v = new Vector(rowVector.size());
	  v.addElement(l);
	  for(int i = 1; i < numColumns; i++) {
		l = new ELabel("", Color.lightGray, font, alignment);
		l.setBackground(Color.lightGray);
		v.addElement(l);
	  }
	  rowVector.addElement(v);
	}

	/**
	 * q is a 1-based field position in the reply.
	 */
	protected boolean isUserSelectedNum(int q) {
	  for(int i = 0; i < queryUserNums.length; i++) {
		if(queryUserNums[i] == q) return true;
	  }
	  return false;
	}

	protected boolean getNumSelection(String bins) {
	  StringTokenizer stk = new StringTokenizer(bins, ",");
	  int start = 0;
	  int end = 0;
	  int i = 0;
	  String s;
	  int[] tQuery = new int[128];

	  try {
		while(stk.hasMoreTokens() && i < 128) {
		  s = stk.nextToken().trim();
		  int before = i;
		  if(s.indexOf("-") > -1) {
			StringTokenizer stk2 = new StringTokenizer(s, " -");
			if(stk2.hasMoreTokens()) start = Integer.parseInt(stk2.nextToken());
			if(stk2.hasMoreTokens()) end = Integer.parseInt(stk2.nextToken());
			// A range that would not fit in the 128 slots is skipped entirely.
			if(end - start + i < 128) {
			  for(int j = start; j <= end; j++) tQuery[i++] = j;
			}
		  }
		  else {
		    tQuery[i++] = Integer.parseInt(s);
		  }
		  // A single value outside 1..128 is dropped by undoing its slot.
		  if(i > before && (tQuery[i-1] < 1 || tQuery[i-1] > 128)) i--;
		}
		queryUserNums = new int[i];
		for(int j = 0; j < i; j++) queryUserNums[j] = tQuery[j];
		return true;
	  } catch(NumberFormatException e) {
		queryUserNums = new int[0];
		return false;
	  }
	}

	protected void print(int orientation) {
	  if(checkForData()) {
		try {
		  new FilePrinter(rowVector, titleLabel.getText() + " - " + Main.siteName, orientation);
		} catch(Exception e) { statusLabel.setText(e.toString()); }
      }
    }

    /**
    * Writes the table as it is laid out (header, date and data rows, and the record numbers when
    * they are shown) to a file the user picks: an HTML table when the name holds ".htm", otherwise
    * tab-delimited text, as the report window saves.
    */
    protected void saveData() {
	  if(checkForData()) {
		FileDialog fd = new FileDialog(parent, "Save " + titleLabel.getText(), FileDialog.SAVE);
		fd.setDirectory(savePath);
		fd.show();
		if(fd.getFile() != null && !fd.getFile().equals("")) {
		  savePath = fd.getDirectory();
		  String path = fd.getDirectory() + fd.getFile();
		  Vector rows = new Vector();
		  for(int i = 0; i < rowVector.size(); i++) {
			Vector v = (Vector)rowVector.elementAt(i);
			Vector r = new Vector();
			if(showRecNums && i < recNumVector.size()) r.addElement(((Label)recNumVector.elementAt(i)).getText());
			for(int j = 0; j < v.size(); j++) r.addElement(((Label)v.elementAt(j)).getText());
			rows.addElement(r);
		  }
		  ReportFileWriter rfw = new ReportFileWriter(rows, new Vector());
		  if(rfw.writeToFile(path, path.lastIndexOf(".htm") > -1 ? ReportFileWriter.HTML : ReportFileWriter.DELIMITED))
			statusLabel.setText("Saved " + fd.getFile());
		  else statusLabel.setText(rfw.getError());
		}
	  }
	}
  }
