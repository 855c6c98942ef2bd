/*
 * Shows a variable as a VarCheckbox under the caption area. Its two labels come from the first two
 * selection names, and setSize keeps it laid out as the panel is resized. trigger(int) passes the
 * value on as the checked state. A user action sends the action command as an integer and clears
 * update, so the next incoming int trigger is ignored once before updates resume. Float triggers
 * are ignored.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides the interface to the web page and the trigger( ) method for the
 * checkbox animations.
 *
 */
public class ObjectVariableCheckbox extends ObjectVariable implements ActionListener
{

    VarCheckbox cb;
    /**
     * Cleared when the user sends a value and set again by the next trigger(int), so exactly one
     * incoming value is skipped.
     */
    boolean update = true;

    ObjectVariableCheckbox( ObjectProperties op )
    {
        super( op );
        Dimension d = getDimensions();
        cb = new VarCheckbox( );
        cb.setSize( d.getSize().width, d.getSize().height );
        cb.setLocation( 2, ( getSize().height - d.getSize().height - 2 ) );
        add( cb );
    }

    ObjectVariableCheckbox( ObjectVariableCheckbox o )
    {
        super( o );
        cb = new VarCheckbox( );
        add( cb );
        // setSize places cb as the other constructor does
        setSize( getSize( ).width, getSize( ).height );
    }

    public void setSize( int w, int h )
    {
        if( cb != null )
        {
            int w2 = w - 4;
            // Same layout as the other variable panels: the checkbox sits below a caption area 20
            // + 3 * fontSize pixels tall, or fills the panel with a 2-pixel margin when the
            // caption is empty.
            int h2 = h - ( 20 + 3 * fontSize ) - 4;
            if( caption.equals( "" ) )
                h2 = h - 4;
            cb.setSize( w2, h2 );
            cb.setLocation( 2, ( h - h2 - 2 ) );
        }
        super.setSize( w, h );
    }


    public void addActionListener( ActionListener l )
    {
        cb.addActionListener( l );
    }

    public void setBackground( Color c )
    {
        if( cb != null )
            cb.setBackground( c );
        super.setBackground( c );
    }

    public int returnVarType( )
    {
        return 9;
    }
    public void setup( )
    {
        // Sets the first label when at least one selection name exists and the second when at
        // least two exist; any further names are unused.
        if( ssNameVector.size( ) > 0 )
            cb.setCB1Label( ( String ) ssNameVector.elementAt( 0 ) );
        if( ssNameVector.size( ) > 1 )
            cb.setCB2Label( ( String ) ssNameVector.elementAt( 1 ) );
    }

    public void trigger( float value )
    {
    }

    public void trigger( int value )
    {
        if( update )
            cb.setChecked( value );
        update = true;
    }

    public synchronized void actionPerformed( ActionEvent e )
    {
        String s = e.getActionCommand( );
        update = false;
        // The action command must be integer text, or parseInt throws NumberFormatException.
        sendUpdateValue( Integer.parseInt( s ) );
    }
}
