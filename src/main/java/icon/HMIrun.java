package icon;

import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.List;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The run mode controller. It has no window of its own: it opens the first HMI window, keeps the
 * open windows and the current one, and runs the update thread.
 *
 * Each update cycle (Main.updateVariableDelay) asks the server, in one batch, for the current
 * window's value lines ("rhmi"), the alarm state ("alarm": "none" or "loop|index" of the window
 * that holds it) and the value of every trace of the strip charts that are due ("rvar|name|1").
 * The values reach the variable objects through trigger, so the window is not rebuilt. While bin
 * charts are updated, each due bin chart reads its file's status and new records (sper/dper or
 * sevt/devt).
 */
public class HMIrun implements Runnable {

	Panel windowPanel = null;
	List[] windowList = new List[5];
	Choice loopChoice = new Choice();
	volatile boolean isAlarm = false;
	/** The open report window, kept until it calls removeReportUI. */
	ReportUI reportUI;

	private Vector hmis = new Vector();
	private RuntimeHMI current;
	private Thread updateThread;
	private boolean updateBinCharts = true;
	/** The frames whose alarm was started. */
	private Vector alarmed = new Vector();
	/** The window of the alarm as the server names it, "loop|index". */
	private String alarmWindow = "none";

	/**
	 * Opens the server's default window, on the event thread like every later window (a window
	 * built on another thread races the event thread's painting and sizing).
	 */
	void start() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				RuntimeHMI r = new RuntimeHMI(HMIrun.this, 0, "");
				setCurrentHMI(r);
				addHMI(r);
				r.start();
			}
		});
	}

	synchronized void startThread() {
		if (updateThread == null) {
			updateThread = new Thread(this);
			updateThread.start();
		}
	}

	synchronized void stopThread() {
		updateThread = null;
	}

	boolean isUpdating() {
		return updateThread != null;
	}

	boolean getUpdate() {
		return true;
	}

	boolean getUpdateBinCharts() {
		return updateBinCharts;
	}

	void setUpdateBinCharts(boolean b) {
		updateBinCharts = b;
	}

	void addHMI(RuntimeHMI r) {
		if (!hmis.contains(r))
			hmis.addElement(r);
	}

	void removeHMI(RuntimeHMI r) {
		hmis.removeElement(r);
		alarmed.removeElement(r.exf);
		if (r.exf != null)
			r.exf.stopAlarm();
		if (current == r)
			current = null;
	}

	void setCurrentHMI(RuntimeHMI r) {
		current = r;
	}

	RuntimeHMI getCurrentHMI() {
		return current;
	}

	HMIFrame getCurrentHMIFrame() {
		RuntimeHMI r = current;
		return r == null ? null : r.exf;
	}

	/**
	 * Brings up an open window of that loop and title; false when there is none. The window
	 * tells the server it is in front (sendServerNewFrame), which makes it current.
	 */
	boolean checkAndShowExistingHMI(int loopNum, String title) {
		for (int i = 0; i < hmis.size(); i++) {
			RuntimeHMI r = (RuntimeHMI) hmis.elementAt(i);
			if (r.loopNum == loopNum && r.exf != null && (r.frameTitle.equals(title)
					|| r.exf.getTitle().equals(Main.siteName.equals("") ? title : Main.siteName + " - " + title))) {
				bringUp(r);
				return true;
			}
		}
		return false;
	}

	/** Shows an open (maybe hidden) window in front; it tells the server, which makes it current. */
	private void bringUp(RuntimeHMI r) {
		r.exf.setVisible(true);
		r.exf.toFront();
		r.exf.sendServerNewFrame();
	}

	/** Ends run mode once no window is left on screen. */
	void checkForActiveWindows() {
		for (int i = 0; i < hmis.size(); i++) {
			RuntimeHMI r = (RuntimeHMI) hmis.elementAt(i);
			if (r.exf != null && r.exf.isShowing())
				return;
		}
		stopThread();
		Main.disconnectFromServer(false);
	}

	/** Closes every window, the hidden ones and the report window too; no network request. */
	void removeAll() {
		stopThread();
		isAlarm = false;
		while (!hmis.isEmpty()) {
			RuntimeHMI r = (RuntimeHMI) hmis.remove(0);
			if (r.exf != null) {
				r.exf.stopAlarm();
				r.exf.dispose();
			}
		}
		alarmed.removeAllElements();
		current = null;
		if (reportUI != null)
			reportUI.closeWindow();
	}

	/** Exit: closes every window and ends run mode. */
	void stopAll() {
		removeAll();
		checkForActiveWindows();
	}

	/** The connection is already lost: closes every window without a network request. */
	void killAll() {
		removeAll();
	}

	/** Opens, or brings up, the window that holds the alarm. */
	void showAlarmScreen() {
		StringTokenizer stk = new StringTokenizer(alarmWindow, "|");
		if (!isAlarm || stk.countTokens() != 2)
			return;
		int loop = Integer.parseInt(stk.nextToken());
		int index = Integer.parseInt(stk.nextToken());
		for (int i = 0; i < hmis.size(); i++) {
			RuntimeHMI r = (RuntimeHMI) hmis.elementAt(i);
			if (r.loopNum == loop && r.index == index && r.exf != null) {
				bringUp(r);
				return;
			}
		}
		RuntimeHMI r = new RuntimeHMI(this, loop, index);
		setCurrentHMI(r);
		addHMI(r);
		r.start();
	}

	void removeReportUI() {
		reportUI = null;
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (updateThread == me) {
			RuntimeHMI r = current;
			if (r != null && r.exf != null && Main.net != null) {
				try {
					refresh(r);
				} catch (RuntimeException e) {
					System.out.println(e.toString());
				}
			}
			try {
				Thread.sleep(Main.updateVariableDelay);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One update cycle of window r, on the update thread. */
	void refresh(RuntimeHMI r) {
		long now = System.currentTimeMillis() / 1000;
		Vector charts = new Vector();
		Vector traceCounts = new Vector();
		String batch = "rhmi\nalarm";
		for (int i = 0; i < r.getComponentCount(); i++) {
			Component c = r.getComponent(i);
			if (c.getClass().equals(ObjectStripChart.class) && c.isVisible()
					&& now >= ((ObjectStripChart) c).stripChart.getNextPollTime()) {
				String[] traces = traces((ObjectStripChart) c);
				for (int j = 0; j < traces.length; j++)
					batch += "\nrvar|" + traces[j] + "|1";
				charts.addElement(c);
				traceCounts.addElement(Integer.valueOf(traces.length));
			}
		}
		StringTokenizer replies = Main.net.send_recv_data(batch);
		// A window that stopped being current meanwhile got another window's values.
		if (current != r || updateThread != Thread.currentThread())
			return;
		String rx = replies.nextToken();
		if (!rx.equalsIgnoreCase("fail"))
			triggerValues(r, rx);
		setAlarm(replies.nextToken());
		for (int i = 0; i < charts.size(); i++) {
			ObjectStripChart s = (ObjectStripChart) charts.elementAt(i);
			float[] values = new float[((Integer) traceCounts.elementAt(i)).intValue()];
			for (int j = 0; j < values.length; j++)
				values[j] = floatValue(new StringTokenizer(replies.nextToken(), "\n").nextToken());
			s.plotNextPoint(now, values);
		}
		if (getUpdateBinCharts())
			for (int i = 0; i < r.getComponentCount(); i++)
				if (r.getComponent(i) instanceof ObjectBinChart && r.getComponent(i).isVisible())
					pollBinChart((ObjectBinChart) r.getComponent(i), now);
	}

	/**
	 * Hands the value of each line of an rhmi reply to its variable object, as sendUpdateValue
	 * does: type 0 is float bits, any other type an integer. The lines run from the last
	 * component to the first, as in RuntimeHMI.getHMIObjectValues.
	 */
	static void triggerValues(RuntimeHMI r, String rx) {
		StringTokenizer lines = new StringTokenizer(rx, "\n");
		for (int i = r.getComponentCount() - 1; i >= 0 && lines.hasMoreTokens(); i--) {
			String line = lines.nextToken();
			Component c = r.getComponent(i);
			if (!(c instanceof ObjectVariable) || !c.isVisible())
				continue;
			ObjectVariable v = (ObjectVariable) c;
			StringTokenizer f = new StringTokenizer(line, "|");
			try {
				int value = Integer.parseInt(f.nextToken());
				int type = Integer.parseInt(f.nextToken());
				f.nextToken();
				f.nextToken();
				f.nextToken();
				v.isOverride = Integer.parseInt(f.nextToken()) > 0;
				v.value = value;
				if (type == 0)
					v.trigger(Float.intBitsToFloat(value));
				else
					v.trigger(value);
			} catch (RuntimeException e) {
				System.out.println(e.toString());
			}
		}
	}

	/** The variables a strip chart traces: the names its captions hold, as setGraphVariables reads them. */
	static String[] traces(ObjectStripChart s) {
		Vector names = new Vector();
		StringTokenizer stk = new StringTokenizer(s.stringValue, "~");
		while (stk.hasMoreTokens() && names.size() < 5) {
			String name = stk.nextToken().trim();
			if (!name.equals(""))
				names.addElement(name);
		}
		String[] a = new String[names.size()];
		names.copyInto(a);
		return a;
	}

	/** A value as float bits, or Float.MAX_VALUE when there is none (as InspectVarTable does). */
	private static float floatValue(String bits) {
		try {
			return Float.intBitsToFloat(Integer.parseInt(bits.trim()));
		} catch (NumberFormatException e) {
			return Float.MAX_VALUE;
		}
	}

	/**
	 * The server's alarm state: "none", or "loop|index" of the window that holds the alarm. An
	 * alarm starts the alarm of every open frame (and of frames opened later); its end stops them.
	 */
	void setAlarm(String state) {
		state = state.trim();
		if (state.equals("none")) {
			if (isAlarm) {
				isAlarm = false;
				for (int i = 0; i < alarmed.size(); i++)
					((HMIFrame) alarmed.elementAt(i)).stopAlarm();
				alarmed.removeAllElements();
			}
			return;
		}
		alarmWindow = state;
		isAlarm = true;
		for (int i = 0; i < hmis.size(); i++) {
			HMIFrame f = ((RuntimeHMI) hmis.elementAt(i)).exf;
			if (f != null && !alarmed.contains(f)) {
				alarmed.addElement(f);
				f.startAlarm();
			}
		}
	}

	/**
	 * Plots the records a bin chart's file has written since its last poll, once its next poll
	 * time has come. The first poll reads the records that fill the chart. Periodic records are
	 * plotted at the chart's poll interval; every event record is plotted, holding the other
	 * traces at their current values.
	 */
	void pollBinChart(ObjectBinChart b, long now) {
		if (!b.isSetup || b.isError || now < b.getNextPollTime())
			return;
		String w = b.fileType == 0 ? "per" : "evt";
		StringTokenizer stk = new StringTokenizer(Main.net.send_message("s" + w + "||" + b.binFile, true), "|");
		if (stk.countTokens() < 6)
			return;
		stk.nextToken();
		int numRecs = Integer.parseInt(stk.nextToken());
		int last = Integer.parseInt(stk.nextToken());
		int count;
		if (b.latestTime == 0) {
			count = b.fileType == 0 ? b.getGraphTimeLength() / Math.max(b.recordingInterval, 1) + 1 : numRecs;
			count = Math.min(count, numRecs);
		} else
			count = (last - b.lastRecord + numRecs) % numRecs;
		int start = ((last - count + 1) % numRecs + numRecs) % numRecs;
		while (count > 0) {
			int n = Math.min(count, 30);
			String rx = Main.net.send_message("d" + w + "||" + b.binFile + "|2|" + n + "|" + start, true);
			if (rx.equalsIgnoreCase("fail"))
				return;
			StringTokenizer lines = new StringTokenizer(rx, "\n");
			while (lines.hasMoreTokens())
				plotRecord(b, lines.nextToken());
			count -= n;
			start = (start + n) % numRecs;
		}
	}

	/** One dper/devt record line: rec|time|valueBits... or rec|time|valueBits|statusBits|eventNum. */
	static void plotRecord(ObjectBinChart b, String line) {
		StringTokenizer f = new StringTokenizer(line, "|");
		int rec = Integer.parseInt(f.nextToken());
		long time = Long.parseLong(f.nextToken());
		b.lastRecord = rec;
		if (time < b.latestTime || (b.fileType == 0 && time < b.getNextPollTime()))
			return;
		Vector fields = new Vector();
		while (f.hasMoreTokens())
			fields.addElement(f.nextToken());
		float[] values = new float[b.numTraces];
		float[] currentValues = b.getCurrentValues();
		for (int i = 0, k = 0; i < 5 && k < values.length; i++) {
			if (b.binNumbers[i] <= 0)
				continue;
			if (b.fileType == 0)
				values[k] = floatValue((String) fields.elementAt(b.binNumbers[i] - 1));
			else if (Integer.parseInt((String) fields.elementAt(2)) == b.binNumbers[i])
				values[k] = floatValue((String) fields.elementAt(0));
			else
				values[k] = currentValues[k];
			k++;
		}
		b.latestTime = time;
		b.plotNextPoint(time, values);
	}
}
