package josh.gametest;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.Clip;

import org.jfree.svg.SVGGraphics2D;

/**
 * Drives a Board as GameTest does: a 1024x600 board, keys through its own key listener, frames
 * through its own update or its own loop, and what it keeps or paints read back.
 */
class GameDriver {
	final Board board = new Board();
	// Taken once: getKeyListeners locks the board, which AWT's own key dispatch does not.
	private final KeyListener[] keyListeners = board.getKeyListeners();
	private Thread loop;

	GameDriver() throws Exception {
		board.setSize(1024, 600);
		board.resetBoard();
	}

	void press(int keyCode) {
		for (KeyListener listener : keyListeners) {
			listener.keyPressed(key(KeyEvent.KEY_PRESSED, keyCode));
		}
	}

	void release(int keyCode) {
		for (KeyListener listener : keyListeners) {
			listener.keyReleased(key(KeyEvent.KEY_RELEASED, keyCode));
		}
	}

	void tap(int keyCode) {
		press(keyCode);
		release(keyCode);
	}

	private KeyEvent key(int id, int keyCode) {
		return new KeyEvent(board, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED);
	}

	/** Runs the board's own frame update; each frame is 2 ms of game time until the loop runs. */
	void frames(int count) throws Exception {
		Method updateBoard = Board.class.getDeclaredMethod("updateBoard");
		updateBoard.setAccessible(true);
		for (int i = 0; i < count; i++) {
			updateBoard.invoke(board);
		}
	}

	/** Starts Board.run() on a thread of its own, as GameTest.main runs it. */
	void startLoop() {
		loop = new Thread(board::run);
		loop.start();
		waitFor(() -> board.getBoardGameTimeMS() > 100);
	}

	/** Quits through the q key and waits for the loop to end. */
	boolean quit() throws InterruptedException {
		tap(KeyEvent.VK_Q);
		loop.join(5000);
		return !loop.isAlive();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** What the board paints, as SVG, so its text can be read. */
	String paint() {
		SVGGraphics2D graphics = new SVGGraphics2D(board.getWidth(), board.getHeight());
		board.paintComponent(graphics);
		return graphics.getSVGElement();
	}

	Player player() {
		return (Player) get(board, "player");
	}

	AsteroidSpawner spawner() {
		return (AsteroidSpawner) get(board, "asteroidSpawner");
	}

	/** Stops new asteroids from spawning, for jobs that a falling asteroid would disturb. */
	void noNewAsteroids() {
		set(spawner(), "lastSpawnTime", Long.MAX_VALUE);
	}

	/** Puts an asteroid of the given type over the ship, as a falling asteroid would reach it. */
	Asteroid asteroidOnShip(int type) throws Exception {
		Asteroid asteroid = new Asteroid(type);
		asteroid.setPositionCenter(player().getBounds2D(), true);
		asteroid.changeY = 0.01f;
		spawner().asteroids.add(asteroid);
		return asteroid;
	}

	/** The Clip that a sound last played on. */
	static Clip clip(Sound sound) {
		return (Clip) get(sound, "clip");
	}

	static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			field(owner, name).set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
