/*
 * Minimal shader wrapper that, after linking, looks up a position attribute and a color uniform by
 * name and exposes them. useProgram selects the program for the drawing calls that follow.
 */
package com.calrania.cars.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

public class SimpleShader extends ShaderProgram {
	protected static final String A_POSITION = "a_Position";
	protected static final String U_COLOR = "u_Color";
	
	protected int aPositionLocation;
	protected int uColorLocation;
	
	@Override
	public void createProgram(Resources r, int vertexResId, int fragmentResId) {
		super.createProgram(r,vertexResId,fragmentResId);
		
		aPositionLocation = GLES20.glGetAttribLocation(program, A_POSITION);
		uColorLocation = GLES20.glGetUniformLocation(program, U_COLOR);
	}
	
	/**
	 * Must be called before setting uniforms or drawing, since GL applies those to the current
	 * program.
	 */
	public void useProgram(){
		GLES20.glUseProgram(program);
	}
	
	public int getPositionAttr(){
		return aPositionLocation;
	}	
	
	public int getColorUf(){
		return uColorLocation;
	}
	
}
