package icon;

import java.awt.Choice;
import java.awt.List;
import java.awt.Panel;
import java.util.Vector;

/**
 * The run mode controller. It has no window of its own: it opens the first HMI window, keeps the
 * open windows and the current one, and runs the update thread.
 */
public class HMIrun implements Runnable {

	Panel windowPanel = null;
	List[] windowList = new List[5];
	Choice loopChoice = new Choice();
	volatile boolean isAlarm = false;

	private Vector hmis = new Vector();
	private RuntimeHMI current;
	private Thread updateThread;
	private boolean updateBinCharts = true;

	public HMIrun() {
	}

	/** Opens the server's default window. */
	void start() {
		RuntimeHMI r = new RuntimeHMI(this, 0, "");
		setCurrentHMI(r);
		addHMI(r);
		r.start();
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
		if (current == r)
			current = null;
	}

	void setCurrentHMI(RuntimeHMI r) {
		current = r;
	}

	RuntimeHMI getCurrectHMI() {
		return current;
	}

	HMIFrame getCurrentHMIFrame() {
		RuntimeHMI r = current;
		return r == null ? null : r.exf;
	}

	/** Brings up an open window of that loop and title; false when there is none. */
	boolean checkAndShowExistingHMI(int loopNum, String title) {
		for (int i = 0; i < hmis.size(); i++) {
			RuntimeHMI r = (RuntimeHMI) hmis.elementAt(i);
			if (r.loopNum == loopNum && r.frameTitle.equals(title) && r.exf != null) {
				setCurrentHMI(r);
				r.exf.setVisible(true);
				r.exf.toFront();
				return true;
			}
		}
		return false;
	}

	/** Ends run mode once no window is left open. */
	void checkForActiveWindows() {
		if (hmis.isEmpty()) {
			stopThread();
			Main.disconnectFromServer(false);
		}
	}

	/** Closes every window; no network request. */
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
		current = null;
	}

	void stopAll() {
		removeAll();
	}

	void killAll() {
		removeAll();
	}

	void showAlarmScreen() {
	}

	void removeReportUI() {
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (updateThread == me) {
			try {
				Thread.sleep(Main.updateVariableDelay);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
