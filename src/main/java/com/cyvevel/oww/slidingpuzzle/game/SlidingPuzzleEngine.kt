/*
 * Runs a sliding-tile puzzle on a square board of 3 to 5 cells per side, and keeps the current
 * game, a list of finished results and a privacy flag in one SharedPreferences file. createGame
 * builds the solved layout, scrambles it by walking the blank, and saves it. loadGame reads the
 * stored fields back and starts a new hard game when they do not fit together. moveBlankBy and
 * hint both end in moveAt, which updates the board, move count and solved flag on the shared
 * PuzzleState. moveAt and reset change the state in memory only, and saveGame writes it out.
 */
package com.cyvevel.oww.slidingpuzzle.game

import android.content.Context
import java.util.Random
import kotlin.math.abs

object SlidingPuzzleEngine {
    /**
     * size is the side length and shuffleMoves is how many random blank steps createGame takes.
     */
    data class Config(val size: Int, val shuffleMoves: Int)

    /**
     * Boards are flat row-major arrays in which 0 is the blank and tile t belongs at index t - 1.
     */
    data class PuzzleState(
        val size: Int,
        var board: IntArray,
        val initial: IntArray,
        val solution: IntArray,
        var difficulty: Int,
        var startTime: Long,
        var moves: Int,
        var isSolved: Boolean
    ) {
        /**
         * copy() alone would share the three arrays, so each one is copied and the new state can
         * change without touching this one.
         */
        fun copyState(): PuzzleState = copy(
            board = board.copyOf(),
            initial = initial.copyOf(),
            solution = solution.copyOf()
        )

        /**
         * Scans the board on every read and gives -1 if no cell holds 0.
         */
        val blankIndex: Int
            get() = board.indexOfFirst { it == 0 }
    }

    const val DIFFICULTY_EASY = 0
    const val DIFFICULTY_HARD = 1
    const val DIFFICULTY_HELL = 2
    val DIFFICULTY_LABELS = arrayOf("简单", "困难", "骨灰")

    /**
     * The game fields, "history" and "privacy_agreed" all live in this one file.
     */
    private const val PREFS = "oww_sliding_puzzle_preferences"
    private const val VERSION = 1

    fun config(difficulty: Int): Config {
        // Out-of-range values are clamped, so 7 becomes HELL and gives a 5×5 board with 260
        // shuffle steps.
        return when (difficulty.coerceIn(DIFFICULTY_EASY, DIFFICULTY_HELL)) {
            DIFFICULTY_EASY -> Config(3, 60)
            DIFFICULTY_HARD -> Config(4, 140)
            else -> Config(5, 260)
        }
    }

    fun isPrivacyAgreed(context: Context): Boolean {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean("privacy_agreed", false)
    }

    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("privacy_agreed", agreed)
            .apply()
    }

    fun formatDuration(seconds: Long): String {
        // For example, 125 seconds gives "2:05".
        return java.lang.String.format(java.util.Locale.US, "%d:%02d", seconds / 60L, seconds % 60L)
    }

    fun loadHistory(context: Context): List<String> {
        val value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("history", "").orEmpty()
        // A missing or empty value splits to a single blank string, which the filter drops, so an
        // empty list comes back.
        return value.split("\n").filter { it.isNotBlank() }
    }

    fun addHistory(context: Context, state: PuzzleState) {
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val level = DIFFICULTY_LABELS[state.difficulty.coerceIn(0, 2)]
        // Clamped to zero in case the clock reads earlier than startTime.
        val seconds = ((System.currentTimeMillis() - state.startTime) / 1000L).coerceAtLeast(0L)
        // Fields are separated by '|' and records by newlines, so a record stays on one line.
        val entry = "$level|${state.size}×${state.size}|${state.moves}|${formatDuration(seconds)}"
        val current = loadHistory(context)
        // Newest entry first, keeping at most 30 records
        val next = (listOf(entry) + current).take(30).joinToString("\n")
        preferences.edit().putString("history", next).apply()
    }

    fun createGame(context: Context, difficulty: Int): PuzzleState {
        val level = difficulty.coerceIn(DIFFICULTY_EASY, DIFFICULTY_HELL)
        val cfg = config(level)
        val size = cfg.size
        val cellCount = size * size
        // For size 3 this gives [1, 2, 3, 4, 5, 6, 7, 8, 0].
        val solved = IntArray(cellCount) { index ->
            if (index == cellCount - 1) 0 else index + 1
        }
        val start = solved.copyOf()
        // The seed mixes the current time with the level.
        val random = Random(System.currentTimeMillis() xor (level * 7919L))
        var blank = start.lastIndex
        var previous = -1
        // Random walk of the blank that avoids stepping straight back, so the board stays solvable
        repeat(cfg.shuffleMoves) {
            // Each cell on a board of side 3 or more has at least two neighbours, so excluding the
            // previous cell still leaves a choice.
            val options = legalMoves(size, blank).filter { it != previous }
            val choices = if (options.isEmpty()) legalMoves(size, blank) else options
            val target = choices[random.nextInt(choices.size)]
            // Each step slides a neighbouring tile into the blank, so the scramble is a series of
            // legal moves and can be undone.
            start[blank] = start[target]
            start[target] = 0
            previous = blank
            blank = target
        }
        // A walk can return to the solved layout, so one more slide makes sure the game never
        // starts already solved.
        if (isSolved(start, solved)) {
            val target = legalMoves(size, blank).first()
            start[blank] = start[target]
            start[target] = 0
        }
        // The clock starts when the game is built, and the new game is saved at once.
        return PuzzleState(
            size = size,
            board = start,
            initial = start.copyOf(),
            solution = solved,
            difficulty = level,
            startTime = System.currentTimeMillis(),
            moves = 0,
            isSolved = false
        ).also { saveGame(context, it) }
    }

    fun loadGame(context: Context): PuzzleState {
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val size = preferences.getInt("size", 0)
        val cellCount = size * size
        val board = decode(preferences.getString("board", "").orEmpty(), cellCount)
        val initial = decode(preferences.getString("initial", "").orEmpty(), cellCount)
        val solution = decode(preferences.getString("solution", "").orEmpty(), cellCount)
        // With nothing stored, size reads 0 and the check fails. Only board is checked as a
        // permutation; initial and solution are only checked for length.
        if (size !in 3..5 || board.size != cellCount || initial.size != cellCount ||
            solution.size != cellCount || !isPermutation(board, cellCount)
        ) {
            // This overwrites the stored fields with a new HARD game.
            return createGame(context, DIFFICULTY_HARD)
        }
        return PuzzleState(
            size = size,
            board = board,
            initial = initial,
            solution = solution,
            difficulty = preferences.getInt("difficulty", DIFFICULTY_HARD).coerceIn(0, 2),
            startTime = preferences.getLong("start_time", System.currentTimeMillis()),
            moves = preferences.getInt("moves", 0).coerceAtLeast(0),
            isSolved = preferences.getBoolean("solved", isSolved(board, solution))
        )
    }

    fun saveGame(context: Context, state: PuzzleState) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt("version", VERSION)
            .putInt("size", state.size)
            .putString("board", encode(state.board))
            .putString("initial", encode(state.initial))
            .putString("solution", encode(state.solution))
            .putInt("difficulty", state.difficulty)
            .putLong("start_time", state.startTime)
            .putInt("moves", state.moves)
            .putBoolean("solved", state.isSolved)
            .apply()
    }

    fun reset(state: PuzzleState) {
        // A copy is taken so that later moves do not change initial.
        state.board = state.initial.copyOf()
        state.moves = 0
        state.startTime = System.currentTimeMillis()
        state.isSolved = false
    }

    fun moveBlankBy(state: PuzzleState, dr: Int, dc: Int): Boolean {
        val blank = state.blankIndex
        // dr and dc move the blank, so the tile at the target cell slides the opposite way. On a
        // 3×3 board with the blank at 4, dr = -1 targets index 1.
        val row = blank / state.size + dr
        val col = blank % state.size + dc
        // Row and column are checked separately, so a step off the left or right edge fails
        // instead of wrapping to the next row.
        if (row !in 0 until state.size || col !in 0 until state.size) return false
        return moveAt(state, row * state.size + col)
    }

    fun moveAt(state: PuzzleState, index: Int): Boolean {
        // Once the board is solved, no move is taken.
        if (state.isSolved || index !in state.board.indices) return false
        val blank = state.blankIndex
        if (!isAdjacent(state.size, blank, index)) return false
        swap(state.board, blank, index)
        state.moves++
        state.isSolved = isSolved(state.board, state.solution)
        return true
    }

    /**
     * Moves the neighbouring tile whose distance from its home shrinks most when it slides into
     * the blank, so a tile already home is moved only when no neighbour gets closer. Ties keep the
     * first candidate in legalMoves order.
     */
    fun hint(state: PuzzleState): Boolean {
        if (state.isSolved) return false
        val blank = state.blankIndex
        // The score is the tile's distance from home after the slide minus its distance now. On a
        // 3×3 board with the blank at 4, tile 2 at index 7 is 2 from home at index 1 and would be
        // 1 away, so it scores -1.
        val best = legalMoves(state.size, blank)
            .minByOrNull { manhattan(state.size, state.board[it], blank) - manhattan(state.size, state.board[it], it) }
        // best is null only when legalMoves is empty.
        return best?.let { moveAt(state, it) } ?: false
    }

    /**
     * The order is up, down, left, right. hint's tie-break and createGame's final unsolving step
     * both depend on it.
     */
    fun legalMoves(size: Int, index: Int): List<Int> {
        val row = index / size
        val col = index % size
        return buildList {
            if (row > 0) add(index - size)
            if (row + 1 < size) add(index + size)
            if (col > 0) add(index - 1)
            if (col + 1 < size) add(index + 1)
        }
    }

    private fun isAdjacent(size: Int, left: Int, right: Int): Boolean {
        // Using row and column distance keeps cells across a row break apart. On 3×3, indices 2
        // and 3 score 1 + 2 = 3.
        return abs(left / size - right / size) + abs(left % size - right % size) == 1
    }

    private fun manhattan(size: Int, tile: Int, index: Int): Int {
        // The blank has no home and counts as 0.
        if (tile == 0) return 0
        val target = tile - 1
        return abs(index / size - target / size) + abs(index % size - target % size)
    }

    private fun isSolved(board: IntArray, solution: IntArray): Boolean {
        return board.contentEquals(solution)
    }

    private fun isPermutation(values: IntArray, count: Int): Boolean {
        val unique = values.toSet()
        // This needs count distinct values, all in 0 until count.
        return unique.size == count && values.all { it in 0 until count }
    }

    private fun swap(values: IntArray, left: Int, right: Int) {
        val value = values[left]
        values[left] = values[right]
        values[right] = value
    }

    private fun encode(values: IntArray): String = values.joinToString(",")

    // Returns an empty array when the stored value does not hold exactly `count` numbers
    private fun decode(value: String, count: Int): IntArray {
        // Pieces that do not parse are dropped, which changes the count and so yields the empty
        // array.
        val values = value.split(",").mapNotNull { it.toIntOrNull() }
        return if (values.size == count) values.toIntArray() else IntArray(0)
    }
}
