#version 150

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

// The atlas is 16 shape columns by 8 variant rows; every cell is one soft round glow.
void main() {
    vec2 p = fract(texCoord0 * vec2(16.0, 8.0)) * 2.0 - 1.0;
    float glow = max(0.0, 1.0 - dot(p, p));
    fragColor = vec4(vertexColor.rgb, vertexColor.a * glow * glow);
}
