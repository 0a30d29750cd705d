/*
 * Drives the puzzle dialog's OK button without showing the dialog. The first test leaves stage
 * images, the bonus image or the sound folder unchosen in turn; each press records its own message
 * and nothing is applied. The second test fills in a two-stage puzzle with sound off, applies it
 * and checks the panel, title, save state and save rows. It then reopens the dialog on the current
 * puzzle and checks that it shows the same values and can be applied again without errors.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** パズル設定ダイアログの決定（ダイアログは表示せずボタンを押す） */
public class STTPuzzleDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TestFrame frame;
	STTPuzzleDialog dialog;
	
	@Before
	public void setUp() {
		frame = new TestFrame();
		dialog = frame.puzzleDialog;
	}
	
	@After
	public void tearDown() {
		frame.field.prepareStartStage();
		frame.dispose();
	}
	
	@Test
	public void decideShowsEachMissingChoiceAndKeepsThePuzzle() throws Exception {
		dialog.formatDialogData();
		dialog.buttonOk.doClick();
		assertEquals(Arrays.asList("ステージ画像が足りません"), frame.errors);
		
		//選んだつもりの画像（1枚足りない）
		frame.fileIO.preStageImage = TestFrame.images(tmp.getRoot(), "st", 3);
		// Index 3 is deleted and preStageImageNotExist is set, so the choice counts as missing an
		// image and gives the same message again.
		frame.fileIO.preStageImage[3].delete();
		frame.fileIO.preStageImageNotExist = true;
		dialog.buttonOk.doClick();
		frame.fileIO.preStageImage = TestFrame.images(tmp.getRoot(), "st", 3);
		frame.fileIO.preStageImageNotExist = false;
		// Valid images again, so this press fails only on the unchosen bonus image, and the next
		// only on the sound folder.
		dialog.checkPremium.setSelected(true);
		dialog.buttonOk.doClick();
		dialog.checkPremium.setSelected(false);
		dialog.radioSoundFolder.setSelected(true);
		dialog.buttonOk.doClick();
		assertEquals(Arrays.asList("ステージ画像が足りません", "ステージ画像が足りません",
				"おまけ画像が未指定です", "効果音格納フォルダが未指定です"), frame.errors);
		assertFalse(frame.fileIO.needSave());
		// No applied image set means none of the four presses changed the puzzle.
		assertNull(frame.fileIO.stageImage);
	}
	
	@Test
	public void decideAppliesANewPuzzle() throws Exception {
		frame.fileIO.saveFile = new File(tmp.getRoot(), "old.txt");
		dialog.formatDialogData();
		frame.fileIO.preStageImage = TestFrame.images(tmp.getRoot(), "st", 2);
		// Index 1 means two stages, matching the three images that are applied below.
		dialog.comboStage.setSelectedIndex(1);
		assertNull("ステージ数を変えたら選び直し", frame.fileIO.preStageImage);
		// The images are chosen again after the stage change cleared them.
		frame.fileIO.preStageImage = TestFrame.images(tmp.getRoot(), "st", 2);
		dialog.fieldLine[1].setText("7");
		dialog.fieldTime[1].setText("4");
		dialog.fieldUnit.setText("50");
		dialog.fieldBlock.setText("24");
		dialog.fieldWidth.setText("12");
		dialog.radioSoundOff.setSelected(true);
		dialog.buttonOk.doClick();
		
		assertTrue(frame.errors.isEmpty());
		STTPanel field = frame.field;
		// Height is left untouched, so it keeps 15.
		assertArrayEquals(new int[] {24, 12, 15}, field.getTabDataBlock());
		// Stage 0's line count and time stay at 5; only stage 1 was edited.
		assertArrayEquals(new int[] {5, 7}, field.getTabDataLineSpeed2()[0]);
		assertArrayEquals(new int[] {5, 4}, field.getTabDataLineSpeed2()[1]);
		// The typed unit of 50 is raised to the minimum of 100.
		assertEquals("単位時間は100以上", 100, field.getTabDataLineSpeed());
		assertEquals(3, field.stageImages.length);
		assertFalse(field.getTabDataSound());
		// The applied puzzle is untitled and unsaved even though old.txt was set before.
		assertTrue(frame.getTitle().startsWith("無題"));
		assertTrue(frame.fileIO.needSave());
		String[] saved = frame.fileIO.getSaveString().split("\n");
		assertEquals(STTFileIO.NO_USE, saved[STTFileIO.S_PREMIUM]);
		assertEquals(STTFileIO.NO_USE, saved[STTFileIO.S_SOUND]);
		
		//今のパズルで開き直すと同じ値、ステージ数の表示では画像を選び直さない
		dialog.fitDialogData();
		assertEquals(3, dialog.tableModel.getRowCount());
		assertEquals("7", dialog.fieldLine[1].getText());
		assertTrue(dialog.radioSoundOff.isSelected());
		// With two stages the third line field is disabled.
		assertFalse(dialog.fieldLine[2].isEnabled());
		dialog.buttonOk.doClick();
		assertTrue(frame.errors.isEmpty());
	}
}
