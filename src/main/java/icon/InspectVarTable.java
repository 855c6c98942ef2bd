/*
 * Shows a modal dialog listing variables from a server reply, one name|value line each, with the
 * value stored as the int bits of a float and shown as that float. Edited value fields are
 * collected in activeTextVector and written back with "svar" requests on Update or OK. In normal
 * mode each row has a "..." button that opens a nested expanded dialog for that variable through
 * an "rvar" request; Step and Refresh reopen the view through the GUI. When updating is on, a
 * background thread polls the server and refreshes every value field that is not being edited, and
 * it must be stopped before the dialog is disposed or a nested dialog opens.
 */
package icon;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Inspect Variables dialog box implementation.
 */
public class InspectVarTable extends
                             Dialog implements Runnable, ActionListener, KeyListener,
                             IconConstants,
                             WindowListener {

    /**
     * gui instance used to open expanded views and
     * to issue the Step and Inspect Variables requests.
     */
    private GUI gui;

    /**
     * Index 0 and 1 are the headers, then each row adds a name at 2 + 2k and a value at 3 + 2k for
     * row k counted from 0.
     */
    private Panel c = new Panel(); // containing variable and value columns

    /**
     * Index 0 is the header and the button for row k counted from 1 is at index k, so button i
     * pairs with the name at 2 * i in c.
     */
    private Panel b = new Panel(); // containing expansion buttons ("...");

    /**
     * String table of variables returned from the server.
     */
    private String varTable;

    /**
     * Holds all of the Component's that are being
     * edited in the view.
     */
    private Vector activeTextVector  = new Vector();

    /**
     * Background thread that refreshes variables.
     */
    private Thread updateVarThread;

    /**
     * NORMAL_MODE or EXPANDED_MODE; it picks the poll request, whether the "..." column is shown
     * and which buttons appear.
     */
    private int mode;

    /**
     * Milliseconds between polls, read from Main.updateVariableDelay when the thread starts.
     */
    private int updateDelay;

    /**
     * Whether the polling thread runs; passed on to expanded dialogs.
     */
    private boolean update;

    public static final int NORMAL_MODE = 0;

    public static final int EXPANDED_MODE = 1;


    /**
     * Constructor.
     */
    public InspectVarTable(
            GUI parent,
            String title,
            String varTable,
            int mode,
            boolean update) {
        super(parent, title, true);
        gui = parent;
        this.varTable = varTable;
        this.mode = mode;
        this.update = update;
        c.setLayout(new GridLayout(2, 1));
        b.setLayout(new GridLayout(1, 1));
        setupUserInterface();
        // The thread is started before show because show on a modal dialog blocks until it is
        // disposed.
        startThread();
        show();
    }


    /**
     * Start the background thread if updating is enabled.
     */
    public void startThread() {
        if (update) {
            updateVarThread = new Thread(this);
            updateVarThread.start();
        }
    }

    /**
     * Stop the background thread.
     */
    public synchronized void stopThread() {
        if (updateVarThread != null) {
            updateVarThread = null;
        }
    }

    /**
     * background thread function.
     * gets the latest variables and their values.
     */
    public void run() {
        // match the thread to be sure
        Thread me = Thread.currentThread();

        updateDelay = Main.updateVariableDelay;

        // go to sleep immediately

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }

        String rx;
        // Loops only while this thread is still the registered one, so stopThread or a new
        // startThread ends it after the current pass.
        while (updateVarThread == me) {

            // get new values
            if (mode == NORMAL_MODE) {
                // Normal mode polls the whole list; expanded mode asks again for the variable
                // named in the title.
                rx = Main.net.send_message("livar", true);
            } else {
                rx = Main.net.send_message("rvar|" + getTitle() + "|1", true);
            }

            if (!rx.equals("fail")) { // if call failed, show nothing
                // Starts at the first value field and steps by two, so reply lines must come in
                // the same order as the rows.
                int i = 3;
                StringTokenizer stk = new StringTokenizer(rx, "\n");

                while (stk.hasMoreTokens()) {
                    String s = stk.nextToken();
                    float fVal;
                    try {
                        // isolate the int representation of the float
                        fVal = Float.intBitsToFloat(Integer.parseInt(
                                s.substring(s.indexOf("|") + 1, s.length())));
                    } catch (NumberFormatException nfe) {
                        // A value that does not parse as an int shows as Float.MAX_VALUE.
                        fVal = Float.MAX_VALUE;
                    }

                    // get corresponding value field
                    TextField tf = (TextField) c.getComponent(i);
                    // Fields in activeTextVector are skipped so polling never overwrites an edit
                    // the user has not yet sent.
                    if (!tf.getText().equals(String.valueOf(fVal)) &&
                            activeTextVector.indexOf(tf) < 0) {
                        tf.setText(String.valueOf(fVal));
                    }
                    i += 2;

                }
            }

            try {
                Thread.sleep(updateDelay);
            }
            catch (InterruptedException ie) {
                // An interrupt ends the loop.
                break;
            }
        }
    }


    /**
     * Setup the variable inspection user interface.
     */
    public void setupUserInterface() {
        addWindowListener(this);

        Panel varPanel = new Panel(new FlowLayout(5));
        Panel leftPanel = new Panel(new GridLayout(1, 1));
        Label spacer = new Label();

        leftPanel.add(new Label()); // buffer

        // Set the headers for the variable window
        c.add(new Label("Variable"));
        c.add(new Label("Value"));
        b.add(new Label("Expand"));

        // Counts the header row plus one per variable; the three grids are resized each time a row
        // is added.
        int rows = 1;

        // A "fail" reply in any case, or a blank table, shows the message panel instead of the
        // grid.
        if (!varTable.equalsIgnoreCase("fail") && !varTable.trim().equals("")) {
            StringTokenizer stk = new StringTokenizer(varTable, "\n");

            while (stk.hasMoreTokens()) {
                rows++;

                StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "|");
                String variable = stkz.nextToken();
                // The value is the int bits of a float, so 1065353216 shows as 1.0.
                int value = Integer.parseInt(stkz.nextToken());
                TextField varText = new TextField(variable);
                varText.setEditable(false);
                TextField valText = new TextField(String.valueOf(Float
                        .intBitsToFloat(value)));
                // Only value fields listen for keys; name fields are read only.
                valText.addKeyListener(this);

                Button aButton = new Button("...");

                aButton.addActionListener(this);

                GridLayout gridLayout = (GridLayout) b.getLayout();
                gridLayout.setRows(rows);
                gridLayout = (GridLayout) c.getLayout();
                gridLayout.setRows(rows);
                gridLayout = (GridLayout) leftPanel.getLayout();
                gridLayout.setRows(rows);

                leftPanel.add(new Label()); // buffer
                c.add(varText);
                c.add(valText);
                b.add(aButton);
            }

            varPanel.add(leftPanel);
            varPanel.add(c);

            // Expanded dialogs leave out the "..." column, so they cannot expand further.
            if (mode == NORMAL_MODE) {
              varPanel.add(b);
            }

            varPanel.add(spacer); // buffer

            ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
            sp.add(varPanel);
            add("Center", sp);

            Panel buttonPanel = new Panel(new FlowLayout(5));
            setupButtons(buttonPanel);

            add("South", buttonPanel);
            // The first pack gives c its preferred height, which the next line copies to b before
            // packing again.
            pack();
            // The "..." column takes the height of the variable grid, so each button sits in the
            // row of its variable (buttons are lower than text fields).
            b.setPreferredSize(new Dimension(b.getPreferredSize().width, c.getPreferredSize().height));
            pack();

            // The first name field and the first "..." button serve as size units for the scroll
            // pane.
            Component cmp1 = c.getComponent(2);
            Component cmp2 = b.getComponent(1);
            int minWidth = buttonPanel.getSize().width + 50;
            
            // Width covers two spacers, two text fields, one button and 50 pixels; height is rows
            // + 2 field heights, so 2 variables with 20-pixel fields give 100.
            sp.setSize((spacer.getSize().width * 2) +
                    (cmp1.getSize().width * 2) + (cmp2.getSize().width)
                    + 50, (rows + 2) * cmp1.getSize().height);

            // The dialog adds four field heights below the scroll pane for the button row and
            // frame.
            setSize(sp.getSize().width, sp.getSize().height +
                    (cmp1.getSize().height * 4));
            
            // Widens the dialog when the button row would not fit.
            if( getSize().width < minWidth ) {
                sp.setSize( minWidth, sp.getSize().height );
                setSize(sp.getSize().width, sp.getSize().height +
                        (cmp1.getSize().height * 4));
            }
            
            // Caps the dialog at half the screen height and shrinks the scroll pane by the same
            // amount.
            if( getSize().height > SCREEN_HEIGHT/2 ) {
                setSize( getSize().width, SCREEN_HEIGHT/2 );
                sp.setSize( sp.getSize().width,
                    getSize().height - (cmp1.getSize().height * 4));
            }

        } else {
            Panel msgPanel = new Panel(new GridLayout(3, 1));

            msgPanel.add(new Label());
            msgPanel.add(new Label("No Variables Available",
                                   Label.CENTER));
            msgPanel.add(new Label());

            ScrollPane sp = new ScrollPane();

            sp.add(msgPanel);
            add("North", sp);

            Panel buttonPanel = new Panel(new FlowLayout(5));
            setupButtons(buttonPanel);
            add("South", buttonPanel);

            pack();
        }
        // Centers the dialog on the screen using its final size.
        setLocation((SCREEN_WIDTH / 2 -
                           getSize().width / 2),
                    (SCREEN_HEIGHT / 2 -
                           getSize().height / 2));
    }

    /**
     * Sets up the buttons in a FlowLayout on a panel
     * @param p the panel to display the buttons upon.
     */
    public void setupButtons(Panel p) {
        // Replaces whatever layout the panel had with a default FlowLayout.
        p.setLayout(new FlowLayout());

        Button updateButton = new Button("Update");
        Button okButton = new Button("OK");
        Button cancelButton = new Button("Cancel");

        // All these buttons route to actionPerformed, which branches on the label text as the
        // action command.
        updateButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        if (mode == NORMAL_MODE) {

            Button stepButton = new Button("Step");
            stepButton.addActionListener(this);

            Button refreshButton = new Button("Refresh");
            refreshButton.addActionListener(this);

            Button helpButton = new Button("Help");
            // Help goes to Main.programApp with the page name as its command, so actionPerformed
            // never sees it.
            helpButton.setActionCommand("helpprogramdebug.htm");
            helpButton.addActionListener(Main.programApp);

            p.add(updateButton);
            p.add(okButton);
            p.add(cancelButton);
            p.add(refreshButton);
            p.add(stepButton);
            p.add(helpButton);
        } else {
            p.add(updateButton);
            p.add(okButton);
            p.add(cancelButton);
        }
    }

    /**
     * action listener for buttons.
     */
    public void actionPerformed(ActionEvent e) {

        String s = e.getActionCommand();

        if (s.equals("...")) {
            // Polling stops because the nested modal dialog blocks here until closed; it restarts
            // afterwards.
            stopThread();

            Button button = (Button) e.getSource();
            String rx;

            b.setEnabled(false);
            Component comp[] = b.getComponents();

            // Starts at 1 to skip the header label; the third button gives i = 3 and the name at
            // component 6.
            int i = 1;

            while ((comp[i] != button) && (i < comp.length)) {
                i++;
            }

            TextField t = (TextField) c.getComponent(2 * i);
            String varName = t.getText();

            rx = Main.net.send_message("rvar|" + t.getText() + "|1", true);

            // A "fail" reply gives no rows, so the new dialog says that no variables are available.
            StringTokenizer vars = new StringTokenizer(rx.equals("fail") ? "" : rx, "\n");

            boolean isSubscript = false;
            String var = "";
            String varsText = "";
            int openIdx;
            int closeIdx;
            int index = 0;
            int subscriptStart = 0;

            // A name like arr[4] gives var "arr" and subscriptStart 4, so the reply rows are
            // labelled arr[4], arr[5] and so on.
            if (((openIdx = varName.lastIndexOf("[")) > -1)
                    && ((closeIdx = varName.lastIndexOf("]")) > -1)) {
                var = varName.substring(0, openIdx);
                subscriptStart = Integer.parseInt(varName.substring(openIdx + 1,
                        closeIdx));
                isSubscript = true;
            }

            // Without a subscript, a single reply line keeps the plain name and several lines
            // become name[0], name[1] and so on.
            for (i = subscriptStart; vars.hasMoreTokens(); i++) {
                if (isSubscript) {
                    varsText += (var + "[" + i + "]" + "|" + vars.nextToken() + "\n");
                } else if (i == subscriptStart && vars.countTokens() == 1) {
                    varsText += (varName + "|" + vars.nextToken() + "\n");
                } else {
                    varsText += (varName + "[" + i + "]" + "|" + vars
                                 .nextToken() + "\n");
                }
            }
            // Open the new window.
            new InspectVarTable(gui, t.getText(), varsText, EXPANDED_MODE, update);
            b.setEnabled(true);

            startThread();
        }

        if (s.equals("Update") || s.equals("OK")) {
            // Each pass removes element 0, so element 0 is always the next edited field. The value
            // is sent as the int bits of the float; text that is not a number stops the sending with
            // a notice, and OK then leaves the dialog open.
            int size = activeTextVector.size();

            // The size is read once because each pass shrinks the vector.
            for (int i = 0; i < size; i++) {
                TextField t = (TextField) activeTextVector.elementAt(0);
                // Walks the value fields from index 3 in steps of two; j - 1 is the matching name
                // field.
                int j = 3;

                while (!t.equals(c.getComponent(j)) &&
                       (j < c.getComponentCount())) {
                    j = j + 2;
                }

                TextField t2 = (TextField) c.getComponent(j - 1);

                Float val;
                try {
                    val = new Float(t.getText());
                } catch (NumberFormatException nfe) {
                    // The field stays listed, so it can be corrected and sent with the next press.
                    new DialogBox(gui, "Notice", "Not a valid value: " + t.getText()).showBox();
                    return;
                }

                // Example: 1.5 is sent as svar|name|1069547520.
                Main.net.send_message("svar|" + t2.getText() + "|" + Float
                                      .floatToIntBits(val.floatValue()), true);

                // Now remove the text field.
                activeTextVector.removeElementAt(0);
                // Listening again lets the next key press list the field for another send.
                t.addKeyListener(this);
            }

            if (s.equals("OK")) {
                stopThread();
                dispose();
            }
        }

        // Cancel drops edits not yet sent.
        if (s.equals("Cancel")) {
            stopThread();
            dispose();
        }

        if (s.equals("Step")) {
            stopThread();

            gui.instrField.getSelectedIndex();

            // After the step the dialog is closed and a fresh one is requested, so the shown
            // values follow the step.
            gui.processRequest("Step");
            dispose();
            gui.processRequest("Inspect Variables");
        }

        if (s.equals("Refresh")) {
            stopThread();
            dispose();
            // Reopens the dialog through the GUI so the variable list is read again.
            gui.processRequest("Inspect Variables");
        }
    }


    public void keyPressed(KeyEvent e) {
        // The first key press lists the field and stops listening, so each field is listed once
        // per edit and polling leaves it alone.
        TextField t = (TextField) e.getSource();

        t.removeKeyListener(this);
        activeTextVector.addElement(t);
    } // end keyPressed


    public void keyReleased(KeyEvent e) {
    } // end keyReleased


    public void keyTyped(KeyEvent e) {
    } // end keyTyped


    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window acts like Cancel.
        stopThread();
        this.dispose();
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }
} // end InspectVarTable class
