/*
 * Shows and edits one instruction's general parameters, held on a remote device reached through
 * Main.net, in a modal two-column grid of labels and editors. start() runs buildParamTable to
 * query the device and fill gParms and lconfig, then buildTable to turn gParms into components
 * stored in componentArray, then setupUserInterface to lay out and show the dialog or hand over to
 * the table dialog. Each edit puts an int[3] of {row, column, type} into idVector, and
 * ButtonHandler turns those entries back into sconfig commands on Update or OK. recvGenParams
 * works on its own, walking a batch of instructions and returning an HTML summary of their general
 * and table parameters. Both paths share lconfig, componentArray, idVector and Table_Mode.
 */
package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>Gen_Param</code> is a modal dialog that shows and edits the general
 * parameters of a program instruction object.
 */
public class Gen_Param extends Dialog implements WindowListener, IconConstants {
    /**
     * Filled from the device's "lvar" reply in buildParamTable and reloaded after a title (type
     * 263) edit is sent; tmh and efmh both show this one menu.
     */
    protected PopupMenu varMenu = new PopupMenu();   // variable list

    /**
     * Filled locally by getVariableConversionList with a fixed list, never from the device; vcmh
     * is the handler that shows it.
     */
    protected PopupMenu varConvMenu = new PopupMenu();   // this is similar, specifically for conversions

    /**
     * When non-null, buildParamTable asks with "hpos" instead of "pos", Choice and text updates
     * can rebuild this object, and updateObject replaces it with the newly created component.
     */
    protected ObjectBase hmiObject = null;  // the display object if available

    protected Frame parent;

    /**
     * Sent as the mode field of every lconfig, gconfig, giconfig and sconfig request made for this
     * dialog; mode 4 adds the password prompt in startTable and the "Reset system" handling in
     * Update.
     */
    protected int mode;

    /**
     * title is kept so the "{name} - " prefix from giconfig is added to the window title only
     * once, and so Refresh can rebuild the dialog with it.
     */
    protected String title, iconTypeTitles, gValString;

    /**
     * Two lines per parameter: a title line "title|65535", then a value line "value|type" with an
     * optional "|~entry~entry" for choices; buildTable reads it as lconfig[0] rows of two columns.
     */
    protected String gParms;            // general parameter rows

    /**
     * lconfig[1] is set to -1 when the device answers "fail" to lconfig, which setupUserInterface
     * reports as a misconfigured instruction; buildTable lowers lconfig[0] for each entry it
     * drops.
     */
    protected int lconfig[] = new int[3];                   // general parameter count, table columns, table rows

    /**
     * Columns are separated by '}', and each column title may be followed by '~'-separated choice
     * entries, as in "Mode~Off~On".
     */
    protected String tParamTitles;      // table parameter titles

    protected TextMouseHandler tmh;     // local handlers...

    protected ExpressionFieldMouseHandler efmh;

    protected VariableConversionMouseHandler vcmh;

    /**
     * Added to every text field buildTable creates, for mouse group highlighting.
     */
    protected IconUtils.GroupHighlightControl ghc = new IconUtils.GroupHighlightControl();

    protected ButtonHandler bh = new ButtonHandler(); // instance of button handler

    protected EnterEscKeyListener eekl = new EnterEscKeyListener();

    /**
     * Holds the int[3] owned by a HandleTextChange or HandleSelectChange; each listener removes
     * itself after one change, so a field appears at most once until Update reads it and attaches
     * a fresh listener.
     */
    protected Vector idVector = new Vector();    // track the components that change

    /**
     * Indexed [row][column] as built by buildTable; cells of dropped entries are null, and Update
     * looks up edited fields here by the coordinates in idVector.
     */
    protected Component[][] componentArray;           // reference handle for build screen, associated with build table

    /**
     * Changes how ButtonHandler maps grid coordinates to device coordinates and how buildTable
     * shrinks the grid for dropped entries.
     */
    protected int Table_Mode = 0;       // 0 for normal, 1 for inverted (Table Mode)

    protected int indexOffset[];

    /**
     * Sent with "pos" or "hpos" so the device reports on this instruction.
     */
    protected int instrFieldPos; // the position of this instruction

    /**
     * Set by recvGenParams when an lnxt reply of "fail" ends the batch.
     */
    protected boolean recvInstrDone = false;  // This is a status flag for receiving instructions

    /**
     * Each button's label is its action command, and ButtonHandler dispatches on that text.
     */
    protected Button updateButton = new Button("Update"), okButton = new Button("OK"), cancelButton = new Button("Cancel"), tableButton = new Button("Table"), refreshButton = new Button("Refresh"), helpButton = new Button("Help");

    /**
     * Builds only an empty modal dialog: no listeners, mouse handlers or menus are wired, and
     * parent and title stay unset.
     */
    public Gen_Param(Frame parent) {
        super(parent, "", true);
    }

    /**
     * Wires the dialog buttons to bh and eekl, attaches both popup menus and creates the mouse
     * handlers that buildTable later attaches to fields.
     */
    public Gen_Param(Frame parent, String title, int mode, int instrFieldPos, String activateCommand, ObjectBase hmiObject) {
        super(parent, title, true);
        this.parent = parent;
        this.title = title;
        this.mode = mode;
        this.instrFieldPos = instrFieldPos;
        this.hmiObject = hmiObject;
        helpButton.setActionCommand("helpprograminstructions.htm");
        setResizable(true);
        addWindowListener(this);
        // A PopupMenu must have a parent component before it can be shown, so both menus are added
        // to the dialog here.
        add(varMenu);
        add(varConvMenu);
        // tmh and efmh share varMenu; each handler registers itself on the menu only while its
        // popup is open, so a pick reaches only the handler that opened the menu.
        tmh = new TextMouseHandler(varMenu);
        efmh = new ExpressionFieldMouseHandler(varMenu);
        vcmh = new VariableConversionMouseHandler(varConvMenu);
        updateButton.addActionListener(bh);
        okButton.addActionListener(bh);
        cancelButton.addActionListener(bh);
        tableButton.addActionListener(bh);
        refreshButton.addActionListener(bh);
        // Help goes to Main.programApp rather than bh, and its action command becomes
        // activateCommand (set below), which Refresh passes on to the new dialog.
        helpButton.addActionListener(Main.programApp);
        helpButton.setActionCommand(activateCommand);
        updateButton.addKeyListener(eekl);
        okButton.addKeyListener(eekl);
        cancelButton.addKeyListener(eekl);
        tableButton.addKeyListener(eekl);
        refreshButton.addKeyListener(eekl);
        helpButton.addKeyListener(eekl);
        helpButton.addKeyListener(eekl);
    }

    /**
     * start() Add GUI components to the modal dialog box screen, calls for an
     * update if there are any parameters available.
     */
    public void start() {
        Panel gridPanel;
        // Must run first, because buildTable and setupUserInterface rely on gParms and lconfig; if
        // a query fails, gParms stays "" and the grid comes back empty.
        buildParamTable();
        // Two columns, title and value; the row count is the general parameter count the device
        // reported.
        gridPanel = buildTable(gParms, (lconfig[0]), 2);
        // lconfig[0] is read after buildTable, so it already excludes dropped entries and the
        // sizing counts only the rows shown.
        setupUserInterface(gridPanel, lconfig[0]);
    }

    /**
     * Sends one batch of five requests and reads the reply as five tokens in the order sent:
     * position, lconfig, gconfig row 0, giconfig row 0 and lvar. It then builds gParms from the
     * giconfig titles and the gconfig values, and stores any table column titles in tParamTitles.
     */
    public void buildParamTable() {
        StringTokenizer stk, gistk, gstk, stkz;
        int i;
        String lvarStr = "";
        gParms = "";

        if (hmiObject != null) {
            // An HMI object uses "hpos", a program instruction uses "pos"; the rest of the batch
            // is the same.
            stk = Main.net.send_recv_data("hpos||" + instrFieldPos + "\n" + "lconfig||" + mode + "\n" + "gconfig||" + mode + "|0" + "\n" + "giconfig||" + mode + "|0" + "\n" + "lvar");
        } else {
            stk = Main.net.send_recv_data("pos||" + instrFieldPos + "\n" + "lconfig||" + mode + "\n" + "gconfig||" + mode + "|0" + "\n" + "giconfig||" + mode + "|0" + "\n" + "lvar");
        }

        String s, rx = stk.nextToken();
        String lconfigStr = stk.nextToken();
        String gconfigStr = stk.nextToken();
        String giconfigStr = stk.nextToken();
        lvarStr = stk.nextToken();

        // A failed position request leaves lconfig at its starting zeros, so setupUserInterface
        // shows "No General or Table Parameters Available".
        if (rx.equals("fail")) {
            return;
        }

        // A "fail" on the config request marks lconfig[1] as -1, which shows the misconfiguration
        // notice instead of the "none available" one.
        if (lconfigStr.equals("fail")) {
            lconfig[1] = -1;
            return;
        } else if (giconfigStr.equals("fail")) {
            return;
        }

        // One integer per line, in order: general count, table columns, table rows.
        stk = new StringTokenizer(lconfigStr, "\n");        // break down what the remote device is telling us
        for (i = 0; stk.hasMoreTokens(); i++) {
            lconfig[i] = Integer.parseInt(stk.nextToken());
        }

        // The variable menu is filled here even when there are no general parameters, so the table
        // dialog and text fields can use it.
        IconUtils.getVariableList(lvarStr, varMenu);   // decode and insert local variable list into popup menu (variables)
        getVariableConversionList(varConvMenu);        // special menu, not from the remote device, local, internal tables

        /* ***** THIS IS ESSENTIAL FOR GETTING THE VARIABLES ATTACHED TO THIS INSTRUCTION ******** */
        if (giconfigStr.charAt(0) == '{') {
            // user named this set of variables, dressing for the window
            s = giconfigStr.substring(1, giconfigStr.indexOf('}')) + " - ";

            // take the part in brackets and add it to the title
            if (title.indexOf(s) < 0) {
                // if the name is not already present then add it
                setTitle(s + title);
            }
            // Drops "{name}" from the front, so for "{Pump}Speed~..." the title gains "Pump - "
            // and parsing goes on with "Speed~...".
            giconfigStr = giconfigStr.substring(giconfigStr.indexOf('}') + 1, giconfigStr.length());
        }

        // After this call the string is split on '}', giving one title item per general parameter,
        // followed by the table titles.
        giconfigStr = IconUtils.insertNullSeparators(giconfigStr);

        // gistk gives the title items and gstk the matching value lines; the loop takes one of
        // each per parameter, so both must hold at least lconfig[0] entries.
        gistk = new StringTokenizer(giconfigStr, "}");
        gstk = new StringTokenizer(gconfigStr, "\n");
        if (lconfig[0] > 0) {
            // if there are any general parameters available...
            for (i = 0; i < lconfig[0]; i++) {
                // The first '~' field is the label. Switching the delimiter to "\n" returns the
                // rest starting at its '~', so "Mode~Off~On" with "1|5" gives the lines
                // "Mode|65535" and "1|5|~Off~On".
                stkz = new StringTokenizer(gistk.nextToken(), "~");
                gParms += (stkz.nextToken() + "|" + 0xffff) + "\n";
                gParms += gstk.nextToken();
                if (stkz.hasMoreTokens()) {
                    gParms += "|" + stkz.nextToken("\n");
                }
                gParms += ("\n");
            }
        }
        // Switching the delimiter to "\n" keeps the '}' separators, so every remaining column
        // title ends up in tParamTitles.
        if (gistk.hasMoreTokens()) {
            tParamTitles = gistk.nextToken("\n");
        }     // titles for table
    }

    /**
     * Lets a caller of recvGenParams know whether the last batch reached the end of the
     * instructions.
     */
    public boolean isRecvInstrDone() {
        return recvInstrDone;
    }

    /**
     * Run through the instructions, parse the results, and compose the
     * formatted page
     *
     */
    public String recvGenParams() {
        // Unlike buildParamTable, this works in mode 0 and for whatever instruction the device
        // walks to with lnxt, and it returns HTML rather than building components.
        StringTokenizer messages, stk, gistk, gstk, stkz, nstkz;
        StringBuffer buf = new StringBuffer();
        StringBuffer cmd = new StringBuffer();
        recvInstrDone = false;

        // The batch size: every request in one round trip covers ten instructions.
        int i, numInst = 10;
        int loop;

        // request a batch of instructions at once
        for (i = 0; i < numInst; i++) {
            // Per instruction: lconfig, general values (row 0), titles, table values (row 1), then
            // lnxt; the reply is read back in this order, five tokens each.
            cmd.append("lconfig||0\ngconfig||0|0\ngiconfig||0|0\ngconfig||0|1\nlnxt\n");
        }

        messages = Main.net.send_recv_data(cmd.toString());

        // Each pass takes exactly five tokens before any test, so the replies stay aligned with
        // their instruction even when an instruction is skipped.
        containerLoop:
        for (loop = 0; loop < numInst; loop++) {
            String lconfigStr = messages.nextToken();
            String gconfigStr = messages.nextToken();
            String giconfigStr = messages.nextToken();
            String tconfigStr = messages.nextToken();
            String lnxtStr = messages.nextToken();
            // This local gParms hides the field, so building the summary never changes the
            // dialog's own parameter rows.
            String gParms = "";

            if (lconfigStr.equals("fail")) {
                // this is the only test needed
                lconfig[1] = -1;
                if (lnxtStr.equals("fail")) {
                    recvInstrDone = true;  // exit condition
                    break containerLoop;
                }
                // The lnxt reply becomes a bold heading in the summary.
                buf.append("<p><b>" + lnxtStr.trim() + "</b><br>\r\n");
                continue;
            }

            // Without titles the parameter rows can't be labelled, so only the lnxt heading is
            // written for this instruction.
            if (giconfigStr.equals("fail")) {
                // this value is critical!
                if (lnxtStr.equals("fail")) {
                    recvInstrDone = true;  // exit condition
                    break;
                }
                // Replies that contain "Module Loop" get an h3 heading; all others are bold.
                if (lnxtStr.indexOf("Module Loop") > -1) {
                    buf.append("\r\n<p><h3>" + lnxtStr.trim() + "</h3>\r\n");
                } else {
                    buf.append("\r\n<p><b>" + lnxtStr.trim() + "</b><br>\r\n");
                }
                continue;
            }
            // The same parsing as in buildParamTable, without handling a "{name}" prefix.
            stk = new StringTokenizer(lconfigStr, "\n");        // break down what the remote device is telling us
            for (i = 0; stk.hasMoreTokens(); i++) {
                lconfig[i] = Integer.parseInt(stk.nextToken());
            }
            giconfigStr = IconUtils.insertNullSeparators(giconfigStr);

            gistk = new StringTokenizer(giconfigStr, "}");
            gstk = new StringTokenizer(gconfigStr, "\n");
            if (lconfig[0] > 0) {
                // if there are any general parameters available...
                for (i = 0; i < lconfig[0]; i++) {
                    stkz = new StringTokenizer(gistk.nextToken(), "~");
                    gParms += (stkz.nextToken() + "|" + 0xffff) + "\n";
                    gParms += gstk.nextToken();
                    if (stkz.hasMoreTokens()) {
                        gParms += "|" + stkz.nextToken("\n");
                    }
                    gParms += ("\n");
                }
            }
            if (gistk.hasMoreTokens()) {
                tParamTitles = gistk.nextToken("\n");
            }     // titles for table

            // gParms is read two lines at a time: the first gives the label, the second
            // "value|type|extra".
            if (lconfig[0] > 0) {   // if there are any G parms...
                stk = new StringTokenizer(gParms, "\n");
                buf.append("General Parameters");
                buf.append("<table width=50% border=1 bgcolor=#FFDD99>");
                while (stk.hasMoreTokens()) {
                    stkz = new StringTokenizer(stk.nextToken(), "|");
                    // The title line's first field is the label; its "65535" is ignored here.
                    String s = stkz.nextToken();
                    stkz = new StringTokenizer(stk.nextToken(), "|");
                    String val = stkz.nextToken();
                    String nval = stkz.nextToken();
                    buf.append("\r\n<tr>");
                    buf.append("<td>" + s + "</td>");
                    // Types 5 (choice), 0 (float bits), 4 and 7 (hex), 1 (date) and 2 (time) are
                    // converted for display; any other type is written as received.
                    int typ = Integer.parseInt(nval);
                    if (typ == 5) {  // if choice selected...
                        // The extra field starts with '~', so the first token is already the first
                        // entry: value "1" with "~Off~On" skips "Off" and shows "On".
                        nstkz = new StringTokenizer(stkz.nextToken(), "~");
                        int index = Integer.parseInt(val);
                        for (int j = 0; j < index; j++) {
                            nstkz.nextToken();
                        }
                        val = nstkz.nextToken();
                        buf.append("<td>" + val + "</td>");
                    } else if (typ == 0) {
                        // the value will be an integer value, FLOAT
                        buf.append("<td>" + Float.intBitsToFloat(Integer.parseInt(val)) + "</td>");
                    } else if (typ == 4) {
                        // hex 24 bit
                        buf.append("<td>" + IconUtils.HexFormat(IconUtils.LongToHex(val), 6) + "h</td>");
                    } else if (typ == 7) {
                        // hex 32 bit
                        buf.append("<td>" + IconUtils.HexFormat(IconUtils.LongToHex(val), 8) + "h</td>");
                    } else if (typ == 1) {
                        // date
                        buf.append("<td>" + IconUtils.decodeUSDate(Long.parseLong(val), Main.dateFormat, false) + "</td>");
                    } else if (typ == 2) {
                        //time
                        buf.append("<td>" + IconUtils.encodeTime(Integer.parseInt(val), true) + "</td>");
                    } else {
                        // Written as received, with no escaping, unlike the table cells below.
                        buf.append("<td>" + val + "</td>");
                    }
                    buf.append("</tr>");
                }
                buf.append("</table>\r\n");
            }

            // A table is written only when the device reports both columns and rows; lconfig[1] of
            // -1 or 0 skips it.
            if ((lconfig[1] > 0) && (lconfig[2] > 0)) {     // table parameters...
                stk = new StringTokenizer(tParamTitles, "}");
                buf.append("Table Parameters");
                buf.append("<table width=75% border=1 bgcolor=#ffddee><th>&nbsp;</th>\r\n");
                while (stk.hasMoreTokens()) {
                    String s = stk.nextToken();
                    // The text before the first '~' is the column title; the choice entries after
                    // it are not headers.
                    if (s.lastIndexOf('~') > -1) {
                        // additional fragments
                        buf.append("<th>" + s.substring(0, s.indexOf('~')) + "</th>");
                    } else {
                        buf.append("<th>" + s + "</th>");
                    }
                }

                // The table values arrive row by row, lconfig[1] lines per row, each "value|type".
                stk = new StringTokenizer(tconfigStr, "\n");
                for (int i2 = 0; i2 < lconfig[2]; i2++) {
                    // The first cell numbers the row from 1.
                    buf.append("\r\n<tr>" + "<td>" + (i2 + 1) + "</td>");
                    for (int j = 0; j < lconfig[1]; j++) {
                        stkz = new StringTokenizer(stk.nextToken(), "|");
                        String val = stkz.nextToken();
                        int valf2 = Integer.parseInt(stkz.nextToken());
                        if (valf2 == 5) {  // if choice selected...
                            // the choice entries follow the title of column j
                            stkz = new StringTokenizer(tParamTitles, "}");
                            for (int k = 0; k < j; k++) {
                                stkz.nextToken();
                            }
                            nstkz = new StringTokenizer(stkz.nextToken(), "~");
                            int index = Integer.parseInt(val);
                            nstkz.nextToken();   // skip the column title
                            for (int k = 0; k < index; k++) {
                                nstkz.nextToken();
                            }
                            buf.append("<td>" + nstkz.nextToken() + "</td>");
                        } else if (valf2 == 0) {  // comes in as a long
                            // the value will be an integer value
                            buf.append("<td>" + Float.intBitsToFloat(Integer.parseInt(val)) + "</td>");
                        } else if (valf2 == 4) {  // hex 24 bit
                            buf.append("<td>" + IconUtils.HexFormat(IconUtils.LongToHex(val), 6) + "h</td>");
                        } else if (valf2 == 7) {  // hex 32 bit
                            buf.append("<td>" + IconUtils.HexFormat(IconUtils.LongToHex(val), 8) + "h</td>");
                        } else if (valf2 == 1) {  // date
                            buf.append("<td>" + IconUtils.decodeUSDate(Long.parseLong(val), Main.dateFormat, false) + "</td>");
                        } else if (valf2 == 2) { //time
                            buf.append("<td>" + IconUtils.encodeTime(Integer.parseInt(val), true) + "</td>");
                        } else {
                            // Only '<' and '>' are replaced by character references, so "a<b"
                            // appears as "a&#60;b" instead of opening a tag.
                            if (val.indexOf('<') >= 0 || val.indexOf('>') >= 0) {
                                buf.append("<td>");
                                for (int index = 0; index < val.length(); index++) {
                                    char charchar = val.charAt(index);
                                    switch (charchar) {
                                    case '<':
                                        buf.append("&#60;");
                                        break;
                                    case '>':
                                        buf.append("&#62;");
                                        break;
                                    default:
                                        buf.append(charchar);
                                        break;
                                    }
                                }
                                buf.append("</td>");
                            } else {
                                buf.append("<td>" + val + "</td>");
                            }
                        }
                    }
                    buf.append("</tr>");
                }
                buf.append("</table>\r\n");
            }
            // lnxt is checked after the instruction's tables, so the last instruction's parameters
            // are still written before the batch ends.
            if (lnxtStr.equals("fail")) {
                recvInstrDone = true;
                break;
            }
            if (lnxtStr.indexOf("Module Loop") > -1) {
                buf.append("\r\n<p><h3>" + lnxtStr.trim() + "</h3>\r\n");
            } else {
                buf.append("\r\n<p><b>" + lnxtStr.trim() + "</b><br>\r\n");
            }
        }
        // recvInstrDone is reset at the start of each call, so it describes only the batch just
        // returned.
        return buf.toString();
    }

    /**
     * Reads s as rows times columns lines, each "value|type[|extra]", makes one component per line
     * according to its type, and adds them to the grid in order. Entries that can't be shown are
     * marked "{" and dropped. Empty input returns an empty grid, with componentArray already
     * reallocated.
     */
    public Panel buildTable(String s, int rows, int columns) {
        Panel gridPanel = new Panel(new GridLayout(rows, columns, 0, 0));
        // Reallocated on every build, so coordinates kept in idVector from an earlier grid must
        // not be reused.
        componentArray = new Component[rows][columns];
        if (s.equals("")) {
            return gridPanel;
        }
        StringTokenizer parser = new StringTokenizer(s, "\n");

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                String param = parser.nextToken();
                Component c;
                StringTokenizer stk = new StringTokenizer(param, "|");
                // A line that starts with '|' has an empty value: "|264" gives param "" and type
                // 264.
                if (param.charAt(0) == '|') {
                    param = "";
                } else {
                    param = stk.nextToken();
                }
                int type = Integer.parseInt(stk.nextToken());
                // get type here.
                switch (type) {
                // Type 65535 is a title. Text after '~' goes into the label's name with the '~'
                // kept, so "Speed~rpm" shows "Speed" and is named "~rpm".
                case 65535: {
                    Label label = new Label();
                    if (param.indexOf("~") > -1) {
                        label.setText(param.substring(0, param.indexOf("~")));
                        label.setName(param.substring(param.indexOf("~"), param.length()));
                    } else {
                        label.setText(param);
                    }
                    c = label;
                    break;
                }
                case 5: // popup(choice)
                    Choice selectSet = new Choice();
                    // Entries come from the extra field after the type; a choice without one is
                    // marked "{" and dropped.
                    if (stk.hasMoreTokens()) {
                        stk = new StringTokenizer(stk.nextToken(), "~\n");
                        while (stk.hasMoreTokens()) {
                            selectSet.add(stk.nextToken());
                        }
                        if (selectSet.getItemCount() > 0) {
                            // The stored index is clamped to the list: 5 with three entries
                            // selects the last, and -1 selects the first.
                            int selection = Integer.parseInt(param);
                            if (selection >= selectSet.getItemCount()) {
                                selectSet.select(selectSet.getItemCount() - 1);
                            } else if (selection < 0) {
                                selectSet.select(0);
                            } else {
                                selectSet.select(selection);
                            } // normalize it
                            // Only choices that have entries get a change listener, which records
                            // (i, j, 5) for Update.
                            selectSet.addItemListener(new HandleSelectChange(selectSet, i, j, 5)); //5
                        }
                        selectSet.addKeyListener(eekl);
                    } else {
                        param = "{";
                    }
                    c = selectSet;
                    break;
                // The name "value row" is split on the space when the button is pressed, giving
                // the stored properties and the row sent back with type 16.
                case 16: // variable object options, (button)
                    Button button = new Button("Variable Object Options");
                    // A button's label doubles as its action command, so ButtonHandler tells these
                    // buttons apart by label; each row gets its own handler holding i as its
                    // index.
                    button.addKeyListener(new ButtonHandler(i));
                    button.setName(param + " " + i);
                    button.addActionListener(new ButtonHandler(i));
                    c = button;
                    break;
                case 9: // set, (button)
                    // The name holds the stored selection set index, which the "Selection Set"
                    // branch reads as an int.
                    button = new Button("Selection Set");
                    button.setName(param);
                    button.addActionListener(new ButtonHandler(i));
                    button.addKeyListener(new ButtonHandler(i));
                    c = button;
                    break;
                case 10: // inst, (button)
                    // The name must be an integer; the handler splits it with IconUtils.BitChange
                    // into two choice indexes.
                    button = new Button("Instructions");
                    button.setName(param);
                    button.addActionListener(new ButtonHandler(i));
                    button.addKeyListener(new ButtonHandler(i));
                    c = button;
                    break;
                case 267: // hmi window
                    // targetHMIwindow reads the Choice in the value column of the row above this
                    // one, so this row must follow a row whose value is a Choice.
                    button = new Button("HMI Window");
                    button.setName(param);
                    button.addActionListener(new ButtonHandler(i));
                    button.addKeyListener(new ButtonHandler(i));
                    c = button;
                    break;
                case 12: // hmis config
                    // Configure acts on hmiObject, so this type is meaningful only when the dialog
                    // was opened for a display object.
                    button = new Button("Configure");
                    button.addActionListener(new ButtonHandler(i));
                    button.addKeyListener(new ButtonHandler(i));
                    c = button;
                    break;
                case 4: {
                    TextField tf = new TextField(15);
                    // Shown as six hex digits with a trailing "h"; Update cuts the last character
                    // off before converting back, so the suffix must stay.
                    tf.setText(IconUtils.HexFormat(IconUtils.LongToHex(param), 6) + "h");
                    tf.addTextListener(new HandleTextChange(tf, i, j, 4)); //4
                    tf.addMouseListener(ghc);
                    tf.addKeyListener(new IconUtils.HexKeyHandler());
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 7: { // 32-bit hex
                    TextField tf = new TextField(15);
                    tf.setText(IconUtils.HexFormat(IconUtils.LongToHex(param), 8) + "h");
                    tf.addTextListener(new HandleTextChange(tf, i, j, 7));  //7
                    tf.addMouseListener(ghc);   // mouse group selection(highlighter)
                    tf.addKeyListener(new IconUtils.HexKeyHandler());
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 2: { // time
                    TextField tf = new TextField(15);
                    // The stored value is an integer that IconUtils.encodeTime turns into text;
                    // Update reverses it with IconUtils.decodeTime.
                    tf.setText(IconUtils.encodeTime(Integer.parseInt(param), true));
                    tf.addTextListener(new HandleTextChange(tf, i, j, 2)); //2
                    tf.addMouseListener(ghc);
                    tf.addKeyListener(new IconUtils.TimeKeyHandler());
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 1: { // date
                    TextField tf2 = new TextField(15);
                    // The stored value is a long that IconUtils decodes using Main.dateFormat;
                    // Update encodes it back with the same format.
                    tf2.setText(IconUtils.decodeUSDate(Long.parseLong(param), Main.dateFormat, false));
                    tf2.addTextListener(new HandleTextChange(tf2, i, j, 1)); //1
                    tf2.addMouseListener(ghc);
                    tf2.addKeyListener(new IconUtils.DateKeyHandler(Main.dateFormat));
                    tf2.addKeyListener(eekl);
                    c = tf2;
                    break;
                }
                case 0: { //ufloat
                    TextField tf = new TextField(15);
                    // The int holds the bits of a float: "1065353216" is shown as "1.0", and NaN
                    // bits are shown as 0.0.
                    Float fval = new Float(Float.intBitsToFloat(Integer.parseInt(param)));
                    if (fval.isNaN()) {
                        fval = new Float(0);
                    }
                    tf.setText("" + fval.floatValue());
                    tf.addTextListener(new HandleTextChange(tf, i, j, 0)); //0
                    tf.addMouseListener(ghc);
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 263: // arbitrary, title
                    TextField tf3 = new TextField(15);
                    // tmh's popup replaces the whole text with the chosen variable, and sending
                    // this type makes Update reload the variable menu.
                    tf3.setText(param);
                    tf3.addTextListener(new HandleTextChange(tf3, i, j, 263));
                    tf3.addMouseListener(ghc);
                    tf3.addMouseListener(tmh);
                    tf3.addKeyListener(eekl);
                    c = tf3;
                    break;
                case 264: // arbitrary, general
                    TextField tf4 = new TextField(15);
                    // efmh inserts a chosen variable at the selection, and a double or triple
                    // click opens a larger editor.
                    tf4.setText(param);
                    tf4.addMouseListener(ghc);
                    tf4.addTextListener(new HandleTextChange(tf4, i, j, 264));
                    tf4.addMouseListener(efmh);
                    tf4.addKeyListener(eekl);
                    c = tf4;
                    break;
                case 3: { // signed int
                    TextField tf = new TextField(15);
                    tf.setText(param);
                    tf.addMouseListener(ghc);
                    tf.addTextListener(new HandleTextChange(tf, i, j, 3));
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 65534: { // (unsigned)
                    TextField tf = new TextField(15);
                    tf.setText(param);
                    tf.addMouseListener(ghc);
                    tf.addTextListener(new HandleTextChange(tf, i, j, 65534));
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                case 15: { // IP
                    TextField tf = new TextField(15);
                    // The int is shown as a dotted address by IconUtils.intToIP; Update uses
                    // IconUtils.IPtoInt to convert it back.
                    tf.setText(IconUtils.intToIP(Integer.parseInt(param)));
                    tf.addTextListener(new HandleTextChange(tf, i, j, 15));
                    tf.addMouseListener(ghc);
                    tf.addKeyListener(eekl);
                    c = tf;
                    break;
                }
                default: {
                    // An unknown type becomes a placeholder marked "{", so it is dropped below
                    // rather than shown.
                    param = "{";
                    c = new Label();
                    break;
                }
                } // switch
                // "{" marks an entry with nothing to show. It gets no component, and the grid
                // loses a row in normal mode (its title goes too) or, for the first row, a column
                // in table mode, so the layout keeps no empty cells.
                if (param.equals("{")) {
                    // the entry is not shown, shrink the grid
                    GridLayout g = (GridLayout) gridPanel.getLayout();
                    if (Table_Mode == 0) {
                        // The pre-decrement lowers the grid's rows and the shared count together:
                        // three parameters with one dropped leave lconfig[0] and the grid at 2.
                        g.setRows(--lconfig[0]);
                    } else if (i == 0) {
                        g.setColumns(g.getColumns() - 1);
                    }
                    componentArray[i][j] = null;
                    // The title for this row is already in the panel, so it is removed too and the
                    // grid keeps no orphan label.
                    if (Table_Mode == 0 && j == 1) {
                        // the title before it is already in the grid
                        gridPanel.remove(componentArray[i][0]);
                        componentArray[i][0] = null;
                    } else if (Table_Mode == 0 && parser.hasMoreTokens()) {
                        // skip the paired entry as well
                        componentArray[i][++j] = null;
                        parser.nextToken();
                    }
                } else {
                    componentArray[i][j] = c;
                    gridPanel.add(c);
                }
            } // loop second dimension (j)
        }

        // If every cell was dropped, a new empty panel is returned, so setupUserInterface sees
        // zero components and takes its empty path.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (componentArray[i][j] != null) {
                    return gridPanel;
                }
            }
        } // i
        return new Panel(new GridLayout(rows, columns, 0, 0)); // empty grid
    }

    /**
     * With an empty grid it either opens the table dialog (when there are table columns) or shows
     * a notice with OK and Cancel; otherwise it puts the grid in a scroll pane above the buttons
     * and sizes the dialog before showing it.
     */
    public void setupUserInterface(Panel gridPanel, int rows) {
        Panel buttonPanel = new Panel(), scrollPanel = new Panel(new BorderLayout());

        if (gridPanel.getComponentCount() == 0) {
            // Dialog shown modally: show() blocks until the dialog is closed.
            if (lconfig[1] > 0) {  // start table dialog if there are table parameters
                dispose();
                startTable(false);
            } else {
                buttonPanel.add(okButton);
                buttonPanel.add(cancelButton);
                // lconfig[1] is 0 when the device reported no table, and -1 when its config
                // request failed.
                if (lconfig[1] == 0) {
                    add("Center", new Label("No General or Table Parameters Available"));
                } else {
                    add("Center", new Label("Instruction object not properly configured"));
                }
                add("South", buttonPanel);
                pack();
                setLocation((SCREEN_WIDTH) / 2 - (getSize().width) / 2, (SCREEN_HEIGHT) / 2 - (getSize().height / 2));
                show();
            }
        } else {    // gridPanel is not empty
            buttonPanel.add(updateButton);
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            // Table is offered only when the device reports table columns.
            if (lconfig[1] > 0) {
                // table parameters available
                buttonPanel.add(tableButton);
            }
            buttonPanel.add(refreshButton);
            buttonPanel.add(helpButton);
            add("South", buttonPanel);
            ScrollPane sp = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
            scrollPanel.add("North", gridPanel);
            sp.add(scrollPanel);
            add("Center", sp);
            pack();
            {   // size... will be touched up
                Component c = gridPanel.getComponent(0);
                // The first component sets the scale: a 100x20 label with 4 rows gives a 250x100
                // pane.
                sp.setSize((int) (2.5 * c.getSize().width), (rows + 1) * c.getSize().height);
            }
            // Four button heights leave room for the button row and the window frame.
            setSize(sp.getSize().width + 10, sp.getSize().height + okButton.getSize().height * 4);
            // Limited to half the screen height, with the pane shrunk by the same margin so the
            // buttons stay visible.
            if (getSize().height > SCREEN_HEIGHT / 2) {
                setSize(getSize().width, SCREEN_HEIGHT / 2);
                sp.setSize(sp.getSize().width, getSize().height - okButton.getSize().height * 4);
            }
            if (getSize().width > SCREEN_WIDTH) {
                setSize(SCREEN_WIDTH, getSize().height);
            }
            setLocation((SCREEN_WIDTH) / 2 - (getSize().width) / 2, (SCREEN_HEIGHT) / 2 - (getSize().height / 2));
            show();
        }
    }

    /**
     * Copies only the labels into new items, so dst's items notify only the listeners registered
     * on dst.
     */
    public void clonePopupMenu(PopupMenu dst, PopupMenu src) {
        for (int i = 0; i < src.getItemCount(); i++) {
            dst.add(src.getItem(i).getLabel());
        }
    }

    /**
     * removeAll first, so calling again does not repeat items; the "Conversion" heading is an
     * ordinary item and can be picked like the others.
     */
    public void getVariableConversionList(PopupMenu menu) {
        MenuItem mi;

        menu.removeAll();
        mi = new MenuItem("Conversion");
        menu.add(mi);
        menu.addSeparator();
        mi = new MenuItem("Date");
        menu.add(mi);
        mi = new MenuItem("Time");
        menu.add(mi);
        mi = new MenuItem("Hex");
        menu.add(mi);
        mi = new MenuItem("Dec Int");
        menu.add(mi);
        mi = new MenuItem("Hex Int");
        menu.add(mi);
    }

    /**
     * In mode 4, when the system option list names "system", the user is asked before the table is
     * sent, unless noPrompt is true. Pending edits are then sent through a synthetic Update, and
     * Table_Param is started with this dialog while the buttons are disabled and the wait cursor
     * is shown.
     */
    public void startTable(boolean noPrompt) {
        if (mode == 4 && (Main.systemOptionsChoiceList.getSelectedItem()).indexOf("system") > -1 && !noPrompt) {
            DialogBox db = new DialogBox(parent, "Warning", "Unencrypted passwords are about to be sent, continue?");
            db.showBox();
            if (!db.returnStatus()) {
                return;
            }
        }
        disableButtons();
        IconUtils.setCursor(this, Frame.WAIT_CURSOR);
        // If a value is invalid, the Update path shows its notice and returns, and the table still
        // opens here.
        bh.actionPerformed(new ActionEvent(this, 0, "Update"));
        new Table_Param(this).start();
        IconUtils.setCursor(this, Frame.DEFAULT_CURSOR);
        enableButtons();
    }

    public void disableButtons() {
        // All six are switched even if Table was not added to the panel, so the two methods always
        // leave the buttons in the same state.
        updateButton.setEnabled(false);
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        tableButton.setEnabled(false);
        refreshButton.setEnabled(false);
        helpButton.setEnabled(false);
    }

    public void enableButtons() {
        updateButton.setEnabled(true);
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        tableButton.setEnabled(true);
        refreshButton.setEnabled(true);
        helpButton.setEnabled(true);
    }

/////////////////////////////////////////////////////////////////////////////
// required-implementation window listeners
/////////////////////////////////////////////////////////////////////////////

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window discards anything still in idVector; nothing is sent.
        dispose();
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Records that its field changed: the first text event adds the shared vals array to idVector
     * and the listener removes itself, so one field is queued at most once per Update.
     */
    class HandleTextChange implements TextListener {
        TextField tf;
        int vals[] = new int[3];

        public HandleTextChange(TextField tf, int i, int j, int type) {
            this.tf = tf;
            vals[0] = i;
            vals[1] = j;
            vals[2] = type;
        }// tf(TextField)

        public void textValueChanged(TextEvent e) {
            idVector.addElement(vals);
            tf.removeTextListener(this);
        }
    }

    /**
     * The Choice version of HandleTextChange: one selection change queues (i, j, type) once and
     * the listener then removes itself.
     */
    class HandleSelectChange implements ItemListener {
        Choice selectSet;
        int vals[] = new int[3];

        public HandleSelectChange(Choice selectSet, int i, int j, int type) {
            this.selectSet = selectSet;
            vals[0] = i;
            vals[1] = j;
            vals[2] = type;
        }

        public void itemStateChanged(ItemEvent e) {
            idVector.addElement(vals);
            selectSet.removeItemListener(this);
        }
    }

    /**
     * On a popup-trigger press it remembers the source field, registers on the menu and shows it
     * at the click; a pick replaces the field's text and that of every extra field.
     */
    static class TextMouseHandler implements MouseListener, ActionListener {
        private TextField tf;
        private TextField extra[] = new TextField[0];
        private PopupMenu p;

        public TextMouseHandler(PopupMenu p) {
            this.p = p;
        }

        public TextMouseHandler(PopupMenu p, TextField[] t) {
            this.p = p;
            extra = t;
        }

        public void mouseReleased(MouseEvent me) {
        }

        public void mouseEntered(MouseEvent me) {
        }

        public void mouseExited(MouseEvent me) {
        }

        public void mouseClicked(MouseEvent me) {
        }

        public void mousePressed(MouseEvent me) {
            if (IconUtils.isPopupMenuClick(me)) {
                me.consume();
                tf = (TextField) me.getSource();
                // Removing before adding keeps a single registration even if a previous popup was
                // dismissed without a pick.
                p.removeActionListener(this);
                p.addActionListener(this);
                p.show((TextField) me.getSource(), me.getX(), me.getY());
            }
        }

        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            tf.setText(s);
            for (int i = 0; i < extra.length; i++) {
                extra[i].setText(s);
            }
            // Unregistering after the pick lets another handler use the same shared menu without
            // this one also reacting.
            p.removeActionListener(this);
        }
    }

// shows string or program
    class ExpressionFieldMouseHandler extends TextMouseHandler {
        /**
         * The editor opened by the last double or triple click; its text is copied back only when
         * the box is accepted.
         */
        DialogBox db;

        public ExpressionFieldMouseHandler(PopupMenu p) {
            super(p);
        }

        /**
         * A double or triple click opens a wide editor whose field has its own copy of the
         * variable menu; a right-click there inserts a variable at the selection, and on OK the
         * edited text is written back to the clicked field.
         */
        public void mouseClicked(MouseEvent me) {
            if (me.getClickCount() > 1 && me.getClickCount() <= 3) {
                me.consume();

                // popup menu for the editor dialog
                PopupMenu dbpm = new PopupMenu();
                ExpressionEditorMouseHandler eemh = new ExpressionEditorMouseHandler(dbpm);

                // A PopupMenu can have only one parent, and varMenu already belongs to this
                // dialog, so the editor needs its own copy.
                clonePopupMenu(dbpm, super.p);    // copy the variable menu

                db = new DialogBox(parent, "Modify String or Expression", "Enter String", 60);
                db.tf.addMouseListener(eemh);
                db.add(dbpm);
                super.tf = (TextField) me.getSource();     // field being edited
                db.tf.setText(super.tf.getText());
                db.pack();
                db.showBox(SCREEN_WIDTH / 4 * 3, db.getSize().height);  // use 3/4 of the screen width
                if (db.returnStatus()) {
                    super.tf.setText(db.tf.getText());  // load back the results of the change
                }
            }
        }

        /**
         * Replaces the selected range with the chosen variable: "a+b" with "b" selected and "X"
         * picked becomes "a+X", with the caret after "X".
         */
        public void actionPerformed(ActionEvent e) {
            String s = super.tf.getText();
            int start = super.tf.getSelectionStart();
            int end = super.tf.getSelectionEnd();
            s = s.substring(0, start) + e.getActionCommand() + s.substring(end, s.length());
            super.tf.setText(s);
            super.tf.setCaretPosition(start + e.getActionCommand().length());
            super.p.removeActionListener(this); // remove the action
        }
    }

    class VariableConversionMouseHandler extends TextMouseHandler {
        VariableConversionMouseHandler(PopupMenu p) {
            super(p);
        }

        /**
         * Same effect as the base handler without extra fields: the chosen conversion replaces the
         * whole text.
         */
        public void actionPerformed(ActionEvent e) {
            super.tf.setText(e.getActionCommand());
            super.p.removeActionListener(this); // remove the action
        }
    } // vcmh handler

    /**
     * Keeps the insert-at-selection pick from ExpressionFieldMouseHandler but turns off its
     * double-click editor, so the editor's own field can't open another editor.
     */
    class ExpressionEditorMouseHandler extends ExpressionFieldMouseHandler {
        ExpressionEditorMouseHandler(PopupMenu p) {
            super(p);
        }

        public void mouseClicked(MouseEvent me) {
        }
    }

    class EnterEscKeyListener implements KeyListener {
        public EnterEscKeyListener() {
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
            // Key code 10 is Enter and 27 is Escape. Enter takes the OK button's own path (bh, or
            // what a subclass put in its place), so pending changes are sent before closing.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {  // enter
                ActionEvent ae = new ActionEvent(this, 0, "OK");
                for (ActionListener l : okButton.getActionListeners())
                    l.actionPerformed(ae);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {  // esc
                // Escape goes straight to bh as Cancel, so pending edits are not sent.
                bh.actionPerformed(new ActionEvent(this, 0, "Cancel"));
            }
        }
    }

    /**
     * bh handles the dialog buttons; each grid button gets its own instances holding its row as
     * index, and any per-button state (io, the selection set Choice) lives in that instance. The
     * key methods do nothing.
     */
    class ButtonHandler implements ActionListener, KeyListener {
        Choice instrChoice, instrOverrideChoice, varSelectionSet;
        Vector selectionSetStringVector;
        InstrOverride io;
        int index = 0;

        public ButtonHandler() {
        }

        public ButtonHandler(int index) {
            this.index = index;
        }

        public void keyReleased(KeyEvent ke) {
        }

        public void keyPressed(KeyEvent ke) {
        }

        public void keyTyped(KeyEvent ke) {
        }

        /**
         * Sets the object's parameters to the chosen index, creates a new component from its
         * properties and puts it at the old index in the container, carrying over stringValue;
         * hmiObject then refers to the new component, so later updates act on it.
         */
        private void updateObject(int i) {
            if (hmiObject != null) {    // if hmi object targeted for updating
                ObjectPlane objectsHome = hmiObject.getContainer();
                int tmpl = objectsHome.getComponentIndex(hmiObject);
                hmiObject.parameters = "" + i;
                Component c = objectsHome.createComponent(hmiObject.getObjectProperties());
                // Removing first and adding at the same index keeps the object's place among its
                // siblings.
                objectsHome.remove(tmpl);
                objectsHome.add(c, tmpl);
                {   // transcribe resource file name
                    String s = hmiObject.stringValue;
                    hmiObject = (ObjectBase) c;
                    hmiObject.stringValue = s;
                    loadResourceGraphic(hmiObject.stringValue);
                }
                objectsHome.hiliteObject(hmiObject, true);
                objectsHome.c = c;
                hmiObject.update();     // update the info
            }
        }

        private void loadResourceGraphic(String urlString) {
            hmiObject.stringValue = urlString; // carry over string or URL
            // The object is recognised by its class name; only resource graphics get setURL, which
            // reloads them from stringValue.
            if (hmiObject.getClass().toString().indexOf("ResourceGraphic") > -1) {
                ObjectResourceGraphic org = (ObjectResourceGraphic) hmiObject;
                if (!urlString.equals("")) {
                    org.stringValue = urlString;    // save the name of the file
                }
                org.setURL();
            }
        }

        /**
         * Dispatches on the action command, which for buttons is their label. Update and OK send
         * one line per queued edit, OK also closes; the other commands open sub-dialogs or rebuild
         * the dialog.
         */
        public void actionPerformed(ActionEvent e) {
            String s = e.getActionCommand();
            Choice selectSet = null;
            TextField tf = null;
            boolean updateVarMenu = false;

            if (s.equalsIgnoreCase("Update") || s.equalsIgnoreCase("OK")) {
                disableButtons();

                StringBuffer buffer = new StringBuffer(1000);
                String buf;

                // A non-numeric entry ends the loop with NumberFormatException. Nothing is sent,
                // idVector keeps its entries, and a notice names the entry while the dialog stays
                // open.
                try {
                    // get the size of the vector
                    for (int i = 0; i < idVector.size(); i++) {
                        //  the coordinates of the field which changed
                        int vals[] = (int[]) idVector.elementAt(i);
                        int x = vals[0];
                        int y = vals[1];

                        // Table_Mode 0 sends sx 0 and the grid row as sy, so an edit in row 2 goes
                        // out as "|0|2"; otherwise x=1, y=3 goes out as sx 2, sy 3.
                        int type = vals[2], sx = x + 1, sy = y;

                        if (Table_Mode == 0) {
                            sx = 0;
                            sy = x;  // alternatively...
                        }

                        // Every case attaches a fresh change listener before reading, so later
                        // edits are queued again. Numeric types send
                        // "sconfig||mode|value|type|sx|sy", and the text types 263 and 264 put the
                        // text in the second field instead.
                        switch (type) {
                        case 0:     // float
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 0));
                            // The text is converted back to float bits, so "1.0" is sent as
                            // 1065353216.
                            buffer.append("sconfig||" + mode + "|" + Float.floatToIntBits(Float.valueOf(tf.getText()).floatValue()) + "|" + 0 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 1:     // date
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 1));
                            buffer.append("sconfig||" + mode + "|" + IconUtils.encodeUSDate(tf.getText(), Main.dateFormat, false) + "|" + 1 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 2:     // time
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 2));
                            buffer.append("sconfig||" + mode + "|" + IconUtils.decodeTime(tf.getText()) + "|" + 2 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 3:    // integer  ...
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 3));
                            buffer.append("sconfig||" + mode + "|" + Integer.parseInt(tf.getText()) + "|" + 3 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 4:     // hex (bottom 24 bits)
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 4));
                            // The trailing "h" added by buildTable is cut off before converting:
                            // "00FF10h" becomes "00FF10".
                            buffer.append("sconfig||" + mode + "|" + IconUtils.HexToLong(tf.getText().substring(0, tf.getText().length() - 1)) + "|" + 4 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 5:     // choice
                            selectSet = (Choice) componentArray[x][y];
                            selectSet.addItemListener(new HandleSelectChange(selectSet, x, y, 5)); //5
                            buffer.append("sconfig||" + mode + "|" + selectSet.getSelectedIndex() + "|" + 5 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            // Lists that begin "Box","LED" or "Help","Picture" also rebuild the
                            // display object for the selected index.
                            if (selectSet.getItemCount() > 1) {
                                if (selectSet.getItem(0).equalsIgnoreCase("Box") &&
                                    selectSet.getItem(1).equalsIgnoreCase("LED")) {
                                    updateObject(selectSet.getSelectedIndex());
                                }
                                if (selectSet.getItem(0).equalsIgnoreCase("Help") &&
                                    selectSet.getItem(1).equalsIgnoreCase("Picture")) {
                                    updateObject(selectSet.getSelectedIndex());
                                }
                            }
                            break;
                        case 7: //  hex (32 bits)
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 7));
                            buffer.append("sconfig||" + mode + "|" + IconUtils.HexToLong(tf.getText().substring(0, tf.getText().length() - 1)) + "|" + 7 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 15:    // IP
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 15));
                            buffer.append("sconfig||" + mode + "|" + IconUtils.IPtoInt(tf.getText()) + "|" + 15 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 263:   // arbitrary, title
                            updateVarMenu = true;
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 263));
                            buffer.append("sconfig|" + tf.getText() + "|" + mode + "||" + 263 + "|" + sx + "|" + sy);
                            buffer.append('\n');
                            break;
                        case 264:   // arbitrary, general
                            tf = (TextField) componentArray[x][y];
                            tf.addTextListener(new HandleTextChange(tf, x, y, 264));
                            buffer.append("sconfig|" + tf.getText() + "|" + mode + "||" + 264 + "|" + sx + "|" + sy);
                            buffer.append('\n');

                            if (hmiObject != null) {   // if hmi object targeted for updating
                                loadResourceGraphic(tf.getText());
                            }
                            break;
                        default:
                            break;
                        }
                    }
                    // send the string
                    if (idVector.size() > 0) {
                        // Trimming drops the final newline, so the batch does not end with an
                        // empty command.
                        buf = buffer.toString().trim();
                        // selectSet is the last Choice read in the loop; in mode 4, "Reset system"
                        // is sent without waiting for a reply and the connection is closed.
                        if (mode == 4 && selectSet != null) {
                            if (selectSet.getSelectedItem().equalsIgnoreCase("Reset system")) {
                                Main.net.send_message(buf, false);
                                Main.net.disconnect("System is resetting...");
                            }
                        }
                        // These commands get a 3 minute timeout, after which the default of 20
                        // seconds is restored.
                        Main.net.setTimeout(180000);   // 3 minute timeout for these instructions
                        Main.net.send_recv_data(buf);
                        Main.net.setTimeout(20000);    // 20 seconds timeout as default
                    }
                    // Cleared only after every line was built and sent; on an invalid value the
                    // queue is kept, so the next Update retries it.
                    idVector.removeAllElements();
                    if (updateVarMenu) {
                        updateVarMenu = false;
                        varMenu.removeAll();
                        // A renamed title can change the variable names, so the menu is reloaded
                        // from a fresh "lvar" reply.
                        IconUtils.getVariableList(Main.net.send_message("lvar", true), varMenu);
                    }
                } catch (NumberFormatException nfe) {
                    // tf is the field being read when the conversion failed, so the notice shows
                    // its text.
                    new DialogBox(parent, "Notice", "Not a valid value: " + tf.getText()).showBox();
                    enableButtons();
                    return;
                }

                enableButtons();
                // Update leaves the dialog open and only OK disposes it; both re-enable the
                // buttons first.
                if (s == "OK") {
                    dispose();
                }
            }

            if (s.equalsIgnoreCase("Cancel")) {
                // Cancel disposes without sending, so queued edits are dropped.
                dispose();
            } else if (s.equalsIgnoreCase("Table")) {   // show the table parameter screen
                startTable(false);
                // else refresh the screen
            } else if (s.equalsIgnoreCase("Refresh")) {
                // Unsent edits are dropped: general mode (or no general parameters) rebuilds a new
                // dialog with the same arguments, while table mode reopens the table instead.
                dispose();
                // redraw the screen
                if (Table_Mode == 0 || lconfig[0] == 0) {
                    new Gen_Param(parent, title, mode, instrFieldPos, helpButton.getActionCommand(), hmiObject).start();
                } else {
                    startTable(false);
                }
            } else if (s.equalsIgnoreCase("Instructions")) {
                Button b = (Button) e.getSource();
                // BitChange splits the stored integer into the two choice indexes given to
                // InstrOverride.
                int configIndex = Integer.parseInt(b.getName());
                IconUtils.BitChange bc = new IconUtils.BitChange(configIndex);

                int instrChoiceIndex = bc.low;
                int instrOverrideChoiceIndex = bc.high;

                // click on a button brings up a program instructions screen
                if (io == null) {
                    // Built once per button handler and reused, so its state carries over between
                    // clicks.
                    io = new InstrOverride(parent, instrChoiceIndex, instrOverrideChoiceIndex, index, b);
                }
                io.start();
            } else if (s.equalsIgnoreCase("Selection Set")) {
                Button b = (Button) e.getSource();
                // The name holds the stored set index, which is used both to preselect the list
                // and to restore it on Cancel.
                int configIndex = Integer.parseInt(b.getName());

                // the selection set choice
                if (varSelectionSet == null) {
                    varSelectionSet = new Choice();
                    selectionSetStringVector = new Vector();
                    // The list is queried once per button handler. "none" is always entry 0, and
                    // each reply line keeps its full text in the vector while the Choice shows the
                    // part between its first character and '}'.
                    String str = Main.net.send_message("lhmis||0", true);
                    varSelectionSet.add("none");
                    selectionSetStringVector.addElement("none");
                    if (!str.equalsIgnoreCase("fail")) {
                        StringTokenizer stkz = new StringTokenizer(str, "\n");
                        while (stkz.hasMoreTokens()) {
                            str = stkz.nextToken();
                            selectionSetStringVector.addElement(str);
                            str = str.substring(1, str.indexOf('}'));
                            varSelectionSet.add(str);
                        }
                        // An index outside the list selects "none".
                        if (configIndex < varSelectionSet.getItemCount() && configIndex >= 0) {
                            varSelectionSet.select(configIndex);
                        } else {
                            varSelectionSet.select(0);
                        }
                    }
                }
                DialogBox db = new DialogBox(parent, "Selection Set");
                Button addButton, editButton, checkButton, clearButton;
                Panel buttonPanel = new Panel(new GridLayout(1, 3, 5, 0)), p;

                addButton = new Button("Add Set");
                editButton = new Button("Edit Set");
                checkButton = new Button("Check Set");
                clearButton = new Button("Delete Set");

                // add the local event listener
                addButton.addActionListener(new VarDisplaySelectionSetHandler(parent, varSelectionSet, selectionSetStringVector, hmiObject));
                editButton.addActionListener(new VarDisplaySelectionSetHandler(parent, varSelectionSet, selectionSetStringVector, hmiObject));
                checkButton.addActionListener(new VarDisplaySelectionSetHandler(parent, varSelectionSet, selectionSetStringVector, hmiObject));
                clearButton.addActionListener(new VarDisplaySelectionSetHandler(parent, varSelectionSet, selectionSetStringVector, hmiObject));

                buttonPanel.add(addButton);
                buttonPanel.add(editButton);
                buttonPanel.add(checkButton);
                buttonPanel.add(clearButton);

                p = new BorderPanel("Select Existing Set");  // a nice border...
                p.setLayout(new BorderLayout(20, 20));
                p.add("North", varSelectionSet); // selects variable selection set, stage two
                p.add("Center", buttonPanel);

                db.add("Center", p);
                db.showBox();

                if (db.returnStatus()) {
                    // communications
                    Main.net.send_message("sconfig||" + mode + "|" + varSelectionSet.getSelectedIndex() + "|" + 9 + "|0|" + index, false);
                    // send the result back to the site that matters
                    b.setName("" + varSelectionSet.getSelectedIndex());
                } else {
                    // Cancel restores the stored selection ("none" for an index outside the list).
                    varSelectionSet.select(configIndex < varSelectionSet.getItemCount() && configIndex >= 0 ? configIndex : 0);
                }
            }

            if (s.equalsIgnoreCase("HMI Window")) {
                // write to the instruction that it is this HMI Window
                targetHMIwindow((Button) e.getSource(), index);
            }

            if (s.equalsIgnoreCase("Configure")) {
                // simple configuration for this object
                EditObjectSetup os = new EditObjectSetup(parent, hmiObject.caption, hmiObject, false);
                os.showBox();
                if (os.returnStatus()) {
                    // upload the caption, colors, size and position to the remote device
                    int colorPackedInt = IconUtils.packObjectProperties(os.getBackgroundInt(), os.getFontSize(), os.getFontColor(), os.getJustification());
                    // BitChange packs width and height, then x and y, into single ints; the border
                    // goes in bit 30 and up of the position word.
                    IconUtils.BitChange bc1 = new IconUtils.BitChange((short) os.getObjectSize().width, (short) os.getObjectSize().height);
                    IconUtils.BitChange bc2 = new IconUtils.BitChange((short) hmiObject.getLocation().x, (short) hmiObject.getLocation().y);

                    // One batch renames the object and sends its packed colours (type 12), size
                    // (type 14) and position with border (type 13) in mode 1, at rows 2, 1 and 0;
                    // the local object is then updated to match.
                    Main.net.send_recv_data("ren|" + os.captionField.getText() + "|1" + '\n' +
                                            "sconfig||1|" + colorPackedInt + "|" + 12 + "|0|2" + '\n' +
                                            "sconfig||1|" + bc1.merge + "|" + 14 + "|0|1" + '\n' +
                                            "sconfig||1|" + (bc2.merge | (os.getBorder() << 30)) + "|" + 13 + "|0|0");
                    hmiObject.setBackground(new Color(os.getBackgroundInt()));
                    hmiObject.caption = os.getTitle();
                    hmiObject.border = os.getBorder();
                    hmiObject.justification = os.getJustification();
                    hmiObject.fontSize = os.getFontSize();
                    hmiObject.fontColor = os.getFontColor();
                    hmiObject.setFont(new Font("TimesRoman", Font.PLAIN, IconUtils.resolveFontSize(os.getFontSize())));
                    hmiObject.setSize(os.getObjectSize().width, os.getObjectSize().height);
                    hmiObject.update();
                    // update the display...
                }
            }

            if (s.equalsIgnoreCase("Variable Object Options")) {
                // Pending edits are sent first through a synthetic Update, so they are not lost
                // while the options dialog is open.
                actionPerformed(new ActionEvent(this, 0, "Update"));
                ObjectVariable ov = (ObjectVariable) hmiObject;
                Button b = (Button) e.getSource();
                String n = b.getName();
                // A name of "42 3" gives properties 42 and pos 3.
                int properties = Integer.parseInt(n.substring(0, n.indexOf(' ')));
                // A display without an options dialog keeps the stored value.
                int editProperties = properties;
                int pos = Integer.parseInt(n.substring(n.indexOf(' ') + 1, n.length()));

                // Box, slider, bar graph, knob and meter each open their own options dialog, which
                // returns the edited value.
                switch (ov.returnVarType()) {
                case 0: {   // box
                    editProperties = new BoxOptions(parent, "Box Options", properties).start();
                    break;
                }
                case 4: {   // slider
                    editProperties = new SliderOptions(parent, "Slider Options", properties).start();
                    break;
                }
                case 5: {   // bar graph
                    editProperties = new BarGraphOptions(parent, "Bar Graph Options", properties).start();
                    break;
                }
                case 6: {   // knob
                    editProperties = new KnobOptions(parent, "Knob Options", properties).start();
                    break;
                }
                case 7: {   // meter
                    editProperties = new MeterOptions(parent, "Meter Options", properties).start();
                    break;
                }
                default:
                    break;
                }
                // A type 16 command is sent only when the value changed, and the new value is
                // stored in the name for the next press.
                if (properties != editProperties) {
                    // up the new value... make this assignment...
                    Main.net.send_message("sconfig||1|" + editProperties + "|" + 16 + "|0" + "|" + pos, false);
                    b.setName(editProperties + " " + pos);
                }

            }
        } // action performed

        /**
         * Lists the modules of the window chosen in the row above this button, preselects the one
         * named by the button (or the first), and on OK sends it as type 267 for this row and
         * stores it in the button's name.
         */
        public void targetHMIwindow(Button b, int index) {   // for Object HMI window
            Choice selectSet = (Choice) componentArray[index - 1][1];
            List module_list = new List(15, false);
            selectSet.getSelectedIndex();
            String buf;
            // The selected index of the row above picks which window's modules the device lists.
            buf = Main.net.send_message("lhmiw||" + selectSet.getSelectedIndex(), true);

            module_list.removeAll();
            boolean selected = false;
            if (!buf.equalsIgnoreCase("fail")) {
                // if there is something to be queried
                StringTokenizer stkz = new StringTokenizer(buf, "\n");
                while (stkz.hasMoreTokens()) {
                    module_list.add(stkz.nextToken());
                    int i = module_list.getItemCount() - 1;
                    if (module_list.getItem(i).equals(b.getName())) {
                        module_list.select(i);
                    }
                }
            } else {
                // When the query fails, "none" is the only entry, and it is what OK sends.
                module_list.add("none");
            }
            // With no name match, the first entry is selected, so getSelectedItem never returns
            // null below.
            if (module_list.getSelectedIndex() < 0) {
                module_list.select(0);
            }
            DialogBox db = new DialogBox(parent, "Select Module", selectSet.getSelectedItem());
            db.add("Center", module_list);
            db.pack();
            db.showBox(250, db.getSize().height);  // 250 pixels wide
            if (db.returnStatus()) {
                // The module name goes in the text field of sconfig, with sx 0 and this row as sy.
                Main.net.send_message("sconfig|" + module_list.getSelectedItem() + "|" + mode + "||" + 267 + "|0|" + index, false);
                b.setName(module_list.getSelectedItem());
            }
        }
    }
}
/////////////////////////////////////////////////////////////////////////////
// End of file
/////////////////////////////////////////////////////////////////////////////
