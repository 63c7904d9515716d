/*
 * Tests drive one freshly launched Flappy each: launch keeps the activity, its IceBucketView and
 * the cell size, run idles the looper, and touch or tap turn cell positions into px MotionEvents.
 * Most cases first set the view's fields directly (scroll offsets, column heights, bucket offset,
 * fuel, score) and then run a few ms, so that one tick meets a chosen case. Sounds are checked
 * through the Robolectric SoundPool shadow, and drawing through a Canvas that keeps only what it
 * is asked to draw.
 */
package us.pritario.icebucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The jobs of the game, and the rules they rest on, through the real Flappy on a 1080 x 1920 px
 * screen: touches go through the activity and time passes on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FlappyTest {
    /**
     * Set by launch; every test calls launch first, since the helpers below read these fields.
     */
    private ActivityController<Flappy> controller;
    private Flappy flappy;
    private IceBucketView view;
    /**
     * One cell in px, read once at launch; touch and the placements in the tests turn cells into
     * px with them.
     */
    private float cw;
    private float ch;

    private void launch() {
        // setup takes the activity through create, start, resume and visible, so the view's size
        // and cell fields are set when they are read next.
        controller = Robolectric.buildActivity(Flappy.class).setup();
        flappy = controller.get();
        view = flappy.gameView;
        cw = view.cellWidth;
        ch = view.cellHeight;
    }

    private static void run(long ms) {
        // Idles the paused main looper for ms and runs every task that falls due, so the game's
        // ticks follow simulated time rather than wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch as the device sends it, at x and y given in cells. */
    private void touch(int action, float cellsX, float cellsY) {
        // Down time and event time are both now; x and y reach the view in px, as cells times cw
        // and ch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, cellsX * cw, cellsY * ch, 0);
        // Sent to the activity rather than the view, so the touch takes the window's dispatch
        // route as on a device.
        flappy.dispatchTouchEvent(event);
        // obtain takes the event from a pool, so it is given back once dispatched.
        event.recycle();
    }

    private void tap(float cellsX, float cellsY) {
        touch(MotionEvent.ACTION_DOWN, cellsX, cellsY);
        touch(MotionEvent.ACTION_UP, cellsX, cellsY);
    }

    /**
     * True if the shadow saw that resource played on that pool at any point in the test.
     */
    private static boolean played(SoundPool pool, int resId) {
        return shadowOf(pool).wasResourcePlayed(resId);
    }

    /** Records what onDraw draws. */
    private static class DrawnCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Float> rectTops = new ArrayList<>();

        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rectTops.add(top);
        }

        @Override public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        }
    }

    private DrawnCanvas draw() {
        DrawnCanvas canvas = new DrawnCanvas();
        // onDraw is called directly, so only the view's own drawing is recorded, not its
        // background.
        view.onDraw(canvas);
        return canvas;
    }

    @Test
    public void launchShowsTheGameAndRunsItsLoop() {
        // Stored under "highscore" before launch, so the view has to read it while it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("highscore", 7).commit();
        launch();
        assertTrue(flappy.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(R.id.customview, ((View) view.getParent()).getId());
        // Six cells across: cw is exactly a sixth of the laid-out width.
        assertEquals(view.getWidth() / 6f, cw, 0);
        assertEquals(7, view.bestScore);
        // 100 ms without any touch must move both the scroll and the bucket offset, which shows
        // the ticks run by themselves.
        run(100);
        assertTrue(view.scrollOffset > 0);
        assertTrue(view.birdOffsetY > 0);
        DrawnCanvas canvas = draw();
        assertTrue(canvas.bitmaps.containsAll(List.of(view.landBitmap, view.squareBitmap,
                view.currentHeadBitmap, view.bucketBitmap, view.buttonBitmap)));
        assertTrue(canvas.texts.contains("0"));
        // containsAll uses Float.equals, so the tops must match 8.7 * ch and 8.25 * ch bit for
        // bit.
        assertTrue(canvas.rectTops.containsAll(List.of(8.7f * ch, 8.25f * ch)));
    }

    @Test
    public void pressFlapsTheBucketUpThenItFallsAgain() {
        launch();
        // A short run first, so the loop is going and the bucket has an offset to compare against.
        run(20);
        float before = view.birdOffsetY;
        // (1, 1) cells is away from the jet spot at (4.75, 7.5), so this press counts as a flap.
        tap(1, 1);
        assertTrue(played(view.flapPool, R.raw.flap3));
        run(50);
        float top = view.birdOffsetY;
        assertTrue(top < before);
        // 50 ms after the tap the bucket is higher than before; 150 ms later it has come down from
        // that height.
        run(150);
        assertTrue(view.birdOffsetY > top);
    }

    @Test
    public void jetLiftsWhileHeldAndDrainsFuel() {
        launch();
        run(20);
        float before = view.birdOffsetY;
        // Held down, not tapped: the jet only acts between down and up at this spot.
        touch(MotionEvent.ACTION_DOWN, 4.75f, 7.5f);
        run(20);
        assertTrue(view.jetActive);
        assertTrue(view.birdOffsetY < before);
        // A new round starts with 250 fuel, so any drain shows as a lower value.
        assertTrue(view.fillLevel < 250);
        assertTrue(played(view.jetPool, R.raw.jet2));
        assertFalse(played(view.flapPool, R.raw.flap3));
        // Releasing stops both the jet and the drain: fuel is the same 20 ms later.
        touch(MotionEvent.ACTION_UP, 4.75f, 7.5f);
        int fuel = view.fillLevel;
        run(20);
        assertFalse(view.jetActive);
        assertEquals(fuel, view.fillLevel);
    }

    @Test
    public void jetNeedsFuelAndTheBucketFallsWhenItRunsOut() {
        launch();
        run(20);
        // With no fuel, a press on the jet spot neither starts the jet nor falls back to a flap.
        view.fillLevel = 0;
        touch(MotionEvent.ACTION_DOWN, 4.75f, 7.5f);
        assertFalse(view.jetActive);
        assertFalse(played(view.flapPool, R.raw.flap3));
        touch(MotionEvent.ACTION_UP, 4.75f, 7.5f);
        // 10 units are gone within 20 ms of jet, and with no lift left the round ends within the
        // next 500 ms.
        view.fillLevel = 10;
        touch(MotionEvent.ACTION_DOWN, 4.75f, 7.5f);
        run(20);
        assertEquals(0, view.fillLevel);
        run(500);
        assertTrue(view.gameOver);
    }

    /** Puts the first column n = 2 pieces high, with the bucket in its gap. */
    private void bucketInTheGap() {
        view.bottomRows = 2;
        view.birdOffsetY = 150;
        view.fallCounter = 0;
    }

    @Test
    public void columnPassingTheBucketScoresOnce() {
        launch();
        run(10);
        bucketInTheGap();
        // step is cw / 25; starting 1.5 steps short of 4.25 cells lets the 20 ms run carry the
        // first column past its scoring point, and the score must rise by exactly one.
        float step = cw / 25;
        view.scrollOffset = 4.25f * cw - 1.5f * step;
        run(20);
        assertEquals(1, view.score);
        // A first point above the stored best of 0 also becomes the best.
        assertEquals(1, view.bestScore);
        assertTrue(played(view.blinkPool, R.raw.blink));
    }

    /** One tick with the first column in its scoring window, after the score and fuel given. */
    private void scoreAfter(int score, int fuel) {
        view.score = score;
        view.fillLevel = fuel;
        // 11.25 cells plus 1 px lies inside the first column's scoring window, so the 5 ms run
        // scores exactly one point.
        view.scrollOffset = 11.25f * cw + 1;
        run(5);
    }

    @Test
    public void iceRefillsTheFuelOnAScoreOfThreeModSixUpTo917() {
        launch();
        run(10);
        // At 7 cells plus 1 px the tick shows ice, which the refill asserts below need.
        view.scrollOffset = 7 * cw + 1;
        run(5);
        assertTrue(view.hasIce);
        // Going to 4 gets nothing, since 4 mod 6 is not 3: fuel stays at 100.
        scoreAfter(3, 100);
        assertEquals(4, view.score);
        assertEquals(100, view.fillLevel);
        // Going to 3 takes the ice: 900 is raised only as far as the 917 cap.
        scoreAfter(2, 900);
        assertEquals(917, view.fillLevel);
        assertTrue(played(view.icePool, R.raw.ice));
        // Reaching 3 again straight after gives nothing, as the ice was taken by the previous
        // refill.
        scoreAfter(2, 100);
        assertEquals(3, view.score);
        assertEquals(100, view.fillLevel);
        // Passing 7 and then 14 cells plus 1 px leaves no ice shown.
        view.scrollOffset = 7 * cw + 1;
        run(5);
        view.scrollOffset = 14 * cw + 1;
        run(5);
        assertFalse(view.hasIce);
    }

    @Test
    public void crashEndsTheRound() {
        launch();
        // With no touch the bucket only falls; within 400 ms it hits, with 4 cells plus its offset
        // at 8.5 cells or lower.
        run(400);
        assertTrue(played(view.hitPool, R.raw.hit2));
        assertTrue(view.gameOver);
        assertTrue(4 * ch + view.birdOffsetY >= 8.5f * ch);
        assertTrue(draw().texts.containsAll(List.of("Game Over", "Best: 0", "Score: 0", "Retry")));
        // Once the round is over, a flap tap and a jet press both do nothing.
        tap(1, 1);
        touch(MotionEvent.ACTION_DOWN, 4.75f, 7.5f);
        assertFalse(played(view.flapPool, R.raw.flap3));
        assertFalse(view.jetActive);
    }

    /** Runs one tick with the columns placed as given and says whether the bucket was hit. */
    private boolean hit(int bottomRows, int bottomRows2, float birdOffsetY, float scrollCells,
            float scroll2Cells) {
        launch();
        run(10);
        view.bottomRows = bottomRows;
        view.bottomRows2 = bottomRows2;
        view.birdOffsetY = birdOffsetY;
        view.fallCounter = 0;
        view.scrollOffset = scrollCells * cw;
        view.scrollOffset2 = scroll2Cells * cw;
        run(5);
        // The hit is read from the hit sound, not from the round's state.
        return played(view.hitPool, R.raw.hit2);
    }

    @Test
    public void eitherColumnHitsTheBucketOutsideItsGap() {
        // the first column's upper piece reaching the bucket's right edge, then its left edge
        assertTrue(hit(2, 3, 0, 4.5f, 0));
        assertTrue(hit(2, 3, 0, 5.5f, 0));
        // the same column with the bucket in its gap
        assertFalse(hit(2, 3, 150, 4.5f, 0));
        // the second column's lower piece
        assertTrue(hit(2, 3, 200, 0, 4.5f));
    }

    @Test
    public void retryTapStartsANewRound() {
        launch();
        run(10);
        view.score = 4;
        view.fillLevel = 100;
        // With no touch for 400 ms the round ends with score 4 and fuel 100, so the reset below is
        // visible.
        run(400);
        assertTrue(view.gameOver);
        // (3, 5.5) cells is the Retry spot: a tap there restarts with score 0 and fuel 250, and
        // the scroll moves again.
        tap(3, 5.5f);
        assertFalse(view.gameOver);
        assertEquals(0, view.score);
        assertEquals(250, view.fillLevel);
        float offset = view.scrollOffset;
        run(20);
        assertTrue(view.scrollOffset > offset);
    }

    @Test
    public void retryIgnoresADragATapElsewhereAndARunningGame() {
        launch();
        run(10);
        view.score = 4;
        // While the game runs, the same tap changes nothing.
        tap(3, 5.5f);
        assertEquals(4, view.score);
        run(800);
        assertTrue(view.gameOver);
        touch(MotionEvent.ACTION_DOWN, 3, 5.5f);
        // Down and up 26 px apart count as a drag, not a retry, and a tap at (1, 5.5) misses the
        // spot.
        touch(MotionEvent.ACTION_UP, 3 + 26 / cw, 5.5f);
        tap(1, 5.5f);
        assertTrue(view.gameOver);
        assertEquals(4, view.score);
    }

    @Test
    public void bestScoreIsSavedOnPauseAndReadAtNextLaunch() {
        launch();
        view.bestScore = 9;
        // Pausing writes the best score, and the relaunch in the same test reads the stored
        // preferences.
        controller.pause();
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(flappy).getInt("highscore", 0));
        controller.stop().destroy();
        launch();
        assertEquals(9, view.bestScore);
    }

    @Test
    public void adBannerFollowsTheActivity() {
        launch();
        AdView ad = flappy.adView;
        assertEquals(R.id.adview, ((View) ad.getParent()).getId());
        // BANNER is 320 x 50 dp, which at xxhdpi density 3 is 960 x 150 px.
        assertEquals(960, ad.getWidth());
        assertEquals(150, ad.getHeight());
        assertEquals(flappy.adUnitId, ad.adUnitId);
        assertNotNull(ad.request);
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
        // After destroy the scroll no longer moves, so the game loop ends with the activity.
        float offset = view.scrollOffset;
        run(100);
        assertEquals(offset, view.scrollOffset, 0);
    }
}
