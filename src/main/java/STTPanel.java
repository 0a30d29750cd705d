/*
 * Runs the whole falling-block game: a grid of settled cells, one falling piece, a Swing Timer
 * that drops it, key input and painting. The setters for field size, stage lines, images, sound
 * and timer must all have run before a stage starts, because play and painting index line, times
 * and stageImages by current. Moves go through tryMove, which alone sets piece and its position.
 * Drops end in settle, which fixes cells, clears rows and leads to CLEAR, GAMEOVER or a new piece.
 * Settled blocks show the next stage's image, and changes to reach or current are reported to the
 * listener.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/** ゲームを行うステージパネル（アプリとアプレットで共用） */
public class STTPanel extends JPanel {
	private static final long serialVersionUID = 0L;
	
	//状態
	static final int READY = 0;		// 開始待ち
	/**
	 * PLAY to GAMEOVER also index the prompt array in paintComponent, so renumbering them changes
	 * which message is shown.
	 */
	static final int PLAY = 1;		// プレイ中
	static final int PAUSE = 2;		// ポーズ中
	static final int CLEAR = 3;		// ステージクリア（最終ステージなら全クリア）
	static final int GAMEOVER = 4;	// ゲームオーバー
	static final int PREMIUM = 5;	// おまけ画像表示
	
	//効果音番号（STTSound.SE_FILENAMEの順）
	static final int SE_START = 0;
	/**
	 * Each SE_ value indexes the clip array held by STTSound.
	 */
	static final int SE_MOVE = 1;
	static final int SE_ROTATE = 2;
	static final int SE_LAND = 3;
	static final int SE_ERASE = 4;
	static final int SE_CLEAR = 5;
	static final int SE_ALLCLEAR = 6;
	static final int SE_GAMEOVER = 7;
	static final int SE_PAUSE = 8;
	
	/** ブロックの形（回転の中心からの位置x,y）I,O,T,S,Z,J,Lの順 */
	static final int[][][] SHAPES = {
		{{-1,0},{0,0},{1,0},{2,0}},
		{{0,0},{1,0},{0,1},{1,1}},
		{{-1,0},{0,0},{1,0},{0,1}},
		{{0,0},{1,0},{-1,1},{0,1}},
		{{-1,0},{0,0},{0,1},{1,1}},
		{{-1,0},{0,0},{1,0},{1,1}},
		{{-1,0},{0,0},{1,0},{-1,1}}};
	/** ブロックの色 */
	static final Color[] COLORS = {
		Color.CYAN, Color.YELLOW, Color.MAGENTA, Color.GREEN, Color.RED, Color.BLUE, Color.ORANGE};
	/** ブロック透明度ごとの色の不透明度（3で画像が隠れる） */
	static final int[] ALPHA = {0, 96, 176, 255};
	
	/** 通知先 */
	STTPanelListener listener;
	
	/** ブロックサイズ、フィールドの幅と高さ（マス数） */
	int block, width, height;
	
	/** ステージ数とステージごとの消去ライン数 */
	int stage;
	/**
	 * line[s] is indexed by current in settle and paintComponent to decide when stage s is
	 * cleared.
	 */
	int[] line;
	
	/** ステージごとの落下時間と単位時間 */
	int[] times;
	/**
	 * A stage's drop period in milliseconds is times[current] * unit, for example 5 * 200 = 1000.
	 */
	int unit;
	
	/** ステージ画像（ステージ数+1枚、画像エラーならnull）とおまけ画像 */
	Image[] stageImages;
	Image premium;
	/**
	 * Set when a premium image was asked for but not loaded; paintComponent then shows a load
	 * error instead of the last stage image.
	 */
	boolean premiumError;
	URL premiumPage;
	
	/** ブロック透明度 */
	int alpha;
	
	/** 効果音 */
	STTSound sound = new STTSound(false, null);
	
	/** 落下タイマー */
	Timer timer;
	
	/** 到達ステージと現在のステージ */
	int reach, current;
	
	/** 積まれたブロック（0は空、1からは形の番号+1） */
	int[][] cells;
	
	/** 落下中のブロック（なければnull）、形の番号と位置 */
	int[][] piece;
	/**
	 * pieceX and pieceY place the shape's rotation center in grid cells. pieceY plus an offset may
	 * be negative while part of the piece is above the top row.
	 */
	int pieceType, pieceX, pieceY;
	
	/** 消したライン数 */
	int erased;
	
	/** 状態 */
	int state = READY;
	
	/** デバッグモード */
	boolean debug;
	
	/** 外枠のスクロールペイン */
	JScrollPane scrollPane;
	
	Random random = new Random();
	
	/** コンストラクタ */
	public STTPanel(STTPanelListener lsn) {
		listener = lsn;
		// The 1000 ms here is replaced by startStage for each stage. The PLAY check keeps a tick
		// that arrives after a pause or game over from moving the piece.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(state == PLAY) {
					fall();
				}
			}
		});
		setFocusable(true);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				pressKey(e);
			}
		});
		//クリックでキー入力を受け付ける
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Key events only reach a focused component, so a click hands focus to the panel.
				requestFocus();
			}
		});
	}
	
	/** パズルの横幅（ピクセル） */
	public static int getPuzzleWidth(int block, int width) {
		return block * width;
	}
	
	/** パズルの高さ（ピクセル） */
	public static int getPuzzleHeight(int block, int height) {
		return block * height;
	}
	
	/** ブロックサイズとフィールドの大きさを設定、フィールドは空になる */
	public void setFieldSize(int blk, int w, int h) {
		block = blk;
		width = w;
		height = h;
		cells = new int[height][width];
		piece = null;
		// Preferred size is block times cells, for example 30 px * 10 = 300 wide. revalidate lets
		// the enclosing scroll pane pick up the new size.
		setPreferredSize(new Dimension(getPuzzleWidth(block, width), getPuzzleHeight(block, height)));
		revalidate();
		repaint();
	}
	
	/** ステージ数とステージごとの消去ライン数を設定、最初のステージに戻る */
	public void setStageLine(int stg, int[] ln) {
		stage = stg;
		line = ln;
		current = 0;
		listener.setStageMenu(stage);
		// Re-clamps the old reach into the new stage count, for example reach 5 with 3 stages
		// becomes 2.
		setReach(reach);
	}
	
	/** 画像を設定 */
	public void setImages(Image[] stageI, Image premiumI, boolean premiumE) {
		stageImages = stageI;
		premium = premiumI;
		premiumError = premiumE;
		// Menus are enabled only when stage images exist and no requested premium image failed to
		// load.
		listener.enableMenuByImageError(stageImages != null && !premiumError);
		repaint();
	}
	
	/** ブロック透明度（0:最も透明～3:不透明） */
	public void setBlockAlpha(int a) {
		alpha = a;
		repaint();
	}
	
	/** 効果音を設定 */
	public void setSound(boolean on, AudioClip[] clips) {
		sound = new STTSound(on, clips);
	}
	
	/** ステージごとの落下時間（単位時間の倍数）と単位時間（ミリ秒）を設定 */
	public void setThreadTimer(int[] t, int u) {
		times = t;
		unit = u;
	}
	
	/** おまけWebページを設定 */
	public void setPremiumPage(URL url) {
		premiumPage = url;
	}
	
	/** ブロックサイズ、幅、高さ */
	public int[] getTabDataBlock() {
		return new int[] {block, width, height};
	}
	
	/** 単位時間 */
	public int getTabDataLineSpeed() {
		return unit;
	}
	
	/** ステージごとの消去ライン数と落下時間 */
	public int[][] getTabDataLineSpeed2() {
		return new int[][] {line, times};
	}
	
	/** 効果音を鳴らすか */
	public boolean getTabDataSound() {
		return sound.on;
	}
	
	/** 到達ステージ */
	public int getReach() {
		return reach;
	}
	
	/** 到達ステージを設定（ステージ数の範囲内） */
	public void setReach(int r) {
		// Keeps reach within 0..stage-1; while stage is still 0 the result is 0.
		reach = Math.max(0, Math.min(r, stage - 1));
		listener.setSelectableStage(reach);
	}
	
	/** 全ステージに到達 */
	public void finalizeReach() {
		setReach(stage - 1);
	}
	
	/** 最初のステージだけに到達 */
	public void formatReach() {
		setReach(0);
	}
	
	/** 現在のステージを指定（-1なら到達ステージ） */
	public void appointStage(int num) {
		current = (num == -1) ? reach : num;
		listener.stageChanged(current);
		repaint();
	}
	
	/** ステージ開始待ちにする */
	public void prepareStartStage() {
		// Stopping the timer first keeps a pending tick from dropping a piece into the emptied
		// field.
		timer.stop();
		cells = new int[height][width];
		piece = null;
		erased = 0;
		state = READY;
		repaint();
	}
	
	/** ステージを選んで開始待ちにする */
	public void selectStageAll(int num) {
		pauseIfRuning();
		appointStage(num);
		prepareStartStage();
	}
	
	/** プレイ中ならポーズ */
	public void pauseIfRuning() {
		if(state == PLAY) {
			state = PAUSE;
			timer.stop();
			sound.play(SE_PAUSE);
			repaint();
		}
	}
	
	/** デバッグモード */
	public void setDebug(boolean d) {
		debug = d;
		repaint();
	}
	
	/** デバッグ：最終ステージへ */
	public void debugLastStage() {
		appointStage(stage - 1);
		prepareStartStage();
	}
	
	/** デバッグ：積まれたブロックを消す */
	public void debugErase() {
		cells = new int[height][width];
		repaint();
	}
	
	/** デバッグ：あと1ラインでステージクリア */
	public void debugIncrease() {
		// Leaves one line to go, so the next cleared row makes erased reach line[current] and
		// settle calls stageClear.
		erased = line[current] - 1;
		repaint();
	}
	
	/** スクロールペインを覚える */
	public void setScrollEdge(JScrollPane pane) {
		scrollPane = pane;
	}
	
	/** 見えている大きさとパズルの大きさの差 */
	public Dimension getSizeDifference() {
		// Needs setScrollEdge to have run first. A positive width or height means the viewport has
		// more room than the puzzle.
		Dimension view = scrollPane.getViewport().getExtentSize();
		Dimension pref = getPreferredSize();
		return new Dimension(view.width - pref.width, view.height - pref.height);
	}
	
	//ゲーム処理//
	
	/** キー操作 */
	private void pressKey(KeyEvent e) {
		int key = e.getKeyCode();
		if(key == KeyEvent.VK_ENTER) {
			pressEnter();
		} else if(key == KeyEvent.VK_LEFT || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_UP
				|| key == KeyEvent.VK_DOWN || key == KeyEvent.VK_SPACE) {
			if(state == PLAY) {
				movePiece(key);
			}
		} else if(debug && key == KeyEvent.VK_A) {
			finalizeReach();
		} else if(debug && key == KeyEvent.VK_L) {
			debugLastStage();
		} else if(debug && key == KeyEvent.VK_E) {
			debugErase();
		} else if(debug && key == KeyEvent.VK_I) {
			debugIncrease();
		} else {
			// Keys not handled here return unconsumed, so the scroll pane still receives them.
			return;
		}
		//スクロールペインのキー操作にさせない
		e.consume();
	}
	
	/** 落下中のブロックの操作 */
	private void movePiece(int key) {
		if(key == KeyEvent.VK_LEFT) {
			if(tryMove(piece, pieceX - 1, pieceY)) {
				sound.play(SE_MOVE);
			}
		} else if(key == KeyEvent.VK_RIGHT) {
			if(tryMove(piece, pieceX + 1, pieceY)) {
				sound.play(SE_MOVE);
			}
		} else if(key == KeyEvent.VK_UP) {
			//Oは回さない
			if(pieceType != 1 && tryMove(rotated(), pieceX, pieceY)) {
				sound.play(SE_ROTATE);
			}
		} else if(key == KeyEvent.VK_DOWN) {
			fall();
		} else {
			// Space is a hard drop: the piece moves down while tryMove succeeds, then is fixed at
			// once instead of waiting for the timer.
			while(tryMove(piece, pieceX, pieceY + 1)) {
			}
			settle();
		}
	}
	
	/** Enterキー：開始、ポーズ、メッセージ画面から次へ */
	private void pressEnter() {
		// Without stage images no state changes, and the panel only shows the load error.
		if(stageImages == null) {
			return;
		}
		if(state == READY) {
			startStage();
		} else if(state == PLAY) {
			pauseIfRuning();
		} else if(state == PAUSE) {
			state = PLAY;
			timer.restart();
		} else if(state == CLEAR) {
			// After the last stage (current + 1 == stage), Enter moves to PREMIUM instead of to
			// another stage.
			if(current + 1 < stage) {
				appointStage(current + 1);
				prepareStartStage();
				startStage();
			} else {
				state = PREMIUM;
				if(premiumPage != null) {
					listener.showPremiumPage(premiumPage);
				}
			}
		} else if(state == GAMEOVER) {
			prepareStartStage();
			startStage();
		} else if(state == PREMIUM) {
			appointStage(0);
			prepareStartStage();
		}
		repaint();
	}
	
	/** ステージ開始 */
	private void startStage() {
		state = PLAY;
		sound.play(SE_START);
		// Sets both the first delay and the repeat delay, so the first drop also waits a full
		// period.
		int period = times[current] * unit;
		timer.setInitialDelay(period);
		timer.setDelay(period);
		newPiece();
		// newPiece calls gameOver when the spawn spot is blocked, so the timer restarts only if
		// the state is still PLAY.
		if(state == PLAY) {
			timer.restart();
		}
	}
	
	/** 新しいブロックを上の中央に出す、入らなければゲームオーバー */
	private void newPiece() {
		pieceType = random.nextInt(SHAPES.length);
		// Spawns at the middle column rounded left: width 10 gives x 4, so the first shape's
		// offsets -1..2 fill columns 3 to 6.
		if(!tryMove(SHAPES[pieceType], (width - 1) / 2, 0)) {
			piece = null;
			gameOver();
		}
	}
	
	/** 入るなら動かしてtrue */
	private boolean tryMove(int[][] p, int x, int y) {
		for(int i = 0 ; i < p.length ; i++) {
			int cx = x + p[i][0];
			int cy = y + p[i][1];
			// Rows above the top (cy < 0) count as free, and cells is only read for cy >= 0. This
			// lets a piece rotate or sit partly above the field.
			if(cx < 0 || cx >= width || cy >= height || (cy >= 0 && cells[cy][cx] != 0)) {
				return false;
			}
		}
		piece = p;
		pieceX = x;
		pieceY = y;
		repaint();
		return true;
	}
	
	/** 右回りに回した形 */
	private int[][] rotated() {
		// Maps each offset (x, y) to (-y, x), which turns the shape clockwise because y grows
		// downward; for example (2, 0) becomes (0, 2). A new array is built, so the SHAPES entries
		// held in piece are never changed.
		int[][] ret = new int[piece.length][2];
		for(int i = 0 ; i < piece.length ; i++) {
			ret[i][0] = -piece[i][1];
			ret[i][1] = piece[i][0];
		}
		return ret;
	}
	
	/** 1段落とす、落ちなければ固定 */
	private void fall() {
		if(!tryMove(piece, pieceX, pieceY + 1)) {
			settle();
		}
	}
	
	/** ブロックを固定し、そろったラインを消す */
	private void settle() {
		boolean over = false;
		for(int i = 0 ; i < piece.length ; i++) {
			int cy = pieceY + piece[i][1];
			// Any cell still above the top row when the piece is fixed means the stack is full, so
			// the game ends after the other cells are written.
			if(cy < 0) {
				over = true;
			} else {
				// Stores pieceType + 1 so that 0 can mean empty; paintComponent subtracts 1 to
				// pick the color.
				cells[cy][pieceX + piece[i][0]] = pieceType + 1;
			}
		}
		piece = null;
		if(over) {
			gameOver();
			return;
		}
		int n = removeLines();
		if(n > 0) {
			erased += n;
			sound.play(SE_ERASE);
		} else {
			sound.play(SE_LAND);
		}
		// Cleared lines add up across pieces within a stage. Once the total meets line[current]
		// the stage ends and no new piece is spawned.
		if(erased >= line[current]) {
			stageClear();
		} else {
			newPiece();
		}
	}
	
	/** そろったラインを消して数を返す */
	private int removeLines() {
		int n = 0;
		// Scans from the bottom up. A full row is removed by moving each row reference above it
		// down one index, and a new empty row goes on top.
		for(int y = height - 1 ; y >= 0 ; y--) {
			boolean full = true;
			for(int x = 0 ; x < width ; x++) {
				if(cells[y][x] == 0) {
					full = false;
				}
			}
			if(full) {
				for(int yy = y ; yy > 0 ; yy--) {
					cells[yy] = cells[yy - 1];
				}
				cells[0] = new int[width];
				// Example with height 15 and rows 13 and 14 full: row 14 is removed and row 13
				// moves to index 14. The y++ cancels the loop's y--, so index 14 is checked again
				// and removed too, giving n = 2.
				n++;
				//同じ行をもう一度調べる
				y++;
			}
		}
		return n;
	}
	
	/** ステージクリア、次のステージまで到達 */
	private void stageClear() {
		timer.stop();
		state = CLEAR;
		// Reach only grows here, so replaying an earlier stage keeps a higher reach. After the
		// final stage, setReach clamps current + 1 back to stage - 1.
		setReach(Math.max(reach, current + 1));
		sound.play((current + 1 < stage) ? SE_CLEAR : SE_ALLCLEAR);
		repaint();
	}
	
	/** ゲームオーバー */
	private void gameOver() {
		timer.stop();
		state = GAMEOVER;
		sound.play(SE_GAMEOVER);
		repaint();
	}
	
	//描画//
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getPuzzleWidth(block, width);
		int h = getPuzzleHeight(block, height);
		g.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		// Without stage images the panel paints only a black field with the load error, and
		// pressEnter refuses to start.
		if(stageImages == null) {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
			drawText(g, "ステージ画像を\nロードできませんでした", w, h / 2);
			return;
		}
		String message;
		if(state == PREMIUM) {
			if(premium != null) {
				g.drawImage(premium, 0, 0, w, h, this);
			} else if(premiumError) {
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, w, h);
				drawText(g, "おまけ画像を\nロードできませんでした", w, h / 2);
			} else {
				// With no premium image and no error, the extra image at index stage, the last of
				// the stage + 1 images, is shown.
				g.drawImage(stageImages[stage], 0, 0, w, h, this);
			}
			message = "Enterで最初のステージへ";
		} else if(state == CLEAR) {
			//クリアしたステージの次の画像を全部見せる
			g.drawImage(stageImages[current + 1], 0, 0, w, h, this);
			message = (current + 1 < stage) ? "ステージクリア！\nEnterで次のステージへ" : "全ステージクリア！\nEnterでおまけへ";
		} else {
			g.drawImage(stageImages[current], 0, 0, w, h, this);
			for(int y = 0 ; y < height ; y++) {
				for(int x = 0 ; x < width ; x++) {
					if(cells[y][x] != 0) {
						drawBlock(g, x, y, cells[y][x] - 1, w, h);
					}
				}
			}
			if(piece != null) {
				for(int i = 0 ; i < piece.length ; i++) {
					if(pieceY + piece[i][1] >= 0) {
						drawBlock(g, pieceX + piece[i][0], pieceY + piece[i][1], pieceType, w, h);
					}
				}
			}
			// Indexed by state: READY, PLAY, PAUSE, CLEAR, GAMEOVER. PLAY gets an empty message,
			// and the CLEAR entry is not used because CLEAR is painted above.
			String[] prompt = {"Enterでスタート", "", "ポーズ中\nEnterで再開", "", "ゲームオーバー\nEnterで再挑戦"};
			message = prompt[state];
		}
		// Math.max keeps the remaining count from going below 0 once erased passes the target.
		drawText(g, "ステージ" + (current + 1) + "/" + stage + "  残り" + Math.max(0, line[current] - erased) + "ライン"
				+ (debug ? "  DEBUG" : ""), w, 20);
		drawText(g, message, w, h * 2 / 3);
	}
	
	/** ブロック1マス：次の画像の同じ部分に色を重ね、枠を描く */
	private void drawBlock(Graphics g, int x, int y, int type, int w, int h) {
		// The new Graphics is clipped and moved to this cell, so drawing the next image at
		// (-x*block, -y*block) at full puzzle size shows only the part under the cell. The tinted
		// fill then covers it by ALPHA[alpha], fully at alpha 3.
		Graphics c = g.create(x * block, y * block, block, block);
		c.drawImage(stageImages[current + 1], -x * block, -y * block, w, h, this);
		Color color = COLORS[type];
		c.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), ALPHA[alpha]));
		c.fillRect(0, 0, block, block);
		c.setColor(color);
		c.drawRect(0, 0, block - 1, block - 1);
		c.dispose();
	}
	
	/** 影付きの文字を中央にそろえて描く（\nで改行） */
	private void drawText(Graphics g, String text, int w, int y) {
		FontMetrics fm = g.getFontMetrics();
		String[] lines = text.split("\n");
		for(int i = 0 ; i < lines.length ; i++) {
			// Centers each line: with w 300 and text width 100, x is 100. Each later line is one
			// font height lower, and the black copy 1 px down and right forms the shadow.
			int x = (w - fm.stringWidth(lines[i])) / 2;
			int ly = y + i * fm.getHeight();
			g.setColor(Color.BLACK);
			g.drawString(lines[i], x + 1, ly + 1);
			g.setColor(Color.WHITE);
			g.drawString(lines[i], x, ly);
		}
	}
}
