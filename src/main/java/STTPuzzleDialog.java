/*
 * A modal dialog that edits a puzzle in three tabs and applies it to the frame's STTPanel. Before
 * it is shown, formatDialogData fills the fields with defaults for a new puzzle, or fitDialogData
 * fills them from the panel and STTFileIO. File choices go through STTFileIO, which holds the
 * picks until OK. OK runs STTFileIO's checks, and if they pass, applyPuzzle pushes every value
 * into the panel in save-file load order. Changing the stage count discards the picked stage
 * images, except while fitting is set.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * パズル設定ダイアログ（新規、ステージ数・画像、ライン数･落下時間、ブロック・効果音）
 */
public class STTPuzzleDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 0L;
	STTFrame frame;
	STTFileIO fileIO;
	
	// データ
	boolean newPuzzle = false;		// 決定時に新規パズルとするか
	/**
	 * Needed because setSelectedIndex fires actionPerformed, which would otherwise clear the image
	 * table and STTFileIO's picked stage images while the fields are being filled.
	 */
	boolean fitting = false;		// 欄を埋めている間はステージ数の変更としない
	
	JTabbedPane tabs = new JTabbedPane();
	
	//ステージ数・画像
	JComboBox<Integer> comboStage = new JComboBox<Integer>(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9});
	JButton buttonStageImage = new JButton("0枚目の画像を選択");
	DefaultTableModel tableModel = new DefaultTableModel(new String[] {"ファイル名", "状態"}, 0);
	JCheckBox checkPremium = new JCheckBox("使う");
	JTextField fieldPremium = new JTextField("", 15);
	JButton buttonPremium = new JButton("選択");
	
	//ライン数･落下時間
	JTextField fieldUnit = new JTextField("", 6);
	/**
	 * Nine rows are built, one for each stage the combo offers; only the first stage-count rows
	 * are enabled and read.
	 */
	JTextField[] fieldLine = new JTextField[9];
	JTextField[] fieldTime = new JTextField[9];
	
	//ブロック・効果音
	JTextField fieldBlock = new JTextField("", 6);
	JTextField fieldWidth = new JTextField("", 6);
	JTextField fieldHeight = new JTextField("", 6);
	JRadioButton radioSoundDefault = new JRadioButton("デフォルト", true);
	JRadioButton radioSoundFolder = new JRadioButton("フォルダ指定");
	JRadioButton radioSoundOff = new JRadioButton("なし");
	JTextField fieldSound = new JTextField("", 15);
	JButton buttonSound = new JButton("選択");
	JRadioButton radioAu = new JRadioButton(STTFileIO.ST_EXT[STTFileIO.ST_AU]);
	JRadioButton radioWav = new JRadioButton(STTFileIO.ST_EXT[STTFileIO.ST_WAV], true);
	
	// ボタン類
	JButton buttonOk      = new JButton("決定");
	JButton buttonCancel  = new JButton("取消");
	
	/**
	 * コンストラクタ
	 * @param frm 親フレームクラス
	 * @param fIO ファイル入出力クラス
	 */
	public STTPuzzleDialog(STTFrame frm, STTFileIO fIO) {
		// ダイアログ作成
		super(frm, "パズル設定", true);
		
		// 初期化
		frame = frm;
		fileIO = fIO;
		
		// 変更不可に
		fieldPremium.setEditable(false);
		fieldSound.setEditable(false);
		
		//ステージ数・画像タブ
		JPanel stagePanel = new JPanel();
		stagePanel.add(new Label("ステージ数："));
		stagePanel.add(comboStage);
		stagePanel.add(buttonStageImage);
		JTable tableImage = new JTable(tableModel);
		// Display only; its rows are written by setImageRows.
		tableImage.setEnabled(false);
		JScrollPane scImage = new JScrollPane(tableImage);
		scImage.setPreferredSize(new Dimension(300, 120));
		JPanel premiumPanel = new JPanel();
		premiumPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "おまけ画像"));
		premiumPanel.add(checkPremium);
		premiumPanel.add(fieldPremium);
		premiumPanel.add(buttonPremium);
		JPanel tab0 = new JPanel(new BorderLayout());
		tab0.add(stagePanel, BorderLayout.NORTH);
		tab0.add(scImage, BorderLayout.CENTER);
		tab0.add(premiumPanel, BorderLayout.SOUTH);
		
		//ライン数･落下時間タブ
		JPanel unitPanel = new JPanel();
		unitPanel.add(new Label("単位時間(ms)："));
		unitPanel.add(fieldUnit);
		JPanel linePanel = new JPanel();
		// One header row plus nine stage rows, three columns each.
		linePanel.setLayout(new GridLayout(10,3)); // 表にならべる
		linePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "ステージごと"));
		linePanel.add(new Label("ステージ"));
		linePanel.add(new Label("消去ライン数"));
		linePanel.add(new Label("落下時間(×単位時間)"));
		for(int s = 0 ; s < 9 ; s++) {
			fieldLine[s] = new JTextField("", 4);
			fieldTime[s] = new JTextField("", 4);
			linePanel.add(new Label("ステージ" + (s + 1)));
			linePanel.add(fieldLine[s]);
			linePanel.add(fieldTime[s]);
		}
		JPanel tab1 = new JPanel(new BorderLayout());
		tab1.add(unitPanel, BorderLayout.NORTH);
		tab1.add(linePanel, BorderLayout.CENTER);
		
		//ブロック・効果音タブ
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new GridLayout(3,2)); // 表にならべる
		sizePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "ブロック"));
		sizePanel.add(new Label("ブロックサイズ(px)"));
		sizePanel.add(fieldBlock);
		sizePanel.add(new Label("フィールド幅(マス)"));
		sizePanel.add(fieldWidth);
		sizePanel.add(new Label("フィールド高さ(マス)"));
		sizePanel.add(fieldHeight);
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(radioSoundDefault);
		radioGroup.add(radioSoundFolder);
		radioGroup.add(radioSoundOff);
		// A second group, so the au/wav choice is independent of the choice of sound source.
		ButtonGroup radioGroup2 = new ButtonGroup();
		radioGroup2.add(radioAu);
		radioGroup2.add(radioWav);
		JPanel folderPanel = new JPanel();
		folderPanel.add(radioSoundFolder);
		folderPanel.add(fieldSound);
		folderPanel.add(buttonSound);
		folderPanel.add(radioAu);
		folderPanel.add(radioWav);
		JPanel soundPanel = new JPanel();
		soundPanel.setLayout(new GridLayout(3,1)); // 縦にならべる
		soundPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "効果音"));
		soundPanel.add(radioSoundDefault);
		soundPanel.add(folderPanel);
		soundPanel.add(radioSoundOff);
		JPanel tab2 = new JPanel();
		tab2.setLayout(new BoxLayout(tab2, BoxLayout.Y_AXIS));
		tab2.add(sizePanel);
		tab2.add(soundPanel);
		
		tabs.addTab("ステージ数・画像", tab0);
		tabs.addTab("ライン数･落下時間", tab1);
		tabs.addTab("ブロック・効果音", tab2);
		//隠れている間に替えたタブや欄を、表示したときに描き直す
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				repaint();
			}
		});
		
		// ボタンパネル
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);
		
		// ダイアログにタブとボタンセット
		Container cp = getContentPane();
		cp.add(tabs, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		
		// 各ボタンにアクションを登録
		comboStage.addActionListener(this);
		buttonStageImage.addActionListener(this);
		buttonPremium.addActionListener(this);
		buttonSound.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		pack(); // 最適サイズに変更
		setLocationRelativeTo(null);
	}
	
	/** 新規パズル用に初期値をセット */
	public void formatDialogData() {
		// newPuzzle makes applyPuzzle pass true to changePuzzle. The defaults give 3 stages,
		// because the line array has three entries. Lines are 5, 10 and 15, and drop times are 5,
		// 3 and 2 units of 200 ms (1000, 600 and 400 ms), with default sound.
		newPuzzle = true;
		fileIO.deletePreStageImages();
		fileIO.deletePrePremiumImage();
		fileIO.deletePreSoundFolder();
		setDialogData(new int[] {30, 10, 15}, 200, new int[][] {{5, 10, 15}, {5, 3, 2}},
				null, null, null, true);
	}
	
	/** 現在のパズルの値をセット */
	public void fitDialogData() {
		newPuzzle = false;
		STTPanel field = frame.field;
		String[][] images = fileIO.getTabDataStageImage();
		if(images == null) {
			//起動時のパズルの画像はファイルでないので選び直す
			fileIO.deletePreStageImages();
		}
		setDialogData(field.getTabDataBlock(), field.getTabDataLineSpeed(), field.getTabDataLineSpeed2(),
				images, fileIO.getTabDataStageImage2(), fileIO.getTabDataSound(), field.getTabDataSound());
	}
	
	/** 各欄に値をセット */
	private void setDialogData(int[] block, int unit, int[][] lineSpeed,
			String[][] images, String premium, String[] sound, boolean soundOn) {
		// The stage count is the length of the line array, and the combo index is stage - 1 (3
		// stages gives index 2).
		int stage = lineSpeed[0].length;
		fitting = true;
		comboStage.setSelectedIndex(stage - 1);
		fitting = false;
		setImageRows(images);
		checkPremium.setSelected(premium != null);
		fieldPremium.setText(premium != null ? premium : "");
		
		fieldUnit.setText("" + unit);
		for(int s = 0 ; s < 9 ; s++) {
			// Rows past the stage count get 15 lines and 5 time units, so raising the stage count
			// starts from usable values.
			fieldLine[s].setText("" + (s < stage ? lineSpeed[0][s] : 15));
			fieldTime[s].setText("" + (s < stage ? lineSpeed[1][s] : 5));
		}
		enableStageFields();
		
		fieldBlock.setText("" + block[0]);
		fieldWidth.setText("" + block[1]);
		fieldHeight.setText("" + block[2]);
		// A non-null sound array is read as [folder, extension]. Without one, soundOn chooses
		// between default sound and none.
		if(sound != null) {
			radioSoundFolder.setSelected(true);
			fieldSound.setText(sound[0]);
			radioAu.setSelected(sound[1].equals(STTFileIO.ST_EXT[STTFileIO.ST_AU]));
			radioWav.setSelected(sound[1].equals(STTFileIO.ST_EXT[STTFileIO.ST_WAV]));
		} else {
			radioSoundDefault.setSelected(soundOn);
			radioSoundOff.setSelected(!soundOn);
			fieldSound.setText("");
		}
	}
	
	/** ステージ画像の表（ファイル名、見つかったか）、nullなら空 */
	private void setImageRows(String[][] images) {
		tableModel.setRowCount(0);
		if(images != null) {
			for(int s = 0 ; s < images.length ; s++) {
				tableModel.addRow(images[s]);
			}
		}
	}
	
	/** 使うステージの欄だけ入力可能にする */
	private void enableStageFields() {
		for(int s = 0 ; s < 9 ; s++) {
			// A row is enabled when its index is at most the combo index; index 2 enables stages 1
			// to 3.
			fieldLine[s].setEnabled(s <= comboStage.getSelectedIndex());
			fieldTime[s].setEnabled(s <= comboStage.getSelectedIndex());
		}
	}
	
	/**
	 * 選択されたオブジェクトを判断して分岐
	 * @param e 選択されたイベント
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		// Read before branching, so the buttons use the stage count currently shown in the combo.
		int stage = comboStage.getSelectedIndex() + 1;
		if (object == comboStage) {
		// ステージ数を変えたら画像は選び直し
			if (!fitting) {
				setImageRows(null);
				fileIO.deletePreStageImages();
				enableStageFields();
			}
		} else if (object == buttonStageImage) {
			// A null result leaves the table unchanged.
			String[][] images = fileIO.selectFirstStageImage(stage);
			if (images != null) {
				setImageRows(images);
			}
		} else if (object == buttonPremium) {
			String name = fileIO.selectPremiumImage();
			if (name != null) {
				fieldPremium.setText(name);
			}
		} else if (object == buttonSound) {
			String name = fileIO.selectSoundFolder();
			if (name != null) {
				fieldSound.setText(name);
			}
		} else if (object == buttonOk) {
		// 「決定」ボタンを選択した場合、確認できたら反映
			if (!fileIO.checkPreStageImageAdjust()) {
				return;
			}
			if (checkPremium.isSelected() && !fileIO.checkPrePremiumImageAdjust()) {
				return;
			}
			if (radioSoundFolder.isSelected() && !fileIO.checkPreSoundFolderAdjust()) {
				return;
			}
			applyPuzzle(stage);
			setVisible(false);
		} else if (object == buttonCancel) {
		// 「取消」ボタンを選択したら、ダイアログをキャンセル
			setVisible(false);
		}
	}
	
	/** パズルに反映（セーブファイルの読み込みと同じ順） */
	private void applyPuzzle(int stage) {
		// Order matters: setFieldSize empties the grid, and setStageLine returns to stage 0 and
		// re-clamps reach. Images, sound and timer are set next, then prepareStartStage. The
		// numeric arguments match those inputZip passes for the same settings.
		STTPanel field = frame.field;
		
		//フィールドデータ反映
		int block = STTetrisR.getParamInt(fieldBlock.getText(), 30, 20, -1);
		int width = STTetrisR.getParamInt(fieldWidth.getText(), 10, 10, -1);
		int height = STTetrisR.getParamInt(fieldHeight.getText(), 15, 15, -1);
		field.setFieldSize(block, width, height);
		
		//ステージとライン数、落下時間
		int[] line = new int[stage];
		int[] times = new int[stage];
		for (int s = 0; s < stage; s++) {
			// Only the first stage rows are read, so values left in disabled rows are ignored.
			line[s] = STTetrisR.getParamInt(fieldLine[s].getText(), 15, 1, 99);
			times[s] = STTetrisR.getParamInt(fieldTime[s].getText(), 5, 1, -1);
		}
		field.setStageLine(stage, line);
		
		//画像
		Image[] stageI = fileIO.getStageImages();
		Image premiumI = null;
		if (checkPremium.isSelected()) {
			premiumI = fileIO.getPremiumImage();
		} else {
			fileIO.notifyUnusePremiumImage();
		}
		// The error flag is true only when the premium option is on but no image was returned; the
		// panel then shows the load error on the premium screen and disables menus.
		field.setImages(stageI, premiumI, checkPremium.isSelected() && premiumI == null);
		
		//効果音
		if (radioSoundDefault.isSelected()) {
			fileIO.notifyUnuseSoundFolder();
			field.setSound(true, fileIO.getDefaultSE());
		} else if (radioSoundFolder.isSelected()) {
			// The wav radio selects ST_WAV, and anything else selects ST_AU.
			field.setSound(true, fileIO.getSoundEffects(radioWav.isSelected() ? STTFileIO.ST_WAV : STTFileIO.ST_AU));
		} else {
			fileIO.notifyUnuseSoundFolder();
			field.setSound(false, null);
		}
		
		//タイマーデータ反映
		field.setThreadTimer(times, STTetrisR.getParamInt(fieldUnit.getText(), 200, 100, -1));
		
		//読み込み後と同じく変更を知らせ、開始待ちに
		fileIO.changePuzzle(newPuzzle);
		// With the free-reach menu item selected, every stage becomes selectable; otherwise reach
		// stays as setStageLine clamped it.
		if (frame.menuItemReachFree.isSelected()) {
			field.finalizeReach();
		}
		field.prepareStartStage();
		frame.fitFrameSize(false);
	}
}
