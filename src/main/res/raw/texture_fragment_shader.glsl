precision mediump float;

uniform sampler2D u_TextureUnit;
uniform vec4 u_Color;
uniform float u_Alpha;

varying vec2 v_TextureCoordinates;

// The picture over its background colour u_Color, faded by u_Alpha.
void main() {
    vec4 picture = texture2D(u_TextureUnit, v_TextureCoordinates);
    vec3 color = mix(u_Color.rgb, picture.rgb, picture.a);
    float alpha = picture.a + u_Color.a * (1.0 - picture.a);
    gl_FragColor = vec4(color, alpha * u_Alpha);
}
