/*
 * Checks the applet output dialog from end to end. A fake STTApp.jar holding sttetris.jar,
 * tetris.js and the .au entries is put in a temporary working folder. A two-stage puzzle is set on
 * a TestFrame, and the dialog's OK button is pressed first with no page path, then with one. The
 * test then checks the copied files, reads every param tag back out of the written page and feeds
 * them to a new STTetris through TestFrame.applet, so the played panel must match the authored
 * settings.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Webページ出力と、そのページのアプレット */
public class STTAppletDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void anOutputPageHoldsItsFilesAndPlaysItsPuzzle() throws Exception {
		TestFrame frame = new TestFrame();
		//作業フォルダのSTTApp.jarの代わり
		File app = tmp.newFolder("app");
		// thisDir keeps its trailing separator and points the frame at the temporary folder
		// holding the fake jar.
		frame.fileIO.thisDir = app.getPath() + File.separator;
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(app, "STTApp.jar")))) {
			for (String name : new String[] {"sttetris.jar", "tetris.js"}) {
				jos.putNextEntry(new JarEntry(name));
				// Each entry holds its own name as bytes, only so the copied files exist with some
				// content.
				jos.write(name.getBytes());
			}
			for (String name : STTSound.SE_FILENAME) {
				// Sound entries are left empty; only their presence in the output is checked.
				jos.putNextEntry(new JarEntry("se/" + name + ".au"));
			}
		}
		// Three images, st0 to st2, cover two stages plus the extra index 0 picture.
		frame.fileIO.preStageImage = TestFrame.images(new File(app, "img"), "st", 2);
		STTPanel field = frame.field;
		field.setFieldSize(24, 12, 16);
		field.setStageLine(2, new int[] {3, 4});
		field.setImages(frame.fileIO.getStageImages(), null, false);
		field.setThreadTimer(new int[] {2, 6}, 150);
		
		STTAppletDialog dialog = frame.appletDialog;
		// Pressed before any page path is set, so exactly one error is recorded.
		dialog.buttonOk.doClick();
		assertEquals(Arrays.asList("出力先のWebページを指定してください"), frame.errors);
		File out = tmp.newFolder("out");
		dialog.pathHTML = new File(out, "page.htm");
		dialog.checkSaveLoad.setSelected(true);
		dialog.radioTetris.setSelected(true);
		dialog.buttonOk.doClick();
		// Still one error, so the second press with a path succeeded.
		assertEquals(1, frame.errors.size());
		for (String name : new String[] {"page.htm", "img/st0.png", "img/st2.png", "sttetris.jar", "tetris.js", "se/pause.au"})
			assertTrue(name, new File(out, name).exists());
		frame.dispose();
		
		//ページのparamでアプレットを動かす
		String html = new String(Files.readAllBytes(dialog.pathHTML.toPath()));
		assertTrue(html.contains("STTetris.class"));
		Map<String, String> param = new HashMap<String, String>();
		// Captures the name and value of each param tag; it expects the exact quoting and
		// attribute order that the dialog writes.
		Matcher m = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(html);
		while (m.find())
			param.put(m.group(1), m.group(2));
		// The output folder is the code base, so the page's relative image paths resolve there.
		STTPanel played = TestFrame.applet(new STTetris(), param, out).field;
		assertArrayEquals(new int[] {24, 12, 16}, played.getTabDataBlock());
		assertArrayEquals(new int[] {3, 4}, played.getTabDataLineSpeed2()[0]);
		assertArrayEquals(new int[] {2, 6}, played.getTabDataLineSpeed2()[1]);
		assertEquals(150, played.getTabDataLineSpeed());
		// Two stages give three images.
		assertEquals(3, played.stageImages.length);
		assertTrue(played.getTabDataSound());
		// No bonus image was set, so no premium error is expected.
		assertFalse(played.premiumError);
	}
}
