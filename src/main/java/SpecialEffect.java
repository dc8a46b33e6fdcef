/*
 * Two short-lived screen effects driven by paint and update. Type 1 is a small particle that moves
 * by its velocity on each paint and is dropped by update once it leaves the screen. Type 2 draws
 * jagged bolts from its point to targets. Its ticks advance only in paint, and update triggers
 * level.lightningStrike at tick 5 and ends the effect after tick 10.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class SpecialEffect {

	public int x,y;
	public int velocityX, velocityY;
	
	public byte type;
	
	//current age of effect
	public int ticks;
	
	/**
	 * Created only for type 2, the only type whose paint calls drawLightning, which uses it.
	 */
	public Random random;
		
	
	public SpecialEffect(int x, int y, byte type, int velocityX, int velocityY){
		
		this.x = x;
		this.y = y;
		this.type = type;
		this.velocityX = velocityX; 
		this.velocityY = velocityY;
		
		this.ticks = 0;
		
		if (type == 2){
			random = new Random();
		}
	} //SpecialEffect()
	
	public void paint(Graphics g){
		if (type == 1){
			g.setColor(0xff0000);
			g.drawLine(x,y+1,x+2,y+1);
			g.drawLine(x,y+2,x+2,y+2);
			
			g.setColor(0x800000);
			g.drawLine(x+1,y,x+1,y);
			g.drawLine(x+1,y+1,x+1,y+1);
			g.drawLine(x,y+3,x+2,y+3);
			g.drawLine(x+1,y+2,x+1,y+2);
			x += velocityX;
			y += velocityY;
			return;
		} //if
		
		if (type == 2){
			ticks++;
			
			for (int i=0; i<GameScreen.instance.level.enemies.size(); i++){
				Turret unit = (Turret)GameScreen.instance.level.enemies.elementAt(i);
				
				// An enemy is targeted while it has a body and health left, or while its explosion
				// is still present.
				if (unit.body != null && unit.health > 0 || unit.explosion != null){
					drawLightning(g, GameScreen.instance.level.toScreenX(unit.posX+10),GameScreen.instance.level.toScreenY(unit.posY+10));
				}
			}
			
			if (GameScreen.instance.visibleObjects == 0) return;
						
			//draw all "standing" objects
			for (int i=0; i<GameScreen.instance.level.objects.size(); i++){
				Level.Target target = (Level.Target)GameScreen.instance.level.objects.elementAt(i);
				
				if (target.sprite != null && target.sprite.isDestructible() && target.sprite.getFrame() <= 0){
					drawLightning(g, GameScreen.instance.level.toScreenX(target.x+10),GameScreen.instance.level.toScreenY(target.y+10));
				}
			}
			
			return;
		} //if
		
	} //paint()
	
	
	public boolean update(int screenWidth, int screenHeight){
		
		//main update loop for 2 types of Special Effects
		
		//1-"explosion twigs"
		if (type == 1){
			if (x < 0 || x > screenWidth) return true;
			if (y < 0 || y > screenHeight) return true;
			return false;
		} //if
		
		//2-"lightning"
		if (type == 2){
			if (ticks > 10){
				return true;
			}
			
			if (ticks == 5){
				GameScreen.instance.level.lightningStrike();
				return false;
			}
		} //if
		
		return false;
	} //update()
	
	public boolean contains(int sx, int sy, int sw, int sh){
		
		// The bounds are strict, so a point exactly on an edge counts as outside.
		return (x > sx && x < sx + sw && y > sy && y < sy + sh);
	} //contains()
	
	public void drawLightning(Graphics g, int targetX, int targetY){
		int currentX=x, currentY=y, nextX=x, nextY=y;
		int size = 5;
				
		// Drawing is skipped on ticks 3, 6 and 9, so the bolt blinks.
		if (ticks % 3 == 0) return; //flicker
		
		// Green and blue fade by 4 per tick: tick 1 gives (5, 86, 251) and tick 10 gives (5, 50,
		// 215).
		g.setColor(5, 90 - ticks * 4, 255 - ticks * 4);
		
		// Each pass steps 5 pixels along the axis with the larger remaining distance and
		// interpolates the other coordinate with jitter. A final straight segment is drawn once
		// the bolt is within 5 pixels.
		while(true){
			if (currentX == targetX){
				if (Math.abs(targetY-currentY) < size){
					g.drawLine(currentX, currentY, targetX, targetY);
					return;
				}
				
				// When aligned on x, the bolt steps 5 pixels vertically and shifts x by
				// nextInt()%10-5, which ranges from -14 to 4. The next pass therefore usually
				// takes the general branch.
				if (targetY > currentY) nextY = currentY + size;
				if (targetY < currentY) nextY = currentY - size; 
				
				//randomizing x
				nextX = nextX + random.nextInt()%10-size;
				g.drawLine(currentX, currentY, nextX, nextY);
				currentX = nextX;
				currentY = nextY;
				continue;
			} //if			
			
			if (currentY == targetY){
				if (Math.abs(targetX-currentX) < size){
					g.drawLine(currentX, currentY, targetX, targetY);
					return;
				}
				
				if (targetX > currentX) nextX = currentX + size;
				if (targetX < currentX) nextX = currentX - size; 
				
				//randomizing y
				nextY = nextY + random.nextInt()%10-size;
				g.drawLine(currentX, currentY, nextX, nextY);
				currentX = nextX;
				currentY = nextY;
				continue;
			} //if
			
			//increment major axis 
			if (Math.abs(currentX-targetX) > Math.abs(currentY-targetY)){
				if (Math.abs(targetX-currentX) < size){
					g.drawLine(currentX, currentY, targetX, targetY);
					return;
				}
				
				if (targetX > currentX) nextX = currentX + size;
				if (targetX < currentX) nextX = currentX - size;
				
				// This is linear interpolation: from (0,0) toward (20,10), nextX 5 gives nextY =
				// 10*5/20 = 2 before jitter. Even ticks then add -2..6, and odd ticks add -9..-1.
				nextY = currentY + (targetY-currentY)*(nextX-currentX)/(targetX-currentX);
				
				//randomizing y
				if (ticks % 2 == 0) nextY = nextY + random.nextInt()%5+2;
				else nextY = nextY + random.nextInt()%5-5;
				
				g.drawLine(currentX, currentY, nextX, nextY);
				currentX = nextX;
				currentY = nextY;
			} else {			
				if (Math.abs(targetY-currentY) < size){
					g.drawLine(currentX, currentY, targetX, targetY);
					return;
				}

				if (targetY > currentY) nextY = currentY + size;
				if (targetY < currentY) nextY = currentY - size;
			
				nextX = currentX + (targetX-currentX)*(nextY-currentY)/(targetY-currentY);
				
				//randomizing x
				if (ticks % 2 == 0) nextX = nextX + random.nextInt()%5+2;
				else nextX = nextX + random.nextInt()%5-5;
				
				g.drawLine(currentX, currentY, nextX, nextY);
				currentX = nextX;
				currentY = nextY;
			}			
		}
	}
}
