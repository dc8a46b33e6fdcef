/*
 * Drives one enemy unit through a four-step lifecycle. First, loadData reads the unit's type,
 * start position and waypoint list from a byte stream, and configure turns the type into stats.
 * Second, spawn builds the body sprite and any turret or rotor parts. Third, update runs once per
 * tick. While the unit is alive, it moves through moveToward, aims with aimPart and angleTowards,
 * and fires through tryFire. Once health drops to zero, update plays the explosion instead.
 * posX/posY, currentWaypoint, waypointIndex and pauseTicks are shared by all movement helpers, so
 * loadData and spawn must run before the first update.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class Turret
{
	/**
	 * Holds a pixel position in the same coordinate space as posX/posY.
	 */
	private class Waypoint
	{
		public int x,y;
	}
	public Turret()
	{
		// Creates the list that loadData appends to; type, position and stats stay unset until
		// loadData, and sprites until spawn.
		waypoints=new Vector();		body=null;
		waypointIndex=-1;
		currentWaypoint=null;
		shooter=null;
		secondShooter=null;
		explosion=null;
		targetX=0;
		targetY=0;
		pauseTicks=0;
		animTick=0;
		blinkTimer=0;
		
		for (int j=0;j<2;j++)
		{
			parts[j]=null;
			partFacings[j]=0;
		}
    }
	/**
	 * Reads bytes in a fixed order: type, cell column, cell row, x offset, y offset and waypoint
	 * count, then four bytes per waypoint in the same layout. For example, with cellSize 16 and
	 * rowOffset 10, the bytes 3, 12, 5, 2 give posX=3*16+5=53 and posY=(12-10)*16+2=34.
	 */
	public void loadData(InputStream in,int cellSize,int rowOffset)
	{
		Waypoint w=null;
		try
		{
			type=in.read();
			
			posX=in.read()*cellSize;
			posY=(in.read()-rowOffset)*cellSize;
			
			posX=posX+in.read();
			posY=posY+in.read();
			
			int wCount=in.read();
			for (int j=0;j<wCount;j++)
			{
				w=new Waypoint();
				w.x=in.read()*cellSize;
				w.y=(in.read()-rowOffset)*cellSize;
				w.x=w.x+in.read();
				w.y=w.y+in.read();
				waypoints.addElement(w);
			}
			// configure must come first because it sets weaponType, which the Projectile
			// constructor needs.
			configure();
			shooter=new Projectile(weaponType);
			// Zero matches the untransformed frame that setFacing uses for direction 0.
			facing=0;
		} catch (IOException e) {System.out.println("Error loading unit");}
	}
	/**
	 * Returns false if the player is hidden, or, with checkLine, if the player's y is above this
	 * unit's bottom edge. Targeted and homing modes then see the player anywhere. Straight fire
	 * also needs horizontal overlap: either posX lies within the player's 22-pixel span, or the
	 * unit's left edge is left of the player and its right edge passes it. For example, player x
	 * 100 with unit x 90 and width 20 gives 110>100, so the result is true.
	 */
	public boolean isVisibleTo(PlayerShip ps,boolean checkLine)
	{
		if (ps.hidden) return(false);
		boolean aligned;
		if (checkLine) if (ps.getY()<(posY+height)) return(false);
		if (attackMode==1 || attackMode==2) return(true);
		aligned=false;
		if (posX>=ps.getX() && posX<=ps.getX()+22) aligned=true;
		if (posX<ps.getX() && posX+width>ps.getX()) aligned=true;
		return(aligned);
	}
	/**
	 * On the first tick with health at or below zero, the body is swapped for an explosion and the
	 * reward is paid. On later ticks the explosion is advanced until advanceFrame reports it
	 * finished, and then activeUnits is decremented.
	 */
	public void update(Level l,LayerManager layers,PlayerShip ps)
	{
		if (health<=0)
		{
			if (explosion==null)
			{
				if (GameScreen.instance.soundPlayer!=null) GameScreen.instance.soundPlayer.requestTrack(5);
				// The body reference is kept after removal because its bounds are used below to
				// centre the explosion.
				layers.remove(body);
				explosion=new ExplosionSprite(GameScreen.instance.explosion);
				explosion.defineReferencePixel(explosion.getWidth()/2,explosion.getHeight()/2);
				explosion.setRefPixelPosition(body.getX()+(body.getWidth()/2),body.getY()+(body.getHeight()/2));
				// Index 0 in a LayerManager is drawn on top of all other layers.
				layers.insert(explosion,0);
				explosion.setVisible(true);
                ps.score+=reward;
                ps.coins+=reward;
                for (int j=0;j<2;j++)
				{
					if (parts[j]!=null) layers.remove(parts[j]);
					parts[j]=null;
				}
                // Type 7 adds eight extra blasts along a vertical line, 20 to 80 pixels either
                // side; type 8, which spawn rotates by 90 degrees, adds them along a horizontal
                // line.
                if (type==7)
                {
                	l.addEffect(layers,explosion.getX(),explosion.getY()-80,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()-60,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()-40,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()-20,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()+80,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()+60,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()+40,false,false,false);
                	l.addEffect(layers,explosion.getX(),explosion.getY()+20,false,false,false);
                }
                if (type==8)
                {
                	l.addEffect(layers,explosion.getX()+20,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()+40,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()+60,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()+80,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()-20,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()-40,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()-60,explosion.getY(),false,false,false);
                	l.addEffect(layers,explosion.getX()-80,explosion.getY(),false,false,false);
                }
			}
			else if (explosion.advanceFrame())
			{
				layers.remove(explosion);
				explosion=null;
				body=null;
				GameScreen.instance.activeUnits--;
			}
			return;
		}
		// A null body means the unit was never spawned or has been destroyed.
		if (body==null) return;
		// The body is hidden while the counter is 3 to 5 after decrementing and shown again from 2
		// down. For example, a start value of 8 leaves the sprite as it was for two ticks, hides
		// it for three, then shows it.
		if (blinkTimer>0)
		{
			blinkTimer--;
			if (blinkTimer>2 && blinkTimer<=5) body.setVisible(false);
			if (blinkTimer<=2) body.setVisible(true);
		}
		// The target is the player's top-left corner. angleTowards aims at it, and patrolWaypoints
		// copies it.
		targetX=ps.getX(); targetY=ps.getY();
		// A behavior-0 unit without waypoints gets exactly one, at where the player stands this
		// tick; the list is no longer empty afterwards, so this runs once.
		if (waypoints.size()==0 && behavior==0)
		{
			Waypoint w=new Waypoint();
			w.x=targetX; w.y=targetY;
			waypoints.addElement(w);
		}
		switch (behavior)
		{
			case 0: stepWaypointSimple(l,layers);
			if (isVisibleTo(ps,true))
			{
				// nextInt()%3 can be negative, but it equals zero for about one value in three, so
				// roughly one visible tick in three tries to fire.
				if (random.nextInt()%3==0) tryFire(layers,ps);
			}
			break;
			case 1: wander(l,layers,ps);
			if (isVisibleTo(ps,true)) if (random.nextInt()%5==0) tryFire(layers,ps);
			if (parts[0]!=null)
			{
				// The rotor part sits at (-3,+7) from the body. Its frame advances when animTick
				// exceeds 5, that is, every sixth tick.
				parts[0].setPosition(posX-3,posY+7);
				animTick++;
				if (animTick>5) {parts[0].nextFrame(); animTick=0;}
			}
			break;
			// Unlike behavior 0, there is no visibility check here; only the reload test inside
			// tryFire limits shots.
			case 2: stepWaypointSimple(l,layers); tryFire(layers,ps); break;
			case 3:
			if (parts[0]!=null)
			{
				// Setting pauseTicks to 1 makes aimPart point at the player instead of copying the
				// body facing.
				pauseTicks=1;
				aimPart(0,ps);
				parts[0].setRefPixelPosition(posX,posY);
				tryFire(layers,ps);
			}
			break;
			case 4:
			patrolWaypoints(l,layers,ps);
			if (parts[0]!=null)
			{
				aimPart(0,ps);
				parts[0].setRefPixelPosition(posX,posY);
			}
			break;
			case 5:
			stepWaypointFollow(l,layers,ps);
			if (parts[0]!=null && parts[1]!=null)
			{
				// pauseTicks is raised only while aiming and cleared again, because a positive
				// value would make the next moveToward report arrival instead of moving.
				pauseTicks=1;
				aimPart(0,ps);
				aimPart(1,ps);
				pauseTicks=0;
				if (type==7)
				{
					// The two turrets sit 19 and 89 pixels along the unit's long axis, which is
					// vertical for type 7 and horizontal for the rotated type 8.
					parts[0].setRefPixelPosition(posX+11,posY+19);
					parts[1].setRefPixelPosition(posX+11,posY+89);
				}
				else
				{
					parts[0].setRefPixelPosition(posX+19,posY+11);
					parts[1].setRefPixelPosition(posX+89,posY+11);
				}
				// gunIndex alternates 0,1,0,1 each tick, so getMuzzleX/Y take the muzzle from the
				// other turret each time.
				gunIndex++;
				if (gunIndex>1) gunIndex=0;
				tryFire(layers,ps);
			}
			break;
		}
	}
	/**
	 * Measures from the part's top-left corner, not its reference pixel. If pauseTicks is positive
	 * the part faces the target; otherwise it copies the body's facing.
	 */
	public void aimPart(int part,PlayerShip ps)
	{
		int sx,sy;
		sx=parts[part].getX(); sy=parts[part].getY();
		if (pauseTicks>0) setPartFacing(part,angleTowards(sx,sy));
		else setPartFacing(part,facing);
	}
	/**
	 * Moves to the current waypoint. On arrival with no pause running, it stores the player's
	 * position as a fresh waypoint and starts a pause at 1. While paused, moveToward only counts
	 * up and reports arrival, so the unit stays put, tries to fire each tick and, through aimPart
	 * in update, aims at the player. When the count reaches 100, the next listed waypoint is
	 * taken, wrapping to the first.
	 */
	private void patrolWaypoints(Level l,LayerManager layers,PlayerShip ps)
	{
		// No waypoints: do nothing.
		if (waypoints.size()==0) return;
		if (currentWaypoint==null)
		{
			waypointIndex=0;
			currentWaypoint=(Waypoint)waypoints.elementAt(0);
			pauseTicks=0;
		}
		// spawn defines a reference pixel for type 9. For other types the default reference pixel
		// is the top-left corner, so this call acts like setPosition.
		if (moveToward(l)==false) body.setRefPixelPosition(posX,posY);
		else
		{
			// Have arrived at the waypoint.
			if (pauseTicks==0)
			{
				currentWaypoint=new Waypoint();
				currentWaypoint.x=targetX;
				currentWaypoint.y=targetY;
				pauseTicks=1;
			}
			else
			{
				tryFire(layers,ps);
				if (pauseTicks>=100)
				{
					pauseTicks=0;
					waypointIndex++;
					if (waypoints.size()>waypointIndex)
					{
						currentWaypoint=(Waypoint)waypoints.elementAt(waypointIndex);
					}
					else if (waypoints.size()>0)
					{
						waypointIndex=0;
						currentWaypoint=(Waypoint)waypoints.elementAt(0);
					}
					else
					{
						waypointIndex=255;
					}
				}
			}
		}
	}
	/**
	 * Loops through the waypoints endlessly. On arrival the index advances and wraps to 0, so the
	 * unit never stops.
	 */
	private void stepWaypointFollow(Level l,LayerManager layers,PlayerShip ps)
	{
		// No waypoints: hold position.
		if (waypoints.size()==0) { body.setPosition(posX,posY); return; }
		if (currentWaypoint==null)
		{
			waypointIndex=0;
			currentWaypoint=(Waypoint)waypoints.elementAt(0);
		}
		if (moveToward(l)==false) body.setPosition(posX,posY);
		else
		{
			// Have arrived at the waypoint.
			waypointIndex++;
			if (waypoints.size()>waypointIndex)
			{
				currentWaypoint=(Waypoint)waypoints.elementAt(waypointIndex);
			}
			else if (waypoints.size()>0)
			{
				waypointIndex=0;
				currentWaypoint=(Waypoint)waypoints.elementAt(0);
			}
			else
			{
				waypointIndex=255;
			}
		}
	}
	/**
	 * After the last waypoint, behavior 2 wraps to the first. Any other behavior sets
	 * waypointIndex to 255, which makes moveToward drift the unit down by speed every tick.
	 */
	private void stepWaypointSimple(Level l,LayerManager layers)
	{
		// No waypoints: do nothing.
		if (waypoints.size()==0) return;
		if (currentWaypoint==null)
		{
			waypointIndex=0;
			currentWaypoint=(Waypoint)waypoints.elementAt(0);
		}
		if (moveToward(l)==false) body.setPosition(posX,posY);
		else
		{
			// Have arrived at the waypoint.
			waypointIndex++;
			if (waypoints.size()>waypointIndex)
			{
				currentWaypoint=(Waypoint)waypoints.elementAt(waypointIndex);
			}
			else
			{
				if (behavior==2)
				{
					if (waypoints.size()>0)
					{
						waypointIndex=0;
						currentWaypoint=(Waypoint)waypoints.elementAt(0);
					}
					else
					{
						waypointIndex=255;
					}
				}
				else waypointIndex=255;
			}
		}
	}
	/**
	 * Hovers above the player with a random offset. jitterX is 0 to 31. jitterY is 0 to 15 or 32
	 * to 47, because 0x2F leaves bit 4 clear. duration is 0 to 255 ticks; once elapsed reaches it,
	 * the offsets are drawn again on the next call.
	 */
	private void wander(Level l,LayerManager layers,PlayerShip ps)
	{
		if (currentWaypoint==null)
		{
			currentWaypoint=new Waypoint();
			jitterY=random.nextInt()&0x2F; jitterX=random.nextInt()&0x1F;
			duration=random.nextInt()&0xFF;
			elapsed=0;
		}
		// The player is chased only when visible, not blinking and at or below the unit; otherwise
		// the unit drifts down.
		if (ps.hidden==false && ps.getY()>=posY && ps.blinkTimer<=0)
		{
			currentWaypoint.x=ps.getX()-11+jitterX;
			currentWaypoint.y=ps.getY()-height-35-jitterY;
			waypointIndex=0;
		}
		else waypointIndex=255;
		int oldX,oldY;
		oldX=posX; oldY=posY;
		moveToward(l);
		body.setPosition(posX,posY);
		// A step that would overlap terrain is undone, so the unit stays where it was this tick.
		if (l.collidesWithTerrain(body))
		{
			posX=oldX; posY=oldY;
			body.setPosition(posX,posY);
		}
		elapsed++;
		if (elapsed>=duration) currentWaypoint=null;
	}
	
	/**
	 * Two frames cover the eight directions: frame 0 for axis-aligned and frame 1 for diagonal,
	 * with mirror or rotation transforms for the rest. The convention follows moveToward: 0 moves
	 * down, 90 left, 180 up and 270 right. The early return avoids resetting the transform every
	 * tick. A value outside the eight is stored without changing the sprite.
	 */
	public void setFacing(int f)
	{
		if (f==facing || body==null) return;
		switch (f)
		{
			case 0:
			body.setFrame(0); body.setTransform(Sprite.TRANS_NONE);
			break;
			case 45:
			body.setFrame(1); body.setTransform(Sprite.TRANS_MIRROR);
			break;
			case 90:
			body.setFrame(0); body.setTransform(Sprite.TRANS_ROT90);
			break;
			case 135:
			body.setFrame(1); body.setTransform(Sprite.TRANS_ROT180);
			break;
			case 180:
			body.setFrame(0); body.setTransform(Sprite.TRANS_ROT180);
			break;
			case 225:
			body.setFrame(1); body.setTransform(Sprite.TRANS_ROT270);
			break;
			case 270:
			body.setFrame(0); body.setTransform(Sprite.TRANS_ROT270);
			break;
			case 315:
			body.setFrame(1); body.setTransform(Sprite.TRANS_NONE);
			break;
		}
		facing=f;
	}
	/**
	 * Uses the same frame and transform mapping as setFacing, applied to one turret part.
	 */
	public void setPartFacing(int index,int f)
	{
		if (f==partFacings[index] || parts[index]==null) return;
		switch (f)
		{
			case 0:
			parts[index].setFrame(0); parts[index].setTransform(Sprite.TRANS_NONE);
			break;
			case 45:
			parts[index].setFrame(1); parts[index].setTransform(Sprite.TRANS_MIRROR);
			break;
			case 90:
			parts[index].setFrame(0); parts[index].setTransform(Sprite.TRANS_ROT90);
			break;
			case 135:
			parts[index].setFrame(1); parts[index].setTransform(Sprite.TRANS_ROT180);
			break;
			case 180:
			parts[index].setFrame(0); parts[index].setTransform(Sprite.TRANS_ROT180);
			break;
			case 225:
			parts[index].setFrame(1); parts[index].setTransform(Sprite.TRANS_ROT270);
			break;
			case 270:
			parts[index].setFrame(0); parts[index].setTransform(Sprite.TRANS_ROT270);
			break;
			case 315:
			parts[index].setFrame(1); parts[index].setTransform(Sprite.TRANS_NONE);
			break;
		}
		partFacings[index]=f;
	}
	/**
	 * Returns one of eight facings from (sx,sy) toward the target, using the convention of
	 * setFacing. It takes one step of at most 5 along the longer axis and scales the shorter axis
	 * with truncating division, so shallow angles fall onto an axis. For example, from (0,0) to
	 * (30,10) the step is (5,1), giving 315. To (30,5), 5*5/30 truncates to 0, giving 270.
	 */
	public int angleTowards(int sx,int sy)
	{
		if (sx==targetX)
		{
			if (sy<targetY) return(0);
			if (sy>targetY) return(180);
			// Same point: no direction to compute.
			return(0);
		}
		if (sy==targetY)
		{
			if (sx<targetX) return(270);
			if (sx>targetX) return(90);
		}
		int movTime,movTime2,newX,newY,mx,my,xDist,yDist;
		xDist=targetX-sx; yDist=targetY-sy;
		movTime=5; newX=0; newY=0;
		if (Math.abs(xDist)>Math.abs(yDist))
		{
			if (Math.abs(xDist)<movTime) movTime=Math.abs(xDist);
			if (targetX>sx) newX=sx+movTime;
			if (targetX<sx) newX=sx-movTime;

			movTime2=newX-sx;
			newY=sy+((yDist*movTime2)/xDist);
		}
		else
		{
			if (Math.abs(yDist)<movTime) movTime=Math.abs(yDist);
			if (targetY>sy) newY=sy+movTime;
			if (targetY<sy) newY=sy-movTime;

			movTime2=newY-sy;
			newX=sx+((xDist*movTime2)/yDist);
		}
		mx=newX-sx; my=newY-sy;
		if (mx<0 && my>0) return(45);
		if (mx<0 && my<0) return(135);
		if (mx>0 && my<0) return(225);
		if (mx>0 && my>0) return(315);
		if (mx==0)
		{
			if (my>0) return(0);
			if (my<0) return(180);
		}
		if (my==0)
		{
			if (mx>0) return(270);
			if (mx<0) return(90);
		}
		return(0);
	}
	
	/**
	 * Moves posX/posY at most speed toward currentWaypoint but leaves the sprite untouched;
	 * callers position it. Returns true only when paused, when the waypoint is null or when the
	 * unit has already arrived. Diagonal steps scale the shorter axis with truncation. For
	 * example, from (0,0) to (10,4) at speed 1, the unit moves only along x up to (6,0), then
	 * diagonally through (7,1), (8,2) and (9,3) to (10,4).
	 */
	private boolean moveToward(Level l)
	{
			// While paused, count the delay and report arrival.
			if (pauseTicks>0)
			{
				// Once positive, the counter only grows, so every paused call reports arrival
				// until a caller resets pauseTicks.
				pauseTicks++;
				if (pauseTicks>0) return(true);
			}
			
			int movTime,movTime2,newX,newY;
			// 255 is the no-target marker: the unit drifts down, faces 0 and never arrives.
			if (waypointIndex==255)
			{
				posY+=speed;
				// Facing changes only for types whose entry in Level.unitTurns is true.
				if (Level.unitTurns[type]) setFacing(0);
				return(false);
			}
			if (currentWaypoint==null) return(true);
			if (posY==currentWaypoint.y && posX==currentWaypoint.x) return(true);
			movTime=speed; newX=posX; newY=posY;
			if (posX==currentWaypoint.x)
			{
				if (Math.abs(currentWaypoint.y-posY)<speed) movTime=Math.abs(currentWaypoint.y-posY);
				if (currentWaypoint.y>posY)
				{
					newY=posY+movTime;
					if (Level.unitTurns[type]) setFacing(0);
				}
				if (currentWaypoint.y<posY)
				{
					newY=posY-movTime;
					if (Level.unitTurns[type]) setFacing(180);
				}
				posY=newY;
				return(false);
			}
			if (posY==currentWaypoint.y)
			{
				if (Math.abs(currentWaypoint.x-posX)<speed) movTime=Math.abs(currentWaypoint.x-posX);
				if (currentWaypoint.x>posX)
				{
					newX=posX+movTime;
					if (Level.unitTurns[type]) setFacing(270);
				}
				if (currentWaypoint.x<posX)
				{
					newX=posX-movTime;
					if (Level.unitTurns[type]) setFacing(90);
				}
				posX=newX;
				return(false);
			}
			movTime=speed; newX=posX; newY=posY;
			int mx,my,xDist,yDist;
			xDist=currentWaypoint.x-posX; yDist=currentWaypoint.y-posY;
			if (Math.abs(xDist)>Math.abs(yDist))
			{
				if (Math.abs(xDist)<movTime) movTime=Math.abs(xDist);
				if (currentWaypoint.x>posX) newX=posX+movTime;
				if (currentWaypoint.x<posX) newX=posX-movTime;

				movTime2=newX-posX;
				newY=posY+((yDist*movTime2)/xDist);
			}
			else
			{
				if (Math.abs(yDist)<movTime) movTime=Math.abs(yDist);
				if (currentWaypoint.y>posY) newY=posY+movTime;
				if (currentWaypoint.y<posY) newY=posY-movTime;

				movTime2=newY-posY;
				newX=posX+((xDist*movTime2)/yDist);
			}
			mx=newX-posX; my=newY-posY;
			if (Level.unitTurns[type])
			{
				if (mx<0 && my>0) setFacing(45);
				if (mx<0 && my<0) setFacing(135);
				if (mx>0 && my<0) setFacing(225);
				if (mx>0 && my>0) setFacing(315);
				if (mx==0)
				{
					if (my>0) setFacing(0);
					if (my<0) setFacing(180);
				}
				if (my==0)
				{
					if (mx>0) setFacing(270);
					if (mx<0) setFacing(90);
				}
			}
			posX=newX;
			posY=newY;
			return(false);
	}
	
	/**
	 * Returns false when there is no weapon or body, when the unit is dead, or when shotTimer is
	 * below reload. Otherwise it zeroes the timer and returns true. A new shot launches only if
	 * the previous projectile's sprite is gone. Targeted shots aim at the player's position plus
	 * (11,13), half of 22 by 27.
	 */
	public boolean tryFire(LayerManager layers,PlayerShip ps)
	{
		if (shooter==null || body==null) return(false);
		if (health<=0) return(false);
		if (shotTimer<reload) return(false);
		shotTimer=0;
		if (shooter.sprite==null)
		{
			switch (attackMode)
			{
				case 0:		// Straight fire
				// Straight fire passes 0,1 and false in place of the player's position.
				shooter.launch(getMuzzleX(),getMuzzleY(),0,1,layers,false);
				break;
				case 1:		// Targeted
				shooter.launch(getMuzzleX(),getMuzzleY(),ps.getX()+(22/2),ps.getY()+(27/2),layers,true);
				if (secondShooter!=null)
				{
					if (type==7) secondShooter.launch(getMuzzleX(),getMuzzleY()+89,ps.getX()+(22/2),ps.getY()+(27/2),layers,true);
					if (type==8) secondShooter.launch(getMuzzleX()+89,getMuzzleY(),ps.getX()+(22/2),ps.getY()+(27/2),layers,true);
				}
				break;
				case 2:		// "homing"
				// Homing shots start at the bottom centre of the body.
				shooter.launch(posX+(body.getWidth()/2),posY+body.getHeight(),ps.getX()+(22/2),ps.getY()+(27/2),layers,true);
				break;
			}
		}
		return(true);
	}
	/**
	 * Turret types use part 0 for types 9 and 10, or the part chosen by gunIndex for types 7 and
	 * 8. The result is offset by facing: 9 pixels for left or right and 6 for diagonals. Any other
	 * type fires from the body's horizontal centre.
	 */
	public int getMuzzleX()
	{
		int result=0;
		if (type==10 || type==9)
		{
			switch (partFacings[0])
			{
				case 0: result=parts[0].getRefPixelX(); break;
				case 45: result=parts[0].getRefPixelX()-6; break;
				case 90: result=parts[0].getRefPixelX()-9; break;
				case 135: result=parts[0].getRefPixelX()-6; break;
				case 180: result=parts[0].getRefPixelX(); break;
				case 225: result=parts[0].getRefPixelX()+6; break;
				case 270: result=parts[0].getRefPixelX()+9; break;
				case 315: result=parts[0].getRefPixelX()+6; break;
			}
			return(result);
		}
        if (type==7 || type==8)
        {
        	switch (partFacings[gunIndex])
    		{
    			case 0: result=parts[gunIndex].getRefPixelX(); break;
    			case 45: result=parts[gunIndex].getRefPixelX()-6; break;
    			case 90: result=parts[gunIndex].getRefPixelX()-9; break;
    			case 135: result=parts[gunIndex].getRefPixelX()-6; break;
    			case 180: result=parts[gunIndex].getRefPixelX(); break;
    			case 225: result=parts[gunIndex].getRefPixelX()+6; break;
    			case 270: result=parts[gunIndex].getRefPixelX()+9; break;
    			case 315: result=parts[gunIndex].getRefPixelX()+6; break;
    		}
    		return(result);
        }
		result=body.getX()+(body.getWidth()/2);
		return(result);
	}
	/**
	 * Mirrors getMuzzleX on the y axis: 10 pixels for down or up, 4 for diagonals, and the body's
	 * bottom edge for types without turrets.
	 */
	public int getMuzzleY()
	{
		int result=0;
		if (type==10 || type==9)
		{
			switch (partFacings[0])
			{
				case 0: result=parts[0].getRefPixelY()+10; break;
				case 45: result=parts[0].getRefPixelY()+4; break;
				case 90: result=parts[0].getRefPixelY(); break;
				case 135: result=parts[0].getRefPixelY()-4; break;
				case 180: result=parts[0].getRefPixelY()-10; break;
				case 225: result=parts[0].getRefPixelY()-4; break;
				case 270: result=parts[0].getRefPixelY(); break;
				case 315: result=parts[0].getRefPixelY()+4; break;
			}
			return(result);
		}
        if (type==7 || type==8)
        {
        	switch (partFacings[gunIndex])
    		{
    			case 0: result=parts[gunIndex].getRefPixelY()+10; break;
    			case 45: result=parts[gunIndex].getRefPixelY()+4; break;
    			case 90: result=parts[gunIndex].getRefPixelY(); break;
    			case 135: result=parts[gunIndex].getRefPixelY()-4; break;
    			case 180: result=parts[gunIndex].getRefPixelY()-10; break;
    			case 225: result=parts[gunIndex].getRefPixelY()-4; break;
    			case 270: result=parts[gunIndex].getRefPixelY(); break;
    			case 315: result=parts[gunIndex].getRefPixelY()+4; break;
    		}
    		return(result);
        }
		result=body.getY()+body.getHeight();
		return(result);
	}
	/**
	 * Advances any live projectiles. In homing mode it writes the player's centre into velocityX
	 * and velocityY each tick while the player is visible and not blinking.
	 */
	public void updateProjectiles(Level l,LayerManager layers,PlayerShip ps)
	{
		if (shooter!=null && shooter.sprite!=null)
		{
			shooter.update(l,layers);
			if (attackMode==2 && ps.hidden==false && ps.blinkTimer==0)
			{
				shooter.velocityX=ps.getX()+(22/2);
				shooter.velocityY=ps.getY()+(27/2);
			}
		}
		if (secondShooter!=null && secondShooter.sprite!=null) secondShooter.update(l,layers);
	}
	/**
	 * Needs type, posX/posY and reload from loadData. The activeUnits increment is balanced by
	 * destroy or by the end of the explosion in update. nextInt()%reload ranges from -(reload-1)
	 * to reload-1, which staggers the first shot between units.
	 */
	public void spawn(LayerManager m,int layer,Image icon,int w,int h)
	{
		Image partImage;
        GameScreen.instance.activeUnits++;
		body=new Sprite(icon,w,h);
		m.insert(body,layer);
		body.setPosition(posX,posY);
		width=w; height=h;
		random=new Random();
		shotTimer=random.nextInt()%reload;
		switch (type)
		{
			// Type 8 rotates the body, swaps width and height, then falls through to the shared
			// two-turret setup of type 7.
			case 8:
			body.setTransform(Sprite.TRANS_ROT90);
			width=h; height=w;
			case 7:
			try
			{
				partImage=Image.createImage("/unit/turell.png");
	            // The part image holds two frames side by side, so each frame is half its width;
	            // (9,6) is the pivot that transforms rotate about.
	            parts[0] = new Sprite(partImage, partImage.getWidth()/2, partImage.getHeight());
	            parts[0].defineReferencePixel(9, 6);
	            parts[1] = new Sprite(partImage, partImage.getWidth()/2, partImage.getHeight());
	            parts[1].defineReferencePixel(9, 6);
	            m.insert(parts[0], layer);
	            m.insert(parts[1], layer);
	    		// If the image fails to load, the exception is swallowed and the parts stay null,
	    		// so update skips aiming and firing for them.
	    		secondShooter=new Projectile(weaponType);
			} catch (IOException e) {}
            break;
			case 9:	// Tank cannon
            try
            {
		        partImage=Image.createImage("/unit/tcannon.png");
	            parts[0] = new Sprite(partImage, partImage.getWidth()/2, partImage.getHeight());
	            // Defining reference pixels lets setRefPixelPosition place the body and cannon by
	            // their pivots, matching how patrolWaypoints and update position them.
	            body.defineReferencePixel(15, 17);
	            parts[0].defineReferencePixel(15, 16);
		        body.setRefPixelPosition(posX,posY);
	            m.insert(parts[0], layer);
            } catch (IOException e) {}
            break;
			case 10:	// Stationary turret
            try
            {
		        partImage=Image.createImage("/unit/turell.png");
	            parts[0] = new Sprite(partImage, partImage.getWidth()/2, partImage.getHeight());
	            body.defineReferencePixel(6, 4);
	            parts[0].defineReferencePixel(9, 6);
		        body.setRefPixelPosition(posX,posY);
	            m.insert(parts[0], layer);
            } catch (IOException e) {}
            break;
			case 0:
            try
            {
		        partImage=Image.createImage("/unit/vint.png");
	            // Uses 23-by-23 rotor frames, which update animates for behavior 1.
	            parts[0] = new Sprite(partImage, 23, 23);
	            m.insert(parts[0], layer);
            } catch (IOException e) {}
            break;
            default: break;
			// Other type of turrets
		}
	}
	/**
	 * Removes the unit at once, with no explosion or reward, and balances the increment made in
	 * spawn.
	 */
	public void destroy(LayerManager m)
	{
        GameScreen.instance.activeUnits--;
		for (int j=0;j<2;j++)
		{
			if (parts[j]!=null) m.remove(parts[j]);
			parts[j]=null;
		}
		m.remove(body);
		body=null;
		currentWaypoint=null;
		random=null;
	}
	
	/**
	 * Maps type to stats. behavior picks the update branch: 0 follows waypoints then drifts down,
	 * 1 wanders, 2 loops waypoints, 3 stays still, 4 patrols with pauses, and 5 loops with twin
	 * turrets. reload is the shotTimer threshold; types outside 0 to 10 keep zero stats.
	 */
	private void configure()
	{
		switch (type)
		{
			case 0:
			behavior=1;		// Wander
			weaponType=0;
			speed=1;		// Slow/medium
			health=1;
			attackMode=0;	// Straight
			reward=30;
			reload=1000;
			break;
			case 1:
			behavior=0;		// Attack/patrol
			weaponType=3;
			speed=1;		// Slow/medium
			health=1;
			attackMode=1;	// Targeted
			reward=50;
			reload=1500;
			break;
			case 2:
			behavior=2;		// Cycle attack
			weaponType=0;
			speed=1;		// Slow/medium
			health=2;
			attackMode=1;	// Targeted
			reward=100;
			reload=1000;
			break;
			case 3:
			behavior=4;		// Attack waypoints
			weaponType=0;
			speed=1;		// Slow/medium
			health=1;
			attackMode=1;	// Targeted
			reward=20;
			reload=1000;
			break;
			case 4:
			behavior=0;		// Attack/patrol
			weaponType=1;
			speed=1;		// Slow/medium
			health=2;
			attackMode=1;	// Targeted
			reward=150;
			reload=250;
			break;
			case 5:
			behavior=0;		// Attack/patrol
			weaponType=1;
			speed=1;		// Slow/medium
			health=1;
			attackMode=1;	// Targeted
			reward=80;
			reload=500;
			break;
			case 6:
			behavior=0;		// Attack/patrol
			weaponType=3;
			speed=2;		// Medium
			health=3;
			attackMode=1;	// Targeted
			reward=200;
			reload=300;
			break;
			case 7:
			case 8:
			behavior=5;		// Follow waypoints + attack
			weaponType=0;
			attackMode=1;	// Targeted
			speed=1;		// Slow/medium
			health=15;
			reward=500;
			reload=500;
			break;
			case 9:
			behavior=4;		// Attack waypoints
			weaponType=0;
			speed=1;		// Slow/medium
			health=1;
			attackMode=1;	// Targeted
			reward=20;
			reload=750;
			break;
			case 10:
			behavior=3;		// Stationary
			weaponType=0;
			attackMode=1;	// Targeted
			speed=0;		// Stationary
			health=2;
			reward=150;
			reload=800;
		}
	}
	
	public int behavior;
	public int type;
	public int posX,posY;
	public int width,height;
	public Vector waypoints=null;
	public Sprite body=null;
	public Sprite[] parts=new Sprite[2];
    public int[] partFacings=new int[2];
	public Projectile shooter=null;
	public Projectile secondShooter=null;
	public int health;
	public int speed,weaponType,attackMode,reward,reload;
	/**
	 * Compared with reload in tryFire and zeroed there after each accepted shot.
	 */
	public long shotTimer;
	public ExplosionSprite explosion;
	public int targetX,targetY;
	public Random random;
	public int jitterY,jitterX;
	public int duration,elapsed;
	public int animTick,blinkTimer;
	/**
	 * Index into waypoints, or 255 when the unit has no target and drifts down.
	 */
	public int waypointIndex;
	public Waypoint currentWaypoint;
	/**
	 * Counts ticks of a patrol pause, and when positive also tells aimPart to aim at the player.
	 */
	public int pauseTicks;
	/**
	 * Chooses which of the two turrets supplies the muzzle for types 7 and 8.
	 */
	public int facing,gunIndex=0;
}
