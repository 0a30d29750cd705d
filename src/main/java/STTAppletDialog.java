/*
 * Shows a modal dialog that collects the options for exporting a Web page that embeds the game
 * applet, then writes that page and its support files. The constructor builds the panels and
 * registers the dialog as listener for the path button, the two stage-selection checkboxes and the
 * OK and Cancel buttons. actionPerformed handles the path choice, keeps the two stage-selection
 * boxes exclusive, and on OK writes the HTML from getHTMLString before two copy steps through
 * fileIO. getHTMLString combines this dialog's controls with the frame's field data, its menu
 * selections and the relative paths fileIO reports. The dialog is only hidden, never disposed, so
 * pathHTML and every control keep their values between uses.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Applet出力ダイアログ
 */
public class STTAppletDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 0L;
	/**
	 * Source of the error dialogs, the field's tab data (block sizes, line/speed, sound) and the
	 * menu items read while building the HTML.
	 */
	STTFrame frame;
	/**
	 * Chooses the output path, performs the file copies and reports the relative paths of the
	 * stage, premium and sound files.
	 */
	STTFileIO fileIO;
	
	// データ
	File pathHTML = null;			// Webページ出力先・書き込み時に選択
	
	/**
	 * Made read-only in the constructor; it only mirrors the file chosen through buttonPath.
	 */
	JTextField fieldPath    = new JTextField("", 20);
	JButton buttonPath      = new JButton("指定");
	
	//WebページURL欄とデフォルト指定ラジオボタン作成
	JTextField fieldOmake          = new JTextField("", 20);
	/**
	 * Self is the default and adds nothing to the page; choosing Blank adds a premiumshow
	 * parameter, but only when the URL field is non-empty.
	 */
	JRadioButton radioOmakeSelf    = new JRadioButton("Self", true);
	JRadioButton radioOmakeBlank   = new JRadioButton("Blank");
	
	//データ編集チェックボックス
	JCheckBox checkSaveLoad   = new JCheckBox("セーブ･ロード");
	/**
	 * This box and the next one are kept mutually exclusive by actionPerformed; if both were set,
	 * getHTMLString would emit only this box's select list.
	 */
	JCheckBox checkSelectAll  = new JCheckBox("ステージ選択（到達）");
	JCheckBox checkSelectPart = new JCheckBox("ステージ選択（全）");
	
	//タイトル用テキスト作成
	JTextField fieldTitle   = new JTextField("SeeThroughTetrisoid", 15);
	
	// タイプ
	JRadioButton radioTetris  = new JRadioButton("STTetris（Java環境不要）");
	/**
	 * The variant that needs a Java runtime is preselected, and it is the only one that adds the
	 * Java runtime note below the applet.
	 */
	JRadioButton radioTetrisR = new JRadioButton("STTetrisR（要Java環境）", true);

	// ボタン類
	JButton buttonOk      = new JButton("出力");
	JButton buttonCancel  = new JButton("取消");

	/**
	 * コンストラクタ
	 * @param frm 親フレームクラス
	 * @param fIO ファイル入出力クラス
	 */
	public STTAppletDialog(STTFrame frm, STTFileIO fIO) {
		// ダイアログ作成
		super(frm, "Webページ出力", true);
		
		// 初期化
		frame = frm;
		fileIO = fIO;
		
		// 変更不可に
		fieldPath.setEditable(false);
		
		// パネル・ボタン作成
		//タイプ指定ラジオボタン作成
		ButtonGroup radioGroup = new ButtonGroup();
		// Grouping makes the two type buttons exclusive, so exactly one applet class is written.
		radioGroup.add(radioTetris);
		radioGroup.add(radioTetrisR);
		
		//デフォルト指定ラジオボタン作成
		ButtonGroup radioGroup2 = new ButtonGroup();
		radioGroup2.add(radioOmakeSelf);
		radioGroup2.add(radioOmakeBlank);
		
		//ファイルパス表示パネル
		JPanel pathPanel = new JPanel();
		pathPanel.add( new Label("出力先："));
		pathPanel.add(fieldPath);
		pathPanel.add(buttonPath);
		
		//おまけページ指定パネル
		JPanel omakePanel = new JPanel();
		omakePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "おまけページ"));
		omakePanel.add(fieldOmake);
		omakePanel.add(radioOmakeSelf);
		omakePanel.add(radioOmakeBlank);
		
		//オプションパネル
		JPanel optionPanel = new JPanel();
		// Three rows, one for each checkbox.
		optionPanel.setLayout(new GridLayout(3,1)); // 縦にならべる
		optionPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "オプション"));
		optionPanel.add(checkSaveLoad);
		optionPanel.add(checkSelectAll);
		optionPanel.add(checkSelectPart);
		
		//タイトルパネル
		JPanel titlePanel = new JPanel();
		titlePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "タイトル"));
		titlePanel.add(fieldTitle);
		
		// タイプ指定パネル
		JPanel typePanel = new JPanel();
		typePanel.setLayout(new GridLayout(2,1)); // 縦にならべる
		typePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "出力タイプ"));
		typePanel.add(radioTetris);
		typePanel.add(radioTetrisR);
		
		//パネル集合
		GridBagConstraints gbc = new GridBagConstraints();
		// Lets every panel stretch to fill its grid cell.
		gbc.fill = GridBagConstraints.BOTH;
		GridBagLayout gbl = new GridBagLayout();
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(gbl);
			
		// REMAINDER makes the bonus-page panel take the whole first row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbl.setConstraints( omakePanel, gbc);
		centerPanel.add( omakePanel);
		
		gbc.gridwidth = 1;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so the option panel fills the
		// left column down to the last row.
		gbc.gridheight = 0;
		gbl.setConstraints( optionPanel, gbc);
		centerPanel.add( optionPanel);
		
		// The title panel and, below it, the type panel end their rows and stack in the column to
		// the right of the option panel.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbl.setConstraints( titlePanel, gbc);
		centerPanel.add( titlePanel);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbl.setConstraints( typePanel, gbc);
		centerPanel.add( typePanel);
		
		// ボタンパネル
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);
		
		// ダイアログにボタンとパネルセット
		Container cp = getContentPane();
		cp.add(pathPanel, BorderLayout.NORTH);
		cp.add(centerPanel, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		
		// 各ボタンにアクションを登録
		buttonPath.addActionListener(this);	
		// The checkboxes need the listener too, so that ticking one can clear the other.
		checkSelectAll.addActionListener(this);
		checkSelectPart.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		// ダイアログにまとめたパネル追加
		pack(); // 最適サイズに変更
		// A null argument centres the dialog on the screen rather than over the frame.
		setLocationRelativeTo(null);
	}

	/**
	 * 選択されたオブジェクトを判断して分岐
	 * @param e 選択されたイベント
	 */
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object == buttonPath) {
		// 「指定」ボタンを選択したら、フォルダも移動可能な保存用ダイアログを表示
			pathHTML = fileIO.getHTMLPath(pathHTML);// 前回指定フォルダを引き継ぎ
			if (pathHTML != null) {
				fieldPath.setText(pathHTML.getPath());
			}
			
		} else if (object == checkSelectAll) {
		// 「ステージ選択（到達）」ボタンを選択したら、「ステージ選択（全）」のボタンを外す
			if ( checkSelectAll.isSelected()) {
				// Only ticking clears the other box; unticking leaves it as it is.
				checkSelectPart.setSelected(false);
			}
			
		} else if (object == checkSelectPart ) {
		// 「ステージ選択（全）」ボタンを選択したら、「ステージ選択（到達）」のボタンを外す
			if ( checkSelectPart.isSelected()) {
				checkSelectAll.setSelected(false);
			}
			
		} else if (object == buttonOk) {
		// 「出力」ボタンを選択した場合
			if (pathHTML == null) {
			// HTML出力先未指定のエラー
				frame.showErrorDialog("出力先のWebページを指定してください");
				// Returning without hiding keeps the dialog open so the user can still choose a
				// path.
				return;
			}
			// The HTML is written first, and the copy steps run only after it succeeds.
			if (! STTFileIO.makeTextFile(pathHTML, getHTMLString())) {
			// HTML出力のエラー
				frame.showErrorDialog("Webページの出力に失敗しました");
				return;
			}
			// No message is shown here, and the dialog stays open on failure.
			if (! fileIO.copyFilesForHTML(pathHTML)) {
			// JAR・JS書き込みのエラー
				return;
			}
			// Uses the same condition under which getHTMLString links tetris.js and builds the
			// form of buttons.
			boolean scriptFlag = false;
			if ( checkSaveLoad.isSelected() || checkSelectAll.isSelected() || checkSelectPart.isSelected()) {
				scriptFlag = true;
			}
			// Set when sound is enabled but no relative sound path exists; in that case the page
			// carries no sound parameter at all.
			boolean soundFlag = false;
			if ( frame.field.getTabDataSound() &&
				( fileIO.getSoundRelativePath() == null)) {
				soundFlag = true;
			}
			// Runs last; on failure the dialog stays open.
			if (! fileIO.copySystemsForHTML(pathHTML, scriptFlag, soundFlag)) {
			// 音声書き込みのエラー時、ダイアログ非表示にしない
				return;
			}
			// ダイアログを非表示化
			setVisible(false);
		} else if (object == buttonCancel) {
		// 「取消」ボタンを選択したら、ダイアログをキャンセル
			setVisible(false);
		}
	}
	
	/**
	 * ＨＴＭＬファイルの中身作成
	 * @return 書き込み用ＨＴＭＬ文字列
	 */
	private String getHTMLString() {
		// Uses the platform's line separator, so the written file's line endings depend on the
		// system.
		String br = System.getProperty("line.separator"); // 改行取得
		StringBuffer outString = new StringBuffer(); // 変更可能な文字列
		// Indices 0, 1 and 2 hold the block size, the field width and the field height.
		int[] b;	// ブロックサイズ・フィールド幅・高さ
		int u, s;	// 単位時間・添え字
		String[] stg;			// ステージファイル名・拡張子
		String prm;				// プレミアムパス
		String[] snd;			// 音声パス
		int[][] ls;			// 到達ライン・スピード
		
		// ヘッダ部分作成
		outString.append("<html>").append(br);
		outString.append("<head>").append(br);
		outString.append("<META HTTP-EQUIV=\"Content-Type\" "
				 + "CONTENT=\"text/html;CHARSET=x-sjis\">").append(br);
		if (checkSaveLoad.isSelected() || checkSelectAll.isSelected()
			|| checkSelectPart.isSelected()) {
			//ローカルのテトリス.jsファイルにパスを通す
			outString.append("<script src=\"tetris.js\" type=\"text/javascript\"></script>").append(br);
		}
		outString.append("<title>" + fieldTitle.getText() +
				"</title>").append(br);
		outString.append("</head>").append(br);
		outString.append("<body>").append(br);
		outString.append("<center>").append(br);
		
		// ブロックサイズ取得
		b = frame.field.getTabDataBlock();
		
		// アプレット文章
		if (radioTetris.isSelected()) {
			outString.append("<applet code=\"STTetris.class\"archive="
					 + "\"sttetris.jar\" ");
		} else {
			outString.append("<applet code=\"STTetrisR.class\""
					 + "archive=\"sttetris.jar\" ");
		}
		// アプレットのサイズ
		outString.append("width=\"" + STTPanel.getPuzzleWidth(b[0], b[1]) + "\" ");
		outString.append("height=\"" + STTPanel.getPuzzleHeight(b[0], b[2])
				+ "\" name=\"applet\">").append(br);
		
		// ブロックサイズ指定
		if (b[0] != 30) {
			outString.append("<param name=\"blocksize\" "
					 + "value=\"" + b[0] + "\">").append(br);
		}
		// フィールド幅指定
		if (b[1] != 10) {
			outString.append("<param name=\"fieldwidth\" "
					 + "value=\"" + b[1] + "\">").append(br);
		}
		// フィールド高さ指定
		if (b[2] != 15) {
			outString.append("<param name=\"fieldheight\" "
					 + "value=\"" + b[2] + "\">").append(br);
		}
		
		// 到達ライン・スピード取得
		u = frame.field.getTabDataLineSpeed();
		// ls[0] holds the line target of each stage and ls[1] its waiting time, with one entry per
		// stage.
		ls = frame.field.getTabDataLineSpeed2();
		// ステージ数指定
		if (ls[0].length != 1) {
			outString.append("<param name=\"stagenumber\" "
					 + "value=\"" + ls[0].length + "\">").append(br);
		}
		// 消去ラインの設定
		outString.append("<param name=\"linenumber\" value=\"");
		// Each value is written with a trailing comma and the last comma is deleted afterwards;
		// for example, {10, 20} gives "10,20,", which becomes "10,20". This step relies on at
		// least one stage existing.
		for (s = 0; s < ls[0].length; s++) {
			outString.append(ls[0][s] + ",");
		}
		outString.deleteCharAt(outString.length() - 1);
		outString.append("\">").append(br);
		// １ステップの時間指定
		if (u != 200) {
			outString.append("<param name=\"unittime\" "
					 + "value=\"" + u + "\">").append(br);
		}
		// 待ち時間の設定
		outString.append("<param name=\"waitingtime\" value=\"");
		// The loop is bounded by ls[0].length, so ls[1] needs at least that many entries.
		for (s = 0; s < ls[0].length; s++) {
			outString.append(ls[1][s] + ",");
		}
		outString.deleteCharAt(outString.length() - 1);
		outString.append("\">").append(br);
		
		// ステージファイルパス取得
		stg = fileIO.getStageRelativePath();
		if (stg != null) {
			// ステージ・ファイル名指定
			outString.append("<param name=\"filename\" "
					 + "value=\"" + stg[0] + "\">").append(br);
			// ステージ拡張子指定
			outString.append("<param name=\"fileextension\" "
					 + "value=\"" + stg[1] + "\">").append(br);
		}
		
		// プレミアムファイルパス取得
		prm = fileIO.getPremiumRelativePath();
		if (prm != null) {
			// プレミアムファイル名指定
			outString.append("<param name=\"premiumfile\" "
					 + "value=\"" + prm + "\">").append(br);
		}
		
		// プレミアムページ設定
		if (!fieldOmake.getText().equals("")) {
			// プレミアムWEBページ指定
			outString.append("<param name=\"premiumpage\" "
					 + "value=\"" + fieldOmake.getText() + "\">").append(br);
			// プレミアムWEBページの外枠指定
			if (radioOmakeBlank.isSelected()) {
				outString.append("<param name=\"premiumshow\" "
						 + "value=\"blank\">").append(br);
			}
		}
		
		// サウンド設定
		if (frame.field.getTabDataSound()) {
			// A null path writes no sound parameter at all, unlike the explicit "off" used when
			// sound is disabled.
			snd = fileIO.getSoundRelativePath();
			if (snd != null) {
				// 音声・ファイル名指定
				outString.append("<param name=\"sound\" "
						 + "value=\"" + snd[0] + "\">").append(br);
				// Only the wav extension adds a soundtype parameter; any other extension writes
				// the file name alone.
				if (snd[1].equals(STTFileIO.ST_EXT[STTFileIO.ST_WAV])) {
					// 音声・拡張子がwavなら
					outString.append("<param name=\"soundtype\" "
						 + "value=\"wav\">").append(br);
				}
			}
		} else {
			// 音声・ファイル名指定（offを指定すると音声を出力しない）
			outString.append("<param name=\"sound\" "
					 + "value=\"off\">").append(br);
		}
		
		// テトリミノすり抜け指定
		if (frame.menuItemBlock0.isSelected()) {
			// Option 1 is the default and writes nothing; if no block item is selected, nothing is
			// written either.
			outString.append("<param name=\"blockthrough\" value=\"0\">").append(br);
		} else if (frame.menuItemBlock1.isSelected()) {
			// すり抜け時の動作が1の場合は何もしない（デフォルト）
		} else if (frame.menuItemBlock2.isSelected()) {
			outString.append("<param name=\"blockthrough\" value=\"2\">").append(br);
		} else if (frame.menuItemBlock3.isSelected()) {
			outString.append("<param name=\"blockthrough\" value=\"3\">").append(br);
		}
		
		// 「デバッグ」指定
		if (frame.menuItemDebugOn.isSelected()) {
			// 「デバッグ」指定を出力
			outString.append("<param name=\"debug\" value=\"on\">").append(br);
		}
		
		// アプレット文章終了
		outString.append("</applet>").append(br);
		
		// テキストエリア出力
		outString.append("<br><br>").append(br);
		if (radioTetrisR.isSelected()){
			outString.append("動作には"
				+ "<a href=\"http://java.com/ja/\">Java実行環境</a>"
				+ "が必要です").append(br);
		}
		// JavaScriptボタン部分
		if (checkSaveLoad.isSelected() || checkSelectAll.isSelected() 
				|| checkSelectPart.isSelected()) {
			// This form is opened under the same condition that closes it further down, so the
			// tags always pair.
			outString.append("<form>").append(br);
		}
		// 「セーブ･ロード」ボタン時
		if (checkSaveLoad.isSelected()) {
			// The buttons call save, load and remove in the page script, passing the applet by the
			// name set in its tag.
			outString.append("<input type=\"button\" value=\"保存\" "
					 + "onClick=\"save(applet)\">").append(br);
			outString.append("<input type=\"button\" value=\"呼び出し\""
					 + " onClick=\"load(applet)\">").append(br);
			outString.append("<input type=\"button\" value=\"削除\""
					 + " onClick=\"remove()\"><br>").append(br);
			outString.append("（ステージ開始時のデータを保存）<br>")
					.append(br);
		}
		// 「ステージ選択（到達）」
		if (checkSelectAll.isSelected()) {
			
			// Lists one option per stage after a heading option; with three stages that gives the
			// heading followed by 1, 2 and 3.
			outString.append("<select name=\"select1\">").append(br);
			outString.append("<option>ステージ選択</option>").append(br);
			for (s = 0; s < ls[0].length; s++) {
				outString.append("<option>" + (s + 1) + "</option>").append(br);
			}
			outString.append("</select>").append(br);
			// The third argument, false here and true in the full-list variant, is the only
			// difference in the call made by the two selection modes.
			outString.append("<input type=\"button\" value=\"ステージ選択\""
					 + " onClick=\"choice(applet,select1,false)\"><br>")
					 .append(br);
			outString.append("（到達したステージまで選択可能）<br>")
					.append(br);
			
		// 「ステージ選択（全）」
		} else if (checkSelectPart.isSelected()) {

			// Reached only when the reached-stage box is off, so at most one select list is
			// written.
			outString.append("<select name=\"select2\">").append(br);
			outString.append("<option>ステージ選択</option>").append(br);
			for (s = 0; s < ls[0].length; s++) {
				outString.append("<option>" + (s + 1) + "</option>").append(br);
			}
			outString.append("</select>").append(br);
			outString.append("<input type=\"button\" value=\"ステージ選択\""
					 + " onClick=\"choice(applet,select2,true)\"><br>")
					 .append(br);
			outString.append("（全ステージを選択可能）<br>")
					.append(br);
		}
		if (checkSaveLoad.isSelected() || checkSelectAll.isSelected() 
				|| checkSelectPart.isSelected()) {
			// Closes the form opened above and warns that JavaScript and cookies must be enabled.
			outString.append("<br>").append(br);
			outString.append("ブラウザのJavaScriptとCookieは有効にしてください")
					.append(br);
			outString.append("</form>").append(br);
		}
		outString.append("</center>").append(br);
		outString.append("</body>").append(br);
		outString.append("</html>").append(br);
		return outString.toString();
	}
}
