/*
 * Searches the board for chips of the same group that a path of free cells with at most two bends
 * can join, and rebuilds such a path for a chosen pair. Both run and getWay do a breadth-first
 * search from a chip. A FIFO list of Vector states (cell, heading, turns left) is expanded in
 * every Direction, and canMove both shifts a scratch Cell to the neighbour and decides whether
 * that step is allowed. run records every reachable partner through IndexData.addConnect and
 * reports to the listener once at the end. getWay links each Vector back to the one it came from
 * and returns the first one that lands on the target.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.Direction;

import java.util.LinkedList;
import java.util.List;

/** Класс проверяет наличие пар, которые можно соединить ломанной линией с
 * двумя поворотами */
public class FindConnect implements Runnable
{
    /** Интерфейс для информирования слушателя об окончании поиска пар */
    public interface FindConnectListener
    {
        /**
         * Called once per run, on the thread that executed run, with true when at least one chip
         * found a partner.
         */
        void OnFindConnectResult( boolean connected );
    }

    /** Координаты клетки на игровом поле */
    class Cell
    {
        /**
         * Row and column can reach -1 or the table's row or column count, one step outside the
         * board, because canMove lets a path pass along the outer edge.
         */
        private short row;
        private short column;

        Cell()
        {
            this.row = 0;
            this.column = 0;
        }

        Cell( short row, short column )
        {
            this.row = row;
            this.column = column;
        }

        Cell( Cell cell )
        {
            this.row = cell.row;
            this.column = cell.column;
        }

        short row()
        {
            return row;
        }

        short column()
        {
            return column;
        }
    }

    private final TableObjects table;
    private final FindConnectListener listener;

    /**
     * Both searches read table without changing cells. Only run uses listener, so getWay works
     * when the listener is null.
     */
    FindConnect( TableObjects table, FindConnectListener listener )
    {
        this.table = table;
        this.listener = listener;
    }

    /**
     * For each chip the queue starts with a NONE-heading Vector holding 3 turns. The first step
     * always differs from NONE and uses one turn, so two bends remain. Example: UP (3→2), LEFT
     * (2→1), DOWN (1→0), after which only straight DOWN steps pass canMove. No visited set is
     * kept; the search still ends because turns only fall and straight runs stop one cell past the
     * edge.
     */
    @Override
    public void run()
    {
        List< Vector > vectorList = new LinkedList<>();
        // A single scratch cell is reused for every neighbour. It is copied into a new Cell before
        // being queued because the next direction overwrites it.
        Cell tmpCell = new Cell();
        // Set to true when any chip finds any partner and never cleared inside the loop, so the
        // result covers the whole board.
        boolean connected = false;

        // для каждой фишки на поле
        for ( TableObjects.IndexData indexData : table.getIndexData() )
        {
            // Clears the partners recorded by an earlier search before this chip's new ones are
            // added.
            indexData.resetConnection();
            vectorList.add( new Vector( Direction.NONE,
                                        new Cell( indexData.getRow(),
                                                  indexData.getColumn() ), 3 ) );

            // пока список векторов не пуст
            while ( !vectorList.isEmpty() )
            {
                // Taking from the front and appending at the back keeps the search breadth-first.
                Vector vector = vectorList.remove( 0 );

                // для каждого направления
                for ( Direction direction : Direction.values() )
                {
                    tmpCell.row = vector.cell.row;
                    tmpCell.column = vector.cell.column;

                    // canMove has already moved tmpCell one step. Cells outside the table count as
                    // free, so paths may run around the border.
                    if ( canMove( direction, vector, tmpCell ) )
                    {
                        // если текущая клетка пустая
                        if ( table.isOutsideTable( tmpCell.row, tmpCell.column ) ||
                                table.isFreeIndex( tmpCell.row(), tmpCell.column() ) )
                        {
                            int turns = vector.turns;

                            // A change of heading costs a turn; canMove has already refused the
                            // step if none were left.
                            if ( vector.direction != direction )
                            {
                                turns--;
                            }

                            vectorList.add( new Vector( direction, new Cell( tmpCell ), turns ) );
                        }
                        else // если на клетке фишка
                        {
                            TableObjects.IndexData tmpIndexData =
                                    table.getIndexData( tmpCell.row(), tmpCell.column() );

                            // A null result is skipped, so the path neither continues through that
                            // cell nor records it.
                            if ( tmpIndexData != null )
                            {
                                if ( inGroup( indexData, tmpIndexData ) )
                                {
                                    // The search never continues past a chip, matching or not, so
                                    // paths only cross empty or outside cells.
                                    indexData.addConnect( tmpIndexData.getObjectId() );
                                    connected = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        listener.OnFindConnectResult( connected );
    }

    /** Возвращает последовательность векторов по которой объекты можно соединить */
    Vector getWay( TableObjects.IndexData endObject, TableObjects.IndexData startObject )
    {
        // Runs the same search as run, starting from startObject, but each new Vector links to the
        // one it came from. The target is tested before the free-cell test, so the path can end on
        // the occupied end cell. Because the queue is FIFO, the first hit has the fewest steps
        // within the two-bend limit. The returned chain runs from the end cell back to the start,
        // whose Vector has no next; null means no such path exists.
        List< Vector > vectorList = new LinkedList<>();
        vectorList.add( new Vector( Direction.NONE,
                                    new Cell( startObject.getRow(), startObject.getColumn() ), 3 ) );
        Cell tmpCell = new Cell();

        // пока список векторов не пуст
        while ( !vectorList.isEmpty() )
        {
            Vector vector = vectorList.remove( 0 );

            // для каждого направления
            for ( Direction direction : Direction.values() )
            {
                tmpCell.row = vector.cell.row;
                tmpCell.column = vector.cell.column;

                if ( canMove( direction, vector, tmpCell ) )
                {
                    // если это конечный объект
                    if ( tmpCell.row() == endObject.getRow() && tmpCell.column() == endObject
                            .getColumn() )
                    {
                        // The end Vector gets 0 turns because it is never expanded.
                        return new Vector( vector, direction, new Cell( tmpCell ), 0 );
                    }

                    // если текущая клетка пустая
                    else if ( table.isFreeIndex( tmpCell.row, tmpCell.column ) )
                    {
                        int turns = vector.turns;

                        if ( vector.direction != direction )
                        {
                            turns--;
                        }

                        vectorList.add( new Vector( vector, direction, new Cell( tmpCell ), turns ) );
                    }
                }
            }
        }

        return null;
    }

    /** Возможно сдвинуть вектор в заданном направлении */
    private boolean canMove( Direction direction, Vector vector, Cell nextCell )
    {
        // Moves nextCell one step in the given direction whatever the answer. Returns true only
        // when the step does not reverse the current heading, does not start from a cell already
        // beyond that edge, and either keeps the heading or has a turn left. UP lowers the row,
        // DOWN raises it, LEFT raises the column and RIGHT lowers it. Any other value, such as
        // NONE, matches no case and yields false.
        boolean moved = false;

        switch ( direction )
        {
            case UP:
                // Example: a vector at row 0 may still go UP to row -1, but from row -1 this test
                // fails, so a path reaches at most one cell above the board.
                if ( vector.direction != Direction.DOWN && vector.cell.row >= 0 )
                {
                    if ( vector.direction == Direction.UP || vector.turns > 0 )
                    {
                        moved = true;
                    }
                }

                nextCell.row--;
                break;
            case DOWN:
                if ( vector.direction != Direction.UP && vector.cell.row < table.getRows() )
                {
                    if ( vector.direction == Direction.DOWN || vector.turns > 0 )
                    {
                        moved = true;
                    }
                }

                nextCell.row++;
                break;
            case LEFT:
                if ( vector.direction != Direction.RIGHT && vector.cell.column < table.getColumns() )
                {
                    if ( vector.direction == Direction.LEFT || vector.turns > 0 )
                    {
                        moved = true;
                    }
                }

                nextCell.column++;
                break;
            case RIGHT:
                if ( vector.direction != Direction.LEFT && vector.cell.column >= 0 )
                {
                    if ( vector.direction == Direction.RIGHT || vector.turns > 0 )
                    {
                        moved = true;
                    }
                }

                nextCell.column--;
                break;
        }

        return moved;
    }

    /** Проверка одинаковы ли группы у объектов */
    private boolean inGroup( TableObjects.IndexData firstObject,
                             TableObjects.IndexData secondObject )
    {
        // True only for two different chips (by equals) that share a group id.
        return !firstObject.equals( secondObject ) &&
                firstObject.getGroupId().equals( secondObject.getGroupId() );
    }

    /** Вектор для записи пути между объектами */
    public class Vector
    {
        private Direction direction;
        private Cell cell;
        /**
         * Bends still allowed. Both searches start it at 3 and lower it on each change of heading.
         */
        private int turns;

        /**
         * Step count from the start of a getWay chain, set by the linking constructor to one more
         * than the previous Vector's.
         */
        private int number;
        /**
         * The Vector this one was reached from; following these links leads back to the search
         * start.
         */
        private Vector nextVector;

        Vector( Direction direction, Cell cell, int turns )
        {
            this.direction = direction;
            this.cell = cell;
            this.turns = turns;
            this.nextVector = null;
        }

        Vector( Vector nextVector, Direction direction, Cell cell, int turns )
        {
            this.nextVector = nextVector;
            this.direction = direction;
            this.cell = cell;
            this.turns = turns;
            this.number = nextVector.number + 1;
        }

        /**
         * Gives the copy its own Cell but shares the linked chain.
         */
        public Vector( Vector vector )
        {
            this.direction = vector.direction;
            this.cell = new Cell( vector.cell );
            this.turns = vector.turns;
            this.nextVector = vector.nextVector;
        }

        Cell getCell()
        {
            return cell;
        }

        Direction getDirection()
        {
            return direction;
        }

        Vector getNextVector()
        {
            return nextVector;
        }
    }
}
