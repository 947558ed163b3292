package josh.gametest;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.sound.midi.MidiUnavailableException;
import javax.swing.JPanel;

/**
 * updateBoard and paintComponent are both synchronized on the board, so a paint never runs partway
 * through a frame update.
 */
public class Board extends JPanel {
	
	private enum BoardSounds {
		GAMEOVER("/resources/gameover.mp3");
		
		private String soundFilename;
		
		/**
		 * Each constant preloads its sound when the enum class initializes.
		 */
		BoardSounds(String inSoundFilename) {
			Sound.preload(inSoundFilename);
			this.soundFilename = inSoundFilename;
		}
		
		private void play() {
			new Sound(soundFilename).play();	
		}
	}
	
	private static final long serialVersionUID = 1L;
	
	private static final String[] helpStrings = {
		  "Up/Down/Left/Right: Move Ship"
		, "w/s/a/d: Move Ship"
		, "Space: Fire weapon"
		, "F1/h: Toggle Help"
		, "F2: Toggle Game Debug Info"
		, "F3: Toggle Hitboxes"
		, "Pause: Pause game"
		, "Page Up: Increment Jukebox"
		, "Page Down: Decrement Jukebox"
		, "x: Toggle Star Depth"
		, "q: Quit"
	};
	
	private boolean showHelpString = false;
	private boolean showFPSString = false;
	private boolean isGamePaused = false;
	private boolean showHitbox = false;
	
	// Quit if this is false
	private volatile boolean doRun = true;
	
	// Points to update each frame; so the FPS we really want is 1000 / timePerFrameMS  (unless we're really hitting max theoretical limits)
	private int timePerFrameMS = 2;
	
	private Player player;
	private AsteroidSpawner asteroidSpawner;
	private ArrayList<Explosion> explosions;
	
	private static JukeBox jukebox;
	
	// Background stars that scroll down the board.
	private int[] starXPoints;
	private float[] starYPoints;
	private float[] incrementStarAmount;
	private int numberStars = 0;
	private boolean useStarsWithDepthAppearance = true;
	private final static Random randomGenerator = new Random();

	// How long the game has been running, in milliseconds
	//   (not in real life necessarily, just how long we've been running the game)
	private long boardGameTimeMS = 0;
	/**
	 * roundTimeMS counts only while the board is active. topBoardGameTimeMS keeps the best round
	 * and is not cleared by resetBoard.
	 */
	private int roundTimeMS = 0;
	private int topBoardGameTimeMS = 0;
	
	public Board() throws Exception {
		
		setFocusable(true);
		setBackground(Color.BLACK);
		setDoubleBuffered(true);
		
		player = new Player(0);
		asteroidSpawner = new AsteroidSpawner();
		explosions = new ArrayList<Explosion>();
		
		this.addKeyListener(new myKeyAdapter());
		
		// Have the player's respawn coordinates update if we resize the board.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent evt) {
				// The player is recentered only when the resize leaves it out of bounds.
				if (player.isOutOfBounds(Board.this)) {
					player.setPositionCenter(Board.this);
				}
			}
		});
		
		// Pre-load the classes so they don't produce an image load delay.
		Class.forName("josh.gametest.WeaponMissile");
		Class.forName("josh.gametest.Explosion");
		Class.forName("josh.gametest.Asteroid");
		Class.forName("josh.gametest.JukeBox");
		// Help preload the sound classes to avoid delays later.
		BoardSounds.values();
	}
	
	/**
	 * Explosions and the top time survive a reset. A failure to build the Player is rethrown
	 * unchecked.
	 */
	synchronized public void resetBoard() {
		asteroidSpawner.restart();
		boardGameTimeMS = 0;
		roundTimeMS = 0;
		try {
			player = new Player(0);
			player.setPositionCenter(this);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
	}
	
	public long getBoardGameTimeMS() {
		return boardGameTimeMS;
	}
	
	public float getMovementMultiplier() {
		// One unit per 2 ms of frame time, so 11 ms gives 5.5 and 60 ms gives 30.
		return timePerFrameMS / 2f;
	}

	public boolean isBoardActive() {
		if (player.isAlive() && !isGamePaused) {
			return true;
		}
		return false;
	}
	
	/**
	 * The result is 1.0 when the area equals 568512. A 1000x500 panel gives about 0.88, and a
	 * panel with no area gives 0.
	 */
	public float getBoardSizeMultiplier() {
		int width = this.getWidth();
		int height = this.getHeight();
		// Scale by the absolute area of the board relative to a base area.
		return (width * height) / 568512.0f;
	}
	
	private void generate3DStarIncrements() {
		if (incrementStarAmount == null || incrementStarAmount.length != numberStars) {
			incrementStarAmount = new float[numberStars];
		}
		for (int i = 0; i < numberStars; i++) {
			// Depth speeds here fall in [0.3, 0.633).
			incrementStarAmount[i] = 0.3f + (randomGenerator.nextFloat() / 3.0f);
		}
	}
	
	/**
	 * Update the starry motion in the background.
	 * 
	 * @return True if there was an update and a render is deemed to occur.
	 */
	private boolean updateStars() {
		int width = this.getWidth();
		int height = this.getHeight();
		// 12 stars at the base board area, scaled by the board's size.
		numberStars = (int) (12 * getBoardSizeMultiplier());
		
		// Re-initialize the stars when their count changes.
		if (starXPoints == null || numberStars != starXPoints.length) {
			starXPoints = new int[numberStars];
			starYPoints = new float[numberStars];
			// The depth speeds are allocated only when depth is on. Turning depth on later refills
			// them through generate3DStarIncrements.
			if (useStarsWithDepthAppearance) {
				incrementStarAmount = new float[numberStars];
			}
			for (int i = 0; i < numberStars; i++) {
				starXPoints[i] = randomGenerator.nextInt(width);
				starYPoints[i] = randomGenerator.nextInt(height);
				if (useStarsWithDepthAppearance) {
					incrementStarAmount[i] = 0.4f + (randomGenerator.nextFloat() / 3.0f);
				}
			}
		}
		// Factor in paused behavior
		for (int i = 0; i < numberStars; i++) {
			if (!isGamePaused) {
				// Without depth every star moves 0.5 times the movement multiplier.
				starYPoints[i] += getMovementMultiplier() * (useStarsWithDepthAppearance ? incrementStarAmount[i] : 0.5);
				// Stars that leave the bottom of the board restart at the top.
				if (starYPoints[i] > height) {
					starXPoints[i] = randomGenerator.nextInt(width);
					starYPoints[i] = 0;
					if (useStarsWithDepthAppearance) {
						incrementStarAmount[i] = 0.4f + (randomGenerator.nextFloat() / 3.0f);
					}
				}
			}
		}
		// Do something so a redraw may occur.
		return true;
	}
	
	/**
	 * Update the game's elements.  If a collision occurs, have the Board do something due to that collision.
	 * 
	 * @return True if a redraw should occur.
	 * @throws Exception
	 */
	synchronized private boolean updateBoard()  throws Exception {
		boolean haveUpdate = false;
		// Board time advances even when the player is dead. It stops only because run skips
		// updateBoard while paused.
		boardGameTimeMS = boardGameTimeMS + timePerFrameMS;
		if (isBoardActive()) {
			roundTimeMS += timePerFrameMS;
			if (roundTimeMS > topBoardGameTimeMS) {
				topBoardGameTimeMS = roundTimeMS;
			}
		}
		
		// Update the stars before updating anything else so we have stars as a background.
		if (updateStars()) {
			haveUpdate = true;
		}
		
		// Check for any asteroid/player or missile intersections first.
		for (Asteroid asteroid : asteroidSpawner.asteroids) {
			
			// Check and handle the player first, but only if it is not already in the killed state.
			Rectangle2D intersectBox = asteroid.getIntersectBounds(player);
			if (!player.remove && !player.isInvulnerable() && intersectBox != null) {
				// kill returns the player to use from now on, so later asteroids in this loop test
				// against the replacement.
				player = player.kill(this);
				Explosion explosion = new Explosion(0);
				explosion.setPositionCenter(intersectBox, true);
				explosions.add(explosion);
				// The game-over sound plays only when the kill leaves no lives.
				if (!player.isAlive()) {
					BoardSounds.GAMEOVER.play();
				}
				haveUpdate = true;
			}
			
			// Now check any of the player's guns for intersections.
			for (BoardElement missile : player.getFiredWeapons()) {
				intersectBox = asteroid.getIntersectBounds(missile);
				if (intersectBox != null) {
					missile.remove();
					// Each intersecting missile calls explode, so several hits in one frame can
					// shrink an asteroid by several sizes.
					asteroid.explode();
					Explosion explosion = new Explosion(1);
					explosion.setPositionCenter(intersectBox, true);
					explosions.add(explosion);
					haveUpdate = true;
				}
			}
		}
		
		// Update everything now, since intersections are checked.
		if (player.update(this)) {
			haveUpdate = true;
		}
		if (asteroidSpawner.update(this)) {
			haveUpdate = true;
		}
		
		// Now for our explosions, deal with them manually.
		Iterator<Explosion> explosionIterator = explosions.iterator();
		while (explosionIterator.hasNext()) {
			Explosion explosion = explosionIterator.next();
			if (explosion.update(this)) {
				haveUpdate = true;
			}
			// Explosions are removed whenever marked, whether or not their update reported a
			// change.
			if (explosion.remove) {
				explosionIterator.remove();
			}
		}
		return haveUpdate;
	}
	
	private void drawBoardElement(Graphics2D g2d, BoardElement boardElement) {
		// If we do not have a sprite sheet, just go with the original image.
		if (boardElement.spriteSheet == null) {
			double rotate = boardElement.getRotateDegrees();
			if (rotate != 0) {
				// Unless we're getting rotated; pass an AffineTransform to the graphics object to achieve this.
				AffineTransform trans = new AffineTransform();
				Image myImage = boardElement.getImage();
				// Have the coordinate transform get us to the imageX and Y, and then rotate it there.
				trans.setToTranslation(boardElement.getimageX(), boardElement.getimageY());
				// Have theta equal our rotation
				// Rotate around the element's rotation center.
				trans.rotate(Math.toRadians(rotate), boardElement.getImageRotateCenterX(), boardElement.getImageRotateCenterY());
				g2d.drawImage(myImage, trans, this);
			} else {
				g2d.drawImage(boardElement.getImage(), boardElement.getimageX(), boardElement.getimageY(), this);
			}
		} else {
			int spriteWidth = boardElement.spriteSheet.getWidth();
			int spriteHeight = boardElement.spriteSheet.getHeight();
			g2d.drawImage(boardElement.getImage(), boardElement.getimageX(), boardElement.getimageY(),
					boardElement.getimageX() + spriteWidth,
					boardElement.getimageY() + spriteHeight,
					boardElement.spriteSheet.getSpriteSheetXOffset(),
					boardElement.spriteSheet.getSpriteSheetYOffset(),
					boardElement.spriteSheet.getSpriteSheetXOffset() + spriteWidth,
					boardElement.spriteSheet.getSpriteSheetYOffset() + spriteHeight,
					this);
		}
		// Also draw the hitboxes on top of everything for now.
		if (showHitbox) {
			g2d.setColor(Color.red);
			// Draw the hitbox and the element's bounds.
			g2d.draw(boardElement.hitbox);
			Rectangle2D bounds = boardElement.getBounds2D();
			g2d.draw(bounds);
		}
	}
	
	@Override
	synchronized public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		
		RenderingHints rh = new RenderingHints(
			     RenderingHints.KEY_ANTIALIASING,
			     RenderingHints.VALUE_ANTIALIAS_ON);
			  rh.put(RenderingHints.KEY_RENDERING,
			     RenderingHints.VALUE_RENDER_QUALITY);
			  g2d.setRenderingHints(rh);
		
		// Show the stars
		g2d.setColor(Color.white);
		Ellipse2D.Float ellipse = new Ellipse2D.Float();
		for (int i = 0; i < numberStars; i++) {
			ellipse.setFrame(starXPoints[i], starYPoints[i], 2, 2);
			g2d.draw(ellipse);
			g2d.fill(ellipse);
		}
		
		// Draw the asteroids.
		for (Asteroid asteroid : asteroidSpawner.asteroids) {
			drawBoardElement(g2d, asteroid);
		}
		
		// Draw any existing explosions
		for (Explosion explosion : explosions) {
			drawBoardElement(g2d, explosion);
		}
		
		// Draw our player's fired missiles.
		for (BoardElement weapon : player.getFiredWeapons()) {
			drawBoardElement(g2d, weapon);
		}

		if (player.isAlive()) {
			// Draw the player if appropriate
			if (player.remove) {
				g2d.setColor(Color.WHITE);
				Font font = new Font("Arial", Font.BOLD, 24);
				FontMetrics metr = this.getFontMetrics(font);
				g2d.setFont(font);
				String showMe = "You were hit! Respawn in " + player.getRespawnTimeLeftSeconds(this) + " seconds.";
				Rectangle2D bounds = metr.getStringBounds(showMe, g);
				g2d.drawString(showMe, (float) (this.getWidth() / 2.0f - bounds.getWidth() / 2.0), (float) (this.getHeight() / 2.0f - bounds.getHeight() / 2.0));
			} else {
				Composite beforeComposite = null;
				boolean doInvulnerableBlink = player.isInvulnerableBlinkOn();
				if (doInvulnerableBlink) {
					beforeComposite = g2d.getComposite();
					AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
					g2d.setComposite(ac);
				}
				
				drawBoardElement(g2d, player);
				
				if (doInvulnerableBlink) {
					// The composite is restored so the text drawn later is not half-transparent.
					g2d.setComposite(beforeComposite);
				}
			}
		} else {
			g2d.setColor(Color.WHITE);
			Font font = new Font("Arial", Font.BOLD, 34);
			g2d.setFont(font);
			// now draw out the strings
			FontMetrics metr = this.getFontMetrics(font);
			String showMe = "GAME OVER";
			Rectangle2D bounds = metr.getStringBounds(showMe, g2d);
			float x = (float) (this.getWidth() / 2.0f - bounds.getWidth() / 2.0);
			float y = (float) (this.getHeight() / 2.0f - bounds.getHeight() / 2.0);
			g2d.drawString(showMe, x, y);
			
			// Now draw out the second line
			showMe = "Press Enter to respawn";
			font = new Font("Arial", Font.BOLD, 24);
			g2d.setFont(font);
			metr = this.getFontMetrics(font);
			Rectangle2D secondLineBounds = metr.getStringBounds(showMe, g);
			g2d.drawString(showMe, (float) (this.getWidth() / 2.0f - secondLineBounds.getWidth() / 2.0), (float) (y + secondLineBounds.getHeight()));
		}
		
		// Draw out the status and FPS information.
		g2d.setColor(Color.WHITE);
		Font font = new Font("Arial", Font.BOLD, 14);
		g2d.setFont(font);
		// textY is incremented before each draw, so the first baseline is one line height below
		// the top.
		int fontHeight = this.getFontMetrics(font).getHeight() + 5;
		int textX = 10;
		int textY = 0;
		g2d.drawString("Lives: " + player.livesLeft, textX, textY += fontHeight);
		g2d.drawString("Round Time: " + (roundTimeMS / 1000) + "s", textX, textY += fontHeight);
		g2d.drawString("Top time: " + (topBoardGameTimeMS / 1000) + "s", textX, textY += fontHeight);
		// This needs to be drawn no matter what.
		g2d.drawString("F1/h: Help", textX, textY += fontHeight);
		if (showFPSString) {
			g2d.drawString("Time(ms)/game frame: " + timePerFrameMS, textX, textY += fontHeight);
			// timePerFrameMS never drops below 2, so this division cannot be by zero.
			g2d.drawString("Game (not screen) FPS: " + (1000 / timePerFrameMS), textX, textY += fontHeight);
			g2d.drawString("Asteroid Spawn Interval(ms): " + asteroidSpawner.getSpawnInterval(this), textX, textY += fontHeight);
		}
		// Draw out all the help info, if necessary.
		if (showHelpString) {
			g2d.drawString("Help:", textX, textY += fontHeight);
			// Draw the help with some hardcoded values for now.
			int helpX = 20;
			int helpY = textY;
			for (int i = 0; i < helpStrings.length; i++) {
				g2d.drawString(helpStrings[i], helpX, helpY += fontHeight);
			}
		}
		
		// Overlay the paused text if the game is paused.
		if (isGamePaused) {
			font = new Font("Arial", Font.BOLD, 34);
			g2d.setFont(font);
			// now draw out the strings
			FontMetrics metr = this.getFontMetrics(font);
			String showMe = "PAUSED";
			Rectangle2D bounds = metr.getStringBounds(showMe, g2d);
			float x = (float) (this.getWidth() / 2.0f - bounds.getWidth() / 2.0);
			float y = (float) (this.getHeight() / 2.0f - bounds.getHeight() / 2.0);
			g2d.drawString(showMe, x, y);
		}
		
		// sync flushes the drawing to the display so animation does not lag on systems that buffer
		// it.
		Toolkit.getDefaultToolkit().sync();
	}
	
	/**
	 * Listen for key presses, but handle input on key release for handling continual key presses.
	 */
	private class myKeyAdapter extends KeyAdapter {
		
		@Override
		public void keyReleased(KeyEvent e) {
			int key = e.getKeyCode();
			if (key == KeyEvent.VK_PAGE_UP) {
				jukebox.incrementSong();
			} else if (key == KeyEvent.VK_PAGE_DOWN) {
				jukebox.decrementSong();
			} else if (key == KeyEvent.VK_F3) {
				showHitbox = !showHitbox;
				// Repaint on non-active board games that are drawing
				if (isGamePaused) {
					repaint();
				}
			} else if (key == KeyEvent.VK_F1 || key == KeyEvent.VK_H) {
				showHelpString = !showHelpString;
				// Set up here so we repaint right away if paused
				if (isGamePaused) {
					repaint();
				}
			} else if (key == KeyEvent.VK_F2) {
				showFPSString = !showFPSString;
				// Set up here so we repaint right away if paused
				if (isGamePaused) {
					repaint();
				}
			} else if (key == KeyEvent.VK_Q) {
				// Do quick-quit here.
				doRun = false;
			} else if (key == KeyEvent.VK_X) {
				// Under the board's lock, so no frame update uses the depth speeds before they are
				// refilled.
				synchronized (Board.this) {
					useStarsWithDepthAppearance = !useStarsWithDepthAppearance;
					if (useStarsWithDepthAppearance) {
						generate3DStarIncrements();
					}
				}
			} else {
				// Any other key release un-pauses the game.
				if (isGamePaused) {
					isGamePaused = false;
					return;
				}
				// Deal with Help Text
				if (showHelpString && key == KeyEvent.VK_ESCAPE) {
					showHelpString = false;
				}
				// Deal with Enter action
				else if (key == KeyEvent.VK_ENTER && !player.isAlive()) {
					resetBoard();
				}
				// Should be able to set the game to pause without it being active
				else if (key == KeyEvent.VK_PAUSE) {
					isGamePaused = true;
					// The repaint is needed to show the PAUSED overlay, because the loop stops
					// repainting.
					repaint();
				}
				// Stop the player's action for the released movement or weapon key.
				else if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_A) {
					player.stopAction(Player.ACTION_LEFT);
				} else if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_D) {
					player.stopAction(Player.ACTION_RIGHT);
				} else if (key == KeyEvent.VK_UP || key == KeyEvent.VK_W) {
					player.stopAction(Player.ACTION_UP);
				} else if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_S) {
					player.stopAction(Player.ACTION_DOWN);
				} else if (key == KeyEvent.VK_SPACE) {
					player.stopAction(Player.ACTION_FIRE);
				}
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			// Presses are ignored while paused, so no action starts until the game resumes.
			if (isGamePaused) {
				return;
			}
			int key = e.getKeyCode();
			if (key == KeyEvent.VK_LEFT || key == KeyEvent.VK_A) {
				player.startAction(Player.ACTION_LEFT);
			} else if (key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_D) {
				player.startAction(Player.ACTION_RIGHT);
			} else if (key == KeyEvent.VK_UP || key == KeyEvent.VK_W) {
				player.startAction(Player.ACTION_UP);
			} else if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_S) {
				player.startAction(Player.ACTION_DOWN);
			} else if (key == KeyEvent.VK_SPACE) {
				player.startAction(Player.ACTION_FIRE);
			}
		}
	}
	
	/**
	 * Run the game loop.
	 */
	public void run() {
		// run blocks until doRun turns false, so it needs its own thread. repaint() only schedules
		// painting on the Swing thread.
		player.setPositionCenter(this);
		try {
			jukebox = new JukeBox();
		} catch (MidiUnavailableException e2) {
			System.out.println("Could not initialize JukeBox MIDI system.");
			e2.printStackTrace();
			// Without MIDI the game never enters the loop.
			doRun = false;
			return;
		}
		jukebox.startMusic();
		while (doRun) {
			boolean doRepaint = false;
			long startTime = System.currentTimeMillis();
			try {
				if (!isGamePaused) {
					doRepaint = updateBoard();
					if (doRepaint) {
						repaint();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				doRun = false;
			}
			
			long endTime = System.currentTimeMillis();
			
			// This measures only the update, because painting happens on the Swing thread.
			int timeTaken = (int) (endTime - startTime);
			// Sleep for whatever remains of this game frame.
			int actualDelay = timePerFrameMS - timeTaken;
			if (actualDelay < 0) {
				actualDelay = 0;
			}
			try {
				// A delay of 0 is allowed and just yields.
				Thread.sleep(actualDelay);
			} catch (InterruptedException e) {
				System.out.println("Had an interruption.");
				// An interrupt while the game is still running ends the loop.
				if (doRun) {
					System.out.println("We were interrupted, but the game is still running. Exiting out.");
					e.printStackTrace();
					doRun = false;
				}
			}
			
			// The idea with re-setting timePerFrameMS is to offer consistent high-speed frames when feasible, but dilate the time
			//   when the game puts a lot of load on the CPU.
			int maxFrameDelay = 60;
			// Average the time to a small range (starting at 2).
			//   Also use timePerFrameMS as a factor explicitly to only go up to a set range per time unit
			int average = timeTaken;
			if (average < 0) {
				average = 0;
			}
			// newValue is at least 10, so after the first frame timePerFrameMS stays between 10
			// and 60.
			int newValue = average + 10;
			
			// Slower frames raise the frame time at once, while faster ones close half the gap per
			// frame. For example 60 drops to 35 and then 22 when timeTaken is 0.
			if (newValue < timePerFrameMS) {
				newValue = (newValue + timePerFrameMS) / 2;
			}
			timePerFrameMS = newValue;
			// The clamp keeps the game running at between 500 and about 16 updates per second.
			if (timePerFrameMS > maxFrameDelay) {
				timePerFrameMS = maxFrameDelay;
			} else if (timePerFrameMS < 2) {
				timePerFrameMS = 2;
			}
		}
		jukebox.stopMusic();
	}
	
}
