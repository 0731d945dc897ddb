/*
 * Draws one textured rectangle through a single TextureShader shared by every instance, and
 * createTextureShader must build that shader before any draw. The constructor sizes the quad in
 * normalized device units from the texture and surface pixel sizes and centers it on the surface.
 * At the same time, texturePosition records that placement as a top-left pixel corner for hit
 * tests. setPosition and the move methods update both texturePosition and the translation in
 * mVMatrix, while scale and rotate fill their own matrices. Each draw combines the view matrix
 * with rotation and scale into resultMatrix, uploads it with texture, color and alpha uniforms,
 * and issues two indexed triangles.
 */
package com.calrania.cars.graphic;

import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.calrania.cars.model.ClickedPosition;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.shader.TextureShader;
import com.calrania.cars.util.GLHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Texture {

    /**
     * Static, so one program serves all textures; it stays null until createTextureShader runs,
     * and draw() depends on it.
     */
    private static TextureShader textureShader;

    // 4 vertices, 3 components each (x, y, z)
    protected final float RECTANGLE_VERTEX_COORDINATES[] = new float[4 * 3];

    protected FloatBuffer rectangleVertexBuffer;

    private ShortBuffer drawListBuffer;
    private FloatBuffer textureVertexBuffer;
    /**
     * Indexes the four corners laid out as top-left, bottom-left, bottom-right, top-right, giving
     * triangles (0,1,2) and (0,2,3) that share the 0-2 diagonal.
     */
    private final short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

    protected float[] mVMatrix = new float[16];
    protected float[] rotationMatrix = new float[16];
    private float[] scaleMatrix = new float[16];

    protected float[] resultMatrix = new float[16];
    /**
     * Scratch for a product, since multiplyMM's result must not overlap its operands.
     */
    private final float[] tempMatrix = new float[16];

    /**
     * GL texture object name, bound to texture unit 0 on every draw.
     */
    protected final int bindTexture;

    /**
     * Top-left corner in surface pixels, kept in step with mVMatrix by setPosition and the move
     * methods, and read by textureClicked.
     */
    protected Position texturePosition = new Position();

    protected Size surfaceSize;
    protected Size textureSize;
    /**
     * Optional offset applied to mVMatrix during every draw while it is non-null.
     */
    private Vector vector;
    private float[] backgroundColor = {232.0f / 255.0f
            , 232.0f / 255.0f
            , 232.0f / 255.0f
            , 1.0f};

    private float alpha = 1.0f;

    protected final ObjectID textureId;

    private boolean readyRemove;
    private boolean preparedToRemove;

    public Texture(int texture, Size surfaceSize, Size textureSize) {
        this (null, texture, surfaceSize, textureSize);
    }

    public Texture(ObjectID textureId, int texture, Size surfaceSize, Size textureSize) {
        this.textureId = textureId;
        this.bindTexture = texture;
        this.surfaceSize = surfaceSize;
        this.textureSize = textureSize;

        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);

        // Direct buffer in native byte order, as glVertexAttribPointer needs when reading
        // client-side arrays.
        ByteBuffer rectanglesVertices = ByteBuffer.allocateDirect(RECTANGLE_VERTEX_COORDINATES.length * VertexArray.BYTES_PER_FLOAT);
        rectanglesVertices.order(ByteOrder.nativeOrder());
        rectangleVertexBuffer = rectanglesVertices.asFloatBuffer();
        // Must come after textureSize and rectangleVertexBuffer are set above, since it reads the
        // one and fills the other.
        initRectangleVertexBuffer (surfaceSize);
        initTextureVertex();

        setIdentityM();
    }

    protected void initTextureVertex() {
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        // Texture coordinate v = 0 sits on the top corners and v = 1 on the bottom ones, matching
        // the corner order of RECTANGLE_VERTEX_COORDINATES.
        float[] textureVertex = {
                0, 0,
                0, 1,
                1, 1,
                1, 0
        };

        // 4 corners times 2 floats times 4 bytes gives 32 bytes.
        ByteBuffer tvb = ByteBuffer.allocateDirect(4 * 8);
        tvb.order(ByteOrder.nativeOrder());
        textureVertexBuffer = tvb.asFloatBuffer();
        textureVertexBuffer.put(textureVertex);
        textureVertexBuffer.position(0);
    }

    protected void initRectangleVertexBuffer (Size surfaceSize) {
        // For a 1000x800 surface and a 200x100 texture this gives a top-left corner of (400, 350),
        // which centers the texture.
        texturePosition.setX((surfaceSize.getWidth()/2f) - (textureSize.getWidth()/2f));
        texturePosition.setY((surfaceSize.getHeight()/2f) - (textureSize.getHeight()/2f));
        // Half-extent in normalized device units, which span -1..1 across the surface; the /2 and
        // *2 cancel, so a 200-wide texture on a 1000-wide surface gives x = 0.2 and the quad spans
        // -0.2..0.2.
        float x = textureSize.getWidth() / 2f * 2f / surfaceSize.getWidth();
        float y = textureSize.getHeight() / 2f * 2f / surfaceSize.getHeight();

        float left = -x;
        float top = y;
        float right = x;
        float bottom = -y;
        // The z slots at indices 2, 5, 8 and 11 are never written and stay 0.
        RECTANGLE_VERTEX_COORDINATES[0] = left;
        RECTANGLE_VERTEX_COORDINATES[1] = top;

        RECTANGLE_VERTEX_COORDINATES[3] = left;
        RECTANGLE_VERTEX_COORDINATES[4] = bottom;

        RECTANGLE_VERTEX_COORDINATES[6] = right;
        RECTANGLE_VERTEX_COORDINATES[7] = bottom;

        RECTANGLE_VERTEX_COORDINATES[9] = right;
        RECTANGLE_VERTEX_COORDINATES[10] = top;

        rectangleVertexBuffer.put(RECTANGLE_VERTEX_COORDINATES);
        // Rewinds so GL reads from the first vertex, and so a later call overwrites from index 0
        // again.
        rectangleVertexBuffer.position(0);
    }

    private void setIdentityM() {
        Matrix.setIdentityM(mVMatrix, 0); //сюда сохраняется матрица
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    protected void setOrthoM() {
        GLHelper.setOrthoM(mVMatrix, surfaceSize.getWidth(), surfaceSize.getHeight());
    }

    protected void prepareResultMatrix(float[] vMatrix) {
        // translateM changes mVMatrix in place, so the vector is added again on every draw and the
        // quad keeps shifting each frame instead of being offset once.
        if (vector != null)
            Matrix.translateM(mVMatrix, 0, vector.getX(), vector.getY(), vector.getZ());

        Matrix.setIdentityM(resultMatrix, 0);
        // Gives resultMatrix = vMatrix * rotation * scale, so vertices are scaled first, then
        // rotated, then placed by vMatrix.
        Matrix.multiplyMM(tempMatrix, 0, rotationMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(resultMatrix, 0, vMatrix, 0, tempMatrix, 0);
    }

    /**
     * Multiplies rhs onto the result matrix from the right.
     */
    protected void multiplyResultMatrix(float[] rhs) {
        Matrix.multiplyMM(tempMatrix, 0, resultMatrix, 0, rhs, 0);
        System.arraycopy(tempMatrix, 0, resultMatrix, 0, 16);
    }

    public static void createTextureShader (Resources resources, int vertexShaderId, int fragmentShaderId) {
        textureShader = new TextureShader();
        textureShader.createProgram(resources, vertexShaderId, fragmentShaderId);
    }

    public void draw() {
        // Passes mVMatrix as the view, so any vector offset applied in prepareResultMatrix lands
        // in the same array that is multiplied.
        draw(textureShader, mVMatrix);
    }

    protected void draw(TextureShader textureShader, float[] vMatrix) {
        textureShader.useProgram();

        prepareResultMatrix(vMatrix);
        // The transpose flag must be false in OpenGL ES 2.0.
        GLES20.glUniformMatrix4fv(textureShader.getMatrixUf(), 1, false, resultMatrix, 0);

        GLES20.glEnableVertexAttribArray(textureShader.getPositionAttr());
        GLES20.glVertexAttribPointer(textureShader.getPositionAttr(),
                3, GLES20.GL_FLOAT, false,
                0, rectangleVertexBuffer);

        GLES20.glEnableVertexAttribArray(textureShader.getTextureCoordinatesAttr());
        GLES20.glVertexAttribPointer(textureShader.getTextureCoordinatesAttr(), 2,
                GLES20.GL_FLOAT, false,
                0, textureVertexBuffer);

        // включаем текстуру и задаем ей номер 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // заносим текстуру в 0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bindTexture);
        // передаем текстуру в шейдерную переменную
        GLES20.glUniform1i(textureShader.getTextureUnitUf(), 0);

        GLES20.glUniform4fv(textureShader.getColorUf(), 1, backgroundColor, 0);
        GLES20.glUniform1f(textureShader.getAlphaUf(), alpha);

        // Draw the square
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(textureShader.getPositionAttr());
        GLES20.glDisableVertexAttribArray(textureShader.getTextureCoordinatesAttr());

        // glGetError returns only one pending error per call, so any further errors stay queued
        // for later calls.
        int errorCode = GLES20.glGetError();
        if (errorCode != GLES20.GL_NO_ERROR)
            Log.d("GL_ERROR", String.valueOf(errorCode));
    }

    public ObjectID getTextureId() {
        return textureId;
    }

    /**
     * Stores the top-left corner in pixels but writes the translation for the quad's center,
     * because the vertices are built around the origin. Resetting mVMatrix first drops earlier
     * moves, and elements 12 and 13 hold the x and y translation in column-major order.
     */
    public void setPosition(float x, float y){
        texturePosition.setX(x);
        texturePosition.setY(y);
        Matrix.setIdentityM(mVMatrix, 0);
        x = GLHelper.convertPointX(x + (textureSize.getWidth()/2f), surfaceSize.getWidth());
        y = GLHelper.convertPointY(y + (textureSize.getHeight()/2f), surfaceSize.getHeight());
        mVMatrix[12] = x;
        mVMatrix[13] = y;
    }

    public void moveToLeft(float value) {
        // The pixel position and the matrix move together; GLHelper converts the pixel step to
        // surface units before translateM.
        texturePosition.setX(texturePosition.getX() - value);
        value = GLHelper.convertStepX(value, surfaceSize.getWidth());
        Matrix.translateM(mVMatrix, 0, -value, 0, 0);
    }

    public void moveToRight(float value) {
        texturePosition.setX(texturePosition.getX() + value);
        value = GLHelper.convertStepX(value, surfaceSize.getWidth());
        Matrix.translateM(mVMatrix, 0, value, 0, 0);
    }

    public void moveToUp(float value) {
        // Moving up lowers the pixel Y of texturePosition, which is also what textureClicked
        // compares against.
        texturePosition.setY(texturePosition.getY() - value);
        value = GLHelper.convertStepY(value, surfaceSize.getHeight());
        Matrix.translateM(mVMatrix, 0, 0, -value, 0);
    }

    public void moveToDown(float value) {
        texturePosition.setY(texturePosition.getY() + value);
        value = GLHelper.convertStepY(value, surfaceSize.getHeight());
        Matrix.translateM(mVMatrix, 0, 0, value, 0);
    }

    public float getAlpha() {
        return alpha;
    }

    public Size getTextureSize() {
        return textureSize;
    }

    public Position getPosition() {
        return texturePosition;
    }

    /**
     * r, g and b are taken as 0..255 and scaled into 0..1, so 232 becomes about 0.91, while a is
     * stored as given.
     */
    public void setBackgroundColor(int r, int g, int b, float a) {
        backgroundColor[0] = r / 255f; //red
        backgroundColor[1] = g / 255f; //green
        backgroundColor[2] = b / 255f; //blue
        backgroundColor[3] = a;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Tests the unscaled, unrotated box with inclusive edges: a top-left corner of (400, 350) and
     * a size of 200x100 accept x in 400..600 and y in 350..450.
     */
    public boolean textureClicked(ClickedPosition clickedPosition) {
        float startX = texturePosition.getX();
        float startY = texturePosition.getY();

        float finishX = startX + textureSize.getWidth();
        float finishY = startY + textureSize.getHeight();

        return clickedPosition.getX() >= startX
                && clickedPosition.getX() <= finishX
                && clickedPosition.getY() >= startY
                && clickedPosition.getY() <= finishY;
    }

    /**
     * Returns the live array, so changes made by the caller affect the next draw.
     */
    public float[] getMatrix() {
        return mVMatrix;
    }

    /**
     * Both removal flags only ever go from false to true in this class.
     */
    public void readyToRemove() {
        readyRemove = true;
    }

    public boolean isReadyToRemove() {
        return readyRemove;
    }

    public boolean isPreparedToRemove() {
        return preparedToRemove;
    }

    public void preparedToRemove() {
        preparedToRemove = true;
    }

    public float[] getRotationMatrix() {
        return rotationMatrix;
    }
    /**
     * Clones the argument so later edits to the caller's array do not reach this texture, while
     * getRotationMatrix hands out the live array.
     */
    public void setRotationMatrix(float[] rotationMatrix) {
        this.rotationMatrix = rotationMatrix.clone();
    }

    /**
     * Replaces any earlier scale instead of compounding it; the z factor of 0 flattens depth,
     * which the z = 0 vertices do not use.
     */
    public void scale(float value) {
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, value, value, 0);
    }

    /**
     * With preRotation true the angle in degrees becomes absolute, and otherwise it adds to the
     * current rotation; the axis is -z, so a positive angle turns opposite to a rotation about +z.
     */
    public void rotate(float value, boolean preRotation) {
        if (preRotation)
            Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.rotateM(rotationMatrix, 0, value, 0, 0, -1);
    }

    public void setVector(Vector vector) {
        this.vector = vector;
    }
}
