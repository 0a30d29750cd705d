/*
 * Checks the settings file through the frame's save menu and the private setSaveString loader. The
 * startup puzzle refuses saving and output. A failed write keeps the unsaved state, and a
 * successful save writes S_END lines with known rows. Those lines reload into a second frame with
 * the same stages, times, unit, images and sound. An unreadable bonus image, a missing stage image
 * and a short file each give the expected result.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 設定ファイルの保存と読み込み */
public class STTFileIOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestFrame frame;
	
	@Before
	public void setUp() {
		frame = new TestFrame();
	}
	
	@After
	public void tearDown() {
		frame.dispose();
	}
	
	/** 開くで選んだ設定ファイルの中身を反映する */
	private boolean setSaveString(TestFrame f, List<String> lines) throws Exception {
		// setSaveString is private, so it is reached by reflection.
		Method m = STTFileIO.class.getDeclaredMethod("setSaveString", String[].class);
		m.setAccessible(true);
		// Casting the array to Object passes it as the single String[] argument instead of
		// spreading it across varargs.
		return (Boolean) m.invoke(f.fileIO, (Object) lines.toArray(new String[0]));
	}
	
	@Test
	public void theStartupPuzzleCannotBeSavedOrOutput() {
		frame.menuItemSave.doClick();
		frame.menuItemOutDist.doClick();
		// Both refusals are recorded in click order.
		assertEquals(Arrays.asList("起動時のゲームはセーブできません", "起動時のゲームは出力できません"), frame.errors);
	}
	
	@Test
	public void aSavedFileOpensAsTheSamePuzzle() throws Exception {
		frame.fileIO.preStageImage = TestFrame.images(tmp.getRoot(), "st", 2);
		frame.field.setStageLine(2, new int[] {4, 6});
		frame.field.setImages(frame.fileIO.getStageImages(), null, false);
		frame.field.setThreadTimer(new int[] {3, 1}, 250);
		frame.fileIO.changePuzzle(false);
		//書き込みに失敗したら知らせ、変更ありのまま
		frame.fileIO.saveFile = new File("/dev/full");
		// On Linux-like systems every write to /dev/full fails for lack of space, which drives the
		// write-failure path.
		frame.menuItemSave.doClick();
		assertEquals(Arrays.asList("ファイル書き込みに失敗しました"), frame.errors);
		assertTrue(frame.fileIO.needSave());
		File file = new File(tmp.getRoot(), "p.txt");
		frame.fileIO.saveFile = file;
		frame.menuItemSave.doClick();
		assertFalse(frame.fileIO.needSave());
		assertTrue(frame.getTitle().startsWith("p.txt"));
		List<String> lines = Files.readAllLines(file.toPath());
		// The saved file has exactly S_END lines, one per row constant.
		assertEquals(STTFileIO.S_END, lines.size());
		assertEquals("4,6", lines.get(STTFileIO.S_LINE));
		assertEquals(STTFileIO.DEFAULT, lines.get(STTFileIO.S_SOUND));
		
		TestFrame other = new TestFrame();
		assertTrue(setSaveString(other, lines));
		assertArrayEquals(new int[] {4, 6}, other.field.getTabDataLineSpeed2()[0]);
		assertArrayEquals(new int[] {3, 1}, other.field.getTabDataLineSpeed2()[1]);
		assertEquals(250, other.field.getTabDataLineSpeed());
		// Two stages reload as three images.
		assertEquals(3, other.field.stageImages.length);
		assertTrue(other.field.getTabDataSound());
		assertNull(other.fileIO.premiumImage);
		
		//ロードできないおまけ画像と欠けたステージ画像はエラーを示して画像エラーに、行数違いは受け付けない
		lines.set(STTFileIO.S_PREMIUM, new File(tmp.getRoot(), "none.png").getPath());
		// An unloadable bonus image is still accepted; it only sets premiumError and records a
		// message.
		assertTrue(setSaveString(other, lines));
		assertTrue(other.field.premiumError);
		new File(tmp.getRoot(), "st2.png").delete();
		// This load reports the missing stage image and, because the premium row still names
		// none.png, the bonus error again, which gives the three-message list below.
		assertTrue(setSaveString(other, lines));
		assertNull(other.field.stageImages);
		assertEquals(Arrays.asList("おまけ画像をロードできませんでした", "見つからない画像があります", "おまけ画像をロードできませんでした"),
				other.errors);
		// Ten lines are fewer than S_END, so the whole content is refused.
		assertFalse(setSaveString(other, lines.subList(0, 10)));
		other.dispose();
	}
}
