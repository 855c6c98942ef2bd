/*
 * Runs the HMI editor's object plane: a panel without a layout manager that loads a window's
 * settings and objects from the engine over Main.net, builds one component per object, and lets
 * the user select, drag, resize, copy, move, delete and restyle them. Mouse, key, menu and item
 * handlers all work on shared state: the selection c, markedComponent, the magnet group in
 * compGroupVector and the pending keyboard edit in updateThisComponent. Each edit goes back to the
 * engine as newline-separated text commands that first address an object with hpos||n, where n is
 * getComponentCount() minus the component's z-order index. The constructor builds the popup menu,
 * so the menu toggles exist before start() runs. start() resets those toggles and calls
 * setupObjects, which rebuilds the window through setupFrame and then loads the objects.
 */
package icon;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import icon.IconUtils.BitChange;

class ObjectPlane extends Panel implements MouseListener, MouseMotionListener, ActionListener, ItemListener, KeyListener, IconConstants
{
    /**
     * Each item's text is also its action command, and actionPerformed matches on those exact
     * strings, so renaming an item means changing its branch too.
     */
    JPopupMenu        framepm = new JPopupMenu();
    /**
     * Window that hosts the plane. setupFrame disposes it and makes a new one each time, and most
     * dialogs here use it as their owner, so it must exist before any of them open.
     */
    HMIFrame          exf;
    /**
     * The editing handlers read these toggles' states directly on every event; start() resets them
     * to locked, attached, not magnetized and not resizing.
     */
    JCheckBoxMenuItem lockItem;
    JCheckBoxMenuItem allowResizeItem;
    JCheckBoxMenuItem magnetizeItem;
    JCheckBoxMenuItem detachItem;
    /**
     * These checkboxes choose which attributes setupTemplate captures and touchObject applies.
     * They are fields, so the choices last from one template dialog to the next.
     */
    Checkbox          captionCB        = new Checkbox("Caption", true);
    Checkbox          dimensionCB      = new Checkbox("Dimension", true);
    Checkbox          borderCB         = new Checkbox("Border", true);
    Checkbox          alignmentCB      = new Checkbox("Alignment", true);
    Checkbox          fontSizeCB       = new Checkbox("Font Size", true);
    Checkbox          fontColorCB      = new Checkbox("Font Color", true);
    Checkbox          backColorCB      = new Checkbox("Back Color", true);
    Checkbox          readSecurityCB   = new Checkbox("Read Security (1-255)", false);
    /**
     * Security text is parsed only in touchObject; values outside 0 to 255, or text that is not a
     * number, send nothing.
     */
    TextField         readSecurityTF   = new TextField("1");
    Checkbox          writeSecurityCB  = new Checkbox("Write Security (1-255)", false);
    TextField         writeSecurityTF  = new TextField("1");
    Checkbox          selectionSetCB   = new Checkbox("Selection Set", false);
    /**
     * loadObjects fills this with "none" first, then one entry per selection set, and touchObject
     * sends the selected index as it is, so index 0 is "none".
     */
    Choice            ssChoiceBox      = new Choice();
    /**
     * The last name searched for, used to pre-fill the next Locate Variable dialog.
     */
    private String    locateVar        = "";
    /**
     * Window flags, decoded from bits 0x8000 and 0x4000 of the width word in setupFrame and
     * encoded into it again under Window Properties.
     */
    boolean           centered, maximized;
    /**
     * Window size without flag bits, used to size the plane and shown in the HTML dump.
     */
    int               width, height;
    /**
     * Pointer position inside the grabbed object at press time. mouseDragged subtracts it so the
     * object keeps its grab point instead of jumping its corner to the pointer. mouseReleased sets
     * it back to 0, and the keyboard path through setComponentDim relies on that.
     */
    int               offsetX, offsetY;
    /**
     * Location and size at press time, compared in mouseReleased to decide whether a move or
     * resize happened and so needs sending.
     */
    int               px, py, pw, ph;
    /**
     * Grid step for drags and arrow keys. Dividing and then multiplying rounds toward zero, e.g.
     * 127 with snap 5 gives 125.
     */
    int               snap = 5;
    boolean           isInFrame = true;
    /**
     * c holds the selected object, and the plane itself means nothing is selected: hiliteObject,
     * markObject and startHMIconfig ignore it, and getComponentIndex returns -1 for it.
     * markedComponent is the object picked for copy, move or delete, or null.
     */
    Component         c = this, markedComponent;
    /**
     * An object changed with the arrow keys whose new geometry has not yet been sent.
     * updateThisComponent() sends it before the selection moves on.
     */
    Component         updateThisComponent;
    /**
     * Components that findMagneticComponents grouped around a frame object, moved, sent, copied or
     * deleted together with it, and cleared after each such use.
     */
    Vector            compGroupVector = new Vector();
    /**
     * Holder for captured attributes; it is never added to the plane.
     */
    ObjectBase        template = new ObjectBase();

    /**
     * Takes the same setup as the other constructor, but registers no toolkit listener, so mouse
     * events on child objects are not forwarded to the plane, and isInFrame stays true.
     */
    ObjectPlane()
    {
        // With no layout manager, components keep exactly the locations set from engine
        // coordinates and drags; a layout manager would move them.
        super((LayoutManager) null);
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.setupDropMenu();
        // Clearing the traversal keys keeps Tab and Shift+Tab from moving focus away, so they
        // reach keyPressed, which uses them to cycle through the objects.
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
    }

    ObjectPlane(boolean putInFrame)
    {
        super((LayoutManager) null);
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.setupDropMenu();
        // When false, setupObjects never adds the plane to exf, so the caller must place it.
        isInFrame = putInFrame;
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        // X11 drops the clicks on disabled objects that Windows passes on to the plane, so the
        // editor's objects stay enabled and their mouse events are handed on to the plane.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
        {
            // The listener is registered on the toolkit, so it sees mouse and motion events for
            // every component in the application; the isDescendingFrom test keeps only events from
            // the plane's children.
            public void eventDispatched(AWTEvent e)
            {
                // The event mask given below limits this listener to mouse and motion events, so
                // the MouseEvent casts hold.
                Component s = (Component) e.getSource();

                if ((s != ObjectPlane.this) && SwingUtilities.isDescendingFrom(s, ObjectPlane.this))
                {
                    // convertMouseEvent moves the coordinates into the plane's space, so
                    // getComponentAt in mousePressed finds the right child. For example, a click
                    // at (5,5) inside an object placed at (100,40) arrives as (105,45).
                    ObjectPlane.this.dispatchEvent(SwingUtilities.convertMouseEvent(s, (MouseEvent) e, ObjectPlane.this));
                    // consumed, so the object neither takes the focus nor acts
                    ((MouseEvent) e).consume();
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    // reset state and load the objects
    public void start()
    {
        // Cleared because the removeAll below drops any component the mark could point to.
        markedComponent = null;

        // set default properties
        lockItem.setState(true);
        detachItem.setState(false);
        magnetizeItem.setState(false);
        allowResizeItem.setState(false);
        // Grid step goes back to the global setting; changes made through getGridSnapSize last
        // only until the next start.
        snap = Main.gridSnapSize;
        IconUtils.setCursor(this, Frame.DEFAULT_CURSOR);
        removeAll();
        setupObjects();
    }

    // create a HMI window to contain the objects
    public void setupFrame()
    {
        // read in HMI title, attributes and backcolor
        StringTokenizer messages = Main.net.send_recv_data("shmiw||6\ngfhmi");

        // The first token of the reply is skipped; the second holds the window record.
        messages.nextToken();
        String          rx = messages.nextToken();
        // The record is split on '|' or newline into title, location word, size word and then
        // colour.
        StringTokenizer stk = new StringTokenizer(rx, "|\n");

        // The old window is disposed so that only one editor window exists per plane.
        if (exf != null)
        {
            exf.dispose();
        }

        exf = new HMIFrame(2);
        exf.setAlarmSound(Main.audioClip);
        exf.setTitle(stk.nextToken());

        // Both words are read through BitChange's high and low fields: location gives x and y,
        // size gives width-with-flags and height.
        BitChange locationBC = new BitChange(Integer.parseInt(stk.nextToken()));
        BitChange sizeBC = new BitChange(Integer.parseInt(stk.nextToken()));

        // A size word with a zero high part means nothing has been stored yet. The window gets
        // 640x480, centred on screen, on white, and the colour token is not read; the centered
        // flag still stays false.
        if (sizeBC.high == 0)
        {
            width     = 640;
            height    = 480;
            centered  = false;
            maximized = false;
            exf.setSize(width, height);
            exf.setLocation((SCREEN_WIDTH - exf.getSize().width) / 2, (SCREEN_HEIGHT - exf.getSize().height) / 2);
            this.setSize(exf.getSize());
            this.setBackground(Color.white);
        }
        else
        {
            exf.setLocation(locationBC.high, locationBC.low);
            width      = sizeBC.high;
            height     = sizeBC.low;
            // The top two bits of the width carry the flags. For example, 0x4400 gives maximized,
            // not centered, and a width of 0x400, which is 1024.
            centered   = (width & 0x8000) > 0;
            maximized  = (width & 0x4000) > 0;
            width     &= 0x3fff;
            // Only the plane is sized in this branch; exf keeps its own size.
            this.setSize(width, height);

            // The colour token is a packed RGB integer, e.g. 16777215 gives white.
            Color color = new Color(Integer.parseInt(stk.nextToken()));

            this.setBackground(color);
        }
    }

    /**
     * Builds the popup in the order shown. The accelerators only label the items, because
     * keyPressed handles the same keys by key code.
     */
    protected void setupDropMenu()
    {
        // create drop menu items
        JMenuItem jmi = new JMenuItem("Insert");

        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Copy");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Delete");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Mark");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Move");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Window Properties");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        // Created checked; start() sets it back to checked on every reload.
        lockItem = new JCheckBoxMenuItem("Lock HMI", true);
        lockItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
        lockItem.addActionListener(this);
        framepm.add(lockItem);
        framepm.addSeparator();
        jmi = new JMenuItem("Capture Object");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Setup Template");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Touch Object");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("Locate Variable");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        framepm.addSeparator();
        allowResizeItem = new JCheckBoxMenuItem("Resize", false);
        allowResizeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        allowResizeItem.addActionListener(this);
        framepm.add(allowResizeItem);
        magnetizeItem = new JCheckBoxMenuItem("Magnetize", false);
        magnetizeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        magnetizeItem.addActionListener(this);
        // Magnetize also has an item listener, so itemStateChanged runs checkMagnetize whenever
        // its state changes.
        magnetizeItem.addItemListener(this);
        framepm.add(magnetizeItem);
        detachItem = new JCheckBoxMenuItem("Detach Window", false);
        detachItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
        detachItem.addActionListener(this);
        framepm.add(detachItem);
        framepm.addSeparator();
        jmi = new JMenuItem("Grid Snap Size");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        framepm.addSeparator();
        jmi = new JMenuItem("Save");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        jmi = new JMenuItem("View as HTML");
        jmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        jmi.addActionListener(this);
        framepm.add(jmi);
        // The popup is added as a child of the plane, but removeAll in start and loadObjects takes
        // it out again; mousePressed shows it with the plane as invoker.
        this.add(framepm);
    }

    protected void setupObjects()
    {
        // setup frame properties
        setupFrame();

        // add to frame
        if (isInFrame)
        {
            exf.add(this);
            exf.show();
        }

        // Objects are loaded disabled, so interactive types attach no action listener of their own
        // and clicks stay with the editor.
        loadObjects(false);
        // After loadObjects, c is the last object created, which sits at index 0, the front; it is
        // highlighted and its index shown.
        hiliteObject(c, true);
        Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));    // update z-order status
    }

    // load object data from engine
    public void loadObjects(boolean isEnabled)
    {
        // Clears the plane so a reload never duplicates objects.
        this.removeAll();

        // read in selection sets
        String ssString = Main.net.send_message("lhmis||0", true);

        // A null reply leaves the previous selection-set list untouched.
        if (ssString != null)
        {
            ssChoiceBox.removeAll();
            ssChoiceBox.addItem("none");

            StringTokenizer stk = new StringTokenizer(ssString, "\n");

            while (stk.hasMoreTokens())
            {
                StringTokenizer stkz = new StringTokenizer(stk.nextToken(), "{}");

                if (stkz.hasMoreTokens())
                {
                    ssChoiceBox.addItem(stkz.nextToken());
                }
            }
        }

        // Object list, one object per line, with fields split on '|': coordinates, dimensions,
        // packed colour word, "type caption", and optional parameters.
        String str = Main.net.send_message("hlist", true);

        // A "fail" reply leaves the plane empty.
        if (!str.equalsIgnoreCase("fail"))
        {
            int i = 0;

            // process the list
            StringTokenizer stkz = new StringTokenizer(str, "\n");

            while (stkz.hasMoreTokens())
            {
                ObjectProperties op = new ObjectProperties();

                // coordinates
                StringTokenizer stk = new StringTokenizer(stkz.nextToken(), "|");
                // Parsing as Long accepts words above Integer.MAX_VALUE, and intValue keeps the
                // low 32 bits. For example, 3221225472 becomes -1073741824 with both top bits set.
                Long             coordsLong = new Long(stk.nextToken());

                op.coordinates = coordsLong.intValue();

                // dimensions
                Long dimsLong = new Long(stk.nextToken());

                op.dimensions = dimsLong.intValue();

                // packed font size, font color. backcolor and justification
                Long colorLong = new Long(stk.nextToken());
                int  color = colorLong.intValue();

                // caption and type
                StringTokenizer objectName = new StringTokenizer(stk.nextToken(), " ");

                // The type is the first word of the field.
                op.objectType = objectName.nextToken();

                if (objectName.hasMoreTokens())
                {
                    // Switching the delimiter to newline returns the rest of the field, so
                    // multi-word captions survive: "Button Start Pump" gives type "Button" and
                    // caption "Start Pump" after trim.
                    op.caption = objectName.nextToken("\n").trim();
                }

                // The border must be read before the mask below strips the top bits; the lower 30
                // bits that remain are the packed position.
                op.border          = IconUtils.getSignificantBits(2, op.coordinates);
                op.justification   = IconUtils.getSignificantBits(2, color);
                // Justification, font colour and font size come from parts of the colour word, and
                // its low 24 bits are the background; e.g. 0x2CCCCCC gives background 0xCCCCCC.
                op.fontColor       = IconUtils.getSignificantBits(5, color) & 0x7;
                op.fontSize        = IconUtils.getSignificantBits(8, color) & 0x7;
                op.coordinates    &= 0x3FFFFFFF;
                op.backgroundColor = color & 0xFFFFFF;

                if (stk.hasMoreTokens())
                {
                    // With newline as the only delimiter, the rest of the line comes back starting
                    // with the '|' that ended the type field, because '|' is no longer a
                    // delimiter. Hence the strip: "|3" becomes "3", and "|1|pic.gif" becomes
                    // "1|pic.gif".
                    op.parameters = stk.nextToken("\n");       // isolate parameters

                    if (op.parameters.charAt(0) == '|')
                    {
                        op.parameters = op.parameters.substring(1, op.parameters.length());
                    }
                }

                boolean isInitialized = true;

                // check for empty dimensions and set default
                if (op.dimensions == 0)
                {
                    // Zero dimensions get the same 100x50 default that insert uses, and the object
                    // starts hidden.
                    BitChange bc = new BitChange((short) 100, (short) 50);

                    op.dimensions  = bc.merge;
                    isInitialized  = false;
                }

                // create appropriate component
                op.isEnabled = isEnabled;
                // c is overwritten on each pass, so it ends as the last object created.
                c            = this.createComponent(op);
                // Each object is inserted at index 0, the front, so the list ends up reversed.
                // With n objects the first line sits at index n-1, which is engine position 1
                // under the count-minus-index numbering used throughout.
                this.add(c, 0);                        // remember that components are in a list

                if (isInitialized)
                    {
                        c.repaint();
                    }
                else
                {
                    // Objects that had no stored dimensions stay hidden until they are configured.
                    c.setVisible(false);
                }
            }

            forceComponentUpdate();
        }
    }

    // force object plane to repaint all components
    public void forceComponentUpdate()
    {
        // Changing the width by one and then restoring it makes AWT see two real size changes, so
        // resize handling runs even though the final size is unchanged.
        Dimension d = this.getSize();

        this.setSize(d.width - 1, d.height);
        this.setSize(d);

        // getGraphics returns null while the plane is not displayable, e.g. before exf is shown,
        // so painting is skipped then.
        if (this.getGraphics() != null)
        {
            this.paintAll(this.getGraphics());
        }
    }

    // determine the class type and create component
    public Component createComponent(ObjectProperties op)
    {
        // determine the class type and create component
        if (op.objectType.indexOf("Frame") > -1)
        {
            // Type strings are matched by substring in this order, and the first match wins, so
            // any type containing "Frame" becomes an ObjectFrame; unknown types also fall back to
            // ObjectFrame at the end.
            return new ObjectFrame(op);
        }
        else if (op.objectType.indexOf("Button") > -1)
        {
            ObjectButton o = new ObjectButton(op);

            // Interactive objects become their own action listener only when enabled, which the
            // editor's loads and inserts never are.
            if (op.isEnabled)
            {
                o.addActionListener(o);     // attach object to listener
            }

            return o;
        }
        else if (op.objectType.indexOf("Variable") > -1)
        {
            return setupVariableObject(op);
        }
        else if (op.objectType.indexOf("Resource") > -1)
        {
            return setupResourceObject(op);
        }
        else if (op.objectType.indexOf("Instruction") > -1)
        {
            return new ObjectInstruction(op);
        }
        else if (op.objectType.indexOf("Graph_vars") > -1)
        {
            return new ObjectStripChart(op);
        }
        else if (op.objectType.indexOf("Graph_bin") > -1)
        {
            return new ObjectBinChart(op);
        }

        return new ObjectFrame(op);
    }

    public Component setupVariableObject(ObjectProperties op)
    {
        try
        {
            // The whole parameters string must parse as one integer from 0 to 10, e.g. "4" gives a
            // slider. Anything else, including null or "4|x", falls back to a value box through
            // the default or the catch.
            int type = Integer.parseInt(op.parameters);

            switch (type)
            {
                case 0:
                    return new ObjectVariableBox(op);

                case 1:
                    return new ObjectVariableLED(op);

                case 2:
                    ObjectVariableSwitch ovs = new ObjectVariableSwitch(op);

                    if (op.isEnabled)
                    {
                        ovs.addActionListener(ovs);
                    }

                    return ovs;

                case 3:
                    ObjectVariableToggle ovt = new ObjectVariableToggle(op);

                    if (op.isEnabled)
                    {
                        ovt.addActionListener(ovt);
                    }

                    return ovt;

                case 4:
                    ObjectVariableSlider ovsl = new ObjectVariableSlider(op);

                    if (op.isEnabled)
                    {
                        ovsl.addActionListener(ovsl);
                    }

                    return ovsl;

                case 5:
                    return new ObjectVariableBarGraph(op);

                case 6:
                    ObjectVariableKnob ovk = new ObjectVariableKnob(op);

                    if (op.isEnabled)
                    {
                        ovk.addActionListener(ovk);
                    }

                    return ovk;

                case 7:
                    return new ObjectVariableMeter(op);

                case 8:
                    ObjectVariablePushButton ovpb = new ObjectVariablePushButton(op);

                    if (op.isEnabled)
                    {
                        ovpb.addActionListener(ovpb);
                    }

                    return ovpb;

                case 9:
                    ObjectVariableCheckbox ovcb = new ObjectVariableCheckbox(op);

                    if (op.isEnabled)
                    {
                        ovcb.addActionListener(ovcb);
                    }

                    return ovcb;

                case 10:
                    ObjectVariableRadioButton ovrb = new ObjectVariableRadioButton(op);

                    if (op.isEnabled)
                    {
                        ovrb.addActionListener(ovrb);
                    }

                    return ovrb;

                default:
                    return new ObjectVariableBox(op);
            }
        }
        catch (NumberFormatException e)
        {
        }

        return new ObjectVariableBox(op);
    }

    public Component setupResourceObject(ObjectProperties op)
    {
        try
        {
            // Parameters read as "type|url". If missing, the type stays 0 (help) and the url stays
            // empty. For example, "1|logo.gif" gives a graphic whose stringValue is set before
            // setURL reads it.
            StringTokenizer stk = new StringTokenizer(op.parameters, "|");
            int  type = 0;
            String url = "";

            if (stk.hasMoreTokens())
            {
                type = Integer.parseInt(stk.nextToken());
            }

            if (stk.hasMoreTokens())
            {
                url = stk.nextToken();
            }

            switch (type)
            {
                case 0:
                    return new ObjectResourceHelp(op);

                case 1:
                    ObjectResourceGraphic org = new ObjectResourceGraphic(op);

                    org.stringValue = url;
                    org.setURL();

                    return org;

                case 2:
                    return new ObjectResourceExec(op);

                case 3:
                    return new ObjectResourceHistFile(op);

                default:
                    return new ObjectResourceHelp(op);
            }
        }
        catch (NumberFormatException e)
        {
        }

        return new ObjectResourceHelp(op);
    }

    public Component copyComponent(Component original)
    {
        ObjectBase o = ((ObjectBase) original);
        // The codes 1 to 7 follow returnObjectType. Variables and resources are rebuilt from their
        // properties, so their subtype is chosen again from the parameters; any other code gives a
        // plain ObjectBase.
        int        type = o.returnObjectType();

        switch (type)
        {
            case 1:
                ObjectFrame of = (ObjectFrame) original;

                return new ObjectFrame(of);

            case 2:
                ObjectButton ob = (ObjectButton) original;

                return new ObjectButton(ob);

            case 3:
                ObjectVariable ov = (ObjectVariable) original;

                return setupVariableObject(ov.getObjectProperties());

            case 4:
                ObjectInstruction oi = (ObjectInstruction) original;

                return new ObjectInstruction(oi);

            case 5:
                ObjectResource or = (ObjectResource) original;

                return setupResourceObject(or.getObjectProperties());

            case 6:
                ObjectStripChart osc = (ObjectStripChart) original;

                return new ObjectStripChart(osc.getObjectProperties());
            case 7:
                ObjectBinChart obc = (ObjectBinChart) original;

                return new ObjectBinChart(obc);
        }

        return new ObjectBase();
    }

    // return z-order index of a component
    public int getComponentIndex(Component c)
    {
        // Returns -1 for the plane itself. A component that is not found gives the array length,
        // one past the last index; e.g. with 3 children an unknown one gives 3.
        Component[] cArray = this.getComponents();
        int         i = -1;

        if (c != this)
        {
            for (i = 0; i < cArray.length && !cArray[i].equals(c); i++)
            {
            }
        }

        return i;
    }

    // highlight an object when selected(magnetic)
    public void hiliteObject(Component c, boolean select)
    {
        if ((c != null) && (c != this))
        {
            // The cast requires every child other than the plane to be an ObjectBase.
            ObjectBase o = (ObjectBase) c;

            o.setSelected(select);
        }
    }

    // mark an object for copy or move
    public void markObject(Component c, boolean mark)
    {
        if ((c != null) && (c != this))
        {
            ObjectBase o = (ObjectBase) c;

            o.setMarked(mark);
        }
    }

    // *********** start mouse listener *************************************

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        // Taking focus on every press lets keyPressed receive the shortcuts afterwards.
        this.requestFocus();                           // allow keyboard to handle events

        // Presses beyond a triple click are ignored.
        if (e.getClickCount() > 3)
        {
            return;
        }

        // getComponentAt returns the plane itself when no child is under the point, which the
        // c.equals(this) tests below rely on.
        Component tempc = this.getComponentAt(e.getX(), e.getY());

        // The popup test comes first, so a right-click never selects or drags.
        if (IconUtils.isPopupMenuClick(e))
        {
            framepm.show(this, e.getX(), e.getY());
        }

        // double click process
        else if ((e.getClickCount() > 1) && !allowResizeItem.getState())
        {
            // A double click without Resize either configures the object under the pointer or,
            // over empty space, opens the window properties through the same path as the menu
            // item.
            hiliteObject(c, false);
            c = tempc;

            if (!c.equals(this) && (this.getComponentCount() > 0))        // process configuration for object
            {
                hiliteObject(c, true);
                startHMIconfig(c);
            }
            else                                                          // process as frame menu item
            {
                ActionEvent ae = new ActionEvent(this, e.getID(), "Window Properties");

                actionPerformed(ae);
            }
        }

        // double click while resize is selected
        else if ((e.getClickCount() > 1) && allowResizeItem.getState() && Main.gui.lockHMIButton.isSelected())
        {
            // A double click while resizing in edit mode only shows a notice. Its owner is exf
            // when it is showing, otherwise the main window.
            Frame frame;

            if(exf.isShowing()) frame = exf;
            else frame = Main.gui;
            DialogBox db = new DialogBox(frame, "Notice", "Deselect resize before configuring an object");

            db.showBox();
        }
        else if (this.getComponentCount() > 0)
        {
            // Sends any pending arrow-key edit for the previous object before the selection
            // changes.
            updateThisComponent();                     // update any changes made to last object

            // single click
            hiliteObject(c, false);

            c = tempc;

            if (!c.equals(this))                       // if object is clicked, process for move or resize
            {
                hiliteObject(c, true);

                // process resize or move, depending on selected item on menu
                if (Main.gui.lockHMIButton.isSelected())
                {
                    // Geometry at press time, compared again in mouseReleased.
                    px = c.getLocation().x;
                    py = c.getLocation().y;
                    pw = c.getSize().width;
                    ph = c.getSize().height;
                    offsetX = e.getX();
                    offsetY = e.getY();                // relative to the components parent

                    if (allowResizeItem.getState())
                    {
                        IconUtils.setCursor(this, Frame.SE_RESIZE_CURSOR);
                    }

                    // Turns the press point into an offset inside the object. For example, object
                    // at x 100 pressed at 130 gives offsetX 30, and a later drag to 200 places it
                    // at 170.
                    offsetX -= px;
                    offsetY -= py;
                    // The motion listener is attached only for presses in edit mode and removed on
                    // release, so plain pointer movement never drags.
                    this.addMouseMotionListener(this);

                    // find the surrounding components if magnetize is true
                    if (magnetizeItem.getState())
                    {
                        // Gathers the components that will move along with a frame object.
                        findMagneticComponents(c);     // will decide if components are within sameFrame region
                    }
                    else
                    {
                        compGroupVector.removeAllElements();
                    }
                }
            }
        }

        // Shows -1 when the plane is selected.
        Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));    // update z-order status field
    }

    public void mouseReleased(MouseEvent e)
    {
        // Releases do nothing unless lockHMIButton is selected, matching the checks in
        // mouseDragged.
        if (!Main.gui.lockHMIButton.isSelected())
        {
            return;
        }

        if ((c != null) && (c != this) &&!IconUtils.isPopupMenuClick(e))
        {
            IconUtils.setCursor(this, Frame.DEFAULT_CURSOR);           // restore cursor
            // Ends the drag started in mousePressed.
            this.removeMouseMotionListener(this);
            offsetX = 0;
            offsetY = 0;

            int x = c.getLocation().x, y = c.getLocation().y, w = c.getSize().width, h = c.getSize().height;

            // Wait cursor while the engine update below runs.
            IconUtils.setCursor(this, Frame.WAIT_CURSOR);

            // keep a moved object at least half inside the frame region
            if (!allowResizeItem.getState() && ((x != px) || (y != py)))
            {
                // check horizontal bounds
                if (x < 0)
                {
                    // Left overflow: the object snaps to 0, and the group shifts by the same
                    // amount so it keeps its layout.
                    c.setLocation(0, y);
                    groupSetLocation(-x, 0);
                }
                else if (x + w / 2 > this.getSize().width)
                {
                    // Right overflow, e.g. plane 640 wide, object 100 wide, dropped at 600: 600+50
                    // > 640, so it moves to 590 and the group shifts by -10.
                    c.setLocation(this.getSize().width - w / 2, y);
                    groupSetLocation(c.getLocation().x - x, 0);
                }

                if (y < 0)
                {
                    c.setLocation(c.getLocation().x, 0);
                    groupSetLocation(0, -y);
                }
                else if (y + h / 2 > this.getSize().height)
                {
                    c.setLocation(c.getLocation().x, this.getSize().height - h / 2);
                    groupSetLocation(0, c.getLocation().y - y);
                }

                // Sends only if the object still differs from its press position after clamping;
                // state 0 sends the location of c and of its group.
                x = c.getLocation().x;
                y = c.getLocation().y;
                if ((x != px) || (y != py))
                {
                    updateComponent(c, 0);          // update appropriate variables in engine
                }
            }
            else if (allowResizeItem.getState() && ((w != pw) || (h != ph)))
            {
                // A resize sends only the size (state 1).
                updateComponent(c, 1);
            }

            IconUtils.setCursor(this, Frame.DEFAULT_CURSOR);
        }
    }

    /**
     * Shifts every grouped component by the same delta the clamp applied to the selection.
     */
    private void groupSetLocation(int x, int y)
    {
        // move all magnetic components if applicable
        for (int i = 0; i < compGroupVector.size(); i++)
        {
            Component comp = (Component) compGroupVector.elementAt(i);

            comp.setLocation(comp.getLocation().x + x, comp.getLocation().y + y);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    // *********** end mouse listeners ***************************

    // ************ start mouse motion listener **********************

    public void mouseDragged(MouseEvent e)
    {
        // process only if editing
        if (!Main.gui.lockHMIButton.isSelected())
        {
            return;
        }

        // move object
        if (!allowResizeItem.getState())
        {
            // Snapped target, e.g. pointer 163, offset 30, snap 5 gives 130.
            int x = (e.getX() - offsetX) / snap * snap, y = (e.getY() - offsetY) / snap * snap;

            // move all magnetic components if applicable
            for (int i = 0; i < compGroupVector.size(); i++)
            {
                Component comp = (Component) compGroupVector.elementAt(i);
                // Each member's offset is taken from c's current location, so the group must move
                // before c does; moving c first would reduce every offset to the new position and
                // break the layout.
                int ox = comp.getLocation().x - c.getLocation().x;
                int oy = comp.getLocation().y - c.getLocation().y;

                comp.setLocation(x + ox, y + oy);
            }

            c.setLocation(x, y);
        }

        // resize object
        else
        {
            // The new width is pointer minus left edge, snapped, with a minimum of 10. For
            // example, left edge 100 and pointer 163 with snap 5 give 60.
            int w = (e.getX() - c.getLocation().x) / snap * snap;
            int h = (e.getY() - c.getLocation().y) / snap * snap;

            // enforce a minimum size
            if (w < 10)
            {
                w = 10;
            }

            if (h < 10)
            {
                h = 10;
            }

            c.setSize(w, h);
            ((ObjectBase) c).update();
        }
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    // ************ start key listener **********************

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        // Letter keys below match the key code alone, so they fire with or without Ctrl, which is
        // how the menu's Ctrl accelerators arrive here.
        int key             = e.getKeyCode();
        int shiftMultiplier = 1;

        // shift enlarges the step
        if (e.getModifiers() == InputEvent.SHIFT_MASK)
        {
            // The test is exact equality, so Shift combined with any other modifier does not
            // enlarge the step.
            shiftMultiplier = 5;
        }

        switch (key)
        {
            case KeyEvent.VK_TAB :                     // ************* keyboard shortcuts ************
                // Sends the pending keyboard edit before the selection moves.
                updateThisComponent();
                // find where component is in comopnent list
                int index = getComponentIndex(c);

                this.hiliteObject(c, false);

                int count = this.getComponentCount();

                // a window without objects has nothing to select
                if (count == 0)
                {
                    break;
                }

                // shift button moves to previous item
                if (e.getModifiers() == InputEvent.SHIFT_MASK)
                {
                    if (--index < 0)
                    {
                        index = count - 1;
                    }
                }
                else
                {
                    // Wraps forward, e.g. 3 objects at index 2 goes to 0. With the plane selected,
                    // index -1 goes to 0, and Shift goes from -2 to count-1.
                    index = (index + 1) % count;
                }

                c = this.getComponent(index);
                hiliteObject(c, true);                // hilite newly selected item
                Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));
                e.consume();
                break;

            // startHMIconfig ignores the plane, so Enter with nothing selected does nothing.
            case KeyEvent.VK_ENTER :
                startHMIconfig(c);
                break;

            case KeyEvent.VK_HOME :
            case KeyEvent.VK_END :
                updateThisComponent();
                index = getComponentIndex(c);
                this.hiliteObject(c, false);

                if (this.getComponentCount() == 0)
                {
                    break;
                }

                // End selects the back object (the last index) and Home the front object (index
                // 0).
                if (key == KeyEvent.VK_END)
                {
                    index = this.getComponentCount() - 1;
                }
                else
                {
                    index = 0;
                }

                c = this.getComponent(index);
                hiliteObject(c, true);
                Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));
                break;

            case KeyEvent.VK_LEFT :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                // Arrow keys step by snap, or by five times snap with Shift, e.g. 25 pixels at
                // snap 5. They move or resize depending on the Resize toggle.
                setComponentDim(-1 * snap * shiftMultiplier, 0);
                break;

            case KeyEvent.VK_UP :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                setComponentDim(0, -1 * snap * shiftMultiplier);
                break;

            case KeyEvent.VK_RIGHT :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                setComponentDim(1 * snap * shiftMultiplier, 0);
                break;

            case KeyEvent.VK_DOWN :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                setComponentDim(0, 1 * snap * shiftMultiplier);
                break;

            case KeyEvent.VK_INSERT :            // ************* menu shortcuts ************
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                insert();
                break;

            case KeyEvent.VK_DELETE :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                delete();
                break;

            case KeyEvent.VK_A :
                findAndSelectVariable();
                break;

            case KeyEvent.VK_C :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                copyObject();
                break;

            case KeyEvent.VK_D :
                // Flips the item and then switches the view directly.
                detachItem.setState(!detachItem.getState());    // toggle value
                this.toggleWindowView();
                break;

            case KeyEvent.VK_G :
                getGridSnapSize();
                break;

            case KeyEvent.VK_H :
                help();
                break;

            case KeyEvent.VK_L :
                toggleLockHMI();
                break;

            case KeyEvent.VK_M :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                markObject(c);
                break;

            case KeyEvent.VK_O :
                captureObject();
                break;

            case KeyEvent.VK_P :
                setupTemplate();
                break;

            case KeyEvent.VK_R :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                allowResizeItem.setState(!allowResizeItem.getState());    // toggle value
                break;

            case KeyEvent.VK_S :
                save();
                break;

            case KeyEvent.VK_T :
                touchObject();
                break;

            case KeyEvent.VK_V :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                moveObject();
                break;

            case KeyEvent.VK_W :
                ActionEvent ae = new ActionEvent(this, e.getID(), "Window Properties");

                actionPerformed(ae);
                break;

            case KeyEvent.VK_X :
                ae = new ActionEvent(this, e.getID(), "Exit");
                actionPerformed(ae);
                break;

            case KeyEvent.VK_Z :
                if (!Main.gui.lockHMIButton.isSelected())
                {
                    return;
                }

                // Flips Magnetize and then builds or drops the group at once.
                magnetizeItem.setState(!magnetizeItem.getState());    // toggle value
                checkMagnetize();
                break;

            default :
                break;
        }
    }

    /**
     * Flips lockHMIButton, whose selected state every edit-mode check reads, and asks Main.gui to
     * process "Toggle Lock" in both directions.
     */
    private void toggleLockHMI()
    {
        if (Main.gui.lockHMIButton.isSelected())
        {
            Main.gui.lockHMIButton.setSelected(false);
            Main.gui.processRequest("Toggle Lock");
        }
        else
        {
            Main.gui.lockHMIButton.setSelected(true);
            Main.gui.processRequest("Toggle Lock");
        }
    }

    // force the component last worked on to update
    public void updateThisComponent()
    {
        // State 2 sends both size and location. The field is cleared so the same edit is not sent
        // twice.
        if (updateThisComponent != null)
        {
            updateComponent(updateThisComponent, 2);
            updateThisComponent = null;
        }
    }

    // handle key presses for resize and move events
    private void setComponentDim(int xd, int yd)
    {
        // With the plane selected, arrow keys do nothing.
        if (c != this)
        {
            // Moving to a new object sends the previous one's edit and collects the magnet group
            // once; repeated presses on the same object reuse both.
            if (c != updateThisComponent)
            {
                updateThisComponent();

                // perform only if magnetize is set
                if (magnetizeItem.getState())
                {
                    findMagneticComponents(c);    // will decide if components are within sameFrame region
                }
            }

            MouseEvent me;

            // key resize
            if (allowResizeItem.getState())
            {
                // A synthetic event at the bottom-right corner plus the step, so mouseDragged's
                // resize works out the new size; e.g. x 100, width 60, xd 5 give event x 165 and
                // width 65.
                me = new MouseEvent(c, 0, 0L, 0, c.getSize().width + xd + c.getLocation().x, c.getSize().height + yd + c.getLocation().y, 0, false);
            }

            // key move
            else
            {
                // A synthetic event at the location plus the step. mouseDragged subtracts offsetX,
                // which is 0 after the last release, so the object lands at the snapped target.
                me = new MouseEvent(c, 0, 0L, 0, c.getLocation().x + xd, c.getLocation().y + yd, 0, false);
            }

            mouseDragged(me);
            // Marks the object so its geometry is sent when the selection changes.
            updateThisComponent = c;
        }
    }

    // state: 0=move, 1=resize, 2=update
    private void updateComponent(Component c, int state)
    {

        // send appropriate signals to engine
        String     buffer = "";
        ObjectBase o;

        // state = update
        if ((state == 2))
        {
            if (magnetizeItem.getState())
            {
            }

            // State 2 collects the group around c again, whatever the Magnetize setting.
            findMagneticComponents(c);                 // will decide if components are within sameFrame region
        }

        // state = resize (or update)
        if ((state == 1) || (state == 2))
        {
            BitChange bc = new BitChange((short) c.getSize().width, (short) c.getSize().height);

            // The buffer opens with hpos at the engine position. For example, 6 objects with c at
            // index 1 gives hpos||5, followed by the packed size.
            buffer = "hpos||" + (this.getComponentCount() - this.getComponentIndex(c)) + "\nsconfig||1|" + bc.merge + "|14|0|1";
        }

        // state = move (or update)
        if ((state == 0) || (state == 2))
        {
            o = (ObjectBase) c;

            BitChange bc = new BitChange((short) c.getLocation().x, (short) c.getLocation().y);

            // In state 2 the size part already opened with hpos, so only the location line is
            // appended.
            if (state == 0)
            {
                buffer = "hpos||" + (this.getComponentCount() - this.getComponentIndex(c));
            }

            // The border goes back into the top two bits above the 30-bit position, mirroring the
            // split in loadObjects.
            buffer += "\nsconfig||1|" + ((bc.merge & 0x3FFFFFFF) | (o.border << 30)) + "|13|0|0";

            // move all magnetic components if applicable
            for (int i = 0; i < compGroupVector.size(); i++)
            {
                Component comp = (Component) compGroupVector.elementAt(i);

                bc  = new BitChange((short) comp.getLocation().x, (short) comp.getLocation().y);
                o   = (ObjectBase) comp;
                // Each group member is addressed with its own hpos line before its location.
                buffer = buffer + "\nhpos||" + (this.getComponentCount() - this.getComponentIndex(comp)) + "\n" + "sconfig||1|" + ((bc.merge & 0x3FFFFFFF) | (o.border << 30)) + "|13|0|0";
            }

            // Clearing the group here makes the next drag or key move start from a fresh group.
            compGroupVector.removeAllElements();
        }

        System.out.println(buffer + "\nbalh" + buffer.length());
        // All lines go to the engine in one request.
        Main.net.send_recv_data(buffer);
    }

    // find components grouped around mouse pressed component
    private void findMagneticComponents(Component object)
    {
        // The group is emptied first, so non-frame objects end with no group.
        compGroupVector.removeAllElements();

        // The test reads the object's toString, which for AWT components starts with the class
        // name.
        if (object.toString().indexOf("Frame") > -1)
        {
            int            x = object.getLocation().x;
            int            y = object.getLocation().y;
            int            bx = x + object.getSize().width;
            int            by = y + object.getSize().height;

            for (int i = 0; i < this.getComponentCount(); i++)
            {
                Component comp = this.getComponent(i);
                int       cx = comp.getLocation().x;
                int       cy = comp.getLocation().y;
                int       ex = cx + comp.getSize().width;
                int       ey = cy + comp.getSize().height;

                // only allow group if component is older
                if (i < this.getComponentIndex(object))
                {
                    // Inclusive corner test against the frame's bounds, applied only to components
                    // before it in the child list. For example, a frame at (10,10) sized 100x50
                    // spans to (110,60), so a component whose top-left is (20,55) is grouped.
                    if (((cx >= x) && (cy >= y) && (cx <= bx) && (cy <= by)) ||        // top left corner
                        ((ex >= x) && (ey >= y) && (ex <= bx) && (ey <= by)) ||        // bottom right corner
                        ((ex >= x) && (cy >= y) && (ex <= bx) && (cy <= by)) ||        // top right corner
                        ((cx >= x) && (ey >= y) && (cx <= bx) && (ey <= by)))
                    {        // bottom left corner
                        compGroupVector.addElement(comp);
                    }
                }
            }
        }
    }

    // start all configuration menu
    private void startHMIconfig(Component c)
    {
        if (c != this)
        {
            // The plane stops listening to the mouse while gpBox.start() runs and listens again
            // once it returns.
            this.removeMouseListener(this);

            // start up config window with specified object
            int        index = this.getComponentCount() - this.getComponentIndex(c);
            ObjectBase o = (ObjectBase) c;
            // Receives the window, title, engine position (count minus index), help page and
            // object.
            Gen_Param  gpBox = new Gen_Param(exf, o.returnObjectString() + " General Parameters", 1, index, "helphmiobj.htm", o);

            gpBox.start();
            this.addMouseListener(this);

            // force frame to have focus after exit config frame so global keyboard shortcuts work
            this.requestFocus();
        }
    }

    private void checkMagnetize()
    {
        // On: collects the group for the current selection. Off with a group: sends the pending
        // edit and drops the group.
        if (magnetizeItem.getState())
        {
            findMagneticComponents(c);    // will decide if components are within sameFrame region
        }
        else if (compGroupVector.size() > 0)
        {
            updateThisComponent();
            compGroupVector.removeAllElements();
        }
    }

    // ************ start item listener **********************

    public void itemStateChanged(ItemEvent e)
    {
        // Swing items fire this on setState too, so only Magnetize, which has no action branch, is
        // listened to; Lock HMI and Detach Window are handled by actionPerformed.
        String s = ((JCheckBoxMenuItem) e.getItem()).getText();

        // Dispatches by item text.
        if (s.equals("Detach Window"))
        {
            this.toggleWindowView();
        }
        else if (s.equals("Magnetize"))
        {
            checkMagnetize();
        }
        else if (s.equals("Lock HMI"))
        {
            this.toggleLockHMI();
        }
    }

    // ************ start action listener **********************

    public void actionPerformed(ActionEvent e)
    {
        // Matches on the item text; keyPressed also calls this with synthetic events for "Window
        // Properties" and "Exit".
        String s = e.getActionCommand();

        if (s.equals("Insert"))
        {
            insert();
        }
        else if (s.equals("Delete"))
        {
            delete();
        }
        else if (s.equals("Mark"))
        {
            markObject(c);
        }
        else if (s.equals("Move"))
        {
            moveObject();
        }
        else if (s.equals("Copy"))
        {
            copyObject();
        }
        else if (s.equals("Locate Variable"))
        {
            findAndSelectVariable();
        }
        else if (s.equals("Save"))
        {
            save();
        }
        else if (s.equals("View as HTML"))
        {
            dumpToHTML();
        }
        else if (s.equals("Capture Object"))
        {
            captureObject();
        }
        else if (s.equals("Setup Template"))
        {
            setupTemplate();
        }
        else if (s.equals("Touch Object"))
        {
            touchObject();
        }
        else if (s.equals("Grid Snap Size"))
        {
            getGridSnapSize();
        }
        else if (s.equals("Lock HMI"))
        {
            toggleLockHMI();
        }
        else if (s.equals("Detach Window"))
        {
            this.toggleWindowView();
        }
        else if (s.equals("Instruction Override"))
        {

            // get override instruction
            DialogBox db = new DialogBox(exf, "Instruction Override Definition", "Enter Override String", 40);
            // Panel with a prompt and the shared instruction choice list.
            Panel     panel = new Panel(new BorderLayout());

            panel.add("North", new Label("Select instruction type"));
            panel.add("South", Main.instrChoiceList);
            db.add("Center", panel);
            db.showBox();

            if (db.returnStatus())
            {
                // Sends ihmis with the override text and the selected instruction's position in
                // Main.instrList.
                Main.net.send_message("ihmis|" + db.tf.getText() + "|" + Main.instrList.indexOf(Main.instrChoiceList.getSelectedItem()), true);
            }
        }
        else if (s.equals("Window Properties"))
        {
            // The frame location is captured before the dialog opens, and that is what gets sent.
            int xL = exf.getLocation().x;
            int yL = exf.getLocation().y;

            // allow modification of dimensions
            EditFrameSetup efs = new EditFrameSetup(exf, width, height, centered, maximized, "HMI Window Setup", this.getBackground(), 1);

            efs.showBox();

            if (efs.returnStatus())
            {
                int w = 0;
                int h = 0;

                try
                {
                    // Empty or non-numeric text leaves 0, which the bounds below raise to the
                    // minimum.
                    w = Integer.parseInt(efs.frameWidth.getText());
                    h = Integer.parseInt(efs.frameHeight.getText());
                }
                catch (NumberFormatException e1)
                {
                }

                centered  = efs.getCentered();
                maximized = efs.getMaximized();

                // check window bounds
                if (w < 112)
                {
                    // Width is kept within 112 to 2000 and height within 45 to 1600, e.g. 50
                    // becomes 112 and 3000 becomes 2000.
                    w = 112;
                }
                else if (w > 2000)
                {
                    w = 2000;
                }

                if (h < 45)
                {
                    h = 45;
                }
                else if (h > 1600)
                {
                    h = 1600;
                }

                width  = w;
                height = h;
                // The plane gets the plain size before any flag bits are added to w.
                this.setSize(width, height);

                if (centered)
                {
                    exf.setLocation((SCREEN_WIDTH - w) / 2, (SCREEN_HEIGHT - h) / 2);
                    // The flags go into w only after the plane was sized, so width keeps the plain
                    // value, which the frame is sized with; e.g. 800 centred is sent as 0x8320.
                    w |= 0x8000;
                }

                if (maximized)
                {
                    // A maximized window is sized to the plain width and height here.
                    exf.setSize(width, h);
                    w |= 0x4000;
                }

                exf.setTitle(efs.frameTitle.getText());
                this.setBackground(new Color(efs.getColorInt()));

                // send new frame configuration to engine
                BitChange bc = new BitChange((short) xL, (short) yL);
                // The size word carries the flags in its width half, the same layout setupFrame
                // decodes.
                BitChange bc2 = new BitChange((short) w, (short) h);
                // The colour word is packed from zero and the red, green and blue components.
                BitChange bc3 = new BitChange((short) 0, (short) this.getBackground().getRed(), (short) this.getBackground().getGreen(), (short) this.getBackground().getBlue());

                // Fields go in the order setupFrame reads them back: title, location, size and
                // colour.
                Main.net.send_message("sfhmi|" + exf.getTitle() + "|" + bc.merge + "|" + bc2.merge + "|" + bc3.merge, true);

                // change border frame title to corresponding HMI title
                BorderPanel b = Main.gui.HMIeditBorderPanel;

                // Keeps the caption position and replaces only the text.
                b.setCaption(exf.getTitle(), b.getCaptionPosition());
            }
        }
    }

    // save the HMI configuration
    public void save()
    {
        // Saves through exf when it exists, otherwise through the main window, then sends the same
        // shmiw||6 command that setupFrame sends first.
        if (exf != null)
        {
            Main.gui.save(exf);
        }
        else
        {
            Main.gui.save(Main.gui);
        }

        Main.net.send_message("shmiw||6", true);
    }

    // dump an HTML version of this HMI's configuration
    public void dumpToHTML()
    {
        DialogBox    db = new DialogBox(Main.gui, "View Objects as HTML");
        String title = exf.getTitle();

        // Spaces become underscores in the default file name, e.g. "Pump Room" gives
        // Pump_Room_conf_dump.html in the home directory.
        title = title.replace(" ", "_");

        TextField    tf = new TextField(System.getProperty("user.home") + System.getProperty("file.separator") + title + "_conf_dump.html");
        StringBuffer buf = new StringBuffer();

        db.add("Center", tf);
        db.showBox();

        if (db.returnStatus())
        {
            buf.append("<html><body>\r\n\r\n");
            buf.append(generateObjectHTML());
            buf.append("\r\n</body></html>");

            try
            {
                // Writes the bytes in the platform default charset and replaces any existing file.
                FileOutputStream outStream = new FileOutputStream(tf.getText());

                outStream.write(buf.toString().getBytes());
                outStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    // build HTML tables describing the window and each of its objects
    public StringBuffer generateObjectHTML()
    {
        StringBuffer buf = new StringBuffer(10000);
        Component[]  cArray = this.getComponents();

        // One table for the window, then one per object.
        buf.append("<table width=50% border=1 bgcolor=#CCCCCC>\r\n");
        buf.append("<tr><td>HMI Window Title</td><td>" + exf.getTitle() + "</td></tr>");
        buf.append("<tr><td>Size</td><td>" + width + "x" + height + "</td></tr>");
        buf.append("<tr><td>Centered</td><td>" + centered + "</td></tr>");
        buf.append("<tr><td>Maximized</td><td>" + maximized + "</td></tr>");
        buf.append("<tr><td>Color ID</td><td>" + ColorPalette.generateColorHexString(this.getBackground()) + "</td></tr>");
        buf.append("</table>\r\n");

        for (int i = 0; i < cArray.length; i++)
        {
            Component c = cArray[i];

            // skip the drop menu
            if (!(c instanceof JPopupMenu))
            {
                ObjectBase       o = (ObjectBase) c;
                ObjectProperties op = o.getObjectProperties();
                BitChange        bcCoord = new BitChange(op.coordinates);
                BitChange        bcDim = new BitChange(op.dimensions);
                // Position cArray.length minus i follows the same count-minus-index numbering.
                // Values and their descriptions are requested together in one call.
                StringTokenizer  messages = Main.net.send_recv_data("hpos||" + (cArray.length - i) + "\ngconfig||1|0\ngiconfig||1|0");

                messages.nextToken();                 // remove command

                // Values come one per line; descriptions are split on '}'.
                StringTokenizer gconfigStk = new StringTokenizer(messages.nextToken(), "\n");
                StringTokenizer giconfigStk = new StringTokenizer(messages.nextToken(), "}");

                // skip the leading entries of the value list
                if (gconfigStk.hasMoreTokens())
                {
                    gconfigStk.nextToken();
                }

                if (gconfigStk.hasMoreTokens())
                {
                    gconfigStk.nextToken();
                }

                buf.append("\r\n<p><table width=50% border=1 bgcolor=#FFFFFF>\r\n");
                buf.append("<tr><td>Type</td><td>" + op.objectType + "</td></tr>");
                // An empty caption gets &nbsp; so the cell still draws.
                buf.append("<tr><td>Caption</td><td>" + (op.caption.equals("") ? "&nbsp;" : op.caption) + "</td></tr>");
                buf.append("<tr><td>Coordinates</td><td>(" + bcCoord.high + "," + bcCoord.low + ")</td></tr>");
                buf.append("<tr><td>Size</td><td>" + bcDim.high + "x" + bcDim.low + "</td></tr>");
                buf.append("<tr><td>Font Color</td><td>" + IconUtils.resolveFontColorStr(op.fontColor) + "</td></tr>");
                buf.append("<tr><td>Font Size</td><td>" + IconUtils.resolveFontSize(op.fontSize) + "</td></tr>");
                buf.append("<tr><td>Justification</td><td>" + IconUtils.resolveJustification(op.justification) + "</td></tr>");
                buf.append("<tr><td>Border Style</td><td>" + IconUtils.resolveBorder(op.border) + "</td></tr>");
                buf.append("<tr><td>Color ID</td><td>" + ColorPalette.generateColorHexString(new Color(op.backgroundColor)) + "</td></tr>");

                // pair each value with its description
                while (giconfigStk.hasMoreTokens() && gconfigStk.hasMoreTokens())
                {
                    // Pairs values with descriptions until either list runs out.
                    String s1 = gconfigStk.nextToken();
                    String s2 = giconfigStk.nextToken();
                    // s1 has the form "value|type". MAX_VALUE marks a part that did not parse.
                    int    index = s1.indexOf('|');
                    int    val = Integer.MAX_VALUE;
                    int    type = Integer.MAX_VALUE;

                    try
                    {
                        val  = Integer.parseInt(s1.substring(0, index));
                        type = Integer.parseInt(s1.substring(index + 1, s1.length()));
                    }
                    catch (NumberFormatException nfe)
                    {
                        // A value that is not a number keeps its text up to the '|', and with type
                        // still MAX_VALUE it is printed as it is.
                        s1 = s1.substring(0, index);
                    }

                    // Type 0 holds float bits, e.g. 1065353216 shows as 1.0.
                    if (type == 0)
                    {
                        // value holds float bits
                        s1 = "" + Float.intBitsToFloat(val);
                    }
                    else if (type == 5)
                    {
                        // description lists the choices separated by '~'
                        StringTokenizer stk = new StringTokenizer(s2, "~");

                        // The description's first piece is the label and the rest are choices
                        // picked by zero-based val; e.g. "Mode~Off~On" with val 1 shows "Mode" and
                        // "On". If val matches no choice, the raw "value|type" text is shown.
                        s2 = stk.nextToken();

                        int j = 0;

                        while (stk.hasMoreTokens())
                        {
                            if (val == j)
                            {
                                s1 = stk.nextToken();
                            }
                            else
                            {
                                stk.nextToken();
                            }

                            j++;
                        }
                    }
                    else if (val != Integer.MAX_VALUE)
                    {
                        // Other numeric types print as plain integers.
                        s1 = "" + val;
                    }

                    buf.append("<tr><td>" + s2 + "</td><td>" + s1 + "</td></tr>");
                }

                buf.append("</table>\r\n");
            }
        }

        return buf;
    }

    // insert an object into plane
    public void insert()
    {
        Label tableLabel = new Label();
        DialogBox db = new DialogBox(exf, "Insert HMI Object", "Enter new object caption", 40);
        Button b = new Button("Help");

        b.addActionListener(Main.programApp);
        b.setActionCommand("helphmiobj.htm");           // HTML page to display if help button is pressed
        // Help button sits beside the dialog's own buttons.
        db.buttonPanel.add(b);

        Panel panel3 = new Panel(new FlowLayout());
        panel3.add(Main.objectChoiceList);
        panel3.add(tableLabel);

        db.add("Center", panel3);

        db.showBox();

        if (db.returnStatus())
        {
            // Same 100x50 default as loadObjects uses for empty dimensions.
            BitChange bc = new BitChange((short) 100, (short) 50);

            // One request: hpos at getComponentCount(), which is the front object's engine
            // position, then hinsert with caption and type index, the colour word 0x2CCCCCC and
            // the size.
            Main.net.send_recv_data("hpos||" + this.getComponentCount() + "\nhinsert|" + db.tf.getText() + "|" + Main.objectChoiceList.getSelectedIndex() + "\nsconfig||1|" + 0x2CCCCCC + "|12|0|2" + "\nsconfig||1|" + bc.merge + "|14|0|1");

            ObjectProperties op = new ObjectProperties();

            op.objectType      = Main.objectChoiceList.getSelectedItem();
            op.caption         = db.tf.getText();
            op.isEnabled       = false;
            op.backgroundColor = 0xCCCCCC;
            // Font size comes from the same constant sent above, so the local object matches the
            // engine.
            op.fontSize        = IconUtils.getSignificantBits(8, 0x2CCCCCC) & 0x7;

            Component comp = createComponent(op);

            // The new object goes to index 0, the front.
            this.add(comp, 0);
            hiliteObject(c, false);
            c = comp;
            hiliteObject(c, true);
            this.paintAll(this.getGraphics());
        }

        // Focus returns to the plane so shortcuts keep working after the dialog.
        this.requestFocus();
    }

    // delete an object from the plane
    public void delete()
    {

        // process only if an object exists
        if ((this.getComponentCount() > 0) && ((markedComponent != null) || (c != this)))
        {
            String     label;

            // The plural wording only reflects the Magnetize setting; the group itself is
            // collected after confirmation.
            if (magnetizeItem.getState())
            {
                label = "Deleting selected HMI object(s).  Continue?";
            }
            else
            {
                label = "Deleting selected HMI object.  Continue?";
            }

            DialogBox db = new DialogBox(exf, "Warning", label);

            db.showBox();

            if (db.returnStatus())
            {
                IconUtils.setCursor(this, Frame.WAIT_CURSOR);
                hiliteObject(c, false);                // clear previous

                // delete the selected object if none is marked
                if (markedComponent == null)
                {
                    // With nothing marked, the selection is deleted.
                    markedComponent = c;
                }

                if (magnetizeItem.getState())
                {
                    findMagneticComponents(markedComponent);
                }

                if (compGroupVector.size() > 0)
                {
                    for (int i = 0; i < compGroupVector.size(); i++)
                    {
                        Component comp = (Component) compGroupVector.elementAt(i);

                        // Each member gets its own engine request; deleteObject finds the index
                        // again each time because positions shift after every removal.
                        deleteObject(comp);
                        hiliteObject(c, false);
                    }

                    compGroupVector.removeAllElements();
                }

                // delete marked component after magnetics
                deleteObject(markedComponent);
                // The mark is cleared so later copy, move or delete start with no mark.
                markedComponent = null;
                IconUtils.setCursor(this, Frame.DEFAULT_CURSOR);
            }
        }

        this.requestFocus();
    }

    // delete an object from the plane
    private void deleteObject(Component comp)
    {
        // The index is taken before removal and is then used to choose the next selection.
        int               index = this.getComponentIndex(comp);
        StringTokenizer messages = Main.net.send_recv_data("hpos||" + (this.getComponentCount() - index) + "\nhdel");
        String rx;

        messages.nextToken();                         // remove command

        rx = messages.nextToken();

        if (!rx.equalsIgnoreCase("fail"))
        {
            // The object is removed locally only when the engine did not answer "fail".
            this.remove(comp);

            // adjust new select component
            if (this.getComponentCount() == 0)
            {
                c = this;                             // frame (plane) cannot be selected
            }
            else if (index >= this.getComponentCount())
            {
                // If the last object was removed, the new last one is selected, e.g. 4 objects
                // with index 3 deleted leaves index 2.
                c = this.getComponent(this.getComponentCount() - 1);
                hiliteObject(c, true);
            }
            else
            {
                // Otherwise the object that slid into the freed slot is selected.
                c = this.getComponent(index);
                hiliteObject(c, true);
            }
        }
    }

    // set marked component
    public void markObject(Component mark)
    {
        if ((mark != null) && (mark != this))
        {
            // Unmarks the previous one; markObject(null, false) does nothing.
            this.markObject(markedComponent, false);
            markedComponent = mark;
            this.markObject(markedComponent, true);
            // Tells the engine which object is marked, at its count-minus-index position.
            Main.net.send_recv_data("hpos||" + (this.getComponentCount() - this.getComponentIndex(markedComponent)) + "\nblocks||1");
        }
    }

    // move an object
    public void moveObject()
    {

        // move only if an object is marked
        if (markedComponent != null)
        {
            // The marked object is moved to the selection's z-order slot.
            int               index = this.getComponentIndex(c);
            StringTokenizer messages;
            String rx;

            if (index < 0)                             // frame is selected
            {
                // With the plane selected the engine is addressed at 0, and locally the marked
                // object goes to the end, the back.
                messages = Main.net.send_recv_data("hpos||0\nmove||1");
            }
            else
            {
                messages = Main.net.send_recv_data("hpos||" + (this.getComponentCount() - index) + "\nmove||1");
            }

            messages.nextToken();                    // remove command

            rx = messages.nextToken();

            if (!rx.equalsIgnoreCase("fail"))
            {
                if (index < 0)                       // frame is selected
                {
                    this.add(markedComponent);
                }
                else
                {
                    // Re-adding an existing child removes it first, so a marked index below the
                    // target shifts it down by one. For example, marked at 1 and c at 4 gives
                    // insertion at 3, which lands just in front of c.
                    if (index > this.getComponentIndex(markedComponent))
                    {
                        index--;
                    }

                    this.add(markedComponent, index);
                }

                hiliteObject(c, false);
                this.markObject(markedComponent, false);
                c               = markedComponent;
                hiliteObject(c, true);
                markedComponent = null;
                // Refreshes the z-order label for the moved object.
                Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));
            }
        }
    }

    // copy an object
    public void copyObject()
    {
        if ((markedComponent != null) || (c != this))
        {
            if (markedComponent == null)
            {
                // With nothing marked, the selection is the source.
                markedComponent = c;
            }

            // find magnetics if applicable
            if (magnetizeItem.getState())
            {
                findMagneticComponents(markedComponent);
            }

            // Marks the source in the engine before the copy request.
            this.markObject(markedComponent);

            Component comp = makeCopy(markedComponent);

            // move all magnetic components if applicable
            if (compGroupVector.size() > 0)
            {
                // Group copies are shifted right by the source width plus 1, e.g. a 200-wide frame
                // moves its copies by 201; this replaces makeCopy's +10 offset for the copied
                // frame.
                int w = markedComponent.getSize().width + 1;

                comp.setLocation(markedComponent.getLocation().x + w, markedComponent.getLocation().y);

                // copy groups
                for (int i = 0; i < compGroupVector.size(); i++)
                {
                    Component compx = (Component) compGroupVector.elementAt(i);

                    // Each member is marked in the engine, unmarked visually, and then copied with
                    // the same shift.
                    this.markObject(compx);
                    this.markObject(compx, false);
                    makeCopy(compx).setLocation(compx.getLocation().x + w, compx.getLocation().y);
                }

                compGroupVector.removeAllElements();
                // Sends the copy's geometry; state 2 collects a group around the copy again and
                // sends those positions too.
                updateComponent(comp, 2);
            }

            hiliteObject(c, false);
            c = comp;
            hiliteObject(c, true);
            // Clears the visual mark and the field once the copy is done.
            this.markObject(markedComponent, false);
            markedComponent = null;

            // force a paint
            this.paintAll(this.getGraphics());
        }

        this.requestFocus();
    }

    // find a given variable name by searching through frame list
    // starting from the current cursor position
    private void findAndSelectVariable()
    {

        // get variable
        DialogBox db = new DialogBox(exf, "Locate Variable", "Enter variable name (or right click for list)", 40);
        PopupMenu pm = new PopupMenu();
        // The first token of the reply is the variable list used to fill the popup.
        StringTokenizer messages = Main.net.send_recv_data("lvar");
        String          vars = messages.nextToken();

        System.out.println(vars);
        IconUtils.getVariableList(vars, pm);
        db.add(pm);
        // A right click on the name field shows the variable list.
        db.tf.addMouseListener(new Gen_Param.TextMouseHandler(pm));
        db.tf.setText(locateVar);                            // set variable name to last found
        db.showBox();

        if (db.returnStatus())
        {
            String var = db.tf.getText();

            locateVar = var;

            // get current position
            int pos = getComponentIndex(c);

            // The search starts one object behind the selection, wrapping to the back, so repeated
            // searches move on from the last hit.
            if (--pos < 0)
            {
                pos = this.getComponentCount() - 1;
            }

            // convert to the engine's ordering
            pos = this.getComponentCount() - 1 - pos;

            // The engine counts from the back, starting at 0. For example, with 5 objects and the
            // selection at index 2, the search starts at position 3; with the plane selected, -2
            // wraps to index 4 and position 0.
            if (pos < 0)
            {
                pos = 0;
            }

            messages = Main.net.send_recv_data("vhmiloc|" + var + "|" + pos);
            System.out.println("vhmiloc|" + var + "|" + pos);

            String buffer = messages.nextToken();

            try
            {
                // A reply that is not a number leaves pos at the start position that was sent.
                pos = Integer.parseInt(buffer);
            }
            catch (NumberFormatException e)
            {
            }

            if (pos == -1)
            {
                db = new DialogBox(exf, "Notice", "Could not find variable\"" + var + "\"");
                db.showBox();
            }
            else
            {

                // adjust z-order
                pos = this.getComponentCount() - 1 - pos;

                // A reply of 3 with 5 objects selects index 1; the clamp keeps out-of-range
                // replies at index 0.
                if (pos < 0)
                {
                    pos = 0;
                }

                hiliteObject(c, false);
                c = this.getComponent(pos);
                hiliteObject(c, true);
                Main.gui.zOrderLabel.setText("" + this.getComponentIndex(c));
            }

            System.out.println(buffer);
        }
    }

    // handle copy and paste requests
    private Component makeCopy(Component comp)
    {
        // The index picks both the engine position and the local insertion slot.
        int               index = this.getComponentIndex(comp);
        StringTokenizer messages;
        String           rx;

        if (index < 0)                               // frame selected
        {
            messages = Main.net.send_recv_data("hpos||0\ncopy||1");
        }
        else
        {
            messages = Main.net.send_recv_data("hpos||" + (this.getComponentCount() - index) + "\ncopy||1");
        }

        messages.nextToken();                       // remove command

        rx = messages.nextToken();

        // The component is built whether or not the engine accepted the copy, but it is added only
        // on success.
        Component copiedComp = copyComponent(comp);

        // if successfull, display copy with a relative position to its original at +10 pixels
        if (!rx.equalsIgnoreCase("fail"))
        {
            if (index < 0)                           // frame selected
            {
                this.add(copiedComp);                // set to add to end
                copiedComp.setLocation(0, 0);
            }
            else
            {
                // Inserting at the source's index puts the copy in front of it, pushing the source
                // back by one.
                this.add(copiedComp, index);
                copiedComp.setLocation(comp.getLocation().x + 10, comp.getLocation().y + 10);
            }
        }

        return copiedComp;
    }

    public void captureObject()
    {
        if (c != this)
        {
            // Copies every attribute regardless of the checkboxes; setupTemplate captures only the
            // checked ones.
            ObjectBase obj = (ObjectBase) c;

            // read copy entries
            template.caption       = obj.caption;
            template.setSize(obj.getSize());
            template.border        = obj.border;
            template.justification = obj.justification;
            template.fontSize      = obj.fontSize;
            template.fontColor     = obj.fontColor;
            template.setBackground(obj.getBackground());
        }
    }

    public void setupTemplate()
    {
        DialogBox db = new DialogBox(exf, "Setup Template");
        BorderPanel bp = new BorderPanel("Selection");

        // 13 rows, one for each widget added below.
        bp.setLayout(new GridLayout(13, 1, 5, 5));
        bp.add(captionCB);
        bp.add(dimensionCB);
        bp.add(borderCB);
        bp.add(alignmentCB);
        bp.add(fontSizeCB);
        bp.add(fontColorCB);
        bp.add(backColorCB);
        bp.add(readSecurityCB);
        bp.add(readSecurityTF);
        bp.add(writeSecurityCB);
        bp.add(writeSecurityTF);
        bp.add(selectionSetCB);
        bp.add(ssChoiceBox);

        db.add("Center", bp);

        db.pack();
        // Shown 200 wide at its packed height.
        db.showBox(200, db.getSize().height);

        if (db.returnStatus())
        {

            // read in configuration data
            if (captionCB.getState())
            {
                // Checked attributes are read from the current selection into the template;
                // security and selection-set values are not stored there but read when touchObject
                // runs.
                template.caption = ((ObjectBase) c).caption;
            }

            if (dimensionCB.getState())
            {
                template.setSize(c.getSize());
            }

            if (borderCB.getState())
            {
                template.border = ((ObjectBase) c).border;
            }

            if (alignmentCB.getState())
            {
                template.justification = ((ObjectBase) c).justification;
            }

            if (fontSizeCB.getState())
            {
                template.fontSize = ((ObjectBase) c).fontSize;
            }

            if (fontColorCB.getState())
            {
                template.fontColor = ((ObjectBase) c).fontColor;
            }

            if (backColorCB.getState())
            {
                template.setBackground(c.getBackground());
            }
        }
    }

    // set an object's attribute to a template
    public void touchObject()
    {
        if (c != this)
        {
            // Empty strings add no lines to the request.
            String     readSecurity = "", writeSecurity = "", selectionSet = "";
            ObjectBase obj = (ObjectBase) c;

            if (captionCB.getState())
            {
                obj.caption = template.caption;
            }

            if (borderCB.getState())
            {
                obj.border = template.border;
            }

            if (alignmentCB.getState())
            {
                obj.justification = template.justification;
            }

            if (fontSizeCB.getState())
            {
                obj.fontSize = template.fontSize;
            }

            if (fontColorCB.getState())
            {
                obj.fontColor = template.fontColor;
            }

            if (backColorCB.getState())
            {
                obj.setBackground(template.getBackground());
            }

            // Sizes under 10 are not applied, the same minimum that mouse resizing keeps.
            if (dimensionCB.getState() && (template.getSize().width >= 10) && (template.getSize().height >= 10))
            {
                obj.setSize(template.getSize());
            }

            // process readSecurity
            if (readSecurityCB.getState())
            {
                try
                {
                    int num = Integer.parseInt(readSecurityTF.getText());

                    // Only 0 to 255 is sent, e.g. "300" sends nothing.
                    if ((num >= 0) && (num <= 255))
                    {
                        readSecurity = "\nsconfig||1|" + num + "|3|0|3";
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }

            // process writeSecurity
            if (writeSecurityCB.getState() && (obj.returnObjectType() == 3))
            {
                // Write security and the selection set apply only to objects of type 3, the
                // variable code in copyComponent.
                try
                {
                    int num = Integer.parseInt(writeSecurityTF.getText());

                    if ((num >= 0) && (num <= 255))
                    {
                        writeSecurity = "\nsconfig||1|" + num + "|3|0|5";
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }

            // process selection set
            if (selectionSetCB.getState() && (obj.returnObjectType() == 3))
            {
                // The selected index is sent as it is, so 0 means "none".
                selectionSet = "\nsconfig||1|" + ssChoiceBox.getSelectedIndex() + "|9|0|7";
            }

            int index = this.getComponentCount() - this.getComponentIndex(c);
            // Packs background, font size, font colour and justification into the colour word that
            // loadObjects splits.
            int colorPackedInt = IconUtils.packObjectProperties(obj.getBackground().getRGB() & 0xFFFFFF, obj.fontSize, obj.fontColor, obj.justification);

            BitChange bc1 = new BitChange((short) obj.getSize().width, (short) obj.getSize().height);
            BitChange bc2 = new BitChange((short) obj.getLocation().x, (short) obj.getLocation().y);

            // One request: rename, colour, size, then location with the border in its top bits,
            // followed by any optional security and selection-set lines.
            Main.net.send_recv_data("hpos||" + index + "\n" + "ren|" + obj.caption + "|1\n" + "sconfig||1|" + colorPackedInt + "|12|0|2\n" + "sconfig||1|" + bc1.merge + "|14|0|1\n" + "sconfig||1|" + (bc2.merge | (obj.border << 30)) + "|13|0|0" + readSecurity + writeSecurity + selectionSet);
            obj.update();
        }
    }

    // ask the user for a new grid snap size
    public void getGridSnapSize()
    {
        // This local Choice shadows the field c, so the selection is left untouched.
        Choice c = new Choice();

        for (int i = 1; i <= 20; i++)
        {
            c.add("" + i);
        }

        // Index snap-1 preselects the current step, since the entries run from 1 to 20.
        c.select(snap - 1);

        DialogBox db = new DialogBox(exf, "Grid Snap");
        Panel     p = new Panel(new GridLayout(2, 1));

        p.add(new Label("Enter new grid snap size"));
        p.add(c);
        db.add(p);
        db.showBox();

        if (db.returnStatus())
        {
            // The step is the index plus one, e.g. the fifth entry gives 5.
            snap = c.getSelectedIndex() + 1;
        }
    }

    public void help() {}

    public void print() {}

    // ************************************

    // handle detached view
    public void toggleWindowView()
    {

        // if frame was hidden, put into frame view
        if (!exf.isShowing())
        {

            // move from border panel to frame
            Main.gui.HMIeditBorderPanel.remove(this);
            // The plane leaves the border panel and goes back into the window.
            exf.add(this);

            // check physical attributes set (in case it was changed while hidden)
            if (centered)
            {
                // Flags changed while detached are applied again here.
                exf.setLocation((SCREEN_WIDTH - exf.getSize().width) / 2, (SCREEN_HEIGHT - exf.getSize().height) / 2);
            }

            if (maximized)
            {
                exf.setLocation(0, 0);
                exf.setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
                // A maximized window covers the whole screen and is set to the maximized state.
                exf.setState(Frame.MAXIMIZED_BOTH);
            }
            else
            {
                // Otherwise the window shrinks by the scroll pane's scrollbar width and height,
                // less the frame's right and bottom insets.
                exf.setSize(exf.getSize().width - (exf.getScrollPane().getVScrollbarWidth() - exf.getInsets().right), exf.getSize().height - (exf.getScrollPane().getHScrollbarHeight() - exf.getInsets().bottom));
            }

            // show frame
            exf.show();
            // Focus returns to the plane so shortcuts work in the window.
            requestFocus();
        }

        // update and reattach window corres to HMI config view
        else
        {
            // A showing window is handed to exf to update and reattach.
            exf.updateAndReattachWindow();
        }
    }
}
