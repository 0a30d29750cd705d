/*
 * Runs an applet from an HTML page in a plain Swing window instead of a browser. main reads the
 * page and takes the attributes of the first applet tag and all name/value param pairs using
 * regular expressions. It loads the class named by code from the archive beside the page, and
 * gives it a stub and context built here. The stub answers parameters from the param map and uses
 * the page's folder as both document base and code base.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

/**
 * Webページ出力を再生する例（ブラウザの代わり）
 * java example/PageViewer.java <page.htm>
 * ページのappletタグとparamを読み、ページ横のsttetris.jarからアプレットを動かす
 */
@SuppressWarnings("removal")
public class PageViewer {
	public static void main(String[] args) throws Exception {
		// Made absolute so that getParentFile below is non-null even for a bare name such as
		// page.htm.
		File page = new File(args[0]).getAbsoluteFile();
		String html = new String(Files.readAllBytes(page.toPath()));
		URL base = page.getParentFile().toURI().toURL();
		
		//appletタグの属性とparam
		Matcher tag = Pattern.compile("<applet([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		if (!tag.find()) {
			System.err.println("appletタグがありません: " + page);
			System.exit(1);
		}
		Map<String, String> attr = new HashMap<String, String>();
		// Only name="value" pairs in double quotes are picked up. Keys are lower-cased, so the
		// lookups of archive, code, width and height work whatever case the tag uses.
		Matcher a = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(tag.group(1));
		while (a.find()) {
			attr.put(a.group(1).toLowerCase(), a.group(2));
		}
		Map<String, String> param = new HashMap<String, String>();
		// Searches the whole page, not only the applet tag. Name must come before value, and a
		// later duplicate name overwrites an earlier one.
		Matcher p = Pattern.compile("<param\\s+name=\"([^\"]*)\"\\s+value=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(html);
		while (p.find()) {
			param.put(p.group(1).toLowerCase(), p.group(2));
		}
		
		//ページ横のsttetris.jarからアプレットを作る
		URLClassLoader loader = new URLClassLoader(new URL[] {new URL(base, attr.get("archive"))});
		// Strips a trailing .class so that code="Foo.class" becomes the binary name Foo that
		// loadClass expects.
		String code = attr.get("code").replaceAll("\\.class$", "");
		final Applet applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
		
		final AppletContext context = new AppletContext() {
			public AudioClip getAudioClip(URL url) {
				return Applet.newAudioClip(url);
			}
			public Image getImage(URL url) {
				return Toolkit.getDefaultToolkit().getImage(url);
			}
			public Applet getApplet(String name) {
				return null;
			}
			public Enumeration<Applet> getApplets() {
				return Collections.enumeration(Collections.<Applet>emptyList());
			}
			public void showDocument(URL url) {
				showDocument(url, "_self");
			}
			public void showDocument(URL url, String target) {
				System.out.println("showDocument " + url + " " + target);
			}
			public void showStatus(String status) {
			}
			public void setStream(String key, InputStream stream) {
			}
			public InputStream getStream(String key) {
				return null;
			}
			public Iterator<String> getStreamKeys() {
				return Collections.<String>emptyList().iterator();
			}
		};
		// The stub must be set before init so that getParameter and getDocumentBase work while the
		// applet initializes. Names are lower-cased on both sides, so parameter lookups ignore
		// case.
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return base;
			}
			public URL getCodeBase() {
				return base;
			}
			public String getParameter(String name) {
				return param.get(name.toLowerCase());
			}
			public AppletContext getAppletContext() {
				return context;
			}
			public void appletResize(int width, int height) {
			}
		});
		
		JFrame frame = new JFrame(page.getName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.setPreferredSize(new Dimension(
				Integer.parseInt(attr.get("width")), Integer.parseInt(attr.get("height"))));
		frame.add(applet);
		// init runs before pack so that the components the applet adds are counted in the frame
		// size. start runs only after the frame is visible.
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}
}
