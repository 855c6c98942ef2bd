/*
 * Shows a variable as a round LED instead of text. It reuses the box's selection labels, taking
 * the background colour of currentVarLabel as the lamp colour. The label is taken off the panel,
 * and changeColor swaps in the label chosen by the value. The LED is drawn into the offscreen
 * image only when update has cleared it.
 */
package icon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;

/**
 * Provides the interface to the web page and the trigger( ) method for the
 * LED animation.
 *
 */
public class ObjectVariableLED extends ObjectVariableBox
{


    ObjectVariableLED( ObjectProperties op )
    {
        super( op );
        // The label is only a colour source here and is never displayed.
        remove( currentVarLabel );
    }

    ObjectVariableLED( ObjectVariableLED o )
    {
        super( o );
    }

    public void paint( Graphics g )
    {
        Dimension d = this.getSize( );
        int w = d.width;
        int h = d.height;

        // The LED is redrawn only after update clears offscreen. A plain repaint reuses the last
        // drawing.
        if( offscreen == null )
        {
            offscreen = createImage( w, h );
            offgraphics = offscreen.getGraphics( );
            drawLED( offgraphics );
        }
        super.paint( g );
    }

    public int returnVarType( )
    {
        return 1;
    }

    public void drawLED( Graphics g )
    {
        g.setColor( getBackground( ) );
        g.fillRect( 0, 0, getSize( ).width, getSize( ).height );
        g.setColor( Color.white );
        // A white disc with a dark-grey half-arc from 45 degrees gives the rim its shading. The
        // inner disc is 2 pixels smaller on each side and holds the lamp colour, and a small white
        // spot near the upper left acts as a highlight.
        g.fillOval( 2, 2, getSize( ).width - 5, getSize( ).height - 5 );
        g.setColor( Color.darkGray );
        g.fillArc( 2, 2, getSize( ).width - 5, getSize( ).height - 5, 45, 180 );
        g.setColor( currentVarLabel.getBackground( ) );
        g.fillOval( 4, 4, getSize( ).width - 9, getSize( ).height - 9 );
        g.setColor( Color.white );
        g.fillOval( getSize().width / 3, getSize().height / 4, getSize().width / 10, getSize().height / 10 );

    }

    protected void changeColor( int i )
    {
        // Unlike the box version there is no '~' matching, and an index past the end leaves the
        // LED unchanged.
        if( i < labelVector.size( ) )
        {
            // Replacing the label makes the next drawLED fill the lamp with that label's
            // background.
            currentVarLabel = ( Label ) labelVector.elementAt( i );
            update( );
        }
    }

}
