/*
 * Runs the startup splash. Construction loads every image and starts a MidiPlayer. State 0 shows a
 * logo for a few updates, then state 2 plays a scripted animation, and finish frees the images and
 * sets BombCanvas.gameState to 0. Each row of animationData holds an image index and a parameter
 * for each of three columns, which paintSprites reads at row frameIndex. frameIndex and fadeStep
 * are static, so they are shared by all instances and are not reset by the constructor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
	public int screenWidth;
	public int screenHeight;
	/**
	 * 0 shows the logo, 1 shows the logo with a sound prompt, and 2 plays the animation.
	 */
	public byte state = 0;
	private int frameCount;
	private int holdFrames = 20;
	public Image logoImage;
	public Image soundAskImage;
	public Image backgroundImage;
	public Image logo51Image;
	public Image logo52Image;
	public Image logoImages[];
	public MidiPlayer music;
	public static byte fadeStep;
	public static int frameIndex = 0;
	public static int defaultDelay = 10;
	/**
	 * Horizontal centres of the three columns inside the 176-pixel-wide animation area.
	 */
	public int columnX[] = { 35, 88, 140 };
	public int rowOffsets[] = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * For image 5, the parameter is matched against these values: [0] draws logo51, [1] draws
	 * logoImages[5] at y 100, [2] draws logo52, and [3] draws nothing.
	 */
	public int spriteTypes[] = { 18, 15, -2, 0 };
	// each frame holds (image, offset) for the three columns, then the delay
	public int animationData[][] = {
			{
					2, rowOffsets[6],
					0, rowOffsets[6],
					1, rowOffsets[6],
					500 },
			{
					2, rowOffsets[2],
					0, rowOffsets[2],
					1, rowOffsets[2],
					defaultDelay },
			{
					2, rowOffsets[1],
					0, rowOffsets[1],
					1, rowOffsets[1],
					defaultDelay },
			{
					2, rowOffsets[0],
					0, rowOffsets[0],
					1, rowOffsets[0],
					defaultDelay, 2 },
			{
					-1, spriteTypes[0],
					-1, spriteTypes[0],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[0],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[1],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[2],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[3],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[0],
					-1, spriteTypes[0],
					defaultDelay },
			{
					-1, spriteTypes[0],
					5, spriteTypes[1],
					5, spriteTypes[0],
					defaultDelay, 1 },
			{
					-1, spriteTypes[0],
					5, spriteTypes[2],
					5, spriteTypes[1],
					defaultDelay },
			{
					5, spriteTypes[0],
					5, spriteTypes[3],
					5, spriteTypes[2],
					defaultDelay },
			{
					5, spriteTypes[1],
					5, spriteTypes[0],
					5, spriteTypes[3],
					defaultDelay },
			{
					5, spriteTypes[2],
					5, spriteTypes[1],
					5, spriteTypes[0],
					defaultDelay },
			{
					5, spriteTypes[3],
					5, spriteTypes[2],
					5, spriteTypes[1],
					defaultDelay },
			{
					5, spriteTypes[0],
					5, spriteTypes[3],
					5, spriteTypes[2],
					defaultDelay },
			{
					5, spriteTypes[1],
					5, spriteTypes[0],
					5, spriteTypes[3],
					defaultDelay },
			{
					5, spriteTypes[2],
					2, rowOffsets[0],
					5, spriteTypes[0],
					defaultDelay },
			{
					5, spriteTypes[3],
					2, rowOffsets[1],
					5, spriteTypes[1],
					defaultDelay },
			{
					5, spriteTypes[0],
					2, rowOffsets[2],
					5, spriteTypes[2],
					defaultDelay },
			{
					5, spriteTypes[1],
					2, rowOffsets[3],
					5, spriteTypes[3],
					defaultDelay },
			{
					5, spriteTypes[2],
					2, rowOffsets[4],
					5, spriteTypes[0],
					defaultDelay },
			{
					5, spriteTypes[3],
					2, rowOffsets[5],
					5, spriteTypes[1],
					defaultDelay },
			{
					3, rowOffsets[0],
					2, rowOffsets[6],
					5, spriteTypes[2],
					defaultDelay },
			{
					3, rowOffsets[1],
					2, rowOffsets[6],
					5, spriteTypes[3],
					defaultDelay },
			{
					3, rowOffsets[2],
					2, rowOffsets[6],
					5, spriteTypes[0],
					defaultDelay },
			{
					3, rowOffsets[3],
					2, rowOffsets[6],
					5, spriteTypes[1],
					defaultDelay },
			{
					3, rowOffsets[4],
					2, rowOffsets[6],
					5, spriteTypes[2],
					defaultDelay },
			{
					3, rowOffsets[5],
					2, rowOffsets[6],
					5, spriteTypes[3],
					defaultDelay },
			{
					4, rowOffsets[0],
					2, rowOffsets[6],
					3, rowOffsets[6],
					defaultDelay },
			{
					4, rowOffsets[1],
					2, rowOffsets[6],
					3, rowOffsets[6],
					defaultDelay },
			{
					4, rowOffsets[2],
					2, rowOffsets[6],
					3, rowOffsets[6],
					defaultDelay },
			{
					4, rowOffsets[6],
					2, rowOffsets[6],
					3, rowOffsets[6],
					1000 } };

	public SplashScreen(int width, int height, BombCanvas game) {
		screenWidth = width;
		screenHeight = height;
		init();

	}

	private void init() {
		loadImages();
		state = 0;
	}

	public final void paint(Graphics g) {
		// Each paint resets the size to 240×320, whatever the constructor received.
		screenWidth = 240;
		screenHeight = 320;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		switch (state) {
		case 0:
			paintLogo(g);
			break;
		case 1:
			paintLogoWithSound(g);
			break;
		case 2:
			// Centres the 176×208 area; at 240×320 this gives an origin of x 32, y 56.
			paintFrame(g, screenWidth - 176 >> 1, screenHeight - 208 >> 1);
			break;
		}
	}

	public final void update() {
		switch (state) {
		case 0:
			frameCount++;
			// holdFrames / 2 is 10, so the logo stays for 11 updates before the animation starts.
			if (frameCount > holdFrames / 2)
				state = 2;
			break;
		case 2:
			// fadeStep climbs to 8 first, after which frameIndex moves one row per update.
			// Reaching the last row resets fadeStep to 0, so that row holds for eight more updates
			// before finish runs.
			if (fadeStep < 8)
				fadeStep++;
			if (fadeStep >= 8) {
				// After finish clears animationData, later updates take the else branch and call
				// finish again instead of indexing a null table.
				if (animationData != null
						&& frameIndex < animationData.length - 1) {
					frameIndex++;
					if (animationData != null
							&& frameIndex >= animationData.length - 1)
						fadeStep = 0;
				} else {
					finish();
				}
			}
			break;
		case 1:
			break;
		}
	}

	public final void finish() {
		releaseImages();
		// Game state 0 is no longer handled by MenuScreen, so the splash stops being painted and
		// updated.
		BombCanvas.gameState = 0;
	}

	public final void onKey(int key) {
		switch (state) {
		case 0:
			// Keys are ignored in state 0, and in state 2 they fall through with no action.
			return;

		case 1:
			handleKey(key);
			break;
		}
	}

	public final void loadImages() {

		try {
			// Images load only when logoImage is null. One handler catches any failure, so images
			// after the failing one stay null, while the music still starts.
			if (logoImage == null) {
				logoImage = Image.createImage("/glogo/gameLogo.png");
				soundAskImage = Image.createImage("/glogo/soundAsk.png");
				backgroundImage = Image.createImage("/glogo/bg.png");
				logoImages = new Image[6];
				for (int i = 0; i < 6; i++)
					logoImages[i] = Image.createImage((new StringBuffer())
							.append("/glogo/logo").append(i).append(".png")
							.toString());

				logo51Image = Image.createImage("/glogo/logo51.png");
				logo52Image = Image.createImage("/glogo/logo52.png");
			}
		} catch (Exception ex) {
			System.out.println("there is a error when init");
		}
		playMusic();
		return;
	}

	public final void releaseImages() {
		logoImage = null;
		soundAskImage = null;
		backgroundImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
		// The animation tables are cleared too, which is why update and paintSprites test
		// animationData for null.
		columnX = null;
		rowOffsets = null;
		spriteTypes = null;
		animationData = null;
		System.gc();
	}

	public final void paintLogo(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

	}

	public final void paintLogoWithSound(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
		// The prompt's top is placed 50 pixels above the logo's bottom edge.
		g.drawImage(soundAskImage, screenWidth >> 1, (screenHeight >> 1)
				+ (logoImage.getHeight() >> 1) - 50, Graphics.HCENTER | Graphics.TOP);
	}

	public final void handleKey(int key) {
		if (BombCanvas.isKeyPressed(262144)) {
			state = 2;
		} else if (BombCanvas.isKeyPressed(524288)) {
			state = 2;
		}
	}

	public final void paintFrame(Graphics g, int x, int y) {
		paintSprites(g, x, y);
	}

	public final void paintSprites(Graphics g, int x, int y) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Clipping to the animation area crops sprites that extend past it.
		g.setClip(x, y, 176, 208);
		if (backgroundImage != null)
			g.drawImage(backgroundImage, x, y, 0);
		for (int i = 0; i < 3; i++)
			if (animationData != null && animationData[frameIndex][i * 2] != -1) {
				int sx = columnX[i];
				// Images 3 and 4 ignore their column and are drawn at the left and right x
				// instead.
				if (animationData[frameIndex][i * 2] == 3)
					sx = columnX[0];
				else if (animationData[frameIndex][i * 2] == 4)
					sx = columnX[2];
				sx += x;
				if (animationData[frameIndex][i * 2] == 5) {
					// In the middle and right columns, logo51 and logo52 are shifted one pixel
					// left.
					int nudgeX[] = { 0, -1, -1 };
					if (animationData[frameIndex][i * 2 + 1] == spriteTypes[0])
						g.drawImage(logo51Image, sx + nudgeX[i], 73 + y, Graphics.HCENTER | Graphics.TOP);
					else if (animationData[frameIndex][i * 2 + 1] == spriteTypes[1])
						g.drawImage(logoImages[animationData[frameIndex][i * 2]],
								sx, 100 + y, Graphics.HCENTER | Graphics.VCENTER);
					else if (animationData[frameIndex][i * 2 + 1] == spriteTypes[2])
						g.drawImage(logo52Image, sx + nudgeX[i], 72 + y, Graphics.HCENTER | Graphics.TOP);
				} else {
					// Other images use the slot as a y offset from 100 and are centred on that point.
					g.drawImage(logoImages[animationData[frameIndex][i * 2]],
							sx, animationData[frameIndex][i * 2 + 1] + 100 + y,
							Graphics.HCENTER | Graphics.VCENTER);
				}
			}

		// Restores the full-screen clip for whatever is drawn next.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void playMusic() {
		music = new MidiPlayer("/glogo/sound1.mid", 1);
	}

}
