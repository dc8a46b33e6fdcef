import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	// job 15: menu EXIT ends the MIDlet: the game loop and the music stop, the host takes over
	@Test
	public void exitEndsMidlet() throws Exception {
		Game.menu();
		GameScreen g = Game.g;
		MusicThread music = g.soundPlayer;
		assertSame(Game.midlet, MIDletBridge.getCurrentMIDlet());
		// UP from NEW GAME at 1 wraps to EXIT at 5, because there is no CONTINUE before a level.
		Game.key(Canvas.UP);
		assertEquals(5, g.menu.selectedIndex);
		Game.key(Canvas.FIRE);
		assertFalse(g.alive);
		assertFalse(music.running);
		// The host swaps MIDlets on its own thread, so this waits rather than asserts.
		Game.waitFor("the host's launcher", 3000, () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
	}
}
