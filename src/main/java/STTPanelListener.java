import java.net.URL;

/** ステージパネルからの通知を受け取る（フレームとアプレットが実装） */
public interface STTPanelListener {
	/** 現在のステージがnum（0から）になった */
	void stageChanged(int num);
	
	/** パズルのステージ数がnumになった */
	void setStageMenu(int num);
	
	/** ステージ0からnumまで選択できる（numは到達ステージ） */
	void setSelectableStage(int num);
	
	/** 画像エラーの間はfalse */
	void enableMenuByImageError(boolean enabled);
	
	/** おまけWebページを開く */
	void showPremiumPage(URL jumpURL);
}
