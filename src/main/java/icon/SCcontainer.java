/*
 * Wraps a StripChart canvas in an AWT panel and adds a header (upper bound, title, last-poll
 * time), a footer (lower bound, sample rate, range), a grid of per-trace captions and current
 * values, a mouse readout and a Resize button. The constructor builds the chart, registers this
 * object as listener on the chart and the button, then calls setup to build the panels. setup must
 * run before setSize, reset or addEastPanel, because those use tracePanel and scrollbar. Samples
 * come in through plotNextPoint, which updates the value labels and forwards the data to the
 * chart. Action events from the chart fill the mouse readout, and the Resize dialog feeds reset,
 * which resets the labels, the scrollbar and the chart together.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

class SCcontainer extends Panel implements AdjustmentListener, ActionListener {
  private StripChart s;
  private Scrollbar scrollbar;
  private Panel chartPanel;
  private Panel tracePanel;
  private Panel scheaderPanel;
  private Panel scfooterPanel;
  /**
   * Decimal places used when formatting each trace's value, indexed by trace; every entry starts
   * at 1, and setAccuracy replaces the whole array.
   */
  private int [] accuracy = new int[5];
  private int numTraces;
  private Button resizeButton = new Button("Resize");
  private Choice intervalChoice = new Choice();
  private TextField minYtf = new TextField();
  private TextField maxYtf = new TextField();
  private StripChartLabels stripChartLabels = new StripChartLabels();

  /**
   * Forty spaces written into the mouse readout labels whenever no value or time is to be shown.
   */
  public static String BLANK_SPACER = "                                        ";

  SCcontainer(float yMin, float yMax, int type, String [] captions, String title) {
    super (new BorderLayout());
    for (int i=0; i<5; i++) accuracy[i] = 1;
    s = new StripChart(yMin, yMax, type);
    s.addActionListener(this);
    resizeButton.addActionListener(this);
    setup(yMin, yMax, type, captions, title);
  }

  public float [] getCurrentValues () {
    return s.getCurrentValues();
  }

  public void setFileType (int fileType) {
    s.fileType = fileType;
  }

  /**
   * The chart gets the full width and the height minus an allowance for the header, footer,
   * scrollbar and trace rows. The allowance is 150 pixels plus fontSize*2 - fontSize*(5-numTraces)
   * once a Graphics is available. With a 12-point font, 3 traces give 150 + 24 - 24 = 150 and 5
   * traces give 174. Before the panel is displayed, getGraphics returns null and only 150 is
   * subtracted.
   */
  public void setSize (int w, int h) { 
    int height = 150;
    Graphics g = getGraphics();

    if (g != null) { 
      height += g.getFont().getSize()* 2 - g.getFont().getSize() * (5-numTraces);
    }

    tracePanel.setSize(tracePanel.getPreferredSize());
    s.setSize(w, h-height);
    super.setSize(w, h); 
  }

  public void setTime (long time) {
    stripChartLabels.time.setText("Last Poll: " + IconUtils.decodeUSDate(time, Main.dateFormat, true));
  }

  public void setTitle (String title) {
    stripChartLabels.title.setText(title);
  }
  public int getNumPoints() {
    return s.numPoints;
  }

  public long getNextPollTime() {
    return s.nextPollTime;
  }

  public int getTimeLength() {
    return s.timeLength;
  }

  public int getPollInterval() {
    return s.pollInterval;
  }

  /**
   * Maps a poll interval in seconds to the index 0-9 that setRateCaptions and the interval Choice
   * use; each bucket includes its upper bound, so 3 s gives 2, 61 s gives 6 and anything above 600
   * s gives 9. setupGraphPanel repeats the same thresholds.
   */
  public static int getIntervalIndex (int seconds) {
    if (seconds <= 1) return 0; 
    else if (seconds <= 2) return 1; 
    else if (seconds <= 5) return 2; 
    else if (seconds <= 10) return 3; 
    else if (seconds <= 20) return 4; 
    else if (seconds <= 60) return 5; 
    else if (seconds <= 120) return 6; 
    else if (seconds <= 300) return 7; 
    else if (seconds <= 600) return 8; 
    else return 9;
  } 

  /**
   * Writes the bounds and type straight into the chart's fields, then recalculates and redraws.
   * Unlike reset, it does not call s.reset or touch the scrollbar or the rate captions, and it
   * formats the bounds with accuracy[0] rather than as raw floats.
   */
  public void setGraphVariables(float yMin, float yMax, int gType) {
    stripChartLabels.yMax.setText(" Upper bound: " + IconUtils.setAccuracy(yMax, accuracy[0]));
    stripChartLabels.yMin.setText(" Lower bound: " + IconUtils.setAccuracy(yMin, accuracy[0]));
    s.minY = yMin;
    s.maxY = yMax;
    s.type = gType;
    s.calcGraphParms(gType);
    s.update();
  }

  /**
   * Rebuilds every panel from scratch after removeAll, but reuses the label objects held in
   * stripChartLabels. captions must not be longer than the caption and value label arrays or
   * StripChart.traceColor, because each index is read directly.
   */
  public void setup(float yMin, float yMax, int type, String [] captions, String title) {
    removeAll();
    numTraces = captions.length;
    chartPanel = new Panel(new BorderLayout());  
    tracePanel = new Panel(new BorderLayout());  
    scheaderPanel = new Panel(new BorderLayout());  
    scfooterPanel = new Panel(new BorderLayout());  

    setBackground(Color.lightGray);

    // Value 100, visible amount 20, range 0-120, so the highest reachable value is 100. At rest
    // that gives offsetX 0 in adjustmentValueChanged, and moving left raises the offset up to 100.
    scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 100, 20, 0, 120);
    scrollbar.addAdjustmentListener(this);

    // add graph canvas to panel
    Panel p = new Panel(new BorderLayout());
    p.add("Center", s);
    p.add("South", scrollbar);

    stripChartLabels.yMax.setText(" Upper bound: " + IconUtils.setAccuracy(yMax, accuracy[0]));
    stripChartLabels.yMin.setText(" Lower bound: " + IconUtils.setAccuracy(yMin, accuracy[0]));
    stripChartLabels.title.setText(title);
    stripChartLabels.title.setAlignment (Label.CENTER);
    stripChartLabels.sampleRate.setAlignment (Label.CENTER);
    setRateCaptions(type);
   
    scheaderPanel.setBackground(Color.white);
    scheaderPanel.add("West", stripChartLabels.yMax);
    scheaderPanel.add("Center", stripChartLabels.title);
    scheaderPanel.add("East", stripChartLabels.time);

    scfooterPanel.setBackground(Color.white);
    scfooterPanel.add("West", stripChartLabels.yMin);
    scfooterPanel.add("Center", stripChartLabels.sampleRate);
    scfooterPanel.add("East", stripChartLabels.interval);

    chartPanel.add("North", scheaderPanel);
    chartPanel.add("Center", p); 
    chartPanel.add("South", scfooterPanel);
    
    // At least two rows, so the mouse readout's two rows of labels fit beside the traces; with a
    // single caption, the blank labels added below pad p1 and p2 to that height.
    int length = captions.length;
    if (length < 2) length = 2;
    Panel p1 = new Panel(new GridLayout(length,1));
    Panel p2 = new Panel(new GridLayout(length,2));
    
    for (int i=0; i<captions.length; i++) {
      stripChartLabels.captionLabels[i].setForeground(StripChart.traceColor[i]); 
      stripChartLabels.captionLabels[i].setText (captions[i]); 
      p1.add(stripChartLabels.captionLabels[i]);
      // Six spaces give the value label some width before the first sample arrives.
      stripChartLabels.valueLabels[i].setText ("      ");
      p2.add(stripChartLabels.valueLabels[i]);
      // p2 fills row by row, so each value label is followed by an empty second-column cell.
      p2.add(new Label());
    } 

    if (length != captions.length) { 
      p1.add(new Label());
      p2.add(new Label());
      p2.add(new Label());
    }

    JPanel mousePanel = new JPanel(new SpringLayout());
    mousePanel.setBackground(Color.lightGray);
    mousePanel.add(stripChartLabels.mouseValueCaption);
    mousePanel.add(stripChartLabels.mouseValue);
    mousePanel.add(stripChartLabels.mouseTimeCaption);
    mousePanel.add(stripChartLabels.mouseTime);
    // the four labels above fill the first two of the grid's rows
    for (int i=2; i<length; i++) {
      mousePanel.add(new Label()); 
      mousePanel.add(new Label()); 
    }
    SpringUtilities.makeCompactGrid(mousePanel,
      length, 2, //rows, cols
      0, 0,      //initX, initY
      5, 5);     //xPad, yPad

    Panel tp = new Panel(new BorderLayout(5,5));
    tp.add ("West", p1);
    tp.add ("East", p2);
    Panel ap = new Panel (new BorderLayout());
    ap.add ("West", tp);
    ap.add ("East", mousePanel);
    tracePanel.add("West", ap); 

    tracePanel.setBackground(Color.lightGray);
    // Initial placement: chart North, traces West, Resize button East; addEastPanel rearranges
    // this.
    add("North", chartPanel);
    add("West", tracePanel);

    Panel xp = new Panel();
    xp.add(resizeButton);
    xp.setBackground(Color.lightGray);
    add("East",xp);
  }

  /**
   * Puts p on the east side of the trace panel and then rebuilds this container with the chart in
   * Center and the traces in South. The button panel is not re-added, so after this call the
   * Resize button is no longer shown.
   */
  public void addEastPanel (Panel p) {
    Panel e = new Panel();
    e.add(p);
    tracePanel.add("East", e);
    removeAll();
    add("Center", chartPanel);
    add("South", tracePanel);
  } 

  public void removeValues() {
    // Only the first numTraces value labels are cleared; each width goes to 0 and its height is
    // kept.
    for (int i=0; i<numTraces; i++) {
      stripChartLabels.valueLabels[i].setText("");
      stripChartLabels.valueLabels[i].setSize(0, stripChartLabels.valueLabels[i].getSize().height);
    }
  }

  /**
   * Uses the index from getIntervalIndex; a type outside 0-9 leaves both captions as they were.
   */
  public void setRateCaptions (int type) {
    switch (type) {
      case 0: stripChartLabels.sampleRate.setText("Sample Rate: 1 second");
              stripChartLabels.interval.setText("Range: 5 minutes");
              break;
      case 1: stripChartLabels.sampleRate.setText("Sample Rate: 2 seconds");
              stripChartLabels.interval.setText("Range: 10 minutes");
              break;
      case 2: stripChartLabels.sampleRate.setText("Sample Rate: 5 seconds");
              stripChartLabels.interval.setText("Range: 30 minutes"); 
              break;
      case 3: stripChartLabels.sampleRate.setText("Sample Rate: 10 seconds");
              stripChartLabels.interval.setText("Range: 1 hour"); 
              break;
      case 4: stripChartLabels.sampleRate.setText("Sample Rate: 20 seconds");
              stripChartLabels.interval.setText("Range: 2 hours"); 
              break;
      case 5: stripChartLabels.sampleRate.setText("Sample Rate: 1 minute");
              stripChartLabels.interval.setText("Range: 4 hours"); 
              break;
      case 6: stripChartLabels.sampleRate.setText("Sample Rate: 2 minutes");
              stripChartLabels.interval.setText("Range: 8 hours"); 
              break;
      case 7: stripChartLabels.sampleRate.setText("Sample Rate: 5 minutes");
              stripChartLabels.interval.setText("Range: 1 day"); 
              break;
      case 8: stripChartLabels.sampleRate.setText("Sample Rate: 10 minutes");
              stripChartLabels.interval.setText("Range: 2 days"); 
              break;
      case 9: stripChartLabels.sampleRate.setText("Sample Rate: 1 hour");
              stripChartLabels.interval.setText("Range: 7 days"); 
              break;
    }
  }
  
  /**
   * Bounds are shown as raw float text here, not through setAccuracy. AWT's Scrollbar.setValue
   * fires no AdjustmentEvent, so returning the bar to 100 does not itself change the chart's
   * offsetX; the chart's own reset follows.
   */
  public void reset (float minY, float maxY, int type) {
    stripChartLabels.yMin.setText(" Lower bound: "+ minY);
    stripChartLabels.yMax.setText(" Upper bound: "+ maxY);
    stripChartLabels.mouseValue.setText(BLANK_SPACER);
    stripChartLabels.mouseTime.setText(BLANK_SPACER);
    stripChartLabels.time.setText ("Last Poll: ");
    setRateCaptions(type);
    scrollbar.setValue(100);
    s.reset(minY, maxY, type);
  }

  /**
   * iarray must not be longer than the value label array or accuracy. An accuracy of 5 or more is
   * formatted with 0 decimals, and each label is widened to its preferred width while its height
   * is kept. The last-poll time changes only when plotNextTrace returns true and captionUpdate is
   * set.
   */
  public void plotNextPoint(long time, float[] iarray, boolean captionUpdate) {
    if (captionUpdate) {
      for (int i=0; i<iarray.length; i++) {
        stripChartLabels.valueLabels[i].setText(IconUtils.setAccuracy(iarray[i], (accuracy[i] < 5 ? accuracy[i] : 0)));
        stripChartLabels.valueLabels[i].setSize(stripChartLabels.valueLabels[i].getPreferredSize().width, stripChartLabels.valueLabels[i].getSize().height);
      }
    }
    if (s.plotNextTrace(time, iarray, accuracy)) {
      if (captionUpdate) setTime(time);
    }
  }

  public void setAccuracy(int [] tempAccuracy) {
    // Keeps the caller's array itself, so later changes to it affect formatting; an array shorter
    // than the trace count makes plotNextPoint index past its end.
    accuracy = tempAccuracy;
  }

  // listen to the scrollbar
  public void adjustmentValueChanged(AdjustmentEvent e) {
    // Scrolling takes effect only once the chart's gridImage holds more than one entry; otherwise
    // the chart is left as it is.
    if (s.gridImage.size() > 1) {
      s.offsetX = 100 - e.getValue();
      s.repaint();
    }
  }

  // listen to the resize button and the strip chart's mouse events
  public void actionPerformed(ActionEvent e) {
    // This local s shadows the StripChart field; within this method it is the action command text.
    String s = e.getActionCommand();
    if (s.equalsIgnoreCase("Resize")) {
      DialogBox db = new DialogBox(Main.control.getCurrentHMI().exf, "Resize Graph");
      db.add(setupGraphPanel());
      db.setSize(300,db.getSize().height);
      db.showBox ();
      // The text fields and choice are read once showBox has returned and returnStatus reports
      // that the dialog was accepted.
      if (db.returnStatus()) {
        try {
          Float minY = new Float (minYtf.getText());
          Float maxY = new Float (maxYtf.getText());
          int type = intervalChoice.getSelectedIndex();
          reset(minY.floatValue(), maxY.floatValue(), type);
        } catch (NumberFormatException ne) {};
      }
    } else {
      // id 0 carries the value under the mouse, otherwise the time
      if (e.getID() == 0) {
        // An empty command clears the value readout.
        if(!s.equals("")) {
          Float f = new Float(s);
          // Here the decimal count falls back to 0 from 6 upward, while plotNextPoint falls back
          // from 5.
          stripChartLabels.mouseValue.setText(IconUtils.setAccuracy(f.floatValue(), (accuracy[0] < 6 ? accuracy[0] : 0)));
        } else {
          stripChartLabels.mouseValue.setText(BLANK_SPACER);
        }
      } else {
        if(!s.equals("")) {
          // The command is parsed as a long and formatted the same way as the last-poll time.
          stripChartLabels.mouseTime.setText(IconUtils.decodeUSDate(Long.parseLong(s), Main.dateFormat, true));
        } else {
          stripChartLabels.mouseTime.setText(BLANK_SPACER);
        }
      }
    }
  }

  /**
   * Builds the Resize form. A new Choice replaces the field each time, so actionPerformed reads
   * the selection from the choice now shown. It preselects the bucket for the current poll
   * interval using getIntervalIndex's thresholds, and it prefills the reused min and max fields
   * with the chart's current bounds.
   */
  private Panel setupGraphPanel() {
    Panel p = new Panel(new GridLayout(4,2,5,0));
    intervalChoice = new Choice();
    intervalChoice.add("1 second");
    intervalChoice.add("2 seconds");
    intervalChoice.add("5 seconds");
    intervalChoice.add("10 seconds");
    intervalChoice.add("20 seconds");
    intervalChoice.add("1 minute");
    intervalChoice.add("2 minutes");
    intervalChoice.add("5 minutes");
    intervalChoice.add("10 minutes");
    intervalChoice.add("1 hour");
    int interval = s.pollInterval;
    if (interval <= 1) {
      intervalChoice.select(0);
    } else if (interval <= 2) {
      intervalChoice.select(1);
    } else if (interval <= 5) {
      intervalChoice.select(2);
    } else if (interval <= 10) {
      intervalChoice.select(3);
    } else if (interval <= 20) {
      intervalChoice.select(4);
    } else if (interval <= 60) {
      intervalChoice.select(5);
    } else if (interval <= 120) {
      intervalChoice.select(6);
    } else if (interval <= 300) {
      intervalChoice.select(7);
    } else if (interval <= 600) {
      intervalChoice.select(8);
    } else {
      intervalChoice.select(9);
    }

    p.add (new Label ("Min y"));
    minYtf.setText(""+s.minY);
    p.add (minYtf);
    p.add (new Label ("Max y"));
    maxYtf.setText(""+s.maxY);
    p.add (maxYtf);
    p.add (new Label ("Interval"));
    p.add (intervalChoice);
    return p;
  }
}
