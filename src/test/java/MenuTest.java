import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * a_ must run first: it is the only test that sees the splash.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameScreen g;

	@BeforeClass
	public static void startHost() throws Exception {
		// start, not menu, so the splash is still up for a_.
		Game.start();
		g = Game.g;
	}

	// job 1: the splash runs first, then the main menu
	@Test
	public void a_startShowsSplashThenMenu() throws Exception {
		assertEquals(GameScreen.STATE_SPLASH, g.state);
		assertEquals("PRESENT", g.splash.introText);
		Game.waitFor("the menu after the splash", 6000, () -> g.state == GameScreen.STATE_MENU);
		assertNull(g.splash);
		Game.showing(g);
		// The menu opens on NEW GAME at 1; CONTINUE at 0 shows only with a level in play.
		assertEquals(1, g.menu.selectedIndex);
	}

	// job 2: UP/DOWN wrap past NEW GAME..EXIT (no CONTINUE without a level); FIRE and the right soft key act
	@Test
	public void b_menuWrapsAndActs() throws Exception {
		Game.menu();
		Game.key(Canvas.UP);
		// UP from 1 wraps to EXIT at 5.
		assertEquals(5, g.menu.selectedIndex);
		Game.key(Canvas.DOWN);
		assertEquals(1, g.menu.selectedIndex);
		Game.key(Canvas.DOWN);
		// DOWN to 2 opens OPTIONS.
		Game.key(Canvas.FIRE);
		Game.showing(Game.midlet.optionsList);
		Game.command("Back");
		Game.key(Canvas.DOWN);
		// At HELP (3), the right soft key acts like FIRE.
		Game.tap(Game.midlet.softKeyRight);
		Game.showing(Game.midlet.helpForm);
		Game.command("Back");
		Game.showing(g);
	}

	// job 11: SCORES lists the ten places, Back returns
	@Test
	public void c_scoresScreen() throws Exception {
		Game.menu();
		Game.select(4);
		Form f = Game.midlet.scoreForm;
		Game.showing(f);
		assertEquals(10, f.size());
		// Empty places read "none - 0".
		assertTrue(((StringItem) f.get(0)).getText().startsWith("  1. none - 0"));
		Game.command("Back");
		// Back drops the form.
		assertNull(Game.midlet.scoreForm);
		Game.showing(g);
	}

	// job 12: Sound and Vibration are saved on Back and read at start; Sound stops and starts the music
	@Test
	public void d_optionsSavedAndSoundToggles() throws Exception {
		Game.menu();
		Game.select(2);
		Game.showing(Game.midlet.optionsList);
		MusicThread music = g.soundPlayer;
		// Waits for a track, so the later close can be seen.
		Game.waitFor("a track", 3000, () -> music.player != null);
		assertTrue(Game.midlet.optionsList.isSelected(0));
		Game.midlet.optionsList.setSelectedIndex(0, false);
		Game.command("Back");
		assertFalse(g.soundEnabled);
		// soundPlayer goes at once, while the thread closes its player later.
		assertNull(g.soundPlayer);
		Game.waitFor("the stopped thread to close its player", 3000, () -> music.player == null);

		// LoadOptions undoes this only if Back saved sound off.
		g.soundEnabled = true;
		Game.midlet.LoadOptions();
		assertFalse(g.soundEnabled);
		assertTrue(g.vibrationEnabled);

		Game.key(Canvas.FIRE);
		Game.showing(Game.midlet.optionsList);
		// Sound on starts a new, running music thread.
		Game.midlet.optionsList.setSelectedIndex(0, true);
		Game.command("Back");
		assertTrue(g.soundEnabled);
		assertTrue(g.soundPlayer.running);
	}

	// the menu background, scaled to the screen height, keeps its transparent pixels
	@Test
	public void d_scaledImageKeepsTransparency() throws Exception {
		// Alternating transparent and opaque red, scaled 2x2 to 4x4; a corner of each is checked.
		int[] argb = { 0, 0xFFFF0000, 0, 0xFFFF0000 };
		Image scaled = ImageUtils.scaleImage(Image.createRGBImage(argb, 2, 2, true), 4, 4, true);
		int[] out = new int[16];
		scaled.getRGB(out, 0, 4, 0, 0, 4, 4);
		assertEquals(0, out[0] >>> 24);
		assertEquals(0xFF, out[15] >>> 24);
	}

	// job 13: HELP shows the help text, Back returns
	@Test
	public void e_helpScreen() throws Exception {
		Game.menu();
		Game.select(3);
		Game.showing(Game.midlet.helpForm);
		assertTrue(((StringItem) Game.midlet.helpForm.get(0)).getText().contains("Fire shoots the cannon"));
		Game.command("Back");
		Game.showing(g);
	}

	// job 16: a menu move asks MusicThread for its track, which it opens in the host's MIDI player
	@Test
	public void f_musicReachesHostPlayer() throws Exception {
		Game.menu();
		MusicThread music = g.soundPlayer;
		// Cleared, so the wait sees a player opened for this move.
		music.player = null;
		Game.key(Canvas.DOWN);
		Game.waitFor("the host's player", 3000, () -> music.player != null && !music.loadPending);
		assertEquals("audio/midi", music.player.getContentType());
		assertNotEquals(Player.CLOSED, music.player.getState());

		// track 1 plays nothing; a stop closes the player
		music.requestTrack(1);
		assertFalse(music.loadPending);
		music.requestStop();
		Game.waitFor("the music to stop", 3000, () -> music.player == null);
	}

	// the high score table stays ordered and round-trips through the record store
	@Test
	public void g_highScoresOrderedAndSaved() throws Exception {
		HighScores s = new HighScores();
		// Added out of order; the table sorts highest first.
		s.addScore("b", 50);
		s.addScore("a", 200);
		s.addScore("c", 100);
		assertEquals("a", s.scores[0].name);
		assertEquals(100, s.scores[1].score);
		assertEquals("b", s.scores[2].name);
		assertEquals("none", s.scores[3].name);
		// Seven more fill all ten places, with b at 50 the lowest. A tie at 50 doesn't enter, 51
		// does.
		for (int i = 0; i < 7; i++)
			s.addScore("x", 500 + i);
		assertFalse(s.isHighScore(50));
		assertTrue(s.isHighScore(51));
		// 10 is below the lowest, so the last place stays 50.
		s.addScore("low", 10);
		assertEquals(50, s.scores[9].score);

		s.playerName = "Ace";
		s.save();
		HighScores t = new HighScores();
		t.load();
		assertEquals("Ace", t.playerName);
		for (int i = 0; i < 10; i++) {
			assertEquals(s.scores[i].name, t.scores[i].name);
			assertEquals(s.scores[i].score, t.scores[i].score);
		}
	}

	// the options record keeps the reached level too
	@Test
	public void h_optionsRoundTrip() throws Exception {
		// Changes the shared options and reached level, so it runs last.
		g.soundEnabled = false;
		g.vibrationEnabled = false;
		g.nextLevel = 9;
		Game.midlet.SaveOptions();
		g.soundEnabled = true;
		g.vibrationEnabled = true;
		g.nextLevel = 1;
		Game.midlet.LoadOptions();
		assertFalse(g.soundEnabled);
		assertFalse(g.vibrationEnabled);
		assertEquals(9, g.nextLevel);
	}
}
