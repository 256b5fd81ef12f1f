// Stand-in for GeckoLib's PlayState (not the real enum).
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP
}
