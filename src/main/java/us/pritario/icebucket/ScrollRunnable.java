package us.pritario.icebucket;

class ScrollRunnable implements Runnable {
    final IceBucketView game;

    ScrollRunnable(IceBucketView game) {
		this.game = game;
    }
    
    @Override
    public void run() {
    	// The bird falls, reposting every 10 ms, until its top reaches 8.5 cells. Then setting
    	// crashed stops touches from flapping or starting the jet.
    	if ((game.cellHeight * 4) + game.birdOffsetY < game.cellHeight * 8.5f) {
    		game.fallCounter++;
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
