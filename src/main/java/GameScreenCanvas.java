/*
 * Draws a full-screen front sequence and a two-page picture gallery, and drives them from its own
 * background thread. showNotify starts that thread once and wakes it. The run loop picks a wait
 * interval from the front-screen phase (splash, then sound options, then a press-any-key page) and
 * either repaints or refreshes the game's menu. After hideNotify clears running, the loop parks in
 * pauseThread. keyPressed moves through those phases, writes the sound choice into the game's data
 * and hands off to the menu; in the gallery it pages images or forwards soft keys to the listener.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreenCanvas extends Canvas implements Runnable
{
	private SizzlingCars game;
	/**
	 * Set once the sound choice is confirmed; while true the front screen shows the press-any-key
	 * page, and the next key clears it and opens the menu.
	 */
	boolean	waitingForKey;
	Thread thread = new Thread(this);
	Command leftCommand;  Command rightCommand;  
	CommandListener commandListener; 
	boolean running = false, optionsVisible = false, soundOn; 
	/**
	 * When true, the run loop refreshes game.menuList instead of repainting this canvas.
	 */
	boolean updatePending = false;
	int screenHeight = 220, screenWidth = 176;
	/**
	 * Options panel layout in 12-pixel cells, columns 3 to 11 and rows 6 to 11, so with the
	 * 4-pixel left shift the block grid covers x 32 to 140 and y 72 to 144.
	 */
	int cellWidth = 12, cellHeight = 12, gridLeft = 3, gridTop = 6, gridColumns = 9, gridRows = 6;
	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Image blockImage, commandImage, soundImage, galleryImage, upArrowImage, downArrowImage;
	/**
	 * blinkCounter advances on every options tick and its parity flashes the unselected sound
	 * choice; galleryIndex is the gallery page, kept between 1 and 2 by keyPressed.
	 */
	int blinkCounter = 0, galleryIndex = 1;
	/**
	 * Milliseconds for the run loop's next wait; it keeps its last value while the game is outside
	 * state 0.
	 */
	int sleepTime = 100;
	/**
	 * Records that the splash has had its first 3-second wait, so the next tick switches to the
	 * options panel.
	 */
	boolean splashSeen = false;
	
	
	public GameScreenCanvas(SizzlingCars game)
	{
		this.game = game;
		this.game.setFullScreen(this);
		// A failed load leaves that image field null without stopping construction; the gallery
		// reloads commandImage if it is null.
		try {
			blockImage = Image.createImage("/block.png");
			commandImage = Image.createImage("/command.png");
			soundImage = Image.createImage("/sound.png");
		}catch(Exception e){
		}
	}
	
	public final void removeCommand(Command command)
	{
		// Slots are matched by identity, so only the exact object placed by addCommand clears a
		// slot.
		if (command == leftCommand)
			leftCommand = null;
		else if (command == rightCommand)
			rightCommand = null;
	}
	
	public final void addCommand(Command command)
	{
		int type = command.getCommandType();
		// Cancel, exit and back commands take the right soft key and any other type takes the
		// left; a new command replaces whatever held that slot.
		if (type == Command.CANCEL || type == Command.EXIT || type == Command.BACK) 
			rightCommand = command;
		else
			leftCommand = command;
	}
	
	public final void setCommandListener(CommandListener l)
	{
		commandListener = l;
	}
	
	public final void showNotify()
	{		
		// The sound state is re-read from the game's data each time the canvas is shown,
		// discarding any unsaved toggle.
		soundOn = !game.gameData.soundOff;
		if (!running)
		{
			// A Thread can be started only once, so it is started on the first show and afterwards
			// only woken.
			if(!thread.isAlive())
				thread.start();
		}
		running = true;
		// Wakes the loop whether it is parked in pauseThread(0) or in a timed wait.
		pauseThread(-1);
	}
	
	public final void hideNotify()
	{
		// With running cleared, the loop's next pass parks in pauseThread(0) until showNotify.
		running = false; game.stopSounds(); System.gc();
	}
	
	public final void run()
	{
		Thread curThread = Thread.currentThread();		
		// The loop lasts only while this thread is the one stored in the thread field.
		while (curThread == thread)
		{
			// Any exception in a pass is swallowed so the loop keeps going.
			try { 
				if (running)
				{				
					// state 0: front screen
					if (game.state == 0)
					{
						if (waitingForKey)
						{
							// While the press-any-key page is up, sound 1 is requested on every
							// 100 ms tick.
							game.playSound(1);
							sleepTime = 100;
						} else if (optionsVisible && !waitingForKey)
						{
							blinkCounter ++;
							sleepTime = 200;
						} else if (!waitingForKey)
						{
							// The first pass holds the splash for 3000 ms; the next pass, with
							// splashSeen set, switches to options at 100 ms ticks, so the logo
							// stays about 3 seconds.
							sleepTime = 3000;
							if (splashSeen)
							{
								optionsVisible = true; sleepTime = 100;
							}
							splashSeen = true;
						}
					}
					// While updatePending is set, the loop redraws the menu every 100 ms in place
					// of repainting itself.
					if (updatePending)
					{
						sleepTime = 100;
						game.menuList.refresh();
					}
					else					
						repaint(); // repaint to update animation
					pauseThread(sleepTime);
				}				
				else
					pauseThread(0);
			} catch (Exception e) {};
		}
	}
	
	// 0 waits until notified with running set, -1 notifies, anything else waits that many milliseconds
	public final void pauseThread(int sleepTime)
	{
		try { 
			synchronized (this) { 
				if (sleepTime == 0) {
					// running is read under the monitor showNotify notifies on, so no notify is lost
					while (!running)
						wait();
				} else if(sleepTime == -1)
					notify();
				else
					wait(sleepTime); 
			} 
		} catch (Exception ex) { ex.printStackTrace(); };
	}
	
	public final void paint(Graphics g)
	{
		try {
			if (game.state == 0)
			{
				if (waitingForKey)
				{
					// show press any key on game page
					g.drawImage(Image.createImage("/front.jpg"), 0, 0, Graphics.TOP | Graphics.LEFT);
					g.setFont(font);
					g.setColor(0, 200, 255);
					g.setColor(0, 139, 248);
					GameState.drawText(g, "Press any key to continue", getWidth()/2, getHeight()-1, 
							Graphics.HCENTER | Graphics.BOTTOM);						
				}
				else if (optionsVisible)
				{
					// clear screen with black
					g.setColor(0x000000);
					g.fillRect(0, 0, getWidth(), getHeight());
					
					// draw border rect
					g.setColor(0x268E01);
					// The three nested round rectangles share the grid's 4-pixel left shift; the
					// outer one starts at (31, 71) and is 110 by 74.
					g.drawRoundRect(gridLeft*cellWidth-1-4, gridTop*cellHeight-1, gridColumns*
							cellWidth+2, gridRows*cellHeight+2, 20, 20);
					g.setColor(0x124001);
					g.drawRoundRect(gridLeft*cellWidth-4, gridTop*cellHeight, gridColumns*
							cellWidth, gridRows*cellHeight, 2, 2);
					g.setColor(0x2DD901);
					g.drawRoundRect(gridLeft*cellWidth+1-4, gridTop*cellHeight+1, gridColumns*
							cellWidth-2, gridRows*cellHeight-2, 15, 15);
					
					// draw menu grid
					for (int row = gridTop; row < gridTop+gridRows; row ++)
					{
						for (int col = gridLeft; col < gridLeft+gridColumns; col ++)
						{
							// the -4 matches the x offset of the border rectangles
							g.drawImage(blockImage,  col*cellWidth-4, row*cellHeight, 0);
						}
					}
					
					// separator lines on grid
					g.setColor(0x2DD901);
					g.drawLine((gridLeft+1)*cellWidth, gridTop*cellHeight+8, 
							(gridLeft+gridColumns-1)*cellWidth, gridTop*cellHeight+8);
					
					// sound options display
					g.drawImage(soundImage, screenWidth/2, (gridTop+1)*cellHeight, 
							Graphics.HCENTER | Graphics.TOP);
					// The second separator sits at y 106, just above "On" at y 112 and "Off" at y
					// 128.
					g.drawLine((gridLeft+1)*cellWidth, (gridTop+3)*cellHeight-2, 
							(gridLeft+gridColumns-1)*cellWidth, (gridTop+3)*cellHeight-2);
					// The current choice is drawn steadily and the other only on even blinkCounter
					// values, so the other flashes with each 200 ms tick.
					if (!soundOn)
					{
						if (blinkCounter%2 == 0)
							GameState.drawText(g, "On", screenWidth/2, (gridTop+3)*cellHeight+4, 
									Graphics.HCENTER | Graphics.TOP);
						GameState.drawText(g, "Off", screenWidth/2, (gridTop+4)*cellHeight+8, 
								Graphics.HCENTER | Graphics.TOP);
					}
					else
					{
						GameState.drawText(g, "On", screenWidth/2, (gridTop+3)*cellHeight+4, 
							Graphics.HCENTER | Graphics.TOP);
						if (blinkCounter%2 == 0)
							GameState.drawText(g, "Off", screenWidth/2, (gridTop+4)*cellHeight+8, 
								Graphics.HCENTER | Graphics.TOP);
					}					
					
					drawButton(g, commandImage, 18, 14, 0, screenHeight-14, 0, true);
				}
				else
				{
					// clear screen with black
					g.setColor(0x000000);
					g.fillRect(0, 0, getWidth(), getHeight());
					g.drawImage(Image.createImage("/astutelogo.jpg"), 
							getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			// state 17: gallery
			else if (game.state == 17)
			{
				if (upArrowImage == null)
					upArrowImage = Image.createImage("/uparrow.png");
				if (downArrowImage == null)
					downArrowImage = Image.createImage("/downarrow.png");
				if (commandImage == null)
					commandImage = Image.createImage("/command.png");
				// The page image is created again on every paint for the current galleryIndex.
				if (galleryIndex == 1)
					galleryImage = Image.createImage("/11.png");
				else if (galleryIndex == 2)
					galleryImage = Image.createImage("/12.png");
				
				g.drawImage(galleryImage, 0, 0, 0);
				// Page 1 shows only a down arrow and page 2 only an up arrow; with BOTTOM | LEFT
				// anchoring, the up arrow's bottom edge sits at y 10.
				if (galleryIndex == 1)
					g.drawImage(downArrowImage, screenWidth-15, screenHeight-15, 
							Graphics.BOTTOM | Graphics.LEFT);
				else if (galleryIndex >= 2)
					g.drawImage(upArrowImage, screenWidth-15, 10, 
							Graphics.BOTTOM | Graphics.LEFT);
				else
				{
					g.drawImage(upArrowImage, screenWidth-15, 10, 
							Graphics.BOTTOM | Graphics.LEFT);
					g.drawImage(downArrowImage, screenWidth-15, screenHeight-15, 
							Graphics.BOTTOM | Graphics.LEFT);
				}
				g.setColor(0, 255, 0);
				if (leftCommand != null)
					drawButton(g, commandImage, 18, 14, 0, screenHeight-14, 0, true);
				// The right button shows frame 2 of the strip at x 157, the last 19 pixels of the
				// 176-pixel width.
				if (rightCommand != null)
					drawButton(g, commandImage, 18, 14, screenWidth-19, screenHeight-14, 2, true);	
					
			}
		} catch (IOException e) {
			// A resource load failure in either state ends the paint with this fallback text.
			g.drawString("This is splash Screen", 0, getHeight()/2, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void drawButton(Graphics g, Image image, int width, int height, 
			int x, int y, int iconIndex, boolean drawIcon)
	{
		// The image is a horizontal strip of width-wide icons: clipping to one cell and shifting
		// left by iconIndex*width shows one icon, e.g. iconIndex 2 and width 18 draw the strip at
		// x-36.
		g.setClip(x, y, width, height+2);
		g.drawImage(image, x-iconIndex*width, y, 0);
		// The clip is reset to the full canvas so later drawing is not confined to the button.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	public final void keyPressed(int keyCode)
	{
		if (game.state == 0)
		{
			if (optionsVisible)
			{
				switch (getGameAction(keyCode)) {
				case Canvas.UP:
				case Canvas.DOWN:
					// Up and down both just toggle, since there are only two choices.
					if (soundOn)
						soundOn = false;
					else
						soundOn = true;
					break;					
				case Canvas.FIRE:
					if (!waitingForKey) {
						waitingForKey = true;
						// even if no change, save options
						game.gameData.soundOff = !soundOn;
						// Returning here keeps the check at the end from clearing waitingForKey at
						// once, so the press-any-key page stays until the next key.
						return;
					}
					break;
				}
				switch (keyCode) {
				case -6: // left soft key
					if (!waitingForKey) {
						waitingForKey = true;
						// even if no change, save options
						game.gameData.soundOff = !soundOn;
						return;
					}
					break;
				}
			}
		}
		else if (game.state == 17)
		{
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				galleryIndex--;
				if (galleryIndex < 1)
					galleryIndex = 1;
				repaint();
				break;
			case Canvas.DOWN:
				galleryIndex++;
				if (galleryIndex > 2)
					galleryIndex = 2;
				repaint();
				break;
			}
			switch (keyCode) {
			case -7: // right soft key
				System.out.println("in gallery");
				// A soft key reaches the listener only when both a command for that side and a
				// listener are set.
				if (rightCommand != null && commandListener != null)
					commandListener.commandAction(rightCommand, this);
				break;									
			case -6: // left soft key
				System.out.println("in gallery");
				if (leftCommand != null && commandListener != null)
					commandListener.commandAction(leftCommand, this);
				break;			
			}
		}
		// any key leaves the front screen
		if (game.state == 0)
		{
			// Keys pressed before the options panel appears arrive here with waitingForKey false
			// and do nothing.
			if (waitingForKey)
			{
				waitingForKey = false;
				game.showMenu();
			}
		}
	}
}
