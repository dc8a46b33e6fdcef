import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Test helper: starts fly256 in MicroEmulator's headless host (once per test JVM, record stores in memory)
 * and drives it as the host does, with canvas key codes and commands.
 */
public class Game {
	public static GameScreen g;
	public static fly256 midlet;

	public interface Condition {
		boolean met();
	}

	public static void start() throws Exception {
		// The host starts once per JVM; later calls reuse the running instance.
		if (fly256.instance == null)
			Headless.main(new String[] { "--rms", "memory", "--usesystemclassloader", "fly256" });
		// GameScreen and the display come up on host threads, so this waits for both.
		waitFor("the MIDlet starts", 10000, () -> GameScreen.instance != null && fly256.instance.display != null);
		g = GameScreen.instance;
		midlet = fly256.instance;
	}

	/** starts the MIDlet and skips the splash with a key that does nothing in the menu */
	public static void menu() throws Exception {
		start();
		while (g.state == GameScreen.STATE_SPLASH) {
			// Key 0 does nothing in the menu, so extra taps after the splash ends are harmless.
			tap(Canvas.KEY_NUM0);
			Thread.sleep(50);
		}
		waitFor("the main menu", 5000, () -> g.state == GameScreen.STATE_MENU);
	}

	/** NEW GAME from the main menu, with level 1 as the only one reached */
	public static void newGame() throws Exception {
		if (g.state != GameScreen.STATE_MENU)
			midlet.pauseApp();
		// With only level 1 reached, NEW GAME skips the level select.
		g.nextLevel = 1;
		select(1);
		waitFor("level 1 flying", 10000, () -> g.state == GameScreen.STATE_PLAYING && !g.loading && g.level != null);
	}

	/** moves the main menu's selection down to an item and acts on it */
	public static void select(int item) {
		// The menu wraps, so any item it shows is reached. An item it lacks loops forever.
		while (g.menu.selectedIndex != item)
			key(Canvas.DOWN);
		key(Canvas.FIRE);
	}

	/** parks the game loop in the pause menu while a test sets up the flight, then CONTINUE */
	public static void parked(Runnable setup) throws Exception {
		midlet.pauseApp();
		// Gives the game loop time to reach the menu before the setup changes the flight.
		Thread.sleep(100);
		setup.run();
		// FIRE on CONTINUE, the pause menu's item 0.
		key(Canvas.FIRE);
		waitFor("the flight to continue", 2000, () -> g.state == GameScreen.STATE_PLAYING);
	}

	public static int code(int gameAction) {
		return g.getKeyCode(gameAction);
	}

	/**
	 * Takes a raw key code; key() maps a game action first.
	 */
	public static void tap(int keyCode) {
		g.keyPressed(keyCode);
		g.keyReleased(keyCode);
	}

	public static void key(int gameAction) {
		tap(g.getKeyCode(gameAction));
	}

	/** holds a key for some frames of the game loop, which reads held keys once a frame */
	public static void hold(int keyCode, int millis) throws InterruptedException {
		g.keyPressed(keyCode);
		Thread.sleep(millis);
		g.keyReleased(keyCode);
	}

	/** holds a key until the game has acted on it */
	public static void holdUntil(int keyCode, String what, Condition c) throws InterruptedException {
		g.keyPressed(keyCode);
		try {
			waitFor(what, 3000, c);
		} finally {
			// Released even on timeout, so the next test doesn't start with a held key.
			g.keyReleased(keyCode);
		}
	}

	public static void waitFor(String what, int millis, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!c.met() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Checks again after the deadline, so a condition met during the last sleep still passes.
		assertTrue("timed out waiting for " + what, c.met());
	}

	/** waits for the host to show the screen (it changes screens on its own thread) */
	public static void showing(Displayable d) throws InterruptedException {
		waitFor("screen " + d, 3000, () -> d != null && midlet.display.getCurrent() == d);
	}

	/** the commands the host shows for a screen */
	public static Vector commands(Displayable d) {
		try {
			// getCommands isn't public, so it is reached by reflection.
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector) m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Command command(Displayable d, String label) {
		Vector v = commands(d);
		for (int i = 0; i < v.size(); i++)
			if (((Command) v.elementAt(i)).getLabel().equals(label))
				return (Command) v.elementAt(i);
		return null;
	}

	/** presses the soft key of the current screen that carries this label */
	public static void command(String label) throws Exception {
		Displayable d = midlet.display.getCurrent();
		Command c = command(d, label);
		assertTrue("no " + label + " command", c != null);
		// Runs the command on the test thread, as the host would on its own.
		midlet.commandAction(c, d);
	}
}
