/** Webページ出力の「STTetris」タイプのアプレット、STTetrisRと同じプレイヤー */
public class STTetris extends STTetrisR {
	/**
	 * Declares no members beyond the serial version, so this applet plays exactly as STTetrisR
	 * does.
	 */
	private static final long serialVersionUID = 0L;
}
