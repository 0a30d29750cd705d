/*
 * Builds a playable puzzle from the applet's page parameters. init turns each parameter into a
 * bounded number or a flag with getParamInt and getParamIntArrange, then hands everything to one
 * STTPanel. The panel is set up in this order: field size, stages and lines, images, bonus page,
 * sound, transparency, timers and debug, then the reached stage. The panel reports back through
 * the STTPanelListener methods. Only showPremiumPage does anything; the menu callbacks are empty
 * because the page has no menu. The public getReach, setReach and choiceStage let a page script
 * read and steer the reached stage.
 */
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

/** Webページ出力のアプレット（パラメータからパズルを設定してプレイ） */
public class STTetrisR extends JApplet implements STTPanelListener {
	private static final long serialVersionUID = 0L;
	
	/** ステージパネル */
	STTPanel field;
	
	/** おまけページを開く枠 */
	String premiumTarget;
	
	/** 文字列を数値にする（数値でなければdef、min未満はmin、maxが-1でなければmaxまで） */
	public static int getParamInt(String s, int def, int min, int max) {
		int ret;
		try {
			// Integer.parseInt throws NumberFormatException on null as well as on text like "3a",
			// so a missing parameter also gets def.
			ret = Integer.parseInt(s);
		} catch(NumberFormatException e) {
			// def is returned as given, without the min and max clamps below.
			return def;
		}
		if(ret < min) {
			ret = min;
		}
		// A max of -1 means no upper bound, e.g. ("500", 30, 20, -1) stays 500 while ("12", 1, 1,
		// 9) becomes 9.
		if(max != -1 && ret > max) {
			ret = max;
		}
		return ret;
	}
	
	/** カンマ区切りの文字列をステージ数num個の数値にする（足りない分はdef、fillなら前の値） */
	public static int[] getParamIntArrange(String s, int num, int def, int min, int max, boolean fill) {
		// A missing parameter becomes zero parts, so every slot takes the default or fill path.
		String[] part = (s == null) ? new String[0] : s.split(",");
		int[] ret = new int[num];
		for(int i = 0 ; i < num ; i++) {
			if(i < part.length) {
				// A part that is present but not a number gets def even when fill is set; fill
				// only covers slots past the end, so "3,x,7" for 4 slots with def 5 gives 3, 5, 7,
				// 7.
				ret[i] = getParamInt(part[i], def, min, max);
			} else if(fill && i > 0) {
				// Slot 0 has no earlier value, so with no parts at all it takes def.
				ret[i] = ret[i - 1];
			} else {
				ret[i] = def;
			}
		}
		return ret;
	}
	
	/** パラメータからパズルを設定 */
	public void init() {
		field = new STTPanel(this);
		getContentPane().add(field);
		
		//フィールド
		int block = getParamInt(getParameter("blocksize"), 30, 20, -1);
		int width = getParamInt(getParameter("fieldwidth"), 10, 10, -1);
		int height = getParamInt(getParameter("fieldheight"), 15, 15, -1);
		field.setFieldSize(block, width, height);
		
		//ステージとライン数
		int stage = getParamInt(getParameter("stagenumber"), 1, 1, 9);
		// One line count per stage, each clamped to 1..99 and defaulting to 15. Missing entries
		// are not filled from earlier ones.
		field.setStageLine(stage, getParamIntArrange(getParameter("linenumber"), stage, 15, 1, 99, false));
		
		//画像（読み込み終わるまで待つ）
		MediaTracker mt = new MediaTracker(this);
		// stage + 1 images are loaded, indices 0..stage. For example, filename "img/st", extension
		// "png" and 2 stages give img/st0.png, img/st1.png and img/st2.png, relative to the code
		// base.
		Image[] stageI = new Image[stage + 1];
		for(int s = 0 ; s < stage + 1 ; s++) {
			stageI[s] = getImage(getCodeBase(), getParameter("filename") + s + "." + getParameter("fileextension"));
			// All stage images share tracker ID 0, so one failed file fails the whole set below.
			mt.addImage(stageI[s], 0);
		}
		Image premiumI = null;
		String premiumFile = getParameter("premiumfile");
		if(premiumFile != null) {
			premiumI = getImage(getCodeBase(), premiumFile);
			// With no premiumfile nothing is registered under ID 1, so isErrorID(1) is false and
			// premiumE stays false.
			mt.addImage(premiumI, 1);
		}
		try {
			mt.waitForAll();
		} catch(InterruptedException e) {
		}
		if(mt.isErrorID(0)) {
			// A null array is what the panel receives as the image error; tests see stageImages
			// null when one file is missing.
			stageI = null;
		}
		boolean premiumE = mt.isErrorID(1);
		if(premiumE) {
			premiumI = null;
		}
		field.setImages(stageI, premiumI, premiumE);
		
		//おまけページ
		String page = getParameter("premiumpage");
		if(page != null) {
			try {
				field.setPremiumPage(new URL(getDocumentBase(), page));
			} catch(MalformedURLException e) {
			}
		}
		// Only the exact value "blank" opens the bonus page in a new window; anything else,
		// including no parameter, reuses the page.
		premiumTarget = "blank".equals(getParameter("premiumshow")) ? "_blank" : "_self";
		
		//効果音（なければページ横のse、offで鳴らさない、それ以外はフォルダ）
		String sound = getParameter("sound");
		if("off".equals(sound)) {
			field.setSound(false, null);
		} else {
			// With no sound parameter the clips come from the "se" folder as .au and soundtype is
			// ignored. A given folder uses .wav only when soundtype is "wav".
			String dir = (sound == null) ? "se" : sound;
			String ext = (sound != null && "wav".equals(getParameter("soundtype"))) ? ".wav" : ".au";
			AudioClip[] clips = new AudioClip[STTSound.SE_FILENAME.length];
			for(int s = 0 ; s < clips.length ; s++) {
				// One clip per STTSound.SE_FILENAME entry, loaded as dir/name.ext against the code
				// base.
				clips[s] = getAudioClip(getCodeBase(), dir + "/" + STTSound.SE_FILENAME[s] + ext);
			}
			field.setSound(true, clips);
		}
		
		field.setBlockAlpha(getParamInt(getParameter("blockthrough"), 1, 0, 3));
		// Waiting times have one entry per stage, default 5 and at least 1, and short lists repeat
		// their last value. The unit time below is at least 100, default 200.
		int[] times = getParamIntArrange(getParameter("waitingtime"), stage, 5, 1, -1, true);
		field.setThreadTimer(times, getParamInt(getParameter("unittime"), 200, 100, -1));
		field.setDebug("on".equals(getParameter("debug")));
		
		// Runs after every setting above.
		field.formatReach();
		field.appointStage(-1);
		field.prepareStartStage();
	}
	
	/** ページを離れたらポーズ */
	public void stop() {
		field.pauseIfRuning();
	}
	
	//tetris.js用//
	
	/** 到達ステージ */
	public int getReach() {
		return field.getReach();
	}
	
	/** 到達ステージを設定し、そこから始める */
	public void setReach(int reach) {
		// Repeats the closing steps of init except formatReach, after storing the given reach.
		field.setReach(reach);
		field.appointStage(-1);
		field.prepareStartStage();
	}
	
	/** ステージを選ぶ（allでなければ到達ステージまで） */
	public void choiceStage(int stage, boolean all) {
		// Without all, only stages up to the reached one can be picked; with all, any stage number
		// is passed on.
		if(all || stage <= field.getReach()) {
			field.selectStageAll(stage);
		}
	}
	
	//ページにメニューはないので何もしない//
	
	public void stageChanged(int num) {
	}
	public void setStageMenu(int num) {
	}
	public void setSelectableStage(int num) {
	}
	public void enableMenuByImageError(boolean enabled) {
	}
	
	/** おまけページを開く */
	public void showPremiumPage(URL jumpURL) {
		// premiumTarget is set in init, so this relies on init having run.
		getAppletContext().showDocument(jumpURL, premiumTarget);
	}
}
