/*
 * Plays the startup puzzle through TestFrame's menus and synthetic key presses. Each test writes
 * the panel's cells and current piece directly to set up a case: full rows and a stage clear,
 * stage choice and timer period, game over and retry, the bonus after the last stage, debug keys,
 * image errors, block transparency and fitting the frame. tearDown calls prepareStartStage before
 * dispose, so no test leaves a running game behind.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** 起動時のパズルをフレームのメニューとキーで遊ぶ */
public class STTPanelTest {
	TestFrame frame;
	STTPanel field;
	
	@Before
	public void setUp() {
		frame = new TestFrame();
		field = frame.field;
	}
	
	@After
	public void tearDown() {
		field.prepareStartStage();
		frame.dispose();
	}
	
	/** 下からrows行を右端だけ空けて埋め、縦のIをそこへSpaceで落とす */
	private void dropIntoRows(int rows) {
		// Leaves column width-1 empty in each filled row, so the dropped piece is the only thing
		// that can complete them.
		for (int y = field.height - rows; y < field.height; y++)
			for (int x = 0; x < field.width - 1; x++)
				field.cells[y][x] = 3;
		// Offsets -1..2 on y make a vertical four-cell piece. At column width-1 and y 1 it fills
		// up to four rows of the gap; with rows 1 only the bottom row is completed.
		field.piece = new int[][] {{0, -1}, {0, 0}, {0, 1}, {0, 2}};
		field.pieceType = 0;
		field.pieceX = field.width - 1;
		field.pieceY = 1;
		TestFrame.press(field, KeyEvent.VK_SPACE);
	}
	
	@Test
	public void fullRowsVanishAndClearTheStageUpToTheReach() {
		frame.menuItemReachLimit.doClick();
		// With the reach limit on, unreached stage 1 cannot be picked.
		assertFalse(frame.menuItemStage[1].isEnabled());
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.PLAY, field.state);
		
		// Marks a cell one row above the four to be cleared, so the shift after the clear can be
		// checked.
		field.cells[field.height - 5][0] = 7;
		dropIntoRows(4);
		assertEquals(4, field.erased);
		assertEquals("上の段が下がる", 7, field.cells[field.height - 1][0]);
		assertEquals(0, field.cells[field.height - 1][1]);
		// Four rows are not enough to end stage 0.
		assertEquals(STTPanel.PLAY, field.state);
		
		dropIntoRows(1);
		// A fifth cleared row ends stage 0 and raises the reach to 1, which enables only stage 1's
		// menu item.
		assertEquals(STTPanel.CLEAR, field.state);
		assertEquals(1, field.getReach());
		assertTrue(frame.menuItemStage[1].isEnabled());
		assertFalse(frame.menuItemStage[2].isEnabled());
		
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(1, field.current);
		assertTrue(frame.menuItemStage[1].isSelected());
		assertEquals(STTPanel.PLAY, field.state);
		// Starting the next stage resets the cleared-row count.
		assertEquals(0, field.erased);
	}
	
	@Test
	public void stageMenuPicksAStageThatFallsAtItsOwnPeriod() {
		field.setThreadTimer(new int[] {2, 7, 3}, 100);
		// Five stages show menu items 0 to 4. Dropping back to three hides item 3 again.
		field.setStageLine(5, new int[] {1, 2, 3, 4, 5});
		assertTrue(frame.menuItemStage[4].isVisible());
		assertFalse(frame.menuItemStage[5].isVisible());
		field.setStageLine(3, new int[] {5, 10, 15});
		assertFalse(frame.menuItemStage[3].isVisible());
		
		frame.menuItemStage[1].doClick();
		assertEquals(1, field.current);
		assertEquals(STTPanel.READY, field.state);
		TestFrame.press(field, KeyEvent.VK_ENTER);
		// Stage 1 waits 7 units of 100, giving a 700 ms delay; stage 0 later gives 2 × 100 = 200.
		assertEquals(700, field.timer.getDelay());
		assertTrue(field.timer.isRunning());
		
		frame.menuItemStage[0].doClick();
		assertFalse("ポーズして選び直す", field.timer.isRunning());
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(200, field.timer.getDelay());
	}
	
	@Test
	public void aPieceThatCannotEnterEndsTheGameAndEnterRetries() {
		// Filling the top row leaves no room for a new piece, so starting play ends the game at
		// once.
		for (int x = 0; x < field.width; x++)
			field.cells[0][x] = 1;
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.GAMEOVER, field.state);
		assertFalse(field.timer.isRunning());
		
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.PLAY, field.state);
		assertEquals(0, field.current);
		// The retry starts stage 0 again with an emptied field.
		assertEquals(0, field.cells[0][0]);
	}
	
	@Test
	public void afterTheLastStageComeTheBonusThenTheFirstStage() {
		frame.menuItemDebugOn.doClick();
		assertTrue(frame.menuItemDebugLastStage.isEnabled());
		frame.menuItemDebugLastStage.doClick();
		// The startup puzzle's last stage is index 2.
		assertEquals(2, field.current);
		TestFrame.press(field, KeyEvent.VK_ENTER);
		frame.menuItemDebugIncrease.doClick();
		// After the debug increase a single row ends the stage.
		dropIntoRows(1);
		assertEquals(STTPanel.CLEAR, field.state);
		
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.PREMIUM, field.state);
		// After the bonus screen, play returns to stage 0 and waits in READY.
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.READY, field.state);
		assertEquals(0, field.current);
	}
	
	@Test
	public void debugKeysWorkOnlyInDebugMode() {
		field.cells[field.height - 1][0] = 1;
		TestFrame.press(field, KeyEvent.VK_E);
		TestFrame.press(field, KeyEvent.VK_I);
		assertEquals(1, field.cells[field.height - 1][0]);
		assertEquals(0, field.erased);
		
		frame.menuItemDebugOn.doClick();
		TestFrame.press(field, KeyEvent.VK_E);
		TestFrame.press(field, KeyEvent.VK_I);
		assertEquals(0, field.cells[field.height - 1][0]);
		// With debug mode on, the same keys empty the bottom cell and count four erased rows.
		assertEquals(4, field.erased);
		
		frame.menuItemDebugOff.doClick();
		assertFalse(frame.menuItemDebugErase.isEnabled());
	}
	
	@Test
	public void imageErrorStopsThePlayAndTheSaveMenus() {
		// A null stage image set is the image error; saving, web output and starting play are all
		// refused.
		field.setImages(null, null, false);
		assertFalse(frame.menuItemSave.isEnabled());
		assertFalse(frame.menuItemOutWeb.isEnabled());
		TestFrame.press(field, KeyEvent.VK_ENTER);
		assertEquals(STTPanel.READY, field.state);
	}
	
	@Test
	public void transparencyShowsTheNextPictureThroughTheBlocks() {
		// The size is set by hand because the panel is never shown. Pixel (15, 435) lies inside
		// the cell at column 0, row 14 when the 300 by 450 panel uses 30-pixel blocks.
		field.setSize(300, 450);
		field.cells[14][0] = 5;
		frame.menuItemBlock3.doClick();
		assertEquals(Color.RED.getRGB(), pixel(15, 435));
		frame.menuItemBlock0.doClick();
		// Block setting 0 lets the picture behind show, compared within 6 per channel.
		Color c = new Color(pixel(15, 435));
		// pict1.jpg は #80c0ff
		assertEquals(0x80, c.getRed(), 6);
		assertEquals(0xc0, c.getGreen(), 6);
		assertEquals(0xff, c.getBlue(), 6);
	}
	
	private int pixel(int x, int y) {
		BufferedImage img = new BufferedImage(300, 450, BufferedImage.TYPE_INT_RGB);
		// Paints into a fresh 300 by 450 RGB image so pixels can be read without a screen.
		field.paint(img.getGraphics());
		return img.getRGB(x, y);
	}
	
	@Test
	public void fitFrameSizeRemovesTheEmptyBorder() {
		frame.fitFrameSize(false);
		// validate lays out the frame before the panel's size difference is measured.
		frame.validate();
		assertTrue(field.getSizeDifference().width > 0);
		frame.menuItemFitSize.doClick();
		frame.validate();
		assertEquals(new Dimension(0, 0), field.getSizeDifference());
	}
}
