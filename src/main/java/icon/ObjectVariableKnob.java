/*
 * Shows a variable as a knob under the caption area. The knob is either continuous between lowVal
 * and hiVal or stepped, with one position for each selection name. setup must run first to pick
 * the mode and accuracy. Incoming triggers then move the knob unless the value is a repeat or the
 * user has just sent a value. A float trigger is also skipped while the user is turning the knob.
 * The user's moves reach actionPerformed, which sends the value as a float.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides the interface to the web page and the trigger( ) method for the
 * knob animations.
 *
 */
public class ObjectVariableKnob extends ObjectVariable
{

    Knob knob;
    /**
     * Set to false when the user sends a value, so the next incoming trigger is skipped once and
     * then updates resume.
     */
    boolean update = true;

    ObjectVariableKnob( ObjectProperties op )
    {
        super( op );
        Dimension d = getDimensions( );
        knob = new Knob( 0, 0, 0 );
        knob.setSize( d.getSize( ).width, d.getSize( ).height );
        knob.setLocation( 2, ( getSize().height - d.getSize().height - 2 ) );
        knob.setFontSize( IconUtils.resolveFontSize( fontSize ) );
        add( knob );
    }

    ObjectVariableKnob( ObjectVariableKnob o )
    {
        super( o );
        knob = new Knob( 0, 0, 0 );
        knob.setFontSize( IconUtils.resolveFontSize( fontSize ) );
        add( knob );
        // setSize places the knob as the other constructor does
        setSize( getSize( ).width, getSize( ).height );
    }


    public void setSize( int w, int h )
    {
        if( knob != null )
        {
            int w2 = w - 4;
            // Same caption reserve as the other panels. For example, with h 100 and fontSize 2 the
            // knob is 70 pixels high at y 28.
            int h2 = h - ( 20 + 3 * fontSize ) - 4;
            if( caption.equals( "" ) )
                h2 = h - 4;
            knob.setSize( w2, h2 );
            knob.setLocation( 2, ( h - h2 - 2 ) );
        }
        super.setSize( w, h );
    }


    public int returnVarType( )
    {
        return 6;
    }

    public void setup( )
    {
        knob.setAccuracy( option );
        // A selection variable gets a stepped knob with one position per name, starting at
        // position 0.
        if( isSelection )
        {
            knob.setContinuous( false );
            knob.setNumPositions( ssNameVector.size( ) );
            knob.setPosition( 0 );
        }
        else
        {
            // The limits are cut to int, so a lowVal of 2.7 becomes 2. The knob starts at the low
            // limit.
            knob.setLowValue( ( int ) lowVal );
            knob.setHighValue( ( int ) hiVal );
            knob.setValue( ( int ) lowVal );
        }

        // An objectOptions value of 0 hides the value text; any other value leaves it at the
        // knob's default.
        if( objectOptions == 0 )
            knob.showValue( false );
    }

    public void trigger( float value )
    {
        // Skipping while isMovingKnob is set keeps an incoming value from pulling the knob away
        // from a user who is turning it.
        if( ( previousValue != value ) && ( !knob.isMovingKnob ) && ( update ) )
            knob.setValue( value );
        update = true;
    }

    public void trigger( int value )
    {
        if( ( previousValue != value ) && ( update ) )
        {
            // Type 5 treats the int as a step position; any other type sets it as a value.
            if( type == 5 )
                knob.setPosition( value );
            else
                knob.setValue( value );
        }
        update = true;
    }

    public void setBackground( Color c )
    {
        if( knob != null )
            knob.setBackground( c );
        super.setBackground( c );
    }

    public void addActionListener( ActionListener l )
    {
        knob.addActionListener( l );
    }


    public void actionPerformed( ActionEvent e )
    {
        String s = e.getActionCommand( );
        // The action command must be float text, or new Float throws NumberFormatException.
        Float fVal = new Float( s );
        update = false;
        sendUpdateValue( fVal.floatValue( ) );
    }
}
