/*
 * Drives the shared game through whole levels and checks the results screen, the fact screen, the
 * saved reached level, the victory high score and how a map file becomes a Level. Each test
 * reaches the screen it needs from the state the previous one left, so the class runs in name
 * order against one game started once in startHost.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
	static GameScreen g;

	@BeforeClass
	public static void startHost() throws Exception {
		Game.menu();
		g = Game.g;
	}

	/** flies the level to its end with FIRE held, then presses a key on the counted-up result */
	static void flyToEnd() throws Exception {
		// Released in finally so that a timeout does not leave FIRE held for the tests that
		// follow.
		int fire = Game.code(Canvas.FIRE);
		g.keyPressed(fire);
		try {
			Game.waitFor("the level's end", 30000, () -> g.state == GameScreen.STATE_RESULTS);
		} finally {
			g.keyReleased(fire);
		}
		assertTrue(g.player.lives >= 0);
		// The key is pressed only after the count-up and the message end, so it acts on the
		// finished results screen.
		Game.waitFor("the score counted up", 5000, () -> g.displayedScore == g.player.score && g.messageTimer <= 0);
		Game.holdUntil(fire, "the next screen", () -> g.state != GameScreen.STATE_RESULTS);
	}

	// job 9: the results, the fact screen (scrolls, FIRE next), then the next level; the reached level is saved
	@Test
	public void a_levelComplete() throws Exception {
		Game.newGame();
		flyToEnd();
		Game.waitFor("the fact screen", 3000, () -> g.state == GameScreen.STATE_FACT);
		FactScreen f = g.factScreen;
		assertEquals("SU-47 BERKUT", f.title);
		assertTrue(f.factText.startsWith("The SU-47 Berkut"));
		// The fact text box is inset 4 px from the right and 21 px from the bottom, e.g. a 176x208
		// screen gives 172 and 187.
		assertEquals(g.getWidth() - 4, f.textBox.hitRight);
		assertEquals(g.getHeight() - 21, f.textBox.hitBottom);
		// Resetting nextLevel and reloading the options shows that finishing level 1 stored level
		// 2 in the record store.
		g.nextLevel = 1;
		Game.midlet.LoadOptions();
		assertEquals(2, g.nextLevel);

		Game.key(Canvas.DOWN);
		assertEquals(0, f.scrollOffset);
		// hasMorePages is not set by this assignment but when the screen lays out the longer text,
		// hence the wait.
		f.factText = f.factText + f.factText + f.factText + f.factText + f.factText + f.factText;
		Game.waitFor("a fact longer than the screen", 1000, () -> f.hasMorePages);
		Game.key(Canvas.DOWN);
		assertEquals(1, f.scrollOffset);
		Game.key(Canvas.UP);
		assertEquals(0, f.scrollOffset);

		// Gold earned in level 1 carries over unchanged into level 2.
		int coins = g.player.coins;
		Game.key(Canvas.FIRE);
		Game.waitFor("level 2 to load", 3000, () -> g.factScreen == null);
		Game.key(Canvas.FIRE); // ignored while it loads
		Game.waitFor("level 2 flying", 10000, () -> g.state == GameScreen.STATE_PLAYING && !g.loading && g.levelNumber == 2);
		assertEquals(coins, g.player.coins);
	}

	// job 10: completing level 17 is the victory; a high score asks for a name, OK saves it
	@Test
	public void b_victoryHighScore() throws Exception {
		Game.midlet.pauseApp();
		// A reached level above 1 makes NEW GAME open the level select; 16 RIGHT presses from
		// level 1 land on level 17.
		g.nextLevel = 17;
		Game.select(1);
		Game.waitFor("the level select", 3000, () -> g.state == GameScreen.STATE_LEVEL_SELECT);
		for (int i = 0; i < 16; i++)
			Game.key(Canvas.RIGHT);
		Game.key(Canvas.FIRE);
		Game.waitFor("level 17 flying", 10000, () -> g.state == GameScreen.STATE_PLAYING && !g.loading && g.levelNumber == 17);
		flyToEnd();
		int score = g.player.score;
		assertTrue(score > 0);
		Game.waitFor("the name form", 3000, () -> Game.midlet.nameForm != null && Game.midlet.display.getCurrent() == Game.midlet.nameForm);
		Game.midlet.nameField.setString("Ace");
		Game.command("OK");
		Game.showing(g);
		assertEquals(GameScreen.STATE_MENU, g.state);
		// A fresh table read from the record store proves the name and score were saved, at the
		// top place.
		HighScores s = new HighScores();
		s.load();
		assertEquals("Ace", s.scores[0].name);
		assertEquals(score, s.scores[0].score);
	}

	// a map gives the rows, terrain and overlays, the objects, the bridge's column and the units;
	// a missing map fails and the menu comes back
	@Test
	public void c_loadLevelReadsMap() throws Exception {
		Level l = new Level(g.getWidth(), g.getHeight());
		assertTrue(l.loadLevel(1, g));
		assertEquals(24, l.rows);
		// The map starts scrolled to its bottom: 24 rows of 36 px are 864 px, so a 320 px screen
		// starts at -544.
		assertEquals(-(24 * 36 - g.getHeight()), l.scrollY);
		assertEquals(2, l.terrain.getCell(0, 15));
		assertEquals(3, l.terrain.getCell(19, 0));
		assertNull(l.overlayLayers[0]);
		assertEquals(2, l.overlayLayers[2].getCell(1, 6));
		assertEquals(0, l.overlayLayers[2].getCell(2, 6));

		assertEquals(2, l.objects.size());
		Level.Target shop = (Level.Target) l.objects.elementAt(0);
		assertEquals(1, shop.kind);
		assertEquals(4 * 36, shop.x);
		assertEquals(20 * 36, shop.y);
		assertEquals(1, l.columns.size());
		Level.Column bridge = (Level.Column) l.columns.elementAt(0);
		assertEquals(15 * 36, bridge.y);
		assertEquals(3, bridge.items.size());

		assertEquals(3, l.enemies.size());
		Turret t = (Turret) l.enemies.elementAt(0);
		assertEquals(5, t.type);
		// Unit positions are tile coordinates times 36 plus an offset, here 2 * 36 + 14 = 86.
		assertEquals(2 * 36 + 14, t.posX);
		assertEquals(11 * 36, t.posY);
		assertEquals(10, ((Turret) l.enemies.elementAt(1)).type);
		// Only the unit types the map uses get an image.
		assertNotNull(Level.unitImages[5]);
		assertNull(Level.unitImages[1]);

		// Level 18 has no map: loadLevel returns false, and the screen's loadLevel falls back to
		// the menu with loading cleared.
		assertFalse(new Level(g.getWidth(), g.getHeight()).loadLevel(18, g));
		g.loadLevel(18, false);
		assertEquals(GameScreen.STATE_MENU, g.state);
		assertFalse(g.loading);
	}
}
