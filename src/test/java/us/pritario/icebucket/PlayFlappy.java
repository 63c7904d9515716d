/*
 * Replays a touch script against one launched game, advancing the looper clock by the gap before
 * each touch so the game ticks in between as it would in real time, and prints the fields read by
 * state after each touch and at the end.
 */
package us.pritario.icebucket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: Robolectric hosts the real Flappy on a phone-sized screen, lets the game run on the
 * main looper's clock and sends it the touches given as -Dtouches=TIME:down|up:X:Y,... (time in ms
 * from launch, x and y in screen pixels), then prints the game's state. -Dmillis sets how long it
 * runs (default: one second past the last touch). It prints the state after each touch and at the
 * end, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayFlappy {
    @Test
    public void play() {
        Flappy flappy = Robolectric.buildActivity(Flappy.class).setup().get();
        IceBucketView view = flappy.gameView;
        System.out.println("game view " + view.getWidth() + " x " + view.getHeight() + " px, cell "
                + view.cellWidth + " x " + view.cellHeight + " px; best score read: " + view.bestScore);
        String touches = System.getProperty("touches", "");
        // now is the launch-relative time already run; downTime keeps the last down's time so an
        // up carries its gesture's down time, and it is launch time if an up comes first.
        long now = 0, downTime = SystemClock.uptimeMillis();
        // An empty property gives no touches, since splitting "" would yield one empty entry that
        // parseLong rejects.
        for (String touch : touches.isEmpty() ? new String[0] : touches.split(",")) {
            String[] part = touch.trim().split(":");
            long at = Long.parseLong(part[0]);
            // Out-of-order times run nothing and now keeps the larger value: touches at 500 then
            // 300 send the second at 500 ms.
            run(at - now);
            now = Math.max(now, at);
            // Any word but "down" is taken as up.
            int action = part[1].equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis();
            }
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    Float.parseFloat(part[2]), Float.parseFloat(part[3]), 0);
            flappy.dispatchTouchEvent(event);
            event.recycle();
            System.out.println(at + " ms: " + part[1] + " at " + part[2] + ", " + part[3] + "; "
                    + state(view));
        }
        // millis counts from launch; with the default and a last touch at 1200, the game runs on
        // to 2200, and a millis below now runs nothing.
        run(Long.getLong("millis", now + 1000) - now);
        System.out.println("end: " + state(view));
    }

    private static String state(IceBucketView view) {
        return "score " + view.score + ", best score " + view.bestScore + ", fuel " + view.fillLevel
                + ", game over " + view.gameOver;
    }

    private static void run(long ms) {
        // Zero and negative spans are skipped, which is what lets late or out-of-order times
        // through.
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }
}
