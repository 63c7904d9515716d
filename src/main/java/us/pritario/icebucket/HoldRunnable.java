/*
 * Runs one jet step: it lifts the bird by cellWidth/36, burns one unit of fillLevel and counts a
 * frame, playing the jet sound on frames 0, 8, 16 and so on.
 */
package us.pritario.icebucket;

class HoldRunnable implements Runnable {
    final GameTouchListener touchListener;

    HoldRunnable(GameTouchListener touchListener) {
		this.touchListener = touchListener;
    }
    
    @Override
    public void run() {
    	if (touchListener.game.jetFrame % 8 ==0) {
    		touchListener.game.jetPool.play(touchListener.game.jetSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    	}
    	touchListener.game.birdOffsetY -= touchListener.game.cellWidth / 36;
    	touchListener.game.fillLevel--;
		touchListener.game.jetFrame++;
		// Reposts itself every 1 ms while fuel remains and crashed is unset. Otherwise the bird
		// starts falling.
		if (touchListener.game.fillLevel > 0 && !touchListener.game.crashed) {
			touchListener.game.handler.postDelayed(touchListener.game.holdTask, 1);
		}
		else {
			touchListener.game.fallCounter = 0;
			touchListener.game.ready = false;
			// With ready false, the game tick advances the bird's frame during the fall.
			touchListener.game.startFallTask();
		}
	}
}
