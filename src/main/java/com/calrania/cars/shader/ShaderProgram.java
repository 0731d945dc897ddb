/*
 * Base for the shader wrappers: it reads the vertex and fragment shader source from raw resources,
 * compiles both through GLHelper, then attaches them to a new GL program and links it. The
 * resulting program handle is stored in the protected field for subclasses.
 */
package com.calrania.cars.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.calrania.cars.util.GLHelper;
import com.calrania.cars.util.TextResourceReader;

public abstract class ShaderProgram {
	protected int program;

	/**
	 * Must run on a thread with a current GL context; until it does, program stays 0.
	 */
	public void createProgram(Resources r, int vertexResId, int fragmentResId) {
		String vertexShader = TextResourceReader.readTextFileFromResource(r, vertexResId);
		String fragmentShader = TextResourceReader.readTextFileFromResource(r, fragmentResId);

		int vertexShaderId = GLHelper.compileVertexShader(vertexShader);
		int fragmentShaderId = GLHelper.compileFragmentShader(fragmentShader);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShaderId);
		GLES20.glAttachShader(program, fragmentShaderId);
		GLES20.glLinkProgram(program);
	}

}
