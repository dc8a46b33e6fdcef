import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * All tests share one GameScreen and run in name order; each one but the last starts its own game
 * with newGame.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
	static GameScreen g;

	@BeforeClass
	public static void startHost() throws Exception {
		Game.menu();
		g = Game.g;
	}

	/**
	 * A projectile counts as in flight only while it has a sprite.
	 */
	static boolean shotInFlight(int kind) {
		Vector v = g.player.arsenal.projectiles;
		for (int i = 0; i < v.size(); i++) {
			Projectile p = (Projectile) v.elementAt(i);
			if (p.kind == kind && p.sprite != null)
				return true;
		}
		return false;
	}

	static int rgb(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so the colors compare as 0xRRGGBB.
		return px[0] & 0xFFFFFF;
	}

	// job 3: NEW GAME loads level 1 behind the progress bar; with more levels reached the level select comes first
	@Test
	public void a_newGameAndLevelSelect() throws Exception {
		Game.newGame();
		assertEquals(1, g.levelNumber);
		assertEquals(100, g.loadProgress);
		assertNull(g.loader);
		assertTrue(g.levelReady);

		// pauseApp brings the menu up, so select can act on it.
		Game.midlet.pauseApp();
		// With 3 levels reached, NEW GAME opens the level select. Three RIGHTs stop at page 2, the
		// last, instead of wrapping.
		g.nextLevel = 3;
		Game.select(1);
		Game.waitFor("the level select", 3000, () -> g.state == GameScreen.STATE_LEVEL_SELECT);
		Game.key(Canvas.RIGHT);
		Game.key(Canvas.RIGHT);
		Game.key(Canvas.RIGHT);
		assertEquals(2, g.levelSelect.pageIndex);
		Game.key(Canvas.LEFT);
		assertEquals(1, g.levelSelect.pageIndex);
		// The left soft key backs out of the select and drops it.
		Game.tap(Game.midlet.softKeyLeft);
		assertEquals(GameScreen.STATE_MENU, g.state);
		assertNull(g.levelSelect);

		Game.key(Canvas.FIRE);
		Game.waitFor("the level select", 3000, () -> g.state == GameScreen.STATE_LEVEL_SELECT);
		Game.key(Canvas.RIGHT);
		Game.key(Canvas.FIRE);
		Game.waitFor("level 2 to load", 1000, () -> g.levelSelect == null);
		Game.key(Canvas.FIRE); // ignored while it loads
		Game.waitFor("level 2 flying", 10000, () -> g.state == GameScreen.STATE_PLAYING && !g.loading && g.levelNumber == 2);
	}

	// job 4: the map scrolls, the arrows steer, fuel burns; the HUD shows fuel, gold, lives, armor and weapon
	@Test
	public void b_flightAndHud() throws Exception {
		Game.newGame();
		int scroll = g.level.scrollY;
		int x = g.player.getX();
		Game.holdUntil(Game.code(Canvas.RIGHT), "steering right", () -> g.player.getX() > x + 8);
		int x1 = g.player.getX();
		Game.holdUntil(Game.code(Canvas.LEFT), "steering left", () -> g.player.getX() < x1 - 8);
		// Screen Y gets smaller as the plane climbs; 5 px is the margin.
		int y = g.level.toScreenY(g.player.getY());
		Game.holdUntil(Game.code(Canvas.UP), "climbing", () -> g.level.toScreenY(g.player.getY()) < y - 5);
		Game.waitFor("the map to scroll", 2000, () -> g.level.scrollY > scroll + 30);
		Game.waitFor("fuel to burn", 3000, () -> g.player.fuel < 100);

		int w = g.getWidth(), h = g.getHeight();
		Image hud = Image.createImage(w, h);
		// A loaded and refilled missile gives the HUD an icon and an ammo count to draw.
		g.player.arsenal.loadWeapon(1, 1);
		g.player.arsenal.refillAmmo(1, true);
		g.drawHud(hud.getGraphics());
		assertEquals(0xe0e0e0, rgb(hud, 2, 4)); // F and the fuel
		assertEquals(0xe0e0e0, rgb(hud, w / 2 - 24, 4)); // $ and the gold
		assertEquals(0x40c040, rgb(hud, w - 11, h - 11)); // a life
		assertEquals(0x40c0c0, rgb(hud, 9, 14)); // the armor's top side
		assertEquals(0xc0a040, rgb(hud, w - 16, 2)); // the missile icon
		assertEquals(0xe0e0e0, rgb(hud, w - 23, 4)); // its ammo
		// 5 fuel counts as low, so the F turns red.
		g.player.fuel = 5;
		g.drawHud(hud.getGraphics());
		assertEquals(0xe03030, rgb(hud, 2, 4)); // low fuel in red
	}

	// job 5: FIRE shoots the cannon and destroys the bridge and the unit on the flight line for gold and score;
	// 7 fires the selected weapon, 9 switches it
	@Test
	public void c_combat() throws Exception {
		Game.newGame();
		int fire = Game.code(Canvas.FIRE);
		g.keyPressed(fire);
		Game.waitFor("a cannon shot", 1000, () -> shotInFlight(0));
		// 90 gold is what the bridge and the unit bring together. Score rises with gold here, so
		// the two stay equal.
		Game.waitFor("the bridge and the unit shot down", 10000, () -> g.player.coins >= 90);
		g.keyReleased(fire);
		assertEquals(g.player.coins, g.player.score);

		Arsenal a = g.player.arsenal;
		a.loadWeapon(1, 1);
		a.refillAmmo(1, true);
		// The refill gives 5 missiles, so one fired leaves 4.
		Game.holdUntil(Canvas.KEY_NUM7, "a missile", () -> a.ammo[1] == 4);

		a.loadWeapon(5, 1);
		a.refillAmmo(5, true);
		// With weapons 1 and 5 loaded, 9 cycles between them.
		Game.holdUntil(Canvas.KEY_NUM9, "the next weapon", () -> a.weaponType == 1);
		Game.holdUntil(Canvas.KEY_NUM9, "the next weapon", () -> a.weaponType == 5);
		Game.holdUntil(Canvas.KEY_NUM7, "the laser", () -> a.aiming);
		Game.waitFor("the laser to use its charge", 2000, () -> a.ammo[5] < 10);
	}

	// an enemy shot damages the armor side it hits; a side lost explodes the plane
	@Test
	public void d_shotDamagesSideHit() throws Exception {
		Game.newGame();
		Game.parked(() -> {
			Turret t = (Turret) g.level.enemies.elementAt(1);
			g.player.blinkTimer = 0;
			// With the left side at 1, one hit on the front costs the plane.
			g.player.armor.hitLeft = 1;
			// 2 px right of the plane's x lies within the front 8 px that count against the left
			// side.
			t.shooter.launch(g.player.getX() + 2, g.player.getY() + 8, 0, 1, g.layers, false);
		});
		Game.waitFor("the plane to explode", 2000, () -> g.player.hidden);
		assertEquals(0, g.player.armor.hitLeft);
		assertEquals(3, g.player.armor.hitTop);
		assertEquals(3, g.player.armor.hitRight);
		assertEquals(3, g.player.armor.hitBottom);
	}

	// job 6: the fuel depot refuels; a crash costs a life; with no life left the game ends in GAME OVER
	@Test
	public void e_refuelCrashGameOver() throws Exception {
		Game.newGame();
		Game.parked(() -> {
			// 40 fuel, so a refuel shows as rising above 70.
			g.player.fuel = 40;
			// 0 lives, so the next crash ends the game and leaves -1.
			g.player.lives = 0;
		});
		Game.waitFor("the fuel depot to refuel", 6000, () -> g.player.fuel > 70);
		Game.waitFor("a crash", 8000, () -> g.player.hidden);
		Game.waitFor("GAME OVER", 3000, () -> g.state == GameScreen.STATE_RESULTS);
		assertEquals(-1, g.player.lives);
		Game.waitFor("the prompt", 5000, () -> g.displayedScore == g.player.score && g.messageTimer <= 0);
		Game.holdUntil(Game.code(Canvas.FIRE), "the menu", () -> g.state == GameScreen.STATE_MENU);
		// GAME OVER clears levelReady.
		assertFalse(g.levelReady);
	}

	// job 14: a soft key in flight opens the menu with CONTINUE, the flight stands still; CONTINUE resumes
	@Test
	public void f_pauseAndContinue() throws Exception {
		Game.newGame();
		// The right soft key in flight opens the menu on CONTINUE at 0. UP then DOWN lands back on
		// it.
		Game.tap(Game.midlet.softKeyRight);
		assertEquals(GameScreen.STATE_MENU, g.state);
		assertEquals(0, g.menu.selectedIndex);
		Game.key(Canvas.UP);
		Game.key(Canvas.DOWN);
		assertEquals(0, g.menu.selectedIndex);
		// The first sleep lets the last frame finish before the baseline is taken.
		Thread.sleep(100);
		int scroll = g.level.scrollY;
		Thread.sleep(300);
		assertEquals(scroll, g.level.scrollY);
		Game.key(Canvas.FIRE);
		assertEquals(GameScreen.STATE_PLAYING, g.state);
		Game.waitFor("the map to scroll", 2000, () -> g.level.scrollY > scroll + 10);
	}

	// job 17: a crash into a rock vibrates through the host's Display.vibrate, unless Vibration is off
	@Test
	public void g_crashVibrates() throws Exception {
		// The host's static device is swapped for a proxy that records vibrate calls and forwards
		// every call to the real device.
		Field f = DeviceFactory.class.getDeclaredField("device");
		f.setAccessible(true);
		final Device host = DeviceFactory.getDevice();
		final Vector calls = new Vector();
		f.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, (p, m, args) -> {
			if (m.getName().equals("vibrate"))
				calls.addElement(args[0]);
			return m.invoke(host, args);
		}));
		try {
			Game.newGame();
			Game.parked(() -> {
				g.player.blinkTimer = 0;
				// 36 px tiles: this puts the plane 4 px into row 6 at x 40.
				g.player.setPosition(40, 6 * 36 + 4);
			});
			Game.waitFor("the crash", 2000, () -> g.player.hidden);
			assertEquals(1, calls.size());
			// The crash vibrates once, for 750 ms.
			assertEquals(750, ((Integer) calls.elementAt(0)).intValue());

			g.vibrationEnabled = false;
			// explodeAt is called directly, so only the flag decides the vibration.
			g.explodeAt(0, 0);
			assertEquals(1, calls.size());
		} finally {
			// Restored in finally, so a failed assert leaves later tests with the real device and
			// vibration on.
			g.vibrationEnabled = true;
			f.set(null, host);
		}
	}

	// the selected weapon skips the bombs and wraps; refills set or add the weapon's load
	@Test
	public void h_arsenalSelectionAndRefill() throws Exception {
		Arsenal a = new Arsenal();
		// Type 0 loads but is never selected, so the selection stays at -1.
		a.loadWeapon(0, 5);
		assertEquals(-1, a.weaponType);
		a.selectNextWeapon();
		assertEquals(-1, a.weaponType);
		a.loadWeapon(3, 1);
		a.loadWeapon(1, 1);
		assertEquals(1, a.weaponType);
		a.selectNextWeapon();
		assertEquals(3, a.weaponType);
		a.selectNextWeapon();
		assertEquals(1, a.weaponType);
		// true sets 5, false adds 5 to make 10, and true sets it back to 5.
		a.refillAmmo(1, true);
		assertEquals(5, a.ammo[1]);
		a.refillAmmo(1, false);
		assertEquals(10, a.ammo[1]);
		a.refillAmmo(1, true);
		assertEquals(5, a.ammo[1]);
	}
}
