/*
 * Adds test support to the real frame. showErrorDialog is overridden to record messages in order
 * instead of opening a dialog. The constructor gives the panel very long timer periods. The static
 * helpers write solid-colour PNG files, send a key press straight to a panel's key listeners, and
 * run an applet's init. For that run, dynamic proxies supply the page parameters, the folder URL
 * and image loading through the AWT Toolkit.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** テスト用：エラーをダイアログでなく記録するフレームと、画像・キーの用意 */
class TestFrame extends STTFrame {
	private static final long serialVersionUID = 0L;
	List<String> errors = new ArrayList<String>();
	
	/**
	 * Each stage waits 100 units of 1000 ms, so the timer waits 100 seconds per step and does not
	 * fire during a test.
	 */
	TestFrame() {
		//テスト中にタイマーが進まないように
		field.setThreadTimer(new int[] {100, 100, 100}, 1000);
	}
	
	public void showErrorDialog(String message) {
		errors.add(message);
	}
	
	/** dirにname0.png～name<n>.pngを色違いで作り、並べて返す */
	static File[] images(File dir, String name, int n) throws Exception {
		File[] ret = new File[n + 1];
		for (int s = 0; s <= n; s++) {
			// The hue steps by a tenth per file from red at 0, so up to ten files get different
			// colours.
			ret[s] = image(new File(dir, name + s + ".png"), Color.getHSBColor(s / 10f, 1, 1));
		}
		return ret;
	}
	
	static File image(File f, Color c) throws Exception {
		// A 10 by 15 image filled with one colour.
		BufferedImage img = new BufferedImage(10, 15, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 10; x++)
				img.setRGB(x, y, c.getRGB());
		// Creates missing folders such as img before writing.
		f.getParentFile().mkdirs();
		ImageIO.write(img, "png", f);
		return f;
	}
	
	/** パネルにキーを押す */
	static void press(STTPanel p, int key) {
		// The event is built with zero time and modifiers.
		KeyEvent e = new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
		// Calling keyPressed directly skips focus and the event queue, so the panel has reacted by
		// the time press returns.
		for (KeyListener l : p.getKeyListeners())
			l.keyPressed(e);
	}
	
	/** ページのparamでアプレットを初期化する（ページのフォルダがコードベース、画像はToolkit、音はなし） */
	static STTetrisR applet(STTetrisR applet, final Map<String, String> param, File dir) throws Exception {
		final URL base = dir.toURI().toURL();
		// The context answers only getImage, through the Toolkit. Any other call gets null, so
		// getAudioClip gives null clips and showDocument does nothing.
		final AppletContext context = (AppletContext) Proxy.newProxyInstance(null, new Class<?>[] {AppletContext.class},
				(p, m, a) -> m.getName().equals("getImage") ? Toolkit.getDefaultToolkit().getImage((URL) a[0]) : null);
		// getParameter reads the map, and getCodeBase and getDocumentBase both return the folder
		// URL.
		applet.setStub((AppletStub) Proxy.newProxyInstance(null, new Class<?>[] {AppletStub.class},
				(p, m, a) -> m.getName().equals("getParameter") ? param.get(a[0])
						: m.getName().equals("getAppletContext") ? context : base));
		// Only init runs; start is never called.
		applet.init();
		return applet;
	}
}
