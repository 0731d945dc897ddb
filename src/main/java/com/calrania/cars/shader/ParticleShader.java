/*
 * Extends the texture shader with the inputs for a particle program: a time uniform and attributes
 * for color, direction vector, start time and point size. createProgram first lets the parent
 * classes compile and link the program and look up their locations, then looks up the
 * particle-specific ones. The getters hand these locations to drawing code. setUniforms writes the
 * matrix and the time into the program.
 */
package com.calrania.cars.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

public class ParticleShader extends TextureShader {

	// Uniform constants
	protected static final String U_TIME = "u_Time";

	// Attribute constants
	protected static final String A_COLOR = "a_Color";
	protected static final String A_DIRECTION_VECTOR = "a_DirectionVector";
	protected static final String A_PARTICLE_START_TIME = "a_ParticleStartTime";
	protected static final String A_POINT_SIZE = "a_PointSize";

	// Uniform locations
	private int uTimeLocation;

	// Attribute locations
	private int aPositionLocation;
	private int aColorLocation;
	private int aDirectionVectorLocation;
	private int aParticleStartTimeLocation;
	private int aPointSizeLocation;

	@Override
	public void createProgram(Resources r, int vertexResId, int fragmentResId) {
		// The parent chain reads, compiles and links the shaders and fills the inherited locations
		// before the lookups below use program.
		super.createProgram(r,vertexResId,fragmentResId);
		
		// Retrieve uniform locations for the shader program.
		uMatrixLocation = GLES20.glGetUniformLocation(program, U_MATRIX);
		// glGetUniformLocation returns -1 when the shader has no active uniform of that name.
		uTimeLocation = GLES20.glGetUniformLocation(program, U_TIME);

		// Retrieve attribute locations for the shader program.
		aPositionLocation = GLES20.glGetAttribLocation(program, A_POSITION);
		aColorLocation = GLES20.glGetAttribLocation(program, A_COLOR);
		aDirectionVectorLocation = GLES20.glGetAttribLocation(program, A_DIRECTION_VECTOR);
		aParticleStartTimeLocation = GLES20.glGetAttribLocation(program,
				A_PARTICLE_START_TIME);
		aPointSizeLocation = GLES20.glGetAttribLocation(program,A_POINT_SIZE);
	}
	
	/**
	 * glUniform calls act on the program currently in use, so useProgram must be called before
	 * this.
	 */
	public void setUniforms(float[] matrix, float elapsedTime) {

		// Pass in the combined matrix.
		GLES20.glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);

		// Pass in the time.
		GLES20.glUniform1f(uTimeLocation, elapsedTime);
	}

	/**
	 * This private field hides the inherited aPositionLocation, but both are looked up with the
	 * same attribute name on the same program, so getPositionAttr gives the same value.
	 */
	public int getPositionAttributeLocation() {
		return aPositionLocation;
	}

	public int getColorAttributeLocation() {
		return aColorLocation;
	}

	public int getDirectionVectorAttributeLocation() {
		return aDirectionVectorLocation;
	}

	public int getParticleStartTimeAttributeLocation() {
		return aParticleStartTimeLocation;
	}
	
	public int getPointSizeAttributeLocation(){
		return aPointSizeLocation;
	}
}
