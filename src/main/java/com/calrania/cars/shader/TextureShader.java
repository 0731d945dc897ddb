/*
 * Adds texture drawing to the simple shader: after linking, it looks up the matrix, texture-unit
 * and alpha uniforms and the texture-coordinate attribute, and it exposes them through getters. It
 * also looks up the position and color locations again under the same names, so they keep the
 * values the parent found.
 */
package com.calrania.cars.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

public class TextureShader extends SimpleShader {
	
	protected static final String U_MATRIX = "u_Matrix";
	protected static final String U_TEXTURE_UNIT = "u_TextureUnit";
	protected static final String A_TEXTURE_COORDINATES = "a_TextureCoordinates";
	protected static final String U_ALPHA = "u_Alpha";
	
	/**
	 * Each location holds -1 if the linked shader has no active input of that name.
	 */
	protected int uMatrixLocation;
	protected int uTextureUnitLocation;
	protected int aTextureCoordinatesLocation;
	protected int uAlphaLocation;

	@Override
	public void createProgram(Resources r, int vertexResId, int fragmentResId) {
		super.createProgram(r,vertexResId,fragmentResId);
		
		aPositionLocation = GLES20.glGetAttribLocation(program, A_POSITION);
		uColorLocation = GLES20.glGetUniformLocation(program, U_COLOR);

		uMatrixLocation = GLES20.glGetUniformLocation(program, U_MATRIX);
		aTextureCoordinatesLocation = GLES20.glGetAttribLocation(program, A_TEXTURE_COORDINATES);
		// This sampler uniform takes a texture unit index, for example 0 for GL_TEXTURE0, not a
		// texture object id.
		uTextureUnitLocation = GLES20.glGetUniformLocation(program, U_TEXTURE_UNIT);
		uAlphaLocation = GLES20.glGetUniformLocation(program, U_ALPHA);
	}
	
	@Override
	public void useProgram() {
		GLES20.glUseProgram(program);
	}

	public int getMatrixUf() {
		return uMatrixLocation;
	}

	public int getTextureCoordinatesAttr() {
		return aTextureCoordinatesLocation;
	}

	public int getTextureUnitUf() {
		return uTextureUnitLocation;
	}
	
	public int getAlphaUf(){
		return uAlphaLocation;
	}

}
