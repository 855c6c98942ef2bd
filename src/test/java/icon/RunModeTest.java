/*
 * Tests run mode after an operator login, one StandInServer per test. HMIrun (control) keeps a
 * current RuntimeHMI window and an update thread that polls variable values into that window's
 * objects. Tests click objects, send keys and menu commands, and read or write variables directly
 * over Main.net to check the effects. window returns a window's RuntimeHMI only once its frame is
 * both titled and current, and go and dialog run actions on the event thread. Later tests run the
 * program in a child JVM through Client, then check value parsing, traces, alarm state, update
 * threads and push-button fonts on objects built directly.
 */
package icon;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.MenuBar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Run mode: HMIrun and its windows, against a fresh stand-in per test. */
public class RunModeTest {

	StandInServer srv;
	HMIrun control;
	RuntimeHMI main;

	@Before
	public void logIn() throws Exception {
		srv = Ui.logIn("operator");
		control = Main.control;
		// The window that login opens by default; later assertSame checks compare against it.
		main = window("Main");
	}

	@After
	public void logOut() {
		Ui.logOut(srv);
	}

	/** The plane of the showing run window of that name, once it is current and loaded. */
	RuntimeHMI window(String name) throws Exception {
		Frame f = Ui.frame("Stand-in site - " + name);
		// The frame may be found before its title and the control's current frame settle, so both
		// are polled before the RuntimeHMI is read.
		Ui.waitFor(name + " loaded", () -> f.getTitle().equals("Stand-in site - " + name)
				&& control.getCurrentHMIFrame() == f);
		return control.getCurrentHMI();
	}

	static <T extends ObjectBase> T obj(RuntimeHMI r, Class<T> type, String caption) {
		// Matches the object whose caption field equals the given text; calling equals on caption
		// tolerates a null caption on an object.
		return Ui.find(r, type, o -> caption.equals(o.caption));
	}

	/** Clicks a navigation button object, on the event thread like a click. */
	RuntimeHMI go(RuntimeHMI from, String button, String to) throws Exception {
		ObjectButton b = obj(from, ObjectButton.class, button);
		// invokeAndWait returns once the click handler has run on the event thread, and window
		// then waits for the target window to become current.
		EventQueue.invokeAndWait(() -> b.actionPerformed(null));
		return window(to);
	}

	/** Runs r on the event thread (it shows a modal dialog) and returns the new dialog titled title. */
	static Dialog dialog(Runnable r, String title) throws Exception {
		Set<Window> before = Set.of(Window.getWindows());
		// Unlike ProgramModeTest.open, the action is queued on the event thread; invokeLater
		// returns at once, so the modal dialog does not block the test.
		EventQueue.invokeLater(r);
		return Ui.dialog(title, before);
	}

	/** A key pressed where the focus is, as a user types it. */
	static void key(int code, int modifiers) {
		// The event goes to the current focus owner; when no component of this app has focus, it
		// is null and dispatching throws.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	static void command(RuntimeHMI r, String command) {
		r.actionPerformed(new ActionEvent(r, ActionEvent.ACTION_PERFORMED, command));
	}

	static float var(String name) {
		// rvar replies with a float's int bits as decimal text, which are parsed and turned back
		// into a float, e.g. 1065353216 becomes 1.0.
		return Float.intBitsToFloat(Integer.parseInt(Main.net.send_message("rvar|" + name + "|1", true)));
	}

	static void setVar(String name, float value) {
		// The value is sent as its float bits, e.g. 90f is sent as 1119092736.
		Main.net.send_message("svar|" + name + "|" + Float.floatToIntBits(value), true);
	}

	static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (Exception e) {
			// An unreadable or missing file reads as empty, so polling conditions fail and retry
			// instead of throwing.
			return "";
		}
	}

	/** The threads running an update loop (of this or an earlier test's HMIrun). */
	static Set<Thread> updateThreads() {
		// A thread counts as an update loop when icon.HMIrun.run is on its stack, so loops left by
		// earlier tests' HMIrun objects are found too.
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(t -> Arrays.stream(t.getValue()).anyMatch(e -> e.getClassName().equals("icon.HMIrun") && e.getMethodName().equals("run")))
				.map(t -> t.getKey()).collect(Collectors.toSet());
	}

	static boolean alarmMenu(Frame f) {
		MenuBar m = f.getMenuBar();
		// An alarm adds a second menu labelled "Alarm (click here)"; exactly two menus are
		// required.
		return m.getMenuCount() == 2 && m.getMenu(1).getLabel().equals("Alarm (click here)");
	}

	/** A browser stand-in that writes the page it is given to the returned file. */
	static Path browser() throws Exception {
		Path out = Files.createTempFile("page", ".txt"), script = Files.createTempFile("browser", ".sh");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" > " + out + "\n");
		script.toFile().setExecutable(true);
		// Setting Main.browserPath makes later help actions run the script.
		Main.browserPath = script.toString();
		return out;
	}

	@Test
	public void loginOpensTheDefaultWindowWithItsValues() throws Exception {
		// Login starts the updates. The level box must leave N/A and come within 1.0 of a direct
		// read, since the value can change between the two reads.
		assertTrue(control.isUpdating());
		ObjectVariableBox level = obj(main, ObjectVariableBox.class, "Tank level");
		assertTrue(level.isVarEnabled);
		Ui.waitFor("a value", () -> !level.currentVarLabel.getText().equals("N/A"));
		assertEquals(var("tank_level"), Float.parseFloat(level.currentVarLabel.getText()), 1.0f);
		ObjectVariableBox temperature = obj(main, ObjectVariableBox.class, "Temperature");
		Ui.waitFor("45.0", () -> temperature.currentVarLabel.getText().equals("45.0"));
	}

	@Test
	public void updateRefreshesValuesAndChartsUntilSwitchedOff() throws Exception {
		ObjectVariableBox level = obj(main, ObjectVariableBox.class, "Tank level");
		String first = level.currentVarLabel.getText();
		Ui.waitFor("a new value", () -> !level.currentVarLabel.getText().equals(first));

		// 'u' switches updating off and unticks the menu item; 1.5 seconds without a change show
		// that the loop has stopped.
		main.keyPressed(new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_U, 'u'));
		assertFalse(control.isUpdating());
		assertFalse(main.exf.getUpdateItemState());
		String stopped = level.currentVarLabel.getText();
		Thread.sleep(1500);
		assertEquals(stopped, level.currentVarLabel.getText());
		EventQueue.invokeAndWait(() -> main.updateMenuItem.doClick());
		assertTrue(control.isUpdating() && main.exf.getUpdateItemState());

		// Clicking the bin-chart item switches chart updates off, and the 'b' key switches them on
		// again.
		EventQueue.invokeAndWait(() -> main.updateBinChartsMenuItem.doClick());
		assertFalse(control.getUpdateBinCharts());
		assertFalse(main.exf.getUpdateBinChartsItemState());
		main.keyPressed(new KeyEvent(main, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b'));
		assertTrue(control.getUpdateBinCharts() && main.exf.getUpdateBinChartsItemState());

		RuntimeHMI trends = go(main, "Trends", "Trends");
		ObjectStripChart strip = Ui.find(trends, ObjectStripChart.class, o -> o.getClass() == ObjectStripChart.class);
		ObjectBinChart bins = Ui.find(trends, ObjectBinChart.class, o -> true);
		// Both charts in the Trends window must receive data, shown by their poll times moving
		// past zero and past the latest record.
		Ui.waitFor("strip chart points", () -> strip.stripChart.getNextPollTime() > 0);
		Ui.waitFor("logged records", () -> bins.latestTime > 0 && bins.getNextPollTime() > bins.latestTime);
	}

	@Test
	public void controlsAndValueDialogsWriteTheVariables() throws Exception {
		ObjectVariableSlider setpoint = obj(main, ObjectVariableSlider.class, "Setpoint");
		Set<Thread> loops = updateThreads();
		control.stopThread();   // a refresh between typing and Enter would put the old value back
		// Waits until every loop thread seen before stopThread has ended, not just the newest one.
		Ui.waitFor("refresh over", () -> loops.stream().noneMatch(Thread::isAlive));
		setpoint.sc.posLabel.setText("25.0");
		// Enter on the slider's position label writes the typed text to the variable.
		setpoint.keyPressed(new KeyEvent(setpoint.sc.posLabel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(25.0f, var("setpoint"), 0.0f);
		control.startThread();

		ObjectVariableSwitch pump = obj(main, ObjectVariableSwitch.class, "Pump switch");
		// The switch's action command "0" must write 0 to pump_on.
		pump.actionPerformed(new ActionEvent(pump.sw, ActionEvent.ACTION_PERFORMED, "0"));
		assertEquals(0.0f, var("pump_on"), 0.0f);

		ObjectVariableBox level = obj(main, ObjectVariableBox.class, "Tank level");
		Dialog d = dialog(() -> level.displayVariableChange(main), "Tank level");
		Ui.find(d, TextField.class, t -> true).setText("33.5");
		Ui.press(d, "OK");
		// A value written through the dialog holds as an override until End Override, after which
		// the variable is expected to change again.
		Ui.waitFor("33.5 written", () -> var("tank_level") == 33.5f);
		Ui.waitFor("override shown", () -> level.isOverride && level.currentVarLabel.getText().equals("33.5"));
		Ui.press(dialog(() -> level.displayVariableChange(main), "Tank level"), "End Override");
		Ui.waitFor("ramp again", () -> var("tank_level") != 33.5f);

		RuntimeHMI settings = go(main, "Settings", "Settings");
		ObjectVariableBox date = obj(settings, ObjectVariableBox.class, "Start date");
		Ui.waitFor("date", () -> date.currentVarLabel.getText().equals("01/15/2024"));
		d = dialog(() -> date.displayVariableChange(settings), "Start date");
		Ui.find(d, TextField.class, t -> true).setText("02/20/2024");
		Ui.press(d, "OK");
		// The date box shows a value written through its dialog once the update loop refreshes it.
		Ui.waitFor("new date shown", () -> date.currentVarLabel.getText().equals("02/20/2024"));
		ObjectVariableBox mode = obj(settings, ObjectVariableBox.class, "Mode");
		// displaySelectionSetChange offers the states in a Choice, and picking "Off" must write 0
		// to mode.
		d = dialog(() -> mode.displaySelectionSetChange(settings), "Mode");
		Ui.find(d, Choice.class, c -> true).select("Off");
		Ui.press(d, "OK");
		Ui.waitFor("Off shown", () -> mode.currentVarLabel.getText().equals("Off"));
		assertEquals(0.0f, var("mode"), 0.0f);
	}

	@Test
	public void buttonsAndSelectWindowReuseOpenWindows() throws Exception {
		RuntimeHMI trends = go(main, "Trends", "Trends");
		// Returning to Main must reuse the same RuntimeHMI, and the Trends frame must stay
		// showing.
		assertSame(main, go(trends, "Main", "Main"));
		assertTrue(trends.exf.isShowing());

		// a clicked button object keeps the focus until a click on the background takes it back for the window's keys
		ObjectButton b = obj(main, ObjectButton.class, "Trends");
		EventQueue.invokeAndWait(b::requestFocus);
		Ui.waitFor("button focused", b::isFocusOwner);
		// A press at (700, 500) on main's own background is expected to move the focus back to the
		// window.
		EventQueue.invokeAndWait(() -> main.dispatchEvent(new MouseEvent(main, MouseEvent.MOUSE_PRESSED, 0, 0, 700, 500, 1, false, MouseEvent.BUTTON1)));
		Ui.waitFor("window focused", main::isFocusOwner);
		EventQueue.invokeAndWait(() -> key(KeyEvent.VK_U, 0));
		assertFalse(control.isUpdating());
		EventQueue.invokeAndWait(() -> key(KeyEvent.VK_U, 0));
		assertTrue(control.isUpdating());
		EventQueue.invokeAndWait(() -> key(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK));  // acts once, not again through the menu shortcut
		assertFalse(control.isUpdating());
		// Switches updating back on for the rest of the test.
		EventQueue.invokeAndWait(() -> key(KeyEvent.VK_U, 0));

		Dialog d = dialog(() -> key(KeyEvent.VK_W, 0), "Select HMI Window");
		// The window selector lists five loops, and windowList[0] holds the first loop's windows.
		assertEquals(5, control.loopChoice.getItemCount());
		assertEquals(Arrays.asList("Main", "Settings"), Arrays.asList(control.windowList[0].getItems()));
		control.loopChoice.select(2);
		Ui.press(d, "OK");
		// Choosing loop 2 and OK must reuse the Trends window already open.
		assertSame(trends, window("Trends"));

		d = dialog(() -> command(trends, "Select HMI Window"), "Select HMI Window");
		control.loopChoice.select(1);
		Ui.press(d, "OK");
		RuntimeHMI mixer = window("Mixer");
		// Choosing loop 1 opens Mixer, whose RuntimeHMI records that loop number.
		assertEquals(1, mixer.loopNum);

		go(mixer, "Main", "Main");
		// Leaving Mixer hides its frame, yet going back must return the same instance.
		assertFalse(mixer.exf.isShowing());
		assertSame(mixer, go(main, "Mixer", "Mixer"));
	}

	@Test
	public void alarmFlagsTheFramesAndGoToAlarmOpensItsWindow() throws Exception {
		RuntimeHMI trends = go(main, "Trends", "Trends");
		// Writing 90 to temperature must raise the alarm and flag every open frame's menu bar.
		setVar("temperature", 90f);
		Ui.waitFor("alarm", () -> control.isAlarm && alarmMenu(main.exf) && alarmMenu(trends.exf));

		// After main's frame is closed, "Go to alarm" must open a new Main window at index 0.
		EventQueue.invokeAndWait(() -> main.exf.windowClosing(new WindowEvent(main.exf, WindowEvent.WINDOW_CLOSING)));
		assertFalse(main.exf.isShowing());
		EventQueue.invokeAndWait(() -> command(trends, "Go to alarm"));
		RuntimeHMI alarmed = window("Main");
		assertNotSame(main, alarmed);
		assertEquals(0, alarmed.index);

		// Writing 50 must clear the alarm and remove the flag from each frame.
		setVar("temperature", 50f);
		Ui.waitFor("alarm over", () -> !control.isAlarm && !alarmMenu(alarmed.exf) && !alarmMenu(trends.exf));
	}

	@Test
	public void instructionHelpPictureExecAndFileObjects() throws Exception {
		ObjectInstruction pid = obj(main, ObjectInstruction.class, "Tank PID");
		// Releasing the mouse on an instruction object opens its parameter dialog.
		Dialog params = dialog(() -> pid.mouseReleased(new MouseEvent(pid, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false)),
				"Tank PID");
		Ui.press(params, "Cancel");

		Path page = browser();
		obj(main, ObjectResourceHelp.class, "Help").doButtonClick();
		Ui.waitFor("help page", () -> read(page).trim().equals(Main.URLforHelp + "helphmirun.htm"));
		ObjectResourceGraphic picture = obj(main, ObjectResourceGraphic.class, "Pump picture");
		// The picture loads in the background; a width of 64 means it has arrived.
		Ui.waitFor("picture", () -> picture.image.getWidth(null) == 64);

		RuntimeHMI mixer = go(main, "Mixer", "Mixer");
		File ran = new File(Files.createTempDirectory("exec").toFile(), "ran");
		ObjectResourceExec exec = obj(mixer, ObjectResourceExec.class, "Say hello");
		assertEquals("echo hello", exec.stringValue);
		// The command is swapped for one that creates a file, so its existence proves the command
		// ran.
		exec.stringValue = "touch " + ran;
		exec.doButtonClick();
		Ui.waitFor("command run", ran::exists);

		ObjectResourceHistFile file = obj(mixer, ObjectResourceHistFile.class, "Logged data");
		// The first click opens a ReportUI and the second must reuse it; closeWindow must then
		// clear control.reportUI.
		EventQueue.invokeAndWait(file::doButtonClick);
		ReportUI report = control.reportUI;
		assertNotNull(report);
		Ui.frame("Logged data");
		EventQueue.invokeAndWait(file::doButtonClick);
		assertSame(report, control.reportUI);
		EventQueue.invokeAndWait(report::closeWindow);
		assertEquals(null, control.reportUI);
	}

	@Test
	public void printHelpAndForceFocus() throws Exception {
		Dialog d = dialog(() -> command(main, "Print"), "Print Screen");
		assertTrue(Ui.hasLabel(d, "Press alt+PrintScreen to capture the contents of this frame"));
		Ui.press(d, "OK");
		Path page = browser();
		command(main, "Help");
		Ui.waitFor("help page", () -> read(page).trim().endsWith("/helphmirun.htm"));

		// Setting this flag changes the menus of windows opened afterwards; the assertion expects
		// the second menu of Trends to carry that label.
		Main.isZaurusPDA = true;
		RuntimeHMI trends = go(main, "Trends", "Trends");
		assertEquals("Zaurus", trends.exf.getMenuBar().getMenu(1).getLabel());
		// Force Focus must leave main as the current window with updates still running.
		command(main, "Force Focus");
		assertSame(main, control.getCurrentHMI());
		assertTrue(control.isUpdating());
	}

	/** The program in a JVM of its own; Client runs the action once the first window is up. */
	Process client(String action) throws Exception {
		// Starts Client in a child JVM with this JVM's java binary and class path; its output goes
		// to client.log.
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Client.class.getName(), "127.0.0.1", "" + srv.port(), "operator", "1A2B3C4D", action)
				.redirectErrorStream(true).redirectOutput(new File("client.log")).start();
	}

	public static class Client {
		public static void main(String[] a) throws Exception {
			// Main gets only the first four arguments; the fifth names the action to take.
			Main.main(Arrays.copyOf(a, 4));
			// Polls until a control, a current frame and running updates all exist.
			while (Main.control == null || Main.control.getCurrentHMIFrame() == null || !Main.control.isUpdating())
				Thread.sleep(100);
			RuntimeHMI r = Main.control.getCurrentHMI();
			// "lost" takes no action here; the parent stops the server instead.
			if (a[4].equals("Exit"))
				EventQueue.invokeLater(() -> command(r, "Exit"));
			else if (a[4].equals("close"))
				EventQueue.invokeLater(() -> r.exf.windowClosing(new WindowEvent(r.exf, WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Test
	public void exitOrClosingTheLastWindowDisconnectsAndALostConnectionEnds() throws Exception {
		// Ends this JVM's own session, so the users reply reflects only the child process.
		Main.programApp.stop(true);
		for (String action : new String[] { "Exit", "close", "lost" }) {
			Process p = client(action);
			Ui.waitFor("run mode", () -> {
				try {
					return Ui.ask(srv.port(), "users").startsWith("hmi");
				} catch (Exception e) {
					return false;
				}
			});
			if (action.equals("lost"))
				srv.stop();
			// Each client must exit within 10 seconds with status 0, even after losing its server.
			assertTrue(action, p.waitFor(10, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
			if (!action.equals("lost"))
				assertTrue(Ui.ask(srv.port(), "users").startsWith("none"));
		}
	}

	// The rules the tests above rest on.

	@Test
	public void valueLinesTriggerFloatBitsForType0AndIntegersOtherwiseLastObjectFirst() {
		RuntimeHMI r = new RuntimeHMI(new HMIrun(), 0, "");
		ObjectVariableBox f = new ObjectVariableBox(new ObjectProperties()), i = new ObjectVariableBox(new ObjectProperties());
		f.option = 1;
		i.type = 3;
		r.add(f);
		r.add(i);
		// Each line fills one object, the last added first. The first line's 42 goes to i, shown
		// as an integer, and the second line's float bits go to f, shown as 12.5.
		HMIrun.triggerValues(r, "42|3|0|-|1|0|0|0|-1\n" + Float.floatToIntBits(12.5f) + "|0|1|-|1|1|0|0|-1");
		assertEquals("42", i.currentVarLabel.getText());
		assertEquals("12.5", f.currentVarLabel.getText());
		assertTrue(f.isOverride);
		assertFalse(i.isOverride);
		ObjectStripChart s = new ObjectStripChart(new ObjectProperties());
		// traces splits the text on "~" and drops blank names.
		s.stringValue = "tank_level~ ~temperature";
		assertEquals(Arrays.asList("tank_level", "temperature"), Arrays.asList(HMIrun.traces(s)));
		// six names: the chart is set up with the five that traces polls
		s.stringValue = "a~b~c~d~e~f";
		r.add(s);
		// Set up with six names, the chart must end with the same trace count that traces returns.
		s.setGraphVariables(0, 100, 0);
		assertEquals(HMIrun.traces(s).length, s.numTraces);
		// a box that shows images takes a negative value without one to show
		ObjectVariableBox images = new ObjectVariableBox(new ObjectProperties());
		images.objectOptions = 1;
		// Must complete without throwing although no image exists for -2.
		images.trigger(-2);
	}

	@Test
	public void alarmStateAndUpdateThreadSwitchOnAndOff() throws Exception {
		control.stopThread();
		assertFalse(control.isUpdating());
		// Waiting longer than one update delay lets the stopped loop finish, so the threads left
		// over are counted as others.
		Thread.sleep(Main.updateVariableDelay + 500);
		Set<Thread> others = updateThreads();
		// "1|0" raises the alarm menu, and "none" must clear it at once, without waiting.
		control.setAlarm("1|0");
		Ui.waitFor("alarm menu", () -> control.isAlarm && alarmMenu(main.exf));
		control.setAlarm("none");
		assertFalse(control.isAlarm || alarmMenu(main.exf));
		// Asking for a window name that does not exist returns false.
		assertFalse(control.checkAndShowExistingHMI(0, "Nowhere"));

		control.startThread();
		// A second start right after the first must still leave exactly one new update thread.
		control.startThread();
		Ui.waitFor("update thread", () -> !others.containsAll(updateThreads()));
		Thread.sleep(200);
		Set<Thread> mine = updateThreads();
		mine.removeAll(others);
		assertEquals(1, mine.size());
		control.stopThread();
		Ui.waitFor("update thread ended", () -> !mine.iterator().next().isAlive());
	}

	@Test
	public void pushButtonStatesTakeTheirOwnFontSize() {
		ObjectVariablePushButton b = new ObjectVariablePushButton(new ObjectProperties());
		b.type = 5;
		// After a braced title, each state is written as name:number and ended by "}".
		// setProperties is expected to give the first state font size 12 and the second 16.
		b.stringValue = "{Pump state}Stopped:46976204}Running:67174144}";
		b.setProperties(1, 0, 0, 0, -1);
		assertEquals(12, b.pushButton.fSize[0]);
		assertEquals(16, b.pushButton.fSize[1]);
	}
}
