// Stand-in for GeckoLib's GeoEntityRenderer (not the real class): a render step checks that the model's three
// resources exist on the classpath and runs the animatable's controllers once. Nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoEntity> extends EntityRenderer<T> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public void render(T entity, float partialTick) {
        // Throws when a resource file is missing and draws nothing, where GeckoLib renders the
        // baked model.
        for (ResourceLocation resource : List.of(model.getModelResource(entity), model.getTextureResource(entity), model.getAnimationResource(entity))) {
            if (GeoEntityRenderer.class.getResource("/assets/" + resource.getNamespace() + "/" + resource.getPath()) == null) {
                throw new IllegalStateException("Missing resource " + resource);
            }
        }
        entity.getAnimatableInstanceCache().getManager().getAnimationControllers().values().forEach(AnimationController::process);
    }
}
