/*
 * Plays sound effects by number, using an on/off switch and clips ordered like SE_FILENAME, which
 * STTPanel's SE_ constants index. STTPanel.setSound replaces the whole object.
 */
import java.applet.AudioClip;

/** 効果音の再生 */
public class STTSound {
	/** 効果音ファイル名（拡張子なし）、この順番で番号を使う */
	static final String[] SE_FILENAME = {
		"start", "move", "rotate", "land", "erase", "clear", "allclear", "gameover", "pause"};
	
	/** 効果音を鳴らすか */
	boolean on;
	
	/** 効果音（SE_FILENAMEの順） */
	AudioClip[] clips;
	
	/** コンストラクタ */
	public STTSound(boolean on, AudioClip[] clips) {
		this.on = on;
		this.clips = clips;
	}
	
	/** 番号の効果音を鳴らす（オフやnullなら何もしない） */
	public void play(int num) {
		if(on && clips != null && clips[num] != null) {
			clips[num].play();
		}
	}
}
