/*
 * Shows a variable in a box, either as a text label or, when objectOptions is 1, as one image
 * chosen by the value. setup must run before trigger: setupLabels fills labelVector with Labels or
 * Images taken from the selection-set names. The type field then decides whether trigger(int)
 * formats the value as a date, time, number or hex, or picks a styled label through changeColor.
 * Calling update clears the offscreen image so that paint lays out or redraws again. When the
 * variable is enabled, a single click on the box or its label opens a dialog. The dialog either
 * edits the value or picks a selection entry, and the result goes out through sendUpdateValue.
 */
package icon;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides the interface to the web page and the trigger( ) method for the
 * box animations (text box or LED).
 *
 */
public class ObjectVariableBox extends ObjectVariable implements MouseListener, ActionListener
{
    /**
     * The label shown in the box. changeColor copies text and style into it, and the LED subclass
     * replaces it outright.
     */
    protected Label currentVarLabel;
    /**
     * Holds one entry per selection-set name, at the same index. In text mode each entry is a
     * Label; in image mode each is an Image, which may be null.
     */
    protected Vector labelVector = new Vector( );

    /**
     * True from a mouse press until its release, so entering and leaving the box in between can
     * switch the pressed border on and off.
     */
    private boolean isPushed = false;
    /**
     * The configured border, which is put back after the pressed border (3) is no longer needed.
     */
    private int actualBorder;
    /**
     * The label is laid out only on the first paint; later paints keep that placement.
     */
    private boolean labelPlaced = false;
    /**
     * The last int value handled, used to skip repeats. Because it starts at -1, a first
     * trigger(-1) does nothing.
     */
    private int prevDTval = -1;

    private final static String DEFAULT_CAPTION = "N/A";

    /**
     * The image currently shown in image mode. paint replaces it with a scaled copy.
     */
    private Image image = null;

    ObjectVariableBox( ObjectProperties op )
    {
        super( op );
        actualBorder = op.border;

        // The label starts as "N/A" on the box's own background, so nothing stands out until a
        // value arrives.
        Label varLabel = new Label( DEFAULT_CAPTION, Label.CENTER );
        varLabel.setBackground( getBackground( ) );
        varLabel.setForeground( IconUtils.resolveFontColor( op.fontColor ) );
        currentVarLabel = varLabel;
        add( currentVarLabel );

    }

    ObjectVariableBox( ObjectVariableBox o )
    {
        super( o );
        this.actualBorder = o.border;
    }

    public int returnVarType( )
    {
        return 0;
    }

    public void setup( )
    {
        if( isVarEnabled )
        {
            // The listener goes on the label as well as on the box, because the centred label
            // covers most of the box and gets its own mouse events.
            this.addMouseListener( this );
            currentVarLabel.addMouseListener( this );
        }
        else if( !Main.isWindowsOS )
            this.setEnabled( true );

        setupLabels( );
    }

    public void setupLabels( )
    {
        // objectOptions == 1 shows images instead of text labels
        if( objectOptions != 1 )
        {
            for( int i = 0; i < ssNameVector.size( ); i++ )
            {
                String n = ( String ) ssNameVector.elementAt( i );
                String p = ( String ) ssPropertiesVector.elementAt( i );

                Label varLabel = new Label( n );
                int properties = Integer.parseInt( p );
                setLabelProperties( varLabel, properties );
                if( isVarEnabled )
                    varLabel.addMouseListener( this );
                labelVector.addElement( varLabel );
            }

        }
        else
        {
            // Images are drawn straight onto the box, so the text label is taken off.
            remove( currentVarLabel );
            for( int i = 0; i < ssNameVector.size( ); i++ )
            {
                String n = ( String ) ssNameVector.elementAt( i );

                Image image;
                try
                {
                    // Each name is read relative to Main.hRef. A malformed URL adds null, which
                    // keeps later images at the index that matches their value.
                    URL url = new URL( Main.hRef, n );
                    image = Main.programApp.getAnImage( url );
                }
                catch( MalformedURLException e )
                {
                    image = null;
                }
                labelVector.addElement( image );
            }
        }
    }

    public void setLabelProperties( Label varLabel, int properties )
    {
        // Codes 0, 1 and 2 give centre, left and right alignment. Any other code leaves the
        // label's alignment unchanged.
        int justification = IconUtils.getSignificantBits( 2, properties );
        switch( justification )
        {
            case 0x00:
                varLabel.setAlignment( Label.CENTER );
                break;
            case 0x01:
                varLabel.setAlignment( Label.LEFT );
                break;
            case 0x02:
                varLabel.setAlignment( Label.RIGHT );
                break;
        }

        // The font colour and font size codes are masked to 0–7 before being resolved. The low 24
        // bits become the label background as RGB.
        int fontColor = ( IconUtils.getSignificantBits( 5, properties ) ) & 0x07;
        varLabel.setForeground( IconUtils.resolveFontColor( fontColor ) );

        int fontSize = ( IconUtils.getSignificantBits( 8, properties ) ) & 0x07;
        varLabel.setFont( new Font( "TimesRoman", Font.PLAIN, IconUtils.resolveFontSize( fontSize ) ) );

        int color = ( properties & 0x00ffffff );
        varLabel.setBackground( new Color( color ) );
    }

    public void addActionListener( ActionListener l )
    {
    }

    public synchronized void trigger( float value )
    {
        // Float values show as text rounded by option, with no check for a repeated value.
        currentVarLabel.setText( IconUtils.setAccuracy( value, option ) );
    }


    public synchronized void trigger( int value )
    {
        long dt;

        if( objectOptions != 1 )
        {
            if( prevDTval != value )
            {
                String s;
                // The int is read as unsigned 32-bit for the date types, so -1 becomes 4294967295.
                dt = ( ( long ) value & 0xffffffffL );
                switch( type )
                {
                    case 1:
                        currentVarLabel.setText( IconUtils.decodeUSDate( dt, Main.dateFormat, false ) );
                        break;
                    case 2:
                        s = IconUtils.encodeTime( value, true );
                        // A time string that begins with "00" loses its first three characters.
                        // For example, "00:05:10" shows as "05:10". displayVariableChange adds the
                        // prefix back before editing.
                        if( ( s.length( ) > 2 ) && ( s.substring( 0, 2 ).equals( "00" ) ) )
                            currentVarLabel.setText( s.substring( 3, s.length( ) ) );
                        else
                            currentVarLabel.setText( IconUtils.encodeTime( value, true ) );
                        break;
                    case 3:
                        currentVarLabel.setText( value + "" );
                        break;
                    case 4:
                        currentVarLabel.setText( IconUtils.HexFormat( IconUtils.LongToHex( value + "" ) + "h", 6 ) );
                        break;
                    case 5:
                        // Type 5 shows no formatted number; instead it picks a caption and colours
                        // through changeColor.
                        changeColor( value );
                        break;
                    case 6:
                        currentVarLabel.setText( IconUtils.decodeUSDate( dt, Main.dateFormat, true ) );
                        break;
                    default:
                        break;
                }

                prevDTval = value;
            }
        }
        else
        {
            if( prevDTval != value )
            {
                // In image mode the value is an index into labelVector. For example, 2 shows the
                // third image.
                if( ( value < labelVector.size( ) ) && ( value >= 0 ) )
                {
                    // A value outside the list keeps the previous image, but the box still
                    // repaints.
                    image = ( Image ) labelVector.elementAt( value );
                    // Starts the image loading so that paint can draw it once it is ready.
                    prepareImage( image, this );
                }
                update( );
                prevDTval = value;
            }
        }
    }

    protected void changeColor( int value )
    {
        if( labelVector.size( ) > 0 )
        {
            Label label = ( Label ) labelVector.elementAt( 0 );
            String caption = label.getText( );
            int mask = 0, match = 0;

            // If the first caption contains '~', every caption is read as text~mask~match, with
            // mask and match in hex. The first label where (value & mask) == match is shown. For
            // example, "High~F0~30" matches value 0x35, because 0x35 & 0xF0 == 0x30.
            if( caption.indexOf( '~' ) > -1 )
            {
                for( int i = 0; i < labelVector.size( ); i++ )
                {
                    label = ( Label ) labelVector.elementAt( i );
                    caption = label.getText( );
                    StringTokenizer stk = new StringTokenizer( caption, "~" );
                    caption = stk.nextToken( );
                    if( stk.hasMoreTokens( ) )
                    {
                        try
                        {
                            // mask and match are declared outside the loop. A token that fails to
                            // parse therefore keeps the number from an earlier label, or 0 if
                            // there is none.
                            mask = Integer.parseInt( stk.nextToken( ), 16 );
                        }
                        catch( NumberFormatException e )
                        {
                        }
                        if( stk.hasMoreTokens( ) )
                        {
                            try
                            {
                                match = Integer.parseInt( stk.nextToken( ), 16 );
                            }
                            catch( NumberFormatException e )
                            {
                            }

                            if( ( value & mask ) == match )
                            {
                                currentVarLabel.setText( caption );
                                currentVarLabel.setAlignment( label.getAlignment( ) );
                                currentVarLabel.setFont( label.getFont( ) );
                                currentVarLabel.setBackground( label.getBackground( ) );
                                currentVarLabel.setForeground( label.getForeground( ) );
                                // Keeps the stored font colour code in step with the colour just
                                // copied from the label.
                                fontColor = IconUtils.resolveFontColor( ( label.getForeground( ) ) );
                                this.setBackground( label.getBackground( ) );
                                update( );
                                return ;
                            }
                            // "No Match Found" appears only when the last label has all three
                            // parts. If its caption lacks them, the loop ends and control goes on
                            // to the index lookup below.
                            if( i == ( labelVector.size( ) - 1 ) )
                            {
                                currentVarLabel.setText( "No Match Found" );
                                currentVarLabel.setAlignment( label.getAlignment( ) );
                                currentVarLabel.setFont( label.getFont( ) );
                                currentVarLabel.setBackground( label.getBackground( ) );
                                currentVarLabel.setForeground( label.getForeground( ) );
                                fontColor = IconUtils.resolveFontColor( ( label.getForeground( ) ) );
                                this.setBackground( label.getBackground( ) );
                                update( );
                                return ;
                            }
                        }
                    }
                }
            }
        }

        // Without '~' the value is an index into labelVector. For example, value 3 with two labels
        // shows "Invalid value (3)".
        if( ( value < labelVector.size( ) ) && ( value >= 0 ) )
        {
            Label label = ( Label ) labelVector.elementAt( value );
            currentVarLabel.setText( label.getText( ) );
            currentVarLabel.setAlignment( label.getAlignment( ) );
            currentVarLabel.setFont( label.getFont( ) );
            currentVarLabel.setBackground( label.getBackground( ) );
            currentVarLabel.setForeground( label.getForeground( ) );
            fontColor = IconUtils.resolveFontColor( ( label.getForeground( ) ) );
            this.setBackground( label.getBackground( ) );
            update( );
        }
        else
        {
            currentVarLabel.setText( "Invalid value (" + value + ")" );
            update( );
        }
    }

    public void update( )
    {
        // Dropping the offscreen image makes the next paint recreate it, and in image mode rescale
        // the image.
        offscreen = null;
        repaint( );
    }

    public void paint( Graphics g )
    {
        Dimension d = this.getSize( );
        int w = d.width;
        int h = d.height;

        if( objectOptions != 1 )
        {

            // Text mode never assigns offscreen, so this block runs on every paint. After the
            // first layout it only records the size.
            if( ( offscreen == null ) || ( offscreenSize.width != w ) || ( offscreenSize.height != h ) )
            {
                offscreenSize = new Dimension( w, h );
                if( !labelPlaced )
                {
                    // The label gets the box width minus 4 and is centred vertically. It is then
                    // pushed below the caption if needed and shortened so it stays 2 pixels above
                    // the bottom. For example, with h 40, a label 20 high, a caption font 15 high
                    // and fontSize 2, y goes from 10 to 19 and the height becomes 40 - 4 - 19 =
                    // 17.
                    currentVarLabel.setSize( w - 4, currentVarLabel.getPreferredSize( ).height );
                    currentVarLabel.setLocation( 2, ( ( h - currentVarLabel.getSize( ).height ) / 2 ) );
                    w = currentVarLabel.getSize( ).width;
                    h = currentVarLabel.getSize( ).height;
                    int x = currentVarLabel.getLocation( ).x, y = currentVarLabel.getLocation( ).y;
                    if( ( y < ( g.getFontMetrics( ).getHeight( ) + ( 2 * fontSize ) ) ) && ( !caption.equals( "" ) ) )
                    {
                        currentVarLabel.setLocation( x, g.getFontMetrics( ).getHeight( ) + ( 2 * fontSize ) );
                        y = currentVarLabel.getLocation( ).y; // We need to adjust the value
                    }
                    if( y + h > ( this.getSize( ).height - 2 ) )
                    {
                        currentVarLabel.setSize( w, this.getSize( ).height - 4 - y );
                    }
                    labelPlaced = true;
                }
            }

            // While no value has arrived, the label keeps the box's current background.
            if( currentVarLabel.getText( ).equals( "N/A" ) )
                currentVarLabel.setBackground( getBackground( ) );

        }
        else
        {
            if( image != null )
            {
                if( offscreen == null )
                {
                    offscreen = createImage( w, h );
                    offgraphics = offscreen.getGraphics( );
                    // Scaling to w - 2 by h - 2 and drawing at (2, 2) leaves the border strip
                    // uncovered.
                    image = image.getScaledInstance( w - 2, h - 2, Image.SCALE_FAST );
                }
                offgraphics.drawImage( image, 0, 0, this );
                Graphics og = getGraphics( );
                og.drawImage( offscreen, 2, 2, null );
                og.dispose( );
            }
        }
        super.paint( g );
    }

    // Mouse listeners.
    public void mousePressed( MouseEvent e )
    {
        isPushed = true;
        // Border 3 is the pressed look, and actualBorder puts the configured border back on
        // release.
        border = 3;
        update( );
    }

    public void mouseReleased( MouseEvent e )
    {
        isPushed = false;
        // The listener is taken off while the dialog is handled and added again at the end,
        // together with the border, whatever path the release takes.
        this.removeMouseListener( this );
        if( e.getClickCount( ) == 1 )
            if( ( ( getComponentAt( e.getX( ), e.getY( ) ) == this ) || ( getComponentAt( e.getX( ), e.getY( ) ) == currentVarLabel ) ) && isVarEnabled )
            {
                // The parent must be a RuntimeHMI, because its frame owns the dialog.
                RuntimeHMI r = ( RuntimeHMI ) this.getParent( );
                // The wait cursor is shown while the dialog is open, and the default cursor restores it.
                IconUtils.setCursor( r, Frame.WAIT_CURSOR );
                if( isSelection )
                    displaySelectionSetChange( r );
                else
                    displayVariableChange( r );
                IconUtils.setCursor( r, Frame.DEFAULT_CURSOR );
            }
        this.addMouseListener( this );
        border = actualBorder;
        update( );
    }

    public void mouseClicked( MouseEvent e )
    {
    }

    public void mouseEntered( MouseEvent e )
    {
        // While the button is held, leaving and re-entering the box switches between the normal
        // and pressed borders.
        if( isPushed )
        {
            border = 3;
            update( );
        }

    }

    public void mouseExited( MouseEvent e )
    {
        if( isPushed )
        {
            border = actualBorder;
            update( );
        }
    }

    public void mouseDragged( MouseEvent e )
    {
    }

    public void mouseMoved( MouseEvent e )
    {
    }


    // Object mouse press handling
    public void displaySelectionSetChange( RuntimeHMI r )
    {
        Choice varSelectionSet = new Choice( );
        Panel p = new Panel( new GridLayout( 3, 1 ) );
        Label label = new Label( "No Selection Available" );
        label.setFont( new Font( "TimesRoman", Font.PLAIN, 12 ) );
        p.add( label );
        // Each selection name becomes a Choice item in order, so the selected index is the value
        // that gets sent.
        for( int i = 0; i < ssNameVector.size( ); i++ )
            varSelectionSet.add( ( String ) ssNameVector.elementAt( i ) );
        if( ( value >= 0 ) && ( value < varSelectionSet.getItemCount( ) ) )
            varSelectionSet.select( value );
        // The title label is created with placeholder text and then given ssTitle. The panel's
        // three rows are the title, the choice and a blank spacer.
        label.setText( ssTitle );
        p.add( varSelectionSet );
        p.add( new Label( ) );
        DialogBox db = new DialogBox( r.exf, caption );
        db.add( "West", new Label( ) );
        db.add( "East", new Label( ) );
        db.add( "Center", p );
        db.pack( );

        // The dialog is 200 pixels wide and as tall as its packed layout. The index is sent only
        // if the dialog reports success.
        db.showBox( 200, db.getSize( ).height );
        if( db.returnStatus( ) )
            sendUpdateValue( varSelectionSet.getSelectedIndex( ) );
    }


    public void displayVariableChange( RuntimeHMI r )
    {
        // Display A Dialog Box asking what the new value should be
        DialogBox db = new DialogBox( r.exf, caption, "Enter new value", 30 );

        if( isOverride )
        {
            // For an overridden variable, an End Override button is added; its press is handled by
            // actionPerformed below.
            Button b = new Button( "End Override" );
            b.addActionListener( this );
            db.buttonPanel.add( b );
        }

        String s = currentVarLabel.getText( );
        db.tf.setText( s );

        switch( type )
        {
            case 1:
                db.tf.addKeyListener( new IconUtils.DateKeyHandler( Main.dateFormat ) );
                break;
            case 2:
                // Adds back the "00:" prefix that trigger removes from short times. This applies
                // when the text is shorter than 11 characters.
                if( s.length( ) < 11 )
                    db.tf.setText( "00:" + s );
                db.tf.addKeyListener( new IconUtils.TimeKeyHandler( ) );
                break;
            case 4:
                db.tf.addKeyListener( new IconUtils.HexKeyHandler( ) );
                break;
            case 6:
                db.tf.addKeyListener( new IconUtils.DateKeyHandler( Main.dateFormat ) );
                break;
        }

        db.showBox( );

        if( db.returnStatus( ) )
        {
            // Return value entered
            try
            {
                long lVal;
                int tempv;
                // Input that cannot be parsed throws NumberFormatException. The catch below drops
                // that exception, so nothing is sent.
                switch( type )
                {
                    case 1:
                        lVal = IconUtils.encodeUSDate( db.tf.getText( ), Main.dateFormat, false );
                        sendUpdateValue( ( int ) lVal );
                        break;
                    case 2:
                        tempv = IconUtils.decodeTime( db.tf.getText( ) );
                        sendUpdateValue( tempv );
                        break;
                    case 3:
                        tempv = Integer.parseInt( db.tf.getText( ) );
                        sendUpdateValue( tempv );
                        break;
                    case 4:
                        tempv = IconUtils.hexToInt( db.tf.getText( ) );
                        sendUpdateValue( tempv );
                        break;
                    case 6:
                        lVal = IconUtils.encodeUSDate( db.tf.getText( ), Main.dateFormat, true );
                        sendUpdateValue( ( int ) lVal );
                        break;
                    default:
                        // Types 0 and 5, and any type not listed, are read as a float. The float
                        // is rounded to option places through setAccuracy and parsed again before
                        // sending.
                        Float fVal = new Float( db.tf.getText( ) );
                        fVal = new Float( IconUtils.setAccuracy( fVal.floatValue( ), option ) );
                        sendUpdateValue( fVal.floatValue( ) );
                }
            }
            catch( NumberFormatException e )
            {
            }
        }
    }

    public void actionPerformed( ActionEvent e )
    {
        // Assumes the button sits in a Panel whose parent is the DialogBox, as the End Override
        // button does in buttonPanel.
        Button b = ( Button ) e.getSource( );
        Panel p = ( Panel ) b.getParent( );
        DialogBox db = ( DialogBox ) p.getParent( );
        db.dispose( );
        // Ending an override is sent as the value Float.MAX_VALUE.
        sendUpdateValue( Float.MAX_VALUE );
    }

}
