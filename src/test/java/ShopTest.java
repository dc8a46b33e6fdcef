/*
 * Lands the plane on the shop pad of level 1 and works the shop with keys and soft-key commands,
 * checking the gold taken and what each purchase changes. It also checks the repair and upgrade
 * prices and which commands updateButtons offers for a page, a selection and the gold held. The
 * tests share one game started in startHost and run in name order.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static GameScreen g;

	@BeforeClass
	public static void startHost() throws Exception {
		Game.menu();
		g = Game.g;
	}

	/** steers right of the flight line and lands on the shop pad */
	static void landOnShopPad() throws Exception {
		Game.newGame();
		// The shop pad lies at x = 4 * 36 = 144, so the plane is steered right until it is over
		// that column and the scroll carries the pad under it.
		Game.holdUntil(Game.code(Canvas.RIGHT), "the plane over the pad's column", () -> g.player.getX() >= 130);
		// The Select command is awaited too, since the test then works the shop through its
		// commands.
		Game.waitFor("the shop", 5000, () -> g.state == GameScreen.STATE_SHOP && shows("Select"));
	}

	/**
	 * The shop's commands are set on the game canvas, so they are looked up there.
	 */
	static boolean shows(String label) {
		return Game.command(g, label) != null;
	}

	static void open(int item) throws Exception {
		while (g.shop.selectedIndex != item)
			Game.key(Canvas.DOWN);
		Game.key(Canvas.FIRE);
	}

	// job 7: the pad opens the shop; REPAIR, WEAPON, ARMOR and EXTRA sell only for enough gold; RETURN flies on
	@Test
	public void a_shop() throws Exception {
		landOnShopPad();
		assertTrue(shows("Exit"));

		// Two armor points are lost; at 0 gold Repair stays hidden until the moves after the gold
		// is raised refresh the buttons.
		g.player.armor.hitTop = 1;
		open(0);
		assertTrue(shows("Back"));
		assertFalse(shows("Repair"));
		g.player.coins = 50;
		Game.key(Canvas.DOWN);
		Game.key(Canvas.UP);
		assertTrue(shows("Repair"));
		Game.command("Repair");
		assertEquals(3, g.player.armor.hitTop);
		// The repair costs 5 x reload 1 x 2 lost points = 10, so 50 gold becomes 40.
		assertEquals(40, g.player.coins);
		Game.command("Back");

		open(1);
		assertEquals(1, g.shop.selectedIndex);
		assertFalse(shows("Buy"));
		Game.key(Canvas.FIRE);
		assertEquals(-1, g.player.arsenal.indexOfWeapon(1));
		assertEquals(40, g.player.coins);
		// 150 gold covers the missile; RIGHT and LEFT only refresh the buttons, and the purchase
		// costs 100.
		g.player.coins = 150;
		Game.key(Canvas.RIGHT);
		Game.key(Canvas.LEFT);
		Game.command("Buy");
		assertEquals(5, g.player.arsenal.ammo[1]);
		assertEquals(50, g.player.coins);
		Game.command("Back");

		open(2);
		Game.command("Buy");
		// The armor upgrade from reload 1 to 2 costs 50 + 100 x 0 = 50, leaving 0 gold.
		assertEquals(2, g.player.armor.leftReload);
		assertEquals(0, g.player.coins);
		Game.command("Back");

		open(3);
		assertFalse(shows("Buy"));
		Game.key(Canvas.FIRE);
		assertFalse(g.player.extras.flags[0]);
		Game.command("Back");

		open(4);
		Game.waitFor("the flight", 2000, () -> g.state == GameScreen.STATE_PLAYING && g.shop == null);
		assertFalse(shows("Exit"));
	}

	// job 8: extras bought in the shop: the life on leaving, bomber and refueller on 7 with their cooldown,
	// radar on 1, LAMS shooting down an enemy rocket
	@Test
	public void b_extras() throws Exception {
		landOnShopPad();
		g.player.coins = 5000;
		open(3);
		for (int i = 1; i <= 5; i++) {
			Game.key(Canvas.RIGHT);
			Game.command("Buy");
			assertTrue(g.player.extras.flags[i]);
		}
		Game.command("Back");
		open(4);
		Game.waitFor("the flight", 2000, () -> g.state == GameScreen.STATE_PLAYING);
		// The extra life bought last is spent on leaving the shop, so its flag is cleared again.
		assertEquals(4, g.player.lives);
		assertFalse(g.player.extras.flags[5]);

		Arsenal a = g.player.arsenal;
		assertEquals(7, a.weaponType);
		Game.holdUntil(Canvas.KEY_NUM7, "the bomber", () -> g.level.bomber != null);
		Sprite bomber = g.level.bomber;
		// A second press during the bomber's cooldown adds no bomber; the bound reads ammo[7] as a
		// countdown from 60000 that has run for the 250 ms sleep and the 200 ms hold.
		Thread.sleep(250);
		Game.hold(Canvas.KEY_NUM7, 200);
		assertSame(bomber, g.level.bomber);
		assertTrue(a.ammo[7] > 0 && a.ammo[7] <= 60000 - 400);
		Game.holdUntil(Canvas.KEY_NUM9, "the refueller", () -> a.weaponType == 6);
		Game.holdUntil(Canvas.KEY_NUM7, "the tanker", () -> g.level.tanker != null);
		assertTrue(a.ammo[6] > 0);

		Game.holdUntil(Canvas.KEY_NUM1, "the radar off", () -> !g.player.extras.radarShown);
		Game.waitFor("a LAMS lock", 15000, () -> g.player.extras.timer > 5);
	}

	// repair costs 5 x reload a lost point, an upgrade 50 + 100 a reload step; the shop shows
	// Repair/Buy only for a price the gold covers, and none for nothing to sell
	@Test
	public void c_pricesAndButtons() throws Exception {
		Game.newGame();
		// The game loop is parked in the menu so the values set below are not changed while they
		// are checked.
		Game.midlet.pauseApp();
		ArmorSet armor = g.player.armor;
		assertEquals(0, GameTables.getRepairCost(0));
		assertEquals(50, GameTables.getUpgradeCost(3));
		armor.hitTop = 1;
		armor.leftReload = 2;
		armor.hitBottom = 2;
		armor.rightReload = 3;
		// Repair prices trace as 5 x 2 x (3 - 1) = 20 and 5 x 3 x (3 - 2) = 15; upgrades as 50 +
		// 100 x 1 = 150 and 50 + 100 x 2 = 250.
		assertEquals(20, GameTables.getRepairCost(0));
		assertEquals(15, GameTables.getRepairCost(3));
		assertEquals(150, GameTables.getUpgradeCost(0));
		assertEquals(250, GameTables.getUpgradeCost(3));

		ShopScreen s = new ShopScreen(MenuScreen.normalImage, MenuScreen.selectedImage);
		s.pageState = 1;
		s.selectedIndex = 1;
		g.player.coins = 20;
		s.updateButtons();
		assertFalse(shows("Repair"));
		s.selectedIndex = 0;
		// 20 gold exactly covers the 20 repair price, so Repair shows; at 19 it is hidden again.
		s.updateButtons();
		assertTrue(shows("Repair"));
		g.player.coins = 19;
		s.updateButtons();
		assertFalse(shows("Repair"));

		s.pageState = 2;
		s.selectedIndex = 1;
		g.player.coins = 1000;
		g.player.arsenal.loadWeapon(1, 1);
		// With 90 rounds there is nothing to sell, so Buy stays hidden; at 5 rounds it shows
		// again.
		g.player.arsenal.ammo[1] = 90;
		s.updateButtons();
		assertFalse(shows("Buy"));
		g.player.arsenal.ammo[1] = 5;
		s.updateButtons();
		assertTrue(shows("Buy"));

		s.pageState = 4;
		s.selectedIndex = 2;
		// An extra already owned has nothing to sell, so Buy is hidden even with 1000 gold.
		g.player.extras.flags[2] = true;
		s.updateButtons();
		assertFalse(shows("Buy"));
	}
}
