package icon;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;

/** Test helpers: find the program's windows and components, press buttons, ask the stand-in. */
class Ui {
	/*
	 * Logging out, a lost connection and a closed program window end in System.exit; in the tests
	 * that would end the test JVM, so only the test runner itself may exit (the others are printed).
	 */
	static {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().contains("surefire"))
						return;
				new Throwable("System.exit kept from ending the tests").printStackTrace();
				throw new SecurityException("exit");
			}
		});
	}

	/** The stand-in's settings file. */
	static String settings() {
		return new File(System.getProperty("basedir", "."), "stubs/standin/standin.properties").getAbsolutePath();
	}

	static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 150 && !ok.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue("timed out waiting for " + what, ok.getAsBoolean());
	}

	/** The newest showing frame whose title starts with the text. */
	static Frame frame(String title) throws InterruptedException {
		Frame[] found = new Frame[1];
		waitFor("frame " + title, () -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().startsWith(title))
					found[0] = f;
			return found[0] != null;
		});
		return found[0];
	}

	static <T extends Component> List<T> all(Container c, Class<T> type, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && p.test(type.cast(k)))
				out.add(type.cast(k));
			if (k instanceof Container)
				out.addAll(all((Container) k, type, p));
		}
		return out;
	}

	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		List<T> l = all(c, type, p);
		assertTrue("no such " + type.getSimpleName() + " in " + c.getName(), !l.isEmpty());
		return l.get(0);
	}

	static boolean hasLabel(Container c, String text) {
		return !all(c, Label.class, l -> text.equals(l.getText())).isEmpty();
	}

	/** Presses an AWT button the way a click does: its listeners get its action command. */
	static void press(Container c, String label) {
		Button b = find(c, Button.class, x -> label.equals(x.getLabel()));
		for (ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	/** The showing dialog titled title, opened (modal) by another thread. */
	static Dialog dialog(String title) throws InterruptedException {
		return dialog(title, java.util.Set.of());
	}

	/** The showing dialog titled title that is not one of the windows before. */
	static Dialog dialog(String title, java.util.Set<Window> before) throws InterruptedException {
		Dialog[] d = new Dialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && !before.contains(w) && title.equals(((Dialog) w).getTitle())
						&& inModalLoop((Dialog) w))
					d[0] = (Dialog) w;
			return d[0] != null;
		});
		return d[0];
	}

	/** Whether the dialog's modal loop runs: closed before that, its show() would wait for ever. */
	static boolean inModalLoop(Dialog d) {
		try {
			java.lang.reflect.Field loop = Dialog.class.getDeclaredField("secondaryLoop");
			loop.setAccessible(true);
			return loop.get(d) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks file f in the showing file dialog and closes it, as a user choosing f and pressing OK. */
	static void pickFile(File f) throws InterruptedException {
		FileDialog[] d = new FileDialog[1];
		waitFor("file dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof FileDialog && w.isShowing() && inModalLoop((FileDialog) w))
					d[0] = (FileDialog) w;
			return d[0] != null;
		});
		d[0].setDirectory(f.getParent() + File.separator);
		d[0].setFile(f.getName());
		d[0].setVisible(false);
	}

	/** Starts a fresh stand-in and logs in to it with the password, the way a user does. */
	static standin.StandInServer logIn(String password) throws Exception {
		return logIn(password, settings());
	}

	/** The same with a stand-in that reads its settings (and the seed files beside them) from another file. */
	static standin.StandInServer logIn(String password, String settings) throws Exception {
		standin.StandInServer srv = standin.StandInServer.start(0, settings);
		LoginTest.port = srv.port();
		LoginTest.writeList("Standin?http://127.0.0.1:" + srv.port());
		LoginTest.connect(false);
		LoginTest.login(password);
		return srv;
	}

	/** Logs out without ending the JVM, closes every window and stops the stand-in. */
	static void logOut(standin.StandInServer srv) {
		if (Main.net != null)
			Main.programApp.stop(true);
		closeAll();
		Main.browserPath = "";
		Main.isZaurusPDA = false;
		srv.stop();
	}

	static void closeAll() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** One message to the stand-in on a connection of its own; the reply record. */
	static String ask(int port, String msg) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream out = s.getOutputStream();
			out.write((msg + "\r").getBytes());
			InputStream in = s.getInputStream();
			StringBuilder b = new StringBuilder();
			for (int c; (c = in.read()) != -1 && c != '\r';)
				b.append((char) c);
			return b.toString();
		}
	}

	/** Starts the program in a JVM of its own (its exits must not end the tests). */
	static Process client(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "icon.Main"));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("client.log")).start();
	}
}
