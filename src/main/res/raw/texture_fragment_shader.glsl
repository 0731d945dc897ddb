precision mediump float;

uniform sampler2D u_TextureUnit;
uniform vec4 u_Color;
uniform float u_Alpha;

varying vec2 v_TextureCoordinates;

// The picture tinted by u_Color (its alpha included), faded by u_Alpha.
void main() {
    vec4 color = texture2D(u_TextureUnit, v_TextureCoordinates) * u_Color;
    gl_FragColor = vec4(color.rgb, color.a * u_Alpha);
}
