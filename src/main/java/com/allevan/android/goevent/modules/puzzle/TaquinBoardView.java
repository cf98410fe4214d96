/*
 * Draws and runs a sliding-tile puzzle: a columns-by-rows grid of bitmap tiles with one empty
 * cell, where tapping a tile in line with the gap slides it and every tile between toward the gap.
 * init must run first; it loads numbered drawables, places them in their home cells and leaves the
 * bottom-right cell empty, after which newGame scrambles by random legal moves and starts the
 * timer. A tap picks a Tile, which queues itself and the tiles between it and the gap on one of
 * four reusable SlideAnimation objects; the view animation moves their pixel positions, and when
 * it ends the grid array is updated, the move count and score change, and the solved check runs.
 * The grid (indexed [column][row], null at the gap), emptyTile, the state set and the timer fields
 * are shared across these steps, and progress is reported through a weakly held listener.
 */
package com.allevan.android.goevent.modules.puzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.allevan.android.goevent.gcframework.util.GCSoundUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Random;

/**
 * Sliding tile puzzle board.
 */
public class TaquinBoardView extends View implements View.OnTouchListener, Animation.AnimationListener {
    /**
     * Sound played at the end of each slide, picked at random from these three in finishSlide.
     */
    private static final GCSoundUtils.SoundEffect[] tapSounds =
    {
        GCSoundUtils.SoundEffect.Toc1, GCSoundUtils.SoundEffect.Toc2, GCSoundUtils.SoundEffect.Toc3
    };

    /**
     * Receives game progress; it is held through a WeakReference, so each call site first checks
     * that the listener is still reachable.
     */
    public static interface TaquinListener
    {
        public void onGameSolved();
        public void onMoveUpdate(int moves);
        public void onTimeUpdate(long time);
        public void onScoreUpdate(long score);
    }

    /**
     * Several of these can hold at once because the board keeps them in an EnumSet; for example
     * ANIMATING is added and removed around each slide on top of UNSOLVED, and stopTimer adds
     * PAUSED.
     */
    public static enum BoardState
    {
        SOLVED,
        UNSOLVED,
        ANIMATING,
        WIN,
        PAUSED;
    }

    /**
     * Direction a tapped tile would move; NONE means it shares neither row nor column with the
     * gap.
     */
    private enum Direction
    {
        NONE,
        LEFT,
        UP,
        RIGHT,
        DOWN,
    }

    /**
     * A tile picture plus its home cell (column, row) in the solved layout and its 1-based number;
     * Tile objects can swap images on restore, so correctness is judged by comparing a Tile's cell
     * with its image's home cell.
     */
    private static class TileImage implements Comparable<TileImage>
    {
        public Bitmap bitmap;
        public int column;
        public int row;

        public int getWidth()
        {
            return bitmap.getWidth();
        }

        public int getHeight()
        {
            return bitmap.getHeight();
        }

        /**
         * Ordering by number lets restoreTilePositions sort the list so that image n sits at index
         * n - 1.
         */
        public int compareByNumber(TileImage tImage)
        {
            return number - tImage.number;
        }

        public TileImage(Bitmap bmp, int column, int row, int number)
        {
            this.column = column;
            this.row = row;
            bitmap = bmp;
            this.number = number;
        }

        public int number;

        @Override
        public int compareTo(TileImage anotherTileImage) {
            return compareByNumber(anotherTileImage);
        }
    }

    /**
     * Non-static so it can read the board's grid, the gap position and the shared slide
     * animations; column and row are its current cell, while pixelX and pixelY are where it is
     * drawn, which differ from the cell only during a slide.
     */
    private class Tile
    {
        private TileImage tileImage;

        private int column;
        private int row;

        private float pixelX;
        private float pixelY;

        public Tile(TileImage tileImage, int column, int row)
        {
            super();

            this.tileImage = tileImage;
            this.column = column;
            this.row = row;

            // The starting pixel position comes from this image's size; updatePixelPosition later
            // uses the board-wide tileWidth and tileHeight, which init takes from the first image.
            this.pixelX = tileImage.getWidth() * column;
            this.pixelY = tileImage.getHeight() * row;
        }

        public void setTileImage(TileImage tileImage)
        {
            this.tileImage = tileImage;
        }

        /**
         * Pixel position of the current cell; applyTransformation offsets from here, so during a
         * slide the tile moves away from its old cell by one tile step.
         */
        public float getTargetX()
        {
            return column * tileImage.getWidth();
        }

        public float getTargetY()
        {
            return row * tileImage.getHeight();
        }

        public void drawTile(Canvas canvas, Paint paint)
        {
            canvas.drawBitmap(tileImage.bitmap, pixelX, pixelY, paint);
        }

        /**
         * Identical to drawTile; onDraw uses it for the gap image in the SOLVED view.
         */
        public void drawTileFrame(Canvas canvas, Paint paint)
        {
            canvas.drawBitmap(tileImage.bitmap, pixelX, pixelY, paint);
        }

        /**
         * A tile is in place when its current cell equals the home cell of the image it shows.
         */
        public boolean isInPlace()
        {
            return column == tileImage.column && row == tileImage.row;
        }

        /**
         * Starts a slide if the tile lines up with the gap and returns the chosen direction; NONE
         * leaves the board untouched.
         */
        public Direction slideTowardEmpty()
        {
            Direction direction = getDirectionToEmpty();

            switch(direction)
            {
                case LEFT:
                    slideLeft();
                    break;
                case UP:
                    slideUp();
                    break;
                case RIGHT:
                    slideRight();
                    break;
                case DOWN:
                    slideDown();
                    break;
            }

            return direction;
        }

        /**
         * Only checks row or column alignment, not adjacency: a tile several cells away in the
         * gap's row or column still gets a direction and pushes all tiles between. A tile left of
         * the gap moves RIGHT, one above it moves DOWN.
         */
        public Direction getDirectionToEmpty()
        {
            // first, is this tile in the same row/column as the empty tile?
            if (column < emptyTile.column && row == emptyTile.row)
            {
                return Direction.RIGHT;
            }
            if (column > emptyTile.column && row == emptyTile.row)
            {
                return Direction.LEFT;
            }
            if (row < emptyTile.row && column == emptyTile.column)
            {
                return Direction.DOWN;
            }
            if (row > emptyTile.row && column == emptyTile.column)
            {
                return Direction.UP;
            }

            return Direction.NONE;
        }

        /**
         * Collects the tiles between this tile and the gap, moves the gap to this tile's cell,
         * then runs the shared animation; grid cells are rewritten only when it ends, in
         * finishSlide. The number of collected tiles is the number of moves credited.
         */
        private void slideLeft()
        {
            // Walks from the neighbour on the gap side toward the gap. With the gap at column 0
            // and this tile at column 3, columns 2 and 1 are added, column 0 stops the loop, then
            // this tile is added, so three tiles shift and three moves count.
            for (int slideX = column - 1; slideX > 0; slideX--)
            {
                if (slideX > emptyTile.column)
                {
                    leftSlide.addTile(tiles[slideX][row]);
                }
                else
                {
                    break;
                }
            }
            // The gap must move before the animation starts because finishSlide nulls whatever
            // cell emptyTile points to after shifting the tiles.
            emptyTile.column = column;
            emptyTile.row = row;
            leftSlide.addTile(this);
            startAnimation(leftSlide);
            addMoves(leftSlide.getTileCount());
        }

        /**
         * Same steps as slideLeft along the column, for a tile below the gap.
         */
        private void slideUp()
        {
            for (int slideY = row - 1; slideY > 0; slideY--)
            {
                if (slideY > emptyTile.row)
                {
                    upSlide.addTile(tiles[column][slideY]);
                }
                else
                {
                    break;
                }
            }
            emptyTile.column = column;
            emptyTile.row = row;
            upSlide.addTile(this);
            startAnimation(upSlide);
            addMoves(upSlide.getTileCount());
        }

        /**
         * Mirror of slideLeft for a tile left of the gap; with 4 columns and the gap at column 3,
         * tapping column 0 adds columns 1 and 2 and then itself.
         */
        private void slideRight()
        {
            for (int slideX = column + 1; slideX < columns; slideX++)
            {
                if (slideX < emptyTile.column)
                {
                    rightSlide.addTile(tiles[slideX][row]);
                }
                else
                {
                    break;
                }
            }
            emptyTile.column = column;
            emptyTile.row = row;
            rightSlide.addTile(this);
            startAnimation(rightSlide);
            addMoves(rightSlide.getTileCount());
        }

        /**
         * Mirror of slideUp for a tile above the gap.
         */
        private void slideDown()
        {
            for (int slideY = row + 1; slideY < rows; slideY++)
            {
                if (slideY < emptyTile.row)
                {
                    downSlide.addTile(tiles[column][slideY]);
                }
                else
                {
                    break;
                }
            }
            emptyTile.column = column;
            emptyTile.row = row;
            downSlide.addTile(this);
            startAnimation(downSlide);
            addMoves(downSlide.getTileCount());
        }

        /**
         * Snaps the drawn position back onto the current cell, dropping any animation offset.
         */
        public void updatePixelPosition()
        {
            pixelX = column * tileWidth;
            pixelY = row * tileHeight;
        }
    }

    /**
     * Tracks the gap's cell; its image is the one numbered columns * rows and is drawn only in the
     * WIN and SOLVED states. Its pixel position is set once, at the bottom-right cell, and never
     * updated, which is where the gap must be when every other tile is home.
     */
    private Tile emptyTile;
    /**
     * Indexed [column][row]; the gap cell holds null.
     */
    private Tile[][] tiles;
    private int columns;
    private int rows;
    private int tileWidth;
    private int tileHeight;

    /**
     * One reusable animation per direction; each collects tiles before it starts and empties its
     * list in finishSlide.
     */
    private SlideAnimation upSlide;
    private SlideAnimation downSlide;
    private SlideAnimation leftSlide;
    private SlideAnimation rightSlide;

    private Vibrator vibrator;
    /**
     * Weak so the board does not keep its listener alive.
     */
    private WeakReference<TaquinListener> listener;
    private EnumSet<BoardState> states;
    private Paint paint;
    private ArrayList<TileImage> tileImages;

    /**
     * Milliseconds played up to lastTickMillis; while running, the true total is this plus the
     * time since that tick.
     */
    private long elapsedMillis = 0;
    private int moveCount = 0;
    /**
     * Starts at the maximum that computeScore can return.
     */
    private long score = 1000;
    /**
     * Wall-clock time of the last tick or timer start; 0 means no timing interval is open, which
     * stopTimer treats as nothing to add.
     */
    private long lastTickMillis;

    /**
     * Bound to the looper of the thread creating the view, so timerTask runs on that thread.
     */
    private final Handler handler = new Handler();

    public TaquinBoardView(Context context)
    {
        this(context, null);
    }

    public TaquinBoardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaquinBoardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the view is drawn, touched or started, since the other methods read
     * the fields set here. Grid size comes from the arguments and tile size from the first loaded
     * image.
     */
    public void init(String tileFormat, int columns, int rows, BoardState boardState, TaquinListener listener)
    {
        paint = new Paint();
        this.columns = columns;
        this.rows = rows;
        // Loads columns * rows - 1 images in number order, each with its home cell.
        tileImages = loadTileImages(tileFormat);
        tileWidth = tileImages.get(0).getWidth();
        tileHeight = tileImages.get(0).getHeight();

        tiles = new Tile[columns][rows];

        int tileImageIndex = 0;
        int numberOfTiles = tileImages.size();

        // Fills row by row; the inner guard stops one short in the last row, leaving tiles[columns
        // - 1][rows - 1] null as the gap. For 3 by 3, eight tiles are placed and tileImageIndex
        // ends at 8, so the gap image is number 9.
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < columns && tileImageIndex < numberOfTiles; j++, tileImageIndex++)
            {
                TileImage tileImage = tileImages.get(tileImageIndex);
                Tile tile = new Tile(tileImage, j, i);
                tiles[j][i] = tile;
            }
        }

        // Offsets are one tile in each direction; finishSlide reads their signs to know which way
        // to move the grid entries.
        downSlide = new SlideAnimation(0, (float) tileHeight);
        upSlide = new SlideAnimation(0, (float) -tileHeight);
        leftSlide = new SlideAnimation((float) -tileWidth, 0);
        rightSlide = new SlideAnimation((float) tileWidth, 0);
        emptyTile = loadEmptyTile(tileFormat, tileImageIndex + 1);

        // Replaces any earlier state set with just the given state.
        states = EnumSet.of(boardState);
        this.listener = new WeakReference<TaquinListener>(listener);

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

        setOnTouchListener(this);
    }

    /**
     * Scrambles by 500 random legal moves from the current layout, so the result can always be
     * slid back to the solved layout; moves are applied instantly, without animation or move
     * counting. The time-based seed gives a different sequence each game.
     */
    private void shuffle()
    {
        Random random = new Random(System.currentTimeMillis());
        ArrayList<Tile> slidables = new ArrayList<Tile>(4);

        for (int i = 0; i < 500; i++)
        {
            slidables.clear();
            Tile slidable = null;
            // Gathers the tiles above, left of, right of and below the gap, skipping board edges;
            // the list is non-empty whenever the board has more than one cell, as nextInt
            // requires.
            if (emptyTile.row > 0)
            {
                slidable = tiles[emptyTile.column][emptyTile.row - 1];
            }
            if (slidable != null)
            {
                slidables.add(slidable);
            }
            slidable = null;
            if (emptyTile.column > 0)
            {
                slidable = tiles[emptyTile.column - 1][emptyTile.row];
            }
            if (slidable != null)
            {
                slidables.add(slidable);
            }
            slidable = null;
            if (emptyTile.column < columns - 1)
            {
                slidable = tiles[emptyTile.column + 1][emptyTile.row];
            }
            if (slidable != null)
            {
                slidables.add(slidable);
            }
            slidable = null;
            if (emptyTile.row < rows - 1)
            {
                slidable = tiles[emptyTile.column][emptyTile.row + 1];
            }
            if (slidable != null)
            {
                slidables.add(slidable);
            }

            int randomIndex = random.nextInt(slidables.size());

            slidable = slidables.get(randomIndex);

            swapWithEmpty(slidable);
        }
    }

    /**
     * Moves a tile straight into the gap and the gap into the tile's old cell, updating the grid
     * and the tile's drawn position at once.
     */
    private void swapWithEmpty(Tile slidable)
    {
        int nextEmptyColumn = slidable.column;
        int nextEmptyRow = slidable.row;

        slidable.column = emptyTile.column;
        slidable.row = emptyTile.row;

        // Clears the tile's old cell before writing the new one; the new cell was the gap and was
        // already null.
        tiles[nextEmptyColumn][nextEmptyRow] = null;
        tiles[slidable.column][slidable.row] = slidable;

        emptyTile.column = nextEmptyColumn;
        emptyTile.row = nextEmptyRow;

        slidable.updatePixelPosition();
    }

    /**
     * Pushes the current counters to the listener, with time in whole seconds.
     */
    public void requestGameValues()
    {
        if (listener.get() != null)
        {
            listener.get().onMoveUpdate(moveCount);
            listener.get().onScoreUpdate(score);
            listener.get().onTimeUpdate(elapsedMillis / 1000);
        }
    }

    /**
     * Shuffles from the current layout, resets counters and timing, then resumeGame sets UNSOLVED
     * and starts the timer.
     */
    public void newGame()
    {
        shuffle();
        lastTickMillis = 0;
        moveCount = 0;
        score = 1000;
        elapsedMillis = 0;

        resumeGame();
    }

    /**
     * Clears every other state, including PAUSED, WIN and SOLVED, before marking the board
     * playable.
     */
    public void resumeGame()
    {
        states.clear();
        states.add(BoardState.UNSOLVED);

        invalidate();
        startTimer();
    }

    /**
     * Board size in pixels, from the first image's size times the grid counts.
     */
    public int width()
    {
        return tileWidth * columns;
    }

    public int height()
    {
        return tileHeight * rows;
    }

    public void removeState(BoardState boardSate)
    {
        states.remove(boardSate);
    }

    /**
     * Removes then adds, so the result holds newBoardState even when both arguments are equal.
     */
    public void swapState(BoardState oldBoardState, BoardState newBoardState)
    {
        states.remove(oldBoardState);
        states.add(newBoardState);

        invalidate();
    }

    public void addState(BoardState unsolved)
    {
        states.add(unsolved);
    }

    /**
     * Opens a timing interval and schedules the first tick. After a resume the first tick comes
     * after elapsedMillis % 1000, so 400 ms when 3400 ms have been played.
     */
    public void startTimer()
    {
        states.remove(BoardState.PAUSED);

        lastTickMillis = System.currentTimeMillis();

        if (elapsedMillis == 0)
        {
            handler.postDelayed(timerTask, 1000);
        }
        else
        {
            handler.postDelayed(timerTask, elapsedMillis % 1000);
        }
    }

    /**
     * Closes the current interval into elapsedMillis; PAUSED also makes the next pending tick
     * return without rescheduling, ending the tick chain until startTimer runs again.
     */
    public void stopTimer()
    {
        states.add(BoardState.PAUSED);

        long deltaMillis = System.currentTimeMillis() - lastTickMillis;
        if (lastTickMillis == 0)
        {
            deltaMillis = 0;
        }

        lastTickMillis = 0;

        elapsedMillis += deltaMillis;
    }

    /**
     * Each tick adds the real time since the last tick, recomputes the score and reports both. The
     * next delay aims at the next whole-second step after the previous tick: a 400 ms gap gives
     * 600 ms, a 1300 ms gap gives 700 ms.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (!states.contains(BoardState.PAUSED))
            {
                long deltaMillis = System.currentTimeMillis() - lastTickMillis;

                lastTickMillis = System.currentTimeMillis();
                elapsedMillis += deltaMillis;

                score = computeScore(moveCount, elapsedMillis);

                if (listener.get() != null)
                {
                    listener.get().onTimeUpdate(elapsedMillis / 1000);
                    listener.get().onScoreUpdate(score);
                }

                if (deltaMillis < 1000)
                {
                    handler.postDelayed(timerTask, 1000 - deltaMillis);
                }
                else
                {
                    handler.postDelayed(timerTask, 2000 - deltaMillis);
                }
            }
        }
    };

    /**
     * During play and after a win, tiles are drawn at their pixel positions so slides show, and
     * WIN also fills the gap with its image. SOLVED alone draws every image at its home cell
     * regardless of the grid.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (states.contains(BoardState.UNSOLVED) || states.contains(BoardState.WIN)) {
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    Tile tile = tiles[i][j];

                    if (tile != null) {
                        tile.drawTile(canvas, paint);
                    }
                }
            }

            if (states.contains(BoardState.WIN)) {
                emptyTile.drawTile(canvas, paint);
            }
        }
        else if (states.contains(BoardState.SOLVED)) {
            for (TileImage tileImage : tileImages) {
                canvas.drawBitmap(tileImage.bitmap, tileImage.column * tileWidth, tileImage.row * tileHeight, paint);
            }
            emptyTile.drawTileFrame(canvas, paint);
        }
    }

    /**
     * Starts a slide only on a finger-down while no slide runs and the board is neither SOLVED nor
     * WIN; it always returns true so the view keeps receiving the event stream.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        if (!states.contains(BoardState.ANIMATING) && !states.contains(BoardState.SOLVED) && !states.contains(BoardState.WIN))
		{
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
			{
				Tile tileTouched = tileAt(motionEvent);

                if (tileTouched != null)
                {
                    tileTouched.slideTowardEmpty();
				}
			}
		}
		
		return true;
	}

	/**
	 * Maps touch coordinates to a cell by integer division by tile size, so x 250 with 100-pixel
	 * tiles gives column 2; returns null outside the grid or on the gap.
	 */
	private Tile tileAt(MotionEvent motionEvent)
    {
		int x = (int)motionEvent.getX() / tileWidth;
		int y = (int)motionEvent.getY() / tileHeight;

        if (x >= 0 && x < columns && y >= 0 && y < rows) {
            return tiles[x][y];
        }

        return null;
	}

    /**
     * Moves its collected tiles visually, then on end commits them one cell along its direction in
     * the board grid. Its own tiles list shadows the board's grid, hence the qualified
     * TaquinBoardView.this.tiles below.
     */
    private class SlideAnimation extends Animation
    {
        private ArrayList<Tile> tiles = new ArrayList<Tile>();
        private float dx;
        private float dy;

        public SlideAnimation(float dx, float dy)
        {
            // The board receives the start and end callbacks, which set and clear ANIMATING and
            // call finishSlide.
            setAnimationListener(TaquinBoardView.this);

            this.dx = dx;
            this.dy = dy;
            setDuration(200);
            setInterpolator(new AccelerateInterpolator());
        }

        /**
         * Runs from onAnimationEnd. Turns the offset signs into a one-cell step, moves each
         * collected tile by it and writes it into the grid, then nulls the gap cell that the slide
         * method already moved to the tapped tile's old cell.
         */
        public void finishSlide()
        {
            int sounIndex = (int)(Math.random() * tapSounds.length);
            GCSoundUtils.playSound(getContext(), tapSounds[sounIndex]);

            int moveColumn = 0;
            int moveRow = 0;

            if (vibrator != null)
            {
                vibrator.vibrate(16);
            }

            if (dx < 0)
            {
                moveColumn = -1;
                moveRow = 0;
            }
            else if (dx > 0)
            {
                moveColumn = 1;
                moveRow = 0;
            }
            else if (dy < 0)
            {
                moveColumn = 0;
                moveRow = -1;
            }
            else if (dy > 0)
            {
                moveColumn = 0;
                moveRow = 1;
            }

            for (Tile slidable : tiles)
            {
                slidable.column += moveColumn;
                slidable.row += moveRow;

                slidable.updatePixelPosition();

                // Each new cell was either the old gap or the old cell of another moving tile, so
                // the only stale entry left is the tapped tile's old cell, cleared next.
                TaquinBoardView.this.tiles[slidable.column][slidable.row] = slidable;
            }

            TaquinBoardView.this.tiles[emptyTile.column][emptyTile.row] = null;

            // Returns the animation to its initial state so the same object can run again on the
            // next slide in this direction.
            reset();

            invalidate();

            // Emptied so the next slide in this direction collects a fresh set.
            tiles.clear();
        }

        public void addTile(Tile tile)
        {
            tiles.add(tile);
        }

        /**
         * Offsets from each tile's still-unchanged cell; with the accelerate interpolator a
         * rightward slide starts at the cell and ends one tile width to its right.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            for (Tile slidable : tiles)
            {
                if (slidable != null)
                {
                    if (dx != 0)
                    {
                        slidable.pixelX = slidable.getTargetX() + dx * interpolatedTime;
                    }
                    else if (dy != 0)
                    {
                        slidable.pixelY = slidable.getTargetY() + dy * interpolatedTime;
                    }
                }
            }

            invalidate();
        }

        public int getTileCount()
        {
            return tiles.size();
        }
    }

    /**
     * ANIMATING is cleared before the grid is committed and the solved check runs, so taps are
     * accepted again from here on.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        states.remove(BoardState.ANIMATING);

        SlideAnimation slideAnimation = (SlideAnimation) animation;
        slideAnimation.finishSlide();

        notifyIfSolved();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        states.add(BoardState.ANIMATING);
    }

    /**
     * Only reports; any state change is left to the listener, and nothing is sent if the listener
     * is gone.
     */
    private void notifyIfSolved()
    {
        boolean won = allTilesInPlace();

        if (won && listener.get() != null)
        {
            listener.get().onGameSolved();

            if (vibrator != null)
            {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Skips the gap; returns false at the first misplaced tile, and true if every non-null tile is
     * home.
     */
    private boolean allTilesInPlace()
    {
        boolean allTilesInPlace = true;

        for (int i = 0; i < columns; i++)
        {
            for (int j = 0; j < rows; j++)
            {
                Tile tile = tiles[i][j];
                if (tile != null)
                {
                    allTilesInPlace = tile.isInPlace();

                    if (allTilesInPlace == false)
                    {
                        return allTilesInPlace;
                    }
                }
            }
        }

        return allTilesInPlace;
    }

    /**
     * Adds the tiles moved, reports the new count, and stores a recomputed score only when it is
     * higher than the stored one; otherwise the next timer tick recomputes it.
     */
    private void addMoves(int moveCount)
    {
        this.moveCount += moveCount;

        if (listener.get() != null)
        {
            listener.get().onMoveUpdate(this.moveCount);
        }

        long updateScore = computeScore(this.moveCount, elapsedMillis);

        if (updateScore > score)
        {
            score = updateScore;

            if (listener.get() != null)
            {
                listener.get().onScoreUpdate(score);
            }
        }
    }

    /**
     * Drops one point per move and per four seconds played, floored at 0. For 120000 ms and 30
     * moves: 1000 - 30 - 30 = 940.
     */
    private long computeScore(int moveCount, long timeMillis)
    {
        return Math.max(0, 1000 - timeMillis / 4000 - moveCount);
    }

    public long getSeconds() {
        return elapsedMillis / 1000;
    }

    public int getMoves() {
        return moveCount;
    }

    public long getScore() {
        return score;
    }

    /**
     * Formats tileFormat with numbers 1 to columns * rows - 1 under Locale.US and loads the
     * drawable of that name; home cells are row-major, so with 3 columns image 5 (i = 4) belongs
     * at column 1, row 1.
     */
    private ArrayList<TileImage> loadTileImages(String tileFormat)
    {
        Resources resources = getResources();

        int tileCount = columns * rows - 1;

        ArrayList<TileImage> tileBitmaps = new ArrayList<TileImage>(tileCount);

        for (int i = 0; i < tileCount; i++)
        {
            String tileName = String.format(Locale.US, tileFormat, i + 1);
            int tileResourceId = resources.getIdentifier(tileName, "drawable", getContext().getPackageName());
            Bitmap tileBitmap = BitmapFactory.decodeResource(resources, tileResourceId);

            int currentColumn = i % columns;
            int currentRow = i / columns;

            TileImage tileImage = new TileImage(tileBitmap, currentColumn, currentRow, i + 1);

            tileBitmaps.add(tileImage);
        }

        return tileBitmaps;
    }

    /**
     * Loads the gap image with its home cell at the bottom-right; the returned Tile is kept only
     * as emptyTile and never enters the grid.
     */
    private Tile loadEmptyTile(String tileFormat, int emptyTileIndex)
    {
        Resources resources = getResources();

        String tileName = String.format(Locale.US, tileFormat, emptyTileIndex);
        int tileResourceId = resources.getIdentifier(tileName, "drawable", getContext().getPackageName());
        Bitmap tileBitmap = BitmapFactory.decodeResource(resources, tileResourceId);

        int currentColumn = columns - 1;
        int currentRow = rows - 1;

        TileImage tileImage = new TileImage(tileBitmap, currentColumn, currentRow, emptyTileIndex);

        return new Tile(tileImage, tileImage.column, tileImage.row);
    }

    /**
     * Serialises the grid row-major as image numbers with 0 for the gap; with 3 columns, index 5
     * reads column 2, row 1.
     */
    public int[] getBoardState()
    {
        int tileCount = columns * rows;
        int[] values = new int[tileCount];

        for (int i = 0; i < tileCount; i++)
        {
            Tile tile = tiles[i % columns][i / columns];
            values[i] = tile != null ? tile.tileImage.number : 0;
        }

        return values;
    }

    /**
     * Ignores the saved data unless every value is present (not -1) and the array matches the grid
     * size. Adds UNSOLVED without clearing other states, and only whole seconds are restored.
     */
    public void restoreBoardState(long score, long seconds, int moves, int[] tileOrder)
    {
        if (score != -1 && seconds != -1 && moves != -1 && tileOrder != null && tileOrder.length == columns * rows)
        {
            states.add(BoardState.UNSOLVED);
            this.score = score;
            elapsedMillis = seconds * 1000;
            moveCount = moves;

            restoreTilePositions(tileOrder);
        }
    }

    /**
     * Expects a 0 in the array for the gap. First moves the Tile object at the saved gap cell into
     * the current gap, so the null lands where the save had it, then gives each Tile the image
     * whose number the save lists for its cell; Tile objects keep their cells and only their
     * images change.
     */
    private void restoreTilePositions(int[] tilePositions)
    {
        // Sorting by number makes index number - 1 hold image number.
        Collections.sort(tileImages);

        int tilesSize = columns * rows;

        int nextEmptyTileIndex = -1;

        for (int i = 0; i < tilesSize; i++)
        {
            if (tilePositions[i] == 0)
            {
                nextEmptyTileIndex = i;
                break;
            }
        }

        int emptyColumn = nextEmptyTileIndex % columns;
        int emptyRow = nextEmptyTileIndex / columns;

        Tile newEmpty = tiles[emptyColumn][emptyRow];

        if (newEmpty != null)
        {
            tiles[emptyTile.column][emptyTile.row] = newEmpty;
            tiles[nextEmptyTileIndex % columns][nextEmptyTileIndex / columns] = null;

            newEmpty.column = emptyTile.column;
            newEmpty.row = emptyTile.row;

            newEmpty.updatePixelPosition();

            emptyTile.column = emptyColumn;
            emptyTile.row = emptyRow;
        }

        for (int i = 0; i < tilesSize; i++)
        {
            Tile tile = tiles[i % columns][i / columns];

            if (tile != null && tilePositions[i] > 0)
            {
                tile.setTileImage(tileImages.get(tilePositions[i] - 1));
            }
        }

        invalidate();
    }

    /**
     * True during play, including while paused or animating, and false once WIN is set.
     */
    public boolean isUnsolved()
    {
        return states.contains(BoardState.UNSOLVED) && !states.contains(BoardState.WIN);
    }
}
