/*
 * Six named playback states; no behavior is attached to them here.
 */
package com.velvilix.videomaster;

enum PlayState {
	Play_None,
	Play_Prepare,
	Play_Prepare_Start,
	Play_Prepare_Pause,
	Play_OnResume_Start,
	Play_OnResume_Pause
}
