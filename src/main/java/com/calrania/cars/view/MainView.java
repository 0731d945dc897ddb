/*
 * Renders an animated menu scene with OpenGL ES 2.0: a background, a thin road and a randomly
 * chosen car that moves along it, its wheels turning with the distance covered. Frames are drawn
 * only on request, so a RequestRender thread keeps asking for them, often while the car moves and
 * every 200 ms once it has stopped. Shaders are built when the surface is created, but textures
 * wait for the first frame, which needs the size from onSurfaceChanged. onPause stops that thread
 * and clears isInitTexture, so the next frame reloads the textures and rebuilds the car from
 * currentMenuCarData.
 */
package com.calrania.cars.view;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.calrania.cars.R;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.DeltaTime;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.survivalgame.WheelTexture;
import com.calrania.cars.survivalgame.WheelsPosition;
import com.calrania.cars.util.GLHelper;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Light grey, 232 of 255 in each colour channel, fully opaque; used as the clear colour.
     */
    private float[] backgroundColor = new float[] {232f / 255f, 232f / 255f, 232f / 255f, 1f};
    /**
     * Updated once per frame on the render thread and read by RequestRender to pace its requests.
     */
    private DeltaTime deltaTime;

    private MenuCarTexture menuCar;
    private Texture background;
    private Texture road;

    private Size surfaceSize;
    /**
     * False until initTexture runs on the render thread; onPause clears it so the next frame
     * builds everything again.
     */
    private boolean isInitTexture;

    /**
     * Null until the first car is built; afterwards it keeps that car's drawable, sizes and
     * resting position so a rebuild after a pause shows the same car instead of picking a new one.
     */
    private CurrentMenuCarData currentMenuCarData = null;

    /**
     * Created in the constructors so onPause can clear its flag even before the first frame has
     * started a thread.
     */
    private RequestRender requestRender;

    public MainView(Context context) {
        super(context);
        requestRender = new RequestRender();
        deltaTime = new DeltaTime();
        init();
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestRender = new RequestRender();
        deltaTime = new DeltaTime();
        init();
    }

    private void init(){
        // Requests an OpenGL ES 2.0 context; this has to come before setRenderer for the setting
        // to apply.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(this);

        // Render the view only when there is a change in the drawing data
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Set the background frame color
        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], 1f);
        // настраиваем прозрачность поверхности CAR
        GLES20.glEnable (GLES20.GL_BLEND);
        // Each pixel becomes source times its alpha plus destination times one minus that alpha,
        // so transparent parts of the car and wheel textures let the background show through.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Resources resources = getContext().getResources();
        // Both shader programs are compiled for each new surface; the wheel reuses the texture
        // vertex shader with its own fragment shader.
        Texture.createTextureShader(resources, R.raw.texture_vertex_shader, R.raw.texture_fragment_shader);
        WheelTexture.createWheelShader(resources, R.raw.texture_vertex_shader, R.raw.wheel_fragment_shader);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // A new Size each time; textures already built keep the old object, so they pick up a new
        // size when initTexture runs again.
        surfaceSize = new Size();
        surfaceSize.setWidth(width);
        surfaceSize.setHeight(height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Textures are built lazily here because the surface size is known only after
        // onSurfaceChanged and GL calls must run on this render thread.
        if(!isInitTexture) {
            initTexture();
        }

        deltaTime.update();

        // Painter's order: background first, then the car with its wheels, then the road on top.
        background.draw();
        menuCar.draw();
        // The move is applied after drawing, so it shows on the next frame.
        menuCar.updatePosition(deltaTime.get());

        road.draw();
    }

    private void initTexture(){

        int idBackground = GLHelper.loadTexture(getResources(), R.drawable.menu_background);
        background = new Texture(idBackground, surfaceSize, surfaceSize);

        // The road sits at 70% of the height and spans the full width; its thickness is 2.5% of
        // the shorter side. On a 1920 by 1080 surface it is at y 756 and 27 px thick.
        Position rPosition = new Position(0, surfaceSize.getHeight() * 0.7f);
        Size rSize = new Size(surfaceSize.getWidth(), Math.min(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.025f);

        // car size, height is 0.351415 of width
        float carWidth = Math.max(surfaceSize.getWidth(), surfaceSize.getHeight()) * 0.4f;
        // On 1920 by 1080 the car is 768 wide (40% of the longer side) and about 269.9 high.
        Size mcSize = new Size(carWidth,  0.351415f * carWidth);

        int idRoad = GLHelper.loadTexture(getResources(), R.drawable.road);
        road = new Texture(idRoad, surfaceSize, rSize);
        road.setPosition(rPosition.getX(), rPosition.getY());

        if(currentMenuCarData != null){
            // текстуры уже создавались, поэтому берем настройки предыдущей машины
            int idWheel = GLHelper.loadTexture(getResources(), R.drawable.menu_car_wheel);
            // The diameter comes from the saved data rather than being recomputed, since
            // diameterPercent belongs to the random pick made the first time.
            WheelTexture wheel = new WheelTexture(idWheel, surfaceSize, new Size(currentMenuCarData.diameter, currentMenuCarData.diameter));

            // Read from the old car before it is replaced on the next lines; the motion object is
            // carried over to the new one.
            DrawObject.UpdatePosition useMoveData = menuCar.getMoveData();

            int idMenuCar = GLHelper.loadTexture(getResources(), currentMenuCarData.drawable);
            menuCar = new MenuCarTexture(idMenuCar, surfaceSize, currentMenuCarData.size, wheel, getResources());
            // Setting the current position to the end one makes the restored motion resume from
            // its end point rather than from its start.
            useMoveData.setCurrentPosition(useMoveData.getEndPosition());
            menuCar.setMoveData(useMoveData);
            // Position has to be set before setWheelPosition, which reads it to place the wheels.
            menuCar.setPosition(currentMenuCarData.position.getX(), currentMenuCarData.position.getY());

            setWheelPosition(menuCar, currentMenuCarData.wheelsPosition, currentMenuCarData.diameter);
        }else {
            // инициализируем текстуры, первая автомашина
            Random random = new Random();

            DataTextureCar dataTextureCar = getTextureData(random);
            // For menu_car_1 on 1920 by 1080 this is 768 times 0.11, 84.48 px.
            float wheelDiameter = mcSize.getWidth() * dataTextureCar.diameterPercent;
            int idWheel = GLHelper.loadTexture(getResources(), R.drawable.menu_car_wheel);

            WheelTexture wheel = new WheelTexture(idWheel, surfaceSize, new Size(wheelDiameter, wheelDiameter));

            int idMenuCar = GLHelper.loadTexture(getResources(), dataTextureCar.drawable);
            menuCar = new MenuCarTexture(idMenuCar, surfaceSize, mcSize, wheel, getResources());

            // x centres the car horizontally: with a 1920 wide surface and a 768 wide car it is
            // 960 minus 384, 576.
            float centerPosition = (surfaceSize.getWidth() / 2f);
            float moveDistance = mcSize.getWidth() * 0.8f;

            Direction direction = random.nextBoolean() ? Direction.RIGHT : Direction.LEFT;

            float halfW = mcSize.getWidth() / 2f;
            float x = (centerPosition - halfW);

            DrawObject.UpdatePosition moveData;
            WheelsPosition useWheelsPosition;
            // Left travel uses the mirrored wheel set because the texture is flipped horizontally
            // then; its fractions are close to one minus the right-hand ones, e.g. 0.804 and
            // 0.195. For right travel the car is given minus its width, just off the left edge;
            // for left travel the surface width, just off the right edge.
            if (direction == Direction.RIGHT) {
                moveData = new DrawObject.UpdatePosition(direction, -mcSize.getWidth(), x, moveDistance);
                useWheelsPosition = dataTextureCar.rightWheelsPosition;
            } else {
                moveData = new DrawObject.UpdatePosition(direction, surfaceSize.getWidth(), x, moveDistance);
                useWheelsPosition = dataTextureCar.leftWheelsPosition;
            }

            // cY puts the car's bottom edge on the road's y: 756 minus 269.9 gives about 486.1.
            float cY = rPosition.getY() - mcSize.getHeight();

            menuCar.setPosition(moveData.getStartPosition(), cY);
            menuCar.setMoveData(moveData);
            setWheelPosition(menuCar, useWheelsPosition, wheelDiameter);

            // Stores the end position, not the start, so a rebuild places the car where its motion
            // finishes.
            currentMenuCarData = new CurrentMenuCarData(
                    dataTextureCar.drawable,
                    wheelDiameter, mcSize,
                    new Position(moveData.getEndPosition(), cY),
                    useWheelsPosition
            );
        }

        // The flag is set before the thread starts, otherwise its loop would exit at once. A new
        // one, so a stopped thread still asleep ends instead of running on.
        requestRender = new RequestRender();
        requestRender.run = true;
        isInitTexture = true;

        // Each initTexture call starts one more pacing thread; the previous one, if any, was told
        // to stop in onPause.
        startRender();
    }

    private DataTextureCar getTextureData(Random random){
        // Ten cars, each with its drawable, wheel diameter as a fraction of car width, and front
        // and rear wheel centres as fractions of texture width and height for each facing.
        DataTextureCar[] array = new DataTextureCar[]{
                new DataTextureCar(R.drawable.menu_car_1, 0.11f,
                        // wheels - right side
                        new WheelsPosition(0.804f, 0.775f, 0.182f, 0.775f),
                        // wheels - left side
                        new WheelsPosition(0.195f, 0.775f, 0.816f, 0.775f)
                ),
                new DataTextureCar(R.drawable.menu_car_2, 0.1f,
                        new WheelsPosition(0.772f, 0.791f, 0.189f, 0.791f),
                        new WheelsPosition(0.228f, 0.791f, 0.8105f, 0.791f)
                ),
                new DataTextureCar(R.drawable.menu_car_3, 0.1f,
                        new WheelsPosition(0.785f, 0.788f, 0.204f, 0.788f),
                        new WheelsPosition(0.215f, 0.788f, 0.796f, 0.788f)
                ),
                new DataTextureCar(R.drawable.menu_car_4, 0.1f,
                        new WheelsPosition(0.756f, 0.788f, 0.207f, 0.788f),
                        new WheelsPosition(0.243f, 0.788f, 0.7925f, 0.788f)
                ),
                new DataTextureCar(R.drawable.menu_car_5, 0.1f,
                        new WheelsPosition(0.767f, 0.788f, 0.236f, 0.788f),
                        new WheelsPosition(0.233f, 0.788f, 0.763f, 0.788f)
                ),
                new DataTextureCar(R.drawable.menu_car_6, 0.1f,
                        new WheelsPosition(0.747f, 0.791f, 0.212f, 0.791f),
                        new WheelsPosition(0.251f, 0.791f, 0.786f, 0.791f)
                ),
                new DataTextureCar(R.drawable.menu_car_7, 0.095f,
                        new WheelsPosition(0.784f, 0.804f, 0.235f, 0.804f),
                        new WheelsPosition(0.216f, 0.804f, 0.763f, 0.804f)
                ),
                new DataTextureCar(R.drawable.menu_car_8, 0.1f,
                        new WheelsPosition(0.769f, 0.789f, 0.239f, 0.789f),
                        new WheelsPosition(0.23f, 0.789f, 0.761f, 0.789f)
                ),
                new DataTextureCar(R.drawable.menu_car_9, 0.11f,
                        new WheelsPosition(0.785f, 0.768f, 0.207f, 0.768f),
                        new WheelsPosition(0.215f, 0.768f, 0.793f, 0.768f)
                ),
                new DataTextureCar(R.drawable.menu_car_10, 0.11f,
                        new WheelsPosition(0.791f, 0.775f, 0.22f, 0.775f),
                        new WheelsPosition(0.208f, 0.775f, 0.78f, 0.775f)
                )
        };

        // nextInt returns 0 to length minus 1, so each entry is equally likely.
        return array[random.nextInt(array.length)];
    }

    /**
     * Converts fractional wheel centres to surface coordinates from the car's current position, so
     * it has to follow setPosition. A car at x -768, y 486.1, sized 768 by 269.9, with front
     * fractions 0.804 and 0.775, gets its front wheel at about -150.5, 695.3.
     */
    private void setWheelPosition(MenuCarTexture menuCar, WheelsPosition wheelsPosition, float diameter){
        Size textureSize = menuCar.getTextureSize();
        Position mcPosition = menuCar.getPosition();

        float mcX = mcPosition.getX();
        float mcY = mcPosition.getY();

        float wfX = mcX + wheelsPosition.getFrontX() * textureSize.getWidth();
        float wfY = mcY + wheelsPosition.getFrontY() * textureSize.getHeight();

        float wrX = mcX + wheelsPosition.getRearX() * textureSize.getWidth();
        float wrY = mcY + wheelsPosition.getRearY() * textureSize.getHeight();

        menuCar.setWheelsPosition(diameter, wfX, wfY, wrX, wrY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pacing loop ends after its current sleep finishes.
        requestRender.run = false;
        isInitTexture = false;
    }

    private void startRender(){
        Thread thr = new Thread(requestRender);
        thr.setPriority(Thread.MAX_PRIORITY);
        thr.start();
    }

    /**
     * Fixed per-model data for the random pick; diameterPercent is the wheel diameter as a
     * fraction of the car width.
     */
    private class DataTextureCar{
        int drawable;
        float diameterPercent;
        WheelsPosition rightWheelsPosition;
        WheelsPosition leftWheelsPosition;

        DataTextureCar(int drawable, float diameterPercent, WheelsPosition rightWheelsPosition, WheelsPosition leftWheelsPosition) {
            this.drawable = drawable;
            this.diameterPercent = diameterPercent;
            this.rightWheelsPosition = rightWheelsPosition;
            this.leftWheelsPosition = leftWheelsPosition;
        }
    }

    /**
     * Snapshot of the displayed car kept across pauses; position holds its final coordinates and
     * diameter is already in pixels.
     */
    private class CurrentMenuCarData{
        int drawable;
        float diameter;
        Size size;
        Position position;
        WheelsPosition wheelsPosition;

        CurrentMenuCarData(int drawable, float diameter, Size size, Position position, WheelsPosition wheelsPosition) {
            this.drawable = drawable;
            this.diameter = diameter;
            this.size = size;
            this.position = position;
            this.wheelsPosition = wheelsPosition;
        }
    }

    private class MenuCarTexture extends Texture {
        /**
         * Placeholder until setWheelsPosition supplies the pixel diameter; updatePosition uses it
         * to turn distance into wheel angle.
         */
        private float wheelDiameter = 0.3f;
        private Position wheelFront = new Position();
        private Position wheelRear = new Position();

        private WheelTexture wheelTexture;
        private DrawObject.UpdatePosition moveData;

        /**
         * Negates x and leaves y and z unchanged, a horizontal mirror.
         */
        private final float[] reflectionMatrix = {
                -1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
        };

        MenuCarTexture(int id, Size screenSize, Size objectSize, WheelTexture wheelTexture, Resources res) {
            super(null, id, screenSize, objectSize);
            this.wheelTexture = wheelTexture;
        }

        @Override
        protected void prepareResultMatrix(float[] mvpMatrix) {
            // расчитываем общую матрицу для объекта
            super.prepareResultMatrix(mvpMatrix);
            // если двигаемся налево, то машину нужно зеркально перевернуть,
            // так как на текстуре она смотрит направо
            if(moveData.getDirection() == Direction.LEFT)
                multiplyResultMatrix(reflectionMatrix);
        }

        /**
         * One wheel texture is drawn twice, moved between the calls, so both wheels share its
         * rotation; drawn after the body so the wheels appear over it.
         */
        @Override
        public void draw() {
            super.draw();

            wheelTexture.setPosition(wheelFront.getX(), wheelFront.getY());
            wheelTexture.draw();
            wheelTexture.setPosition(wheelRear.getX(), wheelRear.getY());
            wheelTexture.draw();
        }

        void setWheelsPosition(float wheelDiameter, float wfX, float wfY, float wrX, float wrY){
            this.wheelDiameter = wheelDiameter;
            wheelFront.setX(wfX);
            wheelFront.setY(wfY);
            wheelRear.setX(wrX);
            wheelRear.setY(wrY);
        }

        void setMoveData(DrawObject.UpdatePosition moveData){
            this.moveData = moveData;
        }

        DrawObject.UpdatePosition getMoveData() { return moveData; }

        /**
         * Does nothing once the motion reports it has arrived, so a parked car keeps its wheels
         * still.
         */
        void updatePosition(int deltaTime){
            if(moveData.onPosition()) return;

            Direction direction = moveData.getDirection();
            float dist = moveData.move(deltaTime);

            if(direction == Direction.RIGHT){
                moveToRight(dist);
            }else if(direction == Direction.LEFT){
                moveToLeft(dist);
            }

            // wheel rotation angle for the distance travelled
            float angle = dist * 360f / (float) (wheelDiameter * Math.PI);
            // Negated for left travel so the wheels roll the other way.
            if(moveData.getDirection() == Direction.LEFT) angle *= -1;

            wheelTexture.rotate(angle, false);
        }

        @Override
        public void moveToLeft(float dist) {
            // Wheel centres move by the same distance so they stay on the body.
            super.moveToLeft(dist);
            wheelFront.setX(wheelFront.getX() - dist);
            wheelRear.setX(wheelRear.getX() - dist);
        }

        @Override
        public void moveToRight(float dist) {
            super.moveToRight(dist);
            wheelFront.setX(wheelFront.getX() + dist);
            wheelRear.setX(wheelRear.getX() + dist);
        }
    }

    /**
     * Drives RENDERMODE_WHEN_DIRTY drawing from its own thread; run is volatile so a change made
     * in onPause is seen by this loop.
     */
    private class RequestRender implements Runnable {
        volatile boolean run;
        int defaultDelay = 20;

        @Override
        public void run() {
            while (run){
                requestRender();

                // While moving it aims for one request per defaultDelay: if the last delta was 7,
                // it sleeps 13. While parked it polls every 200.
                if(!menuCar.getMoveData().onPosition()) {
                    int delta = deltaTime.get();

                    if (delta < defaultDelay) {
                        sleep(defaultDelay - delta);
                    }
                }else{
                    sleep(200);
                }
            }
        }

        void sleep(int delay){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop goes on while run is true.
                e.printStackTrace();
            }
        }
    }
}
