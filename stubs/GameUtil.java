// Stand-in for the outside "more games" portal module (an ad/portal service that is not rebuilt
// here), with only the members GameCanvas calls. No network: the portal is one plain page.

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
	private static int viewX;
	private static int viewY;
	private static int viewW = 240;
	private static int viewH = 320;
	private static String message = "";

	static void setViewport(int x, int y, int w, int h) {
		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
	}

	static boolean isUnlocked() {
		return true;
	}

	static int getVariant() {
		return 0;
	}

	static void drawFaded(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	static void showMessage(String text, int mode) {
		message = text;
	}

	static void drawBackdrop(Graphics g) {
		int cx = viewX + viewW / 2;
		g.setClip(viewX, viewY, viewW, viewH);
		g.setColor(0x101830);
		g.fillRect(viewX, viewY, viewW, viewH);
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString("MORE GAMES", cx, viewY + 40, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (message != null) {
			g.drawString(message, cx, viewY + viewH / 2, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xC0C0C0);
		g.drawString("Press SELECT or BACK to return", cx, viewY + viewH - 30, Graphics.TOP | Graphics.HCENTER);
	}

	// code is the module's own key code: 21 up, 32 down, 23 left, 24 right, 25 select, 26 back,
	// 0 none. Returns true when the portal is finished.
	static boolean hasItem(int code) {
		return code == 25 || code == 26;
	}
}
