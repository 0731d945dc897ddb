/*
 * Drives the OpenGL view of the pair-matching board. TableObjects holds chip positions and groups,
 * and each frame draws every queued DrawObject. startGame sets the board up, then draw events
 * follow in a chain: textures are created, chips are moved into place, clicks are enabled and a
 * background FindConnect search starts. A tap toggles a chip's selection, and two selected chips
 * that canConnect are removed by a RemoveCar thread that traces their path with getWay;
 * PAIRS_CONNECTED, PAIRS_REMOVED and OBJECT_POSITION_UPDATED then animate the removal and
 * re-enable clicks. canHandleClickedPosition gates input across these threads, and RequestRender
 * drives redraws on its own thread.
 */
package com.calrania.cars.classicalgame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.draw.DrawBonus;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.draw.DrawScore;
import com.calrania.cars.graphic.Line;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ClickedPosition;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Position;
import com.calrania.cars.model.Size;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Игровое поле Парля */
public class GameViewClassical extends GameView implements DrawObject.EventDrawListener
{
    /** Слушатель событий игрового поля */
    public interface ClassicalGameListener extends GameViewListener
    {
        /**
         * noMoreMoves arriving from the FindConnect listener and tableObjectRefreshed are posted
         * through handler. bonusHint, bonusRefresh and the noMoreMoves from viewHint are called on
         * the calling thread.
         */
        void tableObjectRefreshed();
        void bonusHint();
        void bonusRefresh();
        void noMoreMoves();
    }

    /** представление для объекта на поле */
    private class FoundObject
    {
        private TableObjects.IndexData indexData;

        FoundObject( TableObjects.IndexData indexData )
        {
            this.indexData = indexData;
        }

        /**
         * Two FoundObjects are equal when their IndexData return the same ObjectID reference. This
         * lets contains and remove in foundObjectList toggle one chip's selection; hashCode uses
         * the id's short value to match.
         */
        @Override
        public boolean equals( Object object )
        {
            if ( object instanceof FoundObject )
            {
                FoundObject obj = (FoundObject)object;
                return this.indexData.getObjectId() == obj.indexData.getObjectId();
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            return this.indexData.getObjectId().toShort();
        }
    }

    /** Запрос на перериовку объектов */
    private class RequestRender implements Runnable
    {
        /** Задержка между кадрами */
        private final int delay;
        /** Запущен ли поток */
        volatile boolean run;

        private RequestRender()
        {
            delay = 20;
        }

        /** Если объекты не анимированы то увеличиваем время задержи потока */
        private short calculateDelay()
        {
            // Returns 200 ms only when all of these hold: the game is running, no fireworks are
            // pending, drawCars is not moving chips, at most two objects are drawn, and the last
            // tap, shuffle or hint was at least 1000 ms ago. Every other case returns 20 ms.
            if ( isStartedGame() && isEmptyFireworkList() )
            {
                if ( drawCars == null || !drawCars.isUpdatingPosition() )
                {
                    if ( drawObjectList.size() <= 2 )
                    {
                        if ( System.currentTimeMillis() - lastTimeClicked >= 1000 )
                        {
                            return 200;
                        }
                        return 20;
                    }
                    else
                    {
                        return 20;
                    }
                }
                else
                {
                    return 20;
                }
            }
            else
            {
                return 20;
            }
        }

        @Override
        public void run()
        {
            // run is volatile because onPause clears it from another thread; the loop then ends
            // after its current sleep.
            while ( run )
            {
                if ( GameViewClassical.this.isDrawingFirework )
                {
                    createFirework();
                }

                requestRender();

                short delay = calculateDelay();

                // With the 20 ms delay the thread aims at one frame every 20 ms. If getDeltaTime
                // reports 12 ms it sleeps 8 ms, and at 20 ms or more it does not sleep. The 200 ms
                // idle delay is slept in full.
                if ( delay < 50 )
                {
                    int deltaTime = getDeltaTime();

                    if ( deltaTime < 20 )
                    {
                        sleepThread( 20 - deltaTime );
                    }
                }
                else
                {
                    sleepThread( delay );
                }
            }
        }
    }

    /** Слушатель результата поиска возможности убрать фишки с поля */
    private final FindConnect.FindConnectListener findConnectListener =
            new FindConnect.FindConnectListener() {
                // Invoked on the thread running FindConnect.run. noMoreMoves is posted through
                // handler rather than called there, and nothing happens when a pair was found.
                @Override
                public void OnFindConnectResult( boolean connected )
                {
                    if ( !connected )
                    {
                        handler.post( new Runnable() {
                            @Override
                            public void run()
                            {
                                classicalGameListener.noMoreMoves();
                            }
                        } );
                    }
                }
            };

    private BackgroundClassical background;
    /** Запрос на перериовку объектов */
    private RequestRender requestRender;
    private ClassicalGameListener classicalGameListener;
    /** показана ли подсказка */
    private boolean isHintShowed;
    /**
     * True from refreshTable until TABLE_OBJECTS_REFRESHED, so a second shuffle cannot start while
     * the first is being animated; onPause also clears it.
     */
    private boolean execRefreshTable;
    /** Счёт в предыдущем ходу */
    private short previousScore;
    /** время когда были найдена пара */
    private long lastTimeFoundPairs;
    /**
     * Wall-clock time of the last tap, shuffle or hint, compared in calculateDelay with
     * System.currentTimeMillis. Pair timing uses SystemClock.uptimeMillis instead.
     */
    private long lastTimeClicked;

    /**
     * Chips the player has selected, in tap order; checkPairs consumes them two at a time.
     */
    private final List< FoundObject > foundObjectList = new ArrayList<>();
    private final TableObjects tableObjects;
    private final FindConnect findConnect;
    private final Bonus bonus = new Bonus();
    /**
     * Created on OBJECTS_IN_POSITION; until then it is null and clicks stay disabled.
     */
    private DrawCars drawCars;

    /** Класс для отрисовки игры Парля */
    public GameViewClassical( Context context )
    {
        super( context );
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        tableObjects = new TableObjects( screenOrientation.getOrientation() );
        // findConnectListener is a field initializer, so it is already set by the time the
        // constructor body passes it to FindConnect.
        findConnect = new FindConnect( tableObjects, findConnectListener );
    }

    /** Класс для отрисовки игры Парля */
    public GameViewClassical( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        ScreenOrientation screenOrientation = ScreenOrientation.getInstance();
        tableObjects = new TableObjects( screenOrientation.getOrientation() );
        findConnect = new FindConnect( tableObjects, findConnectListener );
    }

    /**
     * Shaders are created here because this callback runs with the GL context current, and they
     * must exist before any Line or Texture is drawn.
     */
    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        // Set the background frame color
        GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 0.0f );

        // Включаем поддержку прозрачности
        GLES20.glEnable( GLES20.GL_BLEND );
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );

        Resources resources = getContext().getResources();
        // Создаём шейдер для отрисовки линии
        Line.createLineShader( resources, R.raw.simple_vertex_shader, R.raw.simple_fragment_shader );
        // стандартный шейдер Текстур
        Texture.createTextureShader( resources, R.raw.texture_vertex_shader,
                                     R.raw.texture_fragment_shader );
    }

    @Override
    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        // Adjust the view accordingly.
        GLES20.glViewport( 0, 0, width, height );
        // задаём размер игрового поля
        surfaceSize = new Size( width, height );

        // surfaceSize keeps the full size, while cells are sized inside the padding; RemoveCar
        // adds the padding back when placing line points.
        width -= getPaddingLeft() + getPaddingRight();
        height -= getPaddingTop() + getPaddingBottom();

        // The padded area is split into 14 by 8 cells when wider and 8 by 14 when taller. Example:
        // 1400×800 after padding gives 100×100 cells, and 800×1400 gives the same.
        float widthObject = width / 14f;
        float heightObject = height / 8f;

        // если изображение вертикальное
        if ( height > width )
        {
            widthObject = width / 8f;
            heightObject = height / 14f;
        }

        objectSize = new Size( widthObject, heightObject );
    }

    /** запускаем отрисовку на экране */
    @Override
    public void onDrawFrame( GL10 gl )
    {
        // прорисовываем фон (стирание того что уже было нарисовано)
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );

        // обновляем время, прошедшее с предыдущего кадра
        deltaTime.update();

        // While paused the screen is still cleared, but no object is updated or drawn.
        if ( pause )
        {
            return;
        }

        // если были добавлены новые объекты для отрисовки, то добавляем их к основному списку
        if ( !waitDrawObjectList.isEmpty() )
        {
            drawObjectList.addAll( waitDrawObjectList );
            waitDrawObjectList.clear();
        }

        // отрисовываем все объекты
        for ( DrawObject drawObject : drawObjectList )
        {
            // если объект не подготовлен для отрисовки, то готовим
            if ( !drawObject.isReadyToDraw() )
            {
                drawObject.prepareToDraw( this );
            }
            // обновляем данные об объекте (в первую очередь производит анимация)
            drawObject.update( deltaTime.get() );
            drawObject.draw();

            // если объект готов к уничтожению, то добавляем его в список на удаление
            if ( drawObject.isReadyToDestroy() )
            {
                // Removal is deferred to removeDrawObject after the loop instead of changing
                // drawObjectList while it is being iterated.
                removeDrawObjectList.add( drawObject );
            }
        }

        removeDrawObject();
        drawFireworks();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if ( requestRender != null )
        {
            // в этой точке просто останавливаем поток, а не прерываем его
            requestRender.run = false;
        }

        // Dropping the background makes the next startGame build a fresh one. The hint and shuffle
        // flags are cleared so both actions work again after resuming.
        background = null;
        isHintShowed = false;
        execRefreshTable = false;
    }

    /** Возвращает список объектов на поле */
    public TableDataSave.TableDataList getTableData()
    {
        TableDataSave.TableDataList result = new TableDataSave.TableDataList();

        for ( TableObjects.IndexData indexData : tableObjects.getIndexData() )
        {
            ObjectID groupId = indexData.getGroupId();
            ObjectID objectId = indexData.getObjectId();

            Texture texture = textureMap.get( indexData.getObjectId() );

            // Chips without a texture in textureMap are left out of the saved list.
            if ( texture == null )
            {
                continue;
            }

            ObjectID textureId = texture.getTextureId();
            short row = indexData.getRow();
            short column = indexData.getColumn();

            TableDataSave tableData =
                    new TableDataSave( groupId, objectId, textureId, row, column );
            result.add( tableData );
        }

        return result;
    }

    /** Включить отрисовку всех объектов для игрового поля */
    public void startGame( DirectionClassical direction, TableDataSave.TableDataList tableDataList,
                           ClassicalGameListener listener )
    {
        // предварительно очищаем все объекты для прорисовки
        drawObjectList.clear();
        // добавляем фон, если его ещё не было
        if ( background == null )
        {
            background = new BackgroundClassical( tableObjects.getRows(), tableObjects.getColumns() );
        }
        addDrawObject( background );
        // Clicks stay off until OBJECTS_IN_POSITION. initTableObject must run before the grouping
        // below because it fills tableObjects.
        canHandleClickedPosition = false;
        classicalGameListener = listener;
        setGameViewListener( listener );
        initTableObject( direction, tableDataList );

        // создаём объекты на экране
        DrawObject.EventDraw eventDraw = new DrawObject.EventDraw( null, ConstShort.OBJECTS_TEXTURE_CREATED );

        // An empty saved list means a new game, so chips are grouped by group id for
        // InitTableTextures; otherwise the saved textures are restored. Either way
        // InitTableTextures carries the OBJECTS_TEXTURE_CREATED event.
        if ( tableDataList.isEmpty() )
        {
            // создаём список с объектами для того чтобы создать объекты на поле с учётом соседей
            HashMap< ObjectID, List< TableObjects.IndexData > > objectIdListMap = new HashMap<>();

            // формируем список объектов с одной группой
            for ( TableObjects.IndexData indexData : tableObjects.getIndexData() )
            {
                List< TableObjects.IndexData > indexDataList =
                        objectIdListMap.get( indexData.getGroupId() );

                // если в списке для текущей группы ещё ничего нет, то создаём этот список
                if ( indexDataList == null )
                {
                    indexDataList = new ArrayList<>();
                    objectIdListMap.put( indexData.getGroupId(), indexDataList );
                }

                indexDataList.add( indexData );
            }

            addDrawObject(
                    new InitTableTextures( textureMap, eventDraw, this, objectIdListMap ) );
        }
        else
        {
            addDrawObject( new InitTableTextures( textureMap, eventDraw, this, tableDataList ) );
        }

        // startRender only launches a render thread when none is running.
        isDrawingFirework = false;
        startRender();
    }

    @Override
    public void drawFinishedGameState( boolean state )
    {
        super.drawFinishedGameState( state );

        // A new background is added after the finished state is drawn; startRender restarts the
        // render thread only if it has stopped.
        background = new BackgroundClassical( tableObjects.getRows(), tableObjects.getColumns() );
        addDrawObject( background );
        startRender();
    }

    /** Обновить расположение фишек на экране */
    public boolean refreshTable()
    {
        // Returns false and does nothing while clicks are disabled or a shuffle is still
        // animating.
        if ( !canHandleClickedPosition || execRefreshTable )
        {
            return false;
        }

        lastTimeClicked = System.currentTimeMillis();
        execRefreshTable = true;

        // Selections and the hint are removed before the shuffle so no highlight is left on chips
        // that move.
        for ( FoundObject foundObject : foundObjectList )
        {
            drawCars.removeSelectBackground( foundObject.indexData.getObjectId() );
        }

        foundObjectList.clear();
        showHint( false );
        tableObjects.refreshTable();
        // Clicks stay off until drawCars finishes moving the chips with TABLE_OBJECTS_REFRESHED as
        // its event code.
        canHandleClickedPosition = false;
        drawCars.requestUpdatePosition( tableObjects.getIndexData(), ConstShort.TABLE_OBJECTS_REFRESHED );
        return true;
    }

    /** Указать на возможное соединение фишек ( а также сами фишки выделить цветным фоном ) */
    public boolean viewHint()
    {
        // Returns false when clicks are disabled or the hint is already shown. If no pair can be
        // connected, it calls noMoreMoves directly on the caller's thread, not through handler,
        // and also returns false.
        if ( !canHandleClickedPosition || isHintShowed )
        {
            return false;
        }

        lastTimeClicked = System.currentTimeMillis();

        if ( tableObjects.isAvailableConnection() )
        {
            showHint( true );
        }
        else // если нет возможности убрать фишки с поля
        {
            classicalGameListener.noMoreMoves();
            return false;
        }

        return true;
    }

    @Override
    public void eventDrawObject( DrawObject.EventDraw data )
    {
        switch ( data.getCode() )
        {
            // PAIRS_CONNECTED arrives when the connecting line from RemoveCar has finished. The
            // score then appears where the second chip stood, and the removal animation follows
            // with PAIRS_REMOVED and the same list.
            case ConstShort.PAIRS_CONNECTED:
            {
                // removedObjectPosition and previousScore were stored by checkPairs when the pair
                // was accepted.
                addDrawObject( new DrawScore( removedObjectPosition, previousScore ) );
                DrawObject.EventDraw eventDraw =
                        new DrawObject.EventDraw( data.getData(), ConstShort.PAIRS_REMOVED );
                addDrawObject( new DrawRemovePairs( textureMap, eventDraw, this ) );
                break;
            }
            case ConstShort.PAIRS_REMOVED:
            {
                // With direction NONE the chips stay in place, and nothing here re-enables clicks
                // for OBJECT_POSITION_UPDATED.
                if ( tableObjects.getDirection() != DirectionClassical.NONE )
                {
                    // RemoveCar has already updated tableObjects, so drawCars moves chips to the
                    // new layout, with OBJECT_POSITION_UPDATED as the code to report.
                    drawCars.requestUpdatePosition( tableObjects.getIndexData(), ConstShort.OBJECT_POSITION_UPDATED );
                }
                break;
            }
        }
    }

    @Override
    public void eventDrawObject( short eventCode )
    {
        switch ( eventCode )
        {
            case ConstShort.OBJECTS_TEXTURE_CREATED:
            {
                // With textures ready, DrawMoveStartPosition moves the chips to their places on
                // the board.
                addDrawObject( new DrawMoveStartPosition( textureMap, this,
                                                          tableObjects.getIndexData() ) );
                break;
            }
            case ConstShort.OBJECTS_IN_POSITION:
            {
                // Only now are clicks enabled and DrawCars created. The first FindConnect search
                // checks whether the starting layout has a move.
                gameStarted();
                canHandleClickedPosition = true;

                // добавляем объект для отрисовки фишек
                drawCars = new DrawCars( textureMap, this );
                addDrawObject( drawCars );
                findConnect();
                break;
            }
            case ConstShort.OBJECT_POSITION_UPDATED:
            {
                canHandleClickedPosition = true;
                break;
            }
            case ConstShort.TABLE_OBJECTS_REFRESHED:
            {
                // TABLE_OBJECTS_REFRESHED ends a shuffle. It allows the next refreshTable and searches the new
                // layout.
                canHandleClickedPosition = true;
                execRefreshTable = false;
                handler.post( new Runnable() {
                    @Override
                    public void run()
                    {
                        classicalGameListener.tableObjectRefreshed();
                    }
                } );
                findConnect();
                break;
            }
            case ConstShort.ALL_PAIRS_FOUND:
            {
                allPairsFound();
                break;
            }
        }
    }

    @Override
    protected void handleClickedPosition( ClickedPosition clickedPosition )
    {
        // Taps are ignored while clicks are disabled, as during a shuffle, a pair's path tracing
        // or the start animation.
        if ( !canHandleClickedPosition )
        {
            return;
        }

        lastTimeClicked = System.currentTimeMillis();
        boolean clicking = true;

        // ищем для нажатой клетки совпадение с текстурой
        for ( TableObjects.IndexData indexData : tableObjects.getIndexData() )
        {
            Texture texture = textureMap.get( indexData.getObjectId() );

            // Chips already marked for removal by checkPairs cannot be selected again while their
            // removal animates.
            if ( texture == null || texture.isPreparedToRemove() )
            {
                continue;
            }

            // Any tap hides a visible hint, whether or not it hits a chip, as long as one unmarked
            // chip is still on the board.
            if ( isHintShowed )
            {
                showHint( false );
            }

            if ( texture.textureClicked( clickedPosition ) )
            {
                FoundObject foundObject = new FoundObject( indexData );

                // A first tap selects the chip with a translucent blue background; tapping it
                // again removes it from the list.
                if ( !foundObjectList.contains( foundObject ) )
                {
                    foundObjectList.add( foundObject );
                    drawCars.selectBackground( indexData.getObjectId(), Color.rgb( 0, 168, 255 ),
                                               0.3f );
                }
                else // если клик это отмена фона для фишки
                {
                    foundObjectList.remove( foundObject );
                    drawCars.removeSelectBackground( indexData.getObjectId() );
                }

                // clicking turns false once a chip is hit, so the empty-area branch below is
                // skipped.
                clickedObject();
                clicking = false;
            }
        }

        // Example: tapping A gives [A]; tapping B gives [A, B], and checkPairs resolves them.
        // Tapping A and then an empty area drops A again.
        checkPairs();

        // если нажата область без фишки
        if ( clicking && !foundObjectList.isEmpty() )
        {
            // Each empty tap drops only the oldest selection.
            TableObjects.IndexData indexData = foundObjectList.remove( 0 ).indexData;
            drawCars.removeSelectBackground( indexData.getObjectId() );
        }
    }

    @Override
    protected short calculateScore()
    {
        // Points depend on the time since the previous pair: 1200 ms gives 3, 2500 ms gives 2,
        // 4000 ms gives 1. lastTimeFoundPairs starts at 0, so the first pair is measured against
        // the whole uptime. The value is kept in previousScore for DrawScore.
        previousScore = 1;
        long currentTime = SystemClock.uptimeMillis();

        long elapsed = currentTime - lastTimeFoundPairs;

        if ( elapsed <= 1500 )
        {
            previousScore = 3;
        }
        else if ( elapsed <= 3000 )
        {
            previousScore = 2;
        }

        return previousScore;
    }

    /** Если нажатые фишки соеденены - убираем их с поля */
    private void checkPairs()
    {
        // если нажатых фишек не две
        if ( foundObjectList.size() != 2 )
        {
            return;
        }

        // берём две фишки для проверки возможности их соединения
        FoundObject foundObject1 = foundObjectList.remove( 0 );
        FoundObject foundObject2 = foundObjectList.remove( 0 );

        // Both chips have already been taken out of the list. On success neither stays selected;
        // on failure the second is put back so it can pair with the next tap.
        if ( foundObject1.indexData.canConnect( foundObject2.indexData ) )
        {
            List< TableObjects.IndexData > indexDataList = new ArrayList<>();
            indexDataList.add( foundObject1.indexData );
            indexDataList.add( foundObject2.indexData );

            for ( TableObjects.IndexData indexData : indexDataList )
            {
                Texture texture = textureMap.get( indexData.getObjectId() );
                if ( texture != null )
                {
                    // Marked textures are skipped by handleClickedPosition until their removal
                    // finishes.
                    texture.preparedToRemove();
                }
            }

            // getLineColor and calculateScore both read lastTimeFoundPairs before it is updated
            // below, so the line colour and the score follow the same window, for example green
            // and 3 points within 1500 ms.
            Runnable removeCars = new RemoveCar( getLineColor(), indexDataList );
            Thread thread = new Thread( removeCars );
            thread.setPriority( Thread.MAX_PRIORITY );
            thread.start();

            bonus.pairsFound();
            // Запоминаем позицию объекта для расчёта на ней очков
            removedObjectPosition = textureMap.get( foundObject2.indexData.getObjectId() ).getPosition();
            foundPairs( calculateScore() );

            // запоминаем время нахождения пары для расчёта счёта
            lastTimeFoundPairs = SystemClock.uptimeMillis();
        }
        else
        {
            wrongPairs();
            // если найденные фишки не соединены, оставляем у второй фон
            foundObjectList.add( foundObject2 );
        }

        // The first chip's highlight is cleared in both cases.
        drawCars.removeSelectBackground( foundObject1.indexData.getObjectId() );
    }

    /** Возвращает цвет именно для того что бы менять цвет линии поиска, в зависимости
     * от временной задержки между поиском двух фишек*/
    private int getLineColor()
    {
        // текущее время в миллисекундах
        long currentTime = SystemClock.uptimeMillis();

        // Uses the same thresholds as calculateScore: up to 1500 ms green, up to 3000 ms yellow,
        // otherwise red.
        long elapsed = currentTime - lastTimeFoundPairs;

        if ( elapsed <= 1500 )
        {
            return Color.GREEN;
        }
        else if ( elapsed <= 3000 )
        {
            return Color.YELLOW;
        }

        return Color.RED;
    }

    /** Указатель на все фишки которые можно соединить между собой */
    private void showHint( boolean value )
    {
        // Acts on every chip in getAllConnection that still has a texture: it adds a translucent
        // green background when showing and removes the background when hiding.
        isHintShowed = value;

        for ( ObjectID id : tableObjects.getAllConnection() )
        {
            Texture texture = textureMap.get( id );

            if ( texture == null )
            {
                continue;
            }

            if ( value )
            {
                drawCars.selectBackground( id, Color.rgb( 25, 238, 14 ), 0.3f );
            }
            else
            {
                drawCars.removeSelectBackground( id );
            }
        }
    }

    /** Поток отвечающий за удаление точек с игрового поля с учётом анимации соединяющей
     * линии */
    private class RemoveCar implements Runnable
    {
        private final int colorLine;
        private final List< TableObjects.IndexData > removeIndexDataList;

        RemoveCar( int colorLine, List< TableObjects.IndexData > removeIndexDataList )
        {
            this.colorLine = colorLine;
            this.removeIndexDataList = removeIndexDataList;
        }

        @Override
        public void run()
        {
            // Runs on its own thread, and clicks are blocked while the path is traced.
            canHandleClickedPosition = false;
            // находим путь соединения двух фишек
            FindConnect findWay = new FindConnect( tableObjects, null );
            // The search goes from the second selected chip to the first, and the returned chain
            // is walked from the first chip's cell back to the second, so pointsList starts at the
            // first chip.
            FindConnect.Vector vector = findWay.getWay( removeIndexDataList.get( 0 ),
                                                        removeIndexDataList.get( 1 ) );

            // Рассчитываем положения линии по найденным ранее векторам
            List< Position > pointsList = new ArrayList<>();

            while ( vector != null )
            {
                FindConnect.Cell cell = vector.getCell();
                // Each cell maps to its centre in view pixels. Column 2 with 100-px cells and
                // 10-px left padding gives x = 260, while a border cell at column -1 gives x =
                // -40, so lines around the edge are drawn outside the board.
                float x = cell.column() * objectSize.getWidth() + objectSize.getWidth() / 2f +
                        getPaddingLeft();
                float y = cell.row() * objectSize.getHeight() + objectSize.getHeight() / 2f +
                        getPaddingTop();

                pointsList.add( new Position( x, y ) );

                vector = vector.getNextVector();
            }

            // удаляем соединённые фишки с поля
            for ( TableObjects.IndexData indexData : removeIndexDataList )
            {
                // The chips leave tableObjects now, before any animation, so later searches and
                // the PAIRS_REMOVED repositioning already see them gone.
                tableObjects.removeIndexData( indexData );
            }

            DrawObject.EventDraw eventDraw =
                    new DrawObject.EventDraw( removeIndexDataList, ConstShort.PAIRS_CONNECTED );

            DrawConnectLine drawPathConnect =
                    new DrawConnectLine( eventDraw, GameViewClassical.this, pointsList,
                                         colorLine );
            GameViewClassical.this.addDrawObject( drawPathConnect );
            // Clicks return once the line object is queued; its event carries PAIRS_CONNECTED with
            // removeIndexDataList.
            canHandleClickedPosition = true;

            if ( !tableObjects.isEmpty() )
            {
                // The search runs on this same thread to refresh the recorded partners and report
                // noMoreMoves; an empty board skips it.
                findConnect.run();
            }
        }
    }

    /**
     * Awards a bonus for five pairs found within 8 s of the first pair in a window.
     */
    private class Bonus
    {
        /** Количество пар, найденных с момента запуска отсчёта бонуса */
        short countFoundPairs;
        /** Время когда запустили отсчёт бонуса ( в секундах ) */
        long startTime;

        boolean isStarted()
        {
            return startTime != 0;
        }

        void start()
        {
            // startTime is in whole seconds, so a duration can be up to one second off; 0 marks
            // the timer as not started.
            startTime = SystemClock.uptimeMillis() / 1000;
        }

        void pairsFound()
        {
            if ( !isStarted() )
            {
                start();
            }

            countFoundPairs++;

            // Example: pairs at 0, 2, 4, 6 and 7 s reach 5 within 8 s and trigger a random hint or
            // shuffle bonus, then a reset. If the fifth arrives at 9 s no bonus is given, later
            // pairs push the count past 5, and the window restarts only after more than 12 s.
            if ( getTimeDuration() <= 8 )
            {
                if ( countFoundPairs == 5 )
                {
                    if ( new Random().nextBoolean() )
                    {
                        bonusHint();
                    }
                    else
                    {
                        bonusRefresh();
                    }

                    reset();
                }
            }

            if ( isStarted() && getTimeDuration() > 12 )
            {
                reset();
            }
        }

        /** Возвращает время в секундах прошедшее с момента запуска бонуса */
        long getTimeDuration()
        {
            return ( SystemClock.uptimeMillis() / 1000 ) - startTime;
        }

        void reset()
        {
            countFoundPairs = 0;
            startTime = 0;
        }
    }

    private void bonusHint()
    {
        drawBonus( DrawBonus.TypeBonus.Hint, R.drawable.bonus_hint );
        classicalGameListener.bonusHint();
    }

    private void bonusRefresh()
    {
        drawBonus( DrawBonus.TypeBonus.Refresh, R.drawable.bonus_refresh_table );
        classicalGameListener.bonusRefresh();
    }

    private void initTableObject( DirectionClassical direction,
                                  TableDataSave.TableDataList tableDataList )
    {
        tableObjects.setDirection( direction );

        if ( tableDataList.isEmpty() )
        {
            // A new game fills the board with groups of four chips. For an 8 by 14 board that is
            // 28 groups and 112 chips, with group ids 1 to 28 and chip ids 1 to 112.
            // tableObjects.refreshTable is then called on them, whereas the saved path restores
            // each chip's row and column.
            int groupCount = tableObjects.getRows() * tableObjects.getColumns() / 4;
            short currentCarId = 0;

            // задаём id группы фишки и добавляем их в массив процедурно (id начинаются с 1)
            for ( short i = 0, groupId = 1; i < groupCount; i++, groupId++ )
            {
                for ( short j = 0; j < 4; j++ )
                {
                    tableObjects.add( new ObjectID( groupId ), new ObjectID( ++currentCarId ) );
                }
            }

            tableObjects.refreshTable();
        }
        else
        {
            for ( TableDataSave tableData : tableDataList )
            {
                tableObjects.add( tableData.getGroupId(), tableData.getObjectId(),
                                  tableData.getRow(), tableData.getColumn() );
            }
        }
    }

    private void startRender()
    {
        // A new thread starts only if none exists or the previous one was stopped, so calling this
        // twice in a row does not start a second thread.
        if ( requestRender == null || !requestRender.run )
        {
            requestRender = new RequestRender();
            // помечаем поток запроса перерисовки как запущенный
            requestRender.run = true;
            Thread thread = new Thread( requestRender );
            thread.setPriority( Thread.MAX_PRIORITY );
            thread.start();
        }
    }

    private void findConnect()
    {
        // An empty board needs no search. Otherwise the search runs on its own thread, and its
        // result arrives through findConnectListener.
        if ( tableObjects.isEmpty() )
        {
            return;
        }

        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                findConnect.run();
            }
        };

        Thread thread = new Thread( runnable );
        thread.setPriority( Thread.MAX_PRIORITY );
        thread.start();
    }
}
