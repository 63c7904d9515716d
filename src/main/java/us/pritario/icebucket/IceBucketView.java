/*
 * Renders a side-scrolling game on a grid six cells wide and ten cells high. It draws a bucket
 * sprite at a fixed x, two columns of stacked pieces whose x comes from scroll offsets wrapped
 * every seven cell widths, a ground strip, a score or game-over panel and a fill bar.
 * onSizeChanged derives the cell size from the view size, builds every scaled bitmap and paint
 * from it, and only then posts the update runnable. onDraw turns the shared fields (row counts,
 * scroll offsets, frame counters and flags) into pixels, and the runnables and touch listener are
 * each handed this view. startScrollTask, startFallTask and startCrashTask each post one runnable
 * to the handler and keep it in pendingTask, and resetGame restores round state before posting the
 * update runnable again.
 */
package us.pritario.icebucket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;

import java.util.Random;

/**
 * All game state is in package-private fields, so the runnables and the touch listener that
 * receive this view can read and set them directly.
 */
public class IceBucketView extends View {

    /**
     * Holds the runnable most recently posted by one of the three start methods; each post
     * replaces it.
     */
    Runnable pendingTask;
    Runnable holdTask;

    /**
     * Size of one grid cell in pixels, set in onSizeChanged to view width / 6 and view height /
     * 10; every position and bitmap size below is a multiple of these.
     */
    float cellWidth;
    float cellHeight;

    float scaleX = 1f;
    float scaleY = 1f;

    /**
     * These paints are created empty here and configured in onSizeChanged, because their text size
     * and stroke width depend on the cell size.
     */
    Paint blueTextPaint = new Paint();
    Paint fillPaint = new Paint();
    Paint fillBarPaint = new Paint();
    Paint greenTextPaint = new Paint();
    Paint hudPaint = new Paint();
    Paint blackTextPaint = new Paint();
    Paint grey21TextPaint = new Paint();
    Paint groundPaint = new Paint();
    Paint cyanTextPaint = new Paint();
    Paint yellowTextPaint = new Paint();
    Paint borderPaint = new Paint();
    Paint brownTextPaint = new Paint();
    Paint gameOverPaint = new Paint();
    Paint scorePaint = new Paint();
    Paint bestTextPaint = new Paint();
    Paint steelBluePaint = new Paint();
    Paint retryPaint = new Paint();
    Paint blackStrokePaint = new Paint();
    Paint whiteStrokePaint = new Paint();

    int extraRows;
    int wraps = 1;
    int wraps2 = 1;
    /**
     * 250 means a full bar; onDraw maps 250 down to 0 onto a bar width of 1.5 cell widths down to
     * zero.
     */
    int fillLevel = 250;

    /**
     * Offsets from the top of a cell-high box to a text baseline that centers the text vertically
     * in that box; computed in onSizeChanged from font metrics.
     */
    float scoreBaseline;
    float retryBaseline;
    float titleBaseline;
    boolean flapping;
    float bucketX;
    Bitmap bucketBitmap;
    Bitmap wf5Bitmap;
    Bitmap wf4Bitmap;
    Bitmap wf3Bitmap;
    Bitmap wf2Bitmap;
    Bitmap wf1Bitmap;
    Bitmap jet1Bitmap;
    Bitmap jet2Bitmap;
    Bitmap jet3Bitmap;
    Bitmap jet4Bitmap;
    Bitmap jet5Bitmap;
    Bitmap jet6Bitmap;
    Bitmap jet7Bitmap;
    Bitmap buttonBitmap;
    Bitmap landBitmap;
    Bitmap iceBitmap;
    float stackHeight;
    float stackHeight2;
    /**
     * Vertical shift of the bucket and all its overlays from their base top of 3.5 cell heights;
     * resetGame sets it back to 0.
     */
    float birdOffsetY;
    float endX;
    float endY;
    float deltaX;
    float deltaY;
    /**
     * Horizontal shift of the first column in pixels; onDraw reduces it modulo 7 cell widths, so
     * offsets 0 and 7 * cellWidth place the column at the same x.
     */
    float scrollOffset;
    float scrollOffset2;
    int score;
    boolean crashed;
    boolean hasIce;
    boolean jetActive;
    boolean gameOver;
    boolean hit;
    boolean waitingIce;
    /**
     * Number of pieces stacked upward from 7 cell heights in the first column, the highest being
     * the head. The upper part then has 5 - bottomRows pieces, which keeps the opening between the
     * two heads at 2.25 cell heights for any value from 1 to 4.
     */
    int bottomRows;
    int bottomRows2;
    /**
     * Read modulo 4 by onDraw to switch between the two jet frames every two counts.
     */
    int jetFrame;
    /**
     * Read modulo 10 for the five wf frames, and compared with exactly 8 once crashed is set.
     */
    int birdFrame;
    /**
     * Read modulo 20 by onDraw for the head animations of both columns.
     */
    int headFrame;
    int viewWidth;
    int bestScore;
    int lastScore;
    int fallCounter;
    boolean rowsPicked;
    int touchAction;
    float downX;
    float downY;
    float upX;
    float upY;
    boolean paused;
    int flapTick;

    Bitmap head1Bitmap;
    Bitmap head2Bitmap;
    Bitmap head3Bitmap;
    Bitmap head4Bitmap;
    Bitmap head5Bitmap;
    Bitmap head6Bitmap;
    Bitmap head7Bitmap;
    Bitmap head8Bitmap;
    Bitmap head9Bitmap;
    Bitmap head10Bitmap;
    Bitmap subBitmap;
    Bitmap subDownBitmap;
    Bitmap squareBitmap;
    /**
     * Written by onDraw on each draw from headFrame; both columns share it, so the second column's
     * choice replaces the first's within the same draw.
     */
    Bitmap currentHeadBitmap;
    Bitmap currentHeadBitmap2;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * view.
     */
    Handler handler = new Handler();
    Flappy activity;
    /**
     * Each sound has its own pool of up to five simultaneous streams, and the matching id field
     * holds the value that load returned for that sound.
     */
    SoundPool hitPool;
    int hitSoundId;
    SoundPool blinkPool;
    int blinkSoundId;
    SoundPool flapPool;
    int flapSoundId;
    SoundPool jetPool;
    int jetSoundId;
    SoundPool icePool;
    int iceSoundId;
    Random random;
    /**
     * Starts true; while it is false and crashed is not set, onDraw cycles the wf frames instead
     * of showing wf1.
     */
    boolean ready;
    View.OnTouchListener touchListener;

    public IceBucketView(Context context) {
        super(context);

        // The cast throws ClassCastException unless the context is a Flappy, so this view can only
        // be built with that activity as its context.
        activity = (Flappy) context;

        // SoundPool loads resources asynchronously, so a sound cannot be heard until its load has
        // finished.
        hitPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        hitSoundId = hitPool.load(activity, R.raw.hit2, 1);

        blinkPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        blinkSoundId = blinkPool.load(activity, R.raw.blink, 1);

        flapPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        flapSoundId = flapPool.load(activity, R.raw.flap3, 1);

        jetPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        jetSoundId = jetPool.load(activity, R.raw.jet2, 1);

        icePool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        iceSoundId = icePool.load(activity, R.raw.ice, 1);

        random = new Random();

        ready = true;

        // The listener is built with a reference to this view, giving it access to the state
        // fields above.
        touchListener = new GameTouchListener(this);
    }

    public void startScrollTask(){
        // Posts an UpdateRunnable; handler.post queues it behind earlier messages, so it runs
        // later on the handler's thread, never inside this call.
        pendingTask = new UpdateRunnable(this);
        handler.post(pendingTask);
    }

    public void startFallTask(){
        // Posts a ScrollRunnable the same way and replaces pendingTask with it.
        pendingTask = new ScrollRunnable(this);
        handler.post(pendingTask);
    }

    public void startCrashTask(){
        // Posts a ResetRunnable the same way and replaces pendingTask with it.
        pendingTask = new ResetRunnable(this);
        handler.post(pendingTask);
    }

    /**
     * Restores per-round state and restarts the update loop. gameOver, bestScore, bottomRows,
     * bottomRows2 and headFrame are left unchanged.
     */
    public void resetGame(){
        hasIce = false;
        jetActive = false;

        // 250 is the full-bar value, so the bar drawn by onDraw spans its whole 1.5 cell widths
        // again.
        fillLevel = 250;
        crashed = false;

        score = 0;
        birdOffsetY = 0;

        wraps = 1;
        wraps2 = 1;
        // With both offsets at 0, onDraw places each column at x = 6 cell widths, at the right
        // edge of the view.
        scrollOffset = 0;
        scrollOffset2 = 0;

        rowsPicked = false;

        fallCounter = 0;

        hit = false;

        // The update runnable is posted only after every field above has its start value, so its
        // first run sees a fresh round. This replaces pendingTask but does not remove any earlier
        // task from the handler.
        startScrollTask();
    }


    /**
     * Paints back to front: land, first column, second column, ground strip, bucket with its
     * overlays, score or game-over panel, then button and fill bar; each later draw covers earlier
     * ones where they overlap.
     */
    @Override
    protected void onDraw(Canvas canvas){

        // The land bitmap is scaled to 6 by 9 cells, so it fills the top nine rows; the ground
        // rectangle later covers from 8.7 cell heights down.
        canvas.drawBitmap(landBitmap, 0, 0, null);

        // head animation runs forward and back over a 20-frame cycle
        for(int i = 0; i < bottomRows; i++) {
            // The highest piece of the lower stack is the head and the one below it is a sub. With
            // bottomRows 3: i=0 draws a square at 7, i=1 a sub at 6 and i=2 the head at 5 cell
            // heights.
            if(i == bottomRows-1){
                // Pairs of headFrame % 20 values pick head1, 2, 3, 4, 5, 5, 4, 3, 2, 1, each held
                // for two counts; for example headFrame 33 gives 13, which selects head4.
                if(headFrame %20 == 0 || headFrame %20 == 1){
                    currentHeadBitmap = head1Bitmap;
                }
                else if(headFrame %20 == 2 || headFrame %20 == 3){
                    currentHeadBitmap = head2Bitmap;
                }
                else if(headFrame %20 == 4 || headFrame %20 == 5){
                    currentHeadBitmap = head3Bitmap;
                }
                else if(headFrame %20 == 6 || headFrame %20 == 7){
                    currentHeadBitmap = head4Bitmap;
                }
                else if(headFrame %20 == 8 || headFrame %20 == 9) {
                    currentHeadBitmap = head5Bitmap;
                }
                else if(headFrame %20 == 10 || headFrame %20 == 11) {
                    currentHeadBitmap = head5Bitmap;
                }
                else if(headFrame %20 == 12 || headFrame %20 == 13) {
                    currentHeadBitmap = head4Bitmap;
                }
                else if(headFrame %20 == 14 || headFrame %20 == 15) {
                    currentHeadBitmap = head3Bitmap;
                }
                else if(headFrame %20 == 16 || headFrame %20 == 17) {
                    currentHeadBitmap = head2Bitmap;
                }
                else if(headFrame %20 == 18 || headFrame %20 == 19) {
                    currentHeadBitmap = head1Bitmap;
                }
                // Ice sits 1.5 cell heights above the head's top and 0.125 cell widths right of
                // the column's left edge; with the head at i=2 it spans 3.5 to 4 cell heights.
                if(hasIce) {
                    canvas.drawBitmap(iceBitmap, 6.125f*cellWidth - ((7*cellWidth+scrollOffset) % (7*cellWidth)), (7-i-1.5f)*cellHeight, null);
                }

                // Column x = 6cw - ((7cw + scrollOffset) % 7cw). With cw 180: offset 0 gives 1080,
                // just past the right edge; 180 gives 900; 1260 wraps back to 1080. Adding 7cw
                // before % keeps the dividend positive for offsets above -7cw, since Java's %
                // takes the dividend's sign.
                canvas.drawBitmap(currentHeadBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset) % (7*cellWidth)), (7-i)*cellHeight, null);
            }
            else if(i == bottomRows-2){
                canvas.drawBitmap(subBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset) % (7*cellWidth)), (7-i)*cellHeight, null);
            }
            else {

                canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset) % (7 * cellWidth)), (7 - i) * cellHeight, null);
            }
        }
        // The piece at 8 cell heights is a sub when bottomRows is 1, because the loop then drew
        // only the head and had no sub slot; otherwise it is a square. The ground rectangle covers
        // most of it.
        if(bottomRows == 1){
            canvas.drawBitmap(subBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset) % (7*cellWidth)), 8*cellHeight, null);
        }
        else {
            canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset) % (7 * cellWidth)), 8 * cellHeight, null);
        }
        // The upper stack hangs down from 0.75 cell heights with its head lowest. For bottomRows
        // 3: i=0 draws a subDown at 0.75 and i=1 the head at 1.75, ending at 2.75, which is 2.25
        // cells above the lower head at 5.
        for(int i = 0; i < 5-bottomRows; i++) {
            if(i == 4-bottomRows){
                // Same ping-pong pattern as the lower head, over head6 to head10.
                if(headFrame %20 == 0 || headFrame %20 == 1){
                    currentHeadBitmap2 = head6Bitmap;
                }
                else if(headFrame %20 == 2 || headFrame %20 == 3){
                    currentHeadBitmap2 = head7Bitmap;
                }
                else if(headFrame %20 == 4 || headFrame %20 == 5){
                    currentHeadBitmap2 = head8Bitmap;
                }
                else if(headFrame %20 == 6 || headFrame %20 == 7){
                    currentHeadBitmap2 = head9Bitmap;
                }
                else if(headFrame %20 == 8 || headFrame %20 == 9) {
                    currentHeadBitmap2 = head10Bitmap;
                }
                else if(headFrame %20 == 10 || headFrame %20 == 11) {
                    currentHeadBitmap2 = head10Bitmap;
                }
                else if(headFrame %20 == 12 || headFrame %20 == 13) {
                    currentHeadBitmap2 = head9Bitmap;
                }
                else if(headFrame %20 == 14 || headFrame %20 == 15) {
                    currentHeadBitmap2 = head8Bitmap;
                }
                else if(headFrame %20 == 16 || headFrame %20 == 17) {
                    currentHeadBitmap2 = head7Bitmap;
                }
                else if(headFrame %20 == 18 || headFrame %20 == 19) {
                    currentHeadBitmap2 = head6Bitmap;
                }
                canvas.drawBitmap(currentHeadBitmap2, 6 * cellWidth - ((7 * cellWidth + scrollOffset) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
            else if(i == 3-bottomRows){
                canvas.drawBitmap(subDownBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
            else {
                canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
        }
        // A square at y = 0 covers the strip above the first upper piece, which starts at 0.75
        // cell heights.
        canvas.drawBitmap(squareBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset) % (7*cellWidth)), 0, null);

        // The second column uses the same layout as the first, driven by bottomRows2 and
        // scrollOffset2 instead of bottomRows and scrollOffset, and it has no ice.
        for(int i = 0; i < bottomRows2; i++) {
            if(i == bottomRows2-1){
                if(headFrame %20 == 0 || headFrame %20 == 1){
                    currentHeadBitmap = head1Bitmap;
                }
                else if(headFrame %20 == 2 || headFrame %20 == 3){
                    currentHeadBitmap = head2Bitmap;
                }
                else if(headFrame %20 == 4 || headFrame %20 == 5){
                    currentHeadBitmap = head3Bitmap;
                }
                else if(headFrame %20 == 6 || headFrame %20 == 7){
                    currentHeadBitmap = head4Bitmap;
                }
                else if(headFrame %20 == 8 || headFrame %20 == 9) {
                    currentHeadBitmap = head5Bitmap;
                }
                else if(headFrame %20 == 10 || headFrame %20 == 11) {
                    currentHeadBitmap = head5Bitmap;
                }
                else if(headFrame %20 == 12 || headFrame %20 == 13) {
                    currentHeadBitmap = head4Bitmap;
                }
                else if(headFrame %20 == 14 || headFrame %20 == 15) {
                    currentHeadBitmap = head3Bitmap;
                }
                else if(headFrame %20 == 16 || headFrame %20 == 17) {
                    currentHeadBitmap = head2Bitmap;
                }
                else if(headFrame %20 == 18 || headFrame %20 == 19) {
                    currentHeadBitmap = head1Bitmap;
                }


                canvas.drawBitmap(currentHeadBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset2) % (7*cellWidth)), (7-i)*cellHeight, null);
            }
            else if(i == bottomRows2-2){
                canvas.drawBitmap(subBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset2) % (7*cellWidth)), (7-i)*cellHeight, null);
            }
            else {

                canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset2) % (7 * cellWidth)), (7 - i) * cellHeight, null);
            }
        }
        // As in the first column, the piece under the stack is a sub only when bottomRows2 is 1.
        if(bottomRows2 == 1){
            canvas.drawBitmap(subBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset2) % (7*cellWidth)), 8*cellHeight, null);
        }
        else {
            canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset2) % (7 * cellWidth)), 8 * cellHeight, null);
        }
        for(int i = 0; i < 5-bottomRows2; i++) {
            if(i == 4-bottomRows2){
                if(headFrame %20 == 0 || headFrame %20 == 1){
                    currentHeadBitmap2 = head6Bitmap;
                }
                else if(headFrame %20 == 2 || headFrame %20 == 3){
                    currentHeadBitmap2 = head7Bitmap;
                }
                else if(headFrame %20 == 4 || headFrame %20 == 5){
                    currentHeadBitmap2 = head8Bitmap;
                }
                else if(headFrame %20 == 6 || headFrame %20 == 7){
                    currentHeadBitmap2 = head9Bitmap;
                }
                else if(headFrame %20 == 8 || headFrame %20 == 9) {
                    currentHeadBitmap2 = head10Bitmap;
                }
                else if(headFrame %20 == 10 || headFrame %20 == 11) {
                    currentHeadBitmap2 = head10Bitmap;
                }
                else if(headFrame %20 == 12 || headFrame %20 == 13) {
                    currentHeadBitmap2 = head9Bitmap;
                }
                else if(headFrame %20 == 14 || headFrame %20 == 15) {
                    currentHeadBitmap2 = head8Bitmap;
                }
                else if(headFrame %20 == 16 || headFrame %20 == 17) {
                    currentHeadBitmap2 = head7Bitmap;
                }
                else if(headFrame %20 == 18 || headFrame %20 == 19) {
                    currentHeadBitmap2 = head6Bitmap;
                }
                canvas.drawBitmap(currentHeadBitmap2, 6 * cellWidth - ((7 * cellWidth + scrollOffset2) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
            else if(i == 3-bottomRows2){
                canvas.drawBitmap(subDownBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset2) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
            else {
                canvas.drawBitmap(squareBitmap, 6 * cellWidth - ((7 * cellWidth + scrollOffset2) % (7 * cellWidth)), (i+0.75f) * cellHeight, null);
            }
        }
        canvas.drawBitmap(squareBitmap, 6*cellWidth - ((7*cellWidth+scrollOffset2) % (7*cellWidth)), 0, null);

        // Drawn after both columns, so it hides their parts below 8.7 cell heights down to the
        // view's bottom at 10.
        canvas.drawRect(0, 8.7f*cellHeight, 6*cellWidth, 10*cellHeight, groundPaint);


        // The bucket and every overlay share the top-left point (1 cell width, 3.5 cell heights +
        // birdOffsetY) and the same 0.83 by 0.75 cell size, so the overlays line up on it exactly.
        canvas.drawBitmap(bucketBitmap, cellWidth, 3.5f*cellHeight + birdOffsetY, null);
        if(jetActive){
            // jetFrame % 4 of 0 or 1 shows jet1 and 2 or 3 shows jet2; for example jetFrame 6
            // gives 2, so jet2 is drawn.
            if(jetFrame %4 >= 0 && jetFrame %4 < 2){
                canvas.drawBitmap(jet1Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }
            if(jetFrame %4 >= 2 && jetFrame %4 < 4){
                canvas.drawBitmap(jet2Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }
        }
        if(!ready && !crashed) {

            // Five wf frames, two ticks each, shown only while ready is false and the bucket has
            // not crashed.
            if (birdFrame % 10 >= 0 && birdFrame % 10 < 2) {
                canvas.drawBitmap(wf1Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            } else if (birdFrame % 10 >= 2 && birdFrame % 10 < 4) {
                canvas.drawBitmap(wf2Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            } else if (birdFrame % 10 >= 4 && birdFrame % 10 < 6) {
                canvas.drawBitmap(wf3Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            } else if (birdFrame % 10 >= 6 && birdFrame % 10 < 8) {
                canvas.drawBitmap(wf4Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            } else if (birdFrame % 10 >= 8 && birdFrame % 10 < 10) {
                canvas.drawBitmap(wf5Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }
        }
        else if(jetActive && ready && !crashed){
            canvas.drawBitmap(wf1Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
        }
        else if(ready && !crashed){
            canvas.drawBitmap(wf1Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);

        }
        // After a crash the bucket is drawn again unless birdFrame is exactly 8, which covers any
        // jet frame drawn earlier; birdFrame 8 shows wf5, any other value shows wf1.
        if(crashed){
            if(birdFrame != 8) {
                canvas.drawBitmap(bucketBitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }
            if(birdFrame == 8) {
                canvas.drawBitmap(wf5Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }
            else{
                canvas.drawBitmap(wf1Bitmap, cellWidth, 3.5f * cellHeight + birdOffsetY, null);
            }

       }
        if (gameOver) {
            // steelBluePaint keeps the default fill style, so it paints the panel body; the
            // black stroke drawn after it keeps the border on top.
            canvas.drawRoundRect(new RectF(1.5f * cellWidth, 2.5f * cellHeight, 4.5f * cellWidth, 4.5f * cellHeight), 40, 40, steelBluePaint);
            canvas.drawRoundRect(new RectF(1.5f * cellWidth, 2.5f * cellHeight, 4.5f * cellWidth, 4.5f * cellHeight), 40, 40, blackStrokePaint);
            // CENTER alignment centers the text on x = 3 cell widths, and adding scoreBaseline to
            // a row top centers it vertically, so Best sits in the 2.5 to 3.5 row and Score in the
            // 3.5 to 4.5 row.
            canvas.drawText("Best: " + bestScore, 3f * cellWidth, 2.5f * cellHeight + scoreBaseline, bestTextPaint);
            canvas.drawText("Score: " + score, 3f * cellWidth, 3.5f * cellHeight + scoreBaseline, yellowTextPaint);
            // The Retry box spans 2 to 4 cell widths and 5 to 6 cell heights; its corner radius is
            // a fixed 40 pixels that does not scale with the cell size.
            canvas.drawRoundRect(new RectF(2 * cellWidth, 5 * cellHeight, 4 * cellWidth, 6 * cellHeight), 40, 40, steelBluePaint);
            canvas.drawRoundRect(new RectF(2 * cellWidth, 5 * cellHeight, 4 * cellWidth, 6 * cellHeight), 40, 40, blackStrokePaint);
            canvas.drawText("Retry", 3f * cellWidth, 5f * cellHeight + retryBaseline, retryPaint);
        }
        if (!gameOver) {
            // During play the score uses 2.5 cell heights directly as its baseline, with no
            // centering offset.
            canvas.drawText("" + score, 3f * cellWidth, 2.5f * cellHeight, scorePaint);
        }
        if (gameOver) {
            canvas.drawText("Game Over", 3f * cellWidth, 1.5f * cellHeight, gameOverPaint);
        }

        // The button bitmap is 1.5 by 1 cells, so it spans 4.25 to 5.75 cell widths, the same span
        // the fill bar uses.
        canvas.drawBitmap(buttonBitmap, 4.25f * cellWidth, 7f * cellHeight, null);
        // remaining fill level bar
        canvas.drawRect(4.25f*cellWidth + (250 - fillLevel) * cellWidth * 0.006f, 8.25f*cellHeight, 5.75f * cellWidth, 8.75f*cellHeight, fillBarPaint);
    }

    /**
     * Runs when the view first gets its size and again on any later change; everything measured in
     * cells is rebuilt here, so onDraw relies on this having run.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // For example a 1080 by 1920 view gives cells of 180 by 192 pixels.
        cellWidth = w / 6f;
        cellHeight = h / 10f;

        viewWidth = w;

        bucketX = 3 * cellWidth;

        Bitmap landTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.land);
        landBitmap = Bitmap.createScaledBitmap(landTempBitmap, (int)(6*cellWidth), (int)(9*cellHeight), true);

        Bitmap head1TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head1);
        // At a cell height of 192, 1.009 gives (int)193.728 = 193 pixels, one more than the step
        // between stacked pieces, so neighbours one cell apart overlap by a pixel.
        head1Bitmap = Bitmap.createScaledBitmap(head1TempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap head2TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head2);
        head2Bitmap = Bitmap.createScaledBitmap(head2TempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap head3TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head3);
        head3Bitmap = Bitmap.createScaledBitmap(head3TempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap head4TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head4);
        head4Bitmap = Bitmap.createScaledBitmap(head4TempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap head5TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head5);
        head5Bitmap = Bitmap.createScaledBitmap(head5TempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap head6TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head6);
        // Upper heads use exactly one cell height, unlike the 1.009 height of the lower heads and
        // stack pieces.
        head6Bitmap = Bitmap.createScaledBitmap(head6TempBitmap, (int)cellWidth, (int)cellHeight, true);

        Bitmap head7TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head7);
        head7Bitmap = Bitmap.createScaledBitmap(head7TempBitmap, (int)cellWidth, (int)cellHeight, true);

        Bitmap head8TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head8);
        head8Bitmap = Bitmap.createScaledBitmap(head8TempBitmap, (int)cellWidth, (int)cellHeight, true);

        Bitmap head9TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head9);
        head9Bitmap = Bitmap.createScaledBitmap(head9TempBitmap, (int)cellWidth, (int)cellHeight, true);

        Bitmap head10TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head10);
        head10Bitmap = Bitmap.createScaledBitmap(head10TempBitmap, (int)cellWidth, (int)cellHeight, true);

        Bitmap subTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sub);
        subBitmap = Bitmap.createScaledBitmap(subTempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap subDownTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subdown);
        subDownBitmap = Bitmap.createScaledBitmap(subDownTempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap squareTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.square);
        squareBitmap = Bitmap.createScaledBitmap(squareTempBitmap, (int)cellWidth, (int)(1.009*cellHeight), true);

        Bitmap bucketTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dbucket3);
        // The bucket, wf and jet frames share one size so that each overlay covers the bucket
        // exactly.
        bucketBitmap = Bitmap.createScaledBitmap(bucketTempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap wf5TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wf5);
        wf5Bitmap = Bitmap.createScaledBitmap(wf5TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap wf4TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wf4);
        wf4Bitmap = Bitmap.createScaledBitmap(wf4TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap wf3TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wf3);
        wf3Bitmap = Bitmap.createScaledBitmap(wf3TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap wf2TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wf2);
        wf2Bitmap = Bitmap.createScaledBitmap(wf2TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap wf1TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wf1);
        wf1Bitmap = Bitmap.createScaledBitmap(wf1TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet1TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet1);
        jet1Bitmap = Bitmap.createScaledBitmap(jet1TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet2TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet2);
        jet2Bitmap = Bitmap.createScaledBitmap(jet2TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet3TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet3);
        jet3Bitmap = Bitmap.createScaledBitmap(jet3TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet4TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet4);
        jet4Bitmap = Bitmap.createScaledBitmap(jet4TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet5TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet5);
        jet5Bitmap = Bitmap.createScaledBitmap(jet5TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet6TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet6);
        jet6Bitmap = Bitmap.createScaledBitmap(jet6TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap jet7TempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jet7);
        jet7Bitmap = Bitmap.createScaledBitmap(jet7TempBitmap, (int)(0.83f*cellWidth), (int)(0.75f*cellHeight), true);

        Bitmap buttonTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button3);
        buttonBitmap = Bitmap.createScaledBitmap(buttonTempBitmap, (int)(1.5f*cellWidth), (int)cellHeight, true);

        Bitmap iceTempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ice);
        // Ice is half a cell in each direction, drawn 0.125 cell widths in from the column edge in
        // onDraw.
        iceBitmap = Bitmap.createScaledBitmap(iceTempBitmap, (int)(0.5f*cellWidth), (int)(0.5f*cellHeight), true);


        // The decoded sources are recycled only after every scaled bitmap has been made from them.
        landTempBitmap.recycle();
        head1TempBitmap.recycle();
        head2TempBitmap.recycle();
        head3TempBitmap.recycle();
        head4TempBitmap.recycle();
        head5TempBitmap.recycle();
        head6TempBitmap.recycle();
        head7TempBitmap.recycle();
        head8TempBitmap.recycle();
        head9TempBitmap.recycle();
        head10TempBitmap.recycle();
        iceTempBitmap.recycle();
        buttonTempBitmap.recycle();
        squareTempBitmap.recycle();
        subTempBitmap.recycle();
        subDownTempBitmap.recycle();
        bucketTempBitmap.recycle();
        wf1TempBitmap.recycle();
        wf2TempBitmap.recycle();
        wf3TempBitmap.recycle();
        wf4TempBitmap.recycle();
        wf5TempBitmap.recycle();
        jet1TempBitmap.recycle();
        jet2TempBitmap.recycle();
        jet3TempBitmap.recycle();
        jet4TempBitmap.recycle();
        jet5TempBitmap.recycle();
        jet6TempBitmap.recycle();
        jet7TempBitmap.recycle();

        // Text size follows the cell width, and setTextScaleX(cellWidth / cellHeight) scales
        // glyphs horizontally by the cell aspect ratio, for example 180 / 192 = 0.9375.
        cyanTextPaint.setColor(getResources().getColor(R.color.cyan));
        cyanTextPaint.setTextSize(cellWidth * 0.4f);
        cyanTextPaint.setTextScaleX(cellWidth / cellHeight);
        cyanTextPaint.setTextAlign(Paint.Align.CENTER);
        cyanTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blueTextPaint.setColor(getResources().getColor(R.color.blue));
        blueTextPaint.setTextSize(cellWidth * 0.3f);
        blueTextPaint.setTextScaleX(cellWidth / cellHeight);
        blueTextPaint.setTextAlign(Paint.Align.CENTER);
        blueTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        greenTextPaint.setColor(getResources().getColor(R.color.green));
        greenTextPaint.setTextSize(cellWidth * 0.4f);
        greenTextPaint.setTextScaleX(cellWidth / cellHeight);
        greenTextPaint.setTextAlign(Paint.Align.CENTER);
        greenTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // In this class fillBarPaint and groundPaint only fill rectangles, so their text settings
        // have no visible effect.
        fillBarPaint.setColor(getResources().getColor(R.color.red));
        fillBarPaint.setTextSize(cellWidth * 0.4f);
        fillBarPaint.setTextScaleX(cellWidth / cellHeight);
        fillBarPaint.setTextAlign(Paint.Align.CENTER);
        fillBarPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        groundPaint.setColor(getResources().getColor(R.color.saddlebrown));
        groundPaint.setTextSize(cellWidth * 0.4f);
        groundPaint.setTextScaleX(cellWidth / cellHeight);
        groundPaint.setTextAlign(Paint.Align.CENTER);
        groundPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        grey21TextPaint.setColor(getResources().getColor(R.color.grey21));
        grey21TextPaint.setTextSize(cellWidth * 0.4f);
        grey21TextPaint.setTextScaleX(cellWidth / cellHeight);
        grey21TextPaint.setTextAlign(Paint.Align.CENTER);
        grey21TextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        bestTextPaint.setColor(getResources().getColor(R.color.white));
        bestTextPaint.setTextSize(cellWidth * 0.5f);
        bestTextPaint.setTextScaleX(cellWidth / cellHeight);
        bestTextPaint.setTextAlign(Paint.Align.CENTER);
        bestTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        yellowTextPaint.setColor(getResources().getColor(R.color.yellow));
        yellowTextPaint.setTextSize(cellWidth * 0.5f);
        yellowTextPaint.setTextScaleX(cellWidth / cellHeight);
        yellowTextPaint.setTextAlign(Paint.Align.CENTER);
        yellowTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        brownTextPaint.setColor(getResources().getColor(R.color.saddlebrown));
        brownTextPaint.setTextSize(cellWidth * 0.4f);
        brownTextPaint.setTextScaleX(cellWidth / cellHeight);
        brownTextPaint.setTextAlign(Paint.Align.CENTER);
        brownTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        gameOverPaint.setColor(getResources().getColor(R.color.firebrick));
        gameOverPaint.setTextSize(cellWidth * 0.7f);
        gameOverPaint.setTextScaleX(cellWidth / cellHeight);
        gameOverPaint.setTextAlign(Paint.Align.CENTER);
        gameOverPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        steelBluePaint.setColor(getResources().getColor(R.color.steelblue));
        steelBluePaint.setTextSize(cellWidth * 0.4f);
        steelBluePaint.setTextScaleX(cellWidth / cellHeight);
        steelBluePaint.setTextAlign(Paint.Align.CENTER);
        steelBluePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        blackTextPaint.setColor(getResources().getColor(R.color.black));
        blackTextPaint.setTextSize(cellWidth * 0.4f);
        blackTextPaint.setTextScaleX(cellWidth / cellHeight);
        blackTextPaint.setTextAlign(Paint.Align.CENTER);
        blackTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // STROKE style makes drawRoundRect draw only the outline; the width cellWidth / 15 is 12
        // pixels at a cell width of 180.
        blackStrokePaint.setColor(getResources().getColor(R.color.black));
        blackStrokePaint.setTextSize(cellWidth * 0.4f);
        blackStrokePaint.setTextScaleX(cellWidth / cellHeight);
        blackStrokePaint.setTextAlign(Paint.Align.CENTER);
        blackStrokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(cellWidth / 15);

        whiteStrokePaint.setColor(getResources().getColor(R.color.white));
        whiteStrokePaint.setTextSize(cellWidth * 0.4f);
        whiteStrokePaint.setTextScaleX(cellWidth / cellHeight);
        whiteStrokePaint.setTextAlign(Paint.Align.CENTER);
        whiteStrokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(cellWidth / 20);

        retryPaint.setColor(getResources().getColor(R.color.white));
        retryPaint.setTextSize(cellWidth * 0.4f);
        retryPaint.setTextScaleX(cellWidth / cellHeight);
        retryPaint.setTextAlign(Paint.Align.CENTER);
        retryPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        scorePaint.setColor(getResources().getColor(R.color.firebrick));
        scorePaint.setTextSize(cellWidth * 0.7f);
        scorePaint.setTextScaleX(cellWidth / cellHeight);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // vertical offsets that center text inside a cell-high box
        Paint.FontMetrics retryMetrics = retryPaint.getFontMetrics();
        Paint.FontMetrics bestMetrics = bestTextPaint.getFontMetrics();
        // Ascent is negative, so with ascent -30, descent 8 and cell height 192 the offset is 96 -
        // (-22) / 2 = 107. titleBaseline and retryBaseline come from the same metrics and are
        // therefore equal.
        titleBaseline = cellHeight / 2 - (retryMetrics.ascent + retryMetrics.descent) / 2;
        scoreBaseline = cellHeight / 2 - (bestMetrics.ascent + bestMetrics.descent) / 2;
        retryBaseline = cellHeight / 2 - (retryMetrics.ascent + retryMetrics.descent) / 2;

        // The update loop is first posted here, after bitmaps and paints exist; every later size
        // change posts another UpdateRunnable.
        startScrollTask();
    }
}
