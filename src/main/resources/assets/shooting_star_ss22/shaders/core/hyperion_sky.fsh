#version 150

out vec4 fragColor;

// Transparent: under the sky's blend the game's own sky shows through unchanged.
void main() {
    fragColor = vec4(0.0);
}
