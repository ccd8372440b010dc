// Stand-in for NeoForge 21.1's RenderLevelStageEvent: fired at each stage of drawing the level,
// with the frame's matrices, partial tick and camera.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

/**
 * Unlike NeoForge's event, this one carries no level renderer, render tick or frustum.
 */
public class RenderLevelStageEvent extends Event {
	private final Stage stage;
	private final Matrix4f modelViewMatrix;
	private final Matrix4f projectionMatrix;
	private final DeltaTracker partialTick;
	private final Camera camera;

	public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, DeltaTracker partialTick, Camera camera) {
		this.stage = stage;
		this.modelViewMatrix = modelViewMatrix;
		this.projectionMatrix = projectionMatrix;
		this.partialTick = partialTick;
		this.camera = camera;
	}

	public Stage getStage() { return stage; }

	public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

	public Matrix4f getProjectionMatrix() { return projectionMatrix; }

	public DeltaTracker getPartialTick() { return partialTick; }

	public Camera getCamera() { return camera; }

	/** The stages, in the order a frame passes them. */
	public static final class Stage {
		public static final Stage AFTER_SKY = new Stage("after_sky");
		public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
		public static final Stage AFTER_ENTITIES = new Stage("after_entities");
		public static final Stage AFTER_TRANSLUCENT_BLOCKS = new Stage("after_translucent_blocks");
		public static final Stage AFTER_PARTICLES = new Stage("after_particles");
		public static final Stage AFTER_WEATHER = new Stage("after_weather");
		public static final Stage AFTER_LEVEL = new Stage("after_level");
		/**
		 * ORDER is this stub's own; NeoForge also has stages this stub leaves out, such as cutout
		 * and block-entity ones.
		 */
		public static final List<Stage> ORDER = List.of(AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_ENTITIES,
				AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL);

		private final String name;

		private Stage(String name) {
			this.name = name;
		}

		@Override public String toString() { return name; }
	}
}
