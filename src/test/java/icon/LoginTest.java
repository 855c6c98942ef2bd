/*
 * Tests the client's path from the server chooser to login, against a StandInServer started once
 * for the whole class. Each test writes the server list file, constructs Main to show the chooser,
 * presses Connect! to reach the login frame, and may fill the password and key fields before
 * calling the program app's login. All tests share the static server, its port and serverlist.txt
 * in the working directory. Each test that opens the chooser writes that file first, and cleanUp
 * ends any open session and closes every window after each test. The last test checks the
 * encryption helpers against fixed vectors without a server.
 */
package icon;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Start, server chooser, connect and login, against the stand-in controller. */
public class LoginTest {

	static StandInServer srv;
	static int port;
	static final Path LIST = Path.of("serverlist.txt");

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick a free port; port() reads back the bound one, which every
		// list entry and expected frame title below embeds.
		srv = StandInServer.start(0, Ui.settings());
		port = srv.port();
	}

	@AfterClass
	public static void stopServer() {
		srv.stop();
	}

	@After
	public void cleanUp() {
		// A non-null Main.net means a connection is still open, so stop(true) ends that session
		// before the windows are closed.
		if (Main.net != null)
			Main.programApp.stop(true);
		Ui.closeAll();
	}

	static void writeList(String... entries) throws Exception {
		// Entries go one per line with CRLF endings after a comment header, the same endings the
		// first test expects when the chooser rewrites the file.
		StringBuilder b = new StringBuilder("# -- Server Listing --\r\n\r\n");
		for (String e : entries)
			b.append(e).append("\r\n");
		Files.writeString(LIST, b);
	}

	/** Opens the chooser on a list holding the stand-in and presses Connect!. */
	static Frame connect(boolean logNetwork) throws Exception {
		// The list is rewritten only when no entry names the current port, so a list saved by an
		// earlier step, with remembered options, is kept. The file must already exist, since
		// readString throws otherwise.
		if (!Files.readString(LIST).contains(":" + port))
			writeList("Standin?http://127.0.0.1:" + port);
		new Main();
		Frame chooser = Ui.frame("Choose server");
		// The first checkbox in the chooser is set to logNetwork; the second test turns it on and
		// then looks for traffic in log.txt.
		Ui.find(chooser, Checkbox.class, c -> true).setState(logNetwork);
		Ui.press(chooser, "Connect!");
		return Ui.frame("Connected to http://127.0.0.1:" + port);
	}

	static void login(String password) {
		Main.loginScreenPanel.passwordTF.setText(password);
		Main.loginScreenPanel.keyTF.setText("1A2B3C4D");
		Main.programApp.login();
	}

	@Test
	public void chooserListsServersAndRewritesTheFile() throws Exception {
		// Other is written second but expected as the first list item, and its "~x|y*true" suffix
		// is not shown in the item but must survive every rewrite of the file.
		writeList("Standin?http://127.0.0.1:" + port, "Other?http://127.0.0.1:1~x|y*true");
		new Main();
		Frame chooser = Ui.frame("Choose server");
		List list = Ui.find(chooser, List.class, l -> true);
		assertEquals("Other - http://127.0.0.1:1", list.getItem(0));
		assertEquals("Standin - http://127.0.0.1:" + port, list.getItem(1));

		java.util.List<TextField> fields = Ui.all(chooser, TextField.class, t -> true);
		fields.get(0).setText("Spare");
		fields.get(1).setText("127.0.0.1");
		fields.get(2).setText("2");
		Ui.press(chooser, "Add");
		assertTrue(Files.readString(LIST).contains("Spare?http://127.0.0.1:2\r\n"));
		assertTrue(Files.readString(LIST).contains("Other?http://127.0.0.1:1~x|y*true"));

		// Delete is pressed without selecting anything here; the entry just added is expected to
		// go while Standin stays.
		Ui.press(chooser, "Delete");
		String now = Files.readString(LIST);
		assertFalse(now.contains("Spare"));
		assertTrue(now.contains("Standin?http://127.0.0.1:" + port));
	}

	@Test
	public void connectShowsSiteActivityLogsAndClosingReturnsToChooser() throws Exception {
		// Deleting the log first means the "users" and "Disconnect" checks can only match text
		// written by this test's session.
		new File("log.txt").delete();
		writeList("Standin?http://127.0.0.1:" + port);
		String version = System.getProperty("java.version");
		System.setProperty("java.version", "17"); // a release's version without an update number
		Frame login;
		try {
			login = connect(true);
		} finally {
			// Restored in finally so a failed connect does not leave the changed property for
			// later tests.
			System.setProperty("java.version", version);
		}
		assertTrue(Ui.hasLabel(login, "No Users Connected"));
		assertFalse(Ui.all(login, Label.class, l -> l.getText().contains("Stand-in controller 1.0")).isEmpty());
		assertTrue(Files.readString(Path.of("log.txt")).contains("users"));

		// Closing the login frame is expected to bring back the chooser and to disconnect in the
		// background, hence the wait on the log.
		login.dispatchEvent(new WindowEvent(login, WindowEvent.WINDOW_CLOSING));
		Frame chooser = Ui.frame("Choose server");
		assertNotNull(chooser);
		Ui.waitFor("Disconnect in the log", () -> {
			try {
				return Files.readString(Path.of("log.txt")).contains("Disconnect");
			} catch (Exception e) {
				return false;
			}
		});
		// Clearing Main.net keeps cleanUp from stopping a session this test already closed.
		Main.net = null;
	}

	@Test
	public void wrongPasswordThenProgramLoginRemembersPassword() throws Exception {
		writeList("Standin?http://127.0.0.1:" + port);
		Frame login = connect(false);
		// The wrong-password login runs on its own thread because it does not return while
		// "Invalid password" is shown. The test waits for the label, then for the thread, then for
		// the login screen to return.
		Thread t = new Thread(() -> login("wrong"));
		t.start();
		Ui.waitFor("Invalid password", () -> Ui.hasLabel(login, "Invalid password"));
		t.join();
		Ui.waitFor("login screen again", () -> Ui.hasLabel(login, "No Users Connected"));

		// With remember checked, a successful login must save "*true" in the list but never the
		// password text. The password is still expected back in its field on the next connect.
		Main.loginScreenPanel.rememberCB.setState(true);
		login("program");
		assertNotNull(Main.gui);
		assertEquals("Program View - current workspace not saved", Main.gui.getTitle());
		// Ui.ask queries the server directly; a reply starting with "prog" means a program user
		// holds the session.
		assertTrue(Ui.ask(port, "users").startsWith("prog"));
		String saved = Files.readString(LIST);
		assertTrue(saved.contains("*true"));
		assertFalse(saved.contains("program"));

		Main.programApp.stop(true);
		Ui.closeAll();
		// Waits until the server no longer reports a program user, so the reconnect below finds
		// the site free.
		Ui.waitFor("program session ended", () -> {
			try {
				return !Ui.ask(port, "users").startsWith("prog");
			} catch (Exception e) {
				return false;
			}
		});
		connect(false);
		assertEquals("program", Main.loginScreenPanel.passwordTF.getText());
		assertEquals("1A2B3C4D", Main.loginScreenPanel.keyTF.getText());
	}

	@Test
	public void commandLineLogsStraightInAndBlocksOtherProgramUsers() throws Exception {
		Process p = Ui.client("127.0.0.1", "" + port, "program", "1A2B3C4D");
		try {
			Ui.waitFor("program session", () -> {
				try {
					return Ui.ask(port, "users").startsWith("prog");
				} catch (Exception e) {
					return false;
				}
			});
			writeList("Standin?http://127.0.0.1:" + port);
			Frame login = connect(false);
			// While the other process holds the program session, connecting from this JVM is
			// expected to show "Program User Connected".
			assertTrue(Ui.hasLabel(login, "Program User Connected"));
		} finally {
			// Destroyed in finally, so the client process never outlives the test, even when an
			// assertion fails.
			p.destroy();
		}
	}

	@Test
	public void commandLineWithWrongPasswordEnds() throws Exception {
		Process p = Ui.client("127.0.0.1", "" + port, "wrong", "1A2B3C4D");
		// The client is expected to exit by itself after the rejected password; waitFor returns
		// false if 20 seconds pass first.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
	}

	/** The challenge/response of Main.login with the protocol's own vectors. */
	@Test
	public void challengeResponse() {
		// convert turns the encrypt result into printable text; both expected strings are fixed
		// vectors, so any change to either helper's arithmetic shows here.
		assertEquals("3>=1?2>=36;=", Encryption.convert(Encryption.encrypt("secret", 0x12345678L, 63029L)));
		long key = IconUtils.HexToLong("1A2B3C4D");
		String rx = Encryption.encrypt(Encryption.revert("3132333435363738"), key, 63029L);
		// req holds 16 chars. When rx is shorter, its trailing chars stay '\0' and go into the
		// second encryption too; when rx is longer, getChars throws.
		char[] req = new char[16];
		rx.getChars(0, rx.length(), req, 0);
		// Only the copied characters are incremented by one before the second encryption; the zero
		// padding is left as it is.
		for (int i = 0; i < rx.length(); i++)
			req[i]++;
		assertEquals("30313035363148391;2:00:190>3882>", Encryption.convert(Encryption.encrypt(new String(req), key, 63029L)));
	}
}
