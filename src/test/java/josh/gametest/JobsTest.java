/*
 * Checks each visible job of the game, each test on a fresh GameDriver with a 1024 by 600 board,
 * so no test depends on another. Most tests step the board's own frame update by hand, where each
 * frame is 2 ms of game time, so timings become exact frame counts. The tests that need the music,
 * pause or the real clock start the loop thread instead, and they must end with quit so that the
 * thread and the sequencer stop. Results are read back through reflection on private fields and
 * from the SVG text the board paints.
 */
package josh.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

import org.junit.jupiter.api.Test;

/**
 * One test for each job of the game, driven through the Board's own keys and frames.
 */
class JobsTest {

	/**
	 * The clone keeps a snapshot of the star heights even if the board later writes into the same
	 * array, so a before and an after can be compared.
	 */
	private static float[] stars(GameDriver game) {
		return ((float[]) GameDriver.get(game.board, "starYPoints")).clone();
	}

	/**
	 * Reads a static field, which is why the class object itself is passed as the owner.
	 */
	private static Sequencer sequencer() {
		return (Sequencer) GameDriver.get(JukeBox.class, "midiPlayer");
	}

	/**
	 * Two reflective reads: the board's static jukebox, then that object's current song index.
	 */
	private static int currentSong() {
		return (int) GameDriver.get(GameDriver.get(Board.class, "jukebox"), "currentSong");
	}

	@Test
	void startScrollsStarsShowsTheHudAndPlaysTheFirstSong() throws Exception {
		GameDriver game = new GameDriver();
		game.startLoop();
		float[] starsBefore = stars(game);
		// Sleeps on the real clock, so the loop runs about 200 ms of frames for the stars to move.
		Thread.sleep(200);
		assertEquals(12, starsBefore.length);
		assertFalse(Arrays.equals(starsBefore, stars(game)));
		assertTrue(sequencer().isRunning());
		assertEquals(0, currentSong());
		String shown = game.paint();
		// Each text keeps its > or < so that it matches a whole text node; for example, a life
		// count of 30 would not pass as ">Lives: 3<".
		for (String text : new String[] {">Lives: 3<", ">Round Time: ", ">Top time: ", ">F1/h: Help<"}) {
			assertTrue(shown.contains(text), text);
		}
		assertTrue(game.quit());
	}

	@Test
	void arrowKeysMoveTheShipSlowlyForTheFirst100msAndStopAtTheEdge() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		float x = game.player().getX();
		game.press(KeyEvent.VK_RIGHT);
		// 49 frames are 98 ms, still in the slow phase, so the ship moves 49 × 0.3; after two more
		// frames the assertion expects 50 slow steps and one step of 1, the change at the 100 ms
		// mark.
		game.frames(49);
		assertEquals(x + 49 * 0.3f, game.player().getX(), 0.001);
		game.frames(2);
		assertEquals(x + 50 * 0.3f + 1, game.player().getX(), 0.001);
		// These frames are enough to reach the right edge, so the check is that the ship is held
		// within one pixel inside it and not past it.
		game.frames(600);
		float maxX = 1024 - game.player().getWidth();
		assertTrue(game.player().getX() <= maxX && game.player().getX() > maxX - 1, "stops at the right edge");
		game.release(KeyEvent.VK_RIGHT);
		x = game.player().getX();
		// With the key released, five frames must leave x unchanged, so no speed carries over.
		game.frames(5);
		assertEquals(x, game.player().getX());
	}

	@Test
	void spaceFiresAMissileAboveTheShipAtMostOnceASecond() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		game.press(KeyEvent.VK_SPACE);
		// The space key stays held from here on, so the later frame counts test the rate limit,
		// not repeated presses.
		game.frames(1);
		List<BoardElement> missiles = game.player().getFiredWeapons();
		assertEquals(1, missiles.size());
		BoardElement missile = missiles.get(0);
		Rectangle2D ship = game.player().getBounds2D();
		assertEquals(ship.getCenterX(), missile.getBounds2D().getCenterX(), 0.001);
		// The missile's bottom sits one pixel above the ship's top.
		assertEquals(ship.getY() - 1, missile.getY() + missile.getHeight(), 0.001);
		Sound launch = (Sound) GameDriver.get(missile, "onCreateAudio");
		assertTrue(GameDriver.clip(launch).isOpen(), "launch sound plays");
		// Frame 1 fires; 300 frames (600 ms) later the missile has left the top; after 501 frames
		// in all there is still no second missile, and frame 502 fires it.
		game.frames(300);
		assertTrue(missiles.isEmpty(), "gone past the top");
		game.frames(200);
		assertTrue(missiles.isEmpty(), "no second missile within a second");
		game.frames(1);
		assertEquals(1, missiles.size());
	}

	@Test
	void asteroidsOfTheTwoLargestSizesAppearAtTheTopDriftDownAndTurn() throws Exception {
		GameDriver game = new GameDriver();
		game.frames(1);
		List<Asteroid> asteroids = game.spawner().asteroids;
		// The first frame spawns an asteroid at once, its bottom at y = 1, just inside the top.
		assertEquals(1, asteroids.size());
		Asteroid asteroid = asteroids.get(0);
		assertTrue(asteroid.getWidth() == 121f || asteroid.getWidth() == 60.5f, "size 0 or 1");
		assertEquals(1f, asteroid.getY() + asteroid.getHeight(), 0.001);
		float y = asteroid.getY();
		game.frames(100);
		assertTrue(asteroid.getY() > y);
		assertNotEquals(0f, asteroid.getRotateDegrees());
		// The 700 frames after the first are 1400 ms, past the 1387 ms interval that the F2 test
		// shows for this board, so exactly one more has spawned.
		game.frames(600);
		assertEquals(2, asteroids.size(), "the next one comes after the spawn interval");
	}

	@Test
	void aMissileShrinksTheAsteroidItHitsWithAnExplosionAndTheSmallestVanishes() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		List<Asteroid> asteroids = game.spawner().asteroids;
		List<?> explosions = (List<?>) GameDriver.get(game.board, "explosions");
		Asteroid big = new Asteroid(0);
		big.setPositionAbove(game.player(), true);
		// The big asteroid starts 50 pixels above its place over the ship and barely falls, so the
		// missile reaches it before it reaches the ship.
		big.setXY(big.getX(), big.getY() - 50);
		big.changeY = 0.01f;
		asteroids.add(big);
		game.press(KeyEvent.VK_SPACE);
		// Steps until the first explosion, at most 200 frames, so the checks below see the state
		// on the frame of the hit.
		for (int frame = 0; frame < 200 && explosions.isEmpty(); frame++) {
			game.frames(1);
		}
		assertEquals(1, explosions.size());
		assertTrue(game.player().getFiredWeapons().isEmpty(), "missile gone");
		// Size 0, 121 wide, drops to size 1, 60.5 wide.
		assertEquals(60.5f, big.getWidth(), 0.001);
		Explosion explosion = (Explosion) explosions.get(0);
		assertEquals("/resources/explosion1.mp3", explosion.properties.getOnCreateAudioFilename());
		int firstFrame = explosion.spriteSheet.getSpriteSheetXOffset();
		game.frames(20);
		assertTrue(explosion.spriteSheet.getSpriteSheetXOffset() > firstFrame, "animates");
		game.frames(400);
		assertTrue(explosions.isEmpty(), "the animation ends");

		// The second part uses a size 3 asteroid, the smallest, 20 pixels above the ship with the
		// space key still held; it must be removed rather than shrunk.
		asteroids.clear();
		Asteroid smallest = new Asteroid(3);
		smallest.setPositionAbove(game.player(), true);
		smallest.setXY(smallest.getX(), smallest.getY() - 20);
		smallest.changeY = 0.01f;
		asteroids.add(smallest);
		game.frames(200);
		assertFalse(asteroids.contains(smallest));
	}

	@Test
	void aHitCostsALifeAndRespawnsTheShipAfterASecondSafeForTwo() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		Player ship = game.player();
		// The asteroid already overlaps the ship, so one frame is enough for the hit, and the
		// board puts a new Player in place with one life fewer.
		game.asteroidOnShip(0);
		game.frames(1);
		Player hit = game.player();
		assertNotSame(ship, hit);
		assertEquals(2, hit.livesLeft);
		List<?> explosions = (List<?>) GameDriver.get(game.board, "explosions");
		assertEquals("/resources/explosion2_ship.mp3", ((BoardElement) explosions.get(0)).properties.getOnCreateAudioFilename());
		// Clears the asteroid so it cannot hit the ship when the ship comes back.
		game.spawner().asteroids.clear();
		game.frames(1);
		assertTrue(game.paint().contains(">You were hit! Respawn in 1 seconds.<"));
		// After the 499 frames the ship is still removed; the next frame brings it back at the
		// centre of the 1024 by 600 board.
		game.frames(499);
		assertTrue(hit.remove, "still waiting at 1000 ms");
		game.frames(1);
		assertFalse(hit.remove);
		assertEquals(1024 / 2 - hit.getWidth() / 2, hit.getX(), 0.001);
		assertEquals(600 / 2 - hit.getHeight() / 2, hit.getY(), 0.001);
		assertTrue(hit.isInvulnerable() && hit.isInvulnerableBlinkOn());
		// A second asteroid tests the 2 s of safety: 75 frames (150 ms) turn the blink off, 1000
		// frames reach 2000 ms with the ship unchanged, and the hit lands on the second frame
		// after that.
		game.asteroidOnShip(0);
		game.frames(75);
		assertFalse(hit.isInvulnerableBlinkOn(), "blinks off after 150 ms");
		game.frames(925);
		assertSame(hit, game.player(), "safe for 2 s");
		assertTrue(hit.isInvulnerable());
		game.frames(1);
		assertSame(hit, game.player());
		game.frames(1);
		assertNotSame(hit, game.player(), "hit again once the 2 s are over");
	}

	@Test
	void losingTheLastLifeEndsTheGameAndEnterRespawns() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		// One life is left, and 600 frames (1200 ms) make the round time non-zero, so it can be
		// compared with the top time later.
		game.player().livesLeft = 1;
		game.frames(600);
		game.asteroidOnShip(0);
		game.frames(1);
		assertFalse(game.player().isAlive());
		String shown = game.paint();
		assertTrue(shown.contains(">GAME OVER<") && shown.contains(">Press Enter to respawn<"));
		int roundTime = (int) GameDriver.get(game.board, "roundTimeMS");
		game.frames(100);
		assertEquals(roundTime, (int) GameDriver.get(game.board, "roundTimeMS"), "round time stops");
		// Enter is tapped from another thread so that this thread can hold the board's lock
		// meanwhile; the join with a 200 ms limit returns while the tap is still blocked.
		Thread enter = new Thread(() -> game.tap(KeyEvent.VK_ENTER));
		synchronized (game.board) {
			// As while the game thread is inside a frame update.
			enter.start();
			enter.join(200);
			assertFalse(game.player().isAlive(), "Enter waits for the frame to end");
		}
		// Once the lock is released, the tap goes through and restarts the game.
		enter.join();
		assertEquals(3, game.player().livesLeft);
		assertTrue(game.spawner().asteroids.isEmpty());
		assertEquals(0, (int) GameDriver.get(game.board, "roundTimeMS"));
		assertEquals(roundTime, (int) GameDriver.get(game.board, "topBoardGameTimeMS"), "top time kept");
	}

	@Test
	void f1OrHShowsTheHelpAndEscHidesIt() throws Exception {
		GameDriver game = new GameDriver();
		// F1 opens the help and Esc closes it, while H toggles it both ways; ">q: Quit<" marks the
		// help text.
		game.tap(KeyEvent.VK_F1);
		assertTrue(game.paint().contains(">q: Quit<"));
		game.tap(KeyEvent.VK_ESCAPE);
		assertFalse(game.paint().contains(">q: Quit<"));
		game.tap(KeyEvent.VK_H);
		assertTrue(game.paint().contains(">q: Quit<"));
		game.tap(KeyEvent.VK_H);
		assertFalse(game.paint().contains(">q: Quit<"));
	}

	@Test
	void f2TogglesTheDebugInfo() throws Exception {
		GameDriver game = new GameDriver();
		game.tap(KeyEvent.VK_F2);
		String shown = game.paint();
		// Without the loop a frame is a fixed 2 ms, which gives 500 frames per second; 1387 fits
		// the area rule in RulesTest, with 1500 scaled by 568512/614400 and rounded down.
		assertTrue(shown.contains(">Time(ms)/game frame: 2<"));
		assertTrue(shown.contains(">Game (not screen) FPS: 500<"));
		assertTrue(shown.contains(">Asteroid Spawn Interval(ms): 1387<"));
		game.tap(KeyEvent.VK_F2);
		assertFalse(game.paint().contains("FPS"));
	}

	@Test
	void f3TogglesTheHitboxOutlines() throws Exception {
		GameDriver game = new GameDriver();
		// One frame first, so that an asteroid exists to be outlined.
		game.frames(1);
		game.tap(KeyEvent.VK_F3);
		String shown = game.paint();
		// The ship and the first asteroid, each with its hitbox and its bounds drawn in red.
		assertEquals(2, shown.split("<path d=", -1).length - 1);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// match count even for a match at the very end.
		assertEquals(4, shown.split("stroke:rgb\\(255,0,0\\)", -1).length - 1);
		game.tap(KeyEvent.VK_F3);
		shown = game.paint();
		assertFalse(shown.contains("<path d=") || shown.contains("rgb(255,0,0)"));
	}

	@Test
	void pauseFreezesEverythingUntilAnotherKey() throws Exception {
		GameDriver game = new GameDriver();
		game.startLoop();
		game.tap(KeyEvent.VK_PAUSE);
		// The sleep lets the loop take in the pause before the time is sampled.
		Thread.sleep(50);
		long time = game.board.getBoardGameTimeMS();
		float[] stars = stars(game);
		game.press(KeyEvent.VK_RIGHT);
		Thread.sleep(200);
		assertEquals(time, game.board.getBoardGameTimeMS());
		assertTrue(Arrays.equals(stars, stars(game)));
		// changeX staying 0 shows that the right arrow press was not acted on.
		assertEquals(0f, game.player().changeX, "keys pressed while paused start nothing");
		assertTrue(game.paint().contains(">PAUSED<"));
		// Enter, a key other than pause, resumes the game; the time moving past its paused value
		// shows the loop runs again.
		game.tap(KeyEvent.VK_ENTER);
		GameDriver.waitFor(() -> game.board.getBoardGameTimeMS() > time);
		assertFalse(game.paint().contains(">PAUSED<"));
		assertTrue(game.quit());
	}

	@Test
	void pageUpAndDownChangeTheSongWrappingAroundAndASongsEndStartsTheNext() throws Exception {
		GameDriver game = new GameDriver();
		game.startLoop();
		// Song indexes wrap at both ends: up from 0 to 1, down twice to 0 and then 3, and up from
		// 3 back to 0.
		game.tap(KeyEvent.VK_PAGE_UP);
		assertEquals(1, currentSong());
		game.tap(KeyEvent.VK_PAGE_DOWN);
		game.tap(KeyEvent.VK_PAGE_DOWN);
		assertEquals(3, currentSong());
		game.tap(KeyEvent.VK_PAGE_UP);
		assertEquals(0, currentSong());
		assertTrue(sequencer().isRunning());
		Sequence song = sequencer().getSequence();
		// Waits, within waitFor's 10 s limit, for song 0 to end by itself and for the next song to
		// be loaded and playing.
		GameDriver.waitFor(() -> currentSong() == 1);
		GameDriver.waitFor(() -> sequencer().getSequence() != song && sequencer().isRunning());
		assertTrue(game.quit());
	}

	@Test
	void xSwitchesStarsBetweenOneSpeedAndVariedSpeeds() throws Exception {
		GameDriver game = new GameDriver();
		game.frames(1);
		game.tap(KeyEvent.VK_X);
		List<Float> speeds = starSpeeds(game);
		assertTrue(speeds.stream().allMatch(speed -> Math.abs(speed - 0.5f) < 0.0001), speeds.toString());
		game.tap(KeyEvent.VK_X);
		speeds = starSpeeds(game);
		assertTrue(speeds.stream().allMatch(speed -> speed >= 0.3f && speed < 0.75f), speeds.toString());
		assertTrue(speeds.stream().distinct().count() > 1, speeds.toString());
	}

	/** How far each star moves in one frame, leaving out those that wrap to the top. */
	private static List<Float> starSpeeds(GameDriver game) throws Exception {
		float[] before = stars(game);
		game.frames(1);
		float[] after = stars(game);
		List<Float> speeds = new ArrayList<Float>();
		// A star that wrapped has a smaller height after than before, so its difference is not its
		// speed and it is skipped.
		for (int i = 0; i < before.length; i++) {
			if (after[i] >= before[i]) {
				speeds.add(after[i] - before[i]);
			}
		}
		return speeds;
	}

	@Test
	void qEndsTheLoopAndStopsTheMusic() throws Exception {
		GameDriver game = new GameDriver();
		game.startLoop();
		// The sequencer is read before quitting, so the closed check is on the object the game was
		// using.
		Sequencer sequencer = sequencer();
		assertTrue(game.quit());
		assertFalse(sequencer.isOpen());
	}

	@Test
	void resizingScalesTheStarsAndPutsAShipLeftOutsideBackInTheCentre() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		// Doubling the width and height raises the star count from 12 to 51 after a frame.
		game.board.setSize(2048, 1200);
		game.frames(1);
		assertEquals(51, stars(game).length);
		Player ship = game.player();
		ship.setXY(1500, 300);
		game.board.setSize(1800, 600);
		// invokeAndWait with an empty task returns only after the events already queued, among
		// them those from setSize, have been handled on the event thread.
		EventQueue.invokeAndWait(() -> {});
		// 1500 is inside the 1800-wide board, so the ship stays there; on the 1024-wide board it
		// is outside and is centred.
		assertEquals(1500f, ship.getX(), "still on the board");
		game.board.setSize(1024, 600);
		EventQueue.invokeAndWait(() -> {});
		assertEquals(1024 / 2 - ship.getWidth() / 2, ship.getX(), 0.001);
		game.frames(1);
		assertEquals(12, stars(game).length);
	}
}
