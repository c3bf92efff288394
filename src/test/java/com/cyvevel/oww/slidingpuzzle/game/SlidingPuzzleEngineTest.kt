/*
 * Exercises the puzzle engine under Robolectric: how difficulty maps to a config, move legality on
 * the grid, hint choice, creating and saving new games, fallback when a save is corrupt, and how
 * the win history is kept and formatted. Most tests build boards with the local state helper.
 * Tests that persist use the application's shared preferences, so whatever one engine call saves
 * is what the next loadGame reads.
 */
package com.cyvevel.oww.slidingpuzzle.game

import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine.Config
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine.PuzzleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SlidingPuzzleEngineTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a state from a square board. Size is the square root of the cell count, so callers
     * pass 9 or 16 values. The solution is 1..n-1 with 0 in the last cell; for 9 values that is
     * 1..8,0. Every remaining numeric field is zero, and the state counts as solved only if the
     * board already equals that solution.
     */
    private fun state(vararg board: Int): PuzzleState {
        val size = Math.sqrt(board.size.toDouble()).toInt()
        val solution = IntArray(board.size) { if (it == board.size - 1) 0 else it + 1 }
        return PuzzleState(size, board, board.copyOf(), solution, 0, 0L, 0, board.contentEquals(solution))
    }

    @Test
    fun difficultiesAreClamped() {
        // Difficulties below 0 take the first config (3, 60) and those above 2 take the last (5,
        // 260), so any integer gives a valid config.
        assertEquals(Config(3, 60), SlidingPuzzleEngine.config(-1))
        assertEquals(Config(4, 140), SlidingPuzzleEngine.config(1))
        assertEquals(Config(5, 260), SlidingPuzzleEngine.config(9))
    }

    @Test
    fun movesFollowRowsAndColumnsNotIndexes() {
        // Neighbours come in up, down, left, right order. The 3×3 centre (index 4) has all four,
        // 1, 7, 3, 5. The 4×4 corner (index 0) has only down (4) and right (1).
        assertEquals(listOf(1, 7, 3, 5), SlidingPuzzleEngine.legalMoves(3, 4))
        assertEquals(listOf(4, 1), SlidingPuzzleEngine.legalMoves(4, 0))
        // The blank sits at index 4, which is row 1, column 0 of a 4×4 board. Index 3 is next to
        // it in the array but is the end of row 0, so moveAt rejects it, and moving left would
        // leave the grid. The 3×3 case rejects the column step from column 2 in the same way. The
        // arguments are a row delta then a column delta, so (0, 1) swaps the blank with index 5
        // and counts one move.
        val wrap = state(1, 2, 3, 4, 0, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15)
        assertFalse(SlidingPuzzleEngine.moveAt(wrap, 3))
        assertFalse(SlidingPuzzleEngine.moveBlankBy(wrap, 0, -1))
        assertFalse(SlidingPuzzleEngine.moveBlankBy(state(1, 2, 0, 3, 4, 5, 6, 7, 8), 0, 1))
        assertTrue(SlidingPuzzleEngine.moveBlankBy(wrap, 0, 1))
        assertEquals(listOf(1, 2, 3, 4, 5, 0), wrap.board.take(6))
        assertEquals(1, wrap.moves)
        // Tile 8 at index 7 is next to the blank, yet the move is refused because the board is
        // already solved, and the move count stays 0.
        val solved = state(1, 2, 3, 4, 5, 6, 7, 8, 0)
        assertFalse(SlidingPuzzleEngine.moveAt(solved, 7))
        assertEquals(0, solved.moves)
    }

    @Test
    fun hintMovesANeighbourTowardsHomeNotOneAlreadyHomeFirstOnTies() {
        // The blank is at index 7 in both boards. In the tie case, tile 8 (above, home at 7) and
        // tile 5 (right, home at 4) would each get one step closer to home, while tile 7 is
        // already home and is not chosen. The up neighbour comes first in order, so 8 moves. A
        // solved board gets no hint.
        val near = state(1, 2, 3, 4, 5, 6, 7, 0, 8)
        assertTrue(SlidingPuzzleEngine.hint(near))
        assertTrue(near.isSolved)
        val tie = state(1, 2, 3, 4, 8, 6, 7, 0, 5)
        assertTrue(SlidingPuzzleEngine.hint(tie))
        assertEquals(listOf(1, 2, 3, 4, 0, 6, 7, 8, 5), tie.board.toList())
        assertFalse(SlidingPuzzleEngine.hint(state(1, 2, 3, 4, 5, 6, 7, 8, 0)))
    }

    @Test
    fun newGamesAreShuffledPermutationsAndSaved() {
        // For each difficulty, ten fresh games must start unsolved, hold each value 0 until cells
        // exactly once, and already be saved, since loadGame returns the same board.
        for (difficulty in 0..2) repeat(10) {
            val game = SlidingPuzzleEngine.createGame(context, difficulty)
            val cells = game.size * game.size
            assertFalse(game.isSolved || game.board.contentEquals(game.solution))
            assertEquals((0 until cells).toList(), game.board.sorted())
            assertEquals(listOf(0) + (1 until cells).toList(), game.solution.sorted())
            assertEquals(game.board.toList(), SlidingPuzzleEngine.loadGame(context).board.toList())
        }
    }

    @Test
    fun loadFallsBackToANewHardGameOnACorruptSave() {
        // Reads the engine's preference file and its "size" and "board" keys directly so the test
        // can write bad data. A duplicate tile, too few cells or an empty board each make loadGame
        // fall back to a 4×4 game. A size of 6, which no config has, gives a fresh game at
        // difficulty 1 with 0 moves, and that game is saved, since the stored size becomes 4.
        val preferences = context.getSharedPreferences("oww_sliding_puzzle_preferences", 0)
        SlidingPuzzleEngine.saveGame(context, state(1, 2, 3, 4, 5, 6, 7, 0, 8).apply { moves = 4 })
        assertEquals(4, SlidingPuzzleEngine.loadGame(context).moves)
        for (corrupt in listOf("1,1,2,3,4,5,6,7,8", "1,2,3", "")) {
            preferences.edit().putInt("size", 3).putString("board", corrupt).commit()
            assertEquals(4, SlidingPuzzleEngine.loadGame(context).size)
        }
        preferences.edit().putInt("size", 6).commit()
        val fresh = SlidingPuzzleEngine.loadGame(context)
        assertEquals(listOf(4, 1, 0), listOf(fresh.size, fresh.difficulty, fresh.moves))
        assertEquals(4, preferences.getInt("size", 0))
    }

    @Test
    fun historyIsNewestFirstFormattedAndCappedAtThirty() {
        // Adds 31 wins with moves 1..31, each started 125 s earlier. Only the 30 newest are kept,
        // newest first, so move count 1 is dropped. Each entry is label|size×size|moves|m:ss, and
        // 125 s prints as 2:05. formatDuration never rolls over into hours (3700 s is 61:40) and
        // pads seconds to two digits.
        for (moves in 1..31) SlidingPuzzleEngine.addHistory(context, state(1, 2, 3, 4, 5, 6, 7, 8, 0).apply {
            this.moves = moves; difficulty = 2; startTime = System.currentTimeMillis() - 125_000L
        })
        val history = SlidingPuzzleEngine.loadHistory(context)
        assertEquals(30, history.size)
        assertEquals("骨灰|3×3|31|2:05", history.first())
        assertEquals("骨灰|3×3|2|2:05", history.last())
        assertEquals("61:40", SlidingPuzzleEngine.formatDuration(3700))
        assertEquals("0:09", SlidingPuzzleEngine.formatDuration(9))
    }
}
