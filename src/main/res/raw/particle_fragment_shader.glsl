precision mediump float;

varying vec3 v_Color;

// Round points.
void main() {
    if (length(gl_PointCoord - vec2(0.5)) > 0.5) discard;
    gl_FragColor = vec4(v_Color, 1.0);
}
