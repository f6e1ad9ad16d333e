/*
 * Callback contract whose single method receives an integer position from its caller.
 */
package malayalam.videostatus.status.malayalamvideostatus.controllervid;

public interface OnBottomReachedListenervid {
 void onBottomReached(int position);
}
