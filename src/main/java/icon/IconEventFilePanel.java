/*
 * Turns the server's text replies for an event file into rows of labels that the inherited panel
 * code displays. processHeader must run before processBody: it reads one "decimals|description"
 * line per event number into decPoint and descVector, then adds a header row and a blank row.
 * processBody reads "record|time|value|status|event" lines, inserts a date row whenever the day
 * changes, and keeps only the events the user selected. A reply of "fail", in any letter case,
 * makes either method do nothing.
 */
package icon;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.util.StringTokenizer;
import java.util.Vector;

/*************************************************************************
 *                         IconEventFilePanel:
 *
 *  This panel is responsible for the display of event data.
 *************************************************************************/
public class IconEventFilePanel extends IconPeriodicFilePanel {
  public IconEventFilePanel( Frame parent, String fileType ) {
    super( parent, fileType );
    alignment = Label.LEFT;
  }

  protected boolean processHeader( String s ) {
    if( !s.equalsIgnoreCase( "fail" ) ) {
      StringTokenizer stk = new StringTokenizer( s, "\n" );
      Vector headerRow = new Vector( 4 );
      Vector blankRow = new Vector( 4 );
      int i = 0;

      // decPoint gets one slot per header line, so slot n-1 holds the decimal places for event
      // number n.
      decPoint = new int[stk.countTokens()];
      while( stk.hasMoreTokens() ) {
        StringTokenizer stkz = new StringTokenizer( stk.nextToken(), "|" );
        // The first field must be an integer, or parseInt throws NumberFormatException.
        decPoint[i++] = Integer.parseInt( stkz.nextToken() );
        s = "";
        // A line with no description still adds an empty string, so every header line adds exactly
        // one element to descVector.
        if( stkz.hasMoreTokens() ) { s = stkz.nextToken().trim(); }
        descVector.addElement( s );
      }

      // add event header row
      headerRow.addElement( new ELabel( "Date/Time", dateColor, font, alignment ) );
      headerRow.addElement( new ELabel( "Event Value", columnColor[0], font, alignment ) );
      headerRow.addElement( new ELabel( "Event Status", columnColor[1], font, alignment ) );
      headerRow.addElement( new ELabel( "Description", columnColor[0], font, alignment ) );
      // The blank row has four plain labels, one for each of the four columns.
      for( i=0; i<4; i++ ) { blankRow.addElement( new Label() ); }
      numColumns = 4;
      rowVector.addElement( headerRow );
      rowVector.addElement( blankRow );
      // Two entries are added here to match the header and blank rows, so the record-number column
      // lines up with rowVector.
      recNumVector.addElement( new ELabel( "Record #", dateColor, font, Label.LEFT ) );
      recNumVector.addElement( new Label() );
      return true;
    }
    else return false;
  }

  protected void processBody( String s, long sTime, long eTime ) {
    if( !s.equalsIgnoreCase( "fail" ) ) {
      StringTokenizer stk = new StringTokenizer( s, "\n" );
      while( stk.hasMoreTokens() ) {
        Vector v = new Vector();
        StringTokenizer stk2 = new StringTokenizer( stk.nextToken(), "|" );
        String rec = stk2.nextToken();

        // Lines whose time does not convert to a positive value are dropped entirely.
        long lVal = IconUtils.stringTimeToLong( stk2.nextToken() );
        if( lVal > 0 ) {
          // Dividing by 86400 seconds gives a day number, so 172800 and 200000 both fall on day 2
          // and share one date row, while 259200 (day 3) starts a new one. currentDate == -1
          // forces a date row for the first record.
          if( (lVal / 86400 != currentDate / 86400) || currentDate == -1 ) {
            addDateRow( IconUtils.decodeUSDate( (lVal / 86400), Main.dateFormat, false ).trim() );
            // This filler entry keeps the record-number column aligned with the date row just
            // added.
            recNumVector.addElement( new ELabel( "", Color.lightGray, font, alignment ) );
            currentDate = lVal;
          }
          ELabel l = new ELabel( IconUtils.decodeUSDate( lVal, Main.dateFormat, true ), dateColor, font, alignment );
          v.addElement( l );

          // The value field is the integer bit pattern of a float, not a decimal string.
          float fVal = Float.intBitsToFloat( Integer.parseInt( stk2.nextToken() ) );
          // The value label starts empty and is filled only when the event number proves valid.
          ELabel l2 = new ELabel( "", columnColor[0], font, alignment );
          v.addElement( l2 );

          float fVal2 = Float.intBitsToFloat( Integer.parseInt( stk2.nextToken() ) );
          // The status is truncated to int: 1, 3 and 5 become words, and any other value prints as
          // the float, e.g. "2.0".
          switch( (int) fVal2 ) {
            case 1:
              l = new ELabel( "Clear", columnColor[1], font, alignment );
            break;
            case 3:
              l = new ELabel( "Low", columnColor[1], font, alignment );
            break;
            case 5:
              l = new ELabel( "High", columnColor[1], font, alignment );
            break;
            default:
              l = new ELabel( fVal2 + "", columnColor[1], font, alignment );
            break;
          }
          v.addElement( l );

          int eventNum = Integer.parseInt( stk2.nextToken() );
          // Only event numbers from 1 to descVector.size() index decPoint and descVector.
          // Otherwise the value stays blank and the row has only three labels.
          if( eventNum-1 < descVector.size() && eventNum > 0 ) {
            l2.setText( IconUtils.setAccuracy( fVal, decPoint[eventNum-1] ) );
            // The description reads as the number, a dash, then the header text, e.g. "3-"
            // followed by the third description.
            l = new ELabel( eventNum+"-"+(String) descVector.elementAt( eventNum-1 ), columnColor[0], font, alignment );
            v.addElement( l );
          }

          // A date row may already have been added even when no selected event follows it.
          if( isUserSelectedNum( eventNum ) ) {
            rowVector.addElement( v );
            recNumVector.addElement( new Label( rec ) );
            // columnGuide ends up as the index of the last row added.
            columnGuide = rowVector.size()-1;
          }
        }
      }
    }
  }
}
