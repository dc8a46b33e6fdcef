/**
 * Also serves as a plain rectangle: checkHit and LoadingThread use the hit fields as coordinates.
 */
public class ArmorSet {
	
	public int hitLeft,  hitTop,   hitRight,   hitBottom; //positions of 4 hit "segments"
		
	//current state of reloadings
	public int frontCounter, leftCounter, tailCounter, rightCounter;
	
	//reload time
	public int frontReload, leftReload, tailReload, rightReload;
	
	
	
	public boolean contains(int x, int y){
		return (x >= hitLeft && x <= hitRight && y >=hitTop && y <= hitBottom); 
	}

	public void reset(int reload){
		hitLeft=3; hitRight=3; hitTop=3; hitBottom=3;
		
		frontCounter=reload; tailCounter=reload; leftCounter=reload; rightCounter=reload;
		
		frontReload = reload; tailReload = reload; leftReload = reload; rightReload = reload;
	}
	
	public void repair(){
		hitLeft=3; hitRight=3; hitTop=3; hitBottom=3;
		
		frontCounter=frontReload; tailCounter=tailReload; leftCounter=leftReload; rightCounter=rightReload;
	}
	
	public void zero(){
		hitLeft=0; hitRight=0; hitTop=0; hitBottom=0;
	}
	
	public int getHitLeft(){
		return hitLeft;
	}
	
	public int getHitRight(){
		return hitRight;
	}
	
	public int getHitTop(){
		return hitTop;
	}
	
	public int getHitBottom(){
		return hitBottom;
	}
	
	/**
	 * Destroyed as soon as any single side reaches 0.
	 */
	public boolean isDestroyed(){
		return (hitLeft <=0 || hitRight <=0 || hitTop <=0 || hitBottom <=0);
	}
	
	/**
	 * One point is lost per reload units of damage. E.g. reload 2 and count 5 lose points at units
	 * 2 and 4 and leave the counter at 1. Tail lowers hitRight, front hitLeft, left hitTop, right
	 * hitBottom.
	 */
	public void damageTail(int count){
		while(count > 0){
			count--;
			
			//decrement counter
			tailCounter--;
			
			//next refresh?
			if (tailCounter <= 0){
				tailCounter = tailReload;
				//point lost
				hitRight--;				
			}
		}
	} //damageTail()
	
	public void damageFront(int count){
		while(count > 0){
			count--;
			
			//decrement counter
			frontCounter--;
			
			//next refresh?
			if (frontCounter <= 0){
				frontCounter = frontReload;
				//point lost
				hitLeft--;				
			}
		}
	} //damageFront()
	
	public void damageLeft(int count){
		while(count > 0){
			count--;
			
			//decrement counter
			leftCounter--;
			
			//next refresh?
			if (leftCounter <= 0){
				leftCounter = leftReload;
				//point lost
				hitTop--;				
			}
		}
	} //damageLeft()
	
	public void damageRight(int count){
		while(count > 0){
			count--;
			
			//decrement counter
			rightCounter--;
			
			//next refresh?
			if (rightCounter <= 0){
				rightCounter = rightReload;
				//point lost
				hitBottom--;				
			}
		}
	} //damageRight()
	
	/**
	 * Zones use inclusive bounds and are tested front, tail, left, right, so a point on a shared
	 * edge goes to the first match.
	 */
	public void checkHit(int damageValue, int hitX, int hitY, int centerX, int centerY, int width, int height){
		//check hit that occurs at "hitX, hitY" and damage with intensity "damageValue". a hit outside all pieces damages every side
		
		ArmorSet temp = new ArmorSet();
		
		//check front piece
		temp.hitTop = centerY;
		temp.hitBottom = centerY+height;
		temp.hitLeft = centerX;
		temp.hitRight = centerX+8;
		
		if (temp.contains(hitX, hitY)) {
			damageFront(damageValue);
			return;
		}
			
		//check tail piece
		temp.hitRight = centerX+width;
		temp.hitLeft = temp.hitRight - 8;
				
		if (temp.contains(hitX, hitY)) {
			damageTail(damageValue);
			return;
		}
		
		//check left
		temp.hitLeft = centerX+8;
		temp.hitRight = centerX+width-8;
		temp.hitTop = centerY;
		temp.hitBottom = centerY+20;
		if (temp.contains(hitX, hitY)) {
			damageLeft(damageValue);
			return;
		}
		
		//check right
		temp.hitTop = centerY+21;
		temp.hitBottom = centerY+height;
		if (temp.contains(hitX, hitY)) {
			damageRight(damageValue);
			return;
		}
		
		// A hit outside every zone damages all four sides with the full value.
		damageRight(damageValue);
		damageLeft(damageValue);
		damageFront(damageValue);
		damageTail(damageValue);
		
	} //checkHit
}
