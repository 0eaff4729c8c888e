/*
 * Draws the game's full-screen menus: a background, a title panel and up to two sliding rounded
 * panels filled with block tiles, a scrolling item list, and extras for the current game.state
 * such as car stats, track pages, level cells, key help and the download lists. A thread started
 * by showNotify runs run(), which ticks the animations and slides panelX toward rest. It also
 * switches to an idle attract scene after 40 seconds, parses a downloaded track header, and calls
 * processResponse once downloadReady is set on a download screen. keyPressed changes per-screen
 * selections or forwards select and soft keys to the command listener, then resets panelX and
 * calls loadPanelLayout so the next screen slides in. processResponse fetches through fetchUrl,
 * reads '#'-separated lengths and slices records out of the body; hideNotify and showError clear
 * running so run() parks in pause(0) until showNotify wakes it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Full screen menu canvas with sliding panels, car and track selection,
 * soft keys and the download screens.
 */
public final class MenuCanvas extends Canvas implements Runnable{
    
    /**
     * Screen size in pixels used for every layout sum here, including panelX start positions and
     * the idle car wrap, rather than getWidth or getHeight.
     */
    public int screenWidth = 176;
	public int screenHeight = 220;

	/**
	 * Capacity of items; addItem past this many entries throws ArrayIndexOutOfBoundsException.
	 */
	public int maxItems = 20;
	// Menu item variables

	public int listTop = (screenHeight/3) + 5;
	/**
	 * With the 220 pixel height this is 6, and listTop is 220/3 + 5 = 78, so list rows start at y
	 * 78 and are rowHeight + rowGap = 21 pixels apart.
	 */
	public int rowGap = screenHeight/32;

	
	/**
	 * run() keeps looping only while it runs on this thread, and showNotify creates it just once.
	 */
	Thread animThread;
	/**
	 * Shared game object: its state selects what paint and keyPressed do, and it holds the sound,
	 * storage, splash and high score helpers used here.
	 */
	SizzlingCars game;
	CommandListener commandListener;
	/**
	 * Used by the fire key only when commandListener is null.
	 */
	CommandListener fallbackListener;
	String title;
	/**
	 * Holds the downloaded list body; processResponse fetches only while it is empty and may
	 * replace it with a token found after the lengths in the header.
	 */
	public String response = "";
	Image[] trackImages;
	/**
	 * selectedIndex is an index into items, not into the visible rows.
	 */
	int itemCount = 0, selectedIndex = 0;
	String[] items = new String[maxItems];
	/**
	 * Inclusive window of items drawn by paint; clampScroll and addItem keep it at most
	 * visibleRows long.
	 */
	int firstVisible = 0, lastVisible = 0;
	/**
	 * Cells are 12 pixels, so cell coordinates in the layout tables become pixels by multiplying
	 * by 12; car sprite frames are 31 by 31.
	 */
	byte cellWidth = 12, cellHeight = 12, carImageWidth = 31, carImageHeight = 31;
	/**
	 * The two soft key slots filled by addCommand: leftCommand for left and fire, backCommand for
	 * the right soft key.
	 */
	Command leftCommand, backCommand;
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Row pitch is rowHeight plus rowGap, 15 + 6 = 21 pixels.
	 */
	int rowHeight = 15;
	
	
	
	/**
	 * At most six item rows show at once; more items scroll.
	 */
	int visibleRows = 6;
	// Menu Item Variables END

	// Arrow for Scrolling Menu Items
	Image upArrow;
	
	Image downArrow;

	/**
	 * If menu.jpg fails to load this stays null and paint fills the screen with black.
	 */
	Image background = null;
	
	Image blockImage;
	Image lockImage;
	Image leftSmallArrow;
	Image rightSmallArrow;
	Image[] sceneImages;
	Image titleImage;

	Image commandIcon;

	/**
	 * Set by showNotify and cleared by hideNotify and showError; while false run() waits in
	 * pause(0).
	 */
	boolean running;
	/**
	 * Set outside this class to request a download; run() then calls processResponse, and each
	 * request type clears it again.
	 */
	boolean downloadReady;

	/**
	 * Time of the last key press; run() compares it with the clock to detect 40 seconds of
	 * idleness.
	 */
	long lastInputTime;
	long currentTime;
	long elapsedTime;

	/**
	 * Row used to place the track or car name and thumbnail; with 1 the name sits at 78 + 21 - 25
	 * = 74.
	 */
	int rowIndex = 1;
	/**
	 * Horizontal offsets for the four arrows beside the selected item, copied each tick from
	 * steerRightOffsets and steerLeftOffsets.
	 */
	int wheelOffsetA;
	int wheelOffsetB;
	int wheelOffsetC;
	int wheelOffsetD;
	/**
	 * Width in pixels of the green clip drawn over "Connecting"; 0 stops the plain connecting
	 * animation from advancing, and 1 restarts it.
	 */
	int connectAnimX = 0;

	/**
	 * Counts 0 to 3 and back every third settled frame, with pulseDown marking the falling half.
	 */
	byte pulseLevel = 0;
	/**
	 * Highest car index LEFT and RIGHT reach; 3 for the four bundled cars, 4 once a downloaded car
	 * fills carImages[4].
	 */
	byte maxCarIndex = 3;
	/**
	 * Track pages run from 1 to maxPage + 1, so 3 gives four pages and 4, set when a track header
	 * is parsed, adds the downloaded fifth page.
	 */
	byte maxPage = 3;

	public Image[] carImages;
	public Image rightArrow;
	public Image leftArrow;
	public Image menuCarImage;
	public Image accelIcon;
	public Image gripIcon;
	public Image steeringIcon;
	public Image barIcon;

	// soft key variables
	SoftKeyBar softKeys;

	
	public boolean pulseDown = false;

	/**
	 * Seven x,y offset pairs stepped through by wheelFrame; the left table mirrors the right one
	 * in sign.
	 */
	public byte[][] steerRightOffsets = {{6, 2}, {4, 2}, {-4, -2}
	, {-6, -2}, {2, -2}, {2, -2}, {14, -2}};
	public byte[][] steerLeftOffsets = {{-6, -2}, {-4, -2}, {4, 2}
	, {6, 2}, {-2, 2}, {-2, 2}, {-14, 2}};

	/**
	 * Selected car on the car screens, an index into carImages and the three bar tables.
	 */
	public byte carIndex = 0;
	/**
	 * Sprite frame of the animated car, counted down from 31 to 0 and wrapped by run().
	 */
	public byte wheelPhase = 0;
	
	/**
	 * Three parallel rows: a game.state value, how many sliding panels it draws (1 or 2), and the
	 * first entry in the cell tables for those panels. For example state 101 draws two panels
	 * starting at cell entry 4.
	 */
	int[][] panelTable = {{1, 10, 101, 1010, 10100, 101000, 11
	, 111, 1110, 11100, 111000, 1110000, 12, 122, 1220, 121, 1210, 13
	, 14, 15, 151, 1511}, // state

	{1, 1, 2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, // count

	{2, 12, 4, 8, 22, 16, 12, 20, 4, 8, 22, 16, 12, 2, 2
	, 2, 2, 12, 14, 14, 12, 24}}; // start index

	/**
	 * Written by loadPanelLayout and read by paint's panel loop.
	 */
	int panelCount, panelStart;
	
	/**
	 * Current x offsets of the title panel, panel 1 and panel 2; 0 and 2 start one screen width to
	 * the right and panel 1 one width to the left, and run() moves them 16 pixels per tick.
	 */
	int[] panelX = {screenWidth, -screenWidth, screenWidth};
	int panelIndex = 0;

	// Menu Item cell layout + 2D array
	// x Coordinates
	byte[] cellStartX = {1, 1, 1, 1, 1, 1, 10, 10, 1, 1, 9, 9, 1
	, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
	// y Coordinates
	cellStartY = {3, 3, 6, 6, 6, 6, 14, 14, 6, 6, 13, 13, 6, 6, 6, 6, 6
	, 6, 15, 15, 6, 6, 6, 6, 6, 6},
	// Width
	cellSpanX = {14, 15, 14, 15, 11, 12, 5, 15, 14, 15, 6, 15, 14, 15, 14, 15
	, 9, 10, 14, 15, 6, 7, 14, 15, 14, 15},
	// Height
	cellSpanY = {2, 5, 11, 17, 7, 13, 3, 17, 6, 12, 4, 17, 4, 10, 6, 12, 3, 9
	, 2, 17, 4, 10, 5, 11, 8, 14};
	// Menu Item cell layout variables END

	// Track Descriptions

	String[] descriptions = {"Race through the forest which is full of lush greenery. But lookout for the deadly twists and turns."
	, "Slide and ride through the dangerous and slippery Ice. This track will definitely cool you off."
	, "Ride through this burning hot track as you race for victory. Watchout for those desert storms."
	, "Race through the countryside filled with trees and curves. Lookout for the Pedestrians."
	, ""};
	// Track Descriptions Ends

	byte descPage = 1;

	/**
	 * Five rows of three on or off cells drawn by drawLevelIndicator for levels 1 to 4.
	 */
	final byte[][] levelPatternA = {{1, 1, 0}, {0, 1, 0}, {0, 1, 0}, {0, 1, 0}, {0, 1, 0}},
	levelPatternB = {{1, 1, 1}, {0, 0, 1}, {1, 1, 1}, {1, 0, 0}, {1, 1, 1}},
	levelPatternC = {{1, 1, 1}, {0, 0, 1}, {1, 1, 1}, {0, 0, 1}, {1, 1, 1}},
	levelPatternD = {{1, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 0, 1}, {0, 0, 1}};

	/**
	 * Bar lengths in cells for each car index 0 to 4, drawn as 12 pixels per unit.
	 */
	byte[] steeringBars = {4, 3, 5, 2, 5},
	accelBars = {5, 4, 5, 4, 5},
	gripBars = {4, 6, 3, 5, 3};
	
	/**
	 * True while the panels slide or a download is shown; keyPressed ignores all keys except for
	 * ending idle mode while it is set.
	 */
	public boolean transitioning = false;
	int wheelFrame = 0;
	/**
	 * Set after 40 seconds without input; paint then draws the attract scene, and the next key
	 * press only clears it.
	 */
	boolean idleTimeout;
	/**
	 * Delay after each tick: 5 ms while panels slide and 10 ms once they are at rest.
	 */
	int sleepMillis;
	/**
	 * Selects the download-progress form of drawConnecting, which ends with "Download Complete"
	 * and a switch to nextState.
	 */
	boolean connectDone = false;
	/**
	 * Set when a list download finished; the next settled tick stops the splash screen and turns
	 * on showDetails.
	 */
	boolean needRefresh = false;
	/**
	 * While true the track or car details are drawn on states 122 and 121; while false those
	 * screens show the connecting animation.
	 */
	boolean showDetails = false;

	/**
	 * Shared index into both the downloaded track arrays and the downloaded car arrays, reset to 0
	 * by showNotify.
	 */
	int trackIndex = 0;
	/**
	 * Counts settled ticks only; the pulse uses every third and the idle animation every eighth.
	 */
	int frameCount = 0;
	/**
	 * x of the idle attract car, moved 15 pixels left per step and wrapped back to screenWidth
	 * after passing -177.
	 */
	int carSlideX = 176;
	byte carFrame = 0;

	int stripeRow;
	int stripeCol;
	/**
	 * Pixel size of one level indicator cell.
	 */
	int stripeSize = 6;
	/**
	 * Level picked on state 111, from 1 to 4 with wrap-around.
	 */
	byte levelIndex = 1;
	/**
	 * 1 fetches the track list, 2 downloads the selected track, 3 fetches the car list and 4
	 * downloads the selected car; fetchUrl also picks its endpoint from it.
	 */
	int requestType;

	String[] trackNames, trackIds, trackDescs;
	Image[] trackThumbs;

	String[] carNames, carIds, carDescs;
	Image[] carThumbs;

	/**
	 * Value of the "header1" response header from the last fetchUrl call; it holds the
	 * '#'-separated lengths that processResponse parses and the header handed to saveTrack or
	 * saveCar.
	 */
	String headerValue = "";
	/**
	 * The list header to parse; it is taken from headerValue only while empty, so a later fetch
	 * does not replace it.
	 */
	String cachedResponse = "";

	/**
	 * Screen that drawConnecting switches to after a download completes; set to 122 or 121 by the
	 * single-item downloads.
	 */
	int nextState = 12;

	/**
	 * Guards processResponse so one request is handled once; each request type clears it first.
	 */
	boolean loadPending;
	HttpConnection connection;

	/**
	 * Looks up game.state in panelTable and sets how many panels paint() draws and where their
	 * cell entries start. If the state is absent, the previous panelCount and panelStart are kept.
	 */
	public final void loadPanelLayout()
	{
		try {
			int i = 0;
			// Scans all 22 columns; state values are distinct, so at most one matches.
			for(i = 0; i < 22; i++)
			{
				if(panelTable[0][i] == game.state)
				{
					panelCount = panelTable[1][i];
					panelStart = panelTable[2][i];
				}
			}

		}catch (Exception obError) {
			obError.printStackTrace();
		}
	}

	/**
	 * Keeps selectedIndex inside the visible window and the window inside the list. For example
	 * with six rows showing items 0 to 5, selecting 6 shifts the window to 1 to 6; after removals
	 * shrink it, the window grows upward by one row per call.
	 */
	private final void clampScroll()
	{
		if (selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
			lastVisible = firstVisible + visibleRows - 1;
		} else if (selectedIndex > lastVisible) {
			lastVisible = selectedIndex;
			firstVisible = lastVisible - visibleRows + 1;
		} else if (lastVisible - firstVisible < visibleRows - 1) {
			// The window is shorter than visibleRows, so it is extended one row upward; the check
			// below clamps it at 0.
			--firstVisible;
		}
		// if list gets smaller then num ROWS on display, scroll down
		if (lastVisible >= itemCount) {
			// On an empty list lastVisible becomes -1 and firstVisible 0, so paint's item loop
			// draws nothing.
			lastVisible = itemCount - 1;
		}
		if (firstVisible < 0) {
			firstVisible = 0;
		}
	}

	public final void keyPressed(int aKeyCode)
	{
		// The soft key bar sees every key, even while transitioning or idle.
		softKeys.handleKey(aKeyCode);
		lastInputTime = System.currentTimeMillis();
		// A key that ends idle mode is consumed and does nothing else.
		if(idleTimeout)
		{
			idleTimeout = false;
			return;
		}else
		{
			// While panels slide, neither game actions nor soft keys act.
			if(!transitioning)
			{
                                
			switch (getGameAction(aKeyCode)) {
				case LEFT: { // Move left - for car selection and track selection
                                    
					// On the car screens LEFT steps carIndex down, and from 0 it wraps to
					// maxCarIndex.
					if (game.state == 101 || game.state == 1110)
					{

						carIndex --;
						// carIndex is a byte, so -1 is caught here before it indexes carImages.
						if(carIndex < 0)
							carIndex = maxCarIndex;
						else if(carIndex > maxCarIndex)
							carIndex = 0;
					}else if (game.state == 1010 || game.state == 11100)
					{
						// On the track pages descPage wraps from 1 to maxPage + 1, for example to
						// 4 before a track download and to 5 after.
						descPage --;
						if(descPage < 1)
							descPage = (byte)(maxPage + 1);
						else if(descPage > (maxPage + 1))
							descPage = 1;
					}else
					{
						// States 122 and 121 browse the downloaded track and car lists with the
						// same trackIndex, wrapping at the ends of their arrays.
						if (game.state == 122)
						{
							if (trackIndex > 0)
								--trackIndex;
							else
								trackIndex = trackNames.length - 1;
						} else if (game.state == 121)
						{
							if (trackIndex > 0)
								--trackIndex;
							else
								trackIndex = carNames.length - 1;
						} else if (game.state == 111)
						{
							// Levels wrap from 1 to 4.
							if(levelIndex > 1)
								--levelIndex;
							else
								levelIndex = 4;
						}

					}
					break;
				}
				case RIGHT: {
                                    
					// Move right - for car selection and track selection
					if (game.state == 101 || game.state == 1110)
					{
						carIndex ++;
						if(carIndex < 0)
							carIndex = maxCarIndex;
						else if(carIndex > maxCarIndex)
							carIndex = 0;
					}else if (game.state == 1010 || game.state == 11100)
					{
						descPage ++;
						if(descPage < 1)
							descPage = (byte)(maxPage + 1);
						else if(descPage > (maxPage + 1))
							descPage = 1;
					}else
					{
						if (game.state == 122)
						{
							if (trackIndex < trackNames.length - 1)
								trackIndex ++;
							else
								trackIndex = 0;
						} else if (game.state == 121)
						{
							if (trackIndex < carNames.length - 1)
								trackIndex ++;
							else
								trackIndex = 0;
						} else if (game.state == 111)
						{
							if(levelIndex < 4)
								++levelIndex;
							else
								levelIndex = 1;
						}
					}
					break;
				}
				case UP: {
                                    
					// UP and DOWN do nothing on an empty list, which also avoids the modulo by
					// zero.
					if (itemCount > 0) {
						// scroll UP
						selectedIndex = (selectedIndex - 1) % itemCount;
						if (selectedIndex < 0) {
							// Java's remainder keeps the sign, so going up from 0 gives -1; adding
							// itemCount wraps it, for example to 4 with five items.
							selectedIndex = (selectedIndex + itemCount) % itemCount;
						}
						clampScroll();
						game.playSound(5);
						repaint();
					}
					break;
				}
				case DOWN: {
                                    
					if (itemCount > 0) {
						// scroll DOWN
						selectedIndex++;
						// Going down from the last item wraps to 0.
						selectedIndex = selectedIndex % itemCount;
						clampScroll();
						game.playSound(5);
						repaint();
					}
					break;
				}
				// FIRE is ignored on states 101000 and 1110000, which show the soft key bar
				// instead.
				case FIRE: {
                                    
					// Display Game Screen Fire Key
					if(game.state == 101000 || game.state == 1110000)
						break;
					game.playSound(5);
					// A locked track page cannot be chosen: with two tracks unlocked, pages 1 and
					// 2 pass and page 3 or later stops here; time mode has its own unlock count.
					if(game.state == 1010 || game.state == 11100)
					{
						// locked tracks cannot be selected
						if(!game.gameCanvas.progress.timeMode)
						{
							if(descPage - 1 >= game.gameCanvas.progress.unlockedTracks)
								break;
						}else
						{
							if(descPage - 1 >= game.gameCanvas.progress.unlockedTimeTracks)
								break;
						}
					}
					// The fire key sends List.SELECT_COMMAND with this canvas as the displayable,
					// like selecting a row in a List.
					if (commandListener != null) {
						commandListener.commandAction(List.SELECT_COMMAND, this);

					} else if (fallbackListener != null) {
						fallbackListener.commandAction(List.SELECT_COMMAND, this);
					}
					// Resetting the panels off screen restarts the slide-in animation for whatever
					// screen the command leads to, and loadPanelLayout picks up that screen's panel
					// layout.
					panelX[0] = screenWidth;
					panelX[1] = -screenWidth;
					panelX[2] = screenWidth;
					loadPanelLayout();
					break;
				}
				default: {
                                    
					break;
				}
			}

			// Handle Soft Keys
			switch (aKeyCode) {
				// -6 is handled as the left soft key; it repeats the lock test of the fire key
				// before sending leftCommand.
				case -6: {// Left soft key
					if(game.state == 1010 || game.state == 11100)
					{
						if(!game.gameCanvas.progress.timeMode)
						{
							if(descPage - 1 >= game.gameCanvas.progress.unlockedTracks)
								break;
						}else
						{
							if(descPage - 1 >= game.gameCanvas.progress.unlockedTimeTracks)
								break;
						}
					}
					game.playSound(5);
					if (leftCommand != null) {
						if (commandListener != null) {
							commandListener.commandAction(leftCommand, this);
						}
					}

					panelX[0] = screenWidth;
					panelX[1] = -screenWidth;
					panelX[2] = screenWidth;
					loadPanelLayout();
					break;
				}
				// -7 is handled as the right soft key; it sends backCommand, except on the two
				// soft key bar states.
				case -7: {// Right soft key
					if(game.state == 101000 || game.state == 1110000)
						break;
					if (backCommand != null && commandListener != null) {
						commandListener.commandAction(backCommand, this);
					}
					panelX[0] = screenWidth;
					panelX[1] = -screenWidth;
					panelX[2] = screenWidth;
					loadPanelLayout();
					break;
				}
				default: {
                                    
					// do nothing when other keys pressed
				}
			}
		}
		}
	}

	// constructor has screen title parameter
	public MenuCanvas(String aTitle, SizzlingCars obGame) {
		connection = null;
		title = aTitle;
		game = obGame;
		// The soft key bar made here is replaced by one that follows panel 1 on every sliding tick
		// in run().
		game.setFullScreen(this);
		softKeys = new SoftKeyBar(24 + 2, 122, 90, 20,8, 0);

		try
		{

			// Any image that fails stops the loading of all images after it, and the exception is
			// dropped, so later fields stay null.
			background = Image.createImage("/menu.jpg");

			// Car Images Loading ...
			carImages = new Image[5];
			// Only slots 0 to 3 are loaded; slot 4 of carImages and trackImages is filled later
			// from a downloaded car or track.
			for(int  i = 0; i < 4; i++)
			{
				carImages[i] = Image.createImage("/car" + (i + 1) + ".png");
			}

			trackImages = new Image[5];
			for(int  i = 0; i < 4; i++)
			{
				trackImages[i] = Image.createImage("/track" + (i + 1) + ".png");
			}

			// Three backgrounds for the idle scene, picked by carFrame.
			sceneImages = new Image[3];
			for(int  i = 0; i < 3; i++)
			{
				sceneImages[i] = Image.createImage("/" + (i + 1) + ".jpg");
			}


			blockImage = Image.createImage("/block.png");
			lockImage = Image.createImage("/lock.png");
			commandIcon = Image.createImage("/command.png");

			rightArrow = Image.createImage("/rightarrow.png");
			leftArrow = Image.createImage("/leftarrow.png");

			leftSmallArrow = Image.createImage("/larrow.png");
			rightSmallArrow = Image.createImage("/rarrow.png");



			accelIcon = Image.createImage("/acc.png");
			gripIcon = Image.createImage("/grip.png");
			steeringIcon = Image.createImage("/stairing.png");
			barIcon = Image.createImage("/bar.png");

			upArrow = Image.createImage("/uparrow.png");

			downArrow = Image.createImage("/downarrow.png");

		} catch (Exception er)
		{
		}

	}

	/**
	 * Draws one frame of a horizontal sprite strip: the clip shows a width-wide window at x,y and
	 * the image is shifted left by frame * width. For example frame 2 of a 31 pixel strip is drawn
	 * 62 pixels left of x.
	 */
	public final void drawClippedImage(Graphics g, Image image, int width, int height, int x, int y, int frame, boolean flipped)
	{
		g.setClip(x, y, width, height + 2);
		g.drawImage(image, x - frame * width, y, 0);
		// Restores a full-screen clip so later drawing is not limited to the sprite window.
		g.setClip(0, 0, this.getWidth(), screenHeight);
	}

	public final void run()
	{
		Thread myThread = Thread.currentThread();
		// Ends when animThread is set to another thread, since only the current thread reference
		// is compared.
		while(myThread == animThread)
		{
			try
			{
				// While not running the thread parks in pause(0) until showNotify sets running and
				// notifies.
				if(running)
				{

					// Rotation of Front wheel of car
					if(wheelFrame < 7)
					{
						// Indexes 0 to 6 are read while wheelFrame is below 7; at 7 it is reset
						// and index 0 is read, so frame 0 appears twice in a row once per cycle.
						wheelOffsetA = steerRightOffsets[wheelFrame][0];
						wheelOffsetB = steerRightOffsets[wheelFrame][1];
						wheelOffsetC = steerLeftOffsets[wheelFrame][0];
						wheelOffsetD = steerLeftOffsets[wheelFrame][1];
						wheelFrame += 1;
					}else
					{
						wheelFrame = 0;
						wheelOffsetA = steerRightOffsets[wheelFrame][0];
						wheelOffsetB = steerRightOffsets[wheelFrame][1];
						wheelOffsetC = steerLeftOffsets[wheelFrame][0];
						wheelOffsetD = steerLeftOffsets[wheelFrame][1];
					}


					// The pulse moves one step every third settled frame: up 0 to 3, then down to
					// 0 with pulseDown set, then up again once 0 clears it.
					if((frameCount % 3) == 0)
					{
						if( pulseLevel < 3 && !pulseDown)
							pulseLevel += 1;
						else if(pulseLevel > 0)
						{
							pulseLevel -= 1;
							pulseDown = true;
						}

						if(pulseLevel == 0)
							pulseDown = false;


					}

					// Counts the car sprite frame down from 31 to 0, then wraps to 31.
					wheelPhase -= 1;
					if(wheelPhase < 0)
						wheelPhase = 31;
					else if(wheelPhase > 31)
						wheelPhase = 0;
					
					// Menu item list tilt transition
					{ // MENU ITEM LIST MOVEMENT
						// Panels slide 16 pixels per tick until within one cell of rest: panel 0
						// goes 176, 160, … 16, 0, eleven steps, while panel 1 climbs from -176 to
						// 0 in the same eleven.
						if(panelX[0] >= cellWidth)
							panelX[0] -= 16;
						if(panelX[1] < 0)
							panelX[1] += 16;
						if(panelX[2] >= cellWidth)
							panelX[2] -= 16;
					}

					currentTime = System.currentTimeMillis();
					elapsedTime = currentTime - lastInputTime;

					// Timout Condition for Idle device
					if(elapsedTime >= 40000)
					{
						if(!idleTimeout)
						{
							// Moves lastInputTime up to now, so the 40-second count restarts once
							// a key ends idle mode.
							lastInputTime += elapsedTime;
							idleTimeout = true;
						}
					}

					if(idleTimeout)
					{
						if((frameCount % 8) == 0)
						{
							// Every eighth frame the idle car moves 15 pixels left and its frame
							// cycles 0, 1, 2; after x passes -177 it re-enters from the right
							// edge.
							if(carSlideX > -177)
							{
								carSlideX -= 15;
							}else
								carSlideX = screenWidth;

							if(carFrame < 2)
								carFrame += 1;
							else
								carFrame = 0;

						}

					}

					// The slide is tested on panel 0 only; panel 1 and 2 finish on the same tick.
					if(panelX[0] >= cellWidth)
					{
						transitioning = true;
						// Rebuilt each sliding tick so the soft key bar's x follows panel 1 by 24
						// pixels.
						softKeys = new SoftKeyBar(24 + panelX[1], 84, 120, 20,6, 0);
						sleepMillis = 5;
					}else
					{
						transitioning = false;
						sleepMillis = 10;
						// A download starts only once panels are at rest on a download screen and
						// downloadReady has been set.
						if((game.state == 122 || game.state == 1220 || game.state == 121 || game.state == 1210) && downloadReady)
						{
							// Restarts the connecting clip and keeps keys blocked; the splash
							// screen's thread is woken through pauseThread(-1).
							connectAnimX = 1;
							transitioning = true;
							game.splashScreen.running = true;
							game.splashScreen.updatePending = true;
							game.splashScreen.pauseThread(-1);
							if(game.state == 1220 || game.state == 1210)
								connectDone = true;

							showDetails = false;
							loadPending = true;
							// Runs on this thread, so the network fetch blocks ticks and repaints
							// until it returns; it clears downloadReady so it does not run again.
							processResponse();
						}else
						{
							// After a list download finished, the next settled tick stops the
							// splash screen and shows the list details.
							if(needRefresh)
							{
								game.splashScreen.running = false;
								game.splashScreen.updatePending = false;
								needRefresh = false;
								transitioning = false;

								showDetails = true;
							}
						}

						// On the track pages the stored track is reloaded each settled tick.
						if(game.state == 1010 || game.state == 11100)
						{
							game.gameData.loadTrack();
							// The downloaded track header is parsed only while trackImages[4] is
							// still empty, so this runs once per download whose count is in range.
							parseHeader:
							if(game.gameData.trackHeader != null && trackImages[4] == null)
							{
								// The header is '#'-separated: a count, then count * 6 lengths. l
								// counts tokens and m fills lengths.
								int countRead = 0;
								int count = 0;
								int[] lengths = null;
								int m = 0, l = 0;
								maxPage = 4;

								Tokenizer obTokenizer = new Tokenizer(game.gameData.trackHeader);

								// Tokenizer comes from this program; it is used here as splitting
								// text on '#' until finished is set.
								while (!obTokenizer.finished) {
									String substring = obTokenizer.nextToken('#');
									if (!substring.equals("") && substring != null) {// non empty substring
										if(countRead == 0) {
											count = Integer.parseInt(substring);
											// A count out of range leaves the header unparsed,
											// and the tick goes on.
											if(count <= 0 || count > game.gameData.trackHeader.length()) {
												break parseHeader;
											}
										}
										// Token 0 is the count and tokens 1 to count * 6 are
										// lengths; further tokens are counted but not stored.
										if(l <= count*6)
										{
											if(countRead == 0) {
												lengths = new int[count*6];
												countRead = 1;
											}else
											{
												lengths[m++] = Integer.parseInt(substring);
											}
										}
										l += 1;
									}
								}

								// skip to the description and image blocks of the downloaded track
								l = 1;
								// Track data is read from index 1 on, and this sum skips every
								// field except the last two. With count 1 there are six lengths,
								// so l is 1 plus the first four, the fifth field is the
								// description and the sixth is the image.
								for(m = 0;m < lengths.length - 2; m++)
								{
									l+=lengths[m];
								}

								// fitsWithin checks the slice before substring, so a short
								// trackData skips the description.
								if(fitsWithin(game.gameData.trackData, l, lengths[m]))
									descriptions[4] = game.gameData.trackData.substring(l, lengths[m] + l);
								l += lengths[m];
								m+=1;

								if(fitsWithin(game.gameData.trackData, l, lengths[m]))
								{
									// The image bytes come from chars that each hold one byte, and
									// ISO-8859-1 turns each back into the same byte.
									byte[] temp = game.gameData.trackData.substring(l, lengths[m] + l).getBytes("ISO-8859-1");
									try
									{
										trackImages[4] = Image.createImage(temp, 0, temp.length);
									}catch (Exception e)
									{
										// a blank image, so the header is not parsed again
										trackImages[4] = Image.createImage(1, 1);
									}
								}
							}
						}
						
						
						
						frameCount += 1;
					}
					// serviceRepaints makes paint finish before the tick sleeps.
					repaint();
					serviceRepaints();
					pause(sleepMillis);

				}else
				{
					// Blocks until running is set again, so a hidden menu uses no CPU.
					pause(0);
				}
			}catch(Exception er)
			{

				System.out.println("error in menu run");
				er.printStackTrace();
				pause(sleepMillis);
			}

		}
	}

	/**
	 * 0 waits until notified with running set, -1 wakes one waiting thread, and any other value
	 * waits that many milliseconds. It synchronizes on this canvas, the same monitor showNotify uses.
	 */
	public final void pause(int aSleepTime)
	{
		try {
			synchronized (this) {
				if (aSleepTime == 0) {
					// running is read under the monitor showNotify notifies on, so no notify is lost
					while (!running)
						this.wait();
				} else if (aSleepTime == -1) {
					this.notify();
				} else {
					this.wait(aSleepTime);
				}
			}
		} catch (Exception obError) {
			obError.printStackTrace();
		}
	}

	public final void showNotify() {
		// MicroEmulator also shows and hides a canvas that is made current while it is current,
		// as showScreen does for every menu; it stays shown then, and keeps its choices.
		if (isShown())
			return;

		// Each showing picks the layout for the current state and starts on track page 1 and list
		// item 0 of the downloads.
		loadPanelLayout();

		descPage = 1;
		trackIndex = 0;
		try {
			maxCarIndex = 3;
			// The thread is created once and keeps living across hide and show; hiding only parks
			// it.
			if(animThread == null) {
				animThread = new Thread(this);
				animThread.start();
			}
		} catch (Exception er)
		{

		}
		// Set before the notify below so the loop in pause(0) sees it and stops waiting.
		running = true;
		lastInputTime = System.currentTimeMillis();
		// soft key
		softKeys.reset();

		try {
			synchronized (this) {
				this.notify();
			}
		} catch (Exception obError) {

		}
	}
	/**
	 * Like showNotify, it does nothing while the canvas still reports being shown.
	 */
	public final void hideNotify() {
		if (isShown())
			return;
		game.stopSounds();
		System.gc();
		// run() checks this at its next loop and parks in pause(0).
		running = false;
	}



	/**
	 * Shows the selected downloaded track: name at y 74, description wrapped through
	 * highScoreForm, thumbnail with its bottom at 78 + 21 + 100 = 199, and arrows at row 14.
	 */
	final void drawTrackInfo(Graphics g){
		GameState.drawString(g, trackNames[trackIndex], panelX[0] + (screenWidth - GameState.stringWidth(trackNames[trackIndex]))/2 , listTop + rowIndex * (rowHeight+rowGap) -25, Graphics.TOP | Graphics.LEFT);
		game.highScoreForm.listMode = true;
		game.highScoreForm.margin = 20;
		// margin is 20 while wrapText runs and 50 while paint draws; listMode is turned back off
		// after painting so highScoreForm's own screen is not affected.
		game.highScoreForm.wrapText(trackDescs[trackIndex]);
		game.highScoreForm.margin = 50;
		game.highScoreForm.drawY = 78;
		game.highScoreForm.lineSpacing = 20;

		// The text moves with panel 1 as it slides in.
		game.highScoreForm.indent = panelX[1];
		game.highScoreForm.paint(g);

		game.highScoreForm.listMode = false;

		g.drawImage(trackThumbs[trackIndex], panelX[0] + (screenWidth - trackThumbs[trackIndex].getWidth())/2, listTop + rowIndex * (rowHeight+rowGap)+100, Graphics.BOTTOM | Graphics.LEFT);

		g.drawImage(leftArrow, panelX[1] + cellWidth*2 + 4 , cellHeight * 14 , 0);
		g.drawImage(rightArrow, panelX[1] + cellWidth*12 + 4, cellHeight * 14, 0);
	}
	/**
	 * Same layout as drawTrackInfo for the downloaded car list, with the thumbnail's top at 78 +
	 * 21 + 73 = 172.
	 */
	final void drawCarInfo(Graphics g){

		GameState.drawString(g, carNames[trackIndex], panelX[0] + (screenWidth - GameState.stringWidth(carNames[trackIndex]))/2 , listTop + rowIndex * (rowHeight+rowGap) -25, Graphics.TOP | Graphics.LEFT);
		game.highScoreForm.listMode = true;
		game.highScoreForm.margin = 20;
		game.highScoreForm.wrapText(carDescs[trackIndex]);
		game.highScoreForm.margin = 50;
		game.highScoreForm.drawY = 78;
		game.highScoreForm.lineSpacing = 20;

		game.highScoreForm.indent = panelX[1];
		game.highScoreForm.paint(g);

		game.highScoreForm.listMode = false;

	 g.drawImage(carThumbs[trackIndex], panelX[0] + (screenWidth - carThumbs[trackIndex].getWidth())/2, listTop + rowIndex * (rowHeight+rowGap)+ 73, Graphics.TOP | Graphics.LEFT);

		g.drawImage(leftArrow, panelX[1] + cellWidth*2, cellHeight * 15 + 2, 0);
		g.drawImage(rightArrow, panelX[1] + cellWidth*12 + 4, cellHeight * 15 + 2, 0);
	}

	/**
	 * Draws "Connecting" in white, then again in green clipped to connectAnimX pixels from its
	 * left edge, so the green fill grows as connectAnimX rises by 2 per paint.
	 */
	final void drawConnecting(Graphics g)
	{
		try {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			g.setFont(font);
			g.setColor(0xFFFFFFFF);


			// textStart and textEnd are the left and right edges of the centred word on the 176
			// pixel screen.
			int textStart = (screenWidth - font.stringWidth("Connecting"))/2 - 2;
			int textEnd = (screenWidth +font.stringWidth("Connecting"))/2;

			// The download form loops the fill while downloadReady is set; once cleared it shows
			// "Download Complete" and counts on to textEnd + 15 before leaving.
			if(connectDone)
			{

				if(connectAnimX < textEnd && downloadReady)
				{
					// x is centred once panel 1 rests at 0; during the slide panelX[1] is scaled
					// by cellWidth, so the text stays off screen.
					g.drawString("Connecting", panelX[1] * cellWidth + screenWidth/2, cellHeight * 10 + 2, Graphics.HCENTER | Graphics.TOP);
					g.setClip(textStart, cellHeight*9 + 2, connectAnimX, 50);
					g.setColor(0x00FF00);
					g.drawString("Connecting", panelX[1] * cellWidth + screenWidth/2, cellHeight*10 + 2, Graphics.HCENTER | Graphics.TOP);

				}else if(connectDone) // DOWNLOAD COMPLETES
				{
					g.setColor(0x00FF00);
					GameState.drawString(g, "Download Complete", panelX[1] * cellWidth + screenWidth/2, cellHeight * 10 + 10, Graphics.HCENTER | Graphics.TOP);
				}
				connectAnimX += 2;
				// Wraps to 1 five pixels before the end while the download runs.
				if(connectAnimX > textEnd - 5 && downloadReady)
				{
					connectAnimX = 1;
				}else if(connectAnimX > textEnd + 15)
				{
					connectAnimX = 0;
					connectDone = false;
					needRefresh = true;
					// needRefresh is set before switching, so the list page shows its details
					// again when it settles.
					game.showScreen(nextState);
				}
			}else
			{
				g.drawString("Connecting", panelX[1] * cellWidth + screenWidth/2, cellHeight * 10 + 2, Graphics.HCENTER | Graphics.TOP);
				g.setClip(textStart, cellHeight*9 + 2, connectAnimX, 50);
				g.setColor(0x00FF00);
				g.drawString("Connecting", panelX[1] * cellWidth + screenWidth/2, cellHeight*10 + 2, Graphics.HCENTER | Graphics.TOP);
				
				// With connectAnimX at 0 the fill does not advance; run() sets it to 1 when a
				// download starts.
				if(connectAnimX != 0)
					connectAnimX += 2;
				if(connectAnimX > textEnd)
				{
					connectAnimX = 1;
					connectDone = false;
				}
				return;
			}
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
		}catch (Exception e) {
		}

	}
	public final void refresh(){
		repaint();
	}

	/**
	 * Draws the idle attract scene while idleTimeout is set, else the menu: panels, screen extras,
	 * title, items, scroll arrows and command icons in that order, so later parts draw over
	 * earlier ones.
	 */
	public final void paint(Graphics g) {
		try 
		{
			if(!idleTimeout)
			{
				if(menuCarImage != null)
				{
					// Drops the attract car image while the menu shows; the idle branch loads it
					// again when needed.
					menuCarImage = null;

				}
				g.setFont(font);
				int i = 0;
				if (background != null) {
					g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setColor(0x000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
				}
				g.setColor(0xFFFFFFFF);
				// panelIndex picks the panelX entry for each panel: 0 for the title, then 1 and 2
				// for the panels from panelTable.
				panelIndex = 0;

				// Title panel frame and block fill (not shown on the pop up screens)
				if(game.state != 1111 && game.state != 11111)
				{
					// The title panel uses cell entry 0 for its three nested frames and entry 1
					// for its block fill.
					g.setColor(0x268E01);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[0]*cellWidth - 3 - 6, cellStartY[0]*cellHeight - 1, cellSpanX[0]*cellWidth + 2, cellSpanY[0]*cellHeight, 20, 20);
					g.setColor(0x124001);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[0]*cellWidth - 2 - 6, cellStartY[0]*cellHeight, cellSpanX[0]*cellWidth, cellSpanY[0]*cellHeight - 2, 2, 2);
					g.setColor(0x2DD901);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[0]*cellWidth - 1 - 6, cellStartY[0]*cellHeight + 1, cellSpanX[0]*cellWidth - 2, cellSpanY[0]*cellHeight - 4, 15, 15);


					// For fill entries the start and span tables are used as first and
					// end-exclusive cell: entry 1 fills rows 3 and 4 and columns 1 to 14.
					for (int row = cellStartY[1]; row < cellSpanY[1] ; row++) {
						for (int col = cellStartX[1]; col < cellSpanX[1]; col++)
						{

							g.drawImage(blockImage, panelX[panelIndex] + col*cellWidth - 2 - 6, row*cellHeight, 0);
						}
					}
				}
				panelIndex += 1;

				// Remaining panels: one cell entry for the frame, the next one for the block fill
				int cell = panelStart;
				// Uses two cell entries per panel. The loop bound includes the end value, so
				// panelCount 1 draws two panels and reads cells panelStart..panelStart+3.
				while (cell <= panelStart + panelCount)
				{
					// Frame entries use start as position and span as width and height in cells,
					// for example entry 0 is 14 by 2 cells at cell 1,3.
					g.setColor(0x268E01);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[cell]*cellWidth - 3 - 6, cellStartY[cell]*cellHeight - 1, cellSpanX[cell]*cellWidth + 2, cellSpanY[cell]*cellHeight, 20, 20);
					g.setColor(0x124001);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[cell]*cellWidth - 2 - 6, cellStartY[cell]*cellHeight, cellSpanX[cell]*cellWidth, cellSpanY[cell]*cellHeight - 2, 2, 2);
					g.setColor(0x2DD901);
					g.drawRoundRect(panelX[panelIndex] + cellStartX[cell]*cellWidth - 1 - 6, cellStartY[cell]*cellHeight + 1, cellSpanX[cell]*cellWidth - 2, cellSpanY[cell]*cellHeight - 4, 15, 15);

					// With panelStart 4 and panelCount 2 the loop draws cells 4 and 5 into
					// panelX[1], then 6 and 7 into panelX[2], and stops when cell reaches 8; with
					// panelCount 1 only cells 4 and 5 are drawn.
					cell += 1;
					for (int row = cellStartY[cell]; row < cellSpanY[cell]; row++)
					{
						for(int col = cellStartX[cell]; col < cellSpanX[cell]; col++)
						{
							g.drawImage(blockImage, panelX[panelIndex] + col*cellWidth - 2 - 6, row*cellHeight, 0);
						}
						
					}

					cell += 1;
					panelIndex += 1;
				}
				// START GAME Menu Panel
				if(game.state == 101 || game.state == 1110)
				{
					// The stored car is reloaded on every paint; its image is decoded into slot 4
					// only while that slot is empty, which also raises maxCarIndex to 4.
					game.gameData.loadCar();
					if(game.gameData.carHeader != null && carImages[4]==null)
					{
						// carData holds one byte per char, so ISO-8859-1 gives back the original
						// image bytes.
						byte[] temp = game.gameData.carData.getBytes("ISO-8859-1");
						carImages[4] = Image.createImage(temp, 0, temp.length);
						maxCarIndex = 4;
					}


					g.drawImage(accelIcon, panelX[1] + cellWidth*2 - 11 - 6, cellHeight * 7 - 6, 0);
					g.drawImage(steeringIcon, panelX[1] + cellWidth*2 - 11 - 6, cellHeight * 9 - 6, 0);
					g.drawImage(gripIcon, panelX[1] + cellWidth*2 - 11 - 6, cellHeight * 11 - 6, 0);

					g.drawImage(barIcon, panelX[1] + cellWidth*4 + 2 - 6, cellHeight * 7 - 6, 0);
					g.drawImage(barIcon, panelX[1] + cellWidth*4 + 2 - 6, cellHeight * 9 - 6, 0);
					g.drawImage(barIcon, panelX[1] + cellWidth*4 + 2 - 6, cellHeight * 11 - 6, 0);

					// The selected car sprite is animated through wheelPhase frames at cell 10,14
					// of panel 2.
					drawClippedImage(g, carImages[carIndex]
					, carImageWidth, carImageHeight, panelX[2] + cellWidth*10 + 1 + 6
					, cellHeight*14 + 1, wheelPhase, true);

					g.drawImage(leftArrow, panelX[2] + cellWidth*9 + 6, cellHeight * 15 - 2, 0);
					g.drawImage(rightArrow, panelX[2] + cellWidth*13 - 1 + 6, cellHeight * 15 - 2, 0);

					// For example car 0 has accel 5, steering 4 and grip 4, so its bars are 60, 48
					// and 48 pixels wide.
					g.setColor(0xFFFFFF);
					// Bar lengths are in cells and are taken from each car's entry in the bar
					// tables. Those tables have five entries, one per car index 0..4.
					g.fillRoundRect(panelX[1] + cellWidth*4 + 5 - 6, cellHeight*6 + 9, accelBars[carIndex]*cellWidth, 11, 0, 0);
					g.fillRoundRect(panelX[1] + cellWidth*4 + 5 - 6, cellHeight*8 + 9, steeringBars[carIndex]*cellWidth, 11, 0, 0);
					g.fillRoundRect(panelX[1] + cellWidth*4 + 5 - 6, cellHeight*10 + 9, gripBars[carIndex]*cellWidth, 11, 0, 0);


				}else if(game.state == 1010 || game.state == 11100)
				{
					// The current page's description from descriptions; page 5 uses the downloaded
					// description in descriptions[4].
					game.highScoreForm.listMode = true;
					game.highScoreForm.margin = 15;
					game.highScoreForm.wrapText(descriptions[descPage - 1]);
					game.highScoreForm.margin = 50;
					game.highScoreForm.drawY = 65;
					game.highScoreForm.lineSpacing = 20;
					
					game.highScoreForm.indent = panelX[1];
					game.highScoreForm.paint(g);

					game.highScoreForm.listMode = false;

					// Draws the page number beside the track image.
					GameState.drawString(g, ""+descPage, panelX[2] + cellWidth*8 + 4 + 6, cellHeight*13 +4, 0);

					// Unlocked pages show the track image and locked ones the lock, using the same
					// unlock counts as keyPressed.
					if(!game.gameCanvas.progress.timeMode)
					{
						if(descPage - 1 < game.gameCanvas.progress.unlockedTracks){
							// trackImages[4] stays null if the downloaded header's count is out
							// of range.
							g.drawImage(trackImages[descPage - 1], panelX[2] + cellWidth*9 + 4 + 6, cellHeight*13 + 3, 0);

						}else
						{
						g.drawImage(lockImage, panelX[2] + cellWidth*10 + 6, cellHeight*14 - 5, 0);
						}
					}else
					{
						if(descPage - 1 < game.gameCanvas.progress.unlockedTimeTracks)	
						{
							g.drawImage(trackImages[descPage - 1], panelX[2] + cellWidth*9 + 4 + 6, cellHeight*13 + 3, 0);
						}else
						{
							g.drawImage(lockImage, panelX[2] + cellWidth*10 + 6, cellHeight*14 - 5, 0);
						}
					}

					g.drawImage(leftArrow, panelX[2] + cellWidth*8 + 2 + 6, cellHeight * 14 + 4, 0);
					g.drawImage(rightArrow, panelX[2] + cellWidth*13 - 3 + 6, cellHeight * 14 + 4, 0);
				}
				//END GAME Menu Panel

				if (title != null && game.state != 1111 && game.state != 11111) {
					try
					{
					// The comparisons use ==, so a title matches only when it is the same String
					// object as these literals, as when callers pass the literals to the
					// constructor or setTitle; the image is loaded again on every paint.
					if(title == "MENU")
					{
						titleImage = Image.createImage("/menu1.png");

					}else if(title == "Time Achiever")
					{
						titleImage = Image.createImage("/timeachiever.png");

					}else if(title == "Quick Race")
					{
						titleImage = Image.createImage("/quickrace.png");

					}else if(title == "Downloads")
					{
						titleImage = Image.createImage("/downloads.png");

					}else if(title == "Settings")
					{
						titleImage = Image.createImage("/settings.png");

					}else if(title == "Help")
					{
						titleImage = Image.createImage("/help.png");

					}else if(title == "Info")
					{
						titleImage = Image.createImage("/info.png");
					}else if(title == "Select Car")
					{
						titleImage = Image.createImage("/selectcar.png");

					}else if(title == "Select Track")
					{
						titleImage = Image.createImage("/selecttrack.png");

					}else if(title == "Key Controls")
					{
						titleImage = Image.createImage("/keycontrol.png");

					}else if(title == "Player Name")
					{
						titleImage = Image.createImage("/playername.png");

					}else if(title == "Select Lap")
					{
						titleImage = Image.createImage("/selectlap.png");

					}else if(title == "High Scores")
					{
						titleImage = Image.createImage("/highscores.png");

					}else if(title == "New Tracks")
					{
						titleImage = Image.createImage("/downloads.png");

					}else if(title == "New Cars")
					{
						titleImage = Image.createImage("/downloads.png");

					}
					// The title image is centred over panel 0 at y 78 - 40 = 38.
					g.drawImage(titleImage, panelX[0] + screenWidth / 2
					, listTop + 0 * (rowHeight + rowGap)-40, Graphics.HCENTER
					| Graphics.TOP);

				} catch (IOException obIoe) {
				}
				}
				// Draw the menu items
				if (itemCount > 0 || game.state == 1111 || game.state == 11111) {// display list if > 0 items

					// The two pop-up states show fixed text instead of the item list.
					if(game.state == 1111 || game.state == 11111)
					{

						GameState.drawString(g, "Play the new game"
						, panelX[1] + screenWidth / 2, listTop + 0
						* (rowHeight + rowGap) - 2, Graphics.HCENTER
						| Graphics.TOP);
						GameState.drawString(g, "from the beginning and"
						, panelX[1] + screenWidth / 2, listTop + 0
						* (rowHeight + rowGap) + 12, Graphics.HCENTER
						| Graphics.TOP);
						GameState.drawString(g, "opt for start option."
						, panelX[1] + screenWidth / 2, listTop + 0
						* (rowHeight + rowGap) + 26, Graphics.HCENTER
						| Graphics.TOP);
					}else
					{
						// i counts drawn rows from 0, so the first visible item is at y 78 and the
						// third at 78 + 2 * 21 = 120.
						for (int item = firstVisible; item <= lastVisible; item++) {
							// The selected row is blue and gets two arrows on each side, placed
							// from the text width and moved by the wheel offsets set in run().
							if (selectedIndex == item) {
								if (rightSmallArrow != null) {
									// The arrows on both sides of the selected item move with the
									// wheel offsets from run(), which makes them bob back and
									// forth.
									// Draw Left and Right Arrow on Either side of the text
										g.drawImage(rightSmallArrow
										, panelX[1] + wheelOffsetA + (screenWidth / 2 - GameState.stringWidth(items[item]) / 2 ) - 29,
										listTop + i * (rowHeight + rowGap)
										- 2, 0);
										g.drawImage(rightSmallArrow
										, panelX[1] + wheelOffsetB + (screenWidth / 2 - GameState.stringWidth(items[item]) / 2 ) - 19,
										listTop + i * (rowHeight + rowGap)
										- 2, 0);
										g
										.drawImage(leftSmallArrow
										, panelX[1] + wheelOffsetD
										+ (screenWidth / 2 + GameState.stringWidth(items[item]) / 2 + 12) - 6, listTop
										+ i * (rowHeight + rowGap) - 2,
										0);
										g
										.drawImage(leftSmallArrow
										, panelX[1] + wheelOffsetC
										+ (screenWidth / 2 + GameState.stringWidth(items[item]) / 2 + 12) + 4, listTop
										+ i * (rowHeight + rowGap) - 2,
										0);

								}
								// The colour set here also applies to the help text and level
								// cells drawn later in this paint.
								g.setColor(0, 0, 255);
							} else {
								g.setColor(255, 255, 255);
							}

							GameState.drawString(g, items[item]
							, panelX[1] + screenWidth / 2, listTop + i
							* (rowHeight + rowGap), Graphics.HCENTER
							| Graphics.TOP);

							i += 1;
						}
					}

				}

				// Key help lines are placed just below the last drawn item row.
				if(game.state == 10100 || game.state == 111000)
				{
										GameState.drawString(g, "LEFT   : Left or 4 key" , panelX[1] + 13, listTop + i * (rowHeight + rowGap) + 0, Graphics.TOP | Graphics.LEFT);
										GameState.drawString(g, "RIGHT: Right or 6 key", panelX[1] + 13, listTop + i * (rowHeight + rowGap) + 17, Graphics.TOP | Graphics.LEFT);
										GameState.drawString(g, "DOWN: Down or 8 key", panelX[1] + 13, listTop + i * (rowHeight + rowGap) + 34, Graphics.TOP | Graphics.LEFT);
				}

				// Only these two states paint the soft key bar, which is also where FIRE and the
				// right soft key do nothing.
				if(game.state == 101000 || game.state == 1110000)
				{
					softKeys.paint(g);
				}

				// Menu Item Category - TRACK
				if(game.state == 122)
				{
					if(showDetails)
					drawTrackInfo(g);
				}

				// Menu Item Category - CAR
				if(game.state == 121)
				{
					if(showDetails)
						drawCarInfo(g);
				}

				//MENU , car, track category - Download Process
				if(( game.state == 122 || game.state == 1220 || game.state == 121 || game.state == 1210 ) && (!showDetails && !needRefresh))
				{
					drawConnecting(g);
				}

				// Menu Item Category Level
				if(game.state == 111){
					drawLevelIndicator(g);
				}

				// Scroll arrows at the bottom centre show when items lie above or below the
				// visible window.
				if (firstVisible > 0 && upArrow != null) {

					// draw up Arrow
					g.drawImage(upArrow, screenWidth / 2 - 5, screenHeight - 5,
					Graphics.BOTTOM | Graphics.LEFT);
				}
				if (lastVisible < itemCount - 1 && downArrow != null) {

					// draw down Arrow
					g.drawImage(downArrow, screenWidth / 2 + 5, screenHeight - 5,
					Graphics.BOTTOM | Graphics.LEFT);
				}

				if(leftCommand != null)
				{

					// Labels are compared with ==, so only the same String objects as these
					// literals match; commandIcon frames 0 and 3 are the Select and Next icons.
					if(leftCommand.getLabel() == "Select")
					{
						drawClippedImage(g, commandIcon, 18, 14, 0, screenHeight - 14, 0, true);
					}else if(leftCommand.getLabel() == "Next") {
						drawClippedImage(g, commandIcon, 18, 14, 0, screenHeight - 14, 3, true);
					}

				}
				if(backCommand != null)
				{
					// Frame 1 is the Exit icon and frame 2 the Back icon, drawn at the right edge.
					if(backCommand.getLabel() == "Exit"){
						drawClippedImage(g, commandIcon, 18, 14, screenWidth - 19, screenHeight - 14, 1, true);

						// On a screen whose back command is "Exit", the downloaded car image and
						// track image are dropped, so they are decoded again when those screens
						// are next painted.
						carImages[4] = null;
						trackImages[4] = null;
					}
					else if(backCommand.getLabel() == "Back") {

						drawClippedImage(g, commandIcon, 18, 14, screenWidth - 19, screenHeight - 14, 2, true);
					}

				}
			}else
			{
				if(menuCarImage == null)
				{
					// Loaded once per idle period; the menu branch drops it again.
					menuCarImage = Image.createImage("/menucar.png");
				}

				g.drawImage(sceneImages[carFrame], 0, 0, 0);
				// Draws frame carFrame of the 130 by 30 car strip at carSlideX, y 190, over the
				// matching scene image.
				drawClippedImage(g, menuCarImage, 130, 30, carSlideX, 190, carFrame, true);

			}
		}catch(Exception er)
		{
			System.out.println("error in menu paint");
			er.printStackTrace();
		}

	}


	/**
	 * Draws the cells of the level's five-by-three pattern as 6 pixel squares in panel 1; with
	 * panel 1 at rest cell column c, row r is at x 30 + 6c, y 81 + 6r.
	 */
	public final void drawLevelIndicator(Graphics g)
	{
		g.setColor(30, 200, 0);
		switch(levelIndex)
		{
		case 1:
			for(stripeRow = 0; stripeRow <5;stripeRow++)
			{
				for(stripeCol = 0; stripeCol < 3;stripeCol++)
				{
					if(levelPatternA[stripeRow][stripeCol] == 1)
						g.fillRect((panelX[1] + screenWidth/4) - stripeSize + stripeCol*stripeSize - 2 - 6, screenHeight/2 - 2*stripeSize + (stripeRow*stripeSize) - 17, panelX[1] + stripeSize, stripeSize);
				}
			}
			break;
		case 2:
			for(stripeRow = 0; stripeRow <5;stripeRow++)
			{
				for(stripeCol = 0; stripeCol < 3;stripeCol++)
				{
					if(levelPatternB[stripeRow][stripeCol] == 1)
						g.fillRect((panelX[1] + screenWidth/4) - stripeSize + stripeCol*stripeSize - 2 - 6, screenHeight/2 - 2*stripeSize + (stripeRow*stripeSize) - 17, panelX[1] + stripeSize, stripeSize);
				}
			}
			break;
		case 3:
			for(stripeRow = 0; stripeRow <5;stripeRow++)
			{
				for(stripeCol = 0; stripeCol < 3;stripeCol++)
				{
					if(levelPatternC[stripeRow][stripeCol] == 1)
						g.fillRect((panelX[1] + screenWidth/4) - stripeSize + stripeCol*stripeSize - 2 - 6, screenHeight/2 - 2*stripeSize + (stripeRow*stripeSize) - 17, panelX[1] + stripeSize, stripeSize);
				}
			}
			break;
		case 4:
			for(stripeRow = 0; stripeRow <5;stripeRow++)
			{
				for(stripeCol = 0; stripeCol < 3;stripeCol++)
				{
					if(levelPatternD[stripeRow][stripeCol] == 1)
						g.fillRect((panelX[1] + screenWidth/4) - stripeSize + stripeCol*stripeSize - 2 - 6, screenHeight/2 - 2*stripeSize + (stripeRow*stripeSize) - 17, panelX[1] + stripeSize, stripeSize);
				}
			}
			break;

		}

		// Arrows either side of the pattern show that LEFT and RIGHT change the level.
		g.drawImage(leftArrow, panelX[1] + cellWidth + 2 - 6, cellHeight * 7 + 4, 0);
		g.drawImage(rightArrow, panelX[1] + cellWidth*6 - 4 - 6, cellHeight * 7 + 4, 0);
	}


	/**
	 * remove this command as an option
	 */
	public final void removeCommand(Command aCommand) {
		// Only the two slots are checked; a command in neither slot is ignored.
		if (aCommand == leftCommand) {
			leftCommand = null;
		} else if (aCommand == backCommand) {
			backCommand = null;
		}
	}

	/**
	 * add a command. EXIT, BACK or CANCEL will be the right soft key and
	 * everything else will be the left soft key
	 */
	public final void addCommand(Command aCommand) {
		// A second non-back command replaces the first in leftCommand, since there is one left
		// slot.
		int i = aCommand.getCommandType();

		if (i == Command.EXIT || i == Command.BACK || i == Command.CANCEL) {
			backCommand = aCommand;
		} else {
			leftCommand = aCommand;
		}
	}

	public final void setCommandListener(CommandListener aCommandListener) {
		commandListener = aCommandListener;
	}

	/**
	 * The image argument is not stored; the item is added as text only.
	 */
	public final void addItem(String aItem, Image aImage) {
		addItem(aItem);
	}

	public final void addItem(String aItem) {
		// No bound check is made here, so more than maxItems adds throw.
		items[itemCount] = aItem;
		++itemCount;
		// Grows the visible window until it holds visibleRows items, so eight adds leave items 0
		// to 5 visible.
		if (lastVisible - firstVisible < visibleRows - 1) {
			if (lastVisible < itemCount - 1) {
				++lastVisible;
			}
		}
	}

	public final void setTitle(String aTitle) {
		title = aTitle;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Sets only the index; the visible window is not adjusted here.
	 */
	public final void setSelectedIndex(int n, boolean bol) {
		this.selectedIndex = n;
	}

	public final int getItemCount() {
		return itemCount;
	}

	/**
	 * Shifts the later items down by one.
	 */
	public final void removeItem(int index) {
		// An index outside the list leaves everything unchanged.
		if (index < itemCount && itemCount > 0) {
			for (int i = index; i < itemCount - 1; i++) {
				items[i] = items[i + 1];
			}
			items[itemCount - 1] = null;
			itemCount -= 1;
			// If the last item was removed while selected and at the bottom row, the selection
			// moves up one. For example with three items, removing item 2 while selected moves
			// selectedIndex from 2 to 1, and clampScroll then shrinks the window to 0 and 1.
			if (selectedIndex >= itemCount) {
				if (selectedIndex != 0) {
					if (lastVisible == selectedIndex) {
						--selectedIndex;
					}
				}							
			}
			clampScroll();
			repaint();
		}
	}



	/**
	 * True only when count characters from offset exist in text; the check is written as offset <=
	 * length - count so a large count cannot overflow the sum. For length 10 and offset 4, count 6
	 * passes and count 7 fails.
	 */
	private static boolean fitsWithin(String text, int offset, int count)
	{
		return text != null && offset >= 0 && count >= 0 && offset <= text.length() - count;
	}

	/**
	 * Handles one pending request on run()'s thread: types 1 and 3 fetch and parse a list of ids,
	 * names, descriptions and thumbnails; types 2 and 4 download the selected item and store it
	 * through gameData.
	 */
	final void processResponse()
	{

		// loadPending is cleared before any fetch, so a failed or returned request is not retried
		// until it is set again.
		if(loadPending)
		{
			if(requestType == 1)
			{
				loadPending = false;

				// The old list is dropped and collected before new arrays are made.
				trackIds = null;
				trackNames = null;
				trackDescs = null;
				trackThumbs = null;
				System.gc();

				int tokenIndex = 0, offset = 0, i = 0, count = 0, countRead = 0, lengthIndex = 0;
				if(requestType == 1)
				{

					// Only an empty response triggers a fetch; a body kept in response is sliced
					// again without a network call.
					if(response == "")
						response = fetchUrl("rq=1");

					if(response == "" || response == null)
						return;

				}

				// The header is taken once; while cachedResponse is set, later headers are not
				// parsed.
				if(cachedResponse == "")
					cachedResponse = headerValue;

				countRead = 0;
				tokenIndex = 0;
				int list_type = 0;


				byte idIndex = 0, nameIndex = 0, descIndex = 0, thumbIndex = 0;

				int[] lengths = null;
				// The header is '#'-separated: a count, then count * 4 field lengths, then
				// optionally another token that replaces response.
				Tokenizer obTokenizer = new Tokenizer(cachedResponse);

				while (!obTokenizer.finished) {

					String substring = obTokenizer.nextToken('#');
					if (!substring.equals("") && substring != null) {// non empty substring

						if(countRead == 0)
						{
							// A count of zero or below, or larger than the header itself, shows
							// the Downloads menu and an alert and stops parsing.
							count = Integer.parseInt(substring);
							if(count <= 0 || count > cachedResponse.length())
							{
								// The Downloads menu is shown first, so the alert stays over it.
								game.showScreen(12);
								Alert obAlert = new Alert("Info");
								obAlert.setString("Connection Error! Try Again or check your GPRS settings.");
								game.display.setCurrent(obAlert);
								return;
							}
						}

						// Token 0 is the count and allocates arrays of count entries and count * 4
						// lengths; tokens 1 to count * 4 fill lengths.
						if(tokenIndex <= count*4)
						{
							if(countRead == 0)
							{
								countRead = 1;
								trackNames = null;
								trackIds = null;
								trackThumbs = null;
								trackDescs = null;
								trackNames = new String[count];
								lengths = new int[count*4];
								trackIds = new String[count];
								trackDescs = new String[count];
								trackThumbs = new Image[count];
							}else
							{
								lengths[lengthIndex++] = Integer.parseInt(substring);
							}
						}else
						{
							// A token after the lengths is taken as the body to slice.
							response = substring;
						}

						tokenIndex += 1;
					}
				}

				// Fields are read from response back to back in the order id, name, description,
				// image, and each length moves offset forward. A zero length stores null and
				// skips the field without using any characters.
				for(i = 0; i < lengths.length; i++)
				{
					// Fields cycle id, name, description, image per record. With lengths 3, 5 and
					// so on, the first id is response[0..3) and the first name response[3..8); a
					// zero length stores null and moves to the next field.
					if(lengths[i] == 0)
					{
						if(list_type == 0)
						{
							trackIds[idIndex++] = null;
						}
						else if(list_type == 1)
						{
							trackNames[nameIndex++] = null;
						}
						else if(list_type == 2)
						{
							trackDescs[descIndex++] = null;
						}
						else if(list_type == 3)
						{
							trackThumbs[thumbIndex++] = null;

						}
						if(list_type < 3)
							list_type += 1;
						else
							list_type = 0;
					}else
					{
						// A length reaching past the end of response stops parsing with the
						// connection alert and the Downloads menu.
						if(!fitsWithin(response, offset, lengths[i]))
						{
							game.showScreen(12);
							showAlert("Connection Error! Try Again or check your GPRS settings.");
							return;
						}
						if(list_type == 0)
						{
							trackIds[idIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 1;
						}
						else if(list_type == 1)
						{
							trackNames[nameIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 2;
						}
						else if(list_type == 2)
						{
							trackDescs[descIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 3;
						}
						else if(list_type == 3)
						{
							// Image bytes are rebuilt from chars that fetchUrl made one per byte.
							try
							{
								byte[] temp = response.substring(offset, lengths[i] + offset).getBytes("ISO-8859-1");
								trackThumbs[thumbIndex++] = Image.createImage(temp, 0, temp.length);
							}catch (Exception e)
							{
								e.printStackTrace();
							}
							list_type = 0;
						}
						offset += lengths[i];

					}

				}
				// Clearing downloadReady ends the fill loop in drawConnecting, and needRefresh
				// lets the next settled tick show the details.
				downloadReady = false;

				needRefresh = true;
			}
			else if(requestType == 2)
			{
				loadPending = false;
				String cachedbuffer = "";

				trackThumbs = null;
				System.gc();

				if(requestType == 2)
				{
					System.out.println("trackIds[trackIndex] " + trackIds[trackIndex]
					+" "+trackIndex);
					// Fetches the body of the track at trackIndex by its id; an empty result ends
					// the request.
					cachedbuffer  = fetchUrl("rq=2&id=" + trackIds[trackIndex]);

					if(cachedbuffer == "" || cachedbuffer == null)
						return;
				}

				// Stores the download with headerValue, the header from that same fetch.
				game.gameData.saveTrack(headerValue, cachedbuffer);

				// Both record sets, false and true, are loaded and saved; recordsFull is cleared
				// when recordCount is 5.
				game.gameData.loadRecords(false);
				if(game.gameData.recordsFull && (game.gameData.recordCount == 5))
					game.gameData.recordsFull = false;
				game.gameData.saveRecords(false);

				game.gameData.loadRecords(true);
				if(game.gameData.recordsFull && (game.gameData.recordCount == 5))
					game.gameData.recordsFull = false;
				game.gameData.saveRecords(true);
				downloadReady = false;

				// drawConnecting switches to this screen after the Download Complete delay.
				nextState = 122;
			}
			else if(requestType == 3)
			{
				// Same parse as type 1, filling the car arrays; the list request sends rq=1 like
				// type 1, while fetchUrl's endpoint depends on requestType.
				loadPending = false;

				carIds = null;
				carNames =  null;
				carDescs =  null;
				carThumbs = null;
				System.gc();

				int tokenIndex = 0, offset = 0, i = 0, count = 0, countRead = 0, lengthIndex = 0;
				if(requestType == 3)
				{

					if(response == "")
						response = fetchUrl("rq=1");

					if(response == "" || response == null)
						return;
				}

				if(cachedResponse == "")
					cachedResponse = headerValue;

				countRead = 0;
				tokenIndex = 0;
				int list_type = 0;


				byte idIndex = 0, nameIndex = 0, descIndex = 0, thumbIndex = 0;
				int[] lengths = null;

				Tokenizer obTokenizer = new Tokenizer(cachedResponse);

				while (!obTokenizer.finished) {

					String substring = obTokenizer.nextToken('#');
					if (!substring.equals("") && substring != null) {// non empty substring

						if(countRead == 0)
						{
							count = Integer.parseInt(substring);
							if(count <= 0 || count > cachedResponse.length())
							{
								game.showScreen(12);
								showAlert("Connection Error! Try Again or check your GPRS settings.");
								return;
							}
						}

						if(tokenIndex <= count*4)
						{
							if(countRead == 0)
							{
								countRead = 1;
								carNames = null;
								carIds = null;
								carThumbs = null;
								carDescs = null;
								carNames = new String[count];
								lengths = new int[count*4];
								carIds = new String[count];
								carDescs = new String[count];
								carThumbs = new Image[count];
							}else
							{
								lengths[lengthIndex++] = Integer.parseInt(substring);
							}
						}else
						{
							response = substring;
						}

						tokenIndex += 1;
					}
				}

				for(i = 0; i < lengths.length; i++)
				{
					if(lengths[i] == 0)
					{
						if(list_type == 0)
						{
							carIds[idIndex++] = null;
						}
						else if(list_type == 1)
						{
							carNames[nameIndex++] = null;
						}
						else if(list_type == 2)
						{
							carDescs[descIndex++] = null;
						}
						else if(list_type == 3)
						{
							carThumbs[thumbIndex++] = null;

						}
						if(list_type < 3)
							list_type += 1;
						else
							list_type = 0;
					}else
					{
						// Out-of-range lengths stop parsing with the connection alert, as for
						// tracks.
						if(!fitsWithin(response, offset, lengths[i]))
						{
							game.showScreen(12);
							showAlert("Connection Error! Try Again or check your GPRS settings.");
							return;
						}
						if(list_type == 0)
						{
							carIds[idIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 1;
						}
						else if(list_type == 1)
						{
							carNames[nameIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 2;
						}
						else if(list_type == 2)
						{
							carDescs[descIndex++] = response.substring(offset, lengths[i] + offset);
							list_type = 3;
						}
						else if(list_type == 3)
						{
							try
							{
								byte[] temp = response.substring(offset, lengths[i] + offset).getBytes("ISO-8859-1");
								carThumbs[thumbIndex++] = Image.createImage(temp, 0, temp.length);
							}catch (Exception e)
							{
								e.printStackTrace();
							}
							list_type = 0;
						}
						offset += lengths[i];

					}

				}

				downloadReady = false;
				needRefresh = true;
			}else if(requestType == 4)
			{
				loadPending = false;
				String cachedbuffer = "";

				trackThumbs = null;
				System.gc();

				if(requestType == 4)
				{
					// Fetches the car at trackIndex from the car list, since states 121 and 122
					// share trackIndex.
					cachedbuffer  = fetchUrl("rq=2&id=" + carIds[trackIndex]);
					if(cachedbuffer == "" || cachedbuffer == null)
						return;
				}


				// Stores the downloaded car with its header; carImages[4] is decoded from it when
				// the car screen paints.
				game.gameData.saveCar(headerValue, cachedbuffer);
				
				
				downloadReady = false;
				nextState = 121;
			}

		}
	}

	
	 

		/**
		 * Show Alert
		 * @param anAlert The String alert
		 */
		final void showAlert(String anAlert) {

			Alert obAlert = new Alert("Info");
			obAlert.setString(anAlert);
			game.display.setCurrent(obAlert);

		}

	/**
	 * Sends a GET with refURL as the query plus a size parameter and returns the body with one
	 * char per byte, or "" on a non-OK status or any exception, after showError has reset the
	 * menu.
	 */
	public final String fetchUrl(String refURL)
	{
		String url;

		if(refURL == "" && refURL == null)
			return "";

		try{

			// Types 1 and 2 use one endpoint and types 3 and 4 the other.
			if(requestType == 1 || requestType == 2)
			{
				url = "http://game-server.example/sizzlingcar/Car"; 
				url += "?" + refURL + "&size=240x320";
			}else{
				url = "http://game-server.example/sizzlingcar/Track";
				url += "?" + refURL + "&size=240x320";
			}

							StringBuffer cBuffer = new StringBuffer();

							long length = 0;

							int c;
							connection = (HttpConnection) Connector.open(url);

							headerValue = "";
	
							// Reading a header field makes the MIDP connection send the request,
							// so headerValue is set before the status check.
							headerValue = connection.getHeaderField("header1");

							// Getting the response code will open the connection,
							// send the request, and read the HTTP response headers.
							// The headers are stored until requested.
							int status = connection.getResponseCode();
							// Any status other than 200 closes the connection and returns "" after
							// showError.
							if (status != HttpConnection.HTTP_OK)
							{
								connection.close();
								showError("Here in code 200");
								return "";
							}

							InputStream inputStream = connection.openInputStream();
							// With a known length exactly that many reads are made, skipping
							// end-of-stream results; otherwise reading goes until -1.
							if((length = connection.getLength()) != -1) {

								for(int i = 0; i < length; i++) {
									if((c = inputStream.read()) != -1) {
										// Each byte 0 to 255 becomes one char, which
										// processResponse turns back into bytes with ISO-8859-1.
										cBuffer.append((char)c);
									}
								}
							}else
							{
								while((c = inputStream.read()) != -1) {
									cBuffer.append((char)c);
								}
							}
							inputStream.close();
							connection.close();
							return cBuffer.toString();

		}catch (NullPointerException obIoe) {
			obIoe.printStackTrace();
	showError("");
	return "";
		}catch (Exception obIoe) {
			obIoe.printStackTrace();
			showError("" + obIoe.getClass());
			return "";

		}
	}

	
	
	/**
	 * Stops run(), cancels the pending request, clears headerValue and returns to screen 12; it
	 * runs on the caller's thread, which sleeps two seconds after the alert.
	 */
	final void showError(String errorType)
	{
		running = false;
		loadPending = false;
		requestType = 0;
		headerValue = "";
		// game.state is set directly so later checks see the Downloads menu before showScreen
		// runs.
		game.state = 12;


		// An empty errorType, which fetchUrl passes after a NullPointerException, skips the alert
		// and the wait.
		if(errorType != "")
		{
			showAlert("Connection Error! Try Again or check your GPRS settings.");
			try
			{
				// Blocks the calling thread, usually run()'s, for two seconds so the alert is
				// shown before the screen changes.
				Thread.sleep(2000);
			}catch (Exception exp)
			{
			}
		}
		game.showScreen(12);

	}
	
 
}
