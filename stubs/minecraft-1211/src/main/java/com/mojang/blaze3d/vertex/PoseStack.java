// Stand-in for Minecraft 1.21.1's PoseStack: a stack of pose matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.push(new Pose(new Matrix4f()));
	}

	public void pushPose() {
		poses.push(new Pose(new Matrix4f(poses.peek().pose)));
	}

	public void popPose() {
		if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
		poses.pop();
	}

	public Pose last() { return poses.peek(); }

	public void translate(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }

	public void scale(float x, float y, float z) { poses.peek().pose.scale(x, y, z); }

	public void mulPose(Quaternionf rotation) { poses.peek().pose.rotate(rotation); }

	public void mulPose(Matrix4f matrix) { poses.peek().pose.mul(matrix); }

	/**
	 * Only the pose matrix is kept; Minecraft's Pose also carries a normal matrix that scaling and
	 * rotation update.
	 */
	public static final class Pose {
		final Matrix4f pose;

		Pose(Matrix4f pose) {
			this.pose = pose;
		}

		public Matrix4f pose() { return pose; }
	}
}
