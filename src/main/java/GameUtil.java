import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	/**
	 * Uses the shared font and '|' as the line separator.
	 */
	public static final String[] wrapText(String textString, int maxWidth) {
		return wrapText(textString, maxWidth, font, '|');
	}

	public static final String[] wrapText(String textString, int maxWidth,
			Font textFont, char splitChar) {
		String line = "";
		Vector lines = new Vector();
		int lineWidth = 0;
		int i = 0;
		int index = 0;
		// A trailing splitChar is appended so the last line is always flushed.
		if (!textString.endsWith(String.valueOf(splitChar)))
			textString = (new StringBuffer()).append(textString)
					.append(splitChar).toString();
		while (index < textString.length()) {
			char c;
			if ((c = textString.charAt(index)) == '\n'
					|| c == '\r') {
				// line breaks in the text are ignored
				index++;
				continue;
			}
			// lineWidth already includes the current char, so a line keeps only characters whose
			// running width stays below maxWidth. Consecutive separators produce empty lines.
			if ((lineWidth += textFont.charWidth(c)) < maxWidth
					&& c != splitChar) {
				line = (new StringBuffer()).append(line).append(c).toString();
				index++;
				continue;
			}
			// a full line or a split char ends the line; a char that did not fit starts the next one
			if (c == splitChar) {
				index++;
			}
			lines.addElement(line);
			lineWidth = 0;
			line = "";
		}

		String result[] = new String[lines.size()];
		for (i = 0; i < result.length; i++)
			result[i] = (String) lines.elementAt(i);

		System.gc();
		return result;
	}

	public static final void drawSoftKeys(Graphics g, String leftLabel,
			String rightLabel) {
		drawSoftKeysColor(g, leftLabel, rightLabel, 0xffffff);
	}

	public static final void drawSoftKeysColor(Graphics g, String leftLabel,
			String rightLabel, int fontColor) {
		g.setColor(fontColor);
		g.setFont(font);
		// Null or empty labels are skipped. The right label is right-aligned 2 pixels from the
		// edge, and both sit 2 pixels above the bottom.
		if (leftLabel != null && !leftLabel.equals(""))
			g.drawString(leftLabel, 2, screenHeight - 2 - fontHeight, 0);
		if (rightLabel != null && !rightLabel.equals(""))
			g.drawString(rightLabel, screenWidth - 2 - font.stringWidth(rightLabel),
					screenHeight - 2 - fontHeight, 0);
	}

	public static final Image loadImage(String imagePath) {
		Image img = null;
		try {
			img = Image.createImage(imagePath);
		} catch (IOException ex) {
			System.out.println((new StringBuffer()).append("Image load error:")
					.append(imagePath).toString());
			ex.printStackTrace();
		}
		return img;
	}

	public static final void openMoreGamesUrl() {
		try {
			// platformRequest can throw ConnectionNotFoundException. The exiting flag is set in
			// finally either way.
			GameMIDlet.instance
					.platformRequest("http://games.portal.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			GameMIDlet.canvas.exiting = true;
		}

	}
}
