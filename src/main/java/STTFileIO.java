/*
 * Manages everything the puzzle editor reads from and writes to disk: settings text files,
 * play-only ZIP packages (delegated to STTZipIO), stage and premium images, sound effect folders,
 * and the file set exported beside a web page. Paths picked in dialogs first go into the pre*
 * staging fields; getStageImages, getPremiumImage and getSoundEffects copy them into the current
 * fields while loading the media, and only the current fields are saved or exported. The save text
 * has one value per line in S_* order, with paths under the working directory written behind the
 * RELATIVE marker. The changed flag and saveFile drive the title and the unsaved-changes check.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/** アプリ全体のファイル入出力処理 */
public class STTFileIO extends Component {
	private static final long serialVersionUID = 0L;
	
	// セーブデータの項目順
	static final int S_BLOCK = 0;
	/**
	 * Each constant is the line index of one value in the settings text, so S_END (11) is the
	 * exact line count setSaveString requires.
	 */
	static final int S_WIDTH = S_BLOCK+1;
	static final int S_HEIGHT = S_WIDTH+1;
	static final int S_STAGE = S_HEIGHT+1;
	static final int S_LINE = S_STAGE+1;
	static final int S_TIMES = S_LINE+1;
	static final int S_UNIT = S_TIMES+1;
	static final int S_IMAGE = S_UNIT+1;
	static final int S_PREMIUM = S_IMAGE+1;
	static final int S_SOUND = S_PREMIUM+1;
	static final int S_SOUNDTYPE = S_SOUND+1;
	static final int S_END = S_SOUNDTYPE+1;
	
	//効果音タイプ
	static final int ST_AU = 0;
	static final int ST_WAV = 1;
	/**
	 * ST_AU and ST_WAV index this array, so soundType must stay 0 or 1 wherever it is used as
	 * ST_EXT[soundType].
	 */
	static final String[] ST_EXT = {".au",".wav"};
	
	//相対パスの印用の文字
	static final String RELATIVE = "\\/:*?\"<>|";
	//使わない印用の文字
	static final String NO_USE = "<*nouse*>";
	//デフォルトの印用の文字
	static final String DEFAULT = "<*default*>";
	
	/** アプリケーションで使うディレクトリ */
	String thisDir;
	
	/** 状態の参照用 */
	STTFrame frame;
	
	/** 現在のセーブファイル */
	File saveFile;
	
	/** 現在のステージ画像（配列） */
	File[] stageImage;
	
	/** 現在のおまけ画像 */
	File premiumImage;
	
	/** 現在の効果音フォルダ */
	File soundFolder;
	
	/** 効果音のタイプ */
	int soundType;
	
	/** 一時的なセーブ用のステージ画像 */
	File[] preStageImage;
	
	/** 一時的なセーブ用のステージ画像が欠けているか */
	boolean preStageImageNotExist;
	
	/** 一時的なセーブ用のおまけ画像 */
	File prePremiumImage;
	
	/** 一時的なセーブ用の効果音フォルダ */
	File preSoundFolder;
	
	/** セーブファイル作成後、パラメータ変更があったか */
	boolean changed;

	/** ZIP入出力 */
	STTZipIO zipIO;
	
	/** コンストラクタ */
	public STTFileIO(STTFrame frm) {
		// The frame is kept for its field, dialogs, menus and title, and is passed on to STTZipIO
		// below.
		frame = frm;
		
		// The trailing separator matters: changeFromRelativePath, changeToRelativePath and
		// getRelativePath join or strip this prefix directly, with no separator of their own.
		thisDir = System.getProperty("user.dir") + System.getProperty("file.separator");
		
		saveFile = null;
		preStageImage = null;
		stageImage = null;
		preStageImageNotExist = false;
		prePremiumImage = null;
		premiumImage = null;
		preSoundFolder = null;
		soundFolder = null;
		// Until a sound folder is loaded, WAV is the type that getSaveString writes and that
		// getTabDataSound and getSoundRelativePath report.
		soundType = ST_WAV;
		changed = false;
		
		// STTZipIO gets this object too, so ZIP loading and export share the same current media
		// fields.
		zipIO = new STTZipIO(frame,this);
	}
	
	/** タイトルに表示するファイル名を求める（未保存なら「無題」） */
	public String getFileName() {
		// saveFile stays null for a new puzzle (see changePuzzle), so the title shows the untitled
		// label until a save or load succeeds.
		if(saveFile != null) {
			return saveFile.getName();
		} else {
			return "無題";
		}
	}
	
	/** ファイルからパズルを読み込み出力 */
	public void load() {
		// Passing false for the existence flag means a typed but missing name is not rejected
		// here; it fails later in getFileString.
		File preSaveFile = getTargetFile("開く", "開く", saveFile, JFileChooser.FILES_ONLY, false,
				new FileNameExtensionFilter("設定ファイル(*.txt)、プレイ専用ファイル(*.zip)","txt","zip"));
		if(preSaveFile == null) {
			return;
		}
		//拡張子がzipならプレイ専用ファイル、それ以外は設定ファイルとして読み込む
		String fn = preSaveFile.getName().toLowerCase();
		// The name is already lowercased, so "X.ZIP" also goes down the ZIP path; a name with no
		// dot or any other extension is parsed as text.
		int pr = fn.lastIndexOf(".");
		if(pr == -1 || !fn.substring(pr+1).equals("zip")) {
			String[] fileString = getFileString(preSaveFile);
			if(fileString == null) {
				frame.showErrorDialog("ファイル読み込みに失敗しました");
				return;
			}
			// A text file with the wrong line count, or with stage images whose names break the
			// 0-numbering rule, is refused before saveFile is touched.
			if(setSaveString(fileString) == false) {
				frame.showErrorDialog("データが正しくありません");
				return;
			}
			//テキストからロードしたときはメニューのアクションリスナーを元に戻す
			frame.remakeMenuToText();
		} else {
			// A play-only file swaps the menu listeners so later saves go through saveZip instead
			// of the text format.
			if(zipIO.inputZip(preSaveFile) == false) {
				frame.showErrorDialog("プレイ専用ファイルが正しくありません");
				return;
			}
			//メニューのアクションリスナーをZIP用に付け替え
			frame.remakeMenuToZip();
		}
		// saveFile is only replaced after parsing succeeds, so a failed load leaves the previous
		// file name and title in place.
		saveFile = preSaveFile;
		//タイトルを更新し、変更なしの状態にする
		frame.setTitleString();
		changed = false;
		// Reach is finalized before the stage is prepared, so the start state reflects the
		// reach-free menu choice.
		if(frame.menuItemReachFree.isSelected()) {
			frame.field.finalizeReach();
		}
		frame.field.prepareStartStage();
		frame.fitFrameSize(false);
	}
	
	/** 文字列配列のデータを正しい設定に沿っているか求め、正しければ反映 */
	private boolean setSaveString(String[] s) {
		// Validation runs before any field is changed; a file with 10 or 12 lines changes nothing.
		if(s.length != S_END) {
			return false;
		}
		//ステージ画像の並びを先に確認し、正しくなければ何も反映しない
		
		//ステージ数を画像取得で必要なので先に取得
		int stage = STTetrisR.getParamInt(s[S_STAGE], 1, 1, 9);
		// The stage count is read before the image check because makeImageFileArrange needs it to
		// build files 1..stage; with stage 3 and "img/a0.png" it expects a1, a2 and a3.
		File pre_stage_main = new File(changeFromRelativePath(s[S_IMAGE]));
		// makeImageFileArrange has already filled preStageImage and preStageImageNotExist, which
		// the image step below relies on.
		if(makeImageFileArrange(pre_stage_main,stage) == null) {
			return false;
		}
		
		//フィールドデータ反映
		int block = STTetrisR.getParamInt(s[S_BLOCK], 30, 20, -1);
		// The field size is applied before the image check can fail and before later lines are
		// read.
		int width = STTetrisR.getParamInt(s[S_WIDTH], 10, 10, -1);
		int height = STTetrisR.getParamInt(s[S_HEIGHT], 15, 15, -1);
		frame.field.setFieldSize(block,width,height);
		
		//ステージとライン数
		int[] line = STTetrisR.getParamIntArrange(s[S_LINE],stage,15,1,99,false);
		// Per-stage line counts come from the comma-separated S_LINE row, one value per stage.
		frame.field.setStageLine(stage,line);
		
		//画像
		Image[] stageI;
		Image premiumI;
		boolean premiumE = false;
		// When any numbered image is missing, the paths are still made current so they can be
		// saved again, but null images go to the field.
		if(preStageImageNotExist) {
			//欠けた画像があった場合はロードせずパス名だけ残す
			stageImage = preStageImage;
			stageI = null;
		} else {
			//すべての画像があった場合、ステージ画像の用意と変数への格納
			stageI = getStageImages();
		}
		// A premium line holding exactly NO_USE clears the current premium image; any other text
		// is taken as a path, relative-marked or absolute.
		String premium = s[S_PREMIUM];
		if(premium.equals(NO_USE)) {
			notifyUnusePremiumImage();
			premiumI = null;
		} else {
			// getPremiumImage copies this staged file into premiumImage even when loading fails,
			// so the path survives the next save.
			prePremiumImage = new File(changeFromRelativePath(premium));
			premiumI = getPremiumImage();
			// premiumE tells the field that a premium image was requested but could not be loaded,
			// as opposed to not used.
			if(premiumI == null) {
				//ファイル読み込み失敗
				premiumE = true;
			}
		}
		
		// stageI may be null here when images were missing or one failed to load.
		frame.field.setImages(stageI,premiumI,premiumE);
		
		//効果音
		String sound = s[S_SOUND];
		// DEFAULT and NO_USE both clear soundFolder; they differ only in whether the field gets
		// bundled clips or sound is switched off.
		if(sound.equals(DEFAULT)) {
			//デフォルトの効果音を使う
			notifyUnuseSoundFolder();
			frame.field.setSound(true,getDefaultSE());
		} else if(sound.equals(NO_USE)) {
			notifyUnuseSoundFolder();
			frame.field.setSound(false,null);
		} else {
			//一時フォルダの用意
			preSoundFolder = new File(changeFromRelativePath(sound));
			// The type line is only consulted for a real folder; it picks which extension
			// getSoundEffects looks for.
			int sType = STTetrisR.getParamInt(s[S_SOUNDTYPE], ST_WAV, ST_AU, ST_WAV);
			frame.field.setSound(true,getSoundEffects(sType));
		}
		
		//タイマーデータ反映
		int[] times = STTetrisR.getParamIntArrange(s[S_TIMES],stage,5,1,-1,true);
		// The per-stage times row comes from the S_TIMES line and the timer unit from the S_UNIT
		// line.
		int unit = STTetrisR.getParamInt(s[S_UNIT], 200, 100, -1);
		frame.field.setThreadTimer(times,unit);
		
		return true;
	}
	
	/** 相対パスをもとのパスに戻す */
	public String changeFromRelativePath(String pathStr) {
		// Only a path that starts with the whole RELATIVE marker is rebased; for example, RELATIVE
		// + "img/a0.png" becomes thisDir + "img/a0.png", while an absolute path is returned
		// unchanged.
		if(pathStr.indexOf(RELATIVE) == 0) {
			return thisDir+pathStr.substring(RELATIVE.length(), pathStr.length());
		} else {
			return pathStr;
		}
	}
	
	/** ファイルに上書き保存（未保存なら名前を付けて保存） */
	public void save() {
		// With no file yet, saving falls back to the chooser in saveAs, which may be cancelled and
		// then saves nothing.
		if(saveFile != null) {
			savePuzzleData(saveFile);
		} else {
			saveAs();
		}
	}
	
	/** 名前を付けてテキストで保存 */
	public void saveAs() {
		File preSaveFile = getTargetFile("保存", "保存", saveFile, JFileChooser.FILES_ONLY, false,
				new FileNameExtensionFilter("設定ファイル(*.txt)","txt"));
		if(preSaveFile != null) {
			// The chooser filter does not force an extension, so ".txt" is appended here when the
			// chosen name lacks it.
			preSaveFile = addExtension(preSaveFile,"txt");
			savePuzzleData(preSaveFile);
		}
	}
	
	/** 取得したセーブデータをファイルに書き出し */
	private void savePuzzleData(File file) {
		// saveFile and changed are updated only after a successful write, so a failed write leaves
		// the puzzle marked as unsaved.
		if(makeTextFile(file,getSaveString()) == false) {
			frame.showErrorDialog("ファイル書き込みに失敗しました");
		} else {
			saveFile = file;
			//タイトルを更新し、セーブしたので変更なしにする
			frame.setTitleString();
			changed = false;
		}
	}
	
	/** テキストに出力されるセーブデータを取得 */
	public String getSaveString() {
		StringBuffer buf = new StringBuffer("");

		//ブロックサイズ、幅、高さ
		int[] retBlock = frame.field.getTabDataBlock();
		// These three lines are read back as S_BLOCK, S_WIDTH and S_HEIGHT.
		buf.append(retBlock[0]+"\n");
		buf.append(retBlock[1]+"\n");
		buf.append(retBlock[2]+"\n");
		//ステージ数と、ステージごとの値の行
		int[][] retLineSpeed2 = frame.field.getTabDataLineSpeed2();
		// The stage count is the length of the first row, so every row must hold one value per
		// stage.
		buf.append(retLineSpeed2[0].length+"\n");
		// Each row goes on its own line; setSaveString reads the rows at S_LINE and S_TIMES, so
		// this array must have exactly two rows for the file to load again.
		for(int i = 0 ; i < retLineSpeed2.length ; i++) {
			for(int s = 0 ; s < retLineSpeed2[0].length ; s++) {
				buf.append(retLineSpeed2[i][s]+",");
			}
			// Replaces the trailing comma with a newline; for example, the row {15,20,25} becomes
			// "15,20,25".
			buf.replace(buf.length()-1, buf.length(), "\n");
		}
		int retLineSpeed = frame.field.getTabDataLineSpeed();
		buf.append(retLineSpeed+"\n");
		
		//0枚目のステージ画像のパス
		buf.append(changeToRelativePath(stageImage[0].getPath())+"\n");
		// A null premium image is written as NO_USE, which setSaveString turns back into no
		// premium image.
		if(premiumImage != null) {
			buf.append(changeToRelativePath(premiumImage.getPath())+"\n");
		} else {
			buf.append(NO_USE+"\n");
		}
		//効果音設定
		if(soundFolder != null) {
			// A sound folder takes priority; without one, the field's sound switch decides between
			// DEFAULT (bundled clips) and NO_USE.
			buf.append(changeToRelativePath(soundFolder.getPath())+"\n");
		} else if(frame.field.getTabDataSound()) {
			buf.append(DEFAULT+"\n");
		} else {
			buf.append(NO_USE+"\n");
		}
		//効果音ファイル形式設定
		buf.append(soundType+"\n");
		return buf.toString();
	}
	
	/** パスを可能な限り相対的にする */
	private String changeToRelativePath(String pathStr) {
		// Only paths under thisDir get the marker; for example, with thisDir "/app/",
		// "/app/img/a0.png" is written as RELATIVE + "img/a0.png".
		if(pathStr.indexOf(thisDir) == 0) {
			return RELATIVE + pathStr.substring(thisDir.length(), pathStr.length());
		} else {
			return pathStr;
		}
	}
	
	/** パズルを変更したことを知らせる */
	public void changePuzzle(boolean newPuzzle) {
		// A new puzzle drops the current file so the next save asks for a name, and puts the
		// text-mode menu listeners back.
		if(newPuzzle) {
			saveFile = null;
			frame.setTitleString();
			frame.remakeMenuToText();
		}
		changed = true;
	}
	
	/** 保存が必要なときtrue */
	public boolean needSave() {
		return changed;
	}
	
	/** 最初のステージ画像の選択 */
	public String[][] selectFirstStageImage(int stage) {
		File retFile;
		// The chooser opens at the previously staged image 0 when there is one; the existence flag
		// rejects names that do not exist.
		if(preStageImage != null) {
			retFile = getTargetFile("0枚目のステージ画像を選択", "選択", preStageImage[0], JFileChooser.FILES_ONLY, true, null);
		} else {
			retFile = getTargetFile("0枚目のステージ画像を選択", "選択", null, JFileChooser.FILES_ONLY, true, null);
		}
		if(retFile == null) {return null;}
		// Returns null on cancel or a bad name, or the name/status table on success.
		return makeImageFileArrange(retFile,stage);
	}
	
	/** 選択されたステージ画像を順番の並ぶ配列に変換、正しくないパスの場合はnullを返す。このメソッドでステージファイルを変更 */
	/** またファイル名とともに見つかっているかいないかの情報も送る */
	private String[][] makeImageFileArrange(File first, int stage) {
		//最後の0の解釈
		String path = first.getPath();
		// The digit must sit right before the last dot; for example, "img/stage0.png" gives the
		// prefix "img/stage" and the suffix ".png".
		int piriod = path.lastIndexOf(".");
		//ファイル名に「.」がなかったらそのまま受け入れる
		if(piriod == -1) {
			// Without a dot, the whole path is the base name, so its last character must be the 0.
			piriod = path.length();
		}
		// Only a trailing 0 is accepted; "stage00.png" passes with the prefix "stage0", while
		// "stage1.png" is refused.
		if(path.charAt(piriod-1) == '0') {
			//0より前のファイル名と拡張子を取得
			String beforePath = path.substring(0,piriod-1);
			String afterPath = path.substring(piriod);
			// The array holds stage + 1 files: index 0 is the chosen file and 1..stage are derived
			// from it.
			preStageImage = new File[stage+1];
			preStageImage[0] = first;
			String[][] retStr = new String[stage+1][2];
			retStr[0][0] = preStageImage[0].getName();
			retStr[0][1] = "found";
			preStageImageNotExist = false;
			//順番の決まったファイル配列作成
			for(int s = 1 ; s < stage+1 ; s++) {
				// Number s is put between prefix and suffix, so stage 10 yields "stage10.png",
				// with no zero padding.
				preStageImage[s] = new File(beforePath+s+afterPath);
				retStr[s][0] = preStageImage[s].getName();
				if(preStageImage[s].exists()) {
					retStr[s][1] = "found";
				} else {
					retStr[s][1] = "not found";
					preStageImageNotExist = true;
				}
			}
			// Missing files are still staged and returned, so the table can show which ones are
			// "not found"; checkPreStageImageAdjust later refuses to apply them.
			if(preStageImageNotExist) {
				frame.showErrorDialog("見つからない画像があります");
			}
			return retStr;
		} else {
			frame.showErrorDialog("0枚目の画像はファイル名の最後が「0」でなくてはいけません");
			return null;
		}
	}
	
	/** おまけ画像の選択、ファイル名だけ返す */
	public String selectPremiumImage() {
		// Cancelling keeps the previous staged premium image and returns null.
		File ret = getTargetFile("おまけ画像を選択", "選択", prePremiumImage, JFileChooser.FILES_ONLY, true, null);
		if (ret != null) {
			prePremiumImage = ret;
			return prePremiumImage.getName();
		} else {
			return null;
		}
	}
	
	/** 効果音格納フォルダの選択、フォルダ名だけ返す */
	public String selectSoundFolder() {
		// Cancelling keeps the previous staged folder and returns null.
		File ret = getTargetFile("効果音格納フォルダを選択", "選択", preSoundFolder, JFileChooser.DIRECTORIES_ONLY, true, null);
		if (ret != null) {
			preSoundFolder = ret;
			return preSoundFolder.getName();
		} else {
			return null;
		}
	}
	
	/** 一時保存ステージ名を消去 */
	public void deletePreStageImages() {
		// Resetting the missing flag matters because checkPreStageImageAdjust tests it together
		// with the null array.
		preStageImage = null;
		preStageImageNotExist = false;
	}
	
	/** 一時保存おまけ画像を消去 */
	public void deletePrePremiumImage() {
		prePremiumImage = null;
	}
	
	/** 一時保存効果音フォルダを消去 */
	public void deletePreSoundFolder() {
		preSoundFolder = null;
	}
	
	/** 現在のステージ画像を表にセットするための名前を返し、一時保存に移す */
	public String[][] getTabDataStageImage() {
		// Starting an edit copies the current images into the staging slot, so applying without
		// changes reuses them.
		if(stageImage != null) {
			preStageImage = stageImage;
			preStageImageNotExist = false;
			// The table rows use the same name/"found" layout as makeImageFileArrange, and
			// existence is checked again because files may have moved since loading.
			String[][] retStr = new String[stageImage.length][2];
			for(int s = 0 ; s < stageImage.length ; s++) {
				retStr[s][0] = stageImage[s].getName();
				if(stageImage[s].exists()) {
					retStr[s][1] = "found";
				} else {
					retStr[s][1] = "not found";
					preStageImageNotExist = true;
				}
			}
			return retStr;
		} else {
			return null;
		}
	}
	
	/** 現在のおまけ画像を表にセットするための名前を返し、一時保存に移す */
	public String getTabDataStageImage2() {
		// Staging is overwritten even with null, so an edit of a puzzle without premium starts
		// empty.
		prePremiumImage = premiumImage;
		if(premiumImage != null) {
			return premiumImage.getName();
		} else {
			return null;
		}
	}
	
	/** 現在の効果音フォルダを表にセットするための名前を返し、一時保存に移す */
	public String[] getTabDataSound() {
		// Returns null when no sound folder is in use, even though the staging slot is still
		// cleared.
		preSoundFolder = soundFolder;
		String[] ret = new String[2];
		if(soundFolder != null) {
			ret[0] = soundFolder.getName();
			ret[1] = ST_EXT[soundType];
			return ret;
		} else {
			return null;
		}
	}
	
	/** 一時保存のステージ画像を実際に使うために確認、見つからない画像があったらfalse */
	public boolean checkPreStageImageAdjust() {
		// Missing images block applying just as a missing selection does, and the error is shown
		// here so callers only test the result.
		if(preStageImage == null || preStageImageNotExist) {
			frame.showErrorDialog("ステージ画像が足りません");
			return false;
		}
		return true;
	}
	
	/** 一時保存のおまけ画像を実際に使うために確認 */
	public boolean checkPrePremiumImageAdjust() {
		if(prePremiumImage == null) {
			frame.showErrorDialog("おまけ画像が未指定です");
			return false;
		}
		return true;
	}
	
	/** 一時保存の効果音フォルダを実際に使うために確認 */
	public boolean checkPreSoundFolderAdjust() {
		if(preSoundFolder == null) {
			frame.showErrorDialog("効果音格納フォルダが未指定です");
			return false;
		}
		return true;
	}
	
	/** ステージ画像を取得（画像が正しく読み込めなかった場合nullを返す） */
	public Image[] getStageImages() {
		//この位置でしか設定はできない
		stageImage = preStageImage;
		
		// The current image array has already been replaced by the staging array above, so a
		// failed load still leaves the new paths current.
		Image[] ret = new Image[preStageImage.length];
		for(int s = 0 ; s < preStageImage.length ; s++) {
			ret[s] = getTargetImage(preStageImage[s]);
			if(ret[s] == null) {
				frame.showErrorDialog("ステージ画像の"+s+"枚目をロードできませんでした");
				return null;
			}
		}
		return ret;
	}
	
	/** おまけ画像を取得 */
	public Image getPremiumImage() {
		//この位置でしか設定はできない
		premiumImage = prePremiumImage;
		
		// The current premium path is set before loading, so it is kept even when this returns
		// null.
		Image ret = getTargetImage(prePremiumImage);
		if(ret == null) {
			frame.showErrorDialog("おまけ画像をロードできませんでした");
		}
		return ret;
	}
	
	/** 画像を取得 */
	private Image getTargetImage(File f) {
		// This object is a Component, which is why it can serve as the MediaTracker's observer.
		MediaTracker mt = new MediaTracker(this);
		Image ret = Toolkit.getDefaultToolkit().getImage(f.getPath());
		mt.addImage(ret, 0);
		try {
			// Waits for the image to finish loading; null comes back if the file can't be loaded
			// or the wait is interrupted.
			mt.waitForID(0);
			// The wait blocks until the image finishes or fails; an unreadable file is reported as
			// null instead of a broken Image.
			return mt.isErrorID(0) ? null : ret;
		}
		catch (InterruptedException e) {
			return null;
		}
	}
	
	/** 効果音を取得 sType:どの形式を取得するか */
	public AudioClip[] getSoundEffects(int sType) {
		//この位置でしか設定はできない
		soundFolder = preSoundFolder;
		// The folder and type become current before any clip is built, so the next save writes
		// them even if some files are missing.
		soundType = sType;
		
		// Nine clips are built, one per STTSound.SE_FILENAME entry, with indices 0..8 matching
		// that array.
		AudioClip[] ret = new AudioClip[9];
		for(int s = 0 ; s < 9 ; s++) {
			ret[s] = getSoundEffectFile(preSoundFolder,STTSound.SE_FILENAME[s],ST_EXT[soundType]);
		}
		return ret;
	}
	
	/** 効果音ファイルを取得 ext:ファイルの拡張子 */
	private AudioClip getSoundEffectFile(File dir, String name, String ext) {
		try {
			// The name is built as folder + separator + name + extension, for example
			// "<folder>/<name>.wav" for type ST_WAV.
			File file = new File(dir.getPath() + System.getProperty("file.separator") + name + ext);
			// A missing file falls back to the bundled .au clip of the same name, so the array has
			// no null entries for missing files.
			if(file.exists()) {
				return Applet.newAudioClip(file.toURI().toURL());
			} else {
				//デフォルトは.au
				return Applet.newAudioClip(getClass().getResource("se/" + name + ".au"));
			}
		} catch(MalformedURLException exception) {
			return Applet.newAudioClip(getClass().getResource("se/" + name + ".au"));
		}
	}
	
	/** おまけ画像を使わないことを通知 */
	public void notifyUnusePremiumImage() {
		// Clearing the current path makes getSaveString write NO_USE and leaves nothing for export
		// to copy.
		premiumImage = null;
	}
	
	/** 効果音を使わないことを通知 */
	public void notifyUnuseSoundFolder() {
		soundFolder = null;
	}

	/** 開始ステージ画像を取得 */
	public Image[] getStartImages() {
		// The four bundled pictures pict0 to pict3 are loaded from the classpath, next to this
		// class.
		Image[] baseImages = new Image[4];
		
		for (int i = 0 ; i < 4 ; i++) {
			baseImages[i] = new ImageIcon(getClass().getResource("pict"+i+".jpg")).getImage();
		}
		
		return baseImages;
	}
	
	/** 開始おまけ画像を取得 */
	public Image getStartPremiumImage() {
		return new ImageIcon(getClass().getResource("pict.jpg")).getImage();
	}
	
	/** デフォルトの効果音を取得 */
	public AudioClip[] getDefaultSE() {
		AudioClip[] soundEffect = new AudioClip[9];
		for(int s = 0 ; s < 9 ; s++) {
			soundEffect[s] = Applet.newAudioClip(getClass().getResource("se/" + STTSound.SE_FILENAME[s] + ".au"));
		}
		return soundEffect;
	}
	
	/** 出力HTMLファイルのパスを取得 */
	public File getHTMLPath(File pathHTML) {
		// Existence is not required, so a new page name can be chosen; cancelling returns null.
		File ret = getTargetFile("Webページを指定", "指定", pathHTML, JFileChooser.FILES_ONLY, false,
				new FileNameExtensionFilter("Webページ(*.htm,*.html)","htm","html"));
		if (ret != null) {
			// Both .htm and .html are kept; any other name gets ".htm", the first listed
			// extension.
			ret = addExtension(ret,"htm","html");
		}
		return ret;
	}
	
	/** 書き出し用に、ステージの相対パスを取得（「ステージ名0」の前と後ろを伝える） */
	public String[] getStageRelativePath() {
		// The path is converted to "/" separators for web use; for example, "img/stage0.png" gives
		// the prefix "img/stage".
		if(stageImage[0] != null) {
			String image = getRelativePath(stageImage[0],false).replace(System.getProperty("file.separator"), "/");
			// The split uses the last 0 in the whole relative path, the digit that
			// makeImageFileArrange required before the dot.
			int zero = image.lastIndexOf("0");
			String[] ret = new String[2];
			ret[0] = image.substring(0,zero);
			// The second part starts two characters after the 0, skipping the 0 and the dot, so
			// the example yields "png".
			ret[1] = image.substring(zero+2);
			return ret;
		} else {
			return null;
		}
	}
	
	/** 書き出し用に、おまけの相対パスを取得 */
	public String getPremiumRelativePath() {
		if(premiumImage != null) {
			return getRelativePath(premiumImage,false).replace(System.getProperty("file.separator"), "/");
		} else {
			return null;
		}
	}
	
	/** 書き出し用に、効果音フォルダの相対パスを取得（ファイル拡張子も伝える） */
	public String[] getSoundRelativePath() {
		if(soundFolder != null) {
			// The true flag keeps only the folder's own name, with no parent directory.
			String snd = getRelativePath(soundFolder,true).replace(System.getProperty("file.separator"), "/");
			String[] ret = new String[2];
			ret[0] = snd;
			ret[1] = ST_EXT[soundType];
			return ret;
		} else {
			return null;
		}
	}
	
	/** 書き出し用に、ファイルをコピー */
	public boolean copyFilesForHTML(File pathHTML) {
		// Files are placed under the page's directory at the same relative paths that
		// getStageRelativePath and getPremiumRelativePath report.
		int s;
		//ステージ画像をコピー、失敗後は即停止
		for(s = 0 ; s < stageImage.length ; s++) {
			// Each stage image keeps its parent directory name; for example, "img/stage1.png"
			// lands in "<page dir>/img/stage1.png".
			File after = new File(pathHTML.getParent() + System.getProperty("file.separator") + getRelativePath(stageImage[s],false));
			if(copyFile(stageImage[s],after) == false) {
				return false;
			}
		}
		//おまけ画像をコピー、失敗後は即停止
		if(premiumImage != null) {
			File after = new File(pathHTML.getParent() + System.getProperty("file.separator") + getRelativePath(premiumImage,false));
			if(copyFile(premiumImage,after) == false) {
				return false;
			}
		}
		//効果音を使う場合
		if(soundFolder != null) {
			//ファイルコピーを試みる
			String prePath = pathHTML.getParent() + System.getProperty("file.separator") + getRelativePath(soundFolder,true);
			// Sound files are copied into the folder named by getSoundRelativePath, with the
			// extension of the current sound type.
			for(s = 0 ; s < 9 ; s++) {
				File before = new File(soundFolder.getPath() + System.getProperty("file.separator") + STTSound.SE_FILENAME[s] + ST_EXT[soundType]);
				File after = new File(prePath + System.getProperty("file.separator") + STTSound.SE_FILENAME[s] + ST_EXT[soundType]);
				//ファイルがあれば最終出力場所へコピー
				if(before.exists()) {
					// Missing sound files are skipped, and copy results are not checked here, so
					// sound copying never stops the export.
					copyFile(before,after);
				}
			}
		}
		return true;
	}

	/** 渡されたファイルの相対パスを返す（monoなら最後の名前だけ、そうでなければ1階層上のディレクトリ名付き） */
	private String getRelativePath(File f, boolean mono) {
		// Files under thisDir are measured from it; for example, with thisDir "/app/",
		// "/app/res/img/a0.png" becomes "res/img/a0.png".
		String ret = f.getPath();
		// In that example, the last separator is at index 7 and the one before it at index 3, so
		// mono gives "a0.png" and otherwise "img/a0.png".
		if(ret.indexOf(thisDir) == 0) {
			ret = ret.substring(thisDir.length(), ret.length());
			int sep1 = ret.lastIndexOf(System.getProperty("file.separator"));
			// The second search starts just before the last separator, finding the separator in
			// front of the parent directory.
			int sep2 = ret.lastIndexOf(System.getProperty("file.separator"), sep1-1);
			if(mono) {
				if(sep1 == -1) {
					return ret;
				} else {
					return ret.substring(sep1+1, ret.length());
				}
			} else {
				if(sep2 == -1) {
					return ret;
				} else {
					return ret.substring(sep2+1, ret.length());
				}
			}
		} else {
			// Outside thisDir, the same rule applies to the full path: at most the parent
			// directory and the name are kept.
			int sep1 = ret.lastIndexOf(System.getProperty("file.separator"));
			int sep2 = ret.lastIndexOf(System.getProperty("file.separator"), sep1-1);
			// A file with no parent directory, or a mono request, yields only the last name.
			if(sep2 == -1 || mono) {
				return ret.substring(sep1+1, ret.length());
			} else {
				return ret.substring(sep2+1, ret.length());
			}
		}
	}
	
	/** ファイルをコピーする */
	private boolean copyFile(File before,File after) {
		// Only an existing regular file is copied, and each failure path shows its own error
		// dialog and returns false.
		if(before.exists() && !before.isDirectory()) {
			if(after.isDirectory()) {
				frame.showErrorDialog("コピー先の指定が間違っています");
				return false;
			}
			//コピー先のフォルダが存在しなければ作成する
			File dir = after.getParentFile();
		    // Missing parent directories are created in one go, so nested paths such as
		    // "img/sub/a.png" can be written.
		    if(!dir.exists()) {
		        if(!dir.mkdirs()) {
		            frame.showErrorDialog("コピー先のディレクトリ作成に失敗しました");
		            return false;
		        }
		    }
			try {
				//1バイトずつコピーする
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(before));
				// An existing target file is overwritten.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(after));
				int b;
				while((b = bis.read()) != -1) {
					bos.write(b);
				}
				bis.close();
				bos.close();
				return true;
			} catch(IOException e) {
				frame.showErrorDialog("ファイルのコピーに失敗しました\n" + e.getMessage());
				return false;
			}
		} else {
			frame.showErrorDialog("コピー元のファイルが存在しません");
			return false;
		}
	}
	
	/** システムが使うファイルをコピーして、HTMLに必要なファイルを準備 */
	public boolean copySystemsForHTML(File pathHTML,boolean scriptFlag, boolean soundFlag) {
		//このアプリケーションのJARへのファイル
		try(JarFile bigJarF = new JarFile(thisDir + System.getProperty("file.separator") + "STTApp.jar")) {
			//①HTMLから実行するアプレットアプリケーション
			File smallF = new File(pathHTML.getParent() + System.getProperty("file.separator") + "sttetris.jar");
			// The applet jar is always written; copySystem skips it when the file is already
			// present.
			copySystem(smallF,bigJarF,"sttetris.jar");
			//②JavaScriptファイルを出力
			if(scriptFlag) {
				smallF = new File(pathHTML.getParent() + System.getProperty("file.separator") + "tetris.js");
				copySystem(smallF,bigJarF,"tetris.js");
			}
			//③効果音を使うなら効果音ファイルも付け足し
			if(soundFlag) {
				// The se folder is created first because copySystem does not create directories.
				String seLocation = pathHTML.getParent() + System.getProperty("file.separator") + "se";
				File seFolder = new File(seLocation);
				if(!seFolder.exists()) {
					seFolder.mkdir();
				}
				for(int s = 0 ; s < 9 ; s++) {
					String entryS = "se/" + STTSound.SE_FILENAME[s] + ".au";
					smallF = new File(pathHTML.getParent() + System.getProperty("file.separator") + entryS);
					copySystem(smallF,bigJarF,entryS);
				}
				return true;
			} else {
				return true;
			}
		} catch(IOException e) {
			frame.showErrorDialog("システム使用ファイルの出力に失敗しました");
			return false;
		}
	}
	
	/** 出力先にファイルがなければJAR内のエントリをコピーする */
	private void copySystem(File smallF,JarFile bigJarF,String entryS) throws IOException {
		JarEntry smallJarE;
		// An existing output file is left untouched, so later exports keep the files already
		// placed there.
		if(smallF.exists() == false) {
			//そこからファイル取得
			smallJarE = new JarEntry(entryS);
			BufferedInputStream bis = new BufferedInputStream(bigJarF.getInputStream(smallJarE));
			//JAR内から1バイトずつコピー
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(smallF));
			int b;
			while((b = bis.read()) != -1) {
				bos.write(b);
			}
			bis.close();
			bos.close();
		}
	}
	
	/** プレイ専用ファイルに出力 */
	public void outputZip() {
		// Passing no start path opens the chooser at the working directory, and the existence flag
		// is off so a new name can be chosen.
		File zipFile = getTargetFile("プレイ専用ファイルに出力", "出力", null, JFileChooser.FILES_ONLY, false,
				new FileNameExtensionFilter("プレイ専用ファイル(*.zip)","zip"));
		if(zipFile == null) {return;}
		zipFile = addExtension(zipFile,"zip");
		zipIO.outputZip(zipFile,stageImage,premiumImage,soundFolder,soundType);
	}
	
	/** プレイ専用ファイルをセーブ */
	public void saveZip() {
		zipIO.saveZip(saveFile);
	}
	
	/** ZIPから読み込んでプレイするときのために、仮のステージ画像パスを用意 */
	public void setDamyPathToStage(int n) {
		// Each stage gets the working directory as a placeholder path, so code that indexes
		// stageImage, such as getSaveString, has an entry to read.
		stageImage = new File[n];
		for(int s = 0 ; s < n ; s++) {
			stageImage[s] = new File(thisDir);
		}
	}
	
	/** ZIPから読み込んでプレイするときのために、仮のおまけ画像パスを用意 */
	public void setDamyPathToPremium() {
		// The placeholder is non-null, so getSaveString and copyFilesForHTML treat the premium
		// image as in use.
		premiumImage = new File(thisDir);
	}
	
	/** ZIPから読み込んでプレイするときのために、仮の効果音フォルダパスを用意 */
	public void setDamyPathToSound() {
		// The placeholder is non-null, so getSaveString writes a folder path rather than DEFAULT
		// or NO_USE.
		soundFolder = new File(thisDir);
	}
	
	/** ダイアログを表示し、返値を返す
	 * JFileChooserを使う
	 * */
	private File getTargetFile(String title,String button,File path,int mode,boolean exist,FileNameExtensionFilter filter) {
		//ファイル選択口出力
		JFileChooser chooser = new JFileChooser();
		// The chooser opens at the given file, or at "." in the working directory when none is
		// given.
		chooser.setDialogTitle(title);
		if(path != null) {
			chooser.setSelectedFile(path);
		} else {
			// Pointing at "." inside the working directory opens the chooser in that directory.
			chooser.setSelectedFile(new File(System.getProperty("user.dir") + System.getProperty("file.separator")+"."));
		}
		chooser.setFileSelectionMode(mode);
		chooser.resetChoosableFileFilters();
		if(filter != null) {
			chooser.addChoosableFileFilter(filter);
		}
		int ret = chooser.showDialog(frame,button);
		if(ret == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			// The exist flag is used by selection dialogs, which refuse a missing file with an
			// error and null; save dialogs skip this check.
			if(exist) {
				if(f.exists()) {
					return f;
				} else {
					frame.showErrorDialog("存在しないファイルです");
					return null;
				}
			} else {
				return f;
			}
		} else {
			return null;
		}
	}
	
	/** 指定の拡張子でなければ最初の拡張子を付け足す */
	public static File addExtension(File file,String ... extension) {
		// Only the text after the last dot is compared, case-sensitively: "game.txt" is kept,
		// "game" becomes "game.txt", and "game.dat" becomes "game.dat.txt".
		int period = file.getPath().lastIndexOf(".");
		if(period != -1) {
			for(int e = 0 ; e < extension.length ; e++) {
				// Comparing with the leading dot stops a name such as "atxt" from counting as
				// having the txt extension.
				if(file.getPath().substring(period).equals("."+extension[e])) {
					return file;
				}
			}
			return new File(file.getPath()+"."+extension[0]);
		} else {
			return new File(file.getPath()+"."+extension[0]);
		}
	}
	
	/** テキストファイル書き出し */
	public static boolean makeTextFile(File file,String data) {
		try {
			// FileWriter uses the platform's default charset, the same one getFileString reads
			// with.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			pw.close();
			//PrintWriterは書き込みエラーを投げないので、エラー状態を確かめる
			return !pw.checkError();
		} catch(Exception e) {
			return false;
		}
	}
	
	/** ファイルを1行ずつ読み込んで文字列配列にして返す（あるいはnull） */
	private String[] getFileString(File file) {
		try {
			// Every line is kept, empty ones included, so an extra blank line gives a count that
			// setSaveString refuses.
			ArrayList<String> stringArray = new ArrayList<String>();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while((line = br.readLine()) != null) {
				stringArray.add(line);
			}
			br.close();
			String[] ret = new String[stringArray.size()];
			for(int i = 0 ; i < stringArray.size() ; i++) {
				ret[i] = stringArray.get(i);
			}
			return ret;
		} catch(Exception e) {
			return null;
		}
	}
}
