// Stand-in for Minecraft 1.20.1's PoseStack: a stack of model matrices (JOML), pushed, popped and
// transformed as the game's renderer does.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
  private final Deque<Pose> stack = new ArrayDeque<>();

  public PoseStack() {
    stack.push(new Pose(new Matrix4f()));
  }

  /** pushPose */
  public void m_85836_() {
    Pose top = stack.peek();
    stack.push(new Pose(new Matrix4f(top.pose)));
  }

  /** popPose */
  public void m_85849_() {
    if (stack.size() == 1) throw new IllegalStateException("popPose on an empty pose stack");
    stack.pop();
  }

  /** last */
  public Pose m_85850_() {
    return stack.peek();
  }

  /** translate */
  public void m_252880_(float x, float y, float z) {
    stack.peek().pose.translate(x, y, z);
  }

  /** scale */
  public void m_85841_(float x, float y, float z) {
    stack.peek().pose.scale(x, y, z);
  }

  /** setIdentity */
  public void m_166856_() {
    stack.peek().pose.identity();
  }

  /** mulPoseMatrix */
  public void m_252931_(Matrix4f matrix) {
    stack.peek().pose.mul(matrix);
  }


  public static final class Pose {
    final Matrix4f pose;

    Pose(Matrix4f pose) {
      this.pose = pose;
    }

    /** pose: the model matrix, changed in place by callers. */
    public Matrix4f m_252922_() {
      return pose;
    }
  }
}
