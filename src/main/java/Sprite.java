// The game's sprite and bitmap-font class. The original art is missing, so every frame is a
// blank placeholder box (a dark fill with a lighter outline) and text is drawn with the device
// font over a dark outline.

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	// Text colours by style: white, yellow, green, red, orange, light grey.
	private static final int[] COLORS = {0xFFFFFF, 0xFFFF00, 0x40FF40, 0xFF4040, 0xFFA000, 0xC0C0C0};
	private static final int BOX = 0x202848;
	private static final int BOX_EDGE = 0x6878B0;
	private static final int OUTLINE = 0x000000;
	private static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public Image[][] frames;

	/**
	 * Per-frame size and signed offset, indexed by frame number; load always gives all four arrays
	 * the same length.
	 */
	private int[] frameW = new int[0];
	private int[] frameH = new int[0];
	private int[] frameX = new int[0];
	private int[] frameY = new int[0];
	/**
	 * Per animation, its frame numbers and their delays in ms; load gives both outer arrays the
	 * same length and each pair of inner arrays the same length.
	 */
	private int[][] animFrames = new int[0][];
	private int[][] animDelays = new int[0][];
	private int color = COLORS[0];
	private String text;

	public Sprite(String charset) {
	}

	// Entry format (little-endian): u16 frameCount, frameCount x {u16 w, u16 h, s16 offX,
	// s16 offY}, u16 animCount, animCount x {u16 n, n x {u16 frame, u16 delayMs}}. A missing
	// or truncated entry keeps whatever was read before the end.
	public void load(byte[] data, int type) {
		if (data == null) {
			return;
		}
		// The data is read as little-endian 16-bit words, and an odd trailing byte is dropped; for
		// example, bytes 0x34, 0x12 give 0x1234.
		int words = data.length >> 1;
		int[] u = new int[words];
		for (int i = 0; i < words; i++) {
			u[i] = (data[2 * i] & 0xFF) | ((data[2 * i + 1] & 0xFF) << 8);
		}
		if (words < 1) {
			return;
		}
		int p = 1;
		// The frame count is clamped to the full 4-word records that remain; for example, a count
		// of 5 with 11 words after it gives 2 frames.
		int n = Math.min(u[0], (words - p) / 4);
		frameW = new int[n];
		frameH = new int[n];
		frameX = new int[n];
		frameY = new int[n];
		for (int i = 0; i < n; i++, p += 4) {
			frameW[i] = u[p];
			frameH[i] = u[p + 1];
			// The cast makes the offsets signed, so 0xFFFE reads as -2.
			frameX[i] = (short) u[p + 2];
			frameY[i] = (short) u[p + 3];
		}
		if (p >= words) {
			return;
		}
		// Each animation needs at least its length word, so the animation count is clamped to the
		// words left; the arrays are sized for that bound and trimmed below.
		int count = Math.min(u[p++], words - p);
		int[][] af = new int[count][];
		int[][] ad = new int[count][];
		int a = 0;
		for (; a < count && p < words; a++) {
			// An animation keeps only the full frame/delay pairs that remain, so with one word
			// left after its length word, k is 0.
			int k = Math.min(u[p++], (words - p) / 2);
			af[a] = new int[k];
			ad[a] = new int[k];
			for (int i = 0; i < k; i++, p += 2) {
				af[a][i] = u[p];
				ad[a][i] = u[p + 1];
			}
		}
		// Only the animations the loop reached are kept, so frameCount and frameDelay never meet a
		// null entry.
		animFrames = new int[a][];
		animDelays = new int[a][];
		System.arraycopy(af, 0, animFrames, 0, a);
		System.arraycopy(ad, 0, animDelays, 0, a);
	}

	// A placeholder frame: an opaque box of the frame's size. Anchor 0 places it by the frame's
	// offset, mirrored about x,y by flags bit 0 (horizontally) and bit 1 (vertically); any other
	// anchor is a Graphics anchor.
	public void drawFrame(Graphics g, int frame, int x, int y, int flags, int unused, int anchor) {
		if (frame < 0 || frame >= frameW.length) {
			return;
		}
		int w = frameW[frame];
		int h = frameH[frame];
		if (anchor == 0) {
			// Mirroring flips the offset about x; with offset 3 and width 10 at x=50, the box
			// starts at 53 unflipped and at 37 flipped.
			x = (flags & 1) != 0 ? x - frameX[frame] - w : x + frameX[frame];
			y = (flags & 2) != 0 ? y - frameY[frame] - h : y + frameY[frame];
		} else {
			// HCENTER is tested before RIGHT, so an anchor with both set centres the box; with
			// width 10 and HCENTER, x moves back by 5.
			x -= (anchor & Graphics.HCENTER) != 0 ? w / 2 : (anchor & Graphics.RIGHT) != 0 ? w : 0;
			y -= (anchor & Graphics.VCENTER) != 0 ? h / 2 : (anchor & Graphics.BOTTOM) != 0 ? h : 0;
		}
		int oldColor = g.getColor();
		g.setColor(BOX);
		g.fillRect(x, y, w, h);
		g.setColor(BOX_EDGE);
		// drawRect covers w+1 pixels, so passing w - 1 keeps the edge inside the filled box.
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(oldColor);
	}

	public void drawFrame(Graphics g, int anim, int index, int x, int y, int flags, int unused, int anchor) {
		// An animation out of range gives frameCount 0, so this one check also rejects a bad anim.
		if (index >= 0 && index < frameCount(anim)) {
			drawFrame(g, animFrames[anim][index], x, y, flags, unused, anchor);
		}
	}

	public int frameCount(int anim) {
		return anim >= 0 && anim < animFrames.length ? animFrames[anim].length : 0;
	}

	public int frameDelay(int anim, int index) {
		// An unknown animation or index gets a 100 ms delay.
		return index >= 0 && index < frameCount(anim) ? animDelays[anim][index] : 100;
	}

	public int getFrameWidth(int frame) {
		// A frame out of range, or one whose width is zero, reports 8.
		return frame >= 0 && frame < frameW.length && frameW[frame] > 0 ? frameW[frame] : 8;
	}

	public int getFrameHeight(int frame) {
		return frame >= 0 && frame < frameH.length && frameH[frame] > 0 ? frameH[frame] : 8;
	}

	public int stringWidth(String s) {
		return s == null ? 0 : FONT.stringWidth(s);
	}

	public void drawString(Graphics g, String s, int x, int y) {
		if (s == null) {
			return;
		}
		int oldColor = g.getColor();
		Font oldFont = g.getFont();
		g.setFont(FONT);
		g.setColor(OUTLINE);
		// The outline: the text once at each of its four neighbours.
		g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(oldFont);
		g.setColor(oldColor);
	}

	// Splits on '\n' (empty lines kept, also a trailing one), then wraps each part greedily at
	// spaces; a word wider than width is broken between characters.
	public String[] wrapText(String s, int width) {
		if (s == null) {
			s = "";
		}
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int nl = s.indexOf('\n', start);
			// Each pass takes one part up to the next '\n' or to the end of the text; an empty
			// part adds one empty line, so "a\n" gives "a" and "".
			String part = s.substring(start, nl < 0 ? s.length() : nl);
			int n = part.length();
			if (n == 0) {
				lines.addElement("");
			}
			int a = 0;
			while (a < n) {
				int b = a + 1;
				// The line grows one character at a time while characters a through b still fit,
				// so b stops at the first character that would overflow, or at n; a line always
				// takes at least one character, even one that is too wide on its own.
				while (b < n && FONT.substringWidth(part, a, b + 1 - a) <= width) {
					b++;
				}
				if (b < n) {
					// A line cut inside a part goes back to the last space at or before b; a space
					// at a or earlier is ignored, which leaves the word broken between characters.
					int sp = part.lastIndexOf(' ', b);
					if (sp > a) {
						b = sp;
					}
				}
				lines.addElement(part.substring(a, b).trim());
				a = b;
				// The spaces at the break are skipped, so the next line starts at a word.
				while (a < n && part.charAt(a) == ' ') {
					a++;
				}
			}
			if (nl < 0) {
				break;
			}
			start = nl + 1;
		}
		String[] out = new String[lines.size()];
		lines.copyInto(out);
		return out;
	}

	// One line aligned in the box x,y,w,h by a Graphics anchor; lineHeight places VCENTER and
	// BOTTOM. Anchor bits not set mean LEFT and TOP.
	public void drawTextBox(Graphics g, String s, int x, int y, int w, int h, int lineHeight, int anchor) {
		int sw = stringWidth(s);
		if ((anchor & Graphics.HCENTER) != 0) {
			// Integer division: a box 100 wide with text 31 wide gives x + 34.
			x += (w - sw) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += w - sw;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (h - lineHeight) / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += h - lineHeight;
		}
		drawString(g, s, x, y);
	}

	public void setStyle(int style) {
		// A style out of range falls back to style 0, which is white.
		color = COLORS[style >= 0 && style < COLORS.length ? style : 0];
	}

	public void setText(String s) {
		text = s;
	}
}
