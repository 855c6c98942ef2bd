/*
 * Shows a numeric variable as a bar graph placed inside the variable's panel, under the space kept
 * for the caption. Both constructors create the bar, and setSize keeps it laid out each time the
 * panel is resized. setup decodes objectOptions into the bar's colours, font, value text and
 * ticks. trigger turns each new value into a 0–100 position between lowVal and hiVal. The class
 * only displays values: nothing here calls sendUpdateValue.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides the interface to the web page and the trigger( ) method for the
 * bar graph animation.
 *
 */
public class ObjectVariableBarGraph extends ObjectVariable
{

    /**
     * The bar is null while the superclass constructor runs, which is why the overrides below
     * check it before use.
     */
    BarGraph bg;

    /**
     * Sizes the bar from getDimensions and keeps a 2-pixel margin at the left and bottom, which
     * leaves the area above the bar for the caption.
     */
    ObjectVariableBarGraph( ObjectProperties op )
    {
        super( op );
        Dimension d = getDimensions();
        bg = new BarGraph( 0 );
        bg.setSize( d.getSize().width, d.getSize().height );
        bg.setLocation( 2, ( getSize().height - d.getSize().height - 2 ) );
        add( bg );
    }

    ObjectVariableBarGraph( ObjectVariableBarGraph o )
    {
        super( o );
        // The bar starts with the same argument as in the other constructor; its size and place
        // come from the setSize call below.
        bg = new BarGraph( 0 );
        add( bg );
        // setSize places the bar as the other constructor does
        setSize( getSize( ).width, getSize( ).height );
    }

    public void setSize( int w, int h )
    {
        // setSize can run while bg is still null, during the superclass constructor.
        if( bg != null )
        {
            int w2 = w - 4;
            // The caption area takes 20 + 3 * fontSize pixels. For example, with h 100 and
            // fontSize 2 the bar gets 100 - 26 - 4 = 70 pixels and sits at y 100 - 70 - 2 = 28.
            // With an empty caption it gets 96 pixels at y 2.
            int h2 = h - ( 20 + 3 * fontSize ) - 4;
            if( caption.equals( "" ) )
                h2 = h - 4;
            bg.setSize( w2, h2 );
            bg.setLocation( 2, ( h - h2 - 2 ) );
        }
        super.setSize( w, h );
    }


    public int returnVarType( )
    {
        // Fixed type code for this class. Each class in these files returns a different code: box
        // 0, LED 1, bar graph 5, knob 6, checkbox 9.
        return 5;
    }

    public void setup( )
    {
        // An objectOptions value of -1 leaves the bar with its default look.
        if( objectOptions != -1 )
        {
            int showValue = IconUtils.getSignificantBits( 2, objectOptions );
            // The background and font codes are each masked to 0–7, and the low 24 bits of
            // objectOptions become the bar colour as RGB. For example, 0x00FF00 gives green.
            int backColor = ( IconUtils.getSignificantBits( 8, objectOptions ) ) & 0x07;
            int fontSize = ( IconUtils.getSignificantBits( 5, objectOptions ) ) & 0x07;
            int barColor = ( objectOptions & 0x00ffffff );
            // Bit 0 of this field hides the value text, and bit 1 turns on tick marks. Both bits
            // can be set together.
            if( ( showValue & 0x01 ) == 0x01 )
                bg.showValue( false );
            if( ( showValue & 0x02 ) == 0x02 )
                bg.showTicks( );

            // The mask limits the code to 0–7, and each of those eight values has its own case, so
            // every code sets a background colour.
            switch( backColor )
            {
                case 0x00:
                    bg.setBackground( Color.white );
                    break;
                case 0x01:
                    bg.setBackground( Color.lightGray );
                    break;
                case 0x02:
                    bg.setBackground( Color.gray );
                    break;
                case 0x03:
                    bg.setBackground( Color.darkGray );
                    break;
                case 0x04:
                    bg.setBackground( Color.black );
                    break;
                case 0x05:
                    bg.setBackground( Color.blue );
                    break;
                case 0x06:
                    bg.setBackground( Color.green );
                    break;
                case 0x07:
                    bg.setBackground( Color.red );
                    break;
            }
            bg.setFontSize( IconUtils.resolveFontSize( fontSize ) );
            bg.setBarColor( new Color( barColor ) );
        }
    }

    public void trigger( float value )
    {
        if( previousValue != value )
        {
            // Only when both limits are below 3E38 is the value scaled. Otherwise tempv stays 0
            // and the bar is drawn at position 100.
            Float fVal = new Float( "3E38" );
            float tempv = 0;
            if( ( hiVal < fVal.floatValue( ) ) && ( lowVal < fVal.floatValue( ) ) )
            {
                tempv = hiVal - value;
                // Gives the fraction of the range lying above the value. For example, with hiVal
                // 100, lowVal 0 and value 25, tempv is 0.75 and the bar position is 100 - 75 = 25.
                tempv /= hiVal - lowVal;
            }

            bg.setBarPosition( ( int ) ( 100 - ( tempv * 100 ) ), IconUtils.setAccuracy( value, option ) );
            // Remembering the value lets a repeat of the same value skip the redraw.
            previousValue = value;
        }
    }

    public void trigger( int value )
    {
        trigger( ( float ) value );
    }

    /**
     * Registers nothing, so no component here ever raises an action for this variable.
     */
    public void addActionListener( ActionListener l )
    {
    }
    public void actionPerformed( ActionEvent e )
    {
    }

    public void setBackground( Color c )
    {
        if( bg != null )
            bg.setBackground( c );
        super.setBackground( c );
    }
}
