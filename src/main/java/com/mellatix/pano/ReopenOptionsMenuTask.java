/*
 * Runnable holding a Pano reference; each run closes the options menu and then opens it again, in
 * that order.
 */
package com.mellatix.pano;

/**
 * Closes and reopens the options menu.
 * 
 */
final class ReopenOptionsMenuTask implements Runnable {
	private Pano pano;
	
	ReopenOptionsMenuTask(final Pano panoInstance){
		
		pano = panoInstance;
	}
    
	@Override
        public final void run() {

	    pano.closeOptionsMenu();
	    pano.openOptionsMenu();
        }

}
