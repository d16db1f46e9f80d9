/**
 * Moves a point through a tick-based state machine: callers set bounds, origin and delay, pick a
 * mode, then call tick() repeatedly. In the four directional modes, step cycles 1→2→3→2→1 while x
 * and y move by the four-unit dx, dy. advance() ends a leg through reset(), which snaps the point
 * back to the origin and parks it in the matching wait mode. Only from a wait mode does
 * setDirection start the next leg. Drifting range units away moves the origin to the current
 * point. SHAKE hands off to FLY_AWAY, STRAIGHT to DIE_AWAY, and STATIC toggles step without end.
 */
public final class PatrolMover {
    /**
     * This is the anchor for reset and for the range check; setOrigin also moves x, y here, and
     * advance replaces it once the point drifts too far.
     */
    private int originX;            //起始位置
    private int originY;
    public int x, y;            //当前位置
    /**
     * Receives the old origin whenever advance moves the origin; setPrevious can also set it
     * directly.
     */
    private int prevX;
    private int prevY;        //上一个起始位置
    public int step;            //当前步骤
    /**
     * Modes that fire on countdown < 0 act every delay+1 ticks. For example, with delay 1 the
     * countdown goes 1 → 0 → -1, so the step fires on the second tick.
     */
    private int delay = 1;                //每个步骤的持续时间

    /**
     * setMode leaves this untouched, so the first step after a mode change can come earlier than a
     * full delay.
     */
    private int countdown = 1;        //每个步骤的倒计时
    /**
     * This flag only steers the step count; the point keeps moving along dx, dy in both halves of
     * the cycle.
     */
    private boolean reversed = false;        //是否反向
    public boolean carrying = false;        //是否携带炸弹
    /**
     * setDirection sets these to ±4 on one axis and reset zeroes them; STRAIGHT moves by whatever
     * values they already hold.
     */
    private int dx, dy;            //每个方向的步骤
    /**
     * With dx = 4, the eighth advance gives an offset of 32 ≥ 30, so the origin jumps to that
     * point.
     */
    private int range = 30;        //偏离起始位置达到该值时，以当前位置为新的起始位置并复位
    private int direction = 0;        //移动方向
    private int minX, minY;    //最小移动位置
    private int maxX, maxY;    //最大移动位置
    static final int UP = 1;        //向上向下左右移动，step 在 1~3 之间往返
    static final int DOWN = 2;
    static final int LEFT = 3;
    static final int RIGHT = 4;

    static final int SHAKE = 5;            //震动
    static final int STATIC = 6;            //停留
    static final int STRAIGHT = 7;            //直线移动
    // 8~11：分别在向上、向下、向左、向右移动后复位，等待设置新的方向
    static final int UP_WAIT = 8;
    static final int DOWN_WAIT = 9;
    static final int LEFT_WAIT = 10;
    static final int RIGHT_WAIT = 11;
    static final int FLY_AWAY = 12;        //飞走
    static final int DIE_AWAY = 13;        //消亡
    /**
     * Modes 0, FLY_AWAY, DIE_AWAY and the four wait modes do nothing in tick.
     */
    public int mode = 0;

    public final void setBounds(final int minX
            , final int minY
            , final int maxX
            , final int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final void setOrigin(final int x, final int y) {
        this.originX = x;
        this.originY = y;

        this.x = this.originX;
        this.y = this.originY;
    }

    public final void setPrevious(final int x, final int y) {
        this.prevX = x;
        this.prevY = y;
    }

    public final void setDelay(final int delay) {
        this.delay = delay;
        // Restarting the countdown makes the new delay apply from the next tick.
        countdown = this.delay;
    }

    public final void setMode(final int mode) {
        // reversed is cleared for every mode, but only modes 1–7 restart step at 1; the wait
        // modes, FLY_AWAY and DIE_AWAY keep the current step.
        this.mode = mode;
        reversed = false;
        switch (this.mode) {
            case UP:
                step = 1;
                break;
            case DOWN:
                step = 1;
                break;
            case LEFT:
                step = 1;
                break;
            case RIGHT:
                step = 1;
                break;

            case SHAKE:
                step = 1;
                break;
            case STATIC:
                step = 1;
                break;

            case STRAIGHT:
                step = 1;
                break;
        }
    }

    public final void setDirection(final int direction) {
        // This guard is why reset's setDirection(0) call only clears direction when the mover is
        // already waiting.
        if (mode != UP_WAIT
                && mode != DOWN_WAIT
                && mode != LEFT_WAIT
                && mode != RIGHT_WAIT) {
            return;
        }

        this.direction = direction;

        // A value such as 0 matches no case, so dx, dy and mode stay as they were.
        switch (this.direction) {
            case UP:
                dx = 0;
                dy = -4;
                setMode(UP);
                break;
            case DOWN:
                dx = 0;
                dy = 4;
                setMode(DOWN);
                break;
            case LEFT:
                dx = -4;
                dy = 0;
                setMode(LEFT);
                break;
            case RIGHT:
                dx = 4;
                dy = 0;
                setMode(RIGHT);
                break;
        }
    }

    public final void tick() {
        switch (mode) {
            case UP:
                countdown--;
                // Each firing advances the point, even while reversed.
                if (countdown < 0) {
                    if (!reversed) {
                        ++step;
                        advance();                            //step&dxdy
                        countdown = delay;
                        if (step == 3) {
                            reversed = !reversed;
                        }
                    } else {
                        --step;
                        advance();
                        countdown = delay;
                        if (step == 1) {
                            reversed = !reversed;
                        }
                    }
                }
                break;

            case DOWN:
                countdown--;
                if (countdown < 0) {
                    if (!reversed) {
                        ++step;
                        advance();                            //step&dxdy
                        countdown = delay;
                        if (step == 3) {
                            reversed = !reversed;
                        }
                    } else {
                        --step;
                        advance();
                        countdown = delay;
                        if (step == 1) {
                            reversed = !reversed;
                        }
                    }
                }
                break;

            case LEFT:
                countdown--;
                if (countdown < 0) {
                    if (!reversed) {
                        ++step;
                        advance();                            //step&dxdy
                        countdown = delay;
                        if (step == 3) {
                            reversed = !reversed;
                        }
                    } else {
                        --step;
                        advance();
                        countdown = delay;
                        if (step == 1) {
                            reversed = !reversed;
                        }
                    }
                }
                break;

            case RIGHT:
                countdown--;
                if (countdown < 0) {
                    if (!reversed) {
                        ++step;
                        advance();                            //step&dxdy
                        countdown = delay;
                        if (step == 3) {
                            reversed = !reversed;
                        }
                    } else {
                        --step;
                        advance();
                        countdown = delay;
                        if (step == 1) {
                            reversed = !reversed;
                        }
                    }
                }
                break;

            case SHAKE:
                countdown--;        //x&y不变
                // SHAKE uses <= 0, so it fires one tick sooner than the other modes. Starting from
                // step 1, the first firing makes step 2 and switches to FLY_AWAY, which keeps step
                // 2.
                if (countdown <= 0) {
                    System.out.println("deadframe:" + step);
                    ++step;
                    countdown = delay;
                    if (step >= 2) {
                        setMode(FLY_AWAY);
                    }
                }
                break;
            case STATIC:
                countdown--;
                // The point does not move here; step only alternates between 1 and 2.
                if (countdown < 0) {
                    countdown = delay;
                    if (step == 1) {
                        step = 2;
                    } else {
                        step = 1;
                    }
                }
                break;

            case STRAIGHT:
                countdown--;
                if (countdown < 0) {
                    // The point makes two advances, at steps 2 and 3, and then switches to
                    // DIE_AWAY. A reset inside advance leaves the mode at STRAIGHT but zeroes dx
                    // and dy.
                    ++step;
                    advance();                            //step&dxdy
                    countdown = delay;
                    if (step == 3) {
                        setMode(DIE_AWAY);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void advance() {
        x += dx;
        y += dy;
        // The bounds are inclusive. A point out of bounds snaps back to the origin, so the range
        // check below then sees a zero offset.
        if (x < minX || x > maxX || y < minY || y > maxY)        //超出界限
        {
            reset();                                    //方向、坐标、mode
        }
        if (Math.abs(x - originX) >= range || Math.abs(y - originY) >= range) {
            // The old origin is saved before the current point becomes the new origin.
            prevX = originX;
            prevY = originY;
            originX = x;
            originY = y;
            //复位
            reset();
        }
    }

    /**
     * reset zeroes the velocity and returns the point to its origin. Directional modes switch to
     * their wait counterparts; any other mode stays unchanged.
     */
    public final void reset() {
        dx = 0;
        dy = 0;
        x = originX;
        y = originY;

        setDirection(0);
        switch (mode) {
            case UP:
                setMode(UP_WAIT);
                break;
            case DOWN:
                setMode(DOWN_WAIT);
                break;
            case LEFT:
                setMode(LEFT_WAIT);
                break;
            case RIGHT:
                setMode(RIGHT_WAIT);
                break;
        }
    }
}
