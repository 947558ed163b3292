/*
 * Checks the single rules beneath the jobs: the ship's movement limits, the spawn interval
 * formula, asteroid shrinking and removal, sprite sheet timing and sound playback. Where exact
 * values matter, times are set straight into the board's game clock rather than stepped frame by
 * frame.
 */
package josh.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on.
 */
class RulesTest {

	@Test
	void theShipStopsAtEveryEdgeAndOppositeKeysCancel() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		Player ship = game.player();
		float x = ship.getX();
		// Left and D pressed together must leave x unchanged over ten frames, so opposite
		// directions cancel.
		game.press(KeyEvent.VK_LEFT);
		game.press(KeyEvent.VK_D);
		game.frames(10);
		assertEquals(x, ship.getX());
		game.release(KeyEvent.VK_D);
		// With D released, left and W drive the ship into the top-left corner, and 600 frames hold
		// it there.
		game.press(KeyEvent.VK_W);
		game.frames(600);
		assertTrue(ship.getX() >= 0 && ship.getX() < 1, "left edge");
		assertTrue(ship.getY() >= 0 && ship.getY() < 1, "top edge");
		game.release(KeyEvent.VK_W);
		game.press(KeyEvent.VK_S);
		game.frames(600);
		float maxY = 600 - ship.getHeight();
		assertTrue(ship.getY() <= maxY && ship.getY() > maxY - 1, "bottom edge");
	}

	@Test
	void spawnIntervalShortensEveryTenSecondsToAFloorAndOnBiggerBoards() throws Exception {
		GameDriver game = new GameDriver();
		AsteroidSpawner spawner = game.spawner();
		// An area of 568512, the base area.
		game.board.setSize(1008, 564);
		// Each pair is a game time and its expected interval: 200 ms less for each full 10 s, so
		// 59999 ms (five steps) gives 500, and 60000 ms gives the 300 floor, which still holds at
		// 120000 ms.
		int[][] timeAndInterval = {{0, 1500}, {9999, 1500}, {10000, 1300}, {59999, 500}, {60000, 300}, {120000, 300}};
		for (int[] pair : timeAndInterval) {
			GameDriver.set(game.board, "boardGameTimeMS", (long) pair[0]);
			assertEquals(pair[1], spawner.getSpawnInterval(game.board), "at " + pair[0] + " ms");
		}
		game.tap(KeyEvent.VK_PAUSE);
		// While paused the interval is 1500, even though the clock still reads 120000 ms.
		assertEquals(1500, spawner.getSpawnInterval(game.board), "an inactive board spawns slowly");
		game.tap(KeyEvent.VK_ENTER);
		// Twice each side is four times the area, which divides the floor interval by four.
		game.board.setSize(2016, 1128);
		assertEquals(300 / 4, spawner.getSpawnInterval(game.board), "four times the area");
	}

	@Test
	void anAsteroidShrinksInPlaceOneSizeAHitUntilTheSmallestIsRemoved() throws Exception {
		Asteroid asteroid = new Asteroid(0);
		asteroid.setXY(100, 50);
		// Each hit halves the width, starting from 121, and keeps x and y; the fourth hit, on the
		// smallest size, removes the asteroid.
		for (float width : new float[] {60.5f, 30.25f, 15.125f}) {
			asteroid.explode();
			assertEquals(width, asteroid.getWidth());
			assertEquals(100f, asteroid.getX());
			assertEquals(50f, asteroid.getY());
			assertFalse(asteroid.remove);
		}
		asteroid.explode();
		assertTrue(asteroid.remove);
	}

	@Test
	void anAsteroidIsDroppedOnceItFallsPastTheBottom() throws Exception {
		GameDriver game = new GameDriver();
		game.noNewAsteroids();
		Asteroid asteroid = new Asteroid(1);
		asteroid.setXY(10, 599);
		asteroid.changeY = 0.5f;
		game.spawner().asteroids.add(asteroid);
		game.frames(2);
		assertTrue(game.spawner().asteroids.contains(asteroid));
		game.frames(2);
		assertFalse(game.spawner().asteroids.contains(asteroid));
	}

	@Test
	void aSpriteSheetStepsOneColumnPerIntervalAndEndsAfterTheLast() throws Exception {
		GameDriver game = new GameDriver();
		// The sheet has 47 columns of 92 pixels and a 10 ms interval.
		SpriteSheet sheet = new SpriteSheet(92, 109, 10, new BufferedImage(92 * 47, 109, BufferedImage.TYPE_INT_ARGB));
		GameDriver.set(game.board, "boardGameTimeMS", 5L);
		assertTrue(sheet.update(game.board));
		assertEquals(92, sheet.getSpriteSheetXOffset());
		// 15 ms is only 10 ms after the last step, so no step is taken; from 16 ms on, each update
		// is 11 ms after the one before and steps one column.
		GameDriver.set(game.board, "boardGameTimeMS", 15L);
		assertFalse(sheet.update(game.board));
		long time = 16;
		for (int column = 2; column <= 46; column++, time += 11) {
			GameDriver.set(game.board, "boardGameTimeMS", time);
			assertTrue(sheet.update(game.board));
			assertEquals(92 * column, sheet.getSpriteSheetXOffset());
		}
		assertFalse(sheet.remove);
		// After the loop the time is 11 ms past column 46, so this update would step past the last
		// column and removes the sheet instead.
		GameDriver.set(game.board, "boardGameTimeMS", time);
		sheet.update(game.board);
		assertTrue(sheet.remove, "ends with no blank column after the last");
	}

	@Test
	void soundsPlayAtOnceAndGiveTheirLineBackWhenStoppedOrDone() throws InterruptedException {
		Sound.preload("/resources/gameover.mp3");
		Sound first = new Sound("/resources/gameover.mp3");
		Sound second = new Sound("/resources/gameover.mp3");
		first.play();
		second.play();
		// Each play gets a Clip of its own, so the two sounds overlap.
		assertNotSame(GameDriver.clip(first), GameDriver.clip(second));
		GameDriver.waitFor(() -> GameDriver.clip(first).isRunning() && GameDriver.clip(second).isRunning());
		first.stop();
		Thread.sleep(200);
		// 200 ms after stop, the first clip is closed and its line given back, while the second
		// keeps playing and closes once it ends.
		assertFalse(GameDriver.clip(first).isOpen(), "stopped");
		assertTrue(GameDriver.clip(second).isOpen(), "the other plays on");
		GameDriver.waitFor(() -> !GameDriver.clip(second).isOpen());
	}

	@Test
	void aSoundThatCannotBeFoundFails() {
		RuntimeException failure = assertThrows(RuntimeException.class, () -> Sound.preload("/resources/missing.mp3"));
		// The message must name the missing file exactly as it was passed.
		assertEquals("Could not find the sound: /resources/missing.mp3", failure.getMessage());
	}
}
