/**
 * Counts frame through 1, 2, 3 after start(), advancing every fourth update(), then returns to 0,
 * where update() does nothing until start() runs again.
 */
public final class FrameCycler {
	public int x, y;
	public int frame = 0;
	private int frameDelay = 3;
	private int tickCount = 3;

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void start() {
		frame = 1;
	}

	public final void update() {
		if (frame == 0)
			return;
		tickCount--;
		if (tickCount < 0) {
			tickCount = frameDelay;
			frame++;
			if (frame == 4)
				frame = 0;
		}
	}
}
