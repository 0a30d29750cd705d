/*
 * Main window of the puzzle program. It builds the menu bar, creates the file helper, then the
 * game panel inside a scroll pane, then two dialogs, and turns every menu choice into calls on
 * them. Every menu item reports to one handler, which tells items apart by comparing the event
 * source. Starting a new puzzle, opening a file, exiting and closing the window all go through one
 * unsaved-changes check first. Two menu layouts are swapped by remakeMenuToZip and
 * remakeMenuToText, and the visibility of the output menu records which layout is active.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The frame implements the action, window and panel listeners itself, so every menu item and the
 * window register this one object, and the handlers below tell their events apart by source.
 */
public class STTFrame extends JFrame
		implements ActionListener, WindowListener, STTPanelListener
{
	private static final long serialVersionUID = 0;//シリアルバージョンID

	/**
	 * DO_NOTHING_ON_CLOSE leaves the close button to windowClosing, which exits only after the
	 * unsaved-changes check. Centering runs after setVisible, once the frame has its size.
	 */
	public static void main(String[] args)
	{
		STTFrame frame = new STTFrame();
		frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}

	//基本変数//

	String titleString = " - SeeThroughTetrisoid";

	//関連部品//

	STTFileIO fileIO;
	/**
	 * Game panel shown in the scroll pane. Most menu actions forward to it, and it reports stage
	 * changes back through stageChanged.
	 */
	STTPanel field;
	/**
	 * One dialog with three tabs: index 0, 1 and 2 are opened by the stage/image, line/speed and
	 * block/sound items.
	 */
	STTPuzzleDialog puzzleDialog;
	/**
	 * Opened by the Web page output item, but only after the startup-puzzle check passes.
	 */
	STTAppletDialog appletDialog;

	//メニュー//

	JMenuBar mainMenu = new JMenuBar();
	//ファイルメニュー
	JMenu menuFile = new JMenu("パズル(P)");
	JMenuItem menuItemNew = new JMenuItem("新規(N)...");
	JMenuItem menuItemOpen = new JMenuItem("開く(O)");
	JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
	JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
	JMenuItem menuItemStageImage = new JMenuItem("ステージ数・画像(I)...");
	JMenuItem menuItemLineSpeed = new JMenuItem("ライン数･落下時間(L)...");
	JMenuItem menuItemBlockSound = new JMenuItem("ブロック・効果音(B)...");
	JMenuItem menuItemExit = new JMenuItem("終了(X)");
	//ステージメニュー
	JMenu menuStage = new JMenu("ステージ(S)");
	/**
	 * Index s selects stage s through selectStageAll. setStageMenu hides the unused tail and
	 * setSelectableStage disables the stages not yet reachable.
	 */
	JRadioButtonMenuItem[] menuItemStage = {
			new JRadioButtonMenuItem("ステージ１(1)"),
			new JRadioButtonMenuItem("ステージ２(2)"),
			new JRadioButtonMenuItem("ステージ３(3)"),
			new JRadioButtonMenuItem("ステージ４(4)"),
			new JRadioButtonMenuItem("ステージ５(5)"),
			new JRadioButtonMenuItem("ステージ６(6)"),
			new JRadioButtonMenuItem("ステージ７(7)"),
			new JRadioButtonMenuItem("ステージ８(8)"),
			new JRadioButtonMenuItem("ステージ９(9)")};
	//環境設定メニュー
	JMenu menuOtherSet = new JMenu("環境設定(E)");
	JMenuItem menuItemFitSize = new JMenuItem("フレームサイズ調節(F)");
		JMenu menuBlock = new JMenu("ブロック透明度(B)");
			JRadioButtonMenuItem menuItemBlock0 = new JRadioButtonMenuItem("最も透明(0)");
			JRadioButtonMenuItem menuItemBlock1 = new JRadioButtonMenuItem("普通に透明(1)");
			JRadioButtonMenuItem menuItemBlock2 = new JRadioButtonMenuItem("少し透明(2)");
			JRadioButtonMenuItem menuItemBlock3 = new JRadioButtonMenuItem("不透明(3)");
		JMenu menuDebug = new JMenu("デバッグモード(D)");
			JRadioButtonMenuItem menuItemDebugOn = new JRadioButtonMenuItem("on(N)");
			JRadioButtonMenuItem menuItemDebugOff = new JRadioButtonMenuItem("off(F)");
			JMenuItem menuItemDebugAllClear = new JMenuItem("全ステージクリア(A)");
			JMenuItem menuItemDebugLastStage = new JMenuItem("最終ステージ(L)");
			JMenuItem menuItemDebugErase = new JMenuItem("ブロック消去(E)");
			JMenuItem menuItemDebugIncrease = new JMenuItem("ステージクリア直前(I)");
		JMenu menuReach = new JMenu("View閲覧制限(V)");
			JRadioButtonMenuItem menuItemReachFree = new JRadioButtonMenuItem("制限なし(A)");
			JRadioButtonMenuItem menuItemReachLimit = new JRadioButtonMenuItem("到達ラインまで(L)");
			/**
			 * Shown only in the layout set by remakeMenuToZip; it starts hidden.
			 */
			JMenuItem menuItemReachZipSave = new JMenuItem("到達ラインを保存(S)");
			JMenuItem menuItemReachFormat = new JMenuItem("初期化(F)");
	//出力メニュー
	JMenu menuOut = new JMenu("出力(O)");
	JMenuItem menuItemOutDist = new JMenuItem("プレイ専用ファイル(D)");
	JMenuItem menuItemOutWeb = new JMenuItem("Webページ(W)...");
	//ヘルプメニュー
	JMenu menuHelp = new JMenu("ヘルプ(H)");
	JMenuItem menuItemAbout = new JMenuItem("SeeThroughTetrisoidについて(A)");

	//大まかな処理//

	public STTFrame()
	{
		//メニュー設定
		{
			//ファイルメニュー
			menuFile.add(menuItemNew);
			menuFile.add(menuItemOpen);
			menuFile.addSeparator();
			menuFile.add(menuItemSave);
			menuFile.add(menuItemSaveAs);
			menuFile.addSeparator();
			menuFile.add(menuItemStageImage);
			menuFile.add(menuItemLineSpeed);
			menuFile.add(menuItemBlockSound);
			menuFile.addSeparator();
			menuFile.add(menuItemExit);

			//ステージメニュー
			{
				ButtonGroup bgStage = new ButtonGroup();
				// All nine items share one group, so choosing a stage clears the previous radio
				// mark.
				for (int s = 0; s < 9; s++)
				{
					bgStage.add(menuItemStage[s]);
					menuStage.add(menuItemStage[s]);
				}
			}
			menuItemStage[0].setSelected(true);

			//環境設定メニュー
			{
				//ブロック透明度メニュー
				{
					ButtonGroup bgBlock = new ButtonGroup();
					bgBlock.add(menuItemBlock0);
					bgBlock.add(menuItemBlock1);
					bgBlock.add(menuItemBlock2);
					bgBlock.add(menuItemBlock3);
				}
				// Index 1 matches the field.setBlockAlpha(1) call further down, so the menu and
				// the panel agree at start.
				menuItemBlock1.setSelected(true);
				menuBlock.add(menuItemBlock0);
				menuBlock.add(menuItemBlock1);
				menuBlock.add(menuItemBlock2);
				menuBlock.add(menuItemBlock3);

				//デバッグモードメニュー
				{
					ButtonGroup bgDebug = new ButtonGroup();
					bgDebug.add(menuItemDebugOn);
					bgDebug.add(menuItemDebugOff);
				}
				menuItemDebugOff.setSelected(true);
				// The debug actions start disabled to match Off being selected; the On and Off
				// handlers keep the two in step.
				enableDebugMenu(false);
				menuDebug.add(menuItemDebugOn);
				menuDebug.add(menuItemDebugOff);
				menuDebug.addSeparator();
				menuDebug.add(menuItemDebugAllClear);
				menuDebug.add(menuItemDebugLastStage);
				menuDebug.add(menuItemDebugErase);
				menuDebug.add(menuItemDebugIncrease);

				//View閲覧制限メニュー
				{
					ButtonGroup bgReach = new ButtonGroup();
					bgReach.add(menuItemReachFree);
					bgReach.add(menuItemReachLimit);
				}
				menuItemReachFree.setSelected(true);
				// Reset applies only to the limited view, so it starts disabled while Free is
				// selected.
				menuItemReachFormat.setEnabled(false);
				menuReach.add(menuItemReachFree);
				menuReach.add(menuItemReachLimit);
				menuReach.addSeparator();
				menuReach.add(menuItemReachZipSave);
				// The item is added now but hidden, so the layout methods only toggle its
				// visibility. The index positions counted in remakeMenuToZip depend on this item
				// and the separator above it being present.
				menuItemReachZipSave.setVisible(false);
				menuReach.add(menuItemReachFormat);

				menuOtherSet.add(menuItemFitSize);
				menuOtherSet.add(menuBlock);
				menuOtherSet.add(menuDebug);
				menuOtherSet.add(menuReach);
			}

			//出力メニュー
			menuOut.add(menuItemOutDist);
			menuOut.add(menuItemOutWeb);

			//ヘルプメニュー
			menuHelp.add(menuItemAbout);

			mainMenu.add(menuFile);
			mainMenu.add(menuStage);
			mainMenu.add(menuOtherSet);
			mainMenu.add(menuOut);
			mainMenu.add(menuHelp);
			setJMenuBar(mainMenu);

			//キー設定
			{
				//ニーモニックキー
				menuFile.setMnemonic(KeyEvent.VK_P);
				{
					menuItemNew.setMnemonic(KeyEvent.VK_N);
					menuItemOpen.setMnemonic(KeyEvent.VK_O);
					menuItemSave.setMnemonic(KeyEvent.VK_S);
					menuItemSaveAs.setMnemonic(KeyEvent.VK_R);
					menuItemStageImage.setMnemonic(KeyEvent.VK_I);
					menuItemLineSpeed.setMnemonic(KeyEvent.VK_L);
					menuItemBlockSound.setMnemonic(KeyEvent.VK_B);
					menuItemExit.setMnemonic(KeyEvent.VK_X);
				}
				menuStage.setMnemonic(KeyEvent.VK_S);
				{
					menuItemStage[0].setMnemonic(KeyEvent.VK_1);
					menuItemStage[1].setMnemonic(KeyEvent.VK_2);
					menuItemStage[2].setMnemonic(KeyEvent.VK_3);
					menuItemStage[3].setMnemonic(KeyEvent.VK_4);
					menuItemStage[4].setMnemonic(KeyEvent.VK_5);
					menuItemStage[5].setMnemonic(KeyEvent.VK_6);
					menuItemStage[6].setMnemonic(KeyEvent.VK_7);
					menuItemStage[7].setMnemonic(KeyEvent.VK_8);
					menuItemStage[8].setMnemonic(KeyEvent.VK_9);
				}
				menuOtherSet.setMnemonic(KeyEvent.VK_E);
				{
					menuItemFitSize.setMnemonic(KeyEvent.VK_F);
					menuBlock.setMnemonic(KeyEvent.VK_B);
					{
						menuItemBlock0.setMnemonic(KeyEvent.VK_0);
						menuItemBlock1.setMnemonic(KeyEvent.VK_1);
						menuItemBlock2.setMnemonic(KeyEvent.VK_2);
						menuItemBlock3.setMnemonic(KeyEvent.VK_3);
					}
					menuDebug.setMnemonic(KeyEvent.VK_D);
					{
						menuItemDebugOn.setMnemonic(KeyEvent.VK_N);
						menuItemDebugOff.setMnemonic(KeyEvent.VK_F);
						menuItemDebugAllClear.setMnemonic(KeyEvent.VK_A);
						menuItemDebugLastStage.setMnemonic(KeyEvent.VK_L);
						menuItemDebugErase.setMnemonic(KeyEvent.VK_E);
						menuItemDebugIncrease.setMnemonic(KeyEvent.VK_I);
					}
					menuReach.setMnemonic(KeyEvent.VK_V);
					{
						menuItemReachFree.setMnemonic(KeyEvent.VK_A);
						menuItemReachLimit.setMnemonic(KeyEvent.VK_L);
						menuItemReachZipSave.setMnemonic(KeyEvent.VK_S);
						menuItemReachFormat.setMnemonic(KeyEvent.VK_F);
					}
				}
				menuOut.setMnemonic(KeyEvent.VK_O);
				{
					menuItemOutDist.setMnemonic(KeyEvent.VK_D);
					menuItemOutWeb.setMnemonic(KeyEvent.VK_W);
				}
				menuHelp.setMnemonic(KeyEvent.VK_H);
				{
					menuItemAbout.setMnemonic(KeyEvent.VK_A);
				}

				//アクセラレーターキー
				menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
				menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
				menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
				menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));
				menuItemStageImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
				menuItemLineSpeed.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
				menuItemBlockSound.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
				menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
				menuItemStage[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Event.CTRL_MASK));
				menuItemStage[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Event.CTRL_MASK));
				menuItemStage[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Event.CTRL_MASK));
				menuItemStage[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Event.CTRL_MASK));
				menuItemStage[4].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Event.CTRL_MASK));
				menuItemStage[5].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Event.CTRL_MASK));
				menuItemStage[6].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, Event.CTRL_MASK));
				menuItemStage[7].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, Event.CTRL_MASK));
				menuItemStage[8].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, Event.CTRL_MASK));
				menuItemFitSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
				menuItemBlock0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
				menuItemBlock1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
				menuItemBlock2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
				menuItemBlock3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
				menuItemDebugOn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
				menuItemDebugOff.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
				//F10はデバッグoffに使うので、メニューバーを開くキーにしない
				mainMenu.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "none");
				menuItemReachFree.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
				menuItemReachLimit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
				menuItemOutDist.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK));
				menuItemOutWeb.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
			}

			//アクションリスナーの設定
			{
				menuItemNew.addActionListener(this);
				menuItemOpen.addActionListener(this);
				menuItemSave.addActionListener(this);
				menuItemSaveAs.addActionListener(this);
				menuItemStageImage.addActionListener(this);
				menuItemLineSpeed.addActionListener(this);
				menuItemBlockSound.addActionListener(this);
				menuItemExit.addActionListener(this);
				// Each stage item registers the same handler; actionPerformed maps the source back
				// to its index.
				for (int s = 0; s < 9; s++)
					menuItemStage[s].addActionListener(this);
				menuItemFitSize.addActionListener(this);
				menuItemBlock0.addActionListener(this);
				menuItemBlock1.addActionListener(this);
				menuItemBlock2.addActionListener(this);
				menuItemBlock3.addActionListener(this);
				menuItemDebugOn.addActionListener(this);
				menuItemDebugOff.addActionListener(this);
				menuItemDebugAllClear.addActionListener(this);
				menuItemDebugLastStage.addActionListener(this);
				menuItemDebugErase.addActionListener(this);
				menuItemDebugIncrease.addActionListener(this);
				menuItemReachFree.addActionListener(this);
				menuItemReachLimit.addActionListener(this);
				menuItemReachZipSave.addActionListener(this);
				menuItemReachFormat.addActionListener(this);
				menuItemOutDist.addActionListener(this);
				menuItemOutWeb.addActionListener(this);
				menuItemAbout.addActionListener(this);
			}
		}

		// The frame listens to its own window events so windowClosing can run the save check.
		addWindowListener(this);
		this.setSize(400, 700);
		Container cp = getContentPane();

		//ファイル入出力部品作成
		fileIO = new STTFileIO(this);

		//ステージパネル作成
		field = new STTPanel(this);
		JScrollPane scPanel = new JScrollPane(field);
		cp.add(scPanel, BorderLayout.CENTER);
		// Panel setup follows fileIO creation because the start images and default sound come from
		// fileIO. The count 3 given to setStageLine matches the three-element arrays here and in
		// setThreadTimer.
		field.setFieldSize(30, 10, 15);
		field.setStageLine(3, new int[] {5, 10, 15});
		field.setImages(
				fileIO.getStartImages(), fileIO.getStartPremiumImage(), false);
		field.setBlockAlpha(1);
		field.setSound(true, fileIO.getDefaultSE());
		field.setThreadTimer(new int[] {5, 3, 2}, 200);

		// Both dialogs receive fileIO, so it must already exist when they are built.
		puzzleDialog = new STTPuzzleDialog(this, fileIO);//ダイアログ作成
		appletDialog = new STTAppletDialog(this, fileIO);//Webページダイアログ作成

		//初期値設定
		field.finalizeReach();
		// The title uses fileIO's file name, so it is set after fileIO exists.
		setTitleString();
		// The scroll pane is handed over last, after the panel's size and content are set.
		field.setScrollEdge(scPanel);
	}
	/**
	 * Single handler for every menu item. It compares the event source by identity, runs one
	 * branch, then hands keyboard focus back to the panel. Most branches first pause a running
	 * game so a dialog or file chooser does not open over live play.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object object = e.getSource();

		if (object == menuItemNew) 
		{
			// New, Open and Exit proceed only if checkChangedData clears unsaved changes.
			// formatDialogData resets the dialog fields, while the three edit items below use
			// fitDialogData to load the current puzzle into it.
			if (checkChangedData())
			{
				field.pauseIfRuning();
				puzzleDialog.formatDialogData();
				puzzleDialog.tabs.setSelectedIndex(0);
				puzzleDialog.setVisible(true);
			}
		}
		else if(object == menuItemOpen)
		{
			if (checkChangedData())
			{
				field.pauseIfRuning();
				fileIO.load();
			}
		}
		else if(object == menuItemSave)
		{
			field.pauseIfRuning();
			// The startup puzzle cannot be saved. isStartPuzzle shows the message and this branch
			// returns, which also skips the focus request at the end.
			if (isStartPuzzle("起動時のゲームはセーブできません"))
				return;
			fileIO.save();
		}
		else if(object == menuItemSaveAs)
		{
			field.pauseIfRuning();
			if (isStartPuzzle("起動時のゲームはセーブできません"))
				return;
			fileIO.saveAs();
		}
		else if (object == menuItemStageImage) 
		{
			field.pauseIfRuning();
			puzzleDialog.fitDialogData();
			puzzleDialog.tabs.setSelectedIndex(0);
			puzzleDialog.setVisible(true);
		}
		else if (object == menuItemLineSpeed) 
		{
			field.pauseIfRuning();
			puzzleDialog.fitDialogData();
			puzzleDialog.tabs.setSelectedIndex(1);
			puzzleDialog.setVisible(true);
		}
		else if (object == menuItemBlockSound) 
		{
			field.pauseIfRuning();
			puzzleDialog.fitDialogData();
			puzzleDialog.tabs.setSelectedIndex(2);
			puzzleDialog.setVisible(true);
		}
		else if (object == menuItemExit)
		{
			if (checkChangedData())
				System.exit(0);
		}
		else if (object == menuItemStage[0])
		{
			// Stage items map index to index; for example, menuItemStage[3] calls
			// selectStageAll(3).
			field.selectStageAll(0);
		}
		else if (object == menuItemStage[1])
		{
			field.selectStageAll(1);
		}
		else if (object == menuItemStage[2])
		{
			field.selectStageAll(2);
		}
		else if (object == menuItemStage[3])
		{
			field.selectStageAll(3);
		}
		else if (object == menuItemStage[4])
		{
			field.selectStageAll(4);
		}
		else if (object == menuItemStage[5])
		{
			field.selectStageAll(5);
		}
		else if (object == menuItemStage[6])
		{
			field.selectStageAll(6);
		}
		else if (object == menuItemStage[7])
		{
			field.selectStageAll(7);
		}
		else if (object == menuItemStage[8])
		{
			field.selectStageAll(8);
		}
		else if (object == menuItemFitSize)
		{
			fitFrameSize(true);
		}
		else if (object == menuItemBlock0)
		{
			field.setBlockAlpha(0);
		}
		else if (object == menuItemBlock1)
		{
			field.setBlockAlpha(1);
		}
		else if (object == menuItemBlock2)
		{
			field.setBlockAlpha(2);
		}
		else if (object == menuItemBlock3)
		{
			field.setBlockAlpha(3);
		}
		else if (object == menuItemDebugOn)
		{
			// The panel's debug flag and the four debug action items change together.
			field.setDebug(true);
			enableDebugMenu(true);
		}
		else if (object == menuItemDebugOff)
		{
			field.setDebug(false);
			enableDebugMenu(false);
		}
		else if (object == menuItemDebugAllClear)
		{
			// This is the same call that the Free view item and the constructor make.
			field.finalizeReach();
		}
		else if (object == menuItemDebugLastStage)
		{
			field.debugLastStage();
		}
		else if (object == menuItemDebugErase)
		{
			field.debugErase();
		}
		else if (object == menuItemDebugIncrease)
		{
			field.debugIncrease();
		}
		else if (object == menuItemReachFree)
		{
			// The free view disables the reset item again and calls finalizeReach, as the
			// constructor does.
			menuItemReachFormat.setEnabled(false);
			field.finalizeReach();
		}
		else if (object == menuItemReachLimit)
		{
			// The limited view starts over: enable reset, pause, clear the reach, then
			// appointStage(-1) and prepareStartStage. These are the same steps as the reset item
			// below.
			menuItemReachFormat.setEnabled(true);
			field.pauseIfRuning();
			field.formatReach();
			field.appointStage(-1);
			field.prepareStartStage();
		}
		else if (object == menuItemReachZipSave)
		{
			field.pauseIfRuning();
			fileIO.saveZip();
		}
		else if (object == menuItemReachFormat)
		{
			field.pauseIfRuning();
			field.formatReach();
			field.appointStage(-1);
			field.prepareStartStage();
		}
		else if (object == menuItemOutDist)
		{
			field.pauseIfRuning();
			// Output is refused for the startup puzzle in the same way as saving.
			if (isStartPuzzle("起動時のゲームは出力できません"))
				return;
			fileIO.outputZip();
		}
		else if (object == menuItemOutWeb)
		{
			field.pauseIfRuning();
			if (isStartPuzzle("起動時のゲームは出力できません"))
				return;
			appletDialog.setVisible(true);
		}
		else if (object == menuItemAbout)
		{
			field.pauseIfRuning();
			JOptionPane.showMessageDialog(
					this,
					"SeeThroughTetrisoid version 1.3"+
					"\n\nSampleWorks\nhttp://www.sampleworks.example/",
					"SeeThroughTetrisoidについて",
					JOptionPane.INFORMATION_MESSAGE);
		}

		// Returns focus to the panel so its key input keeps working after the menu closes.
		field.requestFocus();
	}
	public void windowActivated(WindowEvent e)
	{
	}
	public void windowClosed(WindowEvent e)
	{
	}
	public void windowClosing(WindowEvent e)
	{
		// Same gate as the Exit item. With DO_NOTHING_ON_CLOSE, returning without exiting leaves
		// the window open.
		if (checkChangedData())
			System.exit(0);
	}
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	public void windowOpened(WindowEvent e)
	{
	}
	/**
	 * Returns false when the user cancels, or when Yes could not save (the save chooser was
	 * cancelled or the write failed). No discards and returns true. Closing the confirm dialog
	 * gives CLOSED_OPTION, which matches neither branch, so it counts as No.
	 */
	private boolean checkChangedData()
	{
		if (fileIO.needSave())
		{
			int ret	= JOptionPane.showConfirmDialog(
					this,
					"内容が変更されています\n保存しますか？",
					"確認",
					JOptionPane.YES_NO_CANCEL_OPTION,	JOptionPane.WARNING_MESSAGE);
			if (ret == JOptionPane.YES_OPTION)
			{
				fileIO.save();
				//保存できなかったときは続けない
				return !fileIO.needSave();
			}
			else if (ret == JOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}

	//他クラス用//

	public void fitFrameSize(boolean shortenFlag)
	{
		// Subtracts the panel's size difference from the frame size. With shortenFlag false,
		// positive components are cut to 0, so the frame can only grow. For example, differ (30,
		// -50) becomes (0, -50), and only the height rises, by 50. The menu item passes true,
		// which allows shrinking.
		Dimension differ = field.getSizeDifference();
		if (shortenFlag == false)
		{
			if (differ.width > 0)differ.width = 0;
			if (differ.height > 0)differ.height = 0;
		}
		setSize(getWidth() - differ.width, getHeight() - differ.height);
		setVisible(true);
	}
	public void setTitleString()
	{
		// The title is the current file name followed by titleString.
		setTitle(fileIO.getFileName()+titleString);
	}
	private void enableDebugMenu(boolean enabled)
	{
		menuItemDebugAllClear.setEnabled(enabled);
		menuItemDebugLastStage.setEnabled(enabled);
		menuItemDebugErase.setEnabled(enabled);
		menuItemDebugIncrease.setEnabled(enabled);
	}
	public void remakeMenuToZip()
	{
		// Output-menu visibility is the mode flag: visible means the full layout. The removals
		// below therefore run only when switching away from that layout, and never twice in a row.
		if (menuOut.isVisible())
		{
			// Zip mode forces debug off and the limited view, with reset enabled.
			menuItemDebugOff.setSelected(true);
			field.setDebug(false);
			enableDebugMenu(false);
			menuItemReachLimit.setSelected(true);
			menuItemReachFormat.setEnabled(true);
			// The items are New, Open, separator, Save, SaveAs, separator, and so on. Removing
			// index 2 shifts the second separator from 5 to 4, so remove(4) takes it. No separator
			// is then left around the hidden Save-to-BlockSound items, and menuReach loses the
			// separator after Free and Limit.
			menuFile.remove(2);
			menuFile.remove(4);
			menuReach.remove(2);
		}

		menuItemSave.setVisible(false);
		menuItemSaveAs.setVisible(false);
		menuItemStageImage.setVisible(false);
		menuItemLineSpeed.setVisible(false);
		menuItemBlockSound.setVisible(false);
		menuDebug.setVisible(false);
		menuItemReachFree.setVisible(false);
		menuItemReachLimit.setVisible(false);
		menuItemReachZipSave.setVisible(true);
		menuOut.setVisible(false);
	}
	public void remakeMenuToText()
	{
		// Runs only when coming from zip mode. Inserting at 2 and then at 5 restores the
		// separators where the constructor put them, because the first insert shifts the later
		// items down by one.
		if (menuOut.isVisible() == false)
		{
			menuFile.insertSeparator(2);
			menuFile.insertSeparator(5);
			menuReach.insertSeparator(2);
			menuItemReachFree.setSelected(true);
			menuItemReachFormat.setEnabled(false);
		}

		menuItemSave.setVisible(true);
		menuItemSaveAs.setVisible(true);
		menuItemStageImage.setVisible(true);
		menuItemLineSpeed.setVisible(true);
		menuItemBlockSound.setVisible(true);
		menuDebug.setVisible(true);
		menuItemReachFree.setVisible(true);
		menuItemReachLimit.setVisible(true);
		menuItemReachZipSave.setVisible(false);
		menuOut.setVisible(true);
	}
	private boolean isStartPuzzle(String message)
	{
		// A null stage/image tab is how the startup puzzle is detected. The error is shown here,
		// and true tells the caller to stop.
		if (fileIO.getTabDataStageImage() == null)
		{
			showErrorDialog(message);
			return true;
		}
		else
			return false;
	}
	public void showErrorDialog(String message)
	{
		JOptionPane.showMessageDialog(this, message, "エラー", JOptionPane.ERROR_MESSAGE);
	}

	public void setStageMenu(int num)
	{
		// The first num items are shown and the rest hidden; for num 4, stages 1 to 4 appear. The
		// selection moves back to the first stage.
		for (int s = 0; s < num; s++)
			menuItemStage[s].setVisible(true);
		for (int s = num; s < 9; s++)
			menuItemStage[s].setVisible(false);
		menuItemStage[0].setSelected(true);
	}
	public void setSelectableStage(int num)
	{
		// num is the highest enabled index, so num 2 enables items 0 to 2 and disables 3 to 8.
		for (int s = 0; s < num + 1; s++)
			menuItemStage[s].setEnabled(true);
		for (int s = num + 1; s < 9; s++)
			menuItemStage[s].setEnabled(false);
	}
	/**
	 * Panel callback. setSelected moves the radio mark without firing an action event, so this
	 * does not call selectStageAll again.
	 */
	public void stageChanged(int num)
	{
		//ステージ変更部品//

		menuItemStage[num].setSelected(true);
	}

	/**
	 * Save, Save As and both output items are switched on or off together.
	 */
	public void enableMenuByImageError(boolean enabled)
	{
		menuItemSave.setEnabled(enabled);
		menuItemSaveAs.setEnabled(enabled);
		menuItemOutDist.setEnabled(enabled);
		menuItemOutWeb.setEnabled(enabled);
	}
	public void showPremiumPage(URL jumpURL)
	{
	}
}
