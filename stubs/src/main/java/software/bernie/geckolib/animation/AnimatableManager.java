// Stand-in for GeckoLib's AnimatableManager (not the real class): an animatable's controllers by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimatableManager {
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public Map<String, AnimationController<?>> getAnimationControllers() {
        return controllers;
    }

    public ControllerRegistrar registrar() {
        return new ControllerRegistrar();
    }

    public class ControllerRegistrar {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
