/*
 * Runs a bomb-clearing puzzle game on one full-screen MIDP canvas. A worker thread in run()
 * advances the state chosen by the static gameState about every 66 ms, and paint() draws the same
 * state; the painted flag keeps a tick from starting while a paint is under way. Key events become
 * bit masks that each tick snapshots, so menus and play read presses made since the previous tick.
 * During play the 5×10 board lives in parallel grids of tile, bomb and explosion objects decoded
 * from packed integers in boardGrid, and it is rendered into an off-screen buffer that paint()
 * shifts sideways by mapOffsetX. Levels come from a binary map resource, while three save slots
 * and a four-entry high-score table share one record store; startGame must run first, because it
 * loads resources and builds the first level before the thread starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas and game loop in one object: it is the Runnable that startGame runs on its own thread,
 * and the CommandListener for the high-score name form.
 */
public final class BombCanvas extends Canvas
  implements Runnable, CommandListener
{
  /**
   * Assigned in startGame, not in the constructor, so it stays null until the game has been
   * started.
   */
  public static BombCanvas instance;
  /**
   * Counts logic ticks; run() increments it only on passes that actually execute, not on paused or
   * mid-paint passes.
   */
  public static long tickCount;
  /**
   * Layout works from these fixed values rather than getWidth() and getHeight(), which only a few
   * drawString calls use; menu spacing and the board offsets are all computed from them.
   */
  public static int screenWidth = 240;
  public static int screenHeight = 320;

  /**
   * Every wrapped help page measures its characters with this font.
   */
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Vertical step between wrapped help lines: the small system font's height plus 2 pixels of
   * spacing.
   */
  public static final int lineHeight = font.getHeight() + 2;

  /**
   * Bit masks built by keyCodeToMask. keysDown is changed directly by the event callbacks and
   * tracks keys now held; the *Now fields collect events between ticks, and the *Last fields are
   * the per-tick snapshots that isKeyPressed and isKeyHeld read.
   */
  private static int keysDown;
  private static int keysPressedNow;
  private static int keysReleasedNow;
  private static int keysDownLast;
  private static int keysPressedLast;

  /**
   * Screen selector shared by run() and paint(): 0 title, 1 blank screen, 3 play, 4 help, 5 main
   * menu, 6 pause menu, 7 and 8 the save and load slot lists, 9 high scores, 10 game over, 11
   * level clear, 12 victory, 13 the about screen with the music toggle, 77 the return-to-menu
   * prompt, 99 resource loading and 100 paused after the canvas was hidden.
   */
  public static int gameState;
  /**
   * Images loaded lazily from JAR resources. Each is loaded only when null, and the gameplay set
   * is set back to null when a game ends so it can be reclaimed while the menus are shown.
   */
  public Image titleImage;
  public Image menuBackgroundImage;
  public Image buttonImage;
  public Image groundImage;
  public Image rollerImage;
  public Image playerImage;
  public Image mineImage;
  public Image explosionImage;
  public Image timeImage;
  public Image heartImage;

  public Image smallMenuBackgroundImage;
  public Image overImage;
  public Image levelClearImage;
  public Image victoryImage;
  public Image borderImage;
  public Image backgroundImage;
  public Image moreGameImage;
  /**
   * Set by checkLevelClear once the board is clear. While it is set the clock stops, the pause key
   * is refused, and paint() overlays the level-clear banner until drawLevelClear calls
   * advanceLevel.
   */
  public boolean levelClearing = false;
  /**
   * Where the back key leaves the help menu: 5 returns to the main menu, 6 to the pause menu.
   * pauseReturnState plays the same role for the about screen.
   */
  public int menuReturnState = 5;
  public int pauseReturnState = 5;
  /**
   * These countdowns run in paint calls, not ticks: each draw method decrements its timer once per
   * frame, acts when it drops below zero and then restores it, so game over lasts 31 paints, level
   * clear 31 and victory 51.
   */
  public int gameOverTimer = 30;
  public int levelClearTimer = 30;
  public int victoryTimer = 50;

  /**
   * Cursor 0..2 on the slot list that both saving (state 7) and loading (state 8) use; the record
   * id is this value plus 2.
   */
  public int saveSlotIndex = 0;

  /**
   * Cursor in the pause menu, wrapping over 0..3.
   */
  public int pauseMenuIndex = 0;

  /**
   * Cursor in the main menu, wrapping over 0..6 in the order drawTitleMenu lays out its rows.
   */
  public int mainMenuIndex = 0;

  /**
   * Cursor in the help menu, wrapping over 0..2 to match boardDescriptionTitles.
   */
  public int helpMenuIndex = 0;

  /**
   * Entries of the help menu drawn by drawMainMenu; their count also sets that menu's row spacing.
   */
  public String[] boardDescriptionTitles = { 
    "载板种类说明", "炸弹种类说明", "游戏玩法介绍" };
  /**
   * Help sub-screen: 45 is the help menu, 42 tile types, 43 bomb types, 44 the controls text and
   * 41 the story text; run() and paint() switch on the same values.
   */
  public int helpPage = 45;
  /**
   * Tile help page 0..5; page p shows the image that drawTiles uses for tile state p + 1, from the
   * plain tile at 0 to the conveyor at 5.
   */
  public int boardPage = 0;

  /**
   * One text per boardPage in the same order, so it must stay at six entries while run() wraps the
   * page over 0..5.
   */
  public final String[] boardDescriptions = { 
    "这类载板允许游戏主角重复走过，但是会随着炸弹的引爆而消失。", 
    "这类载板只允许游戏主角走过一次，而且会随着炸弹的引爆而消失.", 
    "游戏主角在此类载板上不能停留，只能滑动。会随着炸弹引爆而消失", 
    "此类载板会出现针刺。游戏主角不能被刺到。该载板不会随着炸弹引爆而消失。", 
    "此类载板上可能隐藏地雷。该载板会随着炸弹引爆而消失。", 
    "此类载板为传送带，上面的炸弹会循环移动。炸弹爆炸载板不消失。" };

  public int bombPage = 0;

  public final String[] bombDescriptions = { 
    "该炸弹被引爆后，也会把自身的载板炸掉，同时引爆周边的炸弹。", 
    "该炸弹被引爆后，会把自身及左右两边的载板炸掉，同时引爆周边的炸弹。", 
    "该炸弹被引爆后，会把自身及上下的载板炸掉，同时引爆周边的炸弹。", 
    "该炸弹不能直接引爆，被引爆后，会把自身及上下左右的载板炸掉，同时引爆周边的炸弹。", 
    "该炸弹可以搬运，用来引爆其他的炸弹。中间键单击一次捡起,再单击一次放置，再次单击引爆。" };

  /**
   * Four-entry table kept in descending order by checkHighScore; names pair with scores by index,
   * and both are stored together in record 1.
   */
  public int[] highScores = new int[4];
  public String[] highScoreNames = new String[4];
  /**
   * The only command on the name form; commandAction compares against this exact instance.
   */
  public Command okCommand = new Command("ok", Command.OK, 1);
  public Form nameForm;
  public TextField nameField;
  public StringItem scoreItem;
  /**
   * Rank chosen by checkHighScore and filled in by commandAction once the player confirms a name.
   */
  public int insertIndex;
  /**
   * Record ids 2..4 in the record store, one per save slot; record 1 holds the high scores.
   */
  public int saveSlot = 2;
  public int loadSlot = 2;

  /**
   * Copies of save records 2, 3 and 4 as 58 ints: 50 packed board cells in row-major order, then
   * player x and y, level, variant, elapsed time, lives, score and mapOffsetX at indices 50 to 57.
   */
  public int[] saveData2 = new int[58];
  public int[] saveData3 = new int[58];
  public int[] saveData4 = new int[58];
  /**
   * True when loadSaveSlots found more than 5 bytes in the matching record; the placeholder
   * records are shorter than that.
   */
  public boolean slot2Saved = false;
  public boolean slot3Saved = false;
  public boolean slot4Saved = false;

  // each cell: index * 100 + bomb type * 10 + tile state
  public int[][] boardGrid = { 
    { 1, 206, 306, 346, 0, 5, 1, 1, 51, 1 }, 
    { 31, 206, 0, 106, 4, 4, 0, 4, 4, 51 }, 
    { 11, 446, 406, 146, 0, 15, 11, 1, 1, 1 }, 
    { 11, 2, 3, 0, 0, 0, 0, 15, 0, 51 }, 
    { 21, 1, 51, 1, 51, 1, 1, 1, 1, 15 } };

  /**
   * Per-cell grids indexed [row][column], 5 by 10, created afresh by initBoard each time a level
   * starts or is loaded. bombBuffer is scratch space that updateBombs uses to move bombs along
   * conveyors.
   */
  public Tween[][] tiles;
  public Blinker[][] bombs;
  public FrameCycler[][] explosions;
  public Blinker[][] bombBuffer;
  /**
   * Conveyor interval: updateBombs counts tickCounter down, acts when it drops below zero and
   * reloads it with tickPeriod, so conveyors step every 33 ticks.
   */
  public int tickPeriod = 32;
  public int tickCounter = 32;
  /**
   * Created anew by spawnPlayer at every level start and lost life. Its x and y are board pixels
   * at the sprite's feet; a cell is found with (y - 5) / 30 and x / 30.
   */
  public PatrolMover player;
  /**
   * Horizontal scroll of the 300-pixel board on the 240-pixel screen, kept between 0 and -60 by
   * updateScroll and updateBombs; paint() draws the back buffer at this offset.
   */
  public int mapOffsetX = 0;
  /**
   * Centres the 150-pixel board (5 rows of 30) vertically; on a 320-pixel screen this is 160 - 75
   * = 85.
   */
  public int mapOffsetY = screenHeight / 2 - 75;
  /**
   * Cell size in pixels. Much of the code hard-codes values derived from 30 (15, 150, 300, and the
   * 7 and 12 offsets in updateBombs), so this value cannot be changed on its own.
   */
  public int tileSize = 30;
  /**
   * Seconds allowed for the current level, set from level by updateTimeLimit; the time bar shows
   * it in tenths.
   */
  public static int levelTimeLimit = 50;
  public static int lives = 3;

  /**
   * Holds the musicOn value last applied on the about screen; choosing that screen from the main
   * menu copies it back into musicOn.
   */
  public static boolean musicPaused = false;
  public boolean musicOn = true;

  /**
   * Ticks to wait in a dying mode before a life is taken; handleLifeLost restores it to 10.
   */
  public int lifeLostTimer = 10;
  /**
   * Decremented on each tick the board looks clear; only handleLifeLost sets it back to 10, so it
   * can stay negative into later levels.
   */
  public int clearCheckTimer = 10;
  /**
   * Current level 1..12; advanceLevel switches to the victory state on reaching 13.
   */
  public static int level = 1;
  /**
   * Which of the three layouts (1..3) of the level is played; it is random except for the first
   * build in initResources.
   */
  public static int levelVariant = 1;
  public static int score = 0;
  /**
   * Seconds used in this level, counted up by drawTimeBar and stored in saves.
   */
  public int elapsedTime = 0;

  /**
   * Paint-count divider for elapsedTime: the first second takes 21 paints, and after the reload to
   * 15 each further second takes 16.
   */
  public int secondTimer = 20;

  /**
   * Pages in the text help, computed by drawTextPage when pageChanged is set; pageIndex below is
   * the page on screen.
   */
  public int pageCount;

  public boolean pageChanged = true;

  public int pageIndex = 0;
  public Random random = new Random();
  public int paintCount = 0;
  public int startDelay = 30;

  /**
   * Set by left and right input; updateScroll moves the view 2 pixels per tick until it is 30 away
   * from scrollStartX, then clears it.
   */
  public boolean scrolling = false;
  public int scrollStartX;
  /**
   * Background music player, created and prefetched in initResources; only the about screen starts
   * or stops it.
   */
  public Player musicPlayer;
  public static MIDlet midlet;
  public InputStream midiStream;
  /**
   * Off-screen copy of the board area, 330 pixels wide so the whole 300-pixel board fits;
   * renderBoard draws into it and paint() copies it at mapOffsetX.
   */
  public Image backBuffer;
  public Graphics backBufferGraphics;
  /**
   * False makes renderBoard redraw borders, ground and every cell; startLevel and loadGame clear
   * it.
   */
  public boolean backgroundCached = false;
  public MenuScreen menuScreen;
  /**
   * Cleared while paint() runs and set when it ends; run() does not start a tick while it is
   * false.
   */
  private boolean painted = true;
  /**
   * The loop in run() ends when this is set and then tells the MIDlet it is destroyed.
   */
  public boolean exiting = false;
  public boolean paused = false;
  public String helpText;
  /**
   * Entries split from the help resource by loadHelpText.
   */
  public static Vector textLines;

  /**
   * Switches to full-screen mode and creates the menu screen at the fixed 240×320 size. Resources,
   * the board and the loop thread wait for startGame.
   */
  public BombCanvas() {
    setFullScreenMode(true);
    this.menuScreen = new MenuScreen(screenWidth, screenHeight, this);
    this.menuScreen.openSplash();
    this.mapOffsetX = 0;
  }

  /**
   * Event-thread side of input: a press is recorded both as an edge for the next tick and as held
   * until its release.
   */
  public final void keyPressed(int keyCode) {
    int mask = keyCodeToMask(keyCode);
    keysPressedNow |= mask;
    keysDown |= mask;
  }

  /**
   * A release clears the held bit at once, so isKeyHeld stops seeing the key from the next
   * snapshot on.
   */
  public final void keyReleased(int keyCode) {
    int mask = keyCodeToMask(keyCode);
    keysReleasedNow |= mask;
    keysDown &= ~mask;
  }

  /**
   * True if any bit of key was pressed during the interval before the current tick. The snapshot
   * is taken once per tick, so a press is seen only during the tick that follows it, however many
   * checks read it.
   */
  public static final boolean isKeyPressed(int key)
  {
    if ((keysPressedLast & key) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Reads the held snapshot. A key pressed and released between two ticks is not held at the
   * snapshot, so only isKeyPressed sees it.
   */
  public static final boolean isKeyHeld(int key)
  {
    if ((keysDownLast & key) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Reads the live keysDown rather than the snapshot, so it reflects the latest events even
   * between ticks.
   */
  public static final boolean anyKeyHeld()
  {
    if (keysDown != 0) {
      return true;
    }
    return false;
  }

  /**
   * Called once at the start of each tick: publishes the presses gathered since the last tick and
   * the held set, then starts a new interval.
   */
  private static final void updateKeyState() {
    keysPressedLast = keysPressedNow;
    keysDownLast = keysDown;
    keysPressedNow = keysReleasedNow = 0;
  }

  /**
   * Forgets every recorded key, held ones included, so a key still down after a main-menu
   * selection is not treated as held by the next screen until it is pressed again.
   */
  public static final void clearKeyState() {
    keysDown = keysPressedLast = keysDownLast = keysReleasedNow = keysPressedNow = 0;
  }

  /**
   * Picks the table for key codes outside the digit, star and pound range; startGame sets it.
   */
  public static int keyLayout = 2;

  /**
   * Maps a key code to one bit; negative codes are folded to positive first. '5' and the layout's
   * fire code give 32768, and '2', '8', '4' and '6' give 2048, 4096, 8192 and 16384, which run()
   * treats as fire, up, down, left and right; the layout codes for 262144 and 524288 act as select
   * and back. Star and pound get 65536 and 131072, and unknown codes give 0.
   */
  private static final int keyCodeToMask(int keyCode) {
    int kc = keyCode < 0 ? -keyCode : keyCode;
    int mask = 0;
    if (kc == 35) mask = 131072; else if (kc == 42) mask = 65536; else if (kc == 53) mask = 32768; else if (kc == 50) mask = 2048; else if (kc == 56) mask = 4096; else if (kc == 52) mask = 8192; else if (kc == 54) mask = 16384; else { if ((kc >= 48) && (kc <= 57)) {
        // The remaining digits get bits 2 to 1024, below every bit above, so they never collide:
        // '0' (48) gives 1 << 1 = 2 and '9' (57) gives 1 << 10 = 1024.
        mask = 1 << (kc - 47);
      }
      else switch (keyLayout)
        {
        // Layouts 0 and 2 share the first table and layout 1 has its own; any other layout value
        // maps these codes to 0.
        default:
          break;
        case 0:
        case 2:
          if (kc == 5) mask = 32768; else if (kc == 6) mask = 262144; else if (kc == 7) mask = 524288; else if (kc == 1) mask = 2048; else if (kc == 2) mask = 4096; else if (kc == 3) mask = 8192; else if (kc == 4) mask = 16384;
          break;
        case 1:
          if (kc == 20) mask = 32768; else if (kc == 21) mask = 262144; else if (kc == 22) mask = 524288; else if (kc == 1) mask = 2048; else if (kc == 6) mask = 4096; else if (kc == 2) mask = 8192; else if (kc == 5) mask = 16384;
        }
    }return mask;
  }

  /**
   * Draws one frame for gameState. The whole screen is first cleared to the background colour, so
   * states that draw only text still cover the previous frame.
   */
  public final void paint(Graphics g)
  {
    paintCount += 1;
    painted = false;
    fillBackground(13408614, g);
    g.setFont(font);
    try {
      if (menuScreen != null) {
        menuScreen.paint(g);
        // The menu screen is painted and advanced once per paint, before the state, so every
        // state draws on top of it.
        menuScreen.tick();
      }
      // States 7 and 8 share one drawing; 99 has no case, so only the cleared background and the
      // menu screen appear.
      switch (gameState) {
      case 0:
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        break;
      case 1:
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        break;
      case 3:
        // The back buffer already holds the board. Only the player is shifted by mapOffsetX with
        // it; the time bar, lives and soft-key bar stay fixed on screen.
        g.drawImage(backBuffer, mapOffsetX, 0, 0);
        drawPlayer(g);
        drawTimeBar(g);
        drawLives(g);
        drawBottomBar(g);
        // The level-clear banner runs inside the play state so the board stays visible behind it,
        // and its timer is what calls advanceLevel.
        if (levelClearing) drawLevelClear(g);
        break;
      case 13:
        drawCredits(g);
        break;
      case 4:
        switch (helpPage) {
        case 45:
          drawMainMenu(g);
          break;
        case 42:
          drawBoardHelp(g);
          break;
        case 43:
          drawBombHelp(g);
          break;
        case 44:
          // Text pages are wrapped on every paint from the literal; pageChanged makes drawTextPage
          // recount the pages the first time a text is shown.
          drawTextPage(g, "上下左右四个方向分别由数字键2、8、4、6来控制，数字键5控制引爆/放置/捡起炸弹。"); break;
        case 41:
          drawTextPage(g, "这是一个荒芜人烟的外太空，但是在这里的土地上布满了炸弹。不仅如此，这块土地上还充满了各种各样的险情，有滑冰、有碎石、有电流，冒险的故事就从这里开始了。有一天，一位美丽性感的女战士来到了这片土地，任务是帮助别人把这块土地上的炸弹全部引爆，防止这些炸弹伤害到其他的人。但是，这里面的炸弹有好几种，不仅需要把这些炸弹全部排除掉，还要注意每种炸弹不同的影响力。在引爆炸弹的时候，要及时的躲开炸弹的爆炸区域。而且，游戏的主角每次只能移动一个方块的位置，这对玩家来说，是一种生与死的考验，也是一种与时间竞赛的考验。"); 
          break;
        }
        break;
      case 5:
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        drawTitleMenu(g);
        break;
      case 6:
        drawPauseMenu(g);
        break;
      case 7:
        drawSaveSlots(g);
        break;
      case 8:
        drawSaveSlots(g);
        break;
      case 9:
        drawHighScores(g);
        break;
      case 10:
        drawGameOver(g);
        break;
      case 11:
        drawLevelClear(g);
        break;
      case 12:
        drawVictory(g);
        break;
      case 77:
        drawQuitConfirm(g);
        break;
      case 100:
        drawPaused(g);
        break;
      }

    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // Set even after an exception, so a failing draw does not stop run() from ticking.
    painted = true;
  }
  /**
   * Draws fixed text lines in the medium font on black, each placed one medium-font height below
   * the one before, the first one line down.
   */
  private void drawCredits(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    g.setColor(16777215);
    g.drawString("示例游戏", 4, g.getFont().getHeight() * 1, 0);
    g.drawString("工作室", 4, g.getFont().getHeight() * 2, 0);
    g.drawString("客服电话：", 4, g.getFont().getHeight() * 3, 0);
    g.drawString("000-00000000", 4, g.getFont().getHeight() * 4, 0);
    g.drawString("客服邮箱：", 4, g.getFont().getHeight() * 5, 0);
    g.drawString("support@mail.example", 4, g.getFont().getHeight() * 6, 0);
  }

  /**
   * Slides the banner down 2 pixels per paint, from top H/2 - 100 at victoryTimer 50 to H/2 at 0.
   * When the timer passes zero, remaining time is scored, the high-score table is checked, the
   * gameplay images are dropped, and play returns to the main menu.
   */
  private void drawVictory(Graphics g) {
    drawSprite(g, victoryImage, 0, 0, 80, 40, 0, screenWidth / 2 - 32, screenHeight / 2 - 2 * this.victoryTimer, 0);

    this.victoryTimer -= 1;
    if (this.victoryTimer < 0) {
      this.victoryTimer = 50;
      // The time left in the final level is scored before the high-score check, so it counts
      // toward the rank.
      addRemainingTime();
      checkHighScore();
      // The main menu paints backgroundImage, which starting a game set to null, so it is reloaded
      // before returning there.
      if (this.backgroundImage == null) {
        try {
          this.backgroundImage = Image.createImage("/beijing.png");
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      // Dropping the gameplay images lets them be reclaimed; starting or loading a game loads them
      // again.
      this.borderImage = (this.playerImage = this.explosionImage = this.timeImage = this.heartImage = this.overImage = this.levelClearImage = this.victoryImage = null);
      gameState = 5;
      this.mainMenuIndex = 0;
    }
  }
  /**
   * Resets the clip to the full screen before filling, so it clears everything whatever clip the
   * previous state left.
   */
  public final void fillBackground(int bgColorRGB, Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(bgColorRGB);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  /**
   * Draws the help menu: three titles spaced evenly over the screen height less an eighth at the
   * top and a quarter at the bottom, the selected one in yellow, with soft-key plates in both
   * bottom corners. On 320 pixels the spacing is (320 - 40 - 80) / 3 = 66.
   */
  public final void drawMainMenu(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);

    int titleYOffset = screenHeight / 8;
    int menuItemHeight = screenHeight / 4;
    int menuItemCount = this.boardDescriptionTitles.length;
    int menuItemSpacing = (screenHeight - titleYOffset - menuItemHeight) / menuItemCount;

    for (int i = 0; i < menuItemCount; i++) {
      if (this.helpMenuIndex == i)
        g.setColor(255, 255, 0);
      else {
        g.setColor(255, 255, 255);
      }
      g.drawString(this.boardDescriptionTitles[i], screenWidth / 2, titleYOffset + menuItemSpacing * i + 5, Graphics.HCENTER | Graphics.TOP);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, 0, screenHeight - 20, 0);

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, screenWidth - 40, screenHeight - 20, 0);

    // Soft-key labels are regions of one strip image picked by x offset; these screens use 350 or
    // 351 for the left label and 377 for the right.
    drawSprite(g, this.buttonImage, 350, 0, 25, 13, 0, 7, screenHeight - 18, 0);

    drawSprite(g, this.buttonImage, 377, 0, 25, 13, 0, screenWidth - 33, screenHeight - 18, 0);
  }

  /**
   * Slides the level-clear banner down 2 pixels per paint, from H/2 - 60 at timer 30 to H/2 at 0,
   * then restores the timer, clears levelClearing and moves on to the next level.
   */
  private void drawLevelClear(Graphics g) {
    drawSprite(g, this.levelClearImage, 0, 0, 75, 38, 0, screenWidth / 2 - 32, screenHeight / 2 - 2 * this.levelClearTimer, 0);

    this.levelClearTimer -= 1;
    if (this.levelClearTimer < 0) {
      this.levelClearTimer = 30;
      this.levelClearing = false;
      advanceLevel();
    }
  }

  /**
   * Moves to the next level after banking the time left. Reaching level 3, 5, 7, 9 or 11 gives an
   * extra life; reaching 13 means all 12 levels are done, so the victory state takes over and no
   * level is built. Otherwise a random variant is picked and the level is built with a fresh
   * clock.
   */
  private void advanceLevel()
  {
    addRemainingTime();
    level += 1;
    if ((level == 3) || (level == 5) || (level == 7) || (level == 9) || (level == 11)) {
      lives += 1;
    }
    if (level == 13) {
      gameState = 12;
      return;
    }
    // nextInt() % 3 lies in -2..2, and the absolute value gives 0..2, so variants run 1..3.
    levelVariant = Math.abs(this.random.nextInt() % 3) + 1;
    updateTimeLimit();
    this.elapsedTime = 0;
    startLevel();
  }

  /**
   * Shows the game-over text for 31 paints, then runs the high-score check and returns to the main
   * menu, freeing the gameplay images as drawVictory does. Unlike victory, it adds no remaining
   * time.
   */
  private void drawGameOver(Graphics g)
  {
    g.setColor(255, 255, 255);
    g.drawString("游戏结束", getWidth() / 2, 100, 0);

    this.gameOverTimer -= 1;
    if (this.gameOverTimer < 0) {
      this.gameOverTimer = 30;

      checkHighScore();
      if (this.backgroundImage == null) {
        try {
          this.backgroundImage = Image.createImage("/beijing.png");
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      this.borderImage = (this.playerImage = this.explosionImage = this.timeImage = this.heartImage = this.overImage = this.levelClearImage = this.victoryImage = null);

      gameState = 5;
      this.mainMenuIndex = 0;
    }
  }

  /**
   * Lists the four entries with rank, score and name columns. On 320 pixels the rows start at 64
   * and are (320 - 64 - 40) / 4 = 54 apart, with the headings 20 and 40 pixels above the first
   * row.
   */
  private void drawHighScores(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    int textY = screenHeight / 5;
    int itemHeight = screenHeight / 8;
    int itemCount = this.highScores.length;
    int itemSpacing = (screenHeight - textY - itemHeight) / itemCount;
    g.setColor(255, 255, 255);
    g.drawString("排行榜", screenWidth / 2, textY - 40, Graphics.HCENTER | Graphics.BOTTOM);
    g.drawString("名次", screenWidth / 2 - 65, textY - 20, 0);
    g.drawString("玩家", screenWidth / 2 + 30, textY - 20, 0);
    g.drawString("分数", screenWidth / 2 - 20, textY - 20, 0);
    for (int i = 0; i < itemCount; i++) {
      g.setColor(255, 255, 255);
      g.drawString(new StringBuffer(String.valueOf(i + 1)).append(":").toString(), screenWidth / 2 - 55, textY + itemSpacing * i + 5, 0);

      g.drawString(String.valueOf(this.highScoreNames[i]), screenWidth / 2 + 10, textY + itemSpacing * i + 5, 0);

      g.drawString(String.valueOf(this.highScores[i]), screenWidth / 2 - 20, textY + itemSpacing * i + 5, 0);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, 0, screenHeight - 20, 0);

    drawSprite(g, this.buttonImage, 351, 0, 25, 13, 0, 7, screenHeight - 18, 0);
  }

  /**
   * Draws three 100 by 40 boxes for records 2, 3 and 4, the selected one outlined in yellow. A
   * saved slot shows its level and the seconds left, worked out from the stored level with the
   * same table updateTimeLimit uses; an empty slot shows only the empty marker. On 320 pixels the
   * boxes start at 40 and are (320 - 40 - 45) / 3 = 78 apart.
   */
  private void drawSaveSlots(Graphics g) {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(255, 255, 255);

    int listStartY = screenHeight / 8;
    int bottomMargin = screenHeight / 7;
    int slotHeight = (screenHeight - listStartY - bottomMargin) / 3;
    for (int i = 0; i < 3; i++)
    {
      String levelText;
      String timeText;
      if (i == this.saveSlotIndex) {
        g.setColor(255, 255, 0);
        g.drawRect(screenWidth / 2 - 50, listStartY + slotHeight * i, 100, 40);

        g.setColor(255, 255, 255);
      }
      else {
        g.drawRect(screenWidth / 2 - 50, listStartY + slotHeight * i, 100, 40);
      }

      int timeLimit;
      if (i == 0) {
        if (!this.slot2Saved) {
          levelText = "无";
          timeText = "";
        }
        else {
          timeLimit = 0;
          // Example: a save at level 5 with 20 seconds elapsed gets limit 70 and shows 50 seconds
          // left.
          if ((this.saveData2[52] >= 1) && (this.saveData2[52] <= 3)) timeLimit = 50;
          if ((this.saveData2[52] >= 4) && (this.saveData2[52] <= 6)) timeLimit = 70;
          if ((this.saveData2[52] >= 7) && (this.saveData2[52] <= 9)) timeLimit = 90;
          if ((this.saveData2[52] >= 10) && (this.saveData2[52] <= 12)) timeLimit = 110;
          levelText = new StringBuffer("第").append(this.saveData2[52]).append("关").toString();
          timeText = new StringBuffer("剩余时间:").append(String.valueOf(timeLimit - this.saveData2[54])).toString();
        }
      }
      else if (i == 1) {
        if (!this.slot3Saved) {
          levelText = "无";
          timeText = "";
        }
        else {
          timeLimit = 0;
          if ((this.saveData3[52] >= 1) && (this.saveData3[52] <= 3)) timeLimit = 50;
          if ((this.saveData3[52] >= 4) && (this.saveData3[52] <= 6)) timeLimit = 70;
          if ((this.saveData3[52] >= 7) && (this.saveData3[52] <= 9)) timeLimit = 90;
          if ((this.saveData3[52] >= 10) && (this.saveData3[52] <= 12)) timeLimit = 110;
          levelText = new StringBuffer("第").append(this.saveData3[52]).append("关").toString();
          timeText = new StringBuffer("剩余时间:").append(String.valueOf(timeLimit - this.saveData3[54])).toString();
        }
      }
      else if (!this.slot4Saved) {
        levelText = "无";
        timeText = "";
      }
      else {
        timeLimit = 0;
        if ((this.saveData4[52] >= 1) && (this.saveData4[52] <= 3)) timeLimit = 50;
        if ((this.saveData4[52] >= 4) && (this.saveData4[52] <= 6)) timeLimit = 70;
        if ((this.saveData4[52] >= 7) && (this.saveData4[52] <= 9)) timeLimit = 90;
        if ((this.saveData4[52] >= 10) && (this.saveData4[52] <= 12)) timeLimit = 110;
        levelText = new StringBuffer("第").append(this.saveData4[52]).append("关").toString();
        timeText = new StringBuffer("剩余时间:").append(String.valueOf(timeLimit - this.saveData4[54])).toString();
      }

      g.drawString(levelText, screenWidth / 2 - 50 + 5, listStartY + slotHeight * i + 3, 0);

      g.drawString(timeText, screenWidth / 2 - 50 + 5, listStartY + slotHeight * i + 20, 0);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, 0, screenHeight - 20, 0);

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, screenWidth - 40, screenHeight - 20, 0);

    drawSprite(g, this.buttonImage, 351, 0, 25, 13, 0, 7, screenHeight - 18, 0);

    drawSprite(g, this.buttonImage, 377, 0, 25, 13, 0, screenWidth - 33, screenHeight - 18, 0);
  }

  /**
   * Marks the selected entry with a green block left of the four labels. Rows are sized for five,
   * (320 - 40 - 80) / 5 = 40 pixels on 320, although only four are drawn.
   */
  private void drawPauseMenu(Graphics g) {
    int listStartY = screenHeight / 8;
    int bottomMargin = screenHeight / 4;
    int slotHeight = (screenHeight - listStartY - bottomMargin) / 5;
    for (int i = 0; i < 4; i++) {
      if (this.pauseMenuIndex == i) {
        g.setColor(65280);
        g.fillRect(screenWidth / 2 - 80, listStartY + slotHeight * i, 30, 20);
      }

    }

    g.drawString("继续游戏", screenWidth / 2 - 28, listStartY + slotHeight * 0 + 3, 0);

    g.drawString("存档", screenWidth / 2 - 28, listStartY + slotHeight * 1 + 3, 0);

    g.drawString("游戏帮助", screenWidth / 2 - 28, listStartY + slotHeight * 2 + 3, 0);

    g.drawString("返回主菜单", screenWidth / 2 - 28, listStartY + slotHeight * 3 + 3, 0);
  }

  /**
   * In play only one soft-key label is drawn, at the left; its plate is skipped on screens 150
   * pixels tall or less.
   */
  private void drawBottomBar(Graphics g) {
    if (screenHeight > 150) {
      drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, 0, screenHeight - 20, 0);
    }
    drawSprite(g, this.buttonImage, 506, 0, 26, 13, 0, 7, screenHeight - 18, 0);
  }

  /**
   * Page p shows the frame at x = 14 * p in the mine strip, the same frame drawBoardCells uses for
   * a bomb of type p + 1. The down arrow appears on every page but the last, the up arrow on
   * every page but the first. bombPage wraps over 0..4 in run(), matching bombDescriptions.
   */
  private void drawBombHelp(Graphics g)
  {
    g.setColor(255, 255, 255);
    g.setFont(font);

    // On 320×240 the title sits at 40, the picture at 80, and the text box spans 120 to 280:
    // arrowY is the box top and arrowW its height, 320 - 120 - 40 = 160.
    int topMargin = screenHeight / 8;
    int bottomMargin = screenHeight / 8;
    int textSideMargin = screenWidth / 16;
    int borderSize = 5;
    int boxSize = 10;
    int tileY = topMargin * 2;
    int arrowY = topMargin * 3;
    int arrowW = screenHeight - 3 * topMargin - bottomMargin;
    g.drawString("炸弹种类说明", screenWidth / 2, topMargin, Graphics.HCENTER | Graphics.TOP);

    switch (this.bombPage) {
    case 0:
      drawSprite(g, this.mineImage, 0, 0, 14, 16, 0, screenWidth / 2 - 8, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);
      break;
    case 1:
      drawSprite(g, this.mineImage, 14, 0, 14, 16, 0, screenWidth / 2 - 8, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 2:
      drawSprite(g, this.mineImage, 28, 0, 14, 16, 0, screenWidth / 2 - 8, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 3:
      drawSprite(g, this.mineImage, 42, 0, 14, 16, 0, screenWidth / 2 - 8, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 4:
      drawSprite(g, this.mineImage, 56, 0, 14, 17, 0, screenWidth / 2 - 8, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);

      break;
    }

    g.drawRoundRect(textSideMargin, arrowY, screenWidth - 2 * textSideMargin, arrowW, 10, 10);

    String t = this.bombDescriptions[this.bombPage];
    // Wrapping counts characters: every character is taken to be as wide as one CJK glyph, so each
    // line holds as many as fit in the box less 10 pixels. The loop stops at the first remainder
    // that fits, so a 40-character text at 15 per line draws 15, 15 and then 10.
    int charWidth = font.stringWidth("这");
    int charsPerLine = (screenWidth - 2 * textSideMargin - boxSize) / charWidth;
    int lines = t.length() / charsPerLine + 1;
    for (int i = 0; i < lines; i++) {
      if (t.substring(i * charsPerLine).length() <= charsPerLine) {
        g.drawSubstring(t.substring(i * charsPerLine), 0, t.substring(i * charsPerLine).length(), textSideMargin + borderSize, arrowY + borderSize + i * lineHeight, Graphics.LEFT | Graphics.TOP);

        break;
      }

      g.drawSubstring(t, 0 + i * charsPerLine, charsPerLine, textSideMargin + borderSize, arrowY + borderSize + i * lineHeight, Graphics.LEFT | Graphics.TOP);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, screenWidth - 40, screenHeight - 20, 0);

    drawSprite(g, this.buttonImage, 377, 0, 25, 13, 0, screenWidth - 33, screenHeight - 18, 0);
  }

  /**
   * Same layout and wrapping as drawBombHelp. For page p it shows the tile image of state p + 1
   * from the ground or conveyor strip, with the down arrow on pages 0 to 4 and the up arrow on
   * pages 1 to 5.
   */
  private void drawBoardHelp(Graphics g)
  {
    g.setColor(255, 255, 255);
    g.setFont(font);

    int topMargin = screenHeight / 8;
    int bottomMargin = screenHeight / 8;
    int textSideMargin = screenWidth / 16;
    int borderSize = 5;
    int boxSize = 10;
    int tileY = topMargin * 2;
    int arrowY = topMargin * 3;
    int arrowW = screenHeight - 3 * topMargin - bottomMargin;
    g.drawString("载板种类说明", screenWidth / 2, topMargin, Graphics.HCENTER | Graphics.TOP);

    switch (this.boardPage) {
    case 0:
      drawSprite(g, this.groundImage, 420, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);
      break;
    case 1:
      drawSprite(g, this.groundImage, 300, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 2:
      drawSprite(g, this.groundImage, 180, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 3:
      drawSprite(g, this.groundImage, 60, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 4:
      drawSprite(g, this.groundImage, 90, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 4, screenHeight - bottomMargin - 6, screenWidth / 2 + 4, screenHeight - bottomMargin - 6, screenWidth / 2, screenHeight - bottomMargin - 2);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);
      break;
    case 5:
      drawSprite(g, this.rollerImage, 0, 0, this.tileSize, this.tileSize, 0, screenWidth / 2 - 15, tileY, 0);

      g.fillTriangle(screenWidth / 2 - 5, screenHeight - bottomMargin - 8, screenWidth / 2 + 5, screenHeight - bottomMargin - 8, screenWidth / 2, screenHeight - bottomMargin - 12);

      break;
    }

    g.drawRoundRect(textSideMargin, arrowY, screenWidth - 2 * textSideMargin, arrowW, 10, 10);

    String t = this.boardDescriptions[this.boardPage];
    int charWidth = font.stringWidth("这");
    int charsPerLine = (screenWidth - 2 * textSideMargin - boxSize) / charWidth;
    int lines = t.length() / charsPerLine + 1;
    for (int i = 0; i < lines; i++) {
      if (t.substring(i * charsPerLine).length() <= charsPerLine) {
        g.drawSubstring(t.substring(i * charsPerLine), 0, t.substring(i * charsPerLine).length(), textSideMargin + borderSize, arrowY + borderSize + i * lineHeight, Graphics.LEFT | Graphics.TOP);

        break;
      }

      g.drawSubstring(t, 0 + i * charsPerLine, charsPerLine, textSideMargin + borderSize, arrowY + borderSize + i * lineHeight, Graphics.LEFT | Graphics.TOP);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, screenWidth - 40, screenHeight - 20, 0);

    drawSprite(g, this.buttonImage, 377, 0, 25, 13, 0, screenWidth - 33, screenHeight - 18, 0);
  }

  /**
   * Wraps a long string into fixed-width lines and shows one page of them inside a rounded frame.
   * linesPerPage is the screen height divided by the line pitch plus a pixel, less 4 lines of
   * margin. The page count is recomputed only when pageChanged is set, which also returns to page
   * 0; run() moves pageIndex with up and down.
   */
  private void drawTextPage(Graphics g, String text) {
    g.setColor(255, 255, 255);
    g.setFont(font);
    String t = text;
    int topMargin = screenHeight / 8;
    int bottomMargin = screenHeight / 8;
    int leftMargin = screenWidth / 16;
    int rightMargin = screenWidth / 16;
    int textWidth = screenWidth - leftMargin - rightMargin - 20;
    int textHeight = screenHeight - topMargin - bottomMargin - 20;

    int linesPerPage = screenHeight / (lineHeight + 1) - 4;

    int charWidth = font.stringWidth("这");
    int charsPerLine = textWidth / charWidth;
    int totalLines = t.length() / charsPerLine + 1;

    if (this.pageChanged) {
      // Example: with 14 lines per page, 30 lines need 30 / 14 + 1 = 3 pages, and 28 lines need 28
      // / 14 + 1 - 1 = 2.
      this.pageCount = (totalLines / linesPerPage + 1);
      if (totalLines % linesPerPage == 0) {
        this.pageCount -= 1;
      }
      this.pageIndex = 0;
      this.pageChanged = false;
    }

    g.drawRoundRect(leftMargin, topMargin, getWidth() - leftMargin - rightMargin, screenHeight - topMargin - bottomMargin, 10, 10);

    g.drawRect(leftMargin + 10 - 2, topMargin + 10 - 2, textWidth + 4, textHeight + 4);

    // Line i starts at character i * charsPerLine, and its row is counted from the first line of
    // the page; the loop ends at the page's end or after the text's last, partial line.
    for (int i = this.pageIndex * linesPerPage; i < (this.pageIndex + 1) * linesPerPage; i++) {
      if (t.substring(i * charsPerLine).length() <= charsPerLine) {
        g.drawSubstring(t.substring(i * charsPerLine), 0, t.substring(i * charsPerLine).length(), leftMargin + 10, topMargin + 10 + (i - this.pageIndex * linesPerPage) * lineHeight, Graphics.LEFT | Graphics.TOP);

        break;
      }

      g.drawSubstring(t, 0 + i * charsPerLine, charsPerLine, leftMargin + 10, topMargin + 10 + (i - this.pageIndex * linesPerPage) * lineHeight, Graphics.LEFT | Graphics.TOP);
    }

    drawSprite(g, this.smallMenuBackgroundImage, 0, 0, 40, 20, 0, screenWidth - 40, screenHeight - 20, 0);

    drawSprite(g, this.buttonImage, 377, 0, 25, 13, 0, screenWidth - 33, screenHeight - 18, 0);
  }

  /**
   * Draws the main menu's seven labels over the background image, in the order run() acts on them:
   * start, continue, about, rankings, more games, help and exit. Rows are (320 - 35 - 80) / 8 = 25
   * pixels apart on 320, one row more than the labels use. The more-games label is drawn last in
   * its own colour; setColor ignores the top byte of that value.
   */
  private void drawTitleMenu(Graphics g) {
    int listStartY = screenHeight / 9;
    int bottomMargin = screenHeight / 4;
    int slotHeight = (screenHeight - listStartY - bottomMargin) / 8;
    if (screenHeight >= 150) {
      for (int i = 0; i <= 6; i++) {
        if (this.mainMenuIndex == i) {
          g.setColor(65280);
          g.fillRect(screenWidth / 2 - 80, listStartY + slotHeight * i, 30, 20);
        }
      }
    }

    g.drawString("开始游戏", screenWidth / 2 - 28, listStartY + slotHeight * 0, 0);

    g.drawString("继续游戏", screenWidth / 2 - 28, listStartY + slotHeight * 1, 0);

    g.drawString("游戏关于", screenWidth / 2 - 28, listStartY + slotHeight * 2, 0);

    g.drawString("游戏排榜", screenWidth / 2 - 28, listStartY + slotHeight * 3, 0);

    g.drawString("游戏帮助", screenWidth / 2 - 28, listStartY + slotHeight * 5, 0);

    g.drawString("退出游戏", screenWidth / 2 - 28, listStartY + slotHeight * 6, 0);

    g.setColor(267386880);
    g.drawString("更多游戏", screenWidth / 2 - 28, listStartY + slotHeight * 4, 0);
  }

  /**
   * Up to three hearts are drawn side by side, starting 60 pixels before the right edge and 18
   * apart; with four or more, one heart is followed by '×' and the count, for example × 5.
   */
  private void drawLives(Graphics g) {
    if (lives <= 3) {
      for (int i = 0; i < lives; i++)
        drawSprite(g, this.heartImage, 0, 0, 15, 16, 0, i * 18 + screenWidth - 60, 25, 0);
    }
    else
    {
      drawSprite(g, this.heartImage, 0, 0, 15, 16, 0, 18 + screenWidth - 60, 25, 0);
      g.setColor(255, 255, 255);
      g.drawString("×", 18 + screenWidth - 40, 25, 0);
      g.drawString(String.valueOf(lives), 18 + screenWidth - 30, 25, 0);
    }
  }

  /**
   * Advances the level clock as a side effect of painting and draws the time left as up to 10
   * segments. elapsedTime grows by one each time secondTimer drops below zero, except during a
   * level clear. Each segment stands for levelTimeLimit / 10 seconds: with a limit of 70 and 25
   * seconds gone, 10 - 25 / 7 = 7 remain. Below 4 segments the second frame of the strip is used,
   * and at exactly 0 the player is put into the shaking mode.
   */
  private void drawTimeBar(Graphics g) {
    this.secondTimer -= 1;
    if (this.secondTimer < 0) {
      this.secondTimer = 15;
      if (!this.levelClearing) this.elapsedTime += 1;
    }
    int segments = 10 - this.elapsedTime / (levelTimeLimit / 10);
    if (segments == 0) {
      this.player.setMode(PatrolMover.SHAKE);
    }
    for (int i = 0; i < segments; i++) {
      if (segments < 4)
        drawSprite(g, this.timeImage, 10, 0, 5, 15, 0, i * 6 + 5, 25, 0);
      else
        drawSprite(g, this.timeImage, 0, 0, 5, 15, 0, i * 6 + 5, 25, 0);
    }
  }

  /**
   * Draws each cell's explosion frame 1 to 3 from the explosion strip at the cell's board
   * position; frame 0 draws nothing. Only renderBoard's full redraw calls it.
   */
  private void drawExplosions(Graphics g) {
    for (int j = 0; j < 5; j++)
      for (int i = 0; i < 10; i++) {
        int destX = this.explosions[j][i].x;
        int destY = this.explosions[j][i].y + this.mapOffsetY;
        switch (this.explosions[j][i].frame)
        {
        default:
          break;
        case 1:
          drawSprite(g, this.explosionImage, 0, 0, 40, 40, 0, destX, destY, 0);
          break;
        case 2:
          drawSprite(g, this.explosionImage, 40, 0, 37, 40, 0, destX, destY, 0);
          break;
        case 3:
          drawSprite(g, this.explosionImage, 74, 16, 22, 24, 0, destX, destY, 0);
        }
      }
  }

  /**
   * Draws the bomb in each cell, inset 8 pixels, with the frame chosen by type. A type-1 bomb on a
   * state-5 tile is not drawn, and a type-5 bomb shows its first frame when phase is 1 and its
   * second otherwise.
   */
  private void drawBombs(Graphics g)
  {
    for (int j = 0; j < 5; j++)
      for (int i = 0; i < 10; i++) {
        int destX = this.bombs[j][i].posX + 8;
        int destY = this.bombs[j][i].posY + this.mapOffsetY + 8;
        switch (this.bombs[j][i].type)
        {
        case 1:
          if (this.tiles[j][i].state != 5)
            drawSprite(g, this.mineImage, 0, 0, 14, 16, 0, destX, destY, 0);
          break;
        case 2:
          drawSprite(g, this.mineImage, 14, 0, 14, 16, 0, destX, destY, 0);
          break;
        case 3:
          drawSprite(g, this.mineImage, 28, 0, 14, 16, 0, destX, destY, 0);
          break;
        case 4:
          drawSprite(g, this.mineImage, 42, 0, 14, 16, 0, destX, destY, 0);
          break;
        case 5:
          if (this.bombs[j][i].phase == 1)
            drawSprite(g, this.mineImage, 56, 0, 14, 17, 0, destX, destY, 0);
          else
            drawSprite(g, this.mineImage, 70, 0, 15, 17, 0, destX, destY, 0);
          break;
        }
      }
  }

  /**
   * Player coordinates are the bottom centre of the sprite, so y marks the feet. Modes 1 to 4
   * cycle frames by step, with 4 mirroring 3. Modes 8 to 11 are single-frame poses that
   * applyTileEffect pairs with directions 1 to 4. Mode 12 uses the same frame as mode 5, step 2.
   */
  private void drawPlayer(Graphics g)
  {
    int destX = this.player.x + this.mapOffsetX;
    int destY = this.player.y + this.mapOffsetY;
    switch (this.player.mode) {
    case PatrolMover.UP:
      // Each walking mode shows one of three frames for step 1, 2 or 3; any other step draws
      // nothing.
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 15, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 0, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 3:
        drawSprite(g, this.playerImage, 30, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.DOWN:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 46, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 80, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 3:
        drawSprite(g, this.playerImage, 64, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.LEFT:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 96, 0, 17, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 132, 0, 17, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 3:
        drawSprite(g, this.playerImage, 115, 0, 17, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.RIGHT:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 96, 0, 17, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 132, 0, 17, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 3:
        drawSprite(g, this.playerImage, 115, 0, 17, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.SHAKE:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 167, 0, 18, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 184, 21, 33, 13, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.STATIC:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 80, 0, 16, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        // This frame is 31 pixels tall rather than 34, and it is drawn 2 pixels higher.
        drawSprite(g, this.playerImage, 149, 0, 16, 31, 0, destX, destY - 2, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.STRAIGHT:
      switch (this.player.step)
      {
      case 1:
        drawSprite(g, this.playerImage, 216, 0, 20, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 2:
        drawSprite(g, this.playerImage, 236, 0, 17, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      case 3:
        drawSprite(g, this.playerImage, 253, 0, 14, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
        return;
      }
      return;
    case PatrolMover.UP_WAIT:
      drawSprite(g, this.playerImage, 0, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    case PatrolMover.DOWN_WAIT:
      drawSprite(g, this.playerImage, 80, 0, 15, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    case PatrolMover.LEFT_WAIT:
      drawSprite(g, this.playerImage, 132, 0, 17, 34, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    case PatrolMover.RIGHT_WAIT:
      drawSprite(g, this.playerImage, 132, 0, 17, 34, Sprite.TRANS_MIRROR, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
      return;
    case PatrolMover.FLY_AWAY:
      drawSprite(g, this.playerImage, 184, 21, 33, 13, 0, destX, destY, Graphics.HCENTER | Graphics.BOTTOM);
      break;
    }
  }

  /**
   * Full-redraw counterpart of the tile painting in drawBoardCells, covering every cell. The state
   * picks the strip region and the phase the frame: states 2, 4 and 5 have three frames, state 3
   * four and state 6 two from the conveyor strip; state 1 is a single frame, state 0 a black
   * square and state 7 a border piece over the background colour.
   */
  private void drawTiles(Graphics g)
  {
    for (int j = 0; j < 5; j++)
      for (int i = 0; i < 10; i++) {
        int destX = this.tiles[j][i].x;
        int destY = this.tiles[j][i].y + this.mapOffsetY;
        switch (this.tiles[j][i].state)
        {
        case 4:
          switch (this.tiles[j][i].phase)
          {
          case 1:
            drawSprite(g, this.groundImage, 60, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 2:
            drawSprite(g, this.groundImage, 0, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 3:
            drawSprite(g, this.groundImage, 30, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
          }

          break;
        case 5:
          switch (this.tiles[j][i].phase)
          {
          case 1:
            drawSprite(g, this.groundImage, 90, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 2:
            drawSprite(g, this.groundImage, 119, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 3:
            drawSprite(g, this.groundImage, 149, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
          }

          break;
        case 3:
          switch (this.tiles[j][i].phase)
          {
          case 1:
            drawSprite(g, this.groundImage, 180, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 2:
            drawSprite(g, this.groundImage, 210, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 3:
            drawSprite(g, this.groundImage, 240, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          case 4:
            drawSprite(g, this.groundImage, 270, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

          }

          break;
        case 2:
          if (this.tiles[j][i].phase == 1) { drawSprite(g, this.groundImage, 300, 0, this.tileSize, this.tileSize, 0, destX, destY, 0); } else {
            if (this.tiles[j][i].phase == 2) {
              drawSprite(g, this.groundImage, 329, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
              break;
            }
            if (this.tiles[j][i].phase == 3) {
              drawSprite(g, this.groundImage, 359, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
            }
          }
          break;
        case 1:
          drawSprite(g, this.groundImage, 420, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

          break;
        case 6:
          if (this.tiles[j][i].phase == 1) {
            drawSprite(g, this.rollerImage, 0, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

            break;
          }
          drawSprite(g, this.rollerImage, 30, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);

          break;
        case 0:
          g.setColor(0);
          g.fillRect(destX, destY, this.tileSize, this.tileSize);
          break;
        case 7:
          g.setColor(13408614);
          g.fillRect(destX, destY, this.tileSize, this.tileSize);
          drawSprite(g, this.borderImage, 30, 0, this.tileSize, this.tileSize, Sprite.TRANS_ROT270, destX, destY, 0);
        }
      }
  }

  /**
   * Wraps Graphics.drawRegion. MIDP defines transforms 0 to 7, so any larger value falls back to
   * 0, no transform, rather than being passed on.
   */
  private void drawSprite(Graphics g, Image img, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor)
  {
    if (transform > 7) {
      transform = 0;
    }
    g.drawRegion(img, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
  }

  /**
   * Full-screen black prompt with labels in the two bottom corners; run() handles its keys in
   * state 77.
   */
  public final void drawQuitConfirm(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(16777215);
    g.drawString("是否返回主菜单?", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);

    g.drawString("是", 4, screenHeight - g.getFont().getHeight() - 2, 0);

    g.drawString("否", screenWidth - g.getFont().stringWidth("否"), screenHeight - g.getFont().getHeight() - 2, 0);
  }

  /**
   * Game loop on its own thread. Each pass that is neither paused nor waiting for a paint
   * snapshots input, runs the current state's logic, requests a repaint and sleeps off the rest of
   * a 66-millisecond frame, about 15 ticks a second. Exceptions from a state are printed and the
   * loop goes on.
   */
  public final void run()
  {
    while (!this.exiting) {
      long startTime = System.currentTimeMillis();

      if ((!this.paused) && (this.painted)) {
        tickCount += 1L;
        updateKeyState();
        try
        {
          switch (gameState) {
          case 0:
            this.startDelay -= 1;
            // Any held key leaves the title: the title image is released, the menu images are
            // loaded and the main menu opens.
            if (!anyKeyHeld()) break;
            try {
              this.titleImage = null;
              if (this.backgroundImage == null)
                this.backgroundImage = Image.createImage("/beijing.png");
              if (this.menuBackgroundImage == null) {
                this.menuBackgroundImage = Image.createImage("/caidandi.png");
              }
              if (this.buttonImage == null) {
                this.buttonImage = Image.createImage("/zi.png");
              }
              if (this.smallMenuBackgroundImage == null) {
                this.smallMenuBackgroundImage = Image.createImage("/xiaocaidandi.png");
              }
              if (this.mineImage == null) {
                this.mineImage = Image.createImage("/lei.png");
              }
              if (this.groundImage == null) {
                this.groundImage = Image.createImage("/di.png");
              }
              if (this.rollerImage == null)
                this.rollerImage = Image.createImage("/gunzhou.png");
            }
            catch (IOException ex) {
              ex.printStackTrace();
            }
            gameState = 5;
            break;
          case 1:
            if (isKeyPressed(524288)) {
            }
            break;
          case 4:
            switch (this.helpPage) {
            // Down and up page through the text with wrap-around; back returns to the help menu
            // and sets pageChanged so the next text page recounts its pages.
            case 41:
            case 44:
              if (isKeyPressed(4096)) {
                this.pageIndex += 1;
                if (this.pageIndex == this.pageCount)
                  this.pageIndex = 0;
              }
              if (isKeyPressed(2048)) {
                this.pageIndex -= 1;
                if (this.pageIndex < 0)
                  this.pageIndex = (this.pageCount - 1);
              }
              if (isKeyPressed(524288)) {
                this.helpPage = 45;
                this.pageChanged = true;
              }
              break;
            // Down and up step through tile pages 0..5 with wrap-around; back returns to the help
            // menu.
            case 42:
              if (isKeyPressed(4096))
              {
                this.boardPage += 1;
                if (this.boardPage > 5)
                  this.boardPage = 0;
              }
              if (isKeyPressed(2048)) {
                this.boardPage -= 1;
                if (this.boardPage < 0)
                  this.boardPage = 5;
              }
              if (isKeyPressed(524288)) {
                this.helpPage = 45;
              }
              break;
            case 43:
              if (isKeyPressed(4096)) {
                this.bombPage += 1;
                if (this.bombPage > 4) {
                  this.bombPage = 0;
                }
              }
              if (isKeyPressed(2048)) {
                this.bombPage -= 1;
                if (this.bombPage < 0) {
                  this.bombPage = 4;
                }
              }
              if (isKeyPressed(524288)) {
                this.helpPage = 45;
              }
              break;
            case 45:
              if (isKeyPressed(4096)) {
                this.helpMenuIndex += 1;
                if (this.helpMenuIndex > 2) {
                  this.helpMenuIndex = 0;
                }
              }
              if (isKeyPressed(2048)) {
                this.helpMenuIndex -= 1;
                if (this.helpMenuIndex < 0) {
                  this.helpMenuIndex = 2;
                }
              }
              // Fire or select opens the chosen sub-page; back returns to whichever menu opened
              // help.
              if ((isKeyPressed(32768)) || (isKeyPressed(262144))) {
                switch (this.helpMenuIndex) {
                case 0:
                  this.helpPage = 42;
                  break;
                case 1:
                  this.helpPage = 43;
                  break;
                case 2:
                  this.helpPage = 44;
                }
              }
              if (isKeyPressed(524288)) {
                if (this.menuReturnState == 5) {
                  gameState = 5;
                  this.mainMenuIndex = 0;
                } else if (this.menuReturnState == 6) {
                  gameState = 6;
                  this.pauseMenuIndex = 0;
                }
              }
              break;
            }

            break;
          // Held direction keys steer the player every tick, and left and right also start a
          // 30-pixel scroll from the current offset. The updates below run in a fixed order: tiles
          // first, so destroyed cells lose their bombs; then bombs and conveyors, explosions,
          // board rendering, player movement, the clear check, tile effects on the player's cell,
          // and last life loss, which may rebuild the level.
          case 3:
            if (isKeyHeld(2048)) {
              this.player.setDirection(PatrolMover.UP);
            }

            if (isKeyHeld(4096)) {
              this.player.setDirection(PatrolMover.DOWN);
            }

            if (isKeyHeld(8192)) {
              this.player.setDirection(PatrolMover.LEFT);
              this.scrollStartX = this.mapOffsetX;
              this.scrolling = true;
            }

            if (isKeyHeld(16384)) {
              this.player.setDirection(PatrolMover.RIGHT);
              this.scrollStartX = this.mapOffsetX;
              this.scrolling = true;
            }

            if (isKeyPressed(32768)) {
              handlePlayerBombAction();
            }

            // Select opens the pause menu unless the level is clearing; in that case break leaves
            // the whole switch, so this tick skips every update below.
            if (isKeyPressed(262144))
            {
              if (this.levelClearing) {
                break;
              }
              gameState = 6;
              this.pauseMenuIndex = 0;
            }
            refreshTiles();
            updateBombs();
            updateExplosions();
            renderBoard();
            updatePlayer();
            checkLevelClear();
            applyTileEffect();
            handleLifeLost();
            break;
          case 99:
            loadMenuResources();
            break;
          case 77:
            if (isKeyPressed(524288)){
              gameState = 6;
            }if (isKeyPressed(262144))
              gameState=5;
            break;
          // Main menu: up and down wrap the cursor over 0..6, and fire or select clears all input
          // and acts on the entry.
          case 5:
              if (musicPaused)
                this.musicPlayer.getState();
              else {
                this.musicPlayer.getState();
              }
              if (isKeyPressed(4096)) {
                this.mainMenuIndex += 1;
                if (this.mainMenuIndex > 6) {
                  this.mainMenuIndex = 0;
                }
              }

              if (isKeyPressed(2048)) {
                this.mainMenuIndex -= 1;
                if (this.mainMenuIndex < 0) {
                  this.mainMenuIndex = 6;
                }
              }

              if ((!isKeyPressed(32768)) && (!isKeyPressed(262144))) break;
              clearKeyState();

              switch (this.mainMenuIndex) {
              // The images are loaded before gameState changes, so if one fails to load, the catch
              // below leaves the main menu showing. Then lives, score and level are reset, a
              // random variant is picked and the first board is built and rendered.
              case 0:
                this.backgroundImage = null;
                if (this.borderImage == null) {
                  this.borderImage = Image.createImage("/tiesi.png");
                }

                if (this.playerImage == null) {
                  this.playerImage = Image.createImage("/ren.png");
                }
                if (this.explosionImage == null) {
                  this.explosionImage = Image.createImage("/bao.png");
                }
                if (this.timeImage == null) {
                  this.timeImage = Image.createImage("/time.png");
                }
                if (this.heartImage == null) {
                  this.heartImage = Image.createImage("/xin.png");
                }
                if (this.overImage == null) {
                  this.overImage = Image.createImage("/over.png");
                }
                if (this.levelClearImage == null) {
                  this.levelClearImage = Image.createImage("/guoguan.png");
                }
                if (this.victoryImage == null) {
                  this.victoryImage = Image.createImage("/tongguan.png");
                }
                gameState = 3;

                lives = 3;
                score = 0;
                level = 1;
                levelVariant = Math.abs(this.random.nextInt() % 3) + 1;
                startLevel();
                renderBoard();
                break;
              case 1:
                gameState = 8;
                break;
              case 2:
                // musicOn starts from the last applied setting, and leaving the about screen
                // returns to the main menu.
                this.pauseReturnState = 5;
                this.musicOn = musicPaused;
                gameState = 13;
                break;
              case 3:
                gameState = 9;
                break;
              case 4:
                GameUtil.openMoreGamesUrl();
                break;
              case 5:
                gameState = 4;
                this.helpPage = 45;
                this.menuReturnState = 5;
                break;
              case 6:
                this.menuScreen.openExitConfirm();
                // State 51 has no branch in run() or paint(), so while the exit confirm is open
                // only the background and menu screen are drawn.
                gameState = 51;
              }

              break;
            // Pause menu: resume, save (the slot list opens at the first slot), help (returning
            // here), or the return-to-menu prompt, before which the background image is loaded for
            // the main menu the prompt can lead to.
            case 6:
              if (isKeyPressed(4096)) {
                this.pauseMenuIndex += 1;
                if (this.pauseMenuIndex > 3) {
                  this.pauseMenuIndex = 0;
                }
              }

              if (isKeyPressed(2048)) {
                this.pauseMenuIndex -= 1;
                if (this.pauseMenuIndex < 0) {
                  this.pauseMenuIndex = 3;
                }
              }

              if ((!isKeyPressed(32768)) && (!isKeyPressed(262144))) break;
              switch (this.pauseMenuIndex) {
              case 0:
                gameState = 3;
                break;
              case 1:
                gameState = 7;

                this.saveSlotIndex = 0;
                break;
              case 2:
                gameState = 4;
                this.helpPage = 45;
                this.menuReturnState = 6;

                break;
              case 3:
                if (this.backgroundImage == null)
                  this.backgroundImage = Image.createImage("/beijing.png");
                gameState = 77;
                this.mainMenuIndex = 0;
                break;
              }
              break;
            // Save slot list: fire or select writes the game to record saveSlotIndex + 2 and stays
            // on the list, which saveGame refreshes; back returns to the pause menu.
            case 7:
              if (isKeyPressed(4096))
              {
                this.saveSlotIndex += 1;
                if (this.saveSlotIndex > 2)
                  this.saveSlotIndex = 0;
              }
              if (isKeyPressed(2048)) {
                this.saveSlotIndex -= 1;
                if (this.saveSlotIndex < 0) {
                  this.saveSlotIndex = 2;
                }
              }
              if ((isKeyPressed(32768)) || (isKeyPressed(262144))) {
                this.saveSlot = (this.saveSlotIndex + 2);
                saveGame();
              }
              if (isKeyPressed(524288)) {
                gameState = 6;
                this.pauseMenuIndex = 0;
              }
              break;
            // Load list: choosing an empty slot does nothing, since loadGame returns early, while
            // a saved slot starts play from it; back returns to the main menu.
            case 8:
              if (isKeyPressed(4096)) {
                this.saveSlotIndex += 1;
                if (this.saveSlotIndex > 2) {
                  this.saveSlotIndex = 0;
                }
              }
              if (isKeyPressed(2048)) {
                this.saveSlotIndex -= 1;
                if (this.saveSlotIndex < 0) {
                  this.saveSlotIndex = 2;
                }
              }
              if ((isKeyPressed(32768)) || (isKeyPressed(262144))) {
                this.loadSlot = (this.saveSlotIndex + 2);
                loadGame();
              }
              if (isKeyPressed(524288)) {
                gameState = 5;
                this.mainMenuIndex = 0;
              }
              break;
            // Select returns to the main menu and drops any gameplay images still held, as after
            // game over.
            case 9:
              if (isKeyPressed(262144)) {
                if (this.backgroundImage == null)
                  this.backgroundImage = Image.createImage("/beijing.png");
                this.borderImage = (this.playerImage = this.explosionImage = this.timeImage = this.heartImage = this.overImage = this.levelClearImage = this.victoryImage = null);

                gameState = 5;
                this.mainMenuIndex = 0;
              }
              break;
            // About screen: a direction key or fire toggles musicOn. Select applies it to the
            // player and records it in musicPaused before returning; back returns without
            // applying, so the next visit starts from the last applied value.
            case 13:
              if ((isKeyPressed(4096)) || (isKeyPressed(2048)) || (isKeyPressed(8192)) || (isKeyPressed(16384)))
              {
                this.musicOn = (!this.musicOn);
              }
              if (isKeyPressed(32768)) {
                this.musicOn = (!this.musicOn);
              }
              if (isKeyPressed(262144)) {
                if (!this.musicOn) {
                  // Music stops only if it is playing, and starts only from the prefetched state.
                  if (this.musicPlayer.getState() == Player.STARTED)
                    this.musicPlayer.stop();
                }
                else if (this.musicPlayer.getState() == Player.PREFETCHED)
                  this.musicPlayer.start();
                musicPaused = this.musicOn;
                if (this.pauseReturnState == 5) {
                  gameState = 5;
                  this.mainMenuIndex = 0;
                }
                else if (this.pauseReturnState == 6) {
                  gameState = 6;
                  this.pauseMenuIndex = 0;
                }
              }

              if (isKeyPressed(524288)) {
                if (this.pauseReturnState == 5) {
                  gameState = 5;
                  this.mainMenuIndex = 0;
                } else if (this.pauseReturnState == 6) {
                  gameState = 6;
                  this.pauseMenuIndex = 0;
                }
              }
              break;
            // Back resumes play after hideNotify paused it.
            case 100:
              if (isKeyPressed(524288))
                gameState = 3;
              break;
            default:
              break;
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }

          repaint();
          // Sleeps only the rest of the 66 ms frame; a tick that took longer is followed by the
          // next one at once.
          long delta = System.currentTimeMillis() - startTime;
          if (delta < 66L) sleep(66L - delta);
        }
      }
      midlet.notifyDestroyed();
    }

    // Draws the static parts of the board once into the back buffer, then redraws the changing cells.
    private void renderBoard()
    {
      if (!this.backgroundCached) {
        this.backBufferGraphics.setColor(13408614);
        this.backBufferGraphics.fillRect(0, 0, this.backBuffer.getWidth(), this.backBuffer.getHeight());
        // Border pieces run along the row above the board and the row below it, starting one tile
        // left of the board. The ground then fills everything above the top border and below the
        // bottom one down to the screen edge; with mapOffsetY 85 that is rows at 25 and -5 above,
        // and 265 to 325 below.
        for (int i = 0; i < 12; i++) {
          drawSprite(this.backBufferGraphics, this.borderImage, 0, 0, this.tileSize, this.tileSize, 0, 0 - this.tileSize + i * this.tileSize, this.mapOffsetY - this.tileSize, 0);
          drawSprite(this.backBufferGraphics, this.borderImage, 0, 0, this.tileSize, this.tileSize, 0, 0 - this.tileSize + i * this.tileSize, this.mapOffsetY - this.tileSize + 150 + this.tileSize, 0);
        }
        for (int i = 0; i < 5; i++) {
          drawSprite(this.backBufferGraphics, this.borderImage, 0, 0, this.tileSize, this.tileSize, 0, 0 - this.tileSize + i * this.tileSize, this.mapOffsetY - this.tileSize, 0);
          drawSprite(this.backBufferGraphics, this.borderImage, 0, 0, this.tileSize, this.tileSize, 0, 0 - this.tileSize + i * this.tileSize, this.mapOffsetY - this.tileSize + 150 + this.tileSize, 0);
        }
        for (int x = 0; x <= screenWidth + this.tileSize; x += this.tileSize) {
          for (int y = this.mapOffsetY - this.tileSize * 2; y > this.tileSize * -1; y -= this.tileSize) {
            drawSprite(this.backBufferGraphics, this.groundImage, 450, 0, this.tileSize, this.tileSize, Sprite.TRANS_ROT270, x, y, 0);
          }
          for (int y = this.mapOffsetY + 150 + this.tileSize; y < screenHeight + 15; y += this.tileSize) {
            drawSprite(this.backBufferGraphics, this.groundImage, 450, 0, this.tileSize, this.tileSize, Sprite.TRANS_ROT270, x, y, 0);
          }
        }
        // Cells are drawn in board coordinates; the scroll is applied when paint() copies the
        // buffer.
        drawTiles(this.backBufferGraphics);
        drawBombs(this.backBufferGraphics);
        drawExplosions(this.backBufferGraphics);
        this.backgroundCached = true;
      }
      drawBoardCells(this.backBufferGraphics);
    }

    /**
     * Called on every play tick through renderBoard to repaint each cell's tile, bomb and
     * explosion over the cached buffer, so changes show without a full redraw.
     */
    private void drawBoardCells(Graphics g)
    {
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++) {
          boolean drawTile = true;
          boolean drawBomb = true;
          boolean drawExplosion = true;
          int destX = this.tiles[j][i].x;
          int destY = this.tiles[j][i].y + this.mapOffsetY;
          // Border-state tiles, and state-2 tiles whose finished flag is not set, are left as
          // cached. A type-5 bomb forces the tile under it to be repainted.
          if (this.tiles[j][i].state == 7) {
            drawTile = false;
          }
          if ((this.tiles[j][i].state == 2) && (!this.tiles[j][i].finished)) {
            drawTile = false;
          }
          if (this.bombs[j][i].type == 5) {
            drawTile = true;
          }
          if (drawTile) {
            switch (this.tiles[j][i].state) {
            case 0:
              g.setColor(0);
              g.fillRect(destX, destY, this.tileSize, this.tileSize);
              break;
            case 1:
              drawSprite(g, this.groundImage, 420, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
              break;
            case 2:
              if (this.tiles[j][i].phase == 1) {
                drawSprite(g, this.groundImage, 300, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              if (this.tiles[j][i].phase == 2) {
                drawSprite(g, this.groundImage, 329, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              if (this.tiles[j][i].phase == 3) {
                drawSprite(g, this.groundImage, 359, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
              }
              break;
            case 3:
              switch (this.tiles[j][i].phase) {
              case 1:
                drawSprite(g, this.groundImage, 180, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 2:
                drawSprite(g, this.groundImage, 210, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 3:
                drawSprite(g, this.groundImage, 240, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 4:
                drawSprite(g, this.groundImage, 270, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              break;
            case 4:
              switch (this.tiles[j][i].phase) {
              case 1:
                drawSprite(g, this.groundImage, 60, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 2:
                drawSprite(g, this.groundImage, 0, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 3:
                drawSprite(g, this.groundImage, 30, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              break;
            case 5:
              g.setColor(0);
              g.fillRect(destX, destY, this.tileSize, this.tileSize);
              switch (this.tiles[j][i].phase) {
              case 1:
                drawSprite(g, this.groundImage, 90, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 2:
                drawSprite(g, this.groundImage, 119, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              case 3:
                drawSprite(g, this.groundImage, 149, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              break;
            case 6:
              if (this.tiles[j][i].phase == 1) {
                drawSprite(g, this.rollerImage, 0, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
                break;
              }
              drawSprite(g, this.rollerImage, 30, 0, this.tileSize, this.tileSize, 0, destX, destY, 0);
              break;
            case 7:
              g.setColor(13408614);
              g.fillRect(destX, destY, this.tileSize, this.tileSize);
              drawSprite(g, this.borderImage, 30, 0, this.tileSize, this.tileSize, Sprite.TRANS_ROT270, destX, destY, 0);
              break;
            }
          }
          if (this.bombs[j][i].type == 0) {
            drawBomb = false;
          }
          if (drawBomb) {
            switch (this.bombs[j][i].type) {
            case 1:
              // A type-1 bomb on a state-5 tile stays hidden; this is how that tile hides a mine.
              if (this.tiles[j][i].state != 5) {
                drawSprite(g, this.mineImage, 0, 0, 14, 16, 0, destX + 8, destY + 8, 0);
              }
              break;
            case 2:
              drawSprite(g, this.mineImage, 14, 0, 14, 16, 0, destX + 8, destY + 8, 0);
              break;
            case 3:
              drawSprite(g, this.mineImage, 28, 0, 14, 16, 0, destX + 8, destY + 8, 0);
              break;
            case 4:
              drawSprite(g, this.mineImage, 42, 0, 14, 16, 0, destX + 8, destY + 8, 0);
              break;
            case 5:
              if (this.bombs[j][i].phase == 1) {
                drawSprite(g, this.mineImage, 56, 0, 14, 17, 0, destX + 8, destY + 8, 0);
                break;
              }
              drawSprite(g, this.mineImage, 70, 0, 15, 17, 0, destX + 8, destY + 8, 0);
              break;
            }
          }
          if (this.explosions[j][i].frame == 0) {
            drawExplosion = false;
          }
          if (drawExplosion) {
            switch (this.explosions[j][i].frame) {
            case 1:
              drawSprite(g, this.explosionImage, 0, 0, 40, 40, 0, destX, destY, 0);
              break;
            case 2:
              drawSprite(g, this.explosionImage, 40, 0, 34, 40, 0, destX, destY, 0);
              break;
            case 3:
              drawSprite(g, this.explosionImage, 74, 16, 22, 24, 0, destX, destY, 0);
              break;
            }
          }
        }
    }

    /**
     * Moves the view 2 pixels per tick toward the side the player walks, stopping after 30 pixels
     * or at the ends: 0 on the left, and -60 on the right, where 300 plus the offset meets the
     * 240-pixel screen. Example: going right from 0, 15 ticks reach -30.
     */
    private void updateScroll()
    {
      if ((this.player.mode == PatrolMover.LEFT) && (this.mapOffsetX < 0) && (this.scrolling)) {
        this.mapOffsetX += 2;
        if (Math.abs(this.mapOffsetX - this.scrollStartX) >= 30) {
          this.scrolling = false;
        }
      }
      if ((this.player.mode == PatrolMover.RIGHT) && (this.mapOffsetX + 300 > 240) && (this.scrolling)) {
        this.mapOffsetX -= 2;
        if (Math.abs(this.mapOffsetX - this.scrollStartX) >= 30) {
          this.scrolling = false;
        }
      }
    }

    /**
     * Restores the game saved in the slot named by loadSlot; an unsaved slot returns before
     * anything changes. The board is copied into boardGrid and decoded by initBoard, so animations
     * and running bombs start fresh. The player keeps its object and is placed at the saved feet
     * position, and the clock, lives, score and scroll are restored. The gameplay images are
     * reloaded and the buffer fully redrawn before play resumes.
     */
    private void loadGame()
    {
      switch (this.loadSlot) {
      case 2:
        if (!this.slot2Saved) {
          return;
        }
        for (int j = 0; j < 5; j++)
          for (int i = 0; i < 10; i++)
            this.boardGrid[j][i] = this.saveData2[j * 10 + i];
        this.player.setOrigin(this.saveData2[50], this.saveData2[51]);
        level = this.saveData2[52];
        levelVariant = this.saveData2[53];
        this.elapsedTime = this.saveData2[54];
        lives = this.saveData2[55];
        score = this.saveData2[56];
        this.mapOffsetX = this.saveData2[57];
        break;
      case 3:
        if (!this.slot3Saved) {
          return;
        }
        for (int j = 0; j < 5; j++)
          for (int i = 0; i < 10; i++)
            this.boardGrid[j][i] = this.saveData3[j * 10 + i];
        this.player.setOrigin(this.saveData3[50], this.saveData3[51]);
        level = this.saveData3[52];
        levelVariant = this.saveData3[53];
        this.elapsedTime = this.saveData3[54];
        lives = this.saveData3[55];
        score = this.saveData3[56];
        this.mapOffsetX = this.saveData3[57];
        break;
      case 4:
        if (!this.slot4Saved) {
          return;
        }
        for (int j = 0; j < 5; j++)
          for (int i = 0; i < 10; i++)
            this.boardGrid[j][i] = this.saveData4[j * 10 + i];
        this.player.setOrigin(this.saveData4[50], this.saveData4[51]);
        level = this.saveData4[52];
        levelVariant = this.saveData4[53];
        this.elapsedTime = this.saveData4[54];
        lives = this.saveData4[55];
        score = this.saveData4[56];
        this.mapOffsetX = this.saveData4[57];
        break;
      default:
        break;
      }
      this.player.setMode(PatrolMover.LEFT_WAIT);
      updateTimeLimit();
      initBoard();
      this.backgroundCached = false;
      try {
        this.backgroundImage = null;
        if (this.borderImage == null) {
          this.borderImage = Image.createImage("/tiesi.png");
        }
        if (this.playerImage == null) {
          this.playerImage = Image.createImage("/ren.png");
        }
        if (this.explosionImage == null) {
          this.explosionImage = Image.createImage("/bao.png");
        }
        if (this.timeImage == null) {
          this.timeImage = Image.createImage("/time.png");
        }
        if (this.heartImage == null) {
          this.heartImage = Image.createImage("/xin.png");
        }
        if (this.overImage == null) {
          this.overImage = Image.createImage("/over.png");
        }
        if (this.levelClearImage == null) {
          this.levelClearImage = Image.createImage("/guoguan.png");
        }
        if (this.victoryImage == null) {
          this.victoryImage = Image.createImage("/tongguan.png");
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      this.levelClearing = false;
      gameState = 3;
      renderBoard();
    }

    /**
     * Runs the hazard check on the player's cell, then decides whether the level is done. The
     * board counts as clear only with no bombs left, none carried, no triggered state-2 or state-4
     * tiles, no explosion running, and the player not walking, sliding or dying. clearCheckTimer
     * must then drop below zero before the player takes the STATIC pose and levelClearing is set.
     */
    private void checkLevelClear() {
      checkPlayerTile();

      boolean clear = true;

      for (int j = 0; j < 5; j++) {
        for (int i = 0; i < 10; i++) {
          // This break leaves only the inner loop; clear stays false either way.
          if ((this.bombs[j][i].type != 0) || (this.player.carrying)) {
            clear = false;
            break;
          }
        }
      }

      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++) {
          if ((this.tiles[j][i].state == 2) && (this.tiles[j][i].finished)) {
            clear = false;
          }
          if ((this.tiles[j][i].state == 4) && (this.tiles[j][i].finished)) {
            clear = false;
          }
          if (this.explosions[j][i].frame != 0) {
            clear = false;
          }
        }
      if ((this.player.mode == PatrolMover.DOWN) || (this.player.mode == PatrolMover.UP) || (this.player.mode == PatrolMover.LEFT) || (this.player.mode == PatrolMover.RIGHT) || (this.player.mode == PatrolMover.STRAIGHT) || (this.player.mode == PatrolMover.DIE_AWAY))
      {
        clear = false;
      }

      if (clear) {
        this.clearCheckTimer -= 1;
        if (this.clearCheckTimer >= 0) {
          return;
        }

        if (this.player.mode != PatrolMover.STATIC) {
          this.player.setMode(PatrolMover.STATIC);
        }

        this.levelClearing = true;
      }
    }

    /**
     * Levels 1-3 get 50, 4-6 get 70, 7-9 get 90 and 10-12 get 110. Outside 1-12 the previous value
     * is kept. drawSaveSlots repeats this table, so the two must change together.
     */
    private void updateTimeLimit()
    {
      if ((level >= 1) && (level <= 3)) {
        levelTimeLimit = 50;
      }
      if ((level >= 4) && (level <= 6)) {
        levelTimeLimit = 70;
      }
      if ((level >= 7) && (level <= 9)) {
        levelTimeLimit = 90;
      }
      if ((level >= 10) && (level <= 12))
        levelTimeLimit = 110;
    }

    /**
     * Banks levelTimeLimit - elapsedTime as points: a limit of 70 with 25 seconds used adds 45.
     */
    private void addRemainingTime()
    {
      int remainingSeconds = levelTimeLimit - this.elapsedTime;
      score += remainingSeconds;
      // the time is used up once scored, so the victory screen adds nothing more
      this.elapsedTime = levelTimeLimit;
    }

    /**
     * Builds the current level from level and levelVariant: the clock is reset, the limit updated,
     * the layout read into boardGrid and decoded, and the player spawned. backgroundCached is
     * cleared so the next renderBoard redraws everything. spawnPlayer runs before mapOffsetX is
     * reset to 0, so its visibility test uses the offset in effect before the reset.
     */
    private void startLevel() {
      this.elapsedTime = 0;
      updateTimeLimit();
      loadLevel(level, levelVariant);
      initBoard();
      spawnPlayer();
      this.backgroundCached = (this.levelClearing = false);
      this.mapOffsetX = 0;
    }

    /**
     * While the player is in FLY_AWAY or DIE_AWAY this waits 10 ticks, then takes a life and
     * rebuilds the same level and variant with a full clock. With no lives left the state becomes
     * game over, although the level has already been rebuilt behind it.
     */
    private void handleLifeLost()
    {
      if ((this.player.mode == PatrolMover.FLY_AWAY) || (this.player.mode == PatrolMover.DIE_AWAY)) {
        this.lifeLostTimer -= 1;
        if (this.lifeLostTimer > 0) {
          return;
        }
        this.lifeLostTimer = 10;
        lives -= 1;
        startLevel();

        this.clearCheckTimer = 10;
        if (lives == 0) {
          gameState = 10;
        }
        spawnPlayer();
      }
    }

    /**
     * Places a new player on a random cell with a plain state-1 tile, no bomb, and x no more than
     * screenWidth - 60 past the view, which at offset 0 means columns 0 to 6. The loop retries
     * until it finds such a cell, so every layout needs one. The feet go 15 across and 20 down
     * into the cell, and the bounds passed are the board's 300 by 150 pixels.
     */
    private void spawnPlayer()
    {
      this.player = new PatrolMover();
      int row;
      int col;
      do {
        row = Math.abs(this.random.nextInt() % 5);
        col = Math.abs(this.random.nextInt() % 10);
      } while ((this.tiles[row][col].state != 1) || (this.tiles[row][col].x < 0) || (this.tiles[row][col].x - this.mapOffsetX > screenWidth - 2 * this.tileSize) || (this.bombs[row][col].type != 0));

      this.player.setOrigin(this.tiles[row][col].x + 15, this.tiles[row][col].y + 20);

      this.player.setPrevious(this.tiles[row][col].x, this.tiles[row][col].y);

      this.player.setMode(PatrolMover.LEFT_WAIT);
      this.player.setBounds(0, 0, 300, 150);
    }

    /**
     * Starts the shaking mode with delay 1 when the player's cell shows an explosion or a state-4
     * tile in phase 3, unless the player is already flying away. The explosion test returns at
     * once, so at most one setMode call is made per tick.
     */
    private void checkPlayerTile()
    {
      int row = (this.player.y - 5) / this.tileSize;
      int col = this.player.x / this.tileSize;
      if ((this.explosions[row][col].frame != 0) && (this.player.mode != PatrolMover.FLY_AWAY)) {
        this.player.setDelay(1);
        this.player.setMode(PatrolMover.SHAKE); return;
      }

      if ((this.tiles[row][col].state == 4) && (this.tiles[row][col].phase == 3) && (this.player.mode != PatrolMover.FLY_AWAY)) {
        this.player.setDelay(1);
        this.player.setMode(PatrolMover.SHAKE);
      }
    }

    /**
     * Fire key on the player's cell, checked in this order. Carrying a bomb onto an empty
     * cell or a state-5 cell places it as an enabled type-5 bomb, except on a state-3 tile; on a
     * state-5 cell it replaces the bomb hidden there. A placed (enabled) bomb is detonated next,
     * so it is never picked up again. An unplaced type-5 bomb is picked up. Empty cells, type-4
     * bombs and any press while carrying do nothing; any other bomb is started.
     */
    private void handlePlayerBombAction()
    {
      // Same cell lookup as elsewhere: feet at y = row * 30 + 20 give (row * 30 + 15) / 30 = row,
      // and x = column * 30 + 15 gives the column.
      int row = (this.player.y - 5) / this.tileSize;
      int col = this.player.x / this.tileSize;
      if ((this.player.carrying) && ((this.bombs[row][col].type == 0) || (this.tiles[row][col].state == 5))) {
        if (this.tiles[row][col].state == 3) return;
        this.bombs[row][col].type = 5;
        this.bombs[row][col].enabled = true;
        this.player.carrying = false; return;
      }if ((this.bombs[row][col].enabled) && (this.bombs[row][col].type == 5)) {
        this.bombs[row][col].running = true; return;
      }if ((!this.player.carrying) && (this.bombs[row][col].type == 5)) {
        this.bombs[row][col].type = 0;
        this.player.carrying = true;
        return;
      }if ((this.bombs[row][col].type == 0) || (this.bombs[row][col].type == 4) || ((this.player.carrying) && (this.bombs[row][col].type != 0)))
      {
        return;
      }
      this.bombs[row][col].running = true;
    }

    /**
     * Advances every cell's explosion, running or not; elsewhere frame 0 is read as idle.
     */
    private void updateExplosions()
    {
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++)
          this.explosions[j][i].update();
    }

    /**
     * Applies the tile under the player once per tick. On a state-0 cell a resting player switches
     * to STRAIGHT; on states 2 and 4 the tile's finished flag is set, which makes refreshTiles
     * start updating it; on state 3 a resting player is sent on in the direction it last moved, so
     * it keeps sliding; state 7 resets the player. States 1, 5 and 6 have no effect here.
     */
    private void applyTileEffect()
    {
      int row = (this.player.y - 5) / this.tileSize;
      int col = this.player.x / this.tileSize;
      switch (this.tiles[row][col].state)
      {
      case 0:
        switch (this.player.mode) {
        case PatrolMover.UP_WAIT:
        case PatrolMover.DOWN_WAIT:
        case PatrolMover.LEFT_WAIT:
        case PatrolMover.RIGHT_WAIT:
          this.player.setMode(PatrolMover.STRAIGHT);
          break;
        }
        return;
      case 2:
        this.tiles[row][col].finished = true;
        return;
      case 3:
        switch (this.player.mode) {
        case PatrolMover.UP_WAIT:
          this.player.setDirection(PatrolMover.UP);
          return;
        case PatrolMover.DOWN_WAIT:
          this.player.setDirection(PatrolMover.DOWN);
          return;
        case PatrolMover.LEFT_WAIT:
          this.player.setDirection(PatrolMover.LEFT);
          return;
        case PatrolMover.RIGHT_WAIT:
          this.player.setDirection(PatrolMover.RIGHT);
          break;
        }
        return;
      case 4:
        this.tiles[row][col].finished = true;
        return;
      case 6:
        return;
      case 7:
        this.player.reset();
        break;
      }
    }

    /**
     * Two jobs. Every tickPeriod + 1 ticks it carries a resting player on a tile with a non-zero
     * index to that tile's target, correcting the scroll if the player leaves the view, and moves
     * every conveyor bomb one cell along. On every tick it updates each bomb and turns finished
     * ones into explosions.
     */
    private void updateBombs()
    {
      this.tickCounter -= 1;
      if (this.tickCounter < 0) {
        this.tickCounter = this.tickPeriod;
        int row = (this.player.y - 5) / this.tileSize;
        int col = this.player.x / this.tileSize;
        if ((this.tiles[row][col].index != 0) && ((this.player.mode == PatrolMover.UP_WAIT) || (this.player.mode == PatrolMover.DOWN_WAIT) || (this.player.mode == PatrolMover.LEFT_WAIT) || (this.player.mode == PatrolMover.RIGHT_WAIT)))
        {
          // x = column * 30 + 7 and y = row * 30 + 12 map back to the target cell under the (y -
          // 5) / 30 and x / 30 lookups.
          this.player.setOrigin(this.tiles[row][col].targetCol * this.tileSize + 7, this.tiles[row][col].targetRow * this.tileSize + 12);

          // The view moves in 30-pixel steps; going left, an offset that lands between 0 and 30 is
          // clamped to 0, so from -10 the step gives 20 and then 0.
          if (this.player.x + this.mapOffsetX > screenWidth)
            this.mapOffsetX -= this.tileSize;
          if (this.player.x + this.mapOffsetX < 0) {
            this.mapOffsetX += this.tileSize;
            if ((this.mapOffsetX > 0) && (this.mapOffsetX < this.tileSize)) {
              this.mapOffsetX = 0;
            }
          }
        }

        // conveyor tiles pass their bombs on to the target cell
        for (int j = 0; j < 5; j++) {
          for (int i = 0; i < 10; i++) {
            if (this.tiles[j][i].state == 6) {
              int destRow = this.tiles[j][i].targetRow;
              int destCol = this.tiles[j][i].targetCol;
              this.bombBuffer[destRow][destCol].type = this.bombs[j][i].type;
              this.bombBuffer[destRow][destCol].finished = this.bombs[j][i].finished;
              this.bombBuffer[destRow][destCol].running = this.bombs[j][i].running;
              this.bombBuffer[destRow][destCol].holdFrames = this.bombs[j][i].holdFrames;

              this.bombBuffer[destRow][destCol].enabled = this.bombs[j][i].enabled;
            }
          }
        }

        // Copying back in a second pass lets a closed loop of conveyors rotate its bombs one step
        // without any bomb overwriting one that has not moved yet; only cells that are conveyors
        // themselves read the buffer.
        for (int j = 0; j < 5; j++)
          for (int i = 0; i < 10; i++)
            if (this.tiles[j][i].state == 6) {
              this.bombs[j][i].type = this.bombBuffer[j][i].type;
              this.bombs[j][i].finished = this.bombBuffer[j][i].finished;
              this.bombs[j][i].running = this.bombBuffer[j][i].running;
              this.bombs[j][i].holdFrames = this.bombBuffer[j][i].holdFrames;
              this.bombs[j][i].enabled = this.bombBuffer[j][i].enabled;
            }
      }

      for (int j = 0; j < 5; j++) {
        for (int i = 0; i < 10; i++) {
          // finished is read right after update(), and it is also set on this bomb by an exploding
          // neighbour.
          this.bombs[j][i].update();
          if (this.bombs[j][i].finished)
          {
            // The explosion starts on this cell, and every orthogonal neighbour that holds a bomb
            // is marked finished, which carries the chain on.
            this.explosions[j][i].start();
            this.bombs[j][i].finished = false;
            if ((j > 0) && (this.bombs[(j - 1)][i].type != 0)) {
              this.bombs[(j - 1)][i].finished = true;
            }
            if ((j < 4) && (this.bombs[(j + 1)][i].type != 0)) {
              this.bombs[(j + 1)][i].finished = true;
            }
            if ((i > 0) && (this.bombs[j][(i - 1)].type != 0)) {
              this.bombs[j][(i - 1)].finished = true;
            }
            if ((i < 9) && (this.bombs[j][(i + 1)].type != 0)) {
              this.bombs[j][(i + 1)].finished = true;
            }

            // The type is read by this switch, so it must be cleared only after it.
            // Types 1 and 5 remove their own tile, 2 left and right, 3 up and down, 4 all four
            // neighbours. Only destructible tiles vanish, which spares state-4 and conveyor tiles.
            switch (this.bombs[j][i].type) {
            case 5:
              if (this.tiles[j][i].destructible) {
                this.tiles[j][i].state = 0;
              }
              break;
            case 4:
              if ((i > 0) && (this.tiles[j][(i - 1)].destructible)) {
                this.tiles[j][(i - 1)].state = 0;
              }
              if ((i < 9) && (this.tiles[j][(i + 1)].destructible)) {
                this.tiles[j][(i + 1)].state = 0;
              }
              if ((j > 0) && (this.tiles[(j - 1)][i].destructible)) {
                this.tiles[(j - 1)][i].state = 0;
              }
              if ((j < 4) && (this.tiles[(j + 1)][i].destructible)) {
                this.tiles[(j + 1)][i].state = 0;
              }
              break;
            case 2:
              if ((i > 0) && (this.tiles[j][(i - 1)].destructible)) {
                this.tiles[j][(i - 1)].state = 0;
              }
              if ((i < 9) && (this.tiles[j][(i + 1)].destructible)) {
                this.tiles[j][(i + 1)].state = 0;
              }
              break;
            case 3:
              if ((j > 0) && (this.tiles[(j - 1)][i].destructible)) {
                this.tiles[(j - 1)][i].state = 0;
              }
              if ((j < 4) && (this.tiles[(j + 1)][i].destructible)) {
                this.tiles[(j + 1)][i].state = 0;
              }
              break;
            case 1:
              if (this.tiles[j][i].destructible) {
                this.tiles[j][i].state = 0;
              }
            }
            // Whatever the type, the bomb's own tile is removed too when it is destructible.
            if (this.tiles[j][i].destructible) {
              this.tiles[j][i].state = 0;
            }
            this.bombs[j][i].type = 0;
          }
        }
      }
    }

    /**
     * Scrolls, advances the player's movement, then places a resting player back at the point 15
     * across and 20 down in the cell under its feet, the same spot spawnPlayer uses.
     */
    private void updatePlayer()
    {
      updateScroll();
      this.player.tick();
      switch (this.player.mode) {
      case PatrolMover.UP_WAIT:
      case PatrolMover.DOWN_WAIT:
      case PatrolMover.LEFT_WAIT:
      case PatrolMover.RIGHT_WAIT:
      {
        int row = (this.player.y - 5) / this.tileSize;
        int col = this.player.x / this.tileSize;
        this.player.setOrigin(this.tiles[row][col].x + 15, this.tiles[row][col].y + 20);

        break;
      }
      default:
        break;
      }
    }

    /**
     * Updates only tiles whose finished flag is set, which initBoard sets for states 3, 5 and 6
     * and applyTileEffect sets for stepped-on states 2 and 4. A cell whose tile is now state 0
     * loses its bomb without exploding.
     */
    private void refreshTiles()
    {
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++)
          if (this.tiles[j][i].finished) {
            this.tiles[j][i].update();
          }
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++)
          if (this.tiles[j][i].state == 0)
            this.bombs[j][i].type = 0;
    }

    /**
     * Interruptions and other exceptions are ignored; the loop simply runs its next tick sooner.
     */
    private void sleep(long time)
    {
      try {
        Thread.sleep(time);
      } catch (Exception ex) {
      }
    }

    /**
     * Entry point: records the key layout, starting state and MIDlet, loads resources and builds
     * level 1, and only then starts the loop thread, so the board and back buffer exist before
     * run() first ticks.
     */
    public final void startGame(int initialState, MIDlet app, int layout) {
      keyLayout = layout;
      gameState = initialState;
      midlet = app;
      instance = this;
      initResources();
      new Thread(this).start();
    }

    /**
     * Encodes each cell as index * 100 + bomb type * 10 + tile state, the format initBoard
     * decodes. For example, index 3, type 4 and state 6 give 346. Type and state must stay within
     * 0..9.
     */
    private void packBoard()
    {
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++) {
          int code = this.tiles[j][i].index * 100 + this.bombs[j][i].type * 10 + this.tiles[j][i].state;

          this.boardGrid[j][i] = code;
        }
    }

    /**
     * Refreshes saveData2 to saveData4 and the saved flags from records 2 to 4. A pending level
     * clear is completed first, which moves the game to the next level. The flags are reset before
     * reading, so a record that fails to read stays marked empty. On a new store it adds four
     * empty placeholder records and returns.
     */
    private void loadSaveSlots()
    {
      if (this.levelClearing) {
        advanceLevel();
        this.levelClearing = false;
      }

      for (int i = 0; i < this.saveData2.length; i++) {
        this.saveData2[i] = 0;
        this.saveData3[i] = 0;
        this.saveData4[i] = 0;
        this.slot2Saved = false;
        this.slot3Saved = false;
        this.slot4Saved = false;
      }
      try
      {
        RecordStore store = RecordStore.openRecordStore("first", true);
        if (store.getNumRecords() == 0) {
          byte[] b = { 1 };

          store.addRecord(b, 0, 0);
          store.addRecord(b, 0, 0);
          store.addRecord(b, 0, 0);
          store.addRecord(b, 0, 0);
          return;
        }
        // A record counts as saved only when it holds more than 5 bytes; the placeholders hold 0
        // or 1.
        if (store.getRecordSize(2) > 5) {
          byte[] b = store.getRecord(2);
          ByteArrayInputStream buffer = new ByteArrayInputStream(b);
          DataInputStream in = new DataInputStream(buffer);

          for (int ix = 0; ix < this.saveData2.length; ix++) {
            this.saveData2[ix] = in.readInt();
          }
          this.slot2Saved = true;
          in.close();
          buffer.close();
        }

        if (store.getRecordSize(3) > 5) {
          byte[] b = store.getRecord(3);
          ByteArrayInputStream buffer = new ByteArrayInputStream(b);
          DataInputStream in = new DataInputStream(buffer);

          for (int ix = 0; ix < this.saveData3.length; ix++) {
            this.saveData3[ix] = in.readInt();
          }
          this.slot3Saved = true;
          in.close();
          buffer.close();
        }

        if (store.getRecordSize(4) > 5) {
          byte[] b = store.getRecord(4);
          ByteArrayInputStream buffer = new ByteArrayInputStream(b);
          DataInputStream in = new DataInputStream(buffer);

          for (int ix = 0; ix < this.saveData4.length; ix++) {
            this.saveData4[ix] = in.readInt();
          }
          this.slot4Saved = true;
          in.close();
          buffer.close();
        }

        store.closeRecordStore();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    /**
     * Reads the layout for one level and variant from the map resource, where layouts are stored
     * in level order as big-endian shorts, as DataInputStream reads them. Example: level 2,
     * variant 3 skips 150 + 100 = 250 shorts, that is 500 bytes.
     */
    private void loadLevel(int level, int variant)
    {
      DataInputStream in = new DataInputStream(getClass().getResourceAsStream("map"));
      // each level holds three variants of 50 shorts
      int skipShorts = (level - 1) * 150 + (variant - 1) * 50;
      try
      {
        in.skipBytes(skipShorts * 2);
        for (int j = 0; j < 5; j++)
          for (int i = 0; i < 10; i++)
            this.boardGrid[j][i] = in.readShort();
        in.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    /**
     * State 99: a held key goes straight to the main menu without loading anything; otherwise the
     * menu images, moreGameImage among them, are loaded where missing and the main menu opens.
     */
    private void loadMenuResources() {
      if (anyKeyHeld()) {
        gameState = 5;
        clearKeyState();
        return;
      }

      try
      {
        this.titleImage = null;
        if (this.backgroundImage == null)
          this.backgroundImage = Image.createImage("/beijing.png");
        if (this.menuBackgroundImage == null) {
          this.menuBackgroundImage = Image.createImage("/caidandi.png");
        }
        if (this.buttonImage == null) {
          this.buttonImage = Image.createImage("/zi.png");
        }
        if (this.moreGameImage == null) {
          this.moreGameImage = Image.createImage("/words_moregame.png");
        }
        if (this.smallMenuBackgroundImage == null) {
          this.smallMenuBackgroundImage = Image.createImage("/xiaocaidandi.png");
        }
        if (this.mineImage == null) {
          this.mineImage = Image.createImage("/lei.png");
        }
        if (this.groundImage == null) {
          this.groundImage = Image.createImage("/di.png");
        }
        if (this.rollerImage == null)
          this.rollerImage = Image.createImage("/gunzhou.png");
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
      gameState = 5;
    }

    /**
     * Reads up to 1024 bytes of a help resource, decodes from byte 2 on as UTF-8, splits the text
     * at '|' into textLines and counts pages of six entries: 14 entries give 14 / 6 + 1 = 3 pages,
     * 12 give 12 / 6 + 1 - 1 = 2.
     */
    private void loadHelpText(String resource) {
      byte[] b = new byte[1024];
      InputStream is = getClass().getResourceAsStream(resource);
      try {
        int l = is.read(b, 0, 1024);
        is.close();
        this.helpText = new String(b, 2, l, "UTF-8");
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      String source = this.helpText;

      textLines = new Vector();
      int start = 0;
      int end = 0;
      // entries are separated by '|'
      while (end <= source.length() - 3) {
        // The scan stops once fewer than 3 characters remain past the last split, so a shorter
        // trailing piece is not added.
        for (char c = source.charAt(end); c != '|'; c = source.charAt(end)) {
          end++;
        }
        textLines.addElement(source.substring(start, end));
        end++;
        start = end;
      }
      this.pageCount = (textLines.size() / 6 + 1);
      if (textLines.size() % 6 == 0)
        this.pageCount -= 1;
      this.pageIndex = 0;
    }

    /**
     * Loads the title image and prepares the background music, realized, prefetched and set to
     * loop indefinitely, but not started here. High scores are read before the save slots, so on a
     * new store loadHighScores creates the records that the slot reader then finds. Level 1,
     * variant 1 is built and the 330-pixel back buffer created.
     */
    private void initResources()
    {
      try
      {
        this.titleImage = Image.createImage("/fengmian.png");
        Image.createImage("/money0.png");
        Image.createImage("/money1.png");
        this.midiStream = getClass().getResourceAsStream("/sound1.mid");
        this.musicPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
        this.musicPlayer.realize();
        this.musicPlayer.prefetch();
        this.musicPlayer.setLoopCount(-1);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      loadHighScores();
      loadSaveSlots();

      loadHelpText("/first.bin");

      lives = 3;
      score = 0;
      level = 1;
      levelVariant = 1;
      startLevel();
      this.backBuffer = Image.createImage(330, screenHeight);
      this.backBufferGraphics = this.backBuffer.getGraphics();
    }

    /**
     * Writes the game to record saveSlot in the 58-int layout that loadSaveSlots and loadGame read
     * back by index. A pending level clear is applied first, so the save holds the start of the
     * next level. setRecord needs the record to exist already, which the placeholders made on a
     * new store ensure; the slots are then reread so the list shows the new save.
     */
    private void saveGame()
    {
      if (this.levelClearing) {
        advanceLevel();
        this.levelClearing = false;
      }

      try {
        RecordStore store = RecordStore.openRecordStore("first", true);
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteout);

        packBoard();

        for (int j = 0; j < 5; j++) {
          for (int i = 0; i < 10; i++) {
            out.writeInt(this.boardGrid[j][i]);
          }
        }
        out.writeInt(this.player.x);
        out.writeInt(this.player.y);
        out.writeInt(level);
        out.writeInt(levelVariant);
        out.writeInt(this.elapsedTime);
        out.writeInt(lives);
        out.writeInt(score);
        out.writeInt(this.mapOffsetX);

        byte[] b = byteout.toByteArray();
        store.setRecord(this.saveSlot, b, 0, b.length);

        out.close();
        byteout.close();
        store.closeRecordStore();

        loadSaveSlots();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * If score beats the lowest entry, finds the highest rank it beats, shifts the entries below
     * down by one and shows a name form; the table is written only when commandAction gets OK.
     * Example: scores 90, 70, 50, 30 and a score of 60 give insertIndex 2 and, after the shift,
     * 90, 70, 50, 50 until the new entry is filled in. A tie does not count as beating a score.
     */
    private void checkHighScore()
    {
      if (score > this.highScores[3]) {
        this.insertIndex = 3;
        for (int i = 3; i >= 0; i--) {
          if (score > this.highScores[i])
            this.insertIndex = i;
        }
        for (int i = 3; i >= this.insertIndex + 1; i--) {
          this.highScores[i] = this.highScores[(i - 1)];
          this.highScoreNames[i] = this.highScoreNames[(i - 1)];
        }

        this.nameForm = new Form("输入");
        // Names are capped at 5 characters and are later stored with writeUTF.
        this.nameField = new TextField("姓名", "", 5, TextField.ANY);

        this.scoreItem = new StringItem("分数", String.valueOf(score));

        this.nameForm.append(this.nameField);
        this.nameForm.append(this.scoreItem);
        this.nameForm.addCommand(this.okCommand);
        this.nameForm.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(this.nameForm);
      }
    }

    /**
     * Reads four name and score pairs from record 1. A new store gets four one-byte placeholder
     * records and default entries, and a record of 5 bytes or fewer also yields the defaults.
     */
    private void loadHighScores()
    {
      try {
        RecordStore store = RecordStore.openRecordStore("first", true);
        if (store.getNumRecords() == 0) {
          byte[] r = { 1 };
          store.addRecord(r, 0, r.length);
          store.addRecord(r, 0, r.length);
          store.addRecord(r, 0, r.length);
          store.addRecord(r, 0, r.length);
          for (int i = 0; i < this.highScores.length; i++) {
            this.highScoreNames[i] = "noname";
            this.highScores[i] = 0;
          }
          store.closeRecordStore();
          return;
        }
        if (store.getRecordSize(1) > 5) {
          byte[] b = new byte[store.getRecordSize(1)];
          store.getRecord(1, b, 0);
          ByteArrayInputStream buffer = new ByteArrayInputStream(b);
          DataInputStream in = new DataInputStream(buffer);
          for (int ix = 0; ix < this.highScores.length; ix++) {
            this.highScoreNames[ix] = in.readUTF();
            this.highScores[ix] = in.readInt();
          }
          in.close();
          buffer.close();
        }
        else
        {
          for (int ix = 0; ix < this.highScores.length; ix++) {
            this.highScoreNames[ix] = "noname";
            this.highScores[ix] = 0;
          }
        }
        store.closeRecordStore();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }

    /**
     * Decodes boardGrid into new cell objects, discarding all animation state. Hold duration and
     * step follow the phase counts drawTiles uses. State 5: hold 10, 3 phases, animates at once.
     * State 4: hold 15, 3 phases, starts when stepped on. State 3: hold 5, 4 phases, at once.
     * State 2: hold 5, 3 phases, when stepped on. State 6: two phases, at once. destructible marks
     * the tiles a blast may remove.
     */
    private void initBoard() {
      this.tiles = new Tween[5][10];
      this.bombs = new Blinker[5][10];
      this.explosions = new FrameCycler[5][10];
      this.bombBuffer = new Blinker[5][10];
      for (int j = 0; j < 5; j++) {
        for (int i = 0; i < 10; i++) {
          this.tiles[j][i] = new Tween();
          this.bombs[j][i] = new Blinker();
          this.explosions[j][i] = new FrameCycler();
          this.bombBuffer[j][i] = new Blinker();
          int tile = this.boardGrid[j][i];
          int index = tile / 100;
          // Example: 146 gives index 1, type 4, state 6.
          int bombType = (tile %= 100) / 10;
          int boardState = tile % 10;
          this.tiles[j][i].state = boardState;
          this.tiles[j][i].index = index;
          this.bombs[j][i].type = bombType;
          this.tiles[j][i].setPosition(i * this.tileSize, j * this.tileSize);
          this.bombs[j][i].setPosition(i * this.tileSize, j * this.tileSize);
          this.explosions[j][i].setPosition(i * this.tileSize, j * this.tileSize);

          // Every bomb starts unplaced, so a type-5 bomb from level data is picked up by the fire
          // key rather than detonated.
          this.bombs[j][i].enabled = false;
          switch (boardState) {
          case 5:
            this.tiles[j][i].setHoldDuration(10);
            this.tiles[j][i].step = 3;
            this.tiles[j][i].destructible = true;
            this.tiles[j][i].finished = true;
            break;
          case 4:
            this.tiles[j][i].setHoldDuration(15);
            this.tiles[j][i].step = 3;
            this.tiles[j][i].destructible = false;
            this.tiles[j][i].finished = false;
            break;
          case 3:
            this.tiles[j][i].setHoldDuration(5);
            this.tiles[j][i].step = 4;
            this.tiles[j][i].destructible = true;
            this.tiles[j][i].finished = true;
            break;
          case 2:
            this.tiles[j][i].setHoldDuration(5);
            this.tiles[j][i].step = 3;
            this.tiles[j][i].destructible = true;
            break;
          case 1:
            this.tiles[j][i].destructible = true;
            break;
          case 6:
            this.tiles[j][i].step = 2;
            this.tiles[j][i].destructible = false;
            this.tiles[j][i].finished = true;
          }

        }
      }

      // conveyor direction: 1 up, 2 down, 3 left, 4 right
      for (int j = 0; j < 5; j++)
        for (int i = 0; i < 10; i++)
          if (this.tiles[j][i].state == 6) {
            switch (this.tiles[j][i].index) {
            case 1:
              this.tiles[j][i].setTarget(j - 1, i);
              break;
            case 2:
              this.tiles[j][i].setTarget(j + 1, i);
              break;
            case 3:
              this.tiles[j][i].setTarget(j, i - 1);
              break;
            case 4:
              this.tiles[j][i].setTarget(j, i + 1);
            }
          }
    }

    /**
     * Completes the high-score entry begun by checkHighScore: stores the typed name and the score
     * at insertIndex, rewrites record 1 with all four pairs and puts this canvas back on the
     * display, showing the high-score screen. Other commands are ignored.
     */
    public final void commandAction(Command c, Displayable s)
    {
      if (c == this.okCommand) {
        this.highScoreNames[this.insertIndex] = this.nameField.getString();
        this.highScores[this.insertIndex] = score;
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteout);
        try {
          RecordStore store = RecordStore.openRecordStore("first", true);
          for (int i = 0; i < this.highScores.length; i++) {
            out.writeUTF(this.highScoreNames[i]);
            out.writeInt(this.highScores[i]);
          }

          byte[] b = byteout.toByteArray();
          store.setRecord(1, b, 0, b.length);
          out.close();
          byteout.close();
          store.closeRecordStore();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        this.nameForm = null;
        gameState = 9;
        Display.getDisplay(midlet).setCurrent(this);
      }
    }

    /**
     * Black pause screen with a label at the bottom right; run() resumes play when back is
     * pressed.
     */
    public final void drawPaused(Graphics g)
    {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(16777215);
      g.drawString("暂停中", screenWidth >> 1, screenHeight >> 1, 0);

      g.drawString("返回", screenWidth - g.getFont().stringWidth("返回") - 2, screenHeight - g.getFont().getHeight() - 2, 0);
    }

    /**
     * MIDP calls this when the canvas leaves the screen; during play it switches to the paused
     * state, so the board stops moving until back is pressed.
     */
    public final void hideNotify()
    {
      if (gameState == 3)
        gameState = 100;
    }

    /**
     * Runs after the field initializers, since it comes last in the class, and assigns the same
     * defaults again, so a changed default must be changed in both places.
     */
    static
    {
      font.stringWidth("田");

      keysDown = (keysPressedNow = keysReleasedNow = keysDownLast = keysPressedLast = 0);

      keyLayout = 2;

      levelTimeLimit = 50;

      lives = 3;

      musicPaused = false;

      level = 1;
      levelVariant = 1;

      score = 0;
    }
}
