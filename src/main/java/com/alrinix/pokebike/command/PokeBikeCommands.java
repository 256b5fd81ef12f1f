/*
 * Builds a `/pokebike` command tree that only sources with permission level 2 can use. The tree
 * has a `reload` branch and `decor place`/`decor remove` branches. `reload` asks `PokeBikeConfig`
 * to reload and calls `BikeEntity.refreshSyncedConfig` only when that reports success. The decor
 * branches resolve the calling player and pass the work to `DecorativeBikeManager`. Every handler
 * returns 1 on success and 0 on failure, after sending a translatable success or failure message.
 */
package com.alrinix.pokebike.command;

import com.alrinix.pokebike.config.PokeBikeConfig;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.PokeBikeEntities;
import com.alrinix.pokebike.world.DecorativeBikeManager;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

public final class PokeBikeCommands {
    private PokeBikeCommands() {
    }

    public static void register() {
        // The tree is added each time `CommandRegistrationEvent` fires, so `register()` has to run
        // before the server builds its dispatcher. The `requires` check on the root literal gates
        // every subcommand below it.
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(Commands.literal("pokebike")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(context -> {
                            boolean reloaded = PokeBikeConfig.reload();
                            if (reloaded) {
                                // The refresh happens only after a successful reload, so a failed
                                // reload never triggers a resync to the server.
                                BikeEntity.refreshSyncedConfig(context.getSource().getServer());
                                context.getSource().sendSuccess(() -> Component.translatable("command.pokebike.reload.success"), false);
                                return 1;
                            }
                            context.getSource().sendFailure(Component.translatable("command.pokebike.reload.failed"));
                            return 0;
                        }))
                .then(Commands.literal("decor")
                        .then(Commands.literal("place")
                                .then(Commands.literal("red").executes(context -> placeDecorativeBike(context.getSource(), PokeBikeEntities.RED_BIKE.get())))
                                .then(Commands.literal("blue").executes(context -> placeDecorativeBike(context.getSource(), PokeBikeEntities.BLUE_BIKE.get())))
                                .then(Commands.literal("yellow").executes(context -> placeDecorativeBike(context.getSource(), PokeBikeEntities.YELLOW_BIKE.get())))
                                .then(Commands.literal("green").executes(context -> placeDecorativeBike(context.getSource(), PokeBikeEntities.GREEN_BIKE.get()))))
                        .then(Commands.literal("remove")
                                .executes(context -> removeDecorativeBike(context.getSource()))))));
    }

    private static int placeDecorativeBike(CommandSourceStack source, EntityType<? extends BikeEntity> bikeType) throws CommandSyntaxException {
        // `getPlayerOrException` throws `CommandSyntaxException` when the source is not a player,
        // such as the server console. Brigadier then reports an error instead of this method
        // returning 0.
        ServerPlayer player = source.getPlayerOrException();

        // `placeFromLook` returns false when placement did not happen. The command then reports
        // failure and returns 0.
        if (DecorativeBikeManager.placeFromLook(player, bikeType)) {
            source.sendSuccess(() -> Component.translatable("command.pokebike.decor.place.success"), false);
            return 1;
        }

        source.sendFailure(Component.translatable("command.pokebike.decor.place.failed"));
        return 0;
    }

    private static int removeDecorativeBike(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        // `removeNearest` returns false when nothing was removed, which maps to the failure
        // message and a result of 0.
        if (DecorativeBikeManager.removeNearest(player)) {
            source.sendSuccess(() -> Component.translatable("command.pokebike.decor.remove.success"), false);
            return 1;
        }

        source.sendFailure(Component.translatable("command.pokebike.decor.remove.failed"));
        return 0;
    }
}
