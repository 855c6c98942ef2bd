/*
 * Builds the top-level file display window. An options panel on the west feeds a card area that
 * swaps between a periodic-file panel and an event-file panel. All buttons, choices and text
 * fields report back to this frame. actionPerformed dispatches on the command string, and Enter in
 * a field is turned into a "Retrieve" command. Retrieving first works out a record range (from
 * record numbers or from a time span), then asks the selected panel to query. "Graph" opens a
 * separate strip-chart frame built from the periodic rows; graphFrame is non-null while that frame
 * is open.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class IconFileDisplayUI extends Frame implements IconConstants,
                                                  ActionListener,
                                                  ItemListener,
                                                  KeyListener,
                                                  WindowListener
{
  private IconTabularFilePanel tabFilePanel;
  private IconEventFilePanel eventPanel;
  private IconPeriodicFilePanel periodicPanel;

  private Panel pHolder;
  private WindowListener windowListener;

  private Frame graphFrame;
  SCcontainer stripChart;
  private TextField minYtf, maxYtf;
  private Choice intervalChoice;

  private String savePath;

  /**
   * The options panel, card holder and min/max fields are created first because setupUserInterface
   * adds them and attaches listeners to them.
   */
  IconFileDisplayUI( Frame parent ) {
    super( Main.DISTR_ICON_NAME+" File Display" );
    tabFilePanel = new IconTabularFilePanel();
    pHolder = new Panel( new CardLayout() );
    minYtf = new TextField( "0" );
    maxYtf = new TextField( "100" );
    savePath = "";
    setupUserInterface();
  }

  private void setupUserInterface() {
    setLayout( new BorderLayout( 10, 10 ) );
    setBackground( Color.lightGray );
    BorderPanel bp = new BorderPanel( "File Display Options" );
    bp.add( tabFilePanel );
    BorderPanel bp2 = new BorderPanel( "File View" );
    bp2.add( pHolder );

    periodicPanel = new IconPeriodicFilePanel( this, "Periodic File" );
    eventPanel = new IconEventFilePanel( this, "Event File" );
    // The card names "per" and "evt" are the keys that View and updateFile pass to
    // CardLayout.show.
    pHolder.add( "per", periodicPanel );
    pHolder.add( "evt", eventPanel );
    add( "West", bp );
    add( "Center", bp2 );

    // add listeners to buttons
    tabFilePanel.viewButton.addActionListener( this );
    tabFilePanel.graphButton.addActionListener( this );
    tabFilePanel.printButton.addActionListener( this );
    tabFilePanel.refreshButton.addActionListener( this );
    tabFilePanel.closeButton.addActionListener( this );
    tabFilePanel.clearButton.addActionListener( this );
    tabFilePanel.saveButton.addActionListener( this );
    tabFilePanel.queryButton.addActionListener( this );
    // Help goes to the application object rather than to this frame.
    tabFilePanel.helpButton.addActionListener( Main.programApp );
    tabFilePanel.fileTypeChoice.addItemListener( this );
    tabFilePanel.fileNumChoice.addItemListener( this );
    tabFilePanel.binDescChoice.addItemListener( this );
    // Key listeners on these fields let Enter trigger a retrieval through keyPressed.
    tabFilePanel.binField.addKeyListener( this );
    tabFilePanel.lastRecField.addKeyListener( this );
    tabFilePanel.numReqRecField.addKeyListener( this );
    tabFilePanel.startTimeField.addKeyListener( this );
    tabFilePanel.endTimeField.addKeyListener( this );

    setSize( SCREEN_WIDTH, SCREEN_HEIGHT );
    setLocation( 0,0 );
    show();
  }

  // find the starting and ending record numbers based on a range of times
  public void findRecordsFromTimes() {
    // The file is treated as circular: currentRec is the newest record, and earlier records are
    // counted back from it, wrapping at numRecs. Example: interval 60, file span 4000–10000,
    // currentRec 50, numRecs 100, user span 7000–9400 gives range 2400 and 41 records needed. The
    // offset is (10000-9400)/60 = 10, so startRec = 50-10-41 = -1, which wraps to 99. Then endRec
    // = (99+41)%100 = 40.
    long startTime = tabFilePanel.currentFile.startTime;
    long endTime = tabFilePanel.currentFile.endTime;
    long userStartTime = IconUtils.encodeUSDate( tabFilePanel.startTimeField.getText(), Main.dateFormat, true );
    long userEndTime = IconUtils.encodeUSDate( tabFilePanel.endTimeField.getText(), Main.dateFormat, true );
    int interval = tabFilePanel.currentFile.recInterval;
    int currentRecord = tabFilePanel.currentFile.currentRec;
    int totalRecs = tabFilePanel.currentFile.numRecs;

    // The user's times are clamped to the file's own span before any counting.
    if( userStartTime < startTime ) userStartTime = startTime;
    if( userEndTime > endTime ) userEndTime = endTime;
    int range = (int) (userEndTime - userStartTime);
    // Adding 1 counts both end points, so a span of exactly one interval covers two records.
    int numRecsNeeded = (range / interval) + 1;
    range = (int) (endTime - userEndTime);
    int numRecsOffset = range / interval;

    int startRec = currentRecord - numRecsOffset - numRecsNeeded;
    if( startRec < 0 ) startRec += totalRecs;
    int endRec = (startRec+numRecsNeeded) % totalRecs;
    // The last-record field receives the newest record of the range, and setRecordInfo reads it
    // back as the end record.
    tabFilePanel.lastRecField.setText( endRec + "" );
    tabFilePanel.numReqRecField.setText( numRecsNeeded + "" );
  }

  // adds margins around the contents of this frame
  public Insets getInsets() {
    // Keeps the frame's own top inset and adds a 15-pixel margin on the left, right and bottom.
    return new Insets( super.getInsets().top, 15, super.getInsets().bottom+15, 15 );
  }

  /**
   * Remembers the listener so the Close button can call its windowClosing directly. Only the most
   * recently added listener is kept.
   */
  public void addWindowListener( WindowListener we ) {
    windowListener = we;
    super.addWindowListener( we );
  }

  private void loadGraph() {
    graphFrame = null;
    if( graphFrame == null) {
      // initialize with max number of channels
      String[] str;
      // The chart takes at most five channels, named after the first five periodic descriptions.
      if( periodicPanel.descVector.size() > 5 ) str = new String[5];
      else str = new String[periodicPanel.descVector.size()];

      for( int i=0; i<str.length; i++ ) str[i] = (String) periodicPanel.descVector.elementAt( i );
      // setupGraphPanel must run before the chart is built, because it creates intervalChoice,
      // which is read on the next line.
      Panel p = setupGraphPanel();

      stripChart = new SCcontainer( Integer.parseInt( minYtf.getText() ),
                                    Integer.parseInt( maxYtf.getText() ),
                                    intervalChoice.getSelectedIndex(), str, "" );
      stripChart.removeValues();
      stripChart.addEastPanel( p );
      graphFrame = new Frame();
      // This frame listens to the graph window, so closing it reaches windowClosing, which
      // disposes it and clears graphFrame.
      graphFrame.addWindowListener( this );
      graphFrame.add( stripChart );
      graphFrame.setSize( 600, 450 );
      // Centres the 600x450 graph window on the screen.
      graphFrame.setLocation( (SCREEN_WIDTH-graphFrame.getSize().width)/2, (SCREEN_HEIGHT-graphFrame.getSize().height)/2 );
      graphFrame.setTitle( "Graphical View" );
    }
    else {
      ActionEvent ae = new ActionEvent( this, 0, "Refresh Graph" );
      actionPerformed( ae );
    }
    graphFrame.show();
  }

  private void plotGraph() {
    int i=0, j=1;
    long time = 0;
    Vector v;
    String date;

    // Skips the header and blank rows by advancing to the first row whose first label looks like a
    // date: ten characters with slashes at positions 2 and 5.
    do {
      v = (Vector) periodicPanel.rowVector.elementAt( i++ );
      date = ( (Label) v.elementAt( 0 )).getText();
    } while( date.indexOf( "/" ) != 2 || date.lastIndexOf( "/" ) != 5 || date.length() != 10 );
       // get the maximum number of channels (up to 5)
    float[] iarray;
    // The channel count is the row's columns minus the date/time column, capped at five to match
    // the channel names given in loadGraph.
    if( v.size() <= 5 ) iarray = new float[v.size()-1];
    else iarray = new float[5];

    while( i < periodicPanel.rowVector.size() ) {
      v = (Vector) periodicPanel.rowVector.elementAt( i );
      String tdate = ( (Label) v.elementAt( 0 )).getText();
      // Any row that is not a date row is a data row. Its time text is joined to the most recent
      // date to build the full timestamp.
      if( tdate.indexOf( "/" ) != 2 || tdate.lastIndexOf( "/" ) != 5 || tdate.length() != 10 ) {
        time = IconUtils.encodeUSDate( date+" "+tdate, Main.dateFormat, true );
        for( j=0; j<iarray.length; j++ ) {
          // Column j+1 is parsed as a float, because column 0 holds the time.
          iarray[j] = new Float( ( (Label) v.elementAt( j+1 )).getText() ).floatValue();
        }
        stripChart.setAccuracy( periodicPanel.decPoint );
        stripChart.plotNextPoint( time, iarray, false );
      }
      else date = tdate;
      i++;
    }
    // time holds the last plotted timestamp, or 0 if no data row was found.
    stripChart.setTime( time );
  }

  private Panel setupGraphPanel() {
    // Four rows of label/control pairs: min y, max y, interval, and the two buttons.
    Panel p = new Panel( new GridLayout( 4, 2, 5, 0 ) );
    intervalChoice = new Choice();

    intervalChoice.add( "1 second" );
    intervalChoice.add( "2 seconds" );
    intervalChoice.add( "5 seconds" );
    intervalChoice.add( "10 seconds" );
    intervalChoice.add( "20 seconds" );
    intervalChoice.add( "1 minute" );
    intervalChoice.add( "2 minutes" );
    intervalChoice.add( "5 minutes" );
    intervalChoice.add( "10 minutes" );
    intervalChoice.add( "1 hour" );

    // Picks the smallest choice at or above the record interval. For example, 45 selects "1
    // minute" (index 5), and anything over 600 selects "1 hour".
    int interval = IconUtils.decodeTime( tabFilePanel.recIntLabel.getText() );
    if( interval <= 1 ) intervalChoice.select( 0 );
    else if( interval <= 2 ) intervalChoice.select( 1 );
    else if( interval <= 5 ) intervalChoice.select( 2 );
    else if( interval <= 10 ) intervalChoice.select( 3 );
    else if( interval <= 20 ) intervalChoice.select( 4 );
    else if( interval <= 60 ) intervalChoice.select( 5 );
    else if( interval <= 120 ) intervalChoice.select( 6 );
    else if( interval <= 300 ) intervalChoice.select( 7 );
    else if( interval <= 600 ) intervalChoice.select( 8 );
    else intervalChoice.select( 9 );

    p.add( new Label( "Min y" ) );
    p.add( minYtf );
    p.add( new Label( "Max y" ) );
    p.add( maxYtf );
    p.add( new Label( "Interval" ) );
    p.add( intervalChoice );
    Button b = new Button( "Refresh Graph" );
    b.addActionListener( this );
    p.add( b );
    b = new Button( "Close" );
    // Its own command keeps this button apart from the main "Close", which has the same label but
    // closes the whole window.
    b.setActionCommand( "Close Graph" );
    b.addActionListener( this );
    p.add( b );
    return p;
  }

  private void setRecordInfo() {
    // In time mode, the last-record and count fields are first filled in from the start and end
    // times, and then read back below.
    if( tabFilePanel.timeBox.getState() ) findRecordsFromTimes();
    int fileNum = Integer.parseInt( tabFilePanel.fileNumChoice.getSelectedItem() );
    int endRec = Integer.parseInt( tabFilePanel.lastRecField.getText() );
    int numRecsReq = Integer.parseInt( tabFilePanel.numReqRecField.getText() );
    int totalRecs = Integer.parseInt( tabFilePanel.numRecsLabel.getText() );
    // A request larger than the file is cut down to the file's size.
    if( numRecsReq > totalRecs ) numRecsReq = totalRecs;

    // Counts back from the end record, wrapping at the total. Example: endRec 5, 10 records, total
    // 100 gives -4, which becomes 96.
    int startRec = (endRec-numRecsReq)+1;
    if( startRec < 0 ) startRec += totalRecs;
    // Any file type other than "Periodic" is handled as an event file.
    if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
      periodicPanel.setRecordInfo( fileNum, startRec, endRec, totalRecs );
    }
    else {
      eventPanel.setRecordInfo( fileNum, startRec, endRec, totalRecs );
    }
  }

  public void actionPerformed( ActionEvent e ) {
    String s = e.getActionCommand();
    if( s.equals( "Retrieve" ) ) {
      int numRecs = Integer.parseInt( tabFilePanel.numRecsLabel.getText() );
      // Nothing is queried when the file reports no records.
      if( numRecs > 0 ) {
        // The record range is passed to the panel before its query runs.
        setRecordInfo();
          if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
            String startTime = tabFilePanel.startTimeField.getText();
            String endTime = tabFilePanel.endTimeField.getText();
            long st, et;

            if( tabFilePanel.timeBox.getState() ) {
              st = IconUtils.encodeUSDate( startTime, Main.dateFormat, true );
              et = IconUtils.encodeUSDate( endTime, Main.dateFormat, true );
            }
            else {
              // With time mode off, the widest long range is passed so that no time filtering
              // applies.
              st = Long.MIN_VALUE;
              et = Long.MAX_VALUE;
            }
            periodicPanel.doQuery( tabFilePanel.binField.getText(), st, et, "hper", "dper" );
          }
          else {
            eventPanel.doQuery( tabFilePanel.binField.getText(), 0, 0, "hevt", "devt" );
          }
      }
    }
    else if( s.equals( "View" ) ) {
      // A NumberFormatException while setting up the labels is ignored, and the card is then not
      // switched.
      try {
        CardLayout cl = (CardLayout) pHolder.getLayout();
        if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
          periodicPanel.showRecNums = tabFilePanel.showRecCb.getState();
          periodicPanel.titleLabel.setText( "Periodic File "+tabFilePanel.fileNumChoice.getSelectedItem() );
          periodicPanel.setupLabels();
          cl.show( pHolder, "per" );
        }
        else {
          eventPanel.showRecNums = tabFilePanel.showRecCb.getState();
          eventPanel.titleLabel.setText( "Event File "+tabFilePanel.fileNumChoice.getSelectedItem() );
          eventPanel.setupLabels();
          cl.show( pHolder, "evt" );
        }
      } catch( NumberFormatException e1 ) {}
    }
    else if( s.equals( "Print" ) ) {
      // 1 = portrait, 0 = landscape
      int orientation = FilePrinter.PORTRAIT;
      if( tabFilePanel.landscapeCb.getState() ) orientation = FilePrinter.LANDSCAPE;

      if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
        periodicPanel.print( orientation );
      }
      else {
        eventPanel.print( orientation );
      }
    }
    else if( s.equals( "Graph" ) ) {
      if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
        // Only periodic data is graphed, and only when no graph window is open. loadGraph must
        // come first because plotGraph draws into the stripChart it creates.
        if( periodicPanel.checkForData() && graphFrame == null ) {
          loadGraph();
          plotGraph();
        }
      }
    }
    else if( s.equals( "Refresh Graph" ) ) {
      if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
        try {
          // Bad min or max text skips the refresh and leaves the chart unchanged.
          int minY = Integer.parseInt( minYtf.getText() );
          int maxY = Integer.parseInt( maxYtf.getText() );
          int type = intervalChoice.getSelectedIndex();
          stripChart.reset( minY, maxY , type);
          plotGraph();
        } catch( NumberFormatException e1 ) {}
      }
    }
    else if( s.equals( "Clear" ) ) {
      if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) {
        periodicPanel.titleLabel.setText( "Periodic File" );
        periodicPanel.clearData();
      }
      else {
        eventPanel.titleLabel.setText( "Event File" );
        eventPanel.clearData();
      }
    }
    else if( s.equals( "Refresh" ) ) {
      // Reloads the properties of the file selected by its type and list position.
      tabFilePanel.getFileProperties( tabFilePanel.fileTypeChoice.getSelectedItem(),
                                      tabFilePanel.fileNumChoice.getSelectedIndex() );
    }
    else if( s.equals( "Save" ) ) {
      if( tabFilePanel.fileTypeChoice.getSelectedItem().equals( "Periodic" ) ) periodicPanel.saveData();
      else eventPanel.saveData();
    }
    else if( s.equals( "Close" ) ) windowListener.windowClosing( new WindowEvent( this, 0 ) );
    else if( s.equals( "Close Graph" ) ) windowClosing( new WindowEvent( this, 0 ) );
  }

  /**
   * The description choice adds the text before its first '-' to the bin field, separated by
   * commas. For example, choosing "3-…" when the field holds "1" gives "1,3". Events from the
   * other choices go to updateFile.
   */
  public void itemStateChanged( ItemEvent e ) {
    String s = e.getItem().toString();

    if( tabFilePanel.binDescChoice.equals( e.getSource() ) ) {
      if( s.indexOf( '-' ) > -1 ) {
        StringTokenizer stk = new StringTokenizer( s, "-" );
        s = "";
        if( tabFilePanel.binField.getText().length() > 0 ) s = ",";
        tabFilePanel.binField.setText( tabFilePanel.binField.getText()+s+ stk.nextToken() );
      }
    }
    else {
      updateFile( s );
    }
  }

  /**
   * Items other than "Periodic" and "Event", such as file numbers, leave the label and card
   * unchanged and only reach tabFilePanel.updateFile.
   */
  public void updateFile( String s ) {
    CardLayout cl = (CardLayout) pHolder.getLayout();

    if( s.equals( "Periodic" ) ) {
      tabFilePanel.binLabel.setText( "Enter bin #'s" );
      cl.show( pHolder, "per" );
    }
    else if( s.equals( "Event" ) ) {
      tabFilePanel.binLabel.setText( "Enter event #'s" );
      cl.show( pHolder, "evt" );
    }
    tabFilePanel.updateFile( s );
  }

  public void keyPressed( KeyEvent e ) {
    if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
      // The field's component name decides the mode: names containing "rec" select record mode,
      // and names containing "time" select time mode.
      String s = e.getComponent().getName();
      if( s.indexOf( "rec" ) > -1 ) tabFilePanel.recBox.setState( true );
      else if( s.indexOf( "time" ) > -1 ) tabFilePanel.timeBox.setState( true );

      ActionEvent ae = new ActionEvent( this, 0, "Retrieve" );
      actionPerformed( ae );
    }
  }

  public void windowOpened( WindowEvent e ) {}

  /**
   * Reached both when the graph window closes and from the "Close Graph" button. Clearing
   * graphFrame lets "Graph" open a new chart.
   */
  public void windowClosing( WindowEvent e ) {
    graphFrame.dispose();
    graphFrame = null;
  }

  public void windowIconified( WindowEvent e ) {}
  public void windowDeiconified( WindowEvent e ) {}
  public void windowClosed( WindowEvent e ) {}
  public void windowActivated( WindowEvent e ) {}
  public void windowDeactivated( WindowEvent e ) {}
  public void keyTyped( KeyEvent e ) {}
  public void keyReleased( KeyEvent e ) {}
}
