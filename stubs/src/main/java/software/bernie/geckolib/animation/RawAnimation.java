// Stand-in for GeckoLib's RawAnimation (not the real class): the named stages of an animation.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add("loop " + animationName);
        return this;
    }

    public List<String> getAnimationStages() {
        return stages;
    }
}
