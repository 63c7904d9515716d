/*
 * Crash sequence: it sets crashed and, unless the jet is on, drops the bird every 10 ms until its
 * top reaches 8.5 cells, then marks the game over and paused.
 */
package us.pritario.icebucket;

class ResetRunnable implements Runnable {
    final IceBucketView game;

    ResetRunnable(IceBucketView game) {
		this.game = game;
    }
    
    @Override
    public void run() {
    	// Cancels the hold loop first; crashed also blocks HoldRunnable from reposting.
    	game.handler.removeCallbacks(game.holdTask);
		game.crashed = true;
    	if (game.jetActive) {
    		game.fallCounter = 0;
    		game.startFallTask();
    	}
    	else if ((game.cellHeight * 4) + game.birdOffsetY < game.cellHeight * 8.5f) {
    		game.fallCounter++;
    		// Fall speed grows with fallCounter: with cellHeight 96 the divisor is 2, so at count
    		// 10 the step is 8.
    		game.birdOffsetY += 3 + (game.fallCounter / (192/game.cellHeight));
        	game.invalidate();
        	game.handler.postDelayed(game.pendingTask, 10);
    	}
    	else {
    		game.birdFrame = 8;
    		game.gameOver = true;
    		game.paused = true;
    		game.crashed = true;
    		game.invalidate();
    	}
    }
}
