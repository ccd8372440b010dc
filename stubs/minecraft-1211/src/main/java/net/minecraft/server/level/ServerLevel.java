// Stand-in for Minecraft 1.21.1's ServerLevel: the server's level, flat ground (bedrock, two dirt, grass from
// y -64 to -61) under the blocks placed since, with its players, the spawn chunks loaded, and a tick that
// advances the clocks and the entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
	private static final BlockState[] FLAT = {
			Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
			Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState() };

	private final List<ServerPlayer> players = new ArrayList<>();

	public ServerLevel(ResourceKey<Level> dimension) {
		super(dimension, FLAT);
		loadChunksAround(0, 0, 10);
	}

	public List<ServerPlayer> players() {
		return players;
	}

	/** Where new players appear: the surface at the origin. */
	public BlockPos getSharedSpawnPos() {
		return new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
	}

	public void addNewPlayer(ServerPlayer player) {
		players.add(player);
		addFreshEntity(player);
		loadChunksAround(player.getX(), player.getZ(), 10);
	}

	public void setDayTime(long time) {
		setDayTimeRaw(time);
	}

	/** Sets the weather at once (the game eases the rain level in over a few seconds). */
	public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
		setWeatherRaw(raining ? 1.0F : 0.0F);
	}

	public void tick(BooleanSupplier hasTimeLeft) {
		advanceTime();
		tickEntities();
		players.removeIf(Entity::isRemoved);
	}
}
