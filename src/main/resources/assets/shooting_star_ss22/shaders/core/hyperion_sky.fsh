#version 150

uniform vec4 SkyB;

out vec4 fragColor;

// Black at the veil's strength (SkyB.x): drawn with ONE, ONE_MINUS_SRC_ALPHA it darkens the sky.
void main() {
    fragColor = vec4(0.0, 0.0, 0.0, clamp(SkyB.x * 0.75, 0.0, 1.0));
}
