/**
 * Steps phase on a countdown chosen by state: each update decrements timer, and when it drops
 * below zero, timer reloads holdDuration and phase moves. State 2 counts phase past 3 and then
 * returns to idle state 0. States 3 and 4 cycle phase from 1 to step, and state 5 bounces it
 * between 1 and 3. State 6 alternates 1 and 2 on every update without using the timer, while
 * states 0 and 1 do nothing. With holdDuration 0, phase moves every update; setHoldDuration also
 * reloads timer so the new interval applies at once.
 */
public final class Tween {
	public int state;
	public int x;
	public int y;
	public int step;
	public int phase;
	private int holdDuration;
	private int timer;
	public boolean finished;
	public boolean destructible;
	public int index = 0;
	public int targetRow;
	public int targetCol;
	private boolean descending = false;

	public Tween() {
		state = 0;
		x = 0;
		y = 0;
		step = 1;
		phase = 1;
		holdDuration = 0;
		timer = holdDuration;
		finished = false;
		destructible = false;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setTarget(int targetRow, int targetCol) {
		this.targetRow = targetRow;
		this.targetCol = targetCol;
	}

	public final void setHoldDuration(int value) {
		holdDuration = value;
		timer = holdDuration;
	}

	public final void update() {
		switch (state) {
		case 0:
		default:
			break;

		case 1:
			return;

		case 2:
			timer--;
			if (timer < 0) {
				timer = holdDuration;
				phase++;
				if (phase > 3) {
					finished = false;
					state = 0;
				}
			}
			break;

		case 3:
			timer--;
			if (timer < 0) {
				timer = holdDuration;
				phase++;
				if (phase == step + 1)
					phase = 1;
			}
			break;

		case 4:
			timer--;
			if (timer < 0) {
				phase++;
				timer = holdDuration;
				if (phase == step + 1) {
					phase = 1;
					finished = false;
				}
			}
			break;

		case 5:
			// phase runs up to 3 and back down to 1
			timer--;
			if (timer < 0)
				if (!descending) {
					phase++;
					timer = holdDuration;
					if (phase == 3)
						descending = !descending;
				} else {
					phase--;
					timer = holdDuration;
					if (phase == 1)
						descending = !descending;
				}
			break;

		case 6:
			phase++;
			if (phase == 3)
				phase = 1;
			break;
		}
	}
}
