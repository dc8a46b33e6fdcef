/*
 * Builds and runs one scrolling level. loadLevel reads a map file into a terrain TiledLayer and up
 * to five overlay layers, then reads a construction file of static objects and turrets, and loads
 * only the unit images those turrets use. Objects of kinds other than 0 and 1 that fit inside one
 * map row wait in per-row columns until the view reaches that row; after that they sit in the
 * objects list, getting a sprite inside the view and losing it outside. scrollY is negative and
 * rises toward zero as the view climbs the map, and toScreenX, toScreenY and isVisible convert
 * between world and view positions. The other methods test hits between the player, bullets,
 * bombs, explosions, objects and turrets, and move the tanker and bomber flyovers.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * loadLevel must succeed before the update and hit methods run, because they read objects,
 * enemies, effects, bullets and columns without null checks.
 */
public class Level
{
	/* LEVEL CONSTANTS */
	private static final int CELL_SIZE = 36;
	/* LEVEL CONSTANTS */


	/* LEVEL STATIC GRAPHICS */
	public static Image[] objectImages = new Image[6];
	/**
	 * Indexed by Turret.type. The array is static, so it is shared by every Level, and clearLevel
	 * empties it.
	 */
	public static Image[] unitImages = new Image[11];
	/*
		obj0=fuel
		obj1=shop
		obj2=road
		obj3=most
		obj4=premost
		obj5=premost2
	*/
	public static final int[] objectWidths = new int[] {CELL_SIZE, CELL_SIZE, CELL_SIZE, CELL_SIZE, CELL_SIZE, CELL_SIZE};
	/**
	 * findColumn uses these heights to decide whether an object fits within a single 36-pixel row.
	 */
	public static final int[] objectHeights = new int[] {38, 38, 17, CELL_SIZE, CELL_SIZE, CELL_SIZE};
	/**
	 * Frame width per turret type, used both for the sprite frames in spawn and for visibility
	 * tests.
	 */
	public static final int[] unitWidths = new int[] {17, 26, 32, 13, 24, 26, 20, 22, 22, 32, 12};
	public static final boolean[] unitTurns = new boolean[] {false, false, true, true, false, false, false, false, false, true, false};
	/* LEVEL STATIC GRAPHICS */


	static class Cell
	{
		/**
		 * High nibbles of the four overlay bytes, one per overlay slot k; low holds the matching
		 * low nibbles.
		 */
		public byte[] high;
		public byte[] low;
		public boolean flagged;
		private final Level owner;

		Cell(Level owner)
		{
			this.owner = owner;
			high = new byte[4];
			low = new byte[4];
			reset();
		}

		public void reset()
		{
			int i;

			for(i = 0; i < 4; i++)
			{
				high[i] = 0;
				low[i] = 0;
			}
			flagged = false;
		}
	}

	static class Target
	{
		/**
		 * Indexes objectImages, objectWidths and objectHeights, so it must be 0 to 5.
		 */
		public byte kind;
		/**
		 * x and y are world pixels, with y measured from the top of the loaded map.
		 */
		public int x;
		public int y;
		/**
		 * Null while the object is outside the view; updateObjects creates and drops it.
		 */
		public AnimatedSprite sprite;
		private final Level owner;

		Target(Level owner)
		{
			this.owner = owner;
		}
	}

	static class Column
	{
		public Vector items;
		/**
		 * Top of the row in world pixels: the row index times 36.
		 */
		public int y;
		private final Level owner;

		Column(Level owner)
		{
			this.owner = owner;
			items = new Vector();
		}
	}

	public TiledLayer terrain = null;
	/**
	 * One slot per overlay layer, as chosen by layerIndex; a slot stays null when the map never
	 * uses that layer.
	 */
	public TiledLayer[] overlayLayers = new TiledLayer[5];
	public int rows;
	/**
	 * scrollX is subtracted from world x and scrollY is added to world y, so the view's top edge
	 * sits at world y equal to -scrollY.
	 */
	public int scrollX;
	public int scrollY;
	public int viewColumns;
	public int viewRows;
	public int verticalStep;
	public int horizontalStep;
	/**
	 * advanceCamera stops once scrollX plus the screen width reaches this value.
	 */
	public int maxScrollX;
	public Sprite tanker = null;
	public int tankerTimer = 0;
	public Sprite bomber = null;
	public int bomberTimer = 0;
	public int collisionLayer;
	public Vector objects = null;
	public Vector enemies = null;
	public Vector effects;
	public Vector bullets = null;
	public Vector columns = null;

	public Level(int width, int height)
	{
		verticalStep = 1;
		horizontalStep = 1;
		// Adds one for a partly shown cell. For example, a 240-pixel screen gives 240/36 = 6, plus
		// 1, which is 7 columns.
		viewColumns = (fly256.instance.screenWidth / CELL_SIZE) + 1;
		viewRows = (fly256.instance.screenHeight / CELL_SIZE) + 1;

		// A failed load is only logged; the image that failed and those after it stay null.
		try
		{
			objectImages[0] = Image.createImage("/const/fuel.png");
			objectImages[1] = Image.createImage("/const/shop.png");
			objectImages[2] = Image.createImage("/const/road.png");
			objectImages[3] = Image.createImage("/const/most.png");
			objectImages[4] = Image.createImage("/const/premost.png");
			objectImages[5] = Image.createImage("/const/premost2.png");
		}
		catch (IOException e)
		{
			System.out.println("Could not find the bitmap construction");
		}
	}

	/**
	 * Drops references so the previous level's images and layers can be collected before loadLevel
	 * allocates new ones. effects, bullets and columns are not reset here; loadLevel and
	 * buildColumns replace them.
	 */
	public void clearLevel()
	{
		int i;

		tanker = null;
		bomber = null;
		for(i = 0; i < 5; i++)
			overlayLayers[i] = null;
		terrain = null;
		for(i = 0; i < 11; i++)
			unitImages[i] = null;
		if(objects != null)
			objects.removeAllElements();
		objects = null;
		if(enemies != null)
			enemies.removeAllElements();
		enemies = null;
	}

	public boolean loadLevel(int number, GameScreen screen)
	{
		int i;
		int k;
		InputStream handle;
		Cell[] cells;
		int x;
		int y;
		boolean[] used;
		int raw;
		int count;
		Image image;
		Target target;
		int units;
		Turret turret;

		clearLevel();
		collisionLayer = 0;
		scrollX = 0;
		scrollY = 0;
		image = null;
		// The name is built from the level number; level 3 reads "/map/l3.dat".
		handle = getClass().getResourceAsStream("/map/l" + number + ".dat");
		if(handle == null)
		{
			System.out.println("Could not find the game map for level " + number);
			return false;
		}
		// loadProgress climbs from 15 to 90 across the steps of the load.
		screen.loadProgress = 15;
		// 4000 cells is 200 rows of 20, the same 200 that construction coordinates are offset
		// against below.
		byte[] map = new byte[4000];
		cells = new Cell[4000];
		// used[i] is set when overlay layer i has at least one non-zero nibble and so needs a
		// layer.
		used = new boolean[5];
		i = 0;
		try
		{
			// The first byte of the file is read and discarded before the cell records.
			handle.read();
		}
		catch(IOException e)
		{
			System.out.println("Error loading map " + number);
			return false;
		}
		for(i = 0; i < 5; i++)
			used[i] = false;
		x = 0;
		y = 0;
		try
		{
			screen.loadProgress = 20;
			// each map cell is a terrain tile byte followed by four overlay bytes holding two 4-bit tiles each
			while((raw = handle.read()) != -1)
			{
				// Here y counts cells rather than rows; it becomes the row count only after the
				// loop.
				map[y] = (byte)raw;
				cells[y] = new Cell(this);
				for(k = 0; k < 4; k++)
				{
					raw = handle.read();
					// A zero byte leaves the slot at the zeros set by reset.
					if(raw != 0 && cells[y] != null)
					{
						// Splits the byte into nibbles; for example, raw 0x3A gives low 10 and
						// high 3.
						cells[y].low[k] = (byte)(raw & 0xf);
						cells[y].high[k] = (byte)(raw >> 4);
						if(cells[y].low[k] != 0 || cells[y].high[k] != 0)
						{
							// Slot 0 is shared by layers 0 and 1 and picked by the terrain tile (1
							// gives layer 0, 2 gives layer 1). On other tiles, slot 0 marks no
							// layer. Slots 1 to 3 mark layers 2 to 4, matching layerIndex.
							if(k == 0)
							{
								if(map[y] == 1)
									used[0] = true;
								if(map[y] == 2)
									used[1] = true;
							}
							else
							{
								used[k + 1] = true;
							}
						}
					}
				}
				y++;
			}
			handle.close();
			handle = null;
			screen.loadProgress = 40;
		}
		catch(IOException e)
		{
			System.out.println("Error loading map " + number);
			return false;
		}
		// the map is 20 cells wide
		rows = y / 20;
		y = 0;
		try
		{
			// Each tile is 36 by 36, and TiledLayer numbers tiles from 1 with 0 as empty, so map
			// bytes are used directly as tile indices.
			image = Image.createImage("/map/mainterrain.png");
			terrain = new TiledLayer(20, rows, image, CELL_SIZE, CELL_SIZE);
			image = null;
			// Each large image is released and collected, with a short pause, before the next one
			// is allocated.
			System.gc();
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ex)
			{
			}
			for(i = 0; i < 5; i++)
			{
				if(used[i])
				{
					// One image per used overlay, such as "/map/g2.png" for layer 2.
					image = Image.createImage("/map/g" + i + ".png");
					overlayLayers[i] = new TiledLayer(20, rows, image, CELL_SIZE, CELL_SIZE);
					image = null;
					System.gc();
					try
					{
						Thread.sleep(100L);
					}
					catch (InterruptedException ex)
					{
					}
				}
			}
			screen.loadProgress = 50;
		}
		catch (IOException e)
		{
			System.out.println("Could not find the bitmap mainterrain");
			return false;
		}
		screen.loadProgress = 60;
		if(terrain == null)
			return false;
		x = 0;
		y = 0;
		for(x = 0; x < 20; x++)
		{
			for(y = 0; y < rows; y++)
			{
				// The map is row-major, so cell x=3, y=2 reads map[43].
				terrain.setCell(x, y, map[x + y * 20]);
				if(cells[x + y * 20] != null)
					paintCell(x, y, cells[x + y * 20], map[x + y * 20]);
			}
		}
		// Lines the map's bottom up with the screen's bottom. For example, 100 rows on a 320-pixel
		// screen gives -(3600 - 320) = -3280, which shows world y from 3280 to 3600.
		scrollY = -(rows * CELL_SIZE - fly256.instance.screenHeight);
		// 720 is the map's full width: 20 cells times 36.
		maxScrollX = 720;
		screen.loadProgress = 70;
		map = null;
		cells = null;
		System.gc();
		try
		{
			Thread.sleep(300L);
		}
		catch (InterruptedException ex)
		{
		}
		objects = new Vector();
		enemies = new Vector();
		effects = new Vector();
		bullets = new Vector();
		handle = getClass().getResourceAsStream("/map/l" + number + ".con");
		if(handle == null)
		{
			System.out.println("Could not find the game construction for level " + number);
			return false;
		}
		count = 0;
		units = 0;
		try
		{
			// The construction file holds a count byte, then five bytes per object: kind, cell
			// column, cell row, x pixel offset and y pixel offset.
			count = handle.read();
			for(i = 0; i < count; i++)
			{
				target = new Target(this);
				target.kind = (byte)handle.read();
				target.x = handle.read() * CELL_SIZE;
				// Rows are stored against a 200-row map. With 100 rows, stored row 150 becomes
				// (150 - 100) * 36 = 1800 before the offset is added.
				target.y = (handle.read() - (200 - rows)) * CELL_SIZE;
				target.x += handle.read();
				target.y += handle.read();
				target.sprite = null;
				objects.addElement(target);
			}
			// Needs rows and the filled objects list, so it must come after both are set.
			buildColumns();
			System.gc();
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ex)
			{
			}
			screen.loadProgress = 80;
			System.out.println("LC " + screen.loadProgress);
			units = handle.read();
			for(i = 0; i < units; i++)
			{
				turret = new Turret();
				// Each turret reads its own record from the same stream, using the same row offset
				// as the objects.
				turret.loadData(handle, CELL_SIZE, 200 - rows);
				enemies.addElement(turret);
			}
			handle.close();
		}
		catch(IOException e)
		{
			System.out.println("Error read construction for" + number);
			return false;
		}
		try
		{
			// Runs after the turrets are read, because hasUnitType scans enemies. Type 8 reuses
			// the type-7 image, so index 7 must be handled before 8.
			for(i = 0; i < 11; i++)
			{
				if(hasUnitType(i))
				{
					if(i != 8)
						unitImages[i] = Image.createImage("/unit/u" + i + ".png");
					if(i == 8)
					{
						if(unitImages[7] == null)
							unitImages[8] = Image.createImage("/unit/u7.png");
						else
							unitImages[8] = unitImages[7];
					}
				}
				else
				{
					unitImages[i] = null;
				}
			}
		}
		catch(IOException e)
		{
			// A missing unit image is only logged; later types stay unloaded and loadLevel still
			// returns true.
			System.out.println("Could not find the bitmap unit");
		}
		screen.loadProgress = 90;
		return true;
	}

	/**
	 * Makes one column per row, then moves each object of kind other than 0 and 1 that fits a row
	 * into that row's column. On removal, i is not advanced, so the next object shifts into slot
	 * i. Objects that span two rows stay in objects, and empty columns are dropped.
	 */
	public void buildColumns()
	{
		int i;
		Target target;
		Column column;

		columns = new Vector();
		column = null;
		for(i = 0; i < rows; i++)
		{
			column = new Column(this);
			column.y = i * CELL_SIZE;
			columns.addElement(column);
		}
		i = 0;
		do
		{
			if(i >= objects.size())
				break;
			target = (Target)objects.elementAt(i);
			if(target.kind == 0 || target.kind == 1)
				i++;
			else
			if((column = findColumn(target)) != null)
			{
				column.items.addElement(target);
				objects.removeElementAt(i);
			} else
			{
				i++;
			}
		} while(true);
		i = 0;
		while(i < columns.size())
		{
			if(((Column)columns.elementAt(i)).items.size() == 0)
				columns.removeElementAt(i);
			else
				i++;
		}
	}

	/**
	 * Returns the first row that holds the object's full height, or null. For example, kind 2 (17
	 * high) at y=40 fits the row at 36, since 57 <= 72, while a 36-high kind fits only when y is
	 * an exact multiple of 36.
	 */
	public Column findColumn(Target target)
	{
		int i;
		Column column;

		i = 0;
	    do
	    {
	        if(i >= columns.size())
	            break;
	        column = (Column)columns.elementAt(i);
	        if(target.y >= column.y && target.y + objectHeights[target.kind] <= column.y + CELL_SIZE)
				return column;
	        i++;
	    } while(true);
	    return null;
	}

	/**
	 * Maps overlay slot k on terrain tile x to a layer: slot 0 goes to layer 0 on tile 1 and to
	 * layer 1 on tile 2; every other case returns k + 1, so slot 0 on any other tile also goes to
	 * layer 1.
	 */
	public int layerIndex(int x, int k)
	{
		if(k == 0)
		{
			if(x == 1)
				return 0;
			if(x == 2)
				return 1;
		}
	return k + 1;
	}

	/**
	 * Writes only into overlay layers that exist. Low nibble v becomes tile v + 17 and high nibble
	 * v becomes tile v + 1, so low 2 gives 19 and high 2 gives 3. When both are set, the high
	 * write comes second and stays.
	 */
	public void paintCell(int x, int y, Cell cell, int type)
	{
		int k;
		int overlay;

		for(k = 0; k < 4; k++)
		{
			overlay = layerIndex(type, k);
			if(overlayLayers[overlay] != null)
			{
				if(cell.low[k] != 0)
					overlayLayers[overlay].setCell(x, y, (cell.low[k] + 16) + 1);
				if(cell.high[k] != 0)
					overlayLayers[overlay].setCell(x, y, cell.high[k] + 1);
			}
		}
	}

	/**
	 * Returns true, doing nothing, once scrollY has reached 0. Otherwise it climbs 1 pixel, or 2
	 * when moveTicks > 0 and the player is in the top quarter (below 80 on a 320-pixel screen).
	 * Horizontally, the camera moves once past two thirds of the width and again past three
	 * quarters (160 and 180 on 240 pixels); the left side works the same way, using x plus twice
	 * halfWidth.
	 */
	public boolean updateScroll(int x, int y, int moveTicks, int halfWidth)
	{
		if(scrollY >= 0)
			return true;
		verticalStep = 1;
		if(y + scrollY < fly256.instance.screenHeight / 4 && moveTicks > 0)
			verticalStep = 2;
		scrollY += verticalStep;
		if((x - scrollX) > (fly256.instance.screenWidth - fly256.instance.screenWidth / 3))
			advanceCamera();
		if((x - scrollX) > (fly256.instance.screenWidth - fly256.instance.screenWidth / 4))
			advanceCamera();
		if((x - scrollX) + halfWidth * 2 < fly256.instance.screenWidth / 3)
			retreatCamera();
		if((x - scrollX) + halfWidth * 2 < fly256.instance.screenWidth / 4)
			retreatCamera();
		return false;
	}

	/**
	 * With horizontalStep at 1, scrollX stops exactly at maxScrollX minus the screen width.
	 */
	public void advanceCamera()
	{
		if(scrollX + fly256.instance.screenWidth >= maxScrollX)
		{
			return;
		}
		else
		{
			scrollX += horizontalStep;
			return;
		}
	}

	public void retreatCamera()
	{
		if(scrollX > 0)
			scrollX -= horizontalStep;
	}

	/**
	 * The signs differ because scrollY is kept negative while scrollX is positive.
	 */
	public int toScreenX(int x)
	{
		return x - scrollX;
	}

	public int toScreenY(int y)
	{
		return y + scrollY;
	}

	/**
	 * An axis passes when the start lies inside the view span, edges included, or begins before it
	 * and reaches into it. With scrollY -3280 and a 320-pixel screen, y=3200 with height 100
	 * passes because 3300 > 3280.
	 */
	public boolean isVisible(int x, int y, int width, int height)
	{
		boolean vertical;
		boolean horizontal;

		vertical = y >= -scrollY && y <= -scrollY + fly256.instance.screenHeight || y < -scrollY && y + height > -scrollY;
		if(!vertical)
			return false;
		horizontal = x >= scrollX && x <= scrollX + fly256.instance.screenWidth || x < scrollX && x + width > scrollX;
		return horizontal && vertical;
	}

	/**
	 * Returns the manager index of the first existing overlay, or of the terrain. LayerManager
	 * draws lower indices on top, so inserting at that index puts an object sprite just in front
	 * of that layer.
	 */
	public int terrainLayerIndex(LayerManager manager)
	{
		int i;

		for(i = 0; i < 5; i++)
			if(overlayLayers[i] != null)
				return indexOfLayer(manager, overlayLayers[i]);
		return indexOfLayer(manager, terrain);
	}

	/**
	 * Releases every row whose bottom edge lies below the view's top edge, meaning the row has
	 * scrolled into view or past it. Its objects move to objects and the column is removed without
	 * advancing i.
	 */
	public void recycleColumns()
	{
		int i;
		int k;
		Column column;
		i = 0;
		do
		{
			if(i >= columns.size())
				break;
			column = (Column)columns.elementAt(i);
			if(column.y + CELL_SIZE > -scrollY)
			{
				for(k = 0; k < column.items.size(); k++)
					objects.addElement(column.items.elementAt(k));
				columns.removeElementAt(i);
			} else
			{
				i++;
			}
		} while(true);
	}

	/**
	 * Must run each frame after scrolling. visibleObjects is kept equal to the number of object
	 * sprites in the manager, and the hit methods exit early when it is zero.
	 */
	public void updateObjects(LayerManager manager)
	{
		int i;
		Target target;

		target = null;
		recycleColumns();
		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			if(target.sprite == null)
			{
				// Objects wholly above the view's top edge are skipped without building a sprite.
				if(target.y + objectImages[target.kind].getHeight() < -scrollY)
					continue;
				if(isVisible(target.x, target.y, objectWidths[target.kind], objectImages[target.kind].getHeight()))
				{
					// The frame height is the image height, so the frames lie in one row, each
					// objectWidths wide.
					target.sprite = new AnimatedSprite(objectImages[target.kind], objectWidths[target.kind], objectImages[target.kind].getHeight(), target.kind);
					target.sprite.setPosition(target.x, target.y);
					manager.insert(target.sprite, terrainLayerIndex(manager));
					GameScreen.instance.visibleObjects++;
				}
				continue;
			}
			if(!isVisible(target.x, target.y, objectWidths[target.kind], objectImages[target.kind].getHeight()))
			{
				manager.remove(target.sprite);
				target.sprite = null;
				GameScreen.instance.visibleObjects--;
			}
			else
			{
				target.sprite.updateAnimation();
			}
		}
	}

	/**
	 * Skips turrets whose type image was not loaded. Projectiles are updated even for dead
	 * turrets. Live turrets get a body when visible, inserted just behind the player (one index
	 * further when a shadow exists), and lose it when they leave the view; type 8 is tested with
	 * width and height swapped.
	 */
	public void updateEnemies(LayerManager manager, PlayerShip player)
	{
		int i;
		Turret turret;
		turret = null;
		i = 0;
		do
		{
			if(i >= enemies.size())
				break;
			turret = (Turret)enemies.elementAt(i);
			if(unitImages[turret.type] != null)
			{
				turret.updateProjectiles(this, manager, player);
				if(turret.health > 0)
				{
					boolean visible;

					if(turret.type != 8)
						visible = isVisible(turret.posX, turret.posY, unitWidths[turret.type], unitImages[turret.type].getHeight());
					else
						visible = isVisible(turret.posX, turret.posY, unitImages[turret.type].getHeight(), unitWidths[turret.type]);
					if(turret.body == null)
					{
						if(visible)
						{
							int layerOffset;

							if(player.game.shadow != null)
								layerOffset = 2;
							else
								layerOffset = 1;
							turret.spawn(manager, indexOfLayer(manager, player) + layerOffset, unitImages[turret.type], unitWidths[turret.type], unitImages[turret.type].getHeight());
						}
					}
					else
					if(!visible)
						turret.destroy(manager);
				}
			}
			i++;
		} while(true);
	}

	/**
	 * Drops objects without a sprite that lie more than a screen height below the player. It also
	 * drops turrets with no body and no projectile sprite that are dead or that far below. The i--
	 * and k-- keep the index on the element that shifted into the removed slot.
	 */
	public void removeOffscreen(PlayerShip player)
	{
		int i;
		int k;
		Target target;
		Turret turret;
		target = null;
		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			if(target.y > player.getY() + fly256.instance.screenHeight && target.sprite == null)
				objects.removeElementAt(i--);
		}

		turret = null;
		for(k = 0; k < enemies.size(); k++)
		{
			turret = (Turret)enemies.elementAt(k);
			if(turret.health <= 0 && turret.body == null && turret.shooter.sprite == null)
				enemies.removeElementAt(k--);
			else
			if(turret.body == null && turret.posY > player.getY() + fly256.instance.screenHeight && turret.shooter.sprite == null)
				enemies.removeElementAt(k--);
		}

		System.gc();
	}

	/**
	 * Updates bodied turrets in list order and stops after activeUnits of them, so with
	 * activeUnits at 0 none run. Each adds frameDelay to shotTimer before updating.
	 */
	public void animateEnemies(PlayerShip player, LayerManager manager)
	{
		int i;
		int k;
		Turret turret;

		turret = null;
		k = 0;
		for(i = 0; i < enemies.size(); i++)
		{
			if(GameScreen.instance.activeUnits == k)
				return;
			turret = (Turret)enemies.elementAt(i);
			if(turret.body != null)
			{
				turret.shotTimer += player.game.frameDelay;
				turret.update(this, manager, player);
				k++;
			}
		}
	}

	/**
	 * Reports only the first hit per call. A projectile hit marks the projectile expired and
	 * passes its damage and position to the armor, using the player's 22 by 27 box. Ramming a live
	 * turret whose behavior is not 2, 4 or 5 kills it and zeroes the armor.
	 */
	public boolean checkPlayerHit(PlayerShip player)
	{
		int i;
		Turret turret;
		turret = null;
		for(i = 0; i < enemies.size(); i++)
		{
			turret = (Turret)enemies.elementAt(i);
			if(turret.shooter.sprite != null && player.collidesWith(turret.shooter.sprite, true))
			{
				turret.shooter.expired = true;
				player.armor.checkHit(turret.shooter.getDamage(), turret.shooter.sprite.getX(), turret.shooter.sprite.getY(), player.getX(), player.getY(), 22, 27);
				return true;
			}
			if(turret.secondShooter != null && turret.secondShooter.sprite != null && player.collidesWith(turret.secondShooter.sprite, true))
			{
				turret.secondShooter.expired = true;
				player.armor.checkHit(turret.secondShooter.getDamage(), turret.secondShooter.sprite.getX(), turret.secondShooter.sprite.getY(), player.getX(), player.getY(), 22, 27);
				return true;
			}
			if(turret.body != null && turret.health > 0 && turret.behavior != 2 && turret.behavior != 5 && turret.behavior != 4 && player.collidesWith(turret.body, true))
			{
				turret.health = 0;
				player.armor.zero();
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns -1 when nothing applies. It returns 255 when a non-blinking player rams an intact
	 * destructible object of kind other than 0 and 1, destroying it. Otherwise it returns the kind
	 * of the first touched sprite, skipping kind 2. Kind 1 answers only once: the player's bottom
	 * (y + 27) must be above the object's bottom and the sprite not yet active.
	 */
	public int objectHitType(PlayerShip player)
	{
		int i;
		if(GameScreen.instance.visibleObjects == 0)
			return -1;
		Target target = null;

		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			// the host's pixel-level test fails on frames past the first, so a destroyed object is tested by its bounds
			if(target.sprite == null || target.kind == 2 || !player.collidesWith(target.sprite, target.sprite.getFrame() == 0))
				continue;
			if(target.sprite.isDestructible() && player.blinkTimer == 0 && target.kind != 0 && target.kind != 1 && target.sprite.getFrame() != 1)
			{
				target.sprite.setFrame(1);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				return 255;
			}

			if(target.kind == 1)
			{
				if(player.getY() + 27 >= target.y + target.sprite.getHeight())
					return -1;
				if(target.sprite.active)
					return -1;

				target.sprite.active = true;
			}

			if(target.sprite.getFrame() == 1)
				return -1;

			return target.kind;
		}

		return -1;
	}

	/**
	 * Ignores kind 2 projectiles. Every intact destructible object the bomb touches is destroyed
	 * in the same call, each adding smoke, its reward to coins and score, and sound 5.
	 */
	public void checkBombHit(Projectile projectile)
	{
		int i;
		Target target = null;

		if(GameScreen.instance.visibleObjects == 0)
			return;
		if(projectile.kind == 2)
			return;

		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			if(target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0 && projectile.sprite.collidesWith(target.sprite, true))
			{
				if (projectile.kind == 2)
					projectile.vanish(GameScreen.instance.layers);
				else
					projectile.expired = true;
				target.sprite.setFrame(1);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				GameScreen.instance.player.coins += target.sprite.getReward();
				GameScreen.instance.player.score += target.sprite.getReward();
				if(GameScreen.instance.soundPlayer != null)
					GameScreen.instance.soundPlayer.requestTrack(5);
			}
		}
	}

	/**
	 * Pixel-level test against the overlay layers only; the terrain layer is never checked.
	 */
	public boolean collidesWithTerrain(Sprite sprite)
	{
		int i;

		for(i = 0; i < 5; i++)
			if(overlayLayers[i] != null && sprite.collidesWith(overlayLayers[i], true))
				return true;
		return false;
	}
	

	/**
	 * Returns getSize() when the layer is absent; inserting at that index places a layer at the
	 * bottom.
	 */
	public int indexOfLayer(LayerManager manager, Layer layer)
	{
		int i;
		for(i = 0; i < manager.getSize(); i++)
		{
			if(manager.getLayerAt(i).equals(layer))
				return i;
		}

	return manager.getSize();
	}
	
	/**
	 * Index 0 draws above every other layer, and the effects entry lets updateEffects remove it
	 * when it ends.
	 */
	public void addSmoke(LayerManager manager, int x, int y)
	{
		Layer layer = new ExplosionSprite(GameScreen.instance.explosion);
		layer.setPosition(x, y);
		layer.setVisible(true);
		manager.insert(layer, 0);
		effects.addElement(layer);
	}

	/**
	 * hitsUnits and hitsObjects make updateEffects run damageUnits and triggerObjects for this
	 * effect on each call while it lives.
	 */
	public void addEffect(LayerManager layers, int x, int y, boolean hitsUnits, boolean hitsObjects, boolean removed)
	{
		ExplosionSprite layer = new ExplosionSprite(GameScreen.instance.explosion);
		layer.setPosition(x, y);
		layer.setVisible(true);
		layer.hitsUnits = hitsUnits;
		layer.hitsObjects = hitsObjects;
		layer.removed = removed;
		layers.insert(layer, 0);
		effects.addElement(layer);
	}
	
	/**
	 * Damage tests run on every call, before the frame advances, so an overlapping turret loses 5
	 * health per call for the effect's whole life. When advanceFrame returns true, the effect is
	 * removed and i stays put.
	 */
	public void updateEffects(LayerManager layers)
	{
		int i;
		ExplosionSprite effect;

		i = 0;
		do
		{
			if(i >= effects.size())
				break;
			effect = (ExplosionSprite)effects.elementAt(i);
			if (effect.hitsUnits)
				damageUnits(effect);
			if (effect.hitsObjects)
				triggerObjects(effect);
			if(effect.advanceFrame())
			{
				layers.remove(effect);
				effects.removeElementAt(i);
			}
			else
				i++;
		} while(true);
	}

	/**
	 * Kills every turret that has a body and destroys every intact destructible object that has a
	 * sprite, adding rewards. Turrets and objects outside the view are untouched.
	 */
	public void lightningStrike()
	{
		int i;
		if(GameScreen.instance.soundPlayer != null)
			GameScreen.instance.soundPlayer.requestTrack(5);
		if(GameScreen.instance.vibrationEnabled)
			fly256.instance.Vibrate(550);
		for(i = 0; i < enemies.size(); i++)
		{
			Turret turret = (Turret)enemies.elementAt(i);
			if(turret.body != null && turret.health > 0)
				turret.health = 0;
		}

		for(i = 0; i < objects.size(); i++)
		{
			Target target = (Target)objects.elementAt(i);
			if(target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0)
			{
				target.sprite.setFrame(1);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				GameScreen.instance.player.coins += target.sprite.getReward();
				GameScreen.instance.player.score += target.sprite.getReward();
			}
		}
	}

	/**
	 * Takes 5 health per call; the blink starts only if the turret survives and is not already
	 * blinking.
	 */
	public void damageUnits(ExplosionSprite effect)
	{
		int i;
		Turret turret;

		i = 0;
		do
		{
			if(i >= enemies.size())
				break;
			turret = (Turret)enemies.elementAt(i);
			if(turret.body != null && turret.health > 0 && effect.collidesWith(turret.body, true))
			{
				turret.health -= 5;
				if(turret.health > 0 && turret.blinkTimer == 0)
					turret.blinkTimer = 5;
			}
			i++;
		} while(true);
	}

	public void triggerObjects(ExplosionSprite effect)
	{
		Target target;
		int i;
		if(GameScreen.instance.visibleObjects == 0)
			return;
		target = null;
		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			if(target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0 && effect.collidesWith(target.sprite, true))
			{
				target.sprite.setFrame(1);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				GameScreen.instance.player.coins += target.sprite.getReward();
				GameScreen.instance.player.score += target.sprite.getReward();
				if(GameScreen.instance.soundPlayer != null)
					GameScreen.instance.soundPlayer.requestTrack(5);
			}
		}
	}

	/**
	 * Bullets live in screen coordinates, so the turret's position is converted first. Only the
	 * first turret hit loses 1 health; the bullet is removed and true tells paintBullets to keep
	 * its index.
	 */
	public boolean bulletHitsUnit(SpecialEffect bullet)
	{
		int i;
		Turret turret;
		turret = null;

		for(i = 0; i < enemies.size(); i++)
		{
			turret = (Turret)enemies.elementAt(i);
			if(turret.body != null && turret.health > 0 && bullet.contains(toScreenX(turret.posX), toScreenY(turret.posY), turret.width, turret.height))
			{
				turret.health--;
				if(turret.health > 0 && turret.blinkTimer == 0)
					turret.blinkTimer = 5;
				bullets.removeElement(bullet);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first projectile of kind > 0 whose vertical gap to the player is under three
	 * player widths and whose horizontal gap is under three player heights.
	 */
	public Projectile findTarget()
	{
		int i;

		for(i = 0; i < enemies.size(); i++)
		{
			Turret turret = (Turret)enemies.elementAt(i);
			if(turret.shooter.sprite != null && turret.shooter.kind > 0 && Math.abs(turret.shooter.sprite.getY() - GameScreen.instance.player.getY()) < GameScreen.instance.player.getWidth() * 3 && Math.abs(turret.shooter.sprite.getX() - GameScreen.instance.player.getX()) < GameScreen.instance.player.getHeight() * 3)
				return turret.shooter;
		}

		return null;
	}

	/**
	 * Damages every live turret whose body top is above the player's y and whose span strictly
	 * contains the player's centre x (x + 11).
	 */
	public void strafeUnits()
	{
		int i;
		int center = GameScreen.instance.player.getX() + 22 / 2;
		int middle = GameScreen.instance.player.getY();
		for(i = 0; i < enemies.size(); i++)
		{
			Turret turret = (Turret)enemies.elementAt(i);
			if(turret.body != null && turret.health > 0 && turret.body.getY() < middle && center > turret.body.getX() && center < turret.body.getX() + turret.width)
			{
				turret.health--;
				if(turret.health > 0 && turret.blinkTimer == 0)
					turret.blinkTimer = 5;
			}
		}
	}

	/**
	 * Uses the same column rule as strafeUnits but destroys intact destructible objects and adds
	 * their rewards.
	 */
	public void strafeObjects()
	{
		int i;
		if(GameScreen.instance.visibleObjects == 0)
			return;
		int center = GameScreen.instance.player.getX() + 22 / 2;
		int middle = GameScreen.instance.player.getY();
		for(i = 0; i < objects.size(); i++)
		{
			Target target = (Target)objects.elementAt(i);
			if(target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0 && target.y < middle && center > target.x && center < target.x + target.sprite.getWidth())
			{
				target.sprite.setFrame(1);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				GameScreen.instance.player.coins += target.sprite.getReward();
				GameScreen.instance.player.score += target.sprite.getReward();
				if(GameScreen.instance.soundPlayer != null)
					GameScreen.instance.soundPlayer.requestTrack(5);
			}
		}
	}

	/**
	 * Like bulletHitsUnit, only the first intact destructible object hit counts; it is destroyed
	 * and the bullet removed.
	 */
	public boolean bulletHitsObject(SpecialEffect bullet)
	{
		int i;
		Target target;
		if(GameScreen.instance.visibleObjects == 0)
			return false;
		target = null;

		for(i = 0; i < objects.size(); i++)
		{
			target = (Target)objects.elementAt(i);
			if(target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0 && bullet.contains(toScreenX(target.x), toScreenY(target.y), target.sprite.getWidth(), target.sprite.getHeight()))
			{
				target.sprite.setFrame(1);
				bullets.removeElement(bullet);
				addSmoke(GameScreen.instance.layers, target.x, target.y);
				GameScreen.instance.player.coins += target.sprite.getReward();
				GameScreen.instance.player.score += target.sprite.getReward();
				if(GameScreen.instance.soundPlayer != null)
					GameScreen.instance.soundPlayer.requestTrack(5);
				return true;
			}
		}

		return false;
	}

	/**
	 * Converted to screen coordinates once here; the bullet moves in screen space afterwards.
	 */
	public void addBullet(int x, int y, byte kind, int speed, int damage)
	{
		SpecialEffect bullet = new SpecialEffect(toScreenX(x), toScreenY(y), kind, speed, damage);
		bullets.addElement(bullet);
	}

	/**
	 * Map row at the view's top edge; for example, scrollY -3280 gives 3280/36 = 91.
	 */
	public int currentRow()
	{
		return -scrollY / CELL_SIZE;
	}

	public int playerColumn()
	{
		return (GameScreen.instance.player.getX() + 22 / 2) / CELL_SIZE;
	}

	/**
	 * Updates, draws and hit-tests each bullet in turn. A bullet whose update returns true is
	 * removed unpainted. When a hit removes the bullet, i is not advanced, so the next bullet is
	 * not skipped.
	 */
	public void paintBullets(Graphics g)
	{
		int i;

		i = 0;
		do
		{
			if(i >= bullets.size())
				break;
			SpecialEffect bullet = (SpecialEffect)bullets.elementAt(i);
			if(bullet.update(fly256.instance.screenWidth, fly256.instance.screenHeight))
				bullets.removeElementAt(i);
			else
			{
				bullet.paint(g);
				if(!bulletHitsUnit(bullet) && !bulletHitsObject(bullet))
					i++;
			}
		} while(true);
	}

	/**
	 * Climbs 3 pixels per call and is removed once its bottom is above the screen top. Starting
	 * from -2, the first blast comes on the fifth call (timer 3). After that, blasts alternate
	 * left and right of the plane every 3 calls.
	 */
	public void updateBomber()
	{
		bomber.move(0, -3);
		if(toScreenY(bomber.getY()) + bomber.getHeight() < 0)
		{
			GameScreen.instance.layers.remove(bomber);
			bomber = null;
			return;
		}
		bomberTimer++;
		if(bomberTimer == 3)
			addEffect(GameScreen.instance.layers, bomber.getX() - 10, bomber.getY() + bomber.getHeight(), true, true, false);
		if(bomberTimer == 6)
		{
			addEffect(GameScreen.instance.layers, bomber.getX() + 10, bomber.getY() + bomber.getHeight(), true, true, false);
			bomberTimer = 0;
		}
	}

	/**
	 * While tankerTimer is positive, the timer counts down and the tanker pairs with the player.
	 * It climbs 2 pixels while the player is above its bottom plus 13; otherwise it climbs 1 and
	 * steers toward the player's centre. After the timer runs out, it climbs 3 per call until it
	 * leaves the top and is removed.
	 */
	public void updateTanker()
	{
		int offset;
		if(tankerTimer <= 0)
		{
			tanker.move(0, -3);
			if(toScreenY(tanker.getY()) + tanker.getHeight() < 0)
			{
				GameScreen.instance.layers.remove(tanker);
				tanker = null;
			}
			return;
		}
		tankerTimer--;
		offset = 0;
		if(GameScreen.instance.player.getY() < tanker.getY() + tanker.getHeight() + 27 / 2)
		{
			tanker.move(0, -2);
			return;
		}
		if(GameScreen.instance.player.getY() >= tanker.getY() + tanker.getHeight() + 27 / 2)
		{
			tanker.move(0, -1);
			if(GameScreen.instance.player.getFrame() == 0)
			{
				// For example, a player at x=100 has centre 111 and a tanker at 95 with width 30
				// has centre 110, so the offset is 1 and the tanker steps right 1.
				offset = GameScreen.instance.player.getX() + 22 / 2 - tanker.getX() - tanker.getWidth() / 2;
				// Fuel is added only on a call where the centres match exactly and the player
				// shows frame 0.
				if(offset == 0)
				{
					GameScreen.instance.player.addFuel();
					return;
				}
				if(offset == -1)
					tanker.move(-1, 0);
				if(offset < -1)
					tanker.move(-2, 0);
				if(offset == 1)
					tanker.move(1, 0);
				if(offset > 1)
					tanker.move(2, 0);
			}
		}
	}

	/**
	 * Appears at the view's bottom edge, 5 pixels right of the player's 22-pixel width, and
	 * escorts for 300 calls. If the image fails to load, tanker stays null.
	 */
	public void spawnTanker()
	{
		try
		{
			Image image = Image.createImage("/unit/an.png");
			tanker = new Sprite(image, image.getWidth(), image.getHeight());
			GameScreen.instance.layers.insert(tanker, 0);
			tanker.setPosition(GameScreen.instance.player.getX() + 22 + 5, (-scrollY + fly256.instance.screenHeight));
			tankerTimer = 300;
		}
		catch(IOException ex)
		{
			return;
		}
	}

	public void spawnBomber()
	{
		try
		{
			Image image = Image.createImage("/unit/an.png");
			bomber = new Sprite(image, image.getWidth(), image.getHeight());
			GameScreen.instance.layers.insert(bomber, 0);
			// Centres the plane on the player's 22-pixel width.
			bomber.setPosition(GameScreen.instance.player.getX() - (bomber.getWidth() - 22) / 2, (-scrollY + fly256.instance.screenHeight));
			bomberTimer = -2;
		}
		catch(IOException ex)
		{
			return;
		}
	}

	/**
	 * Linear scan of enemies; loadLevel calls it once per type after the turrets are read.
	 */
	public boolean hasUnitType(int type)
	{
		int i;
		Turret turret;

		i = 0;
		do
		{
			if(i >= enemies.size())
				break;
			turret = (Turret)enemies.elementAt(i);
			if(turret.type == type)
				return true;
			i++;
		} while(true);
	return false;
	}
}
