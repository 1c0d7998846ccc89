// Stand-in for media3's BasePlayer (androidx.media3:media3-common): the base of players, with the seek that the app calls.
package androidx.media3.common;

public abstract class BasePlayer implements Player {
    public abstract void seekTo(int mediaItemIndex, long positionMs, boolean isRepeatingCurrentItem);
}
