package icon;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JToggleButton;

/**
 * The program mode main window (Program View): the program listing on the west with its
 * more-instructions panel, the HMI editor of the window being edited in the centre, the lock button
 * and system options on top and the status line below. Menus and buttons go through processRequest.
 */
public class GUI extends Frame implements IconConstants, ActionListener, ItemListener {

	/** Selected means HMI editing is unlocked. Fields are set up before Main.gui is published. */
	JToggleButton lockHMIButton = new JToggleButton("Locked", Main.lockImg);
	Label zOrderLabel = new Label();
	Label receiveLabel = new Label();
	BorderPanel HMIeditBorderPanel = new BorderPanel("HMI");
	List instrField = new List(Main.G_listLength);

	private MoreInstrPanel moreInstrPanel = new MoreInstrPanel(false, false);
	private ObjectPlane objectPlane = new ObjectPlane(false);
	/** Program position of the listing's first line, and whether instructions follow its last. */
	private int firstInstr;
	private boolean moreBelow;
	private Frame fileXferFrame;
	private IconFileDisplayUI fileDisplay;
	private WindowAdapter closer = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			e.getWindow().dispose();
		}
	};

	public GUI() {
		super("Program View");
		Main.gui = this;
		setBackground(Color.lightGray);

		lockHMIButton.setSelectedIcon(Main.unlockImg);
		lockHMIButton.setActionCommand("Toggle Lock");
		lockHMIButton.addActionListener(this);
		Main.systemOptionsChoiceList.addItemListener(this);
		Panel top = new Panel(new FlowLayout(FlowLayout.LEFT));
		top.add(lockHMIButton);
		top.add(new Label("System Options"));
		top.add(Main.systemOptionsChoiceList);

		// paging: moving the selection past either end of the listing shows the next lines
		instrField.addActionListener(this);
		instrField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int i = instrField.getSelectedIndex();
				if (e.getKeyCode() == KeyEvent.VK_UP && i == 0 && firstInstr > 0) {
					e.consume();
					showInstr(firstInstr - 1);
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN && i == instrField.getItemCount() - 1 && moreBelow) {
					e.consume();
					showInstr(firstInstr + i + 1);
				}
			}
		});
		Panel buttons = new Panel(new GridLayout(2, 2));
		String[] b = { "Edit Instruction", "Insert Instruction", "Step", "Inspect Variables" };
		for (int i = 0; i < b.length; i++) {
			Button button = new Button(b[i]);
			button.addActionListener(this);
			buttons.add(button);
		}
		BorderPanel program = new BorderPanel("Program");
		program.setPreferredSize(new Dimension(480, 0));
		program.add("Center", instrField);
		program.add("East", moreInstrPanel);
		program.add("South", buttons);

		Panel status = new Panel(new GridLayout(1, 3));
		status.add(new Label("HMI object index:", Label.RIGHT));
		status.add(zOrderLabel);
		status.add(receiveLabel);

		HMIeditBorderPanel.setLayout(null);
		add("North", top);
		add("West", program);
		add("Center", HMIeditBorderPanel);
		add("South", status);

		MenuBar mb = new MenuBar();
		Menu m = new Menu("File");
		item(m, "Save Workspace", "Save Workspace", this);
		item(m, "Program Listing", "Program Listing", this);
		m.addSeparator();
		item(m, "File Transfer", "File Transfer", this);
		item(m, "File Display", "File Display", this);
		m.addSeparator();
		item(m, "Exit", "Exit", this);
		mb.add(m);
		m = new Menu("HMI");
		item(m, "Instruction Override", "Instruction Override", objectPlane);
		mb.add(m);
		m = new Menu("Options");
		item(m, "Web Browser", "Web Browser", this);
		mb.add(m);
		m = new Menu("Help");
		item(m, "Program Instructions", "helpprograminstructions.htm", Main.programApp);
		item(m, "Debugging", "helpprogramdebug.htm", Main.programApp);
		item(m, "HMI Objects", "helphmiobj.htm", Main.programApp);
		mb.setHelpMenu(m);
		setMenuBar(mb);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.disconnectFromServer(false);
			}
		});

		showInstr(0);
		startHMIeditor();
		setSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		setLocation(0, 0);
		setVisible(true);
	}

	private static void item(Menu m, String label, String command, ActionListener l) {
		MenuItem mi = new MenuItem(label);
		mi.setActionCommand(command);
		mi.addActionListener(l);
		m.add(mi);
	}

	public void actionPerformed(ActionEvent e) {
		// a double click in the listing edits the instruction
		processRequest(e.getSource() == instrField ? "Edit Instruction" : e.getActionCommand());
	}

	/** A system option chosen: select its record (gpos), edit it in Gen_Param mode 4, then show "Please Select" again. */
	public void itemStateChanged(ItemEvent e) {
		Choice c = Main.systemOptionsChoiceList;
		if (c.getSelectedIndex() > 0) {
			Main.net.send_message("gpos||" + (c.getSelectedIndex() - 1), true);
			new Gen_Param(this, c.getSelectedItem(), 4, 0, "helpprograminstructions.htm", null).start();
			c.select(0);
		}
	}

	void processRequest(String request) {
		if (request.equals("Toggle Lock")) {
			// the button is already flipped (by a click or by ObjectPlane)
			lockHMIButton.setText(lockHMIButton.isSelected() ? "Unlocked" : "Locked");
			objectPlane.lockItem.setState(!lockHMIButton.isSelected());
		} else if (request.equals("Step")) {
			String rx = Main.net.send_message("step", true);
			if (!rx.equals("fail"))
				showInstr(Integer.parseInt(rx));
		} else if (request.equals("Inspect Variables")) {
			new InspectVarTable(this, "Inspect Variables", Main.net.send_message("livar", true), InspectVarTable.NORMAL_MODE, true);
		} else if (request.equals("Edit Instruction")) {
			int i = instrField.getSelectedIndex();
			if (i < 0)
				return;
			String heading = instrField.getItem(i).trim();
			new Gen_Param(this, heading, 0, firstInstr + i, "helpprograminstructions.htm", null).start();
			showInstr(firstInstr + i);
			// the HMI Window instruction names the window the editor edits
			if (heading.startsWith("HMI Window"))
				startHMIeditor();
		} else if (request.equals("Insert Instruction")) {
			insertInstruction();
		} else if (request.equals("Save Workspace")) {
			save(this);
		} else if (request.equals("Program Listing")) {
			programListing();
		} else if (request.equals("File Transfer")) {
			if (fileXferFrame == null || !fileXferFrame.isDisplayable()) {
				// FileXferUI's captions are white, so it sits on a dark frame
				fileXferFrame = new Frame(Main.DISTR_ICON_NAME + " File Transfer");
				fileXferFrame.setBackground(Color.gray);
				fileXferFrame.add(new FileXferUI());
				fileXferFrame.addWindowListener(closer);
				fileXferFrame.setSize(640, 480);
				fileXferFrame.setLocation((SCREEN_WIDTH - 640) / 2, (SCREEN_HEIGHT - 480) / 2);
			}
			fileXferFrame.setVisible(true);
			fileXferFrame.toFront();
		} else if (request.equals("File Display")) {
			// its Close button calls the window listener registered here
			fileDisplay = new IconFileDisplayUI(this);
			fileDisplay.addWindowListener(closer);
		} else if (request.equals("Web Browser")) {
			chooseBrowser();
		} else if (request.equals("Exit")) {
			Main.disconnectFromServer(false);
		}
	}

	/** Shows the page of the listing that holds program position pos and selects it. */
	private void showInstr(int pos) {
		if (pos < firstInstr || pos >= firstInstr + instrField.getItemCount() || instrField.getItemCount() == 0)
			firstInstr = pos / Main.G_listLength * Main.G_listLength;
		// pos||first-1 is "before" the first line; each lnxt answers the next heading, "fail" after the last
		StringBuffer cmd = new StringBuffer("pos||" + (firstInstr - 1));
		for (int i = 0; i <= Main.G_listLength; i++)
			cmd.append("\nlnxt");
		StringTokenizer messages = Main.net.send_recv_data(cmd.toString());
		messages.nextToken();
		instrField.removeAll();
		moreBelow = false;
		while (messages.hasMoreTokens()) {
			String s = messages.nextToken();
			if (s.equals("fail"))
				break;
			if (instrField.getItemCount() == Main.G_listLength)
				moreBelow = true;
			else
				instrField.add(s);
		}
		moreInstrPanel.moreAbove(firstInstr > 0);
		moreInstrPanel.moreBelow(moreBelow);
		if (pos - firstInstr < instrField.getItemCount())
			instrField.select(pos - firstInstr);
	}

	/** The insert dialog: instruction type and, for types with a table, its size; inserted at the selected line. */
	private void insertInstruction() {
		DialogBox db = new DialogBox(this, "Insert Instruction", "Instruction type");
		Label tableLabel = new Label();
		TextField tf = new TextField(10);
		tf.addKeyListener(db.eekl);
		InstrChoiceHandler handler = new InstrChoiceHandler(tableLabel, tf, Main.instrChoiceList, Main.instrDescriptions, db);
		Panel p = new Panel(new GridLayout(3, 1));
		p.add(Main.instrChoiceList);
		p.add(tableLabel);
		p.add(tf);
		db.add("Center", p);
		Main.instrChoiceList.addItemListener(handler);
		handler.itemStateChanged(null);
		db.showBox();
		Main.instrChoiceList.removeItemListener(handler);
		if (db.returnStatus()) {
			int pos = firstInstr + Math.max(instrField.getSelectedIndex(), 0);
			StringTokenizer messages = Main.net.send_recv_data("pos||" + (pos - 1) + "\ninsert||0|"
					+ Main.instrList.indexOf(Main.instrChoiceList.getSelectedItem()) + "|" + (tf.isVisible() ? tf.getText() : "0"));
			messages.nextToken();
			if (!messages.nextToken().equals("fail"))
				showInstr(pos);
		}
	}

	/** The whole program as HTML (Gen_Param.recvGenParams from the first instruction on), opened in the browser. */
	private void programListing() {
		StringTokenizer messages = Main.net.send_recv_data("pos||-1\nlnxt");
		messages.nextToken();
		String heading = messages.nextToken().trim();
		StringBuffer html = new StringBuffer("<html><head><title>" + getTitle() + "</title></head><body>\r\n");
		if (!heading.equals("fail")) {
			if (heading.indexOf("Module Loop") > -1)
				html.append("<p><h3>" + heading + "</h3>\r\n");
			else
				html.append("<p><b>" + heading + "</b><br>\r\n");
			Gen_Param gp = new Gen_Param(this);
			do
				html.append(gp.recvGenParams());
			while (!gp.isRecvInstrDone());
			gp.dispose();
		}
		html.append("</body></html>\r\n");
		String filePath = System.getProperty("user.home") + System.getProperty("file.separator") + "program.html";
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			out.write(html.toString().getBytes());
			out.close();
			BareBonesBrowserLaunch.openURL(filePath);
		} catch (IOException ie) {
			new DialogBox(this, "File Error", ie.toString()).showBox();
		}
	}

	/** Main's browser choice: the four names Main.itemStateChanged knows fill browserTF; OK makes it the browser. */
	private void chooseBrowser() {
		DialogBox db = new DialogBox(this, "Web Browser", "Browser for help pages");
		Choice c = new Choice();
		c.add("Internet Explorer");
		c.add("Netscape");
		c.add("Opera");
		c.add("Mozilla Firefox");
		c.addItemListener(Main.programApp);
		Main.programApp.browserTF.setText(Main.browserPath);
		Main.programApp.browserTF.setColumns(30);
		Main.programApp.browserTF.addKeyListener(db.eekl);
		Panel p = new Panel(new GridLayout(2, 1));
		p.add(c);
		p.add(Main.programApp.browserTF);
		db.add("Center", p);
		db.showBox();
		Main.programApp.browserTF.removeKeyListener(db.eekl);
		if (db.returnStatus()) {
			Main.browserPath = Main.programApp.browserTF.getText().trim();
			// the server chooser writes serverlist.txt with the "web browser=" line
			if (Main.programApp.serverConnectFrame != null)
				Main.programApp.serverConnectFrame.actionPerformed(new ActionEvent(this, 0, "Web Browser"));
		}
	}

	/** Reloads the HMI editor on the window being edited and puts it back in its panel. */
	private void startHMIeditor() {
		objectPlane.start();
		// start() locks the editor, so the button shows locked too
		lockHMIButton.setSelected(false);
		processRequest("Toggle Lock");
		attachHMIWindow();
	}

	/** Saves the workspace on the server under a name; the title then shows it. */
	void save(Frame parent) {
		DialogBox db = new DialogBox(parent, "Save Workspace", "Workspace name", 30);
		db.tf.setText(Main.programName.equals("none") ? "" : Main.programName);
		db.showBox();
		if (db.returnStatus() && !Main.net.send_message("save|" + db.tf.getText(), true).equals("fail")) {
			Main.programName = db.tf.getText();
			setTitle("Program View - editing " + Main.programName);
		}
	}

	/** Puts the HMI editor (back) into HMIeditBorderPanel, captioned with its window's title. */
	void attachHMIWindow() {
		HMIeditBorderPanel.add(objectPlane);
		objectPlane.setLocation(HMIeditBorderPanel.getInsets().left, HMIeditBorderPanel.getInsets().top);
		HMIeditBorderPanel.setCaption(objectPlane.exf.getTitle(), HMIeditBorderPanel.getCaptionPosition());
		validate();
		objectPlane.requestFocus();
	}

	/** Closes what the window opened; sends nothing that waits for a reply. */
	void stopGUI() {
		if (fileXferFrame != null)
			fileXferFrame.dispose();
		if (fileDisplay != null)
			fileDisplay.dispose();
		if (objectPlane.exf != null)
			objectPlane.exf.dispose();
		dispose();
	}
}
