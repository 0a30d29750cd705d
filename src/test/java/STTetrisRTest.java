/*
 * Checks how the applet reads its page parameters and the calls a page script makes. The two
 * parsing helpers are tested directly for defaults, clamps and padding. init then runs through
 * TestFrame.applet with a small parameter map and a temporary code base. The test checks the
 * defaults it picks, the premium image error, sound off, transparency and debug. It then picks
 * stages with and without the reach limit, and finally shows that one missing stage image turns
 * into an image error.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** アプレットのパラメータの読み方と、tetris.jsから呼ばれる操作 */
public class STTetrisRTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void getParamIntGivesDefaultsAndBounds() {
		// A null parameter and a non-number both fall back to the default.
		assertEquals(30, STTetrisR.getParamInt(null, 30, 20, -1));
		assertEquals(30, STTetrisR.getParamInt("3a", 30, 20, -1));
		// 5 is below the minimum of 20, so it is raised to 20.
		assertEquals(20, STTetrisR.getParamInt("5", 30, 20, -1));
		assertEquals(500, STTetrisR.getParamInt("500", 30, 20, -1));
		assertEquals(9, STTetrisR.getParamInt("12", 1, 1, 9));
	}
	
	@Test
	public void getParamIntArrangeFillsMissingValues() {
		assertArrayEquals(new int[] {15, 15}, STTetrisR.getParamIntArrange(null, 2, 15, 1, 99, false));
		// 120 is capped at 99, and without fill the two missing slots get the default 15.
		assertArrayEquals(new int[] {3, 99, 15, 15}, STTetrisR.getParamIntArrange("3,120", 4, 15, 1, 99, false));
		// x takes the default 5 even with fill; the last slot repeats 7.
		assertArrayEquals(new int[] {3, 5, 7, 7}, STTetrisR.getParamIntArrange("3,x,7", 4, 5, 1, -1, true));
		assertArrayEquals(new int[] {5}, STTetrisR.getParamIntArrange(null, 1, 5, 1, -1, true));
	}
	
	@Test
	public void initReadsTheParamsAndTheScriptChoosesStages() throws Exception {
		// st0 to st2 under img match filename "img/st" with extension png for two stages.
		TestFrame.images(tmp.newFolder("img"), "st", 2);
		Map<String, String> param = new HashMap<String, String>();
		param.put("stagenumber", "2");
		param.put("filename", "img/st");
		param.put("fileextension", "png");
		// none.png is never created, so the premium image fails to load.
		param.put("premiumfile", "none.png");
		param.put("sound", "off");
		param.put("blockthrough", "3");
		param.put("debug", "on");
		STTPanel field = TestFrame.applet(new STTetrisR(), param, tmp.getRoot()).field;
		assertArrayEquals(new int[] {30, 10, 15}, field.getTabDataBlock());
		assertArrayEquals(new int[] {15, 15}, field.getTabDataLineSpeed2()[0]);
		assertArrayEquals(new int[] {5, 5}, field.getTabDataLineSpeed2()[1]);
		// Unset waiting and unit times give 5 per stage and 200.
		assertEquals(200, field.getTabDataLineSpeed());
		assertEquals(3, field.stageImages.length);
		assertTrue(field.premiumError);
		assertFalse(field.getTabDataSound());
		assertEquals(3, field.alpha);
		assertTrue(field.debug);
		
		// The applet passed itself to STTPanel, so the panel's listener is the applet.
		STTetrisR applet = (STTetrisR) field.listener;
		applet.choiceStage(1, false);
		assertEquals("未到達のステージは選べない", 0, field.current);
		applet.choiceStage(1, true);
		assertEquals(1, field.current);
		applet.setReach(1);
		// After setReach(1), stages 0 and 1 are both within reach.
		applet.choiceStage(0, false);
		assertEquals(0, field.current);
		applet.choiceStage(1, false);
		assertEquals(1, field.current);
		assertEquals(1, applet.getReach());
		
		//画像が1枚欠けたら画像エラー
		param.put("stagenumber", "3");
		// Three stages need st3.png, which does not exist, so the whole image set is dropped.
		assertNull(TestFrame.applet(new STTetrisR(), param, tmp.getRoot()).field.stageImages);
	}
}
