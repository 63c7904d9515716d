/*
 * Turns touches on the game view into control state that the game loop reads. A press inside the
 * button area starts the jet if fuel remains, and a press elsewhere starts a flap. A short tap
 * released inside the restart area while paused restarts the game. Any other release ends an
 * active jet, and every event is consumed by returning true.
 */
package us.pritario.icebucket;

import android.view.MotionEvent;
import android.view.View;

class GameTouchListener implements View.OnTouchListener {
    final IceBucketView game;

    GameTouchListener(IceBucketView game) {
		this.game = game;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		game.touchAction = event.getAction();
		// The press position is kept in downX and downY so the release can measure how far
		// the finger moved.
		if (game.touchAction == MotionEvent.ACTION_DOWN) {
			game.downX = event.getX();
			game.downY = event.getY();
			if (!game.crashed) {
				// The button area runs from 4 to 5.5 cells across and from 7 to 8 cells down; with
				// cellWidth 100 that is x 400 to 550.
				if (game.downX >= game.cellWidth * 4 && game.downX <= game.cellWidth * 5.5f 
						&& game.downY >= game.cellHeight * 7 && game.downY <= game.cellHeight * 8
						&& !game.jetActive) {
					// With an empty tank, a press on the button does nothing, not even a flap.
					if (game.fillLevel > 0) {
						game.birdFrame = 2;
						game.jetActive = true;
						game.ready = true;
						game.flapping = false;
						game.holdTask = new HoldRunnable(this);
						game.handler.post(game.holdTask);
					}
				}
				else {
					// Restarts the rising step sequence counted by flapTick.
					game.flapTick = 0;
					game.flapPool.play(game.flapSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					game.flapping = true;
				}
			}
		}
		else if (game.touchAction == MotionEvent.ACTION_UP) {
			game.upX = event.getX();
			game.upY = event.getY();
			float difX = game.upX - game.downX < 0 ? -(game.upX - game.downX) : game.upX - game.downX;
			float difY = game.upY - game.downY < 0 ? -(game.upY - game.downY) : game.upY - game.downY;
			// The restart area is 2 to 4 cells across and 5 to 6 down, and the 25-pixel limit on
			// each axis keeps a drag from counting as a tap.
			if (difX <= 25 && difY <= 25 && game.upX >= (game.cellWidth * 2) && game.upX <= (game.cellWidth * 4) &&
					game.upY >= (game.cellHeight * 5) && game.upY <= game.cellHeight * 6 && game.paused) {
				game.gameOver = false;
				game.paused = false;
				game.resetGame();
			}
			else if (game.jetActive) {
				game.handler.removeCallbacks(game.holdTask);
				game.jetActive = false;
				game.fallCounter = 0;
				game.ready = true;
			}
		}
		return true;
	}
}
