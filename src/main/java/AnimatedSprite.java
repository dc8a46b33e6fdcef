import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite {

	public int frameTimer;
	public int type;
	
	//every flag indicates, whether particular type of sprite has animation
	public static final boolean [] frameStopped =  {false, false, false, false, false, false};
	
	//every frame specifies, whether frame should be animated only one-time or looping
	public static final boolean [] frameLoops =    {true, true, false, true, true, true};

	
	public boolean active;
	
	
	public AnimatedSprite(Image image, int width, int height, int type) {		
		super(image, width, height);
			
		this.type = type;
		
		frameTimer = 0;
		
		active = false;
	} //AnimatedSprite()
	
	public void updateAnimation(){
		if (!frameStopped[type]) return;
		
		frameTimer++;
		if (frameTimer > 10){
			frameTimer = 0;
			this.nextFrame();			
		}
	}
	
	public boolean isLooping(){
		return frameLoops[type];
	}
	
	public int getFrameDelay(){
		
		int result = 0;
		
		switch(type){
		case 3:
		case 4:
		case 5:
			return 10;
		}
		
		return result;
	}
} //AnimatedSprite
