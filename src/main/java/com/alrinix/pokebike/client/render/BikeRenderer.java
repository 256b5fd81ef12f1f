/*
 * Draws every bike colour with one GeckoLib renderer. The model class takes the texture from the
 * bike and the model file from the client settings, and it does so on every call. Every colour
 * shares one animation file. A style change therefore shows on the next frame without building a
 * new renderer.
 */
package com.alrinix.pokebike.client.render;

import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.client.config.PokeBikeClientConfig;
import com.alrinix.pokebike.entity.BikeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * One renderer for all four colours: the texture comes from the bike, the model from the client's bike style.
 */
public class BikeRenderer extends GeoEntityRenderer<BikeEntity> {
    public BikeRenderer(EntityRendererProvider.Context context) {
        super(context, new BikeModel());
    }

    private static final class BikeModel extends GeoModel<BikeEntity> {
        @Override
        public ResourceLocation getModelResource(BikeEntity bike) {
            // Style 0 is the standard model, style 1 the alternative one.
            return PokeBike.id(PokeBikeClientConfig.bikeStyle() == 1 ? "geo/bike_style_2.geo.json" : "geo/bike.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BikeEntity bike) {
            // Coloured bikes override getBikeTexture, so a blue bike gives
            // pokebike:textures/entity/blue_bike.png here.
            return bike.getBikeTexture();
        }

        @Override
        public ResourceLocation getAnimationResource(BikeEntity bike) {
            return PokeBike.id("animations/bike.animation.json");
        }
    }
}
