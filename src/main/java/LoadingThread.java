/*
 * Runs on its own thread and polls GameScreen.loadProgress every 100 ms. Each time, it redraws a
 * centered "LOADING ..." label and a 15-segment bar into the offscreen graphics, then flushes. It
 * stops once progress reaches 100.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Thread that draws progress of "LOADING ...." on loading screen
 */
public class LoadingThread extends Thread {

	public int progress;
	public GameScreen game;
	public Graphics graphics; //offscreen graphics
	public int segments;
	/**
	 * Only hitLeft and hitTop are used, as the bar's top-left corner; hitTop is recomputed on
	 * every paint.
	 */
	public ArmorSet layout;
	
	/**
	 * 
	 * @param graphics
	 * @param game
	 */
	public LoadingThread(Graphics graphics,  GameScreen game){
		segments = 0;
		this.progress = 0;
		this.game = game;
		this.graphics = graphics;
		layout = new ArmorSet();
		layout.hitTop = game.getHeight()/2-3;
		layout.hitLeft = game.getWidth()/2-45;
		this.segments = 15;
	}
	
	public void start(){
		new Thread(this).start();
	}
	
	
	public void run(){
		while (progress < 100){
			progress = game.loadProgress;
			paintProgress();

			try { Thread.sleep(100); }	catch (InterruptedException e) {}
			
		}
	}
	
	
	/**
	 * Paint progress bar
	 */
	public void paintProgress(){
		graphics.setColor(0);
		graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		
		//draw text
		int y = (game.getHeight() - 11)/2;
		game.drawText(graphics, (graphics.getClipWidth()-8*11)/2, y, GameTables.getMessage(15), MenuScreen.normalImage);
		
        //place bar below the text
		layout.hitTop = y + 11;
		
		graphics.setColor(0,0,0xff);
		graphics.setStrokeStyle(Graphics.SOLID);
		// An outline width of 92 fits 15 segments at a 6-pixel pitch plus a 2-pixel margin.
		graphics.drawRect(layout.hitLeft, layout.hitTop, 92, 6);
				
		graphics.setColor(0x03007d);
		for (int i = 0; i < segments; i++){
			graphics.fillRect(layout.hitLeft + 2 + i * 6, layout.hitTop+2, 5, 3);
		}
		
		// Integer division rounds down: progress 50 lights 50*15/100 = 7 segments.
		int fill = (progress * segments) / 100;
		
		graphics.setColor(0,0,0xff);
		
		for (int i = 0; i < fill; i++){
			graphics.fillRect(layout.hitLeft + 2 + i * 6, layout.hitTop+2, 5, 3);
		}
		
		game.flushGraphics();
	} //paintProgress
}
