/*
 * Opens a 1024 by 600 window holding the board, then runs the board on the main thread; the
 * program exits once run returns or throws, after printing any exception.
 */
package josh.gametest;

import javax.swing.JFrame;

public class GameTest extends JFrame {
	private static final long serialVersionUID = 1L;
	private Board board = new Board();
	GameTest() throws Exception {
		this.add(this.board);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setSize(1024,600);
		this.setLocationRelativeTo(null); // center on screen
		this.setTitle("Demo Game Test");

		this.setResizable(true);
		this.setVisible(true);
	}

	public static void main(String[] args) {
		try {
			GameTest gametest = new GameTest();
			gametest.board.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
