/*
 * Shows one runtime HMI window and keeps it filled with live values from the server. start() runs
 * setupObjects(), which does these steps in order: pause the shared update thread, have
 * setupFrame() ask the server for the window's geometry and build the enclosing frame, show it,
 * load the objects, fill their values with getHMIObjectValues(), then restart the thread. The
 * popup menu, its accelerators and keyPressed() all turn into action commands handled by
 * actionPerformed(). The loop choice, the per-loop window lists and the card panel live on the
 * shared HMIrun object, so every open window reuses the ones built the first time.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A panel of HMI objects shown inside its own frame, with a right-click popup menu and single-key
 * shortcuts.
 */
class RuntimeHMI extends ObjectPlane {

    /**
     * Shared controller that owns the update thread and the window-selection widgets used by every
     * open window.
     */
    HMIrun HMIcontrol;
    /**
     * loopNum picks the loop (0 to 3, or 4 for "End"); index stays -1 until setupFrame stores the
     * index the server returns.
     */
    int loopNum, index = -1;
    /**
     * Created in setupDropMenu; the constructors, keyPressed and the toggle methods all read or
     * set their check state.
     */
    JCheckBoxMenuItem updateMenuItem, updateBinChartsMenuItem;
    /**
     * An empty title together with a negative index makes setupFrame send the bare window request.
     */
    String frameTitle = "";

    /**
     * Opens a window by name; selectHMIWindow uses this form when the user picks a window from a
     * list.
     */
    RuntimeHMI(HMIrun r, int loopNum, String frameTitle) {
        // The checkbox fields must already exist here, since they are read right away to copy the
        // controller's current update flags.
        HMIcontrol = r;

        // set checkboxes
        updateMenuItem.setState(r.getUpdate());
        updateBinChartsMenuItem.setState(r.getUpdateBinCharts());

        add(framepm);
        this.loopNum = loopNum;
        this.frameTitle = frameTitle;
    }

    /**
     * Opens a window by loop and index rather than by title.
     */
    RuntimeHMI(HMIrun r, int loopNum, int index) {
        HMIcontrol = r;

        // set checkboxes
        updateMenuItem.setState(r.getUpdate());
        updateBinChartsMenuItem.setState(r.getUpdateBinCharts());

        add(framepm);
        this.loopNum = loopNum;
        this.index = index;
    }

    public void start() {
        // Resets the selection state and clears the old components before a full rebuild.
        c = this;
        markedComponent = null;
        removeAll();
        setupObjects();
    }

    /**
     * this method just sets up exf (the enclosing frame)
     */
    public void setupFrame() {

        // The window request and "gfhmi" go in one exchange, so the first reply token answers the
        // window request and the second holds the frame description.
        String gx = "";
        StringTokenizer messages;

        if (frameTitle.equals("") && index < 0)
            messages = Main.net.send_recv_data("shmiw\ngfhmi");
        else if (index < 0)
            messages = Main.net.send_recv_data("shmiw|" + frameTitle + "|" + loopNum + "\n" + "gfhmi");
        else
            messages = Main.net.send_recv_data("shmiw||" + loopNum + "|" + index + "\n" + "gfhmi");

        String rx = messages.nextToken();
        gx = messages.nextToken();

        // When the requested window can't be opened, the bare request is sent again and its reply
        // is used instead.
        if (rx.equalsIgnoreCase("fail")) {
            messages = Main.net.send_recv_data("shmiw" + "\n" + "gfhmi");
            rx = messages.nextToken();
            gx = messages.nextToken();
        }

        index = Integer.parseInt(rx);
        // The description fields are name, location word, size word and, when size data is
        // present, a color.
        StringTokenizer stk = new StringTokenizer(gx, "|\n");

        rx = stk.nextToken();   // Name

        // Each word is split by BitChange into high and low parts: for location, high is x and low
        // is y.
        IconUtils.BitChange locationBC = new IconUtils.BitChange(Integer.parseInt(stk.nextToken()));
        IconUtils.BitChange sizeBC = new IconUtils.BitChange(Integer.parseInt(stk.nextToken()));

        exf = new HMIFrame(3);

        exf.setAlarmSound(Main.audioClip);

        if (Main.siteName.equals(""))
            exf.setTitle(rx);
        else
            exf.setTitle(Main.siteName + " - " + rx);


        /* sizeBC.high = centered flag, maximized flag, width
	 * sizeBC.low = height
	 *
	 */
        if (sizeBC.high == 0) {   // we don't have width and height data
            // Without size data the panel falls back to 640x480 on white, and the color token is
            // never read.
            exf.setLocation(0, 0);
            setSize(640, 480);
            setBackground(Color.lightGray);
            setBackground(Color.white);
        }
        else {
            // The low 14 bits of the high part hold the width, bit 15 the centered flag and bit 14
            // the maximized flag. For example, a high part of 0x8000|800 gives a width of 800 with
            // centered set.
            int width = sizeBC.high & 0x3fff;
            int height = sizeBC.low;
            boolean centered = (sizeBC.high & 0x8000) > 0;
            boolean maximized = (sizeBC.high & 0x4000) > 0;
            width &= 0x3fff;

            setSize(width, height);
            exf.setSize(width, height);

            // subtract exf width by border sizes ScrollPane
            exf.setSize(width - (exf.getScrollPane().getVScrollbarWidth() - exf.getInsets().right),
                    exf.getSize().height - (exf.getScrollPane().getHScrollbarHeight() - exf.getInsets().bottom));

            // Centering leaves a 25-pixel horizontal and 50-pixel vertical allowance. For example,
            // an 800-wide frame on a 1280-wide screen lands at x = (1280-800-25)/2 = 227.
            if (centered)
                exf.setLocation((SCREEN_WIDTH - exf.getSize().width - 25) / 2, (SCREEN_HEIGHT - exf.getSize().height - 50) / 2);
            else
                exf.setLocation(locationBC.high, locationBC.low);

            if (maximized) {
                System.out.println("MAXIMIZED");
                exf.setLocation(0, 0);
                setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
                exf.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
                exf.setState(Frame.MAXIMIZED_BOTH);
            }
            else
                exf.setSize(width, height);

            // new Color(int) takes the low 24 bits as RGB.
            Color color = new Color(Integer.parseInt(stk.nextToken()));
            setBackground(color);
        }
    }


    // This will setup the popup menu items
    protected void setupDropMenu() {

        // Builds the popup menu. Each accelerator letter matches a case in keyPressed, and every
        // plain item's label doubles as its action command.
        JMenuItem jmi;

        jmi = new JMenuItem("Select HMI Window");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);

        framepm.addSeparator();

        updateMenuItem = new JCheckBoxMenuItem("Update", true);
        updateMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        updateMenuItem.addActionListener(this);
        framepm.add(updateMenuItem);

        updateBinChartsMenuItem = new JCheckBoxMenuItem("Update Bin Charts", true);
        updateBinChartsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK));
        // The label "Update Bin Charts" differs from the command that actionPerformed tests, so
        // the command is set explicitly.
        updateBinChartsMenuItem.setActionCommand("UpdateBinCharts");
        updateBinChartsMenuItem.addActionListener(this);
        framepm.add(updateBinChartsMenuItem);

        jmi = new JMenuItem("Print");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);

        jmi = new JMenuItem("Help");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);

        framepm.addSeparator();

        jmi = new JMenuItem("Exit");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);

        add(framepm);
    }


    protected void setupObjects() {

        // The update thread is paused while the objects are rebuilt and restarted once they hold
        // fresh values.
        HMIcontrol.stopThread();

        setupFrame();

        String title = exf.getTitle();
        // The "(loading...)" suffix stays in the title while objects load and is replaced by the
        // saved title at the end.
        exf.setTitle(title + "  (loading...)");
        exf.add(this);
        exf.validateLocation();
        exf.show();

        loadObjects(true);
        getHMIObjectValues();

        requestFocus();

        HMIcontrol.startThread();

        exf.setTitle(title);
    }

    public void getHMIObjectValues() {

        // The reply must have one line per component. Lines are taken from the last component
        // index back to the first, so the server's line order follows that reverse order.
        String rx = Main.net.send_message("rhmi", true);
        StringTokenizer stk = new StringTokenizer(rx, "\n");

        if (!rx.equalsIgnoreCase("fail")) {
            for (int i = getComponentCount() - 1; i >= 0; i--) {
                // A line is taken even for a hidden component, which keeps the remaining lines
                // aligned with their components.
                StringTokenizer parseLine = new StringTokenizer(stk.nextToken(), "|");
                Component comp = getComponent(i);
                if (comp.isVisible()) {
                    ObjectBase o = (ObjectBase) comp;
                    try {
                        // Every line starts with value, type, option and string value. Because
                        // StringTokenizer skips empty fields, each field has to be non-empty for
                        // the later positions to hold.
                        o.value = Integer.parseInt(parseLine.nextToken());
                        o.type = Integer.parseInt(parseLine.nextToken());
                        o.option = Integer.parseInt(parseLine.nextToken());
                        o.stringValue = parseLine.nextToken();
                        Class c = comp.getClass();
                        // Subclasses of ObjectVariable and ObjectResource match here, but the two
                        // chart branches match only the exact class.
                        if (ObjectVariable.class.isAssignableFrom(c)) {
                            int isEnabled, isOverride, lowVal, hiVal, option;
                            isEnabled = Integer.parseInt(parseLine.nextToken());
                            isOverride = Integer.parseInt(parseLine.nextToken());
                            lowVal = Integer.parseInt(parseLine.nextToken());
                            hiVal = Integer.parseInt(parseLine.nextToken());
                            option = Integer.parseInt(parseLine.nextToken());
                            ObjectVariable v = (ObjectVariable) comp;
                            v.setProperties(isEnabled, isOverride, lowVal, hiVal, option);
                        }
                        else if (c.equals(ObjectStripChart.class)) {
                            ObjectStripChart s = (ObjectStripChart) comp;
                            int yMin, yMax, gType;
                            yMin = Integer.parseInt(parseLine.nextToken());
                            yMax = Integer.parseInt(parseLine.nextToken());
                            gType = Integer.parseInt(parseLine.nextToken());
                            // The chart limits arrive as raw float bit patterns. For example,
                            // 1065353216 becomes 1.0f.
                            s.setGraphVariables(Float.intBitsToFloat(yMin), Float.intBitsToFloat(yMax), gType);
                        }
                        else if (c.equals(ObjectBinChart.class)) {
                            ObjectBinChart b = (ObjectBinChart) comp;
                            int yMin, yMax, gType, fileType = 0;
                            int bins[] = new int[5];
                            yMin = Integer.parseInt(parseLine.nextToken());
                            yMax = Integer.parseInt(parseLine.nextToken());
                            gType = Integer.parseInt(parseLine.nextToken());
                            bins[0] = Integer.parseInt(parseLine.nextToken());
                            bins[1] = Integer.parseInt(parseLine.nextToken());
                            bins[2] = Integer.parseInt(parseLine.nextToken());
                            bins[3] = Integer.parseInt(parseLine.nextToken());
                            bins[4] = Integer.parseInt(parseLine.nextToken());
                            // The file type is optional and is 0 when the line ends after the five
                            // bins.
                            if (parseLine.hasMoreTokens())
                                fileType = Integer.parseInt(parseLine.nextToken());
                            b.setGraphVariables(Float.intBitsToFloat(yMin), Float.intBitsToFloat(yMax), gType, bins, fileType);
                        }
                        else if (ObjectResource.class.isAssignableFrom(c)) {
                            ObjectResource r = (ObjectResource) comp;
                            r.setURL();
                        }
                    } catch (NumberFormatException nfe) {
                        System.out.println(nfe.toString());
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            }
            repaint();
        }
        else {
            DialogBox db = new DialogBox(exf, "Warning", "No Objects Available");
            db.showBox();
        }
    }


    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Focus is needed here so that later key presses reach keyPressed.
        requestFocus();                           // allow keyboard to handle events

        // The popup opens only when the modifiers equal META_MASK exactly, the mask AWT reports
        // for the right button; if another modifier is also held, no menu appears.
        if (e.getModifiers() == Event.META_MASK)
            framepm.show(this, e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Keys are matched on their code alone, so a letter works with or without Ctrl. A and F
        // have no menu item and are reachable only from here.
        int key = e.getKeyCode();
        ActionEvent ae;

        switch (key) {
            case KeyEvent.VK_X:
                ae = new ActionEvent(this, e.getID(), "Exit");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_U:
                // The checkbox is flipped first, because the toggle methods reached through
                // actionPerformed read its new state.
                updateMenuItem.setState(!updateMenuItem.getState());
                ae = new ActionEvent(this, e.getID(), "Update");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_B:
                updateBinChartsMenuItem.setState(!updateBinChartsMenuItem.getState());
                ae = new ActionEvent(this, e.getID(), "UpdateBinCharts");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_P:
                ae = new ActionEvent(this, e.getID(), "Print");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_H:
                ae = new ActionEvent(this, e.getID(), "Help");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_A:
                ae = new ActionEvent(this, e.getID(), "Go to alarm");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_W:
                ae = new ActionEvent(this, e.getID(), "Select HMI Window");
                actionPerformed(ae);
                break;
            case KeyEvent.VK_F:
                ae = new ActionEvent(this, e.getID(), "Force Focus");
                actionPerformed(ae);
                break;
            default:
                // Unhandled keys return before consume, so they pass on to other listeners.
                return;
        }
        e.consume();  // the menu bar's shortcut for the same key must not act again
    }

    public void actionPerformed(ActionEvent e) {
        // Commands are matched ignoring case. They come from the popup items, from keyPressed, or
        // from anything else that calls this method.
        String s = e.getActionCommand();

        if (s.equalsIgnoreCase("Update"))
            toggleUpdate();
        else if (s.equalsIgnoreCase("UpdateBinCharts"))
            toggleUpdateBinCharts();
        else if (s.equalsIgnoreCase("Print"))
            print();
        else if (s.equalsIgnoreCase("Select HMI Window"))
            selectHMIWindow();
        else if (s.equalsIgnoreCase("Help"))
            help();
        else if (s.equalsIgnoreCase("Force Focus"))
            forceFocus();
        else if (s.equalsIgnoreCase("Go to alarm"))
            Main.control.showAlarmScreen();
        else if (s.equalsIgnoreCase("Exit")) {
            // Exit stops all activity through the main control when one exists, then closes the
            // frame through its own closing handler, but only if the frame is showing.
            if (Main.control != null)
                Main.control.stopAll();
            if (exf.isShowing()) {
                WindowEvent we = new WindowEvent(exf, WindowEvent.WINDOW_CLOSING);
                exf.windowClosing(we);
            }
        }
    }

    private void toggleUpdate() {
        // Copies the state to the frame's matching item, then starts or stops the shared update
        // thread to match.
        exf.setUpdateItemState(updateMenuItem.getState());
        if (updateMenuItem.getState())
            HMIcontrol.startThread();
        else
            HMIcontrol.stopThread();
    }

    private void toggleUpdateBinCharts() {
        // Keeps the frame's item and the controller's bin-chart flag in step with the popup
        // checkbox.
        exf.setUpdateBinChartsItemState(updateBinChartsMenuItem.getState());
        HMIcontrol.setUpdateBinCharts(updateBinChartsMenuItem.getState());
    }

    public void help() {
        BareBonesBrowserLaunch.openURL(Main.URLforHelp + "helphmirun.htm");
    }

    public void print() {
        DialogBox db = new DialogBox(exf, "Print Screen", "Press alt+PrintScreen to capture the contents of this frame");
        db.showBox();
    }

    public void forceFocus() {
        // Tells the server about this frame again, then restarts updates.
        exf.sendServerNewFrame();
        HMIcontrol.startThread();
    }

    //===========================
    //
    // CHOICE SELECT FUNCTIONS
    //
    //===========================

    private void selectHMIWindow() {
        // The list widgets are built only once, by whichever window first opens this dialog, and
        // are then shared by all windows.
        if (HMIcontrol.windowPanel == null)
            setupWindowList();

        BorderPanel bp = new BorderPanel("Select Loop");
        bp.add(HMIcontrol.loopChoice);

        BorderPanel p = new BorderPanel("Select Window");
        p.add(HMIcontrol.windowPanel);

        // Preselects the current loop and shows its list, using the same card names that
        // setupWindowList registers.
        HMIcontrol.loopChoice.select(loopNum);
        if (loopNum < 4)
            showList(HMIcontrol.windowPanel, "Loop " + (loopNum + 1));
        else
            showList(HMIcontrol.windowPanel, "End");

        Panel c = new Panel(new BorderLayout());
        c.add("North", bp);
        c.add("Center", p);

        DialogBox db = new DialogBox(exf, "Select HMI Window");
        db.add("Center", c);
        db.showBox(236, 280);
        if (db.returnStatus()) {
            // Reads the loop from the choice, not from the field; this local shadows the field. An
            // empty list, left by a failed reply, opens nothing.
            int loopNum = HMIcontrol.loopChoice.getSelectedIndex();
            if (HMIcontrol.windowList[loopNum].getItemCount() > 0) {
                String w = HMIcontrol.windowList[loopNum].getSelectedItem();

                // An already open window is shown rather than duplicated. Otherwise a new window
                // is registered with the controller before start() builds it.
                if (!HMIcontrol.checkAndShowExistingHMI(loopNum, w)) {
                    RuntimeHMI runObjectsHome = new RuntimeHMI(HMIcontrol, loopNum, w);
                    HMIcontrol.setCurrentHMI(runObjectsHome);
                    HMIcontrol.addHMI(runObjectsHome);
                    runObjectsHome.start();
                }
            }
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Item text tells the sources apart: the two checkbox labels, or a loop name from the loop
        // choice that selects which card is shown.
        String s = e.getItem().toString().trim();

        if (s.equalsIgnoreCase("Update")) {
            // Whichever side fired is copied to the other side before the toggle applies the
            // state.
            if (e.getSource().equals(updateMenuItem))
                exf.setUpdateItemState(updateMenuItem.getState());
            else
                updateMenuItem.setState(exf.getUpdateItemState());
            toggleUpdate();
        }
        else if (s.equalsIgnoreCase("Update Bin Charts")) {
            if (e.getSource().equals(updateBinChartsMenuItem))
                exf.setUpdateBinChartsItemState(updateBinChartsMenuItem.getState());
            else
                updateBinChartsMenuItem.setState(exf.getUpdateBinChartsItemState());
            toggleUpdateBinCharts();
        }
        else
            showList(HMIcontrol.windowPanel, s);
    }

    public void setupWindowList() {
        HMIcontrol.windowPanel = new Panel(new CardLayout());
        // Only this instance is registered as the loop choice's listener, so loop changes from
        // later dialogs are handled here.
        HMIcontrol.loopChoice.addItemListener(this);
        HMIcontrol.loopChoice.add("Loop 1");
        HMIcontrol.loopChoice.add("Loop 2");
        HMIcontrol.loopChoice.add("Loop 3");
        HMIcontrol.loopChoice.add("Loop 4");
        HMIcontrol.loopChoice.add("End");

        // All five loop lists are requested in one exchange, and each reply token answers one loop
        // in order.
        StringTokenizer messages = Main.net.send_recv_data("lhmiw||0" + "\n" + "lhmiw||1" + "\n" + "lhmiw||2" + "\n" + "lhmiw||3" + "\n" + "lhmiw||4");

        for (int i = 0; i < 5; i++) {
            HMIcontrol.windowList[i] = new List();

            String s = messages.nextToken();
            // A "fail" reply leaves that loop's list empty. Otherwise the newline-separated names
            // are added and the first one is preselected.
            if (!s.equals("fail")) {
                StringTokenizer stk = new StringTokenizer(s, "\n");
                while (stk.hasMoreTokens()) {
                    HMIcontrol.windowList[i].add(stk.nextToken());
                }
                HMIcontrol.windowList[i].select(0);
            }

            // Card names must match those that selectHMIWindow and itemStateChanged pass to
            // showList.
            if (i < 4)
                HMIcontrol.windowPanel.add("Loop " + (i + 1), HMIcontrol.windowList[i]);
            else
                HMIcontrol.windowPanel.add("End", HMIcontrol.windowList[i]);
        }
    }

    public void showList(Panel w, String desc) {
        // The panel must use a CardLayout, or this cast throws.
        CardLayout c = (CardLayout) w.getLayout();
        c.show(w, desc);
    }
}
