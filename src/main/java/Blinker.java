public final class Blinker {
	public int type = 0;
	public int posX;
	public int posY;
	public int phase = 1;
	private int period = 3;
	private int countdown;
	public boolean enabled = false;
	public boolean running = false;
	public int holdFrames = 20;
	public boolean finished = false;

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Phase alternates between 1 and 2 only while type is 5: first on the first update, then every
	 * period + 1 = 4 updates.
	 */
	public final void update() {
		if (type == 5) {
			countdown--;
			if (countdown < 0) {
				countdown = period;
				if (phase == 1)
					phase = 2;
				else
					phase = 1;
			}
		}
		// While running, finished is set after 21 updates and holdFrames is reset to 20.
		if (this.running) {
			holdFrames--;
			if (holdFrames < 0) {
				finished = true;
				holdFrames = 20;
				running = false;
			}
		}
	}
}
