/*
 * Runs the pause menu and the exit flow, sending paint and tick to a handler chosen by the shared
 * BombCanvas.gameState: 50 is the menu, 51 the exit confirmation, 52 the more-games box, 53 an
 * extra box and 55 the splash. While in 50, screenState chooses among the item list (0), the sound
 * page (1), a help page drawn by the owner (2) and the return dialog (3). Opening the exit
 * confirmation saves the current game state in returnState, so cancelling it or closing the extra
 * box restores that state. tick calls BombCanvas.clearKeyState after every dispatch, including for
 * states it does not handle.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
	public int width, height;
	public BombCanvas owner;
	public byte returnState = -1;
	public static final String menuItems[] = { "继续游戏", "设置", "帮助", "返回主菜单",
			"退出游戏" };

	public int selectedItem = 0;
	public int screenState = 0;
	public int soundChoice = 0;
	public MessageBox returnDialog, exitDialog, moreGamesBox, extraBox;
	public SplashScreen splash;

	public MenuScreen(int width, int height, BombCanvas owner) {
		this.width = width;
		this.height = height;
		this.owner = owner;

		// Publishes the size to GameUtil, because MessageBox.setText and drawSoftKeys read these
		// fields, so boxes built later wrap and lay out to this screen.
		GameUtil.screenWidth = width;
		GameUtil.screenHeight = height;
	}

	public final void paint(Graphics g) {
		switch (BombCanvas.gameState) {
		case 50:
			paintMenu(g);
			break;
		case 51:
			paintExitConfirm(g);
			break;
		case 52:
			paintMoreGames(g);
			break;
		case 53:
			paintExtra(g);
			break;
		case 55:
			paintSplash(g);
			break;
		}

	}

	public final void tick() {
		switch (BombCanvas.gameState) {
		case 50:
			handleMenuKeys();
			break;
		case 51:
			handleExitConfirm();
			break;
		case 52:
			handleMoreGames();
			break;
		case 53:
			handleExtra();
			break;
		case 55:
			updateSplash();
			break;
		}
		BombCanvas.clearKeyState();
	}

	public final void paintMenu(Graphics g) {
		switch (screenState) {
		case 0:
			g.setColor(0);
			g.setFont(GameUtil.font);
			g.setClip(0, 0, width, height);
			g.fillRect(0, 0, width, height);
			// Centres the five rows of fontHeight + 8 pixels vertically; for example, height 320
			// and fontHeight 16 give 160 - 5 * 24 / 2 = 100 as the first row's top.
			int menuY = height / 2 - menuItems.length
					* (GameUtil.fontHeight + 8) / 2;
			for (int i = 0; i < MenuScreen.menuItems.length; i++) {
				// The selected row is drawn in black on a white bar, and the other rows in white
				// on the black background.
				if (this.selectedItem == i) {
					g.setColor(0xffffff);
					// The highlight bar is a fixed 100 pixels wide and centred.
					g.fillRect((width - 100) / 2, menuY + 3, 100,
							GameUtil.fontHeight + 2);
					g.setColor(0);
					g.drawString(MenuScreen.menuItems[i], width / 2,
							menuY + 4, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.setColor(0xffffff);
					g.drawString(MenuScreen.menuItems[i], width / 2,
							menuY + 4, Graphics.HCENTER | Graphics.TOP);
				}
				menuY += GameUtil.fontHeight + 8;
			}
			break;
		case 1:
			g.setColor(0);
			g.setFont(GameUtil.font);
			g.fillRect(0, 0, width, height);
			g.setColor(16711680);
			g.drawString("音乐设置", width / 2, 30, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			// Only the current sound choice is drawn white; the other option is grey.
			if (soundChoice == 0)
				g.setColor(0xffffff);
			else
				g.setColor(8947848);
			g.drawString("开", width / 2 - 40, 70, Graphics.HCENTER | Graphics.TOP);
			if (soundChoice == 1)
				g.setColor(0xffffff);
			else
				g.setColor(8947848);
			g.drawString("关", width / 2 + 40, 70, Graphics.HCENTER | Graphics.TOP);
			GameUtil.drawSoftKeys(g, "确定", "返回");
			break;
		case 2:
			// The help page reuses the owner's drawing and shows only the right soft-key label.
			owner.drawMainMenu(g);
			GameUtil.drawSoftKeys(g, "", "返回");
			break;
		case 3:
			// returnDialog is built in handleMenuKeys just before screenState becomes 3, so it is
			// set when this case is painted.
			returnDialog.paint(g);
		}

	}

	public final void handleMenuKeys() {
		switch (screenState) {
		case 0:
			if (BombCanvas.isKeyPressed(2048)) {
				// Adding the length before the modulo keeps the index non-negative, so pressing
				// 2048 on item 0 gives (0 - 1 + 5) % 5 = 4.
				selectedItem = (selectedItem - 1 + menuItems.length)
						% menuItems.length;
			} else if (BombCanvas.isKeyPressed(4096)) {
				// On the last item, (4 + 1 + 5) % 5 = 0 wraps back to the first.
				selectedItem = (selectedItem + 1 + menuItems.length)
						% menuItems.length;
			} else if (BombCanvas.isKeyPressed(262144)
					|| BombCanvas.isKeyPressed(32768)) {
				// Item 0 resumes by setting game state 3, item 1 has no action, item 2 opens help,
				// item 3 builds the return dialog, and item 4 starts the exit flow.
				switch (selectedItem) {
				case 0:
					BombCanvas.gameState = 3;
					break;
				case 1:
					break;
				case 2:
					screenState = 2;
					break;
				case 3:
					returnDialog = new MessageBox();
					returnDialog.setText("返回主菜单？");
					returnDialog.setButtons("是", "否");
					screenState = 3;
					break;
				case 4:
					openExitConfirm();
				}
			} else if (BombCanvas.isKeyPressed(-7)) {
				// Key code -7 also resumes the game directly from the list.
				BombCanvas.gameState = 3;
			}
			break;
		case 1:
			// toggles the sound choice between on and off
			if (BombCanvas.isKeyPressed(8192)) {
				soundChoice = (soundChoice - 1 + 2) % 2;
			} else if (BombCanvas.isKeyPressed(16384)) {
				soundChoice = (soundChoice + 1 + 2) % 2;
			}
			break;
		case 2:
			// the back soft key leaves the help list for the menu
			if (BombCanvas.isKeyPressed(524288))
				screenState = 0;
			break;
		case 3:
			// The dialog closes only on 524288 pressed without 262144; that also drops the dialog
			// object and returns to the list.
			if (!BombCanvas.isKeyPressed(262144)
					&& BombCanvas.isKeyPressed(524288)) {
				screenState = 0;
				returnDialog = null;
			}
		}
	}

	public final void openExitConfirm() {
		exitDialog = new MessageBox();
		exitDialog.setText("确认退出");
		exitDialog.setButtons("是", "否");
		// Saves the state the player came from, so cancelling in handleExitConfirm can return to
		// it.
		returnState = (byte) BombCanvas.gameState;
		BombCanvas.gameState = 51;
	}

	public final void paintExitConfirm(Graphics g) {
		if (exitDialog != null)
			exitDialog.paint(g);
	}

	public final void handleExitConfirm() {
		if (BombCanvas.isKeyPressed(262144)
				|| BombCanvas.isKeyPressed(32768)) {
			// Confirming does not exit here; it moves on to the more-games box in state 52.
			openMoreGames();
			exitDialog = null;
		} else if (BombCanvas.isKeyPressed(524288)) {
			exitDialog = null;
			BombCanvas.gameState = returnState;
		}
	}

	public final void openMoreGames() {
		BombCanvas.gameState = 52;
		moreGamesBox = new MessageBox("更多精彩游戏|尽在游戏频道| Wap.portal.example|");
		moreGamesBox.setButtons("确定", "退出");
		moreGamesBox.setImage("/glogo/last.png");
	}

	public final void paintMoreGames(Graphics g) {
		if (moreGamesBox != null)
			moreGamesBox.paint(g);
	}

	public final void handleMoreGames() {
		// Either confirm key calls openMoreGamesUrl, whose finally block sets the canvas exiting
		// flag even if the request fails; 524288 sets that flag without making the request.
		if (BombCanvas.isKeyPressed(262144)
				|| BombCanvas.isKeyPressed(32768))
			GameUtil.openMoreGamesUrl();
		else if (BombCanvas.isKeyPressed(524288))
			BombCanvas.instance.exiting = true;
	}

	public final void paintExtra(Graphics g) {
		if (extraBox != null)
			extraBox.paint(g);
	}

	public final void handleExtra() {
		if (BombCanvas.isKeyPressed(524288)) {
			BombCanvas.gameState = returnState;
			extraBox = null;
		}
	}

	public final void openSplash() {
		// The splash is given the menu's size; state 55 then routes paint and tick to it.
		splash = new SplashScreen(width, height, owner);
		BombCanvas.gameState = 55;
	}

	public final void paintSplash(Graphics g) {
		// The splash animation advances from paint, once per drawn frame, while tick only forwards
		// key input.
		if (splash != null) {
			splash.paint(g);
			splash.update();
		}
	}

	public final void updateSplash() {
		if (splash != null)
			splash.onKey(0);
	}
}
