/*
 * Keeps a JSON list of decorative bikes in the world's data folder and respawns those bikes each
 * time the server starts. Placing a bike spawns it on the block face the player looks at and saves
 * a record under a random UUID. Removing deletes the nearest decorative bike's record and then
 * discards the entity. Every change reads the whole file, edits the list in memory and writes it
 * back, so the file is the only state these methods share.
 */
package com.alrinix.pokebike.world;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alrinix.pokebike.PokeBike;
import com.alrinix.pokebike.entity.BikeEntity;
import com.alrinix.pokebike.entity.BikeSpawner;
import com.alrinix.pokebike.entity.PokeBikeEntities;

import dev.architectury.event.events.common.LifecycleEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DecorativeBikeManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE_NAME = "pokebike_decorative_bikes.json";
	private static final int FORMAT_VERSION = 1;
	/**
	 * Serves as both the reach of the look pick when placing and the amount the player's bounding
	 * box grows by when searching for a bike to remove.
	 */
	private static final double REMOVE_DISTANCE = 5.0;

	private DecorativeBikeManager() {
	}

	/**
	 * Must be called during setup so that saved bikes are spawned after every server start.
	 */
	public static void register() {
		LifecycleEvent.SERVER_STARTED.register(DecorativeBikeManager::loadFromWorldJson);
	}

	/**
	 * Returns true only when the pick hits a block and the spawn consumes the action. The record
	 * is saved after a successful spawn, so a failed spawn leaves the file unchanged.
	 */
	public static boolean placeFromLook(ServerPlayer player, EntityType<? extends BikeEntity> bikeType) {
		HitResult hitResult = player.pick(REMOVE_DISTANCE, 1.0F, false);
		if (hitResult instanceof BlockHitResult blockHitResult) {
			// Takes the block next to the hit face, at its bottom centre; hitting the top of the
			// block at (10, 64, -3) gives (10.5, 65.0, -2.5).
			var spawnPos = Vec3.atBottomCenterOf(blockHitResult.getBlockPos().relative(blockHitResult.getDirection()));
			// The same id goes to the entity and to the record, which is how
			// unregisterDecorativeBike later finds the matching entry.
			String id = UUID.randomUUID().toString();
			if (!BikeSpawner.spawnDecorativeBike(bikeType, player.serverLevel(), spawnPos, player.getYRot(), id).consumesAction()) {
				return false;
			}

			DecorativeBikeRecord record = new DecorativeBikeRecord(
				id,
				getTypeId(bikeType),
				player.serverLevel().dimension().location().toString(),
				spawnPos.x,
				spawnPos.y,
				spawnPos.z,
				player.getYRot(),
				0.0F
			);
			upsertRecord(player.getServer(), record);
			return true;
		}

		return false;
	}

	public static boolean removeNearest(ServerPlayer player) {
		// The search area is a box grown by REMOVE_DISTANCE on each side, so a bike in a corner
		// can be farther away than that. The closest one is chosen by squared distance.
		var nearest = player.serverLevel()
			.getEntitiesOfClass(BikeEntity.class, player.getBoundingBox().inflate(REMOVE_DISTANCE), BikeEntity::isDecorative)
			.stream()
			.min(Comparator.comparingDouble(player::distanceToSqr));
		if (nearest.isEmpty()) {
			return false;
		}

		// The record is deleted before the entity is discarded.
		unregisterDecorativeBike(nearest.get());
		nearest.get().discard();
		return true;
	}

	public static void unregisterDecorativeBike(BikeEntity bike) {
		// Client-side entities, bikes that are not decorative and bikes without an id are ignored.
		if (!(bike.level() instanceof ServerLevel serverLevel) || !bike.isDecorative() || bike.getDecorativeId() == null) {
			return;
		}

		List<DecorativeBikeRecord> records = readRecords(serverLevel.getServer());
		if (records == null) {
			return;
		}
		boolean removed = records.removeIf(record -> record.id().equals(bike.getDecorativeId()));
		// The file is rewritten only when an entry with this id was found.
		if (removed) {
			writeRecords(serverLevel.getServer(), records);
		}
	}

	private static void loadFromWorldJson(MinecraftServer server) {
		// A missing file or an unreadable one (null) gives no bikes. Entries with an unknown
		// dimension or type are skipped with a warning, stay in the file, and do not stop the rest
		// from spawning.
		for (DecorativeBikeRecord record : Objects.requireNonNullElse(readRecords(server), List.<DecorativeBikeRecord>of())) {
			ServerLevel level = findLevel(server, record.dimension());
			if (level == null) {
				PokeBike.LOGGER.warn("Skipped decorative bike {} because dimension {} was not found.", record.id(), record.dimension());
				continue;
			}

			EntityType<? extends BikeEntity> bikeType = resolveType(record.bikeType());
			if (bikeType == null) {
				PokeBike.LOGGER.warn("Skipped decorative bike {} because type {} is unknown.", record.id(), record.bikeType());
				continue;
			}

			BikeSpawner.spawnDecorativeBike(bikeType, level, new Vec3(record.x(), record.y(), record.z()), record.yaw(), record.id());
		}
	}

	private static ServerLevel findLevel(MinecraftServer server, String dimension) {
		// A dimension string that fails to parse finds no level. Otherwise the server's levels are
		// checked one by one for a matching id.
		ResourceLocation dimensionId = ResourceLocation.tryParse(dimension);
		if (dimensionId == null) {
			return null;
		}

		for (ServerLevel level : server.getAllLevels()) {
			if (level.dimension().location().equals(dimensionId)) {
				return level;
			}
		}

		return null;
	}

	private static void upsertRecord(MinecraftServer server, DecorativeBikeRecord record) {
		List<DecorativeBikeRecord> records = readRecords(server);
		// An unreadable file is left as it is rather than overwritten.
		if (records == null) {
			return;
		}
		// Removing any entry with the same id first keeps at most one entry per id; a replaced
		// entry moves to the end of the list.
		records.removeIf(existing -> existing.id().equals(record.id()));
		records.add(record);
		writeRecords(server, records);
	}

	/**
	 * Returns a new mutable list. A missing file, or a root with no "bikes" array, gives an empty
	 * list, while a read or parse failure gives null. The "version" field is not checked, and a
	 * missing "pitch" defaults to zero.
	 */
	private static List<DecorativeBikeRecord> readRecords(MinecraftServer server) {
		Path filePath = getFilePath(server);
		if (!Files.exists(filePath)) {
			return new ArrayList<>();
		}

		try (BufferedReader reader = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
			JsonObject root = GSON.fromJson(reader, JsonObject.class);
			if (root == null || !root.has("bikes") || !root.get("bikes").isJsonArray()) {
				return new ArrayList<>();
			}

			List<DecorativeBikeRecord> records = new ArrayList<>();
			JsonArray bikes = root.getAsJsonArray("bikes");
			for (JsonElement element : bikes) {
				if (!element.isJsonObject()) {
					continue;
				}

				JsonObject json = element.getAsJsonObject();
				ResourceLocation dimensionId = ResourceLocation.tryParse(getString(json, "dimension"));
				String bikeType = getString(json, "bike_type");
				String id = getString(json, "id");
				// Entries with an unparsable dimension, a blank type or a blank id are dropped
				// without a warning.
				if (dimensionId == null || bikeType.isBlank() || id.isBlank()) {
					continue;
				}

				// A throw from any single entry, including a missing coordinate, lands in the
				// catch below, so the whole read gives null rather than the entries read so far.
				records.add(new DecorativeBikeRecord(
					id,
					bikeType,
					dimensionId.toString(),
					json.get("x").getAsDouble(),
					json.get("y").getAsDouble(),
					json.get("z").getAsDouble(),
					json.get("yaw").getAsFloat(),
					json.has("pitch") ? json.get("pitch").getAsFloat() : 0.0F
				));
			}

			return records;
		} catch (IOException | RuntimeException exception) {
			PokeBike.LOGGER.warn("Failed to read decorative bike file {}.", filePath, exception);
			return null;
		}
	}

	/**
	 * Replaces the whole file with the given list and creates the data folder if it is missing. A
	 * write failure is only logged, so callers can't tell whether the save succeeded.
	 */
	private static void writeRecords(MinecraftServer server, List<DecorativeBikeRecord> records) {
		Path filePath = getFilePath(server);
		JsonObject root = new JsonObject();
		root.addProperty("version", FORMAT_VERSION);
		JsonArray bikes = new JsonArray();
		for (DecorativeBikeRecord record : records) {
			JsonObject json = new JsonObject();
			json.addProperty("id", record.id());
			json.addProperty("bike_type", record.bikeType());
			json.addProperty("dimension", record.dimension());
			json.addProperty("x", record.x());
			json.addProperty("y", record.y());
			json.addProperty("z", record.z());
			json.addProperty("yaw", record.yaw());
			json.addProperty("pitch", record.pitch());
			bikes.add(json);
		}
		root.add("bikes", bikes);

		try {
			Files.createDirectories(filePath.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
				GSON.toJson(root, writer);
			}
		} catch (IOException exception) {
			PokeBike.LOGGER.warn("Failed to write decorative bike file {}.", filePath, exception);
		}
	}

	private static Path getFilePath(MinecraftServer server) {
		// Resolves to the world folder's data/pokebike_decorative_bikes.json.
		return server.getWorldPath(LevelResource.ROOT)
			.resolve("data")
			.resolve(FILE_NAME);
	}

	private static EntityType<? extends BikeEntity> resolveType(String bikeType) {
		// These strings must stay in step with getTypeId, or saved bikes will be skipped on load.
		// Any other string gives null.
		return switch (bikeType) {
			case "pokebike:red_bike" -> PokeBikeEntities.RED_BIKE.get();
			case "pokebike:green_bike" -> PokeBikeEntities.GREEN_BIKE.get();
			case "pokebike:blue_bike" -> PokeBikeEntities.BLUE_BIKE.get();
			case "pokebike:yellow_bike" -> PokeBikeEntities.YELLOW_BIKE.get();
			default -> null;
		};
	}

	private static String getTypeId(EntityType<? extends BikeEntity> bikeType) {
		if (bikeType == PokeBikeEntities.RED_BIKE.get()) {
			return "pokebike:red_bike";
		}
		if (bikeType == PokeBikeEntities.BLUE_BIKE.get()) {
			return "pokebike:blue_bike";
		}
		if (bikeType == PokeBikeEntities.YELLOW_BIKE.get()) {
			return "pokebike:yellow_bike";
		}
		// Any type other than red, blue or yellow is saved as green.
		return "pokebike:green_bike";
	}

	private static String getString(JsonObject json, String name) {
		// A missing key gives an empty string, which the caller treats as blank.
		return json.has(name) ? json.get(name).getAsString() : "";
	}

	/**
	 * One saved bike: its id, type and dimension strings, its position, and the yaw and pitch it
	 * was spawned with.
	 */
	private record DecorativeBikeRecord(
		String id,
		String bikeType,
		String dimension,
		double x,
		double y,
		double z,
		float yaw,
		float pitch
	) {
	}
}
