/*
 * Runs one game tick and reposts itself through pendingTask every 5 ms. It first tests the bird
 * against the floor and the obstacles of two columns that scroll with a 7-cell period; on a hit it
 * plays a sound, starts the crash task and stops. Otherwise it moves the bird, advances frames,
 * scores passing columns, refuels from ice, picks new obstacle heights on each wrap and scrolls by
 * cellWidth/25.
 */
package us.pritario.icebucket;

class UpdateRunnable implements Runnable {
	final IceBucketView game;
	
	UpdateRunnable(IceBucketView game) {
		this.game = game;
	}
	
	/**
	 * A column spans from 6.02 to 6.98 cells minus its offset modulo 7 cells, and the test checks
	 * whether that span overlaps the bird's x range of about 0.75 to 1.75 cells. Vertically the
	 * top obstacle reaches down to (5.75 - rows) cells times 0.98, and the bottom one starts at (8
	 * - rows) cells times 1.02. With cellHeight 100 and two rows, the bird's top (350 +
	 * birdOffsetY) must stay below 367.5 and its bottom (425 + birdOffsetY) above 612, so
	 * birdOffsetY must lie between 17.5 and 187 while the column is there.
	 */
	@Override public void run() {
		// the bird touches the floor or an obstacle of either column
    	if ((game.cellHeight * 4) + game.birdOffsetY >= game.cellHeight * 8.7f || 
    		((game.cellHeight * 3.5f) + game.birdOffsetY <= (5.75f - game.bottomRows) * game.cellHeight * 0.98 &&
    			(game.cellWidth * 1.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) &&
    			game.cellWidth * 1.75f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)))) ||
    		((game.cellHeight * 3.5f) + game.birdOffsetY <= (5.75f - game.bottomRows) * game.cellHeight * 0.98 &&
        		(game.cellWidth * 0.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) &&
        		game.cellWidth * 1f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)))) ||
    		((game.cellHeight * 3.5f) + game.birdOffsetY <= (5.75f - game.bottomRows2) * game.cellHeight * 0.98 &&
    			(game.cellWidth * 1.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) &&
    			game.cellWidth * 1.75f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)))) ||
    		((game.cellHeight * 3.5f) + game.birdOffsetY <= (5.75f - game.bottomRows2) * game.cellHeight * 0.98 &&
        		(game.cellWidth * 0.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) &&
        		game.cellWidth * 1f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)))) ||
    		(game.cellHeight * 4.25f) + game.birdOffsetY >= (8 - game.bottomRows) * game.cellHeight * 1.02 &&
    			(game.cellWidth * 1.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) &&
    			game.cellWidth * 1.75f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7))) ||
    		((game.cellHeight * 4.25f) + game.birdOffsetY >= (8 - game.bottomRows) * game.cellHeight * 1.02 &&
    	        (game.cellWidth * 0.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) &&
    	        game.cellWidth * 1f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)))) ||
    		((game.cellHeight * 4.25f) + game.birdOffsetY >= (8 - game.bottomRows2) * game.cellHeight * 1.02 &&
    			(game.cellWidth * 1.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) &&
    			game.cellWidth * 1.75f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)))) ||
    		((game.cellHeight * 4.25f) + game.birdOffsetY >= (8 - game.bottomRows2) * game.cellHeight * 1.02 &&
        		(game.cellWidth * 0.75f >= game.cellWidth * 6.02 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) &&
        		game.cellWidth * 1f <= game.cellWidth * 6.98 - (((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7))))) {
    		// The hit branch never reposts, so this loop stops here and startCrashTask takes over.
    		game.hitPool.play(game.hitSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    		game.flapping = false;
    		game.hit = true;
    		game.startCrashTask();
    	}
    	else {	    		
    		// A flap rises by cellHeight/8 minus cellHeight/140 per tick. With cellHeight 280 the
    		// steps are 33, 31 and so on down to 1 at tick 17; from tick 18 the step is negative,
    		// so the bird sinks and ready turns true. After 100 ticks the flap ends.
    		if (game.flapping) {
    			if (game.flapTick < 100) {
        			game.fallCounter = 0;
        			game.flapTick++;
        			game.ready = false;
        			game.birdOffsetY -= (game.cellHeight/8) - ((game.cellHeight/140) * game.flapTick);
        			if (game.cellHeight/8 <= (game.cellHeight/140) * game.flapTick) {
        				game.ready = true;
        			}
        		}
        		else {
        			game.flapping = false;
        			game.flapTick = 0;
        		}
    		}
    		else {
    			// The gravity step grows with fallCounter until the counter reaches 5 cell
    			// heights, and an active jet suspends the fall.
    			if (game.fallCounter < game.cellHeight * 5 && !game.jetActive) {
    				game.fallCounter++;
            		game.birdOffsetY += 3 + (game.fallCounter / (192/game.cellHeight));
    			}
        	}
    		game.headFrame++;
    		// The bird's frame advances only while ready is false.
    		if (!game.ready) {
    			game.birdFrame++;
    		}

			// Each column starts with 1 to 3 bottom rows.
			if (!game.rowsPicked) {
				game.bottomRows = game.random.nextInt(3) + 1;
				game.bottomRows2 = game.random.nextInt(3) + 1;
				game.rowsPicked = true;
			}
			// scrollOffset2 advances only after scrollOffset has reached 3.5 cells.
			if (game.scrollOffset >= game.cellWidth * 3.5) {
				game.scrollOffset2 += game.cellWidth/25;
			}
			// Over a 21-cell cycle, ice appears when the first offset crosses 7 cells and goes at
			// 14. The window is one scroll step wide, so each crossing normally fires on a single
			// tick.
			if ((((game.cellWidth * 21) + game.scrollOffset) % (game.cellWidth * 21)) > game.cellWidth * 7 && 
				(((game.cellWidth * 21) + game.scrollOffset) % (game.cellWidth * 21)) <= game.cellWidth * 7 + game.cellWidth/25) {
				game.hasIce = true;
			}
			if ((((game.cellWidth * 21) + game.scrollOffset) % (game.cellWidth * 21)) > game.cellWidth * 14 && 
				(((game.cellWidth * 21) + game.scrollOffset) % (game.cellWidth * 21)) <= game.cellWidth * 14 + game.cellWidth/25) {
				game.hasIce = false;
			}
			// A point is scored when either column's phase crosses 4.25 cells, again inside a
			// window one step wide.
			if (((((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) > game.cellWidth * 4.25f && 
				(((game.cellWidth * 7) + game.scrollOffset) % (game.cellWidth * 7)) <= game.cellWidth * 4.25f + game.cellWidth/25) || 
				(((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) > game.cellWidth * 4.25f && 
				(((game.cellWidth * 7) + game.scrollOffset2) % (game.cellWidth * 7)) <= game.cellWidth * 4.25f + game.cellWidth/25) {
				game.score++;
				game.blinkPool.play(game.blinkSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
				// While ice is present, scores 3, 9, 15 and so on add 50 fuel, capped at 917, and
				// use the ice up.
				if (game.hasIce && game.score % 6 == 3) {
					game.icePool.play(game.iceSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					game.fillLevel += 50;
					if (game.fillLevel > 917) {
						game.fillLevel = 917;
					}
					game.hasIce = false;
				}
				if (game.score > game.bestScore) {
					game.bestScore = game.score;
				}
			}
			// wraps counts the column's completed 7-cell periods; a new row is drawn at each
			// wrap.
			if (game.scrollOffset / (game.cellWidth * 7) > game.wraps) {
				game.wraps++;
				game.bottomRows = game.random.nextInt(3) + 1;
				game.stackHeight = game.bottomRows * game.cellHeight;
			}
			if (game.scrollOffset2 / (game.cellWidth * 7) > game.wraps2) {
				game.wraps2++;
				game.bottomRows2 = game.random.nextInt(3) + 1;
				game.stackHeight2 = game.bottomRows2 * game.cellHeight;
			}
			// Scrolling comes last, so the next tick's collision test sees the new offset.
			game.scrollOffset += game.cellWidth/25;

			game.invalidate();
			game.handler.postDelayed(game.pendingTask, 5);
    	}
	}
}
