/*
 * Runs a client for a remote server. It takes optional command-line connection arguments or lets
 * the user pick a server from a saved list. It authenticates with a password and a hex key through
 * a two-step challenge exchange, then opens a program-editing view or a run view, depending on the
 * mode the server reports. Shared state lives in static fields read by other classes, and
 * programApp points at the current instance so inner frames and static methods can reach it. Calls
 * go init, then start (connect and query activity), then login; a keep-alive thread then pings the
 * server every 30 seconds until stop clears it.
 */
package icon;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;

public class Main extends Frame implements Runnable, IconConstants,
		ActionListener, KeyListener, ItemListener {

	/**
	 * Filled in getGlobalParameters from the first section of the init reply; instrList holds the
	 * names and instrDescriptions the descriptions, appended pairwise so equal indexes belong
	 * together.
	 */
	public static Choice instrChoiceList;
	public static Vector instrList;
	public static Vector instrDescriptions;

	public static Choice objectChoiceList;
	public static Vector objectDescriptions;

	/**
	 * Filled from the third section of the init reply; its descriptions go into
	 * systemOptionsDescriptions.
	 */
	public static Choice genOptionsChoiceListNOTUSED;
	public static Vector systemOptionsDescriptions;

	/**
	 * Starts with a "Please Select" entry, so the server's options begin at index 1.
	 */
	public static Choice systemOptionsChoiceList;

	public static Network net;
	public static URL hRef;
	/**
	 * Held in milliseconds; getGlobalParameters and getSystemInfo both finish by setting it to
	 * 1000.
	 */
	public static int updateVariableDelay;
	public static AppletContext appletContext;
	/**
	 * Both getGlobalParameters and getGridSnapSize raise any value below 1 to 1.
	 */
	public static int gridSnapSize;
	public static String URLforHelp;
	/**
	 * Empty means no external browser is set; filled from a "web browser=" line of the server file
	 * and reset to empty when launching it fails with an I/O error.
	 */
	public static String browserPath = "";
	public static HMIrun control;
	public static int G_listLength;
	public static GUI gui;
	/**
	 * Set to 2 for program mode and 3 for run mode, before the keep-alive thread starts.
	 */
	public static int icon_mode;

	public static String programName;

	public static String siteName;

	/**
	 * Stays 0 unless the server's configuration sends a trailing date-format field.
	 */
	public static int dateFormat = 0;

	/**
	 * Cleared in init when os.name lacks "windows"; itemStateChanged uses it to choose between
	 * full install paths and bare commands.
	 */
	public static boolean isWindowsOS = true;

	public static boolean isZaurusPDA = false;

	/**
	 * Set by '@' lines in the server file or by the chooser's logCB checkbox when Connect! runs;
	 * once true it is not cleared here.
	 */
	public static boolean log_network_communication = false;

	public static boolean log_network_communication_and_append = false;

	public static ImageIcon lockImg;
	public static ImageIcon unlockImg;

	public static AudioClip audioClip;

	public static String DISTR_ICON_NAME;
	public static String DISTR_CAPTION;

	/**
	 * Set in the constructor from the superclass name; it selects the application branches (window
	 * titles, the chooser, exiting) over the applet ones.
	 */
	public static boolean IM_AN_APPLICATION = false;

	/**
	 * Holds the two status lines and is handed to the login panel, which lays it out.
	 */
	private Panel statusLabel = new Panel(new BorderLayout());

	private Label statusLine1 = new Label();
	private Label statusLine2 = new Label();

	public static LoginScreenPanel loginScreenPanel;

	public TextField browserTF = new TextField();

	ServerConnectFrame serverConnectFrame = null;

	/**
	 * run loops only while this equals its own thread, so setting it to null ends the loop after
	 * the current sleep.
	 */
	private volatile Thread keepAliveThread;

	/**
	 * The most recent Main; inner listeners and static methods such as disconnectFromServer reach
	 * the live instance through it.
	 */
	public static Main programApp;

	/**
	 * Null unless exactly four arguments were given; it then holds ip, port, password and key, and
	 * the program skips both frames and exits on stop or on a failed login.
	 */
	public static String[] userArgs = null;

	/**
	 * With four arguments the port is checked by parsing it and stored back as text, so "0080"
	 * becomes "80", and a non-numeric port exits silently. Any other non-zero count prints the
	 * usage and exits. No arguments leads to the server chooser.
	 */
	public static void main(String[] args) {
		if (args.length == 4) {
			userArgs = new String[4];

			userArgs[0] = args[0];
			try {
				userArgs[1] = "" + Integer.parseInt(args[1]);
			} catch (NumberFormatException nfe) {
				userArgs = null;
				System.exit(0);
			}
			userArgs[2] = args[2];
			userArgs[3] = args[3];
		} else if (args.length > 0) {
			System.out.println("Usage: <ip> <port> <password> <encryption key>");
			System.exit(0);
		}

		new Main();
	} // main ()

	public Main() {
		programApp = this;
		// Main extends Frame, so getSuperclass gives java.awt.Frame, whose name contains "Frame",
		// and this branch runs when Main itself is constructed.
		if (this.getClass().getSuperclass().toString().indexOf("Frame") > -1) {
			IM_AN_APPLICATION = true;

			if (userArgs == null) {
				// The chooser shows itself; init and start wait until its Connect! action reaches
				// actionPerformed.
				serverConnectFrame = new ServerConnectFrame();
			} else {
				init();
				start();
				login();
			}
		}

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Recreates the shared lists and choices on each call. Connect! runs init again, and the
	 * window-closing handler builds a fresh Main; getGlobalParameters only appends, so reused
	 * lists would keep earlier entries.
	 */
	public void init() {
		instrChoiceList = new Choice();
		instrList = new Vector();
		instrDescriptions = new Vector();
		objectChoiceList = new Choice();
		objectDescriptions = new Vector();
		genOptionsChoiceListNOTUSED = new Choice();
		systemOptionsDescriptions = new Vector();
		systemOptionsChoiceList = new Choice();
		URLforHelp = null;
		control = null;
		gui = null;
		keepAliveThread = null;

		// check operating system type
		String s = System.getProperty("os.name").toLowerCase();
		if (s.indexOf("windows") < 0)
			isWindowsOS = false;

		// check screen size to detect PDA format
		if (SCREEN_WIDTH <= 236 && SCREEN_HEIGHT <= 280)
			isZaurusPDA = true;

		// Element 0 is the distributor name and element 1 the caption; getDistributorCaption
		// supplies defaults when dist.txt is missing.
		String[] distInfo = getDistributorCaption();
		DISTR_ICON_NAME = distInfo[0];
		DISTR_CAPTION = distInfo[1];

		setLayout(new BorderLayout());

		// Only chooser-based sessions get this handler; closing the window disconnects and builds
		// a new Main, whose constructor shows a new chooser because userArgs is still null.
		if (IM_AN_APPLICATION && userArgs == null) {
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();

					// new Main object if using ServerConnect
					if (net != null) {
						net.send_message("Disconnect /", false);
						net.close();
					}

					new Main();
				}
			});
		}

		// Any exception here is printed and ignored; images already loaded stay set, and
		// createImageIcon returns null for a missing file.
		try {
			URL soundFile = getClass().getResource("resource/alarm.wav");
			lockImg = createImageIcon("resource/lock.gif");
			unlockImg = createImageIcon("resource/unlock.gif");
			audioClip = Applet.newAudioClip(soundFile);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// With command-line arguments no login panel is built, because the constructor calls login
		// directly after start.
		if (userArgs == null) {
			setupLoginScreen();
		}
	}

	/**
	 * Resolves the path relative to this class's package and returns null, with a message on
	 * standard error, when the resource is absent.
	 */
	protected ImageIcon createImageIcon(String path) {
		java.net.URL imgURL = getClass().getResource(path);

		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	public String getHost() {
		if (IM_AN_APPLICATION) {
			if (userArgs == null)
				return serverConnectFrame.getHost();
			else {
				return "http://" + userArgs[0] + ":" + userArgs[1];
			}
		} else {
			Applet applet = (Applet) (Object) this;
			return applet.getDocumentBase().toString();
		}
	}

	/**
	 * Builds the URL, opens the Network and sends the "JavaNOW! /" greeting. Only the interactive
	 * path then enables the login panel and asks the server which users are active.
	 */
	public void start() {
		String host = getHost();

		try {
			statusLine1.setText("Connecting...");

			hRef = new URL(host);
			makeConnection(hRef);

			// An application without a connection goes through stop(true), which keeps the window
			// open with login disabled, or exits when command-line arguments were given.
			if (!net.connected()) {
				if (IM_AN_APPLICATION)
					disconnectFromServer(true);
				else
					programApp.stop(false);
				return;
			}

			if (IM_AN_APPLICATION) {
				setTitle("Connected to " + hRef.toString());
			}

			net.send_message("JavaNOW! /", true);

			statusLine1.setText("Connected!");
		} catch (MalformedURLException e) {
			programApp.stop(true);
		}

		if (userArgs == null) {
			loginScreenPanel.enableLogin();
			getSiteActivity();
		}
	}

	/**
	 * Tears down in order: keep-alive flag cleared, GUI stopped, run view emptied, then a
	 * disconnect message sent before the socket is closed. Command-line sessions always exit. An
	 * application with startOver true keeps its window with login disabled, and with false it
	 * exits; an applet shows the reload hint.
	 */
	public void stop(boolean startOver) {
		statusLine1.setForeground(Color.black);
		statusLine2.setForeground(Color.black);
		statusLine1.setText("Disconnected");

		stopKeepAliveThread();

		if (gui != null)
			gui.stopGUI();

		if (control != null)
			control.removeAll();

		if (net != null) {
			// send disconnect message to server before closing
			net.send_message("Disconnect /", false);
			net.close();
			// Nulling net lets the keep-alive loop, which copies net before use, skip sending on a
			// closed connection.
			net = null;
		}

		if (userArgs != null) {
			System.exit(0);
		}

		if (IM_AN_APPLICATION) {
			if (startOver)// true for server connection problem
			{
				setTitle("A network error occurred");
				loginScreenPanel.disableLogin();
			} else
				System.exit(0);
		} else {
			loginScreenPanel.disableLogin();
			statusLine1.setText("Applet Stopped");
			statusLine2.setText("Reload page to login");
		}
	}

	public void destroy() {
	} // currently unused

	/**
	 * Keeps the frame's own top and bottom insets but forces 10-pixel left and right margins.
	 */
	public Insets getInsets() {
		return new Insets(super.getInsets().top, 10, super.getInsets().bottom,
				10);
	}

	public void setupLoginScreen() {
		int w = 400;
		int h = 190;

		Panel p = new Panel(new GridLayout(2, 1));

		p.add(statusLine1);
		p.add(statusLine2);
		statusLabel.add("North", p);

		loginScreenPanel = new LoginScreenPanel(statusLabel, w, h);

		loginScreenPanel.addKeyListener(this);
		loginScreenPanel.addActionListener(this);

		setBackground(Color.lightGray);
		add("Center", loginScreenPanel);
		loginScreenPanel.requestFocus();
		// The window is 20 pixels wider and 40 taller than the panel; on a 1024-wide screen the
		// 420-wide window is placed at x = (1024 - 420) / 2 = 302.
		setSize(w + 20, h + 40);

		if (IM_AN_APPLICATION)
			setLocation((SCREEN_WIDTH - getSize().width) / 2,
					(SCREEN_HEIGHT - getSize().height) / 2);

		setVisible(true);
	}

	/**
	 * getGlobalParameters must run before the title is chosen, because it sets programName. When
	 * the server sends no name, programName is "" and the title reads "editing " with nothing
	 * after it; "none" marks an unsaved workspace.
	 */
	private void startProgramMode() {
		statusLine1.setText("Loading program variables...");

		// set mode to program
		icon_mode = 2;
		startKeepAliveThread();
		getGlobalParameters();

		statusLine1.setText("Loading program environment...");

		gui = new GUI();

		// display current working file name in title bar
		if (programName.equals("none"))
			gui.setTitle("Program View - current workspace not saved");
		else
			gui.setTitle("Program View - editing " + programName);

		statusLine1.setText("Program loaded");
		statusLine2.setText("Reload page to login");
	}

	/**
	 * Loads configuration through getSystemInfo(null) before the run view is created and started.
	 */
	private void startHMIrunMode() {
		statusLine1.setText("Run Mode");
		statusLine2.setText("Reload page to login");

		// set mode to run
		icon_mode = 3;
		startKeepAliveThread();
		getSystemInfo(null);

		// prepare run page
		control = new HMIrun();
		control.start();
	}

	private void makeConnection(URL hRef) {
		if (IM_AN_APPLICATION) {
			setTitle("Establishing connection");

		}

		if (userArgs == null)
			net = new Network(hRef.getHost(), hRef.getPort());
		else
			net = new Network(userArgs[0], Integer.parseInt(userArgs[1]));
	}

	/**
	 * Splits the "init" reply into five sections. The first three alternate names and descriptions
	 * separated by '|' or newline, so "a|desc a\nb|desc b" gives names a and b; each of these
	 * sections needs an even number of fields, or nextToken throws. The fourth section holds one
	 * option per line. The fifth holds list length, help URL, refresh seconds, grid size and then
	 * optional program name, site name and date format.
	 */
	public void getGlobalParameters() {
		StringTokenizer messages = net.send_recv_data("init");

		// set up list of HMI functions for GUI
		StringTokenizer stk = new StringTokenizer(messages.nextToken(), "|\n");
		while (stk.hasMoreTokens()) {
			instrList.addElement(stk.nextToken());
			instrDescriptions.addElement(stk.nextToken());
		}

		// set up list of HMI Objects for GUI
		String rx = messages.nextToken();
		stk = new StringTokenizer(rx, "|\n");
		while (stk.hasMoreTokens()) {
			objectChoiceList.add(stk.nextToken());
			objectDescriptions.addElement(stk.nextToken());
		}
		objectChoiceList.select(0);

		// NOT using variable submenus (just using system options menu)
		rx = messages.nextToken();
		stk = new StringTokenizer(rx, "|\n");
		while (stk.hasMoreTokens()) {
			genOptionsChoiceListNOTUSED.add(stk.nextToken());
			systemOptionsDescriptions.addElement(stk.nextToken());
		}
		genOptionsChoiceListNOTUSED.select(0);

		// set up list of HMI System Options for GUI
		rx = messages.nextToken();
		stk = new StringTokenizer(rx, "\n");
		systemOptionsChoiceList.add("Please Select");
		while (stk.hasMoreTokens())
			systemOptionsChoiceList.add(stk.nextToken());
		systemOptionsChoiceList.select(0);

		// set up global vars for HMI
		rx = messages.nextToken();
		stk = new StringTokenizer(rx, "\n");
		G_listLength = Integer.parseInt(stk.nextToken());

		URLforHelp = stk.nextToken();

		// convert to milliseconds
		updateVariableDelay = 1000 * Integer.parseInt(stk.nextToken());

		gridSnapSize = Integer.parseInt(stk.nextToken());

		if (stk.hasMoreTokens())
			programName = stk.nextToken();
		else
			programName = "";

		if (stk.hasMoreTokens())
			siteName = stk.nextToken();
		else
			siteName = "";

		// format of expected date in ICON
		if (stk.hasMoreTokens())
			dateFormat = Integer.parseInt(stk.nextToken());

		if (URLforHelp.equalsIgnoreCase("none"))
			URLforHelp = "http://" + net.getHost() + ":" + net.getPort() + "/";

		// artificial limit on refresh speed
		updateVariableDelay = 1000;

		if (updateVariableDelay < 1)
			updateVariableDelay = 134217727;

		if (gridSnapSize < 1)
			gridSnapSize = 1;

		// instrChoiceList is filled only inside IconUtils.sort, so the select(0) below must follow
		// this call.
		IconUtils.sort(instrList, instrChoiceList, instrDescriptions);

		// select first variable in list
		instrChoiceList.select(0);
	}

	/**
	 * Parses a configuration reply given by the caller, or fetches one itself; in that case the
	 * first reply token (the position answer) is discarded. Calling nextToken with a delimiter
	 * changes the tokenizer's delimiters for every later call, so the plain nextToken calls below
	 * each skip a whole line.
	 */
	public static void getSystemInfo(String rx) {
		// request system configuration when none is given
		if (rx == null) {
			StringTokenizer messages = net
					.send_recv_data("gpos||0\ngconfig||4|0");
			messages.nextToken();
			rx = messages.nextToken();
		}

		StringTokenizer stk = new StringTokenizer(rx, "|");

		URLforHelp = stk.nextToken();

		stk.nextToken("\n");

		// convert refresh rate to milliseconds
		updateVariableDelay = 1000 * Integer.parseInt(stk.nextToken("|").trim());

		// artificial limit on refresh speed
		updateVariableDelay = 1000;

		// skip unused configuration fields
		stk.nextToken("\n");
		stk.nextToken();
		stk.nextToken();
		stk.nextToken();
		stk.nextToken();

		// The same trim strips the newline left in front of the site name after the delimiter
		// changes back to '|'.
		siteName = stk.nextToken("|").trim();
		stk.nextToken("\n");

		// format of expected date in ICON
		if (stk.hasMoreTokens())
			dateFormat = Integer.parseInt(stk.nextToken("|").trim());

		if (URLforHelp.equalsIgnoreCase("none"))
			URLforHelp = "http://" + net.getHost() + ":" + net.getPort() + "/";

		if (updateVariableDelay == 0)
			updateVariableDelay = 134217727;
	}

	/**
	 * Requests the grid setting, drops the first reply token and parses the first '|' field of the
	 * second, raising values below 1 to 1.
	 */
	public static void getGridSnapSize() {
		StringTokenizer messages;
		messages = net.send_recv_data("gpos||1\ngconfig||4");

		messages.nextToken();
		String rx = messages.nextToken();
		StringTokenizer stk = new StringTokenizer(rx, "|");

		gridSnapSize = Integer.parseInt(stk.nextToken());

		if (gridSnapSize < 1)
			gridSnapSize = 1;
	}

	// get mode (prog or hmi)
	private void getSiteActivity() {
		if (net == null) {
			programApp.stop(true);
			return;
		}

		// The reply's first line is the active mode ("prog", "hmi" or anything else) and its
		// second line is the server version shown on the login panel.
		String rx = net.send_message("users", true);
		StringTokenizer stk = new StringTokenizer(rx, "\n");
		rx = stk.nextToken();

		loginScreenPanel.setICONversion(stk.nextToken());

		loginScreenPanel.setHMIversion("0.853 10/06/10");

		String pass = "";
		String key = "";
		String rememberPassword = "";

		// get password and key ready to set GUI
		if (IM_AN_APPLICATION) {
			// Element 2 is the stored show-password flag; it is null when the chooser lists no
			// servers.
			String[] info = serverConnectFrame.getPass();

			pass = info[0];
			key = info[1];
			rememberPassword = info[2]; // showPassword
		}

		boolean showPassword = false;
		try {
			// new Boolean yields true only for "true" in any letter case, so an empty or null flag
			// leaves the box unchecked and the fields blank.
			showPassword = (new Boolean(rememberPassword)).booleanValue();
			loginScreenPanel.rememberCB.setState(showPassword);
		} catch (java.lang.NumberFormatException e) {
		}

		// A connected program user blocks login entirely; HMI users only trigger a warning that
		// program mode drops them.
		if (rx.equals("prog")) {
			loginScreenPanel.disableLogin();
			statusLine1.setForeground(Color.red);
			statusLine1.setText("Program User Connected");
			statusLine2.setText("Reconnect later");
		} else if (rx.compareTo("hmi") == 0) {
			statusLine1.setText("HMI User(s) Connected");
			statusLine2.setText("Program mode drops all users");
			statusLine2.setForeground(Color.red);

			if (showPassword) {
				loginScreenPanel.passwordTF.setText(pass);
				loginScreenPanel.keyTF.setText(key);
			}
		} else {
			statusLine1.setText("No Users Connected");
			statusLine1.setForeground(new Color(0x339900));

			if (showPassword) {
				loginScreenPanel.passwordTF.setText(pass);
				loginScreenPanel.keyTF.setText(key);
			}
		}
	}

	/**
	 * Static route for other classes to stop the running instance.
	 */
	public static void disconnectFromServer(boolean startOver) {
		programApp.stop(startOver);
	}

	/**
	 * Compares identity with keepAliveThread so that nulling the field ends the loop; the sleep is
	 * not interrupted, so the thread can live up to 30 seconds after stop.
	 */
	public void run() {
		Thread me = Thread.currentThread();
		while (me == keepAliveThread) {
			// stop() may null the network between the check above and the send
			Network n = net;
			if (n != null)
				n.send_message("alive", true);

			try {
				me.sleep(30000); // 30 seconds
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Creates a thread only when none is set, so repeated mode starts do not add extra pingers.
	 */
	public void startKeepAliveThread() {
		if (keepAliveThread == null) {
			keepAliveThread = new Thread(this);
			keepAliveThread.start();
		}
	}

	public void stopKeepAliveThread() {
		keepAliveThread = null;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			login();
		}
	}

	/**
	 * Sends the password encrypted with a fixed key as "mvar|". Unless the server answers "fail",
	 * its challenge is reverted, encrypted with the user's key, raised one code per character,
	 * encrypted again, converted and sent as "auth|". The final answer is the user mode or "fail".
	 */
	public void login() {
		// log into server
		statusLine1.setForeground(Color.black);
		statusLine2.setForeground(Color.black);
		statusLine1.setText("Verifying password...");
		statusLine2.setText("");

		String pass;
		long key;

		if (userArgs == null) {
			pass = loginScreenPanel.getPassword();
			key = IconUtils.HexToLong(loginScreenPanel.getKey());
		} else {
			pass = userArgs[2];
			key = IconUtils.HexToLong(userArgs[3]);
		}

		// challenge/response authentication
		pass = Encryption.encrypt(pass, 0x12345678L, 63029L);
		pass = Encryption.convert(pass);

		String rx = net.send_message("mvar|" + pass, true);

		if (!rx.equals("fail")) {
			rx = Encryption.revert(rx);

			rx = Encryption.encrypt(rx, key, 63029L);

			// - increase each character by 1
			char[] req_string = new char[16];
			rx.getChars(0, rx.length(), req_string, 0);
			for (int i = 0; i < rx.length(); i++)
				req_string[i]++;

			// - encrypt new character array
			rx = Encryption.encrypt(new String(req_string), key, 63029L);
			rx = Encryption.convert(rx);

			// server responds with the user mode
			rx = net.send_message("auth|" + rx, true);
		}

		// A command-line session exits in stop(false) before any panel is touched. Otherwise the
		// error shows for 1.5 seconds on the calling thread; an application then reconnects
		// through start, and an applet stops with startOver true.
		if (rx == null || rx.equals("fail")) {
			if (userArgs != null)
				stop(false);

			loginScreenPanel.clearPassword();
			loginScreenPanel.requestFocus();

			statusLine1.setForeground(Color.red);
			statusLine1.setText("Invalid password");
			statusLine2.setText("Not logged in");

			try {
				// wait 1.5 seconds
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}

			statusLine1.setForeground(Color.black);
			statusLine2.setText("");

			if (IM_AN_APPLICATION) {
				// start() opens a new connection; end the one the failed login used
				net.send_message("Disconnect /", false);
				net.close();
				start();
			} else {
				stop(true);
			}
		} else // successfully logged in
		{
			// - SAVE USER INFORMATION
			String[] pass_key = new String[3];

			if (userArgs == null) {
				pass_key[0] = loginScreenPanel.passwordTF.getText();
				pass_key[1] = loginScreenPanel.keyTF.getText();
				pass_key[2] = (new Boolean(loginScreenPanel.rememberCB.getState())).toString();
			} else {
				pass_key[0] = userArgs[2];
				pass_key[1] = userArgs[3];
				pass_key[2] = "false";
			}

			// - if stand-alone application: clear password and disable login
			if (IM_AN_APPLICATION && userArgs == null) {
				serverConnectFrame.savePass(pass_key);
				loginScreenPanel.clearPassword();
				loginScreenPanel.disableLogin();
			}

			// Any other mode starts neither view, yet an application still disposes the login
			// window below.
			if (rx.equals("prog")) {
				startProgramMode();
			} else if (rx.equals("hmi")) {
				startHMIrunMode();
			}

			if (IM_AN_APPLICATION) {
				dispose();
			}
		}
	}

	/**
	 * Applications load through the default Toolkit; applets go through the Applet image loader.
	 */
	public Image getAnImage(URL url) {
		if (IM_AN_APPLICATION)
			return (Toolkit.getDefaultToolkit().getImage(url));

		Applet applet = (Applet) (Object) this;
		return (applet.getImage(url));
	}

	/**
	 * Handles three commands: "Login", any ".htm" page opened relative to URLforHelp, and
	 * "Connect!" from the chooser. init must precede start, because start writes to status lines
	 * and a login panel that init sets up.
	 */
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if (s.equalsIgnoreCase("Login")) {
			login();
		} else if (s.lastIndexOf(".htm") > -1)// check extension url
		{
			BareBonesBrowserLaunch.openURL(URLforHelp + s);
		} else if (s.equals("Connect!")) {
			// Once logging is on, whether from the file or an earlier connect, the checkbox cannot
			// switch it off.
			if (!log_network_communication)
				log_network_communication = serverConnectFrame.logCB.getState();

			serverConnectFrame.dispose();
			this.init();
			this.start();
		}
	}

	/**
	 * Fills browserTF with a default launch command for the chosen browser name; any other name
	 * leaves the field unchanged.
	 */
	public void itemStateChanged(ItemEvent e) {
		String s = e.getItem().toString();

		if (s.equals("Internet Explorer")) {
			if (isWindowsOS)
				browserTF.setText("c:\\program files\\internet explorer\\iexplore");
			else
				browserTF.setText("iexplore");

		} else if (s.equals("Netscape")) {
			if (isWindowsOS)
				browserTF.setText("c:\\program files\\netscape\\communicator\\program\\netscape");
			else
				browserTF.setText("netscape");
		} else if (s.equals("Opera")) {
			if (isWindowsOS)
				browserTF.setText("c:\\program files\\opera\\opera");
			else
				browserTF.setText("opera");
		} else if (s.equals("Mozilla Firefox")) {
			if (isWindowsOS)
				browserTF.setText("c:\\Program Files\\Mozilla Firefox\\firefox");
			else
				browserTF.setText(" mozilla firefox");
		}

	}

	/**
	 * Reads dist.txt from the working directory for an application or relative to the host URL for
	 * an applet, ignoring read errors. It splits the text on '<' and '>' and takes the token after
	 * "name" or "caption"; "<name>X<caption>Y" yields name X and caption Y. The applet branch also
	 * sets hRef as a side effect.
	 */
	public String[] getDistributorCaption() {
		StringBuffer buf = new StringBuffer();
		String name = null;
		String caption = null;
		String[] distInfo = new String[2];

		if (IM_AN_APPLICATION)
		{
			try {
				BufferedReader inStream = new BufferedReader(new FileReader("dist.txt"));
				int c;
				while ((c = inStream.read()) != -1)
					buf.append((char) c);
			} catch (IOException ie) {
			} catch (AccessControlException ace) {
			}
		} else {
			try {
				hRef = new URL(getHost());
				URL url = new URL(hRef, "dist.txt");
				DataInputStream inStream = new DataInputStream(url.openStream());
				int c;
				while ((c = inStream.read()) != -1)
					buf.append((char) c);
			} catch (IOException ie) {
			}
		}

		StringTokenizer stk = new StringTokenizer(buf.toString(), "<>");
		while (stk.hasMoreTokens()) {
			String tmp = stk.nextToken();
			if (tmp.equals("name") && stk.hasMoreTokens())
				name = stk.nextToken();

			if (tmp.equals("caption") && stk.hasMoreTokens())
				caption = stk.nextToken();
		}

		// Without a name the default is "ICON"; a missing caption gets fixed ownership text, and a
		// given caption gets ownership lines appended that include the name.
		if (name == null)
			name = "ICON";
		if (caption == null)// if can't get distributor info set to default
		{
			caption = "ICON Software is owned by\nAlex Sample\nwww.vendor.example\nPO Box 000\nSampletown, XX  00000\nPhone: (555) 555-0100\nE-mail: owner@mail.example\nICON software\nCopyright \u00a9 1998-2008\nUnauthorized copying prohibited";
		} else {
			caption = caption + "\n" + name + " Software is owned by\n" + "Alex Sample\n" + "www.vendor.example";
		}

		distInfo[0] = name;
		distInfo[1] = caption;

		return distInfo;
	}

	public void showHelpScreen(String server, String file) {
		if (!browserPath.equals("")) {
			if (server != null) {
				if (server.indexOf("http://") == 0)
					server = server.substring(7, server.length());

				if (server.charAt(server.length() - 1) != '/')
					server = server + '/';
			}

			try {
				String path = null;

				if (server != null) {
					URL url = new URL("http", server, file);

					StringTokenizer stk = new StringTokenizer(url.getHost(), "[]");
					path = url.getProtocol() + "://" + stk.nextToken() + url.getFile();
				} else
					path = file;

				Runtime r = Runtime.getRuntime();
				r.exec(browserPath + " " + path);
			} catch (MalformedURLException me) {
				DialogBox db = new DialogBox(new Frame(), "URL Exception", me.toString());
				db.showBox();
			} catch (IOException ie) {
				browserPath = "";
				DialogBox db = new DialogBox(new Frame(), "I/O Exception", ie.toString());
				db.showBox();
			}
		} else// use the applet context if no browser is defined
		{
			if (server.indexOf("http://") == 0)
				server = server.substring(7, server.length());

			try {
				URL url = new URL("http", server, file);
				Applet applet = (Applet) (Object) this;
				applet.getAppletContext().showDocument(url, "_blank");
			} catch (MalformedURLException me) {
			}
		}
	}

	private void jbInit() throws Exception {
	}

	/**
	 * One line of the server file, written as name?host:port, optionally followed by ~pass|key and
	 * then *flag.
	 */
	public class ServerInfo {
		public String name;
		public String host;
		public String port;
		public String pass = "";
		public String encKey = "";
		public String showPassword = "";

		public String toString() {
			return name + " - " + host + ":" + port;
		}

		public void parseEntry(String entry) {
			name = entry.substring(0, entry.indexOf('?'));
			host = entry.substring(entry.indexOf('?') + 1, entry.lastIndexOf(':'));

			if (entry.lastIndexOf('~') > -1) {
				// if no '*' present then just get pass and encKey
				if (entry.indexOf('*') < 0) {
					port = entry.substring(entry.lastIndexOf(':') + 1, entry.indexOf('~'));
					pass = entry.substring(entry.indexOf('~') + 1, entry.indexOf('|'));
					encKey = entry.substring(entry.indexOf('|') + 1, entry.length());
					showPassword = "false";
				} else
				// get pass, encKey, and showPassword info
				{
					port = entry.substring(entry.lastIndexOf(':') + 1, entry.indexOf('~'));
					pass = entry.substring(entry.indexOf('~') + 1, entry.indexOf('|'));
					encKey = entry.substring(entry.indexOf('|') + 1, entry.indexOf('*'));
					showPassword = entry.substring(entry.indexOf('*') + 1, entry.length());
				}
			} else {
				port = entry.substring(entry.lastIndexOf(':') + 1, entry.length());
			}
		}
	}

	/**
	 * Lets the user pick and edit entries of serverlist.txt. serverList labels and serverListInfo
	 * objects share indexes. Each Add, Update or Delete rewrites the file, keeping the saved '@'
	 * directives and the browser path. Closing this window exits the program.
	 */
	public class ServerConnectFrame extends Frame implements ActionListener, ItemListener, KeyListener {

		private final String header = "# -- Server Listing --\r\n\r\n";
		public final String SERVER_FILE = "serverlist.txt";
		public Checkbox logCB = new Checkbox("Log network", false);

		private String logDirectives = "";
		private List serverList = new List();
		private Vector serverListInfo = new Vector();

		private TextField nameTF = new TextField();
		private TextField hostTF = new TextField();
		private TextField portTF = new TextField(5);

		private Button addButton = new Button("Add");
		private Button delButton = new Button("Delete");
		private Button updateButton = new Button("Update");
		private Button conButton = new Button("Connect!");

		public ServerConnectFrame() {
			setupUserInterface();
		}

		private void setupUserInterface() {
			// The title shows the first five characters of the version text, "0.853".
			setTitle("Choose server (v" + "0.853 10/06/10".substring(0, 5) + ")");
			setLayout(new BorderLayout());
			setBackground(Color.lightGray);

			addButton.addActionListener(this);
			updateButton.addActionListener(this);
			delButton.addActionListener(this);
			conButton.addActionListener(this);
			conButton.setForeground(new Color(0x339900));
			serverList.addItemListener(this);

			nameTF.addKeyListener(this);
			hostTF.addKeyListener(this);
			portTF.addKeyListener(this);

			// A double click connects, just like the Connect! button.
			serverList.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if (e.getClickCount() >= 2) {
						e.consume();
						ActionEvent ae = new ActionEvent(this, 0, "Connect!");
						programApp.actionPerformed(ae);
					}
				}
			});

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});

			// set up panels with server entries
			Panel inputPanel = new Panel(new GridLayout(2, 1));
			BorderPanel bp1 = new BorderPanel("Name");
			BorderPanel bp2 = new BorderPanel("Host Address / Port");

			bp1.add("Center", nameTF);
			bp2.add("Center", hostTF);
			bp2.add("East", portTF);

			inputPanel.add(bp1);
			inputPanel.add(bp2);

			// set up button panel
			Panel buttonPanel = new Panel();
			buttonPanel.add(addButton);
			buttonPanel.add(updateButton);
			buttonPanel.add(delButton);
			buttonPanel.add(conButton);

			Panel p = new Panel(new BorderLayout());
			p.add("North", inputPanel);
			p.add("South", buttonPanel);

			// set up panel for network logging
			Panel nbp = new Panel(new BorderLayout());
			nbp.add("West", new Label("Choose server to connect to"));
			nbp.add("East", logCB);

			add("North", nbp);
			add("Center", serverList);
			add("South", p);

			if (IM_AN_APPLICATION)
				getServers(SERVER_FILE);

			// The first entry is preselected so the name, host and port fields start filled.
			if (serverList.getItemCount() > 0) {
				serverList.select(0);
				setServer(((ServerInfo) serverListInfo.elementAt(0)));
			}

			pack();
			setSize(getSize().width, 280);
			setLocation((SCREEN_WIDTH - getSize().width) / 2, (SCREEN_HEIGHT - getSize().height) / 2);
			show();
			nameTF.requestFocus();
		}

		public String getHost() {
			String s = hostTF.getText() + ":" + portTF.getText();
			if (s.indexOf("http://") < 0)
				s = "http://" + s;

			return s;
		}

		public void getServers(String filename) {
			try {
				BufferedReader inStream = new BufferedReader(new FileReader(filename));
				String entry;

				while ((entry = inStream.readLine()) != null) {
					entry = entry.trim();

					if (entry.length() > 0 && entry.charAt(0) == '#') {
						continue;
					}// '@' lines enable network logging
					else if (entry.length() > 0 && entry.charAt(0) == '@')
					{
						logDirectives = logDirectives + entry + "\r\n";
						if (entry.indexOf("append") > -1)
							log_network_communication_and_append = true;

						log_network_communication = true;
						continue;
					}

					if (entry.length() > 0) {
						if (entry.indexOf("web browser=") > -1) {
							browserPath = entry.substring(entry.indexOf('=') + 1, entry.length()).trim();
							continue;
						}

						if (entry.indexOf('?') > -1 && entry.lastIndexOf("http://") > -1) {
							// store new info in server list in alphabetical order
							ServerInfo info = new ServerInfo();
							info.parseEntry(entry);

							int i;
							// Compares the new name with each full label "name - host:port", so
							// new name "ab" sorts before an existing "ab - ..." label and is
							// inserted ahead of it.
							for (i = 0; i < serverList.getItemCount(); i++) {
								entry = serverList.getItem(i);

								if (info.name.compareToIgnoreCase(entry) < 0)
									break;
							}

							serverList.add(info.toString(), i);
							serverListInfo.insertElementAt(info, i);
						}
					}
				}

				inStream.close();
			} catch (IOException ie) {
			}
		}

		public Insets getInsets() {
			return new Insets(super.getInsets().top, 10, super.getInsets().bottom, 10);
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				ActionEvent ae = new ActionEvent(this, 0, "Connect!");
				programApp.actionPerformed(ae);
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}

		/**
		 * Copies the selected entry into the editing fields.
		 */
		public void itemStateChanged(ItemEvent e) {
			ServerInfo info = (ServerInfo) serverListInfo.elementAt(serverList.getSelectedIndex());
			setServer(info);
		}

		public void setServer(ServerInfo info) {
			if (info != null) {
				nameTF.setText(info.name);
				hostTF.setText(info.host);
				portTF.setText(info.port);
			}
		}

		/**
		 * Returns the decrypted password and key plus the show-password flag for the selected
		 * entry. If decryption throws, the values not yet replaced stay as stored in the file.
		 * With no entries, both are empty and the flag stays null.
		 */
		public String[] getPass() {
			String[] pass = new String[3];

			ServerInfo info = null;
			if (serverListInfo.size() > 0)
				info = (ServerInfo) serverListInfo.elementAt(serverList.getSelectedIndex());

			if (info != null) {
				pass[0] = info.pass;
				pass[1] = info.encKey;
				pass[2] = info.showPassword;

				try {
					SecretKey myKey = new SecretKeySpec(keyBytes, "DES");
					DesEncrypter encrypter = new DesEncrypter(myKey);

					pass[0] = encrypter.decrypt(pass[0]);
					pass[1] = encrypter.decrypt(pass[1]);
				} catch (java.lang.Exception e) {
				}
			} else {
				pass[0] = "";
				pass[1] = "";
			}

			return pass;
		}

		/**
		 * Rereads the file and replaces only the line that starts with the selected entry's
		 * "name?host" with the full entry, including encrypted credentials and the flag. Other
		 * lines keep their order. If no line matches, nothing is written and the entry keeps its
		 * old values.
		 */
		public void savePass(String[] pass) {
			StringBuffer entry = new StringBuffer(1000);

			try {
				SecretKey myKey = new SecretKeySpec(keyBytes, "DES");
				DesEncrypter encrypter = new DesEncrypter(myKey);

				pass[0] = encrypter.encrypt(pass[0]);
				pass[1] = encrypter.encrypt(pass[1]);
			} catch (java.lang.Exception e) {
			}

			try {
				BufferedReader inStream = new BufferedReader(new FileReader(SERVER_FILE));
				String line;

				while ((line = inStream.readLine()) != null)
					entry.append(line).append("\r\n");

				inStream.close();

				// keep order of entries (just replace particular entry in file)
				String s_entry = entry.toString();

				ServerInfo info = (ServerInfo) serverListInfo.elementAt(serverList.getSelectedIndex());
				int index = s_entry.indexOf(info.name + "?" + info.host);
				if (index > -1) {
					info.pass = pass[0];
					info.encKey = pass[1];
					info.showPassword = pass[2];

					String prefix = s_entry.substring(0, index);
					String tail = s_entry.substring(index, s_entry.length());

					// Every reread line was stored with "\r\n", so this search always finds the
					// end of the matched line.
					tail = tail.substring(tail.indexOf('\r'), tail.length());
					tail = info.name + "?" + info.host + ":" + info.port + '~' + info.pass + "|" + info.encKey + "*"
							+ info.showPassword + tail;

					s_entry = prefix + tail;

					FileOutputStream outStream = new FileOutputStream(SERVER_FILE);
					outStream.write(s_entry.getBytes());
					outStream.close();
				}
			} catch (IOException ie) {
				DialogBox db = new DialogBox(this, "File Error", ie.toString());
				db.showBox();
			}
		}

		private void add() {
			int port;
			try {
				port = Integer.parseInt(portTF.getText());
			} catch (NumberFormatException nfe) {
				port = 80;
			}

			String newServer = hostTF.getText();
			if (newServer.indexOf("http://") < 0)
				newServer = "http://" + newServer;

			ServerInfo info = new ServerInfo();
			info.name = nameTF.getText();
			info.host = newServer;
			info.port = (new Integer(port)).toString();

			serverList.add(info.name + " - " + info.host + ":" + info.port);
			serverListInfo.add(info);
			serverList.select(serverList.getItemCount() - 1);
		}

		/**
		 * Rewrites the selected entry's name, host and port in place; its stored password, key and
		 * flag are kept.
		 */
		private void update() {
			if (serverList.getItemCount() > 0) {
				int port;
				try {
					port = Integer.parseInt(portTF.getText());
				} catch (NumberFormatException nfe) {
					port = 80;
				}

				String newServer = hostTF.getText();
				if (newServer.indexOf("http://") < 0)
					newServer = "http://" + newServer;

				int index = serverList.getSelectedIndex();

				ServerInfo info = (ServerInfo) serverListInfo.elementAt(index);
				info.name = nameTF.getText();
				info.host = newServer;
				info.port = (new Integer(port)).toString();

				serverList.replaceItem(info.name + " - " + info.host + ":" + info.port, index);

				// replace server info in list
				serverListInfo.remove(index);
				serverListInfo.insertElementAt(info, index);

				serverList.select(index);
			}
		}

		/**
		 * Keeps the same index selected, or the previous one when the last entry was removed;
		 * deleting index 2 of 3 selects index 1.
		 */
		private void delete() {
			if (serverList.getItemCount() > 0) {
				int index = serverList.getSelectedIndex();

				serverList.remove(index);
				serverListInfo.remove(index);

				if (serverList.getItemCount() > 0) {
					if (index >= serverList.getItemCount())
						serverList.select(index - 1);
					else
						serverList.select(index);

					ServerInfo info = (ServerInfo) serverListInfo.elementAt(serverList.getSelectedIndex());
					setServer(info);
				}
			}
		}

		public void actionPerformed(ActionEvent e) {
			String s = e.getActionCommand();
			String servers = header + logDirectives;

			if (s.equals("Add")) {
				add();
			} else if (s.equals("Update")) {
				update();
			} else if (s.equals("Delete")) {
				delete();
			} else if (s.equals("Connect!")) {
				ActionEvent ae = new ActionEvent(this, 0, "Connect!");
				programApp.actionPerformed(ae);
				return;
			}

			for (int i = 0; i < serverList.getItemCount(); i++) {
				ServerInfo info = (ServerInfo) serverListInfo.elementAt(i);
				servers = servers + info.name + "?" + info.host + ":" + info.port;

				if (!(info.pass.equals("") && info.encKey.equals("")))
					servers = servers + '~' + info.pass + "|" + info.encKey + "*" + info.showPassword;

				servers = servers + "\r\n";
			}

			try {
				FileOutputStream outStream = new FileOutputStream(SERVER_FILE);
				outStream.write(servers.getBytes());

				if (!browserPath.equals(""))
					outStream.write(("web browser=" + browserPath).getBytes());

				outStream.close();
			} catch (IOException ie) {
				DialogBox db = new DialogBox(this, "File Write Error",
						"Make sure file is not already open and has write privileges");
				db.showBox();
			}
		}
	} // end of ServerConnectFrame
}
