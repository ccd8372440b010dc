// Stand-in for Minecraft 1.21.1's DamageType: a data-driven kind of damage (its message id).
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
