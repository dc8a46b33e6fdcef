/*
 * Static lookup tables for the shop and menus. Repair and upgrade prices are computed from the
 * player's armor, read through GameScreen.instance. Prices and names are fixed and indexed 0..5,
 * and UI text is looked up by numbered code. A byte-stream reader turns windows-1251 text into a
 * String. Every switch returns 0 or an empty string for an index it does not list, so an
 * out-of-range index never throws.
 */
import java.io.IOException;
import java.io.InputStream;

public class GameTables {

	/**
	 * Price is 5 × that side's reload time × the points missing from 3. Each case pairs a hit
	 * value with the reload whose damage method lowers it; for example, hitTop goes with
	 * leftReload because damageLeft decrements hitTop. Example: hitTop 1 with leftReload 2 gives
	 * 5*2*2 = 20, and a side still at 3 costs 0.
	 */
	public static int getRepairCost(int itemIndex) {
		int price = 0;
		switch (itemIndex) {
		case 0:
			// repair top
			int level_0 = 3 - GameScreen.instance.player.armor.getHitTop();
			return 5 * GameScreen.instance.player.armor.leftReload * level_0;

		case 1:
			// repair left
			int level_1 = 3 - GameScreen.instance.player.armor.getHitLeft();
			return 5 * GameScreen.instance.player.armor.frontReload * level_1;

		case 2:
			// repair right
			int level_2 = 3 - GameScreen.instance.player.armor.getHitRight();
			return 5 * GameScreen.instance.player.armor.tailReload * level_2;
			
		case 3:
			// repair bottom
			int level_3 = 3 - GameScreen.instance.player.armor.getHitBottom();
			return 5 * GameScreen.instance.player.armor.rightReload * level_3;
			
		default:
			price = 0;
		}

		return price;

	}
	
	/**
	 * Cost grows by 100 for each reload step above 1: reload 1 costs 50, and reload 3 costs 50 +
	 * 2*100 = 250. Indexes 0..3 use the same reload fields as getRepairCost.
	 */
	public static int getUpgradeCost(int part) {
		
		switch (part) {
		case 0:
			return 50 + ((GameScreen.instance.player.armor.leftReload-1) * 100);

		case 1:
			return 50 + ((GameScreen.instance.player.armor.frontReload-1) * 100);

		case 2:
			return 50 + ((GameScreen.instance.player.armor.tailReload-1) * 100);
			
		case 3:
			return 50 + ((GameScreen.instance.player.armor.rightReload-1) * 100);
			
		default:
			return 0;
		}
	}

	public static int getWeaponPrice(int weaponIndex) {
		switch (weaponIndex) {

		case 0:
			// cannon
			return 0;

		case 1:
			// missile
			return 100;

		case 2:
			// n missile
			return 600;

		case 3:
			// v missile
			return 200;

		case 4:
			// s missile
			return 400;

		case 5:
			// laser-gun
			return 1000;
		}

		return 0;
	}

	public static int getExtraPrice(int extraIndex) {
		switch (extraIndex) {
		case 0:
			// extra gas-tank
			return 0;

		case 1:
			// L.A.M.S.
			return 50;

		case 2:
			// radar
			return 200;

		case 3:
			// refuller
			return 70;

		case 4:
			// bombs
			return 150;

		case 5:
			// extra life
			return 50;
		}

		return 0;
	}

	public static int getPartPrice(int partIndex) {
		switch (partIndex) {
		case 0:
			return 300;

		case 1:
			return 500;

		case 2:
			return 700;

		case 3:
			return 600;

		case 4:
			return 700;

		case 5:
			return 1000;
		}

		return 0;
	}

	/**
	 * Descriptions come from GameScreen.readText under the keys "w1".."w5". Index 0, the cannon,
	 * and anything outside 1..5 get an empty string.
	 */
	public static String getWeaponDescription(int weaponType) {
		if (weaponType >= 1 && weaponType <= 5) return GameScreen.instance.readText("w" + weaponType);
		return "";
	} //getWeaponDescription()

	public static String getWeaponName(int weaponType) {
		switch (weaponType) {

		case 0:
			return "Cannon";

		case 1:
			return "Missile";

		case 2:
			return "N Missile";

		case 3:
			return "V Missile";

		case 4:
			return "S Missle";

		case 5:
			return "Laser";
		}

		return "";
	}

	public static String getExtraName(int extraIndex) {
		switch (extraIndex) {
		case 0:
			return "Ex gas-tank";

		case 1:
			return "LAMS";

		case 2:
			return "Radar";

		case 3:
			return "Refueller";

		case 4:
			return "Bomber";

		case 5:
			return "Life";
		}

		return "";
	}

	public static String getExtraDescription(int extra) {

		// The keys "e0".."e5" cover every extra, unlike weapons, where index 0 has no description.
		if (extra >= 0 && extra <= 5) return GameScreen.instance.readText("e" + extra);
		return "";
	} //getExtraDescription()

	/**
	 * Returns help content
	 */
	public static String getHelpText() {
		return GameScreen.instance.readText("help");
	}
	
	/**
	 * Reads one byte at a time until read() returns -1 at the end of the stream. available() only
	 * sets the buffer's starting capacity, which grows as needed.
	 */
	public static String readText(java.io.InputStream textFileStream) throws IOException {		
		StringBuffer result = new StringBuffer(textFileStream.available());
		int c;
		while (-1 != (c = textFileStream.read())) {
			// Bytes 0xC0..0xFF are shifted by 0x350, so 0xC0 becomes U+0410 and 0xFF becomes
			// U+044F. Bytes below 0x80 pass through unchanged.
			if (c > 0xbf) {
				c += 0x350;
			}
			// windows-1251 to Unicode conversion
			else if (c >= 0x80) {
				switch (c) {
				case 0xB8:
					c = 0x451;
					break;

				case 0xA8:
					c = 0x401;
					break;

				// Any other byte in 0x80..0xBF has no mapping here and becomes '?'.
				default:
					c = '?';
					break;
				}
			}
			result.append((char) c);
		}
		return result.toString();		
	} //readText	

	/**
	 * Codes 1..41 map to fixed UI strings; 0 and any other code return an empty string.
	 */
	public static String getMessage(int code) {
		switch (code) {
		case 1:
			return "New high scores!";

		case 2:
			return "Enter Name:";

		case 3:
			return "Score - ";

		case 4:
			return "Options";

		case 5:
			return "Sound";

		case 6:
			return "Vibration";

		case 7:
			return "GAME OVER";

		case 8:
			return "LEVEL ";

		case 9:
			return "COMPLETED";

		case 10:
			return "CONGRATULATION!";

		case 11:
			return "GAME COMPLETED";

		case 12:
			return "YOUR SCORE ";

		case 13:
			return "PRESS ANY KEY";

		case 14:
			return "LAMS RELOAD";

		case 15:
			return "LOADING ...";

		case 16:
			return "SELECT LEVEL";

		case 17:
			return "start";

		case 18:
			return "back";

		case 19:
			return "REPAIR";

		case 20:
			return "WEAPON";

		case 21:
			return "ARMOR";

		case 22:
			return "EXTRA";

		case 23:
			return "RETURN";

		case 24:
			return "FRONT";

		case 25:
			return "LEFT";

		case 26:
			return "RIGHT";

		case 27:
			return "TAIL";

		case 28:
			return "COST $";

		case 29:
			return "CASH $";

		case 30:
			return "Cost $";

		case 31:
			return "SELECT";

		case 32:
			return "HAVE";

		case 33:
			return "PRESENT";
			
		case 34:
			return "CONTINUE";
			
		case 35:
			return "NEW GAME";
			
		case 36:
			return "OPTIONS";
			
		case 37:
			return "HELP";
			
		case 38:
			return "SCORES";
			
		case 39:
			return "EXIT";			
			
		case 40:
			return "by Example Games";			
			
		case 41:
			return "select";
		}

		return "";
	}
}
