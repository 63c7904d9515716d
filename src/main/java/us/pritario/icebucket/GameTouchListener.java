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
		// The press position is kept in scoreY and gameOverY so the release can measure how far
		// the finger moved.
		if (game.touchAction == MotionEvent.ACTION_DOWN) {
			game.scoreY = event.getX();
			game.gameOverY = event.getY();
			if (!game.bucketFull) {
				// A press inside cells 4 to 5.5 across and 7 to 8 down starts the jet, unless one
				// is already running. A press anywhere else flaps.
				if (game.scoreY >= game.cellWidth * 4 && game.scoreY <= game.cellWidth * 5.5f 
						&& game.gameOverY >= game.cellHeight * 7 && game.gameOverY <= game.cellHeight * 8
						&& !game.jetActive) {
					// The jet needs fuel; with fillLevel at 0 the press does nothing.
					if (game.fillLevel > 0) {
						game.birdFrame = 2;
						game.jetActive = true;
						game.ready = true;
						game.touchDown = false;
						game.secondTask = new HoldRunnable(this);
						game.handler.post(game.secondTask);
					}
				}
				else {
					// Restarts the rising step sequence counted by levelIndex.
					game.levelIndex = 0;
					game.flapPool.play(game.flapSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					game.touchDown = true;
				}
			}
		}
		else if (game.touchAction == MotionEvent.ACTION_UP) {
			game.retryY = event.getX();
			game.timeLeft = event.getY();
			// Absolute distances. A release counts as retry only if the finger moved at most 25 px
			// on each axis and the game is paused.
			float difX = game.retryY - game.scoreY < 0 ? -(game.retryY - game.scoreY) : game.retryY - game.scoreY;
			float difY = game.timeLeft - game.gameOverY < 0 ? -(game.timeLeft - game.gameOverY) : game.timeLeft - game.gameOverY;
			if (difX <= 25 && difY <= 25 && game.retryY >= (game.cellWidth * 2) && game.retryY <= (game.cellWidth * 4) &&
					game.timeLeft >= (game.cellHeight * 5) && game.timeLeft <= game.cellHeight * 6 && game.paused) {
				game.gameOver = false;
				game.paused = false;
				game.resetGame();
			}
			else if (game.jetActive) {
				game.handler.removeCallbacks(game.secondTask);
				game.jetActive = false;
				game.fallCounter = 0;
				game.ready = true;
			}
		}
		// Consuming ACTION_DOWN is what lets the later ACTION_UP reach this listener.
		return true;
	}
}
