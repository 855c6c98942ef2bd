package icon;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Files: file transfer, the logged-data display and the report window, against a fresh stand-in per test. */
public class FilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StandInServer srv;

	void logIn(String password) throws Exception {
		srv = Ui.logIn(password);
	}

	@After
	public void logOut() {
		Ui.logOut(srv);
	}

	static boolean hasLabelLike(java.awt.Container c, String regex) {
		return !Ui.all(c, Label.class, l -> l.getText().matches(regex)).isEmpty();
	}

	// ---------------------------------------------------------------- file transfer (FileXferUI)

	Frame transfer() throws Exception {
		Main.gui.processRequest("File Transfer");
		return Ui.frame("ICON File Transfer");
	}

	static List files(Frame f) {
		return Ui.all(f, List.class, l -> true).get(0);
	}

	static boolean listed(Frame f, String name) {
		return Arrays.asList(files(f).getItems()).contains(name);
	}

	static void select(Frame f, String name) {
		files(f).select(Arrays.asList(files(f).getItems()).indexOf(name));
	}

	/** Waits until no transfer thread runs (its last step reloads the list, which must not reach a later session). */
	static void transfersEnded() throws InterruptedException {
		Ui.waitFor("transfer thread ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				st -> Arrays.stream(st).anyMatch(e -> e.getClassName().equals("icon.FileXferUI") && e.getMethodName().equals("run"))));
	}

	/** Runs r on a thread of its own, types text (if any) into the dialog it opens and presses OK. */
	static void answer(Runnable r, String title, String text) throws Exception {
		Dialog d = ProgramModeTest.open(r, title);
		if (text != null)
			Ui.find(d, TextField.class, t -> true).setText(text);
		Ui.press(d, "OK");
		ProgramModeTest.opener.join();
	}

	/** The server's files and free space, File Info, Copy, Rename, Delete, and Cancel of an upload. */
	@Test
	public void fileTransferManagesTheServersFilesAndCancels() throws Exception {
		logIn("program");
		Frame f = transfer();
		assertEquals("helphmiobj.htm", files(f).getItem(0));
		assertFalse(listed(f, ".") || listed(f, ".."));
		assertTrue(hasLabelLike(f, "Server's Available Disk Space: \\d+ kb"));

		select(f, "readme.txt");
		Ui.press(f, "File Info");
		assertTrue(hasLabelLike(f, "readme.txt +91 bytes +\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		answer(() -> Ui.press(f, "Copy"), "File Copy", "copy.txt");
		select(f, "copy.txt");
		answer(() -> Ui.press(f, "Rename"), "File Rename", "moved.txt");
		Ui.press(f, "Refresh");
		assertTrue(listed(f, "readme.txt") && listed(f, "moved.txt") && !listed(f, "copy.txt"));
		select(f, "moved.txt");
		answer(() -> Ui.press(f, "Delete"), "Deleting File", null);
		Ui.press(f, "Refresh");
		assertFalse(listed(f, "moved.txt"));

		File big = tmp.newFile("big.bin");
		Files.write(big.toPath(), new byte[64 << 20]);
		TextField up = Ui.find(f, TextField.class, t -> true);
		up.setText(big.getPath());
		Ui.press(f, "Upload");
		Ui.waitFor("upload under way", () -> hasLabelLike(f, "big.bin - \\d+ bytes sent"));
		Ui.press(f, "Cancel");
		Ui.press(Ui.dialog("File Error"), "OK");
		transfersEnded();
		assertTrue(up.getText().isEmpty());
	}

	/** What Upload puts on the server (here two files at once) Download brings back byte for byte. */
	@Test
	public void uploadThenDownloadGivesBackTheSameBytes() throws Exception {
		logIn("program");
		Frame f = transfer();
		byte[] data = new byte[5000];
		new Random(6).nextBytes(data);
		File local = tmp.newFile("trip.bin");
		Files.write(local.toPath(), data);
		File other = tmp.newFile("two.txt");
		Files.writeString(other.toPath(), "two");
		Ui.find(f, TextField.class, t -> true).setText(local.getPath() + ";" + other.getPath());
		Ui.press(f, "Upload");
		Ui.waitFor("both listed", () -> listed(f, "trip.bin") && listed(f, "two.txt"));
		transfersEnded();

		select(f, "trip.bin");
		Ui.press(f, "Download");
		File back = new File(tmp.getRoot(), "back.bin");
		Ui.pickFile(back);
		Ui.waitFor("received", () -> hasLabelLike(f, "Received trip.bin \\(5000 bytes\\).*"));
		transfersEnded();
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
	}

	// ---------------------------------------------------------------- file display (IconFileDisplayUI)

	IconFileDisplayUI display;
	IconTabularFilePanel tab;
	IconPeriodicFilePanel per;
	IconEventFilePanel evt;

	void openDisplay() throws Exception {
		Main.gui.processRequest("File Display");
		display = (IconFileDisplayUI) Ui.frame("ICON File Display");
		tab = Ui.find(display, IconTabularFilePanel.class, x -> true);
		per = Ui.find(display, IconPeriodicFilePanel.class, p -> !(p instanceof IconEventFilePanel));
		evt = Ui.find(display, IconEventFilePanel.class, x -> true);
	}

	/** Picks item in one of the display's choices, as a user does. */
	void choose(java.awt.Choice c, String item) {
		c.select(item);
		display.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	static String text(Vector row, int i) {
		return ((Label) row.elementAt(i)).getText();
	}

	static boolean isDate(String s) {
		return s.matches("\\d\\d/\\d\\d/\\d{4}");
	}

	/** The table rows that hold a record (a time in the first cell). */
	static java.util.List<Vector> records(IconPeriodicFilePanel p) {
		java.util.List<Vector> out = new ArrayList<>();
		for (Object r : p.rowVector)
			if (text((Vector) r, 0).matches("(\\d\\d/\\d\\d/\\d{4} )?\\d\\d:\\d\\d:\\d\\d"))
				out.add((Vector) r);
		return out;
	}

	/** Retrieve by record, view, graph, print, clear; an event file; the notice before more than 10000 records. */
	@Test
	public void fileDisplayRetrievesViewsGraphsPrintsAndShowsEvents() throws Exception {
		logIn("program");
		openDisplay();
		assertEquals("300", tab.numRecsLabel.getText());
		assertEquals("1-3", tab.binField.getText());
		tab.recBox.setState(true);
		tab.numReqRecField.setText("5");
		Ui.press(display, "Retrieve");
		assertEquals("Data Available", per.statusLabel.getText());
		Ui.press(display, "View");
		java.util.List<Vector> rows = records(per);
		assertEquals(5, rows.size());
		Vector last = rows.get(4);
		assertEquals("1", text(last, 2));
		assertEquals("45.0", text(last, 3));
		assertTrue(per.isAncestorOf((Label) last.elementAt(0)));

		Ui.press(display, "Graph");
		Frame graph = Ui.frame("Graphical View");
		float[] plotted = Ui.find(graph, SCcontainer.class, x -> true).getCurrentValues();
		assertEquals(Float.parseFloat(text(last, 1)), plotted[0], 0.01);
		assertEquals(45f, plotted[2], 0.01);
		Ui.press(graph, "Close");
		assertFalse(graph.isDisplayable());

		// printing: the page FilePrinter hands the printer, drawn in landscape (the printer dialog is skipped)
		PageFormat pf = new PageFormat();
		pf.setOrientation(FilePrinter.LANDSCAPE);
		BufferedImage page = new BufferedImage(800, 620, BufferedImage.TYPE_INT_RGB);
		page.getGraphics().fillRect(0, 0, 800, 620);
		FilePrintable p = new FilePrintable(per.rowVector, 0, per.rowVector.size() - 1, "Periodic File 1", "1");
		assertEquals(Printable.PAGE_EXISTS, p.print(page.getGraphics(), pf, 0));
		assertTrue("title and rows are drawn", inked(page, 70, 100) && !inked(page, 100, 140) && inked(page, 150, 300));
		// a page that begins with a date row (a day starting at a page break) still spreads a record's columns out
		int day = 0;
		while (!isDate(text((Vector) per.rowVector.elementAt(day), 0)))
			day++;
		page.getGraphics().fillRect(0, 0, 800, 620);
		new FilePrintable(per.rowVector, day, per.rowVector.size() - 1, "Periodic File 1", "2").print(page.getGraphics(), pf, 1);
		assertTrue("the columns right of the time are drawn", inked(page, 250, 150, 300));

		Ui.press(display, "Clear");
		assertTrue(per.rowVector.isEmpty());
		assertEquals("No Data Available", per.statusLabel.getText());

		// an event file: temperature goes above its high limit, which logs a High event of event 1
		Main.net.send_message("svar|temperature|" + Float.floatToIntBits(90f), true);
		choose(tab.fileTypeChoice, "Event");
		Ui.waitFor("the High event", () -> {
			Ui.press(display, "Refresh");
			return tab.numRecsLabel.getText().equals("3");
		});
		tab.binField.setText("1");
		tab.showRecCb.setState(true);
		Ui.press(display, "Retrieve");
		Ui.press(display, "View");
		rows = records(evt);
		assertEquals(2, rows.size());
		assertEquals("Clear", text(rows.get(0), 2));
		assertEquals("High", text(rows.get(1), 2));
		assertEquals("90.0", text(rows.get(1), 1));
		assertEquals("1-Temperature", text(rows.get(1), 3));
		// the record number beside each row is that row's own
		assertEquals("2", ((Label) evt.recNumVector.elementAt(evt.rowVector.indexOf(rows.get(1)))).getText());
		// the newest record is event 1's: event 2 alone gives a table without records, which still prints
		tab.binField.setText("2");
		tab.numReqRecField.setText("1");
		Ui.press(display, "Retrieve");
		assertTrue(records(evt).isEmpty());
		assertEquals(Printable.PAGE_EXISTS, new FilePrintable(evt.rowVector, 0, evt.rowVector.size() - 1, "Event File 1", "1").print(page.getGraphics(), pf, 0));

		choose(tab.fileTypeChoice, "Periodic");
		choose(tab.fileNumChoice, "4");
		tab.recBox.setState(true);
		tab.numReqRecField.setText("10001");
		Dialog notice = ProgramModeTest.open(() -> Ui.press(display, "Retrieve"), "Notice");
		Ui.press(notice, "Cancel");
		ProgramModeTest.opener.join();
		assertTrue(per.rowVector.isEmpty());
	}

	static boolean inked(BufferedImage img, int y0, int y1) {
		return inked(img, 0, y0, y1);
	}

	/** Whether anything is drawn right of x0 between y0 and y1. */
	static boolean inked(BufferedImage img, int x0, int y0, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					return true;
		return false;
	}

	/** A time range gives the records from its start to its end, also when it ends before record 0 of the circular file. */
	@Test
	public void timeRangeGivesTheRecordsBetweenItsEnds() throws Exception {
		logIn("program");
		openDisplay();
		Ui.waitFor("periodic file 1 to wrap past record 0", () -> {
			Ui.press(display, "Refresh");
			return Integer.parseInt(tab.currentRecLabel.getText()) < 5;
		});
		int current = Integer.parseInt(tab.currentRecLabel.getText());
		long end = tab.currentFile.endTime - 30, start = end - 20;
		tab.startTimeField.setText(IconUtils.decodeUSDate(start, 0, true));
		tab.endTimeField.setText(IconUtils.decodeUSDate(end, 0, true));
		Ui.press(display, "Retrieve");
		java.util.List<Vector> rows = records(per);
		assertEquals(5, rows.size());
		for (int i = 0; i < 5; i++)
			assertEquals(IconUtils.decodeUSDate(start + 5 * i, 0, true).substring(11), text(rows.get(i), 0));
		assertEquals("" + Math.floorMod(current - 6, 300), tab.lastRecField.getText());
		assertEquals(tab.lastRecField.getText(), ((Label) per.recNumVector.lastElement()).getText());
	}

	/** Each record sits under a row with its own date, and a new date row starts each day. */
	@Test
	public void tableGroupsRecordsUnderTheirDay() throws Exception {
		logIn("program");
		openDisplay();
		choose(tab.fileNumChoice, "4");
		tab.recBox.setState(true);
		tab.numReqRecField.setText("600");
		Ui.press(display, "Retrieve");
		String day = null;
		long previous = 0, first = 0;
		int days = 0, records = 0;
		for (Object o : per.rowVector) {
			String s = text((Vector) o, 0);
			if (isDate(s)) {
				day = s;
				days++;
			} else if (s.matches("\\d\\d:\\d\\d:\\d\\d")) {
				long t = IconUtils.encodeUSDate(day + " " + s, 0, true);
				assertTrue("record " + s + " under " + day, previous == 0 || t == previous + 300);
				if (previous == 0)
					first = t;
				previous = t;
				records++;
			}
		}
		assertEquals(600, records);
		assertEquals(previous / 86400 - first / 86400 + 1, days);
	}

	/** Save writes the table as shown, a line per row, tab-delimited, or an HTML table for a .htm name. */
	@Test
	public void saveWritesTheTableAsShown() throws Exception {
		logIn("program");
		openDisplay();
		tab.recBox.setState(true);
		tab.numReqRecField.setText("3");
		tab.showRecCb.setState(true);
		Ui.press(display, "Retrieve");
		Ui.press(display, "View");
		File out = new File(tmp.getRoot(), "table.txt");
		Thread t = new Thread(() -> Ui.press(display, "Save"));
		t.start();
		Ui.pickFile(out);
		t.join();
		String[] lines = Files.readString(out.toPath()).split("\r\n", -1);
		assertEquals(per.rowVector.size() + 1, lines.length);
		assertTrue(lines[0].startsWith("Record #\tDate/Time\tTank level"));
		String date = IconUtils.decodeUSDate(tab.currentFile.endTime / 86400, 0, false);
		assertTrue(Arrays.asList(lines).contains("\t" + date + "\t\t\t"));
		for (int i = 3; i >= 1; i--)
			assertTrue(lines[lines.length - 1 - i], lines[lines.length - 1 - i].matches("\\d+\t\\d\\d:\\d\\d:\\d\\d\t\\d+\\.\\d\t1\t45\\.0"));
		assertTrue(per.statusLabel.getText().equals("Saved table.txt"));

		File html = new File(tmp.getRoot(), "table.htm");
		t = new Thread(() -> Ui.press(display, "Save"));
		t.start();
		Ui.pickFile(html);
		t.join();
		assertTrue(Files.readString(html.toPath()).contains("<tr><td nowrap align=right>Record #</td><td nowrap align=right>Date/Time</td>"));
	}

	// ---------------------------------------------------------------- reports (ReportUI)

	/** The rows of the chart's newest image that hold the colour. */
	static Set<Integer> rows(StripChart chart, Color c) {
		Image i = (Image) chart.gridImage.lastElement();
		BufferedImage b = new BufferedImage(i.getWidth(null), i.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(i, 0, 0, null);
		Set<Integer> rows = new HashSet<>();
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getRGB(x, y) == c.getRGB())
					rows.add(y);
		return rows;
	}

	static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	static AbstractButton button(Frame f, String text) {
		return Ui.find(f, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static boolean hasButton(Frame f, String text) {
		return !Ui.all(f, AbstractButton.class, b -> text.equals(b.getText())).isEmpty();
	}

	static java.util.List<String> columns(JTable t) {
		java.util.List<String> out = new ArrayList<>();
		for (int i = 0; i < t.getColumnCount(); i++)
			out.add(t.getColumnName(i));
		return out;
	}

	/** Presses Retrieve and waits until the retrieval thread has filled the table. */
	static void retrieve(Frame f, JTable table) throws Exception {
		onEdt(() -> button(f, "Retrieve").doClick());
		Ui.waitFor("retrieved", () -> hasButton(f, "Retrieve") && table.getRowCount() > 0);
	}

	/** Saves through the Save button's file chooser, as a user picking file. */
	static String read(File f) {
		return RunModeTest.read(f.toPath());
	}

	static void save(Frame f, File file) throws Exception {
		EventQueue.invokeLater(() -> button(f, "Save").doClick());
		JFileChooser[] fc = new JFileChooser[1];
		Ui.waitFor("file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !Ui.all(w, JFileChooser.class, x -> true).isEmpty())
					fc[0] = Ui.all(w, JFileChooser.class, x -> true).get(0);
			return fc[0] != null;
		});
		onEdt(() -> {
			fc[0].setSelectedFile(file);
			fc[0].approveSelection();
		});
		Ui.waitFor("saved", () -> file.length() > 0);
	}

	/** The report window of run mode: by time with the status bin decoded through its selection set, graph, an event file by record with its graph, Save, Display as HTML, Exit. */
	@Test
	public void reportRetrievesDecodesGraphsSavesAndExits() throws Exception {
		logIn("operator");
		// as the run-mode File object opens it (ObjectResourceHistFile.doButtonClick)
		Main.control.reportUI = new ReportUI(Main.net, "Logged data");
		Frame f = Ui.frame("Logged data");
		JTable table = Ui.find(f, JTable.class, x -> true);
		JComboBox<?> bins = Ui.find(f, JComboBox.class, JComboBox::isEditable);
		onEdt(() -> bins.setSelectedItem("1-3"));
		retrieve(f, table);
		assertEquals(Arrays.asList("Date / Time", "1 - Tank level (%)", "2 - Pump state", "3 - Temperature (C)"), columns(table));
		assertEquals(10, table.getRowCount());
		int last = table.getRowCount() - 1;
		assertEquals("Running", table.getValueAt(last, 2));
		assertEquals("45.0", table.getValueAt(last, 3));

		// the graph's traces are the tank level and the temperature, not the decoded status column
		onEdt(() -> button(f, "Graph").doClick());
		Frame graph = Ui.frame("Graph View");
		float[] plotted = Ui.find(graph, SCcontainer.class, x -> true).getCurrentValues();
		assertEquals(Float.parseFloat((String) table.getValueAt(last, 1)), plotted[0], 0.01);
		assertEquals(45f, plotted[1], 0.01);
		// limits a fractional span apart: the temperature plots two fifths of the way up from 44 to 46.5
		onEdt(() -> {
			Ui.find(graph, JTextField.class, t -> t.getText().equals("0")).setText("44");
			Ui.find(graph, JTextField.class, t -> t.getText().equals("100")).setText("46.5");
			button(graph, "Refresh Graph").doClick();
		});
		StripChart chart = Ui.find(graph, StripChart.class, x -> true);
		assertEquals(Set.of(Math.round(chart.getHeight() * 0.6f) - 1), rows(chart, StripChart.traceColor[1]));

		// a bin that holds a selection-set value shows its name and adds no status column
		onEdt(() -> bins.setSelectedItem("2-3"));
		retrieve(f, table);
		assertEquals(Arrays.asList("Date / Time", "2 - Pump state", "3 - Temperature (C)"), columns(table));
		assertEquals("Running", table.getValueAt(0, 1));

		JComboBox<?> type = Ui.find(f, JComboBox.class, c -> c.getItemCount() == 2 && "Event".equals(c.getItemAt(1)));
		onEdt(() -> {
			type.setSelectedIndex(1);
			Ui.find(f, JCheckBox.class, c -> c.getText().equals("Select by Record")).setSelected(true);
			bins.setSelectedItem("1-2");
		});
		retrieve(f, table);
		assertEquals(Arrays.asList("Date / Time", "Event Value", "Event Status", "Evt Num", "Description"), columns(table));
		assertEquals(2, table.getRowCount());
		assertEquals("1", table.getValueAt(0, 2));   // Clear: the file has no selection set to name it
		onEdt(() -> button(f, "Graph").doClick());
		Frame evtGraph = Ui.frame("Graph View");
		assertEquals(45f, Ui.find(evtGraph, SCcontainer.class, x -> true).getCurrentValues()[0], 0.01);

		File txt = new File(tmp.getRoot(), "report.txt");
		save(f, txt);
		Ui.waitFor("text report", () -> read(txt).startsWith("Date / Time\tEvent Value\tEvent Status\tEvt Num\tDescription\r\n"));
		File htm = new File(tmp.getRoot(), "report.htm");
		save(f, htm);
		Ui.waitFor("html report", () -> read(htm).contains("<th bgcolor=#d9dcc2>Event Status</th>"));

		Path seen = tmp.newFile("seen.txt").toPath();
		Main.browserPath = ProgramModeTest.browser(seen).toString();
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			onEdt(() -> button(f, "Display as HTML").doClick());
		} finally {
			System.setProperty("user.home", home);
		}
		Ui.waitFor("browser", () -> seen.toFile().length() > 0);
		Path page = tmp.getRoot().toPath().resolve("tmp.html");
		assertEquals(page.toString(), Files.readString(seen).trim());
		assertTrue(Files.readString(page).contains("<td nowrap align=right>Temperature</td>"));

		onEdt(() -> button(f, "Exit").doClick());
		assertFalse(f.isDisplayable() || evtGraph.isDisplayable());
		assertTrue(Main.control.reportUI == null);
	}

	/** Each value stays under its own heading with its decimals: a bin typed three times, a status no entry of the selection set matches, an event value with a fraction. */
	@Test
	public void reportKeepsEachValueUnderItsHeading() throws Exception {
		logIn("operator");
		// the pump's selection set names its states by mask (as "name~mask~match"); state 2 matches none of them
		Main.net.send_message("shmis|{Pump state}Stopped~3~0:46976204}Running~3~1:67174144}|0|1", true);
		Main.net.send_message("svar|pump_on|" + Float.floatToIntBits(2f), true);
		Main.net.send_message("svar|temperature|" + Float.floatToIntBits(90.5f), true);
		String before = Main.net.send_message("sper||0", true).split("\\|")[2];
		Ui.waitFor("a periodic record of pump state 2", () -> !Main.net.send_message("sper||0", true).split("\\|")[2].equals(before));
		Main.control.reportUI = new ReportUI(Main.net, "Logged data");
		Frame f = Ui.frame("Logged data");
		JTable table = Ui.find(f, JTable.class, x -> true);
		JComboBox<?> bins = Ui.find(f, JComboBox.class, JComboBox::isEditable);

		onEdt(() -> bins.setSelectedItem("3,3,3"));
		retrieve(f, table);
		assertEquals(Arrays.asList("Date / Time", "3 - Temperature (C)"), columns(table));

		onEdt(() -> bins.setSelectedItem("1-3"));
		retrieve(f, table);
		assertEquals(Arrays.asList("Date / Time", "1 - Tank level (%)", "2 - Pump state", "3 - Temperature (C)"), columns(table));
		int last = table.getRowCount() - 1;
		assertEquals("", table.getValueAt(last, 2));
		assertEquals("90.5", table.getValueAt(last, 3));

		JComboBox<?> type = Ui.find(f, JComboBox.class, c -> c.getItemCount() == 2 && "Event".equals(c.getItemAt(1)));
		onEdt(() -> {
			type.setSelectedIndex(1);
			Ui.find(f, JCheckBox.class, c -> c.getText().equals("Select by Record")).setSelected(true);
			bins.setSelectedItem("1");
		});
		retrieve(f, table);
		assertEquals("90.5", table.getValueAt(table.getRowCount() - 1, 1));
		onEdt(() -> button(f, "Graph").doClick());
		assertEquals(90.5f, Ui.find(Ui.frame("Graph View"), SCcontainer.class, x -> true).getCurrentValues()[0], 0.001);
		onEdt(() -> button(f, "Exit").doClick());
	}
}
