/*
 * Writes and reads a play-only ZIP: puzzle.txt in the save-file text format, images stage0 to
 * stageN, an optional premium image, optional sound files under se/, and reach.txt. outputZip
 * packs these from files on disk. inputZip rebuilds the panel from such a ZIP and points STTFileIO
 * at its setDamyPath paths. saveZip rewrites only reach.txt inside an existing ZIP. frame.field
 * must exist before inputZip or saveZip is called.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;

/** プレイ専用ファイル（ZIP）の入出力 */
public class STTZipIO {
	/** 状態の参照用 */
	STTFrame frame;
	
	/** ファイル入出力 */
	STTFileIO fileIO;
	
	/** コンストラクタ（この時点ではframe.fieldはまだない） */
	public STTZipIO(STTFrame frm, STTFileIO fIO) {
		frame = frm;
		fileIO = fIO;
	}
	
	/** プレイ専用ファイルに出力 */
	public void outputZip(File zip, File[] stageImage, File premiumImage, File soundFolder, int soundType) {
		try {
			// Closing in finally also writes the ZIP's central directory. Any IOException,
			// including an unreadable source file, ends in the error dialog.
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
			try {
				//設定はセーブファイルと同じ形式
				zos.putNextEntry(new ZipEntry("puzzle.txt"));
				zos.write(fileIO.getSaveString().getBytes("UTF-8"));
				for(int s = 0 ; s < stageImage.length ; s++) {
					putFile(zos, "stage" + s, stageImage[s]);
				}
				if(premiumImage != null) {
					putFile(zos, "premium", premiumImage);
				}
				if(soundFolder != null) {
					for(int s = 0 ; s < STTSound.SE_FILENAME.length ; s++) {
						// Entries are named se/ plus the base name and the chosen extension. Files
						// missing from the folder are skipped, and inputZip then falls back to the
						// bundled clip for each one.
						String name = STTSound.SE_FILENAME[s] + STTFileIO.ST_EXT[soundType];
						File f = new File(soundFolder, name);
						if(f.exists()) {
							putFile(zos, "se/" + name, f);
						}
					}
				}
			} finally {
				zos.close();
			}
		} catch(IOException e) {
			frame.showErrorDialog("プレイ専用ファイルの出力に失敗しました");
		}
	}
	
	/** ファイルの中身をエントリにする */
	private void putFile(ZipOutputStream zos, String name, File f) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(Files.readAllBytes(f.toPath()));
	}
	
	/** エントリの中身（なければnull） */
	private byte[] getBytes(ZipFile zf, String name) throws IOException {
		ZipEntry entry = zf.getEntry(name);
		if(entry == null) {
			return null;
		}
		InputStream is = zf.getInputStream(entry);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads the whole entry into memory in 8 KB chunks.
		byte[] buf = new byte[8192];
		int n;
		while((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
	
	/** エントリの画像（なければ、読み込めなければnull） */
	private Image getImage(ZipFile zf, String name) throws IOException {
		byte[] b = getBytes(zf, name);
		if(b == null) {
			return null;
		}
		ImageIcon icon = new ImageIcon(b);
		// ImageIcon loads the bytes fully before returning, so any status other than COMPLETE
		// means the bytes could not be decoded as an image.
		if(icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
			return null;
		}
		return icon.getImage();
	}
	
	/** プレイ専用ファイルを読み込んで反映、正しくなければ何も変えずにfalse */
	public boolean inputZip(File zip) {
		try {
			ZipFile zf = new ZipFile(zip);
			try {
				byte[] b = getBytes(zf, "puzzle.txt");
				if(b == null) {
					return false;
				}
				String[] s = new String(b, "UTF-8").split("\n");
				// The line count must equal STTFileIO.S_END exactly, or the file is rejected
				// before anything changes.
				if(s.length != STTFileIO.S_END) {
					return false;
				}
				//ステージ画像がそろっているか先に確認
				int stage = STTetrisR.getParamInt(s[STTFileIO.S_STAGE], 1, 1, 9);
				Image[] stageI = new Image[stage + 1];
				for(int n = 0 ; n < stage + 1 ; n++) {
					stageI[n] = getImage(zf, "stage" + n);
					if(stageI[n] == null) {
						return false;
					}
				}
				
				//フィールド
				STTPanel field = frame.field;
				int block = STTetrisR.getParamInt(s[STTFileIO.S_BLOCK], 30, 20, -1);
				int width = STTetrisR.getParamInt(s[STTFileIO.S_WIDTH], 10, 10, -1);
				int height = STTetrisR.getParamInt(s[STTFileIO.S_HEIGHT], 15, 15, -1);
				field.setFieldSize(block, width, height);
				field.setStageLine(stage, STTetrisR.getParamIntArrange(s[STTFileIO.S_LINE], stage, 15, 1, 99, false));
				
				//画像
				boolean premiumUse = !s[STTFileIO.S_PREMIUM].equals(STTFileIO.NO_USE);
				Image premiumI = premiumUse ? getImage(zf, "premium") : null;
				field.setImages(stageI, premiumI, premiumUse && premiumI == null);
				
				//効果音
				String sound = s[STTFileIO.S_SOUND];
				boolean soundUse = false;
				if(sound.equals(STTFileIO.DEFAULT)) {
					field.setSound(true, fileIO.getDefaultSE());
				} else if(sound.equals(STTFileIO.NO_USE)) {
					field.setSound(false, null);
				} else {
					int sType = STTetrisR.getParamInt(s[STTFileIO.S_SOUNDTYPE], STTFileIO.ST_WAV, STTFileIO.ST_AU, STTFileIO.ST_WAV);
					AudioClip[] clips = new AudioClip[STTSound.SE_FILENAME.length];
					for(int n = 0 ; n < clips.length ; n++) {
						String name = "se/" + STTSound.SE_FILENAME[n] + STTFileIO.ST_EXT[sType];
						if(zf.getEntry(name) != null) {
							// The clip is read through a jar: URL of the form
							// jar:file:...!/se/name, so the URL handler opens the archive
							// separately from zf.
							clips[n] = Applet.newAudioClip(new URL("jar:" + zip.toURI().toURL() + "!/" + name));
						} else {
							//デフォルトは.au
							clips[n] = Applet.newAudioClip(getClass().getResource("se/" + STTSound.SE_FILENAME[n] + ".au"));
						}
					}
					field.setSound(true, clips);
					soundUse = true;
				}
				
				//タイマー
				int[] times = STTetrisR.getParamIntArrange(s[STTFileIO.S_TIMES], stage, 5, 1, -1, true);
				field.setThreadTimer(times, STTetrisR.getParamInt(s[STTFileIO.S_UNIT], 200, 100, -1));
				
				//ファイル入出力に仮のパスを用意
				fileIO.setDamyPathToStage(stage + 1);
				if(premiumUse) {
					fileIO.setDamyPathToPremium();
				} else {
					fileIO.notifyUnusePremiumImage();
				}
				if(soundUse) {
					fileIO.setDamyPathToSound();
				} else {
					fileIO.notifyUnuseSoundFolder();
				}
				
				//到達ステージから始める
				b = getBytes(zf, "reach.txt");
				if(b != null) {
					field.setReach(STTetrisR.getParamInt(new String(b, "UTF-8").trim(), 0, 0, -1));
				} else {
					field.formatReach();
				}
				// -1 makes the reached stage the current one.
				field.appointStage(-1);
				return true;
			} finally {
				zf.close();
			}
		} catch(IOException e) {
			return false;
		}
	}
	
	/** 到達ステージをプレイ専用ファイルに保存 */
	public void saveZip(File zip) {
		try {
			// Opens a zip file system on the existing file; the map has no create option, so the
			// ZIP must already exist. Files.write replaces any reach.txt, and closing fs writes
			// the change back into the archive.
			FileSystem fs = FileSystems.newFileSystem(URI.create("jar:" + zip.toURI()), new HashMap<String, Object>());
			try {
				Files.write(fs.getPath("reach.txt"), String.valueOf(frame.field.getReach()).getBytes("UTF-8"));
			} finally {
				fs.close();
			}
		} catch(Exception e) {
			frame.showErrorDialog("到達ラインの保存に失敗しました");
		}
	}
}
