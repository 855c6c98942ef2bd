/*
 * Drives the program-mode main window (GUI) after a program login that Ui.logIn makes before each
 * test and Ui.logOut undoes after it. Many actions show modal dialogs, so open starts each one on
 * a separate thread, keeps that thread in opener and returns the first new dialog with the
 * expected title. The test then fills fields and presses buttons, and joins opener when it needs
 * the action to have finished. Nested dialogs are reached by using open again on the button that
 * shows them. Tests cover paging of the listing, editing and inserting instructions, system
 * options, variable inspection, stepping, saving, the HTML listing, the browser choice and the
 * closing of child windows.
 */
package icon;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Program mode's main window against a fresh stand-in per test. */
public class ProgramModeTest {

	/**
	 * The current test's server; it is replaced when a test logs in again with other settings, so
	 * logOut stops the one in use.
	 */
	StandInServer srv;
	GUI gui;
	/** The thread of the last open(). */
	static Thread opener;

	@Before
	public void logIn() throws Exception {
		srv = Ui.logIn("program");
		// Cached right after login; a test that logs in again reads Main.gui instead.
		gui = Main.gui;
	}

	@After
	public void logOut() {
		Ui.logOut(srv);
	}

	/** Runs r on a thread of its own (it shows a modal dialog) and returns the new dialog titled title. */
	static Dialog open(Runnable r, String title) throws InterruptedException {
		// The windows that exist before the action are recorded, so Ui.dialog can tell a new
		// dialog from an older one with the same title, such as the nested "Timer - run_time"
		// dialogs.
		Set<Window> before = Set.of(Window.getWindows());
		opener = new Thread(r);
		// opener is static and overwritten by every call, so a join waits only for the latest
		// action.
		opener.start();
		return Ui.dialog(title, before);
	}

	static void type(TextField t, String text) throws Exception {
		// A key press goes to every key listener before the text is set, as typing would cause;
		// setText alone fires no key events.
		for (KeyListener k : t.getKeyListeners())
			k.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_1, '1'));
		t.setText(text);
		// An empty task run with invokeAndWait lets any events already queued by the listeners or
		// setText run before the test goes on.
		EventQueue.invokeAndWait(() -> {});
	}

	/** The value field after the variable's name field in the inspect dialog. */
	static TextField value(Dialog d, String name) {
		java.util.List<TextField> f = Ui.all(d, TextField.class, t -> true);
		// Fields come in name/value pairs, so the value is the field after the one whose text
		// equals name. If that name is in the last field, get(i + 1) throws.
		for (int i = 0; i < f.size(); i++)
			if (f.get(i).getText().equals(name))
				return f.get(i + 1);
		throw new AssertionError("no variable " + name);
	}

	void key(int code) {
		// Events go straight to the list's listeners, so no focus is needed.
		for (KeyListener k : gui.instrField.getKeyListeners())
			k.keyPressed(new KeyEvent(gui.instrField, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void listingShowsHeadingsAndPagesPastEitherEnd() {
		List l = gui.instrField;
		assertEquals(8, l.getItemCount());
		assertEquals("Module Loop - Tank", l.getItem(0));
		assertEquals("   HMI Window - Main", l.getItem(1));
		assertTrue(Ui.hasLabel(gui, "More instructions exist"));
		l.select(7);
		key(KeyEvent.VK_DOWN);
		assertEquals(4, l.getItemCount());
		assertEquals("   Timer - Mix_timer", l.getItem(0));
		assertEquals(0, l.getSelectedIndex());
		key(KeyEvent.VK_UP);
		assertEquals("Module Loop - Tank", l.getItem(0));
		assertEquals(7, l.getSelectedIndex());
	}

	@Test
	public void editInstructionWritesValuesAndResizesItsTable() throws Exception {
		gui.instrField.select(2);
		Dialog d = open(() -> gui.processRequest("Edit Instruction"), "PID Control - tank_level");
		TextField setpoint = Ui.find(d, TextField.class, t -> t.getText().equals("50.0"));
		// "abc" is not a number. OK is pressed on its own thread because the Notice it is expected
		// to show is modal, and the PID dialog must still be open after the Notice closes.
		type(setpoint, "abc");
		Dialog pid = d;
		Dialog notice = open(() -> Ui.press(pid, "OK"), "Notice");
		Ui.press(notice, "OK");
		// Joining after the Notice is dismissed makes sure the OK handler has returned before the
		// dialog is checked.
		opener.join();
		assertTrue(pid.isShowing());
		type(setpoint, "60.5");
		Ui.press(d, "OK");
		// Reopening must show the value stored by the earlier OK, so the write is known to have
		// reached the server.
		d = open(() -> gui.processRequest("Edit Instruction"), "PID Control - tank_level");
		assertFalse(Ui.all(d, TextField.class, t -> t.getText().equals("60.5")).isEmpty());
		Ui.press(d, "Cancel");
		opener.join();

		gui.instrField.select(4);
		Dialog timer = open(() -> gui.processRequest("Edit Instruction"), "Timer - run_time");
		assertFalse(Ui.all(timer, TextField.class, t -> t.getText().equals("01/01/2024")).isEmpty());
		// Table, Resize and OK each open a further modal dialog, so each press goes through open.
		// The table starts with four fields; after resizing to 3 rows, six fields are expected,
		// two per row.
		Dialog table = open(() -> Ui.press(timer, "Table"), "Timer - run_time");
		assertEquals(4, Ui.all(table, TextField.class, t -> true).size());
		Dialog resize = open(() -> Ui.press(table, "Resize"), "Resize Table");
		Ui.find(resize, TextField.class, t -> true).setText("3");
		Dialog[] resized = { null };
		resized[0] = open(() -> Ui.press(resize, "OK"), "Timer - run_time");
		// The resized table is a new dialog filled after it shows, so its field count is polled.
		Ui.waitFor("3 rows", () -> Ui.all(resized[0], TextField.class, t -> true).size() == 6);
	}

	@Test
	public void insertPutsTheNewInstructionAtTheSelectedLine() throws Exception {
		gui.instrField.select(6);
		Main.instrChoiceList.select("Timer");
		Dialog d = open(() -> gui.processRequest("Insert Instruction"), "Insert Instruction");
		// Choosing Timer in the instruction choice must make the "Number of timers" row visible in
		// the insert dialog.
		assertTrue(Ui.find(d, Label.class, l -> l.getText().equals("Number of timers")).isVisible());
		Ui.find(d, TextField.class, t -> true).setText("3");
		Ui.press(d, "OK");
		Ui.waitFor("new line", () -> gui.instrField.getItem(6).equals("   Timer - Timer"));
		assertEquals("   HMI Window - Mixer", gui.instrField.getItem(7));
	}

	@Test
	public void systemOptionOpensItsRecordWithPasswordWarning() throws Exception {
		Choice c = Main.systemOptionsChoiceList;
		c.select("Users and system");
		// GUI's itemStateChanged is called with a null event and acts on the choice's current
		// selection. Once the dialogs close, the choice is expected back at its first item.
		Dialog d = open(() -> gui.itemStateChanged(null), "Users and system");
		// Table first shows a Warning about unencrypted passwords, and OK on it goes on to open
		// the table.
		Dialog warning = open(() -> Ui.press(d, "Table"), "Warning");
		assertTrue(Ui.hasLabel(warning, "Unencrypted passwords are about to be sent, continue?"));
		Dialog table = open(() -> Ui.press(warning, "OK"), "Users and system");
		assertTrue(Ui.hasLabel(table, "User name"));
		Ui.press(table, "Cancel");
		Ui.press(d, "Cancel");
		Ui.waitFor("Please Select again", () -> c.getSelectedIndex() == 0);
	}

	@Test
	public void inspectWritesAndExpandsVariables() throws Exception {
		Dialog d = open(() -> gui.processRequest("Inspect Variables"), "Inspect Variables");
		type(value(d, "setpoint"), "12.5");
		Ui.press(d, "OK");
		Dialog again = open(() -> gui.processRequest("Inspect Variables"), "Inspect Variables");
		assertEquals("12.5", value(again, "setpoint").getText());
		// Fields pair name and value, so the value field's index halved gives its row, and the
		// row's "..." button is found at that position. For example, value index 5 gives row 2.
		int row = Ui.all(again, TextField.class, t -> true).indexOf(value(again, "setpoint")) / 2;
		Button dots = Ui.all(again, Button.class, x -> x.getLabel().equals("...")).get(row);
		// The button's vertical centre must fall inside the value field's height, that is, beside
		// its own row.
		int mid = dots.getLocationOnScreen().y + dots.getHeight() / 2, top = value(again, "setpoint").getLocationOnScreen().y;
		assertTrue("the setpoint's \"...\" beside its row", mid > top && mid < top + value(again, "setpoint").getHeight());
		// Calling the first action listener directly is expected to open a dialog for that one
		// variable.
		Dialog one = open(() -> dots.getActionListeners()[0].actionPerformed(new ActionEvent(dots, 0, "...")), "setpoint");
		assertEquals("12.5", value(one, "setpoint").getText());
	}

	/** A general parameter the dialog has no field for (a choice without a list) leaves out its row; the row after it shows. */
	@Test
	public void systemOptionLeavesOutARowItCannotShow() throws Exception {
		// This test replaces the server from logIn. It logs out, copies the settings directory to
		// a temporary one, edits one parameter there and logs in again against the copy.
		Ui.logOut(srv);
		Path src = Path.of(Ui.settings()).getParent(), dir = Files.createTempDirectory("standin");
		try (java.util.stream.Stream<Path> all = Files.walk(src)) {
			// Files.walk gives the source directory first and each directory before its contents,
			// so every target directory exists before its files are copied into it.
			for (Path p : (Iterable<Path>) all::iterator)
				Files.copy(p, dir.resolve(src.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		Path settings = dir.resolve("standin.properties");
		// The parameter loses its "~" list of options, becoming a choice without a list, and a
		// second parameter is added after it.
		Files.writeString(settings, Files.readString(settings).replace("sysopt.2.g.0=Input range~0-10 V~4-20 mA|0|5",
				"sysopt.2.g.0=Input range|0|5\nsysopt.2.g.1=Scan time (ms)|100|3"));
		srv = Ui.logIn("program", settings.toString());
		Main.systemOptionsChoiceList.select("Analog inputs");
		Dialog d = open(() -> Main.gui.itemStateChanged(null), "Analog inputs");
		assertFalse(Ui.hasLabel(d, "Input range"));
		assertTrue(Ui.hasLabel(d, "Scan time (ms)"));
		// Only the added parameter's field remains, holding its value 100.
		assertEquals("100", Ui.find(d, TextField.class, t -> true).getText());
		Ui.press(d, "Cancel");
	}

	@Test
	public void stepRunsOneInstructionAndSelectsWhereTheProgramStands() throws Exception {
		for (int i = 0; i < 3; i++)
			gui.processRequest("Step");
		assertEquals(3, gui.instrField.getSelectedIndex());
		Dialog d = open(() -> gui.processRequest("Inspect Variables"), "Inspect Variables");
		float out = Float.parseFloat(value(d, "valve[0]").getText());
		Dialog after = open(() -> Ui.press(d, "Step"), "Inspect Variables");
		assertEquals(out * 0.5, Float.parseFloat(value(after, "flow_rate").getText()), 0.001);
		assertEquals(4, gui.instrField.getSelectedIndex());
		// Five more steps reach the Math Expression line, and three more wrap around to the first
		// line.
		for (int i = 0; i < 5; i++)
			gui.processRequest("Step");
		assertEquals("   Math Expression - Mix_total", gui.instrField.getSelectedItem());
		for (int i = 0; i < 3; i++)
			gui.processRequest("Step");
		assertEquals("Module Loop - Tank", gui.instrField.getSelectedItem());
	}

	@Test
	public void saveNamesTheWorkspaceInTheTitleAndTheNextLogin() throws Exception {
		// The name typed into the Save Workspace dialog must appear in the title now and again
		// after logging out and logging in from this JVM.
		Dialog d = open(() -> gui.save(gui), "Save Workspace");
		Ui.find(d, TextField.class, t -> true).setText("tankfarm");
		Ui.press(d, "OK");
		Ui.waitFor("title", () -> gui.getTitle().equals("Program View - editing tankfarm"));
		Main.programApp.stop(true);
		Ui.closeAll();
		LoginTest.connect(false);
		LoginTest.login("program");
		assertEquals("Program View - editing tankfarm", Main.gui.getTitle());
	}

	/** A browser that writes the page it was asked for to a file. */
	static Path browser(Path out) throws Exception {
		// The script writes its first argument to out, so the test can read what the app handed to
		// the browser.
		Path script = Files.createTempFile("browser", ".sh");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" > " + out + "\n");
		script.toFile().setExecutable(true);
		return script;
	}

	@Test
	public void programListingOpensTheWholeProgramAsHtml() throws Exception {
		Path out = Files.createTempFile("page", ".txt");
		Main.browserPath = browser(out).toString();
		String home = System.getProperty("user.home");
		// user.home is pointed at the temporary directory, so program.html is written where the
		// test looks. The old value is restored in finally.
		System.setProperty("user.home", out.getParent().toString());
		try {
			gui.processRequest("Program Listing");
		} finally {
			System.setProperty("user.home", home);
		}
		Path html = out.getParent().resolve("program.html");
		// The browser runs as a separate process, so the test polls until out is non-empty before
		// reading it.
		Ui.waitFor("browser", () -> out.toFile().length() > 0);
		assertEquals(html.toString(), Files.readString(out).trim());
		String s = Files.readString(html);
		assertTrue(s.contains("<h3>Module Loop - Tank</h3>"));
		assertTrue(s.contains("<th>Preset (s)</th>"));
		assertTrue(s.contains("<td>batch_count + 1</td>"));
	}

	@Test
	public void browserChoiceIsSavedAndOpensHelp() throws Exception {
		Path out = Files.createTempFile("page", ".txt");
		Dialog d = open(() -> gui.processRequest("Web Browser"), "Web Browser");
		Choice c = Ui.find(d, Choice.class, x -> true);
		c.select("Opera");
		// Choice.select changes the selection without firing item events, so the event is
		// delivered by hand; it must fill browserTF with the matching command.
		Main.programApp.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, "Opera", ItemEvent.SELECTED));
		assertEquals("opera", Main.programApp.browserTF.getText());
		String script = browser(out).toString();
		Main.programApp.browserTF.setText(script);
		// OK is expected to store the script path in Main.browserPath and as a "web browser=" line
		// in the server list file.
		Ui.press(d, "OK");
		opener.join();
		assertEquals(script, Main.browserPath);
		assertTrue(Files.readString(Path.of("serverlist.txt")).contains("web browser=" + script));
		// An action command naming a help page opens that page under the server's URL with the
		// chosen browser.
		Main.programApp.actionPerformed(new ActionEvent(gui, 0, "helpprograminstructions.htm"));
		Ui.waitFor("browser", () -> out.toFile().length() > 0);
		assertEquals("http://127.0.0.1:" + srv.port() + "/helpprograminstructions.htm", Files.readString(out).trim());
	}

	@Test
	public void leavingClosesWhatTheWindowOpened() throws Exception {
		gui.processRequest("File Transfer");
		gui.processRequest("File Display");
		Frame display = Ui.frame("ICON File Display");
		// Closing the display frame must dispose it; asking for File Display again then gives a
		// new frame.
		display.dispatchEvent(new WindowEvent(display, WindowEvent.WINDOW_CLOSING));
		assertFalse(display.isDisplayable());
		gui.processRequest("File Display");
		Frame xfer = Ui.frame("ICON File Transfer");
		display = Ui.frame("ICON File Display");
		// Stopping the session must dispose the main window and both frames it opened, and the
		// server must then stop reporting a program user.
		Main.programApp.stop(true);
		assertFalse(gui.isDisplayable() || xfer.isDisplayable() || display.isDisplayable());
		Ui.waitFor("session ended", () -> {
			try {
				return !Ui.ask(srv.port(), "users").startsWith("prog");
			} catch (Exception e) {
				return false;
			}
		});
	}
}
