/*
 * Round-trips a play-only zip between two frames. An author frame sets up a three-stage puzzle
 * with images, a bonus image and a sound folder holding only start.au, then writes it with
 * outputZip. A player frame reads it with inputZip and must end up with the same field, lines,
 * times, images, bonus and sound. Saving the reached stage back into the zip makes the next load
 * start there. A non-zip file and a zip with too few stage images are both refused and leave the
 * player unchanged.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** プレイ専用ファイルの出力、読み込み、到達ステージの保存 */
public class STTZipIOTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestFrame author, player;
	
	@Before
	public void setUp() {
		author = new TestFrame();
		player = new TestFrame();
	}
	
	@After
	public void tearDown() {
		author.field.prepareStartStage();
		player.field.prepareStartStage();
		author.dispose();
		player.dispose();
	}
	
	@Test
	public void aPlayOnlyFilePlaysTheSamePuzzleFromItsReachedStage() throws Exception {
		//作者：画像、おまけ、効果音フォルダ（.auが1つだけ）のパズル
		File dir = tmp.newFolder("puzzle");
		STTFileIO io = author.fileIO;
		io.preStageImage = TestFrame.images(dir, "st", 3);
		io.prePremiumImage = TestFrame.image(new File(dir, "bonus.png"), Color.WHITE);
		File se = new File(dir, "se");
		se.mkdir();
		// start.au comes from the test resources; it is the only sound file in the folder.
		try (InputStream is = getClass().getResourceAsStream("se/start.au")) {
			Files.copy(is, new File(se, "start.au").toPath());
		}
		io.preSoundFolder = se;
		author.field.setFieldSize(24, 12, 16);
		author.field.setStageLine(3, new int[] {2, 4, 6});
		author.field.setImages(io.getStageImages(), io.getPremiumImage(), false);
		author.field.setSound(true, io.getSoundEffects(STTFileIO.ST_AU));
		author.field.setThreadTimer(new int[] {9, 8, 7}, 300);
		
		File zip = new File(tmp.getRoot(), "play.zip");
		// Writes the applied image, bonus and sound settings, not the pre* choices.
		io.zipIO.outputZip(zip, io.stageImage, io.premiumImage, io.soundFolder, io.soundType);
		try (ZipFile zf = new ZipFile(zip)) {
			for (String name : new String[] {"puzzle.txt", "stage0", "stage3", "premium", "se/start.au"})
				assertNotNull(name, zf.getEntry(name));
			// Sound files missing from the folder are not packed.
			assertNull(zf.getEntry("se/move.au"));
		}
		
		//プレイヤー
		assertTrue(player.fileIO.zipIO.inputZip(zip));
		STTPanel field = player.field;
		assertArrayEquals(new int[] {24, 12, 16}, field.getTabDataBlock());
		assertArrayEquals(new int[] {2, 4, 6}, field.getTabDataLineSpeed2()[0]);
		assertArrayEquals(new int[] {9, 8, 7}, field.getTabDataLineSpeed2()[1]);
		// Three stages come back as four images.
		assertEquals(4, field.stageImages.length);
		assertNotNull(field.premium);
		assertFalse(field.premiumError);
		assertTrue(field.getTabDataSound());
		assertNotNull(field.sound.clips[STTPanel.SE_MOVE]);
		assertEquals(0, field.current);
		assertEquals(4, player.fileIO.stageImage.length);
		assertNotNull(player.fileIO.soundFolder);
		
		//到達ステージを保存して開き直すとそこから
		field.setReach(2);
		player.fileIO.saveFile = zip;
		// Writes the reached stage into the same zip through the menu, which is why saveFile is
		// set first.
		player.menuItemReachZipSave.doClick();
		assertTrue(player.errors.isEmpty());
		// The reach is reset before loading, so the stage 2 checked after loading must come from
		// the zip.
		field.formatReach();
		assertTrue(player.fileIO.zipIO.inputZip(zip));
		assertEquals(2, field.current);
		assertTrue(player.menuItemStage[2].isSelected());
	}
	
	@Test
	public void aWrongFileIsRefusedAndChangesNothing() throws Exception {
		File txt = tmp.newFile("a.zip");
		// Plain text under a .zip name.
		Files.write(txt.toPath(), "not a zip".getBytes());
		assertFalse(player.fileIO.zipIO.inputZip(txt));
		
		//puzzle.txtはあるがステージ画像が足りない
		author.fileIO.stageImage = TestFrame.images(tmp.getRoot(), "st", 3);
		File zip = new File(tmp.getRoot(), "b.zip");
		// Only stage0 and no puzzle text settings are given, so the zip lacks the other stage
		// images.
		author.fileIO.zipIO.outputZip(zip, new File[] {author.fileIO.stageImage[0]}, null, null, 0);
		assertFalse(player.fileIO.zipIO.inputZip(zip));
		// The player keeps the three stages of its startup puzzle.
		assertEquals(3, player.field.getTabDataLineSpeed2()[0].length);
		assertNull(player.fileIO.stageImage);
	}
}
