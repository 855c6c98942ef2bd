/*
 * A dialog for editing a window's title, size, centering and maximize flags and its background
 * color, built on DialogBox's OK/Cancel behavior. The constructor stores the initial values and
 * setupInterface lays out a properties panel and a ColorPalette panel. After the modal dialog
 * closes, the caller reads the text fields directly and the color and checkbox states through the
 * getters. With setup other than SETUP_ALL only the color panel is shown, yet every field is still
 * created, so the getters return the initial values.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 *  Edit Frame Setup
 *
 */

public class EditFrameSetup extends DialogBox {

    TextField frameTitle;
    TextField frameWidth;
    TextField frameHeight;
    Checkbox centerCB;
    Checkbox maxCB;
    private ColorPalette cp;
    private Frame frame;
    private int width, height;
    private boolean centered, maximized;


    private int setup;
    public final static int COLOR_WHEEL_ONLY = 0;
    public final static int SETUP_ALL = 1;

    EditFrameSetup(Frame parent, int w, int h, boolean centered, boolean maximized, String title, Color color, int setup) {
        // Uses the two-argument DialogBox constructor so the OK/Cancel row and its key handling
        // are in place.
        super (parent, title);
        frame = parent;
        width = w;
        height = h;
        this.centered = centered;
        this.maximized = maximized;
        this.setup = setup;
        // The palette starts from the given color and keeps the user's choice for getColorInt.
        cp = new ColorPalette(color);
        setupInterface();

    }

    public int getColorInt() {
       return cp.getColorInt();
    }

    public boolean getMaximized() {
        return maxCB.getState();
    }

    public boolean getCentered() {
        return centerCB.getState();
    }

    private void setupInterface () {
        // The title field starts from the parent frame's current title, not from the dialog title
        // passed in.
        frameTitle = new TextField (frame.getTitle(), 30);
        frameWidth = new TextField (String.valueOf(width));
        frameHeight = new TextField (String.valueOf(height));
        centerCB = new Checkbox ("Center", centered);
        maxCB = new Checkbox ("Maximize (Fit to Screen)", maximized);
        //Add GroupHighlightControl listeners to new components.
        this.frameTitle.addMouseListener(ghc);
        this.frameWidth.addMouseListener(this.ghc);
        this.frameHeight.addMouseListener(this.ghc);
        // Enter in any text field confirms the dialog through DialogBox's key listener.
        this.frameTitle.addKeyListener(eekl);
        this.frameWidth.addKeyListener(eekl);
        this.frameHeight.addKeyListener(eekl);
        Panel titlePanel = new Panel(new BorderLayout());
        Panel tp = new Panel(new GridLayout(2,1));
        tp.add(new Label("HMI Frame Title"));
        tp.add(frameTitle);
        titlePanel.add("North", tp);

        // The empty labels fill the second column so each checkbox sits on its own row under
        // Width.
        Panel sizePanel = new Panel(new GridLayout(4,2,5,5));
        sizePanel.add(new Label("Width"));
        sizePanel.add(new Label("Height"));
        sizePanel.add(frameWidth);
        sizePanel.add(frameHeight);
        sizePanel.add(centerCB);
        sizePanel.add(new Label());
        sizePanel.add(maxCB);
        sizePanel.add(new Label());

        Panel pPanel = new Panel(new BorderLayout());
        pPanel.add("North", titlePanel);
        pPanel.add("South", sizePanel);

        BorderPanel b = new BorderPanel("Window Properties");
        b.add(pPanel);

        Panel leftPanel = new Panel(new BorderLayout());
        leftPanel.add("North", b);

        BorderPanel rightPanel = new BorderPanel("Background Color");
        rightPanel.add(cp);

        Panel p = new Panel(new BorderLayout(5,5)); //Center half
        // Any setup value other than SETUP_ALL, such as COLOR_WHEEL_ONLY, omits the window
        // properties panel.
        if (setup == SETUP_ALL) {
            p.add("West", leftPanel);
        }
        p.add("East", rightPanel);
        add ("Center", p);
    }


}
