/*
 * Full-screen bordered text box. setText wraps text to the screen width minus 20 and chooses a
 * start row, and paint draws an optional icon, the lines and two soft-key labels. Text taller than
 * the area above the soft keys scrolls up 20 pixels every sixth paint. Once its last row rises
 * above y = 20, it restarts near the bottom. Text that fits stays centred and does not move.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox {
	public String lines[];
	public Image icon;
	public String leftLabel = "";
	public String rightLabel = "";
	public int scrollOffset = 0;
	public int scrollTimer;

	public final void setImage(String imagePath) {
		icon = GameUtil.loadImage(imagePath);
	}

	public MessageBox(String textString) {
		setText(textString);
	}

	public MessageBox() {
	}

	public final void setText(String textString) {
		scrollTimer = 0;
		// Tall text starts two rows above the text area's bottom; with height 320 and fontHeight
		// 16 that is 300 - 16 - 16 = 268.
		scrollOffset = (GameUtil.screenHeight - 20) - GameUtil.fontHeight
				- GameUtil.fontHeight;
		lines = GameUtil.wrapText(textString, GameUtil.screenWidth - 20);
		// text that fits on the screen is centered vertically instead of scrolled
		if (lines.length
				* GameUtil.fontHeight <= (GameUtil.screenHeight - 20 - GameUtil.fontHeight))
			scrollOffset = (GameUtil.screenHeight
					- 20 - GameUtil.fontHeight - lines.length * GameUtil.fontHeight >> 1);
	}

	public final void setButtons(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public final void paint(Graphics g) {
		scrollTimer++;
		g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
		g.setColor(0xffffff);
		g.drawRect(1, 1, GameUtil.screenWidth - 3, GameUtil.screenHeight - 3);
		if (lines != null) {
			if (scrollTimer > 5 && lines.length
					* GameUtil.fontHeight > (GameUtil.screenHeight - 20 - GameUtil.fontHeight)) {
				scrollTimer = 0;
				scrollOffset = scrollOffset - 20;
				// The reset value matches the start position set in setText, so the scroll loops.
				if (scrollOffset + lines.length * GameUtil.fontHeight < 20)
					scrollOffset = (GameUtil.screenHeight
							- 20 - GameUtil.fontHeight - GameUtil.fontHeight);
			}
		}
		if (icon != null) {
			g.drawImage(icon, GameUtil.screenWidth - icon.getWidth() >> 1,
					(GameUtil.screenHeight - icon.getHeight()) / 3, 0);
		}
		g.setColor(0xffffff);
		if (lines != null)
			for (int i = 0; i < lines.length; i++) {
				int y = scrollOffset + i * GameUtil.fontHeight;
				// Rows wholly above the top are skipped, and drawing stops at the first row that
				// starts below the text area.
				if (y + GameUtil.fontHeight < 0)
					continue;
				if (y > (GameUtil.screenHeight - 20 - GameUtil.fontHeight))
					break;
				g.drawString(lines[i], GameUtil.screenWidth
						- g.getFont().stringWidth(lines[i]) >> 1, y, 0);
			}
		GameUtil.drawSoftKeys(g, leftLabel, rightLabel);
	}
}
