package icon;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Program mode's HMI screen editor in the Program View, against a fresh stand-in per test. */
public class HmiEditorTest {

	StandInServer srv;
	GUI gui;
	ObjectPlane plane;

	@Before
	public void logIn() throws Exception {
		srv = Ui.logIn("program");
		gui = Main.gui;
		plane = Ui.find(gui.HMIeditBorderPanel, ObjectPlane.class, p -> true);
	}

	@After
	public void logOut() {
		Ui.logOut(srv);
	}

	/** The object with the caption; the frontmost when several have it. */
	ObjectBase obj(String caption) {
		return Ui.find(plane, ObjectBase.class, o -> o.getParent() == plane && caption.equals(o.caption));
	}

	/** The caption of the editor's border panel (BorderPanel keeps it to itself). */
	String caption() {
		try {
			java.lang.reflect.Field f = BorderPanel.class.getDeclaredField("title");
			f.setAccessible(true);
			return (String) f.get(gui.HMIeditBorderPanel);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	void key(int code, int modifiers) {
		plane.keyPressed(new KeyEvent(plane, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	void key(int code) throws Exception {
		onEdt(() -> key(code, 0));
	}

	/** A mouse event on a component as X delivers it (x, y in its own coordinates). */
	static void mouse(Component on, int id, int x, int y, int clicks) {
		on.dispatchEvent(new MouseEvent(on, id, 0, id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	void click(Component on) throws Exception {
		onEdt(() -> mouse(on, MouseEvent.MOUSE_PRESSED, 5, 5, 1));
		onEdt(() -> mouse(on, MouseEvent.MOUSE_RELEASED, 5, 5, 1));
	}

	/** Drags an object by dx, dy from (5, 5) in it. */
	void drag(Component on, int dx, int dy) throws Exception {
		onEdt(() -> mouse(on, MouseEvent.MOUSE_PRESSED, 5, 5, 1));
		onEdt(() -> mouse(on, MouseEvent.MOUSE_DRAGGED, 5 + dx, 5 + dy, 0));
		onEdt(() -> mouse(on, MouseEvent.MOUSE_RELEASED, 5, 5, 1));
	}

	void unlock() throws Exception {
		onEdt(() -> gui.lockHMIButton.doClick());
		assertTrue(gui.lockHMIButton.isSelected());
	}

	/** Reloads the editor from the server. */
	void reopen() throws Exception {
		onEdt(() -> plane.start());
	}

	/** The reply to the last line, asked on the program's own connection. */
	static String ask(String lines) {
		StringTokenizer t = Main.net.send_recv_data(lines);
		String last = "";
		while (t.hasMoreTokens())
			last = t.nextToken();
		return last;
	}

	/** The edited window's objects as hlist gives them, position 1 first. */
	static java.util.List<String> hlist() {
		return Arrays.asList(ask("shmiw||6\nhlist").split("\n"));
	}

	static String xy(int packed) {
		return (packed >> 16 & 0x3FFF) + "," + (packed & 0xFFFF);
	}

	/** The thread that showed each dialog open() found. */
	final java.util.Map<Dialog, Thread> openers = new java.util.HashMap<>();

	Dialog open(Runnable r, String title) throws InterruptedException {
		Dialog d = ProgramModeTest.open(r, title);
		Thread t = ProgramModeTest.opener;
		// pressing a button before the dialog's modal loop has started can leave its opener blocked for good
		Ui.waitFor("modal loop", () -> t.getState() == Thread.State.WAITING);
		openers.put(d, t);
		return d;
	}

	/** Presses the button that closes a dialog open() found and waits until its opener has done. */
	void close(Dialog d, String button) throws InterruptedException {
		Ui.press(d, button);
		openers.get(d).join();
	}

	static void choose(Choice c, String item) {
		c.select(item);
		for (ItemListener l : c.getItemListeners())
			l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** The window the program names, with its objects; choosing another in the listing restarts the editor on it. */
	@Test
	public void opensTheProgramsWindowAndRestartsOnAnother() throws Exception {
		assertEquals("Main", caption());
		assertEquals(14, plane.getComponentCount());
		assertTrue(obj("Tank") instanceof ObjectFrame);
		assertTrue(obj("Level") instanceof ObjectVariableBarGraph);
		assertTrue(obj("Flow") instanceof ObjectVariableMeter);
		assertTrue(obj("Pump picture") instanceof ObjectResourceGraphic);
		assertTrue(obj("Tank PID") instanceof ObjectInstruction);
		assertTrue(obj("Mixer") instanceof ObjectButton);

		gui.instrField.select(1);
		Dialog d = open(() -> gui.processRequest("Edit Instruction"), "HMI Window - Main");
		choose(Ui.find(d, Choice.class, c -> c.getItemCount() == 5), "Loop 3");
		Dialog pick = open(() -> Ui.press(d, "HMI Window"), "Select Module");
		assertEquals("Trends", Ui.find(pick, List.class, l -> true).getSelectedItem());
		close(pick, "OK");
		close(d, "OK");
		Ui.waitFor("editor on Trends", () -> caption().equals("Trends"));
		assertTrue(obj("Tank and temperature") instanceof ObjectStripChart);
		assertTrue(obj("Logged tank level") instanceof ObjectBinChart);
		assertFalse(gui.lockHMIButton.isSelected());
	}

	/** Locked, nothing moves; L, the button and the menu item toggle the lock without looping. */
	@Test
	public void lockedNothingMoves() throws Exception {
		ObjectBase b = obj("Settings");
		drag(b, 50, -40);
		click(b);
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_TAB);
		assertEquals(270, b.getX());
		assertEquals(520, b.getY());
		assertEquals("17695240", hlist().get(13).split("\\|")[0]);

		key(KeyEvent.VK_L);
		assertTrue(gui.lockHMIButton.isSelected());
		assertEquals("Unlocked", gui.lockHMIButton.getText());
		assertFalse(plane.lockItem.getState());
		onEdt(() -> plane.lockItem.doClick());
		assertFalse(gui.lockHMIButton.isSelected());
		assertTrue(plane.lockItem.getState());
	}

	/** A click, Tab, Shift+Tab, Home and End select; the label shows the stacking index. */
	@Test
	public void clickAndKeysSelect() throws Exception {
		click(obj("Tank level").getComponent(0));
		assertEquals("12", gui.zOrderLabel.getText());
		key(KeyEvent.VK_TAB);
		assertEquals("13", gui.zOrderLabel.getText());
		assertSame(obj("Tank"), plane.c);
		key(KeyEvent.VK_TAB);
		assertEquals("0", gui.zOrderLabel.getText());
		onEdt(() -> key(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		assertEquals("13", gui.zOrderLabel.getText());
		key(KeyEvent.VK_HOME);
		assertEquals("0", gui.zOrderLabel.getText());
		key(KeyEvent.VK_END);
		assertEquals("13", gui.zOrderLabel.getText());

		// a window without objects: the keys have nothing to select
		for (int i = 0; i < 14; i++)
			ask("shmiw||6\nhpos||1\nhdel");
		reopen();
		assertEquals(0, plane.getComponentCount());
		String shown = gui.zOrderLabel.getText();
		key(KeyEvent.VK_TAB);
		onEdt(() -> key(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
		key(KeyEvent.VK_HOME);
		key(KeyEvent.VK_END);
		assertEquals(shown, gui.zOrderLabel.getText());
	}

	/** Mouse moves snap to the server's grid; arrow keys resize with R; both are written. */
	@Test
	public void moveAndResizeAreWrittenOnTheServersGrid() throws Exception {
		assertEquals(10, plane.snap);
		unlock();
		drag(obj("Settings"), 53, -37);
		key(KeyEvent.VK_R);
		onEdt(() -> key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK));
		key(KeyEvent.VK_DOWN);
		key(KeyEvent.VK_TAB);
		reopen();
		ObjectBase b = obj("Settings");
		assertEquals(320, b.getX());
		assertEquals(480, b.getY());
		assertEquals(170, b.getWidth());
		assertEquals(50, b.getHeight());
	}

	/** Insert, delete after confirming, copy, and mark then move in the stacking order. */
	@Test
	public void insertDeleteCopyAndMove() throws Exception {
		unlock();
		Main.objectChoiceList.select("Variable");
		Dialog d = open(() -> key(KeyEvent.VK_INSERT, 0), "Insert HMI Object");
		Ui.find(d, TextField.class, t -> true).setText("New one");
		close(d, "OK");
		assertTrue(hlist().get(14).endsWith("|Variable New one|0"));

		d = open(() -> key(KeyEvent.VK_DELETE, 0), "Warning");
		close(d, "OK");
		assertEquals(14, hlist().size());

		click(obj("Settings"));
		key(KeyEvent.VK_C);
		assertEquals("280,530", xy(Integer.parseInt(hlist().get(14).split("\\|")[0])));

		click(obj("Mixer"));
		key(KeyEvent.VK_M);
		click(obj("Trends"));
		key(KeyEvent.VK_V);
		reopen();
		java.util.List<String> l = hlist();
		assertTrue(l.get(11).endsWith("Trends"));
		assertTrue(l.get(12).endsWith("Mixer"));
		assertEquals(plane.getComponentIndex(obj("Mixer")) + 1, plane.getComponentIndex(obj("Trends")));
	}

	/** Magnetize chosen from the menu makes a Frame carry what lies on it, and lets go when unchosen. */
	@Test
	public void magnetizeFromTheMenuCarriesWhatLiesOnTheFrame() throws Exception {
		unlock();
		click(obj("Tank"));
		onEdt(() -> plane.magnetizeItem.doClick());
		key(KeyEvent.VK_RIGHT);
		onEdt(() -> plane.magnetizeItem.doClick());
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_TAB);
		reopen();
		assertEquals(30, obj("Tank").getX());
		assertEquals(40, obj("Tank level").getX());
		assertEquals(40, obj("Pump switch").getX());
		assertEquals(410, obj("Setpoint").getX());
	}

	/** The rules of a magnetic group: a group copy lands one width to the right, each copy just in front of its original. */
	@Test
	public void groupCopyKeepsItsShapeAndStacking() throws Exception {
		unlock();
		key(KeyEvent.VK_Z);
		click(obj("Tank"));
		key(KeyEvent.VK_C);
		java.util.List<String> l = hlist();
		assertEquals(19, l.size());
		assertEquals("391,10", xy(Integer.parseInt(l.get(1).split("\\|")[0])));
		assertTrue(l.get(1).endsWith("Frame Tank"));
		assertTrue(l.get(3).endsWith("Tank level|0"));
		assertEquals("411,50", xy(Integer.parseInt(l.get(3).split("\\|")[0])));
		assertEquals("30,50", xy(Integer.parseInt(l.get(2).split("\\|")[0])));
		assertTrue(l.get(9).endsWith("Pump switch|2"));
		assertTrue(l.get(10).endsWith("Setpoint|4"));

		key(KeyEvent.VK_END);
		Dialog d = open(() -> key(KeyEvent.VK_DELETE, 0), "Warning");
		close(d, "OK");
		l = hlist();
		assertEquals(14, l.size());
		assertEquals("391,10", xy(Integer.parseInt(l.get(0).split("\\|")[0])));
	}

	/** Configure an object's style, its display in place and its options; each is written. */
	@Test
	public void configureStyleDisplayAndOptions() throws Exception {
		onEdt(() -> plane.c = obj("Tank level"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Variable General Parameters");
		Dialog style = open(() -> Ui.press(gp, "Configure"), "Tank level");
		((EditObjectSetup) style).captionField.setText("Level A");
		((EditObjectSetup) style).widthField.setText("160");
		((EditObjectSetup) style).cb4.setState(true);
		// dragged across the colour wheel, the colour is the one where the mouse is
		ColorPalette cp = ((EditObjectSetup) style).cp;
		onEdt(() -> mouse(cp.cw, MouseEvent.MOUSE_PRESSED, 75, 125, 1));
		onEdt(() -> mouse(cp.cw, MouseEvent.MOUSE_RELEASED, 75, 125, 1));
		String below = cp.colorText.getText();
		onEdt(() -> mouse(cp.cw, MouseEvent.MOUSE_PRESSED, 125, 75, 1));
		onEdt(() -> mouse(cp.cw, MouseEvent.MOUSE_DRAGGED, 75, 125, 0));
		onEdt(() -> mouse(cp.cw, MouseEvent.MOUSE_RELEASED, 75, 125, 1));
		assertEquals(below, cp.colorText.getText());
		close(style, "OK");
		choose(Ui.find(gp, Choice.class, c -> c.getItemCount() > 0 && c.getItem(0).equals("Box")), "Bar Graph");
		Ui.press(gp, "Update");
		assertTrue(plane.c instanceof ObjectVariableBarGraph);
		Dialog opts = open(() -> Ui.press(gp, "Variable Object Options"), "Bar Graph Options");
		close(opts, "OK");
		close(gp, "OK");
		reopen();
		ObjectBase o = obj("Level A");
		assertTrue(o instanceof ObjectVariableBarGraph);
		assertEquals(160, o.getWidth());
		assertEquals(1, o.justification);
		assertFalse(ask("shmiw||6\nhpos||2\ngconfig||1|0").contains("-1|16"));

		onEdt(() -> plane.c = o);   // a display without an options dialog keeps the stored options
		Dialog led = open(() -> key(KeyEvent.VK_ENTER, 0), "Variable General Parameters");
		choose(Ui.find(led, Choice.class, c -> c.getItemCount() > 0 && c.getItem(0).equals("Box")), "LED");
		Ui.press(led, "Update");
		Ui.press(led, "Variable Object Options");
		close(led, "OK");
		assertFalse(ask("shmiw||6\nhpos||2\ngconfig||1|0").contains("-1|16"));
	}

	/** A variable shown as a knob shows its value in the dial. */
	@Test
	public void knobShowsItsValue() throws Exception {
		onEdt(() -> plane.c = obj("Tank level"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Variable General Parameters");
		choose(Ui.find(gp, Choice.class, c -> c.getItemCount() > 0 && c.getItem(0).equals("Box")), "Knob");
		Ui.press(gp, "Update");
		Knob k = ((ObjectVariableKnob) plane.c).knob;
		BufferedImage b = new BufferedImage(k.getWidth(), k.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> k.paint(b.getGraphics()));
		boolean text = false;
		for (int x = k.getWidth() / 3; x < k.getWidth() * 2 / 3; x++)
			for (int y = k.getHeight() / 3; y < k.getHeight() * 2 / 3; y++)
				text |= b.getRGB(x, y) == k.getFontColor().getRGB();
		assertTrue(text);
		close(gp, "OK");
	}

	/** Selection sets are added, checked and deleted, and a later Edit Set opens the right one. */
	@Test
	public void selectionSetsStayInStepAfterDelete() throws Exception {
		onEdt(() -> plane.c = obj("Tank level"));
		obj("Tank level").justification = 1;
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Variable General Parameters");
		Dialog sets = open(() -> Ui.press(gp, "Selection Set"), "Selection Set");
		for (String name : new String[] { "Alarm", "Extra" }) {
			Dialog add = open(() -> Ui.press(sets, "Add Set"), "Selection Set");
			java.util.List<TextField> f = Ui.all(add, TextField.class, t -> true);
			f.get(0).setText(name);
			f.get(1).setText("Low");
			Ui.press(add, "Add");
			close(add, "OK");
		}
		Choice c = Ui.find(sets, Choice.class, x -> true);
		c.select("Alarm");
		Dialog check = open(() -> Ui.press(sets, "Check Set"), "Selection Set");
		assertEquals("none", Ui.find(check, java.awt.TextArea.class, t -> true).getText());
		close(check, "OK");
		c.select("Alarm");
		Ui.press(sets, "Delete Set");
		c.select("Extra");
		Dialog edit = open(() -> Ui.press(sets, "Edit Set"), "Selection Set");
		assertEquals("Extra", Ui.all(edit, TextField.class, t -> true).get(0).getText());
		Ui.all(edit, List.class, t -> true).get(0).select(0);
		Dialog item = open(() -> Ui.press(edit, "Set Properties"), "Tank level");
		close(item, "OK");
		close(edit, "OK");
		close(sets, "OK");
		close(gp, "OK");
		String lists = ask("lhmis||0");
		assertFalse(lists, lists.contains("{Alarm}"));
		assertTrue(lists, lists.endsWith("{Extra}Low:46976204}"));
		assertTrue(ask("shmiw||6\nhpos||2\ngconfig||1|0").contains("\n3|9\n"));
	}

	/** Override templates are added (an empty name or Enter in a field keeps the editor open, Enter on OK saves), checked and chosen. */
	@Test
	public void instructionTemplates() throws Exception {
		onEdt(() -> plane.c = obj("Tank PID"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Instruction General Parameters");
		Dialog sel = open(() -> Ui.press(gp, "Instructions"), "HMI Instruction Selection");
		Dialog add = open(() -> Ui.press(sel, "Add"), "HMI Instruction Override Configuration");
		TextField name = Ui.all(add, TextField.class, t -> true).get(0);
		ProgramModeTest.type(name, "");
		close(open(() -> Ui.press(add, "OK"), "Notice"), "OK");
		assertTrue(add.isShowing());
		ProgramModeTest.type(name, "Auto run");
		for (java.awt.event.KeyListener k : name.getKeyListeners())
			k.keyPressed(new KeyEvent(name, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertTrue(add.isShowing());
		java.awt.Button ok = Ui.find(add, java.awt.Button.class, b -> b.getLabel().equals("OK"));
		for (java.awt.event.KeyListener k : ok.getKeyListeners())
			k.keyPressed(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		openers.get(add).join();
		Choice templates = Ui.all(sel, Choice.class, c -> true).get(1);
		assertEquals("Auto run", templates.getSelectedItem());
		assertTrue(ask("lhmis||2").endsWith("{Auto run}}}}}}}}"));

		templates.select("Manual hold");
		Dialog check = open(() -> Ui.press(sel, "Check"), "Instruction Override");
		assertTrue(Ui.find(check, java.awt.TextArea.class, t -> true).getText().contains("Main: Instruction Tank PID"));
		close(check, "OK");
		templates.select("Auto run");
		close(sel, "OK");
		close(gp, "OK");
		assertTrue(ask("shmiw||6\nhpos||11\ngconfig||1|0").endsWith((2 << 16 | 1) + "|10"));
	}

	/** Set items keep their own mask and match (added in the middle, or after editing a set with masks), up to 50 items. */
	@Test
	public void selectionSetItemsKeepTheirOwnMasksUpToFifty() throws Exception {
		onEdt(() -> plane.c = obj("Tank level"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Variable General Parameters");
		Dialog sets = open(() -> Ui.press(gp, "Selection Set"), "Selection Set");
		Choice c = Ui.find(sets, Choice.class, x -> true);
		c.select("Pump state");
		Dialog edit = open(() -> Ui.press(sets, "Edit Set"), "Selection Set");
		TextField item = Ui.all(edit, TextField.class, t -> true).get(1);
		List l = Ui.find(edit, List.class, t -> true);
		for (String s : new String[] { "Fault~ff~1", "Idle" }) {
			l.select(0);
			item.setText(s);
			Ui.press(edit, "Add");
		}
		assertEquals(Arrays.asList("Stopped", "Idle", "Fault~ff~1", "Running"), Arrays.asList(l.getItems()));
		assertEquals("", maskShown(edit));
		close(edit, "OK");

		c.select("Mode");   // through the same Edit Set
		Dialog mode = open(() -> Ui.press(sets, "Edit Set"), "Selection Set");
		TextField modeItem = Ui.all(mode, TextField.class, t -> true).get(1);
		List ml = Ui.find(mode, List.class, t -> true);
		ml.select(2);
		assertEquals("", maskShown(mode));
		while (ml.getItemCount() < 60 && !modeItem.getText().startsWith("Cannot")) {
			ml.select(0);
			modeItem.setText("Step " + ml.getItemCount());
			Ui.press(mode, "Add");
		}
		assertEquals(50, ml.getItemCount());
		close(mode, "OK");
		close(sets, "Cancel");
		close(gp, "Cancel");
		String lists = ask("lhmis||0");
		assertTrue(lists, lists.contains("}Idle:46976204}Fault~ff~1:46976204}") && lists.contains("}Auto:33619712}"));
	}

	/** The mask the selected item's Set Properties shows (the properties are then kept with OK). */
	String maskShown(Dialog edit) throws Exception {
		Dialog props = open(() -> Ui.press(edit, "Set Properties"), "Tank level");
		String mask = ((EditSelectionSetSetup) props).maskField.getText();
		close(props, "OK");
		return mask;
	}

	/** A button's target window is chosen from the windows of the loop above it. */
	@Test
	public void buttonTargetWindow() throws Exception {
		onEdt(() -> plane.c = obj("Settings"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Button General Parameters");
		choose(Ui.find(gp, Choice.class, c -> c.getItemCount() == 5), "Loop 2");
		Dialog pick = open(() -> Ui.press(gp, "HMI Window"), "Select Module");
		assertEquals(Arrays.asList("Mixer"), Arrays.asList(Ui.find(pick, List.class, l -> true).getItems()));
		close(pick, "OK");
		close(gp, "OK");
		String rows = ask("shmiw||6\nhpos||14\ngconfig||1|0");
		assertTrue(rows, rows.contains("\n1|5\nMixer|267\n"));
	}

	/** Window properties; the size is clamped to 2000x1600, a maximised frame takes it, and the caption follows the title. */
	@Test
	public void windowPropertiesClampTheSize() throws Exception {
		Dialog d = open(() -> key(KeyEvent.VK_W, 0), "HMI Window Setup");
		EditFrameSetup efs = (EditFrameSetup) d;
		efs.frameTitle.setText("Main view");
		efs.frameWidth.setText("2500");
		efs.frameHeight.setText("1700");
		efs.maxCB.setState(true);
		close(d, "OK");
		assertEquals("Main view", caption());
		settle();
		assertEquals(2000, plane.exf.getWidth());
		String[] f = ask("shmiw||6\ngfhmi").split("\\|");
		assertEquals("Main view", f[0]);
		assertEquals((0xC000 | 2000) << 16 | 1600, Integer.parseInt(f[2]));
		reopen();
		assertEquals(2000, plane.getWidth());
	}

	/** Capture an object, choose what the template copies (with security and selection set), touch another. */
	@Test
	public void templateCopiesChosenAttributes() throws Exception {
		click(obj("Tank level"));
		key(KeyEvent.VK_O);
		Dialog d = open(() -> key(KeyEvent.VK_P, 0), "Setup Template");
		plane.captionCB.setState(false);
		plane.readSecurityCB.setState(true);
		plane.readSecurityTF.setText("5");
		plane.selectionSetCB.setState(true);
		plane.ssChoiceBox.select("Mode");
		close(d, "OK");
		click(obj("Temperature"));
		key(KeyEvent.VK_T);
		reopen();
		ObjectBase o = obj("Temperature");
		assertEquals(150, o.getWidth());
		assertEquals(0xFFFFFF, o.getBackground().getRGB() & 0xFFFFFF);
		String rows = ask("shmiw||6\nhpos||7\ngconfig||1|0");
		assertTrue(rows, rows.contains("\n5|3\ntemperature|263\n") && rows.contains("\n2|9\n"));
	}

	/** Locate Variable selects the next object that uses it. */
	@Test
	public void locateVariableSelectsTheNextUser() throws Exception {
		Dialog d = open(() -> key(KeyEvent.VK_A, 0), "Locate Variable");
		Ui.find(d, TextField.class, t -> true).setText("pump_on");
		close(d, "OK");
		assertSame(obj("Pump"), plane.c);
		d = open(() -> key(KeyEvent.VK_A, 0), "Locate Variable");
		close(d, "OK");
		assertSame(obj("Pump switch"), plane.c);
		assertEquals("" + plane.getComponentIndex(obj("Pump switch")), gui.zOrderLabel.getText());
	}

	/** Re-attaching an unchanged window asks nothing; a resized one asks and keeps or writes its size. */
	@Test
	public void reattachAsksOnlyAfterAResize() throws Exception {
		key(KeyEvent.VK_D);
		assertTrue(plane.exf.isShowing());
		reattachAsksNothing();

		for (String answer : new String[] { "No", "Yes" }) {
			key(KeyEvent.VK_D);
			settle();
			onEdt(() -> {
				plane.exf.setSize(plane.exf.getWidth() + 100, plane.exf.getHeight() + 50);
				plane.exf.validate();
			});
			settle();
			assertEquals(900, plane.exf.getScrollPane().getWidth());
			Dialog d = open(() -> key(KeyEvent.VK_D, 0), "Window Properties");
			close(d, answer);
		}
		assertEquals((0x8000 | 900) << 16 | 650, Integer.parseInt(ask("shmiw||6\ngfhmi").split("\\|")[2]));
	}

	/** With a frame whose bottom inset differs from its left one, an unchanged window still asks nothing. */
	@Test
	public void reattachComparesTheHeightLessTheBottomInset() throws Exception {
		onEdt(() -> plane.exf = new HMIFrame(2) {
			public Insets getInsets() {
				return new Insets(30, 4, 12, 4);
			}
		});
		key(KeyEvent.VK_D);
		reattachAsksNothing();
	}

	/** Lets X answer what was asked of it, so that no late reply undoes a size set after it. */
	static void settle() throws Exception {
		java.awt.Toolkit.getDefaultToolkit().sync();
		new java.awt.Robot().waitForIdle();
	}

	void reattachAsksNothing() throws Exception {
		settle();
		Thread t = new Thread(() -> key(KeyEvent.VK_D, 0));
		t.start();
		t.join(10000);
		assertFalse("asked to save an unchanged window", Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing()));
		assertFalse(t.isAlive());
		assertFalse(plane.exf.isShowing());
		assertSame(gui.HMIeditBorderPanel, plane.getParent());
	}

	/** S saves the workspace through the Program View; View as HTML writes the dump. */
	@Test
	public void saveAndViewAsHtml() throws Exception {
		Dialog d = open(() -> key(KeyEvent.VK_S, 0), "Save Workspace");
		Ui.find(d, TextField.class, t -> true).setText("plant");
		close(d, "OK");
		assertEquals("Program View - editing plant", gui.getTitle());

		Path html = Files.createTempFile("dump", ".html");
		d = open(() -> plane.actionPerformed(new ActionEvent(plane, 0, "View as HTML")), "View Objects as HTML");
		assertTrue(Ui.find(d, TextField.class, t -> true).getText().endsWith("Main_conf_dump.html"));
		Ui.find(d, TextField.class, t -> true).setText(html.toString());
		close(d, "OK");
		String s = Files.readString(html);
		assertTrue(s.contains("<tr><td>HMI Window Title</td><td>Main</td></tr>"));
		assertTrue(s.contains("<tr><td>Caption</td><td>Tank PID</td></tr>"));
		assertTrue(s.contains("<tr><td>Display</td><td>Meter</td></tr>"));
	}

	/** The Program View's HMI menu defines an override for an instruction type; its instructions offer it. */
	@Test
	public void instructionOverrideFromTheHmiMenu() throws Exception {
		java.awt.MenuItem mi = null;
		for (int i = 0; i < gui.getMenuBar().getMenuCount(); i++)
			for (int j = 0; j < gui.getMenuBar().getMenu(i).getItemCount(); j++)
				if (gui.getMenuBar().getMenu(i).getItem(j).getLabel().equals("Instruction Override"))
					mi = gui.getMenuBar().getMenu(i).getItem(j);
		java.awt.MenuItem item = mi;
		Dialog d = open(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, 0, item.getActionCommand())),
				"Instruction Override Definition");
		TextField tf = Ui.find(d, TextField.class, t -> true);
		assertTrue(tf.getWidth() > 0);
		tf.setText("{Fast}}}");
		Main.instrChoiceList.select("Math Expression");
		close(d, "OK");

		onEdt(() -> plane.c = obj("Tank PID"));
		Dialog gp = open(() -> key(KeyEvent.VK_ENTER, 0), "Instruction General Parameters");
		Dialog sel = open(() -> Ui.press(gp, "Instructions"), "HMI Instruction Selection");
		java.util.List<Choice> choices = Ui.all(sel, Choice.class, c -> true);
		assertEquals("PID Control - tank_level", choices.get(0).getSelectedItem());
		assertEquals(2, choices.get(1).getItemCount());
		onEdt(() -> choose(choices.get(0), "Math Expression - flow_rate"));
		assertEquals("Fast", choices.get(1).getItem(1));
		close(sel, "Cancel");
		close(gp, "Cancel");
	}
}
