uniform mat4 u_Matrix;
uniform float u_Time;

attribute vec3 a_Position;
attribute vec3 a_Color;
attribute vec3 a_DirectionVector;
attribute float a_ParticleStartTime;
attribute float a_PointSize;

varying vec3 v_Color;

// Moves each particle from its start along its direction for the seconds since it started.
void main() {
    v_Color = a_Color;
    vec3 position = a_Position + a_DirectionVector * (u_Time - a_ParticleStartTime);
    gl_Position = u_Matrix * vec4(position, 1.0);
    gl_PointSize = a_PointSize;
}
