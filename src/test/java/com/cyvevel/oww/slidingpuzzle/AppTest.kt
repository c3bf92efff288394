/*
 * Drives the whole app under Robolectric through AppDriver: each test seeds saved state, launches
 * MainActivity past its protection check, clicks and drags shown views found by their text, and
 * asserts on shown texts, toasts, dialogs and the saved game. The game is read back through
 * SlidingPuzzleEngine.loadGame after each action, so the assertions cover both what the screen
 * shows and what was stored. Timer checks advance the main looper's clock with passSeconds instead
 * of waiting.
 */
package com.cyvevel.oww.slidingpuzzle

import android.graphics.Color
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.cyvevel.oww.slidingpuzzle.AppDriver.app
import com.cyvevel.oww.slidingpuzzle.AppDriver.click
import com.cyvevel.oww.slidingpuzzle.AppDriver.find
import com.cyvevel.oww.slidingpuzzle.AppDriver.texts
import com.cyvevel.oww.slidingpuzzle.components.SlidingPuzzleBoardView
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine
import com.cyvevel.oww.slidingpuzzle.nativeui.SlidingPuzzleNativeAppView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics mode lets tileColor draw the board into a real bitmap and read its pixels back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = ["com.cyvevel.oww.slidingpuzzle"])
class AppTest {
    /**
     * The green the tests expect on tiles of a solved board and of the answer board.
     */
    private val solvedColor = Color.rgb(0, 199, 119)
    /**
     * Loads from storage each time, so an assertion sees what the app saved, not what it holds in
     * memory.
     */
    private fun game() = SlidingPuzzleEngine.loadGame(app)
    /**
     * An exact measure spec, for laying out a board view outside any activity.
     */
    private fun exactly(size: Int) = android.view.View.MeasureSpec.makeMeasureSpec(size, android.view.View.MeasureSpec.EXACTLY)
    /**
     * Shown texts of the activity's whole window, for tests that hold only the controller.
     */
    private fun texts(controller: org.robolectric.android.controller.ActivityController<MainActivity>) = texts(controller.get().window.decorView)

    @Test
    fun launchShowsLoadingViewUntilTheCheckHandsOverThenTheFirstRunPrivacyScreen() {
        val activity = AppDriver.launch().get()
        // Before the hand-over only the loading view's single title is shown and no puzzle view
        // exists yet.
        assertEquals(listOf("Nova数字华容道"), texts(activity.window.decorView))
        assertTrue(AppDriver.views(activity.window.decorView).none { it is SlidingPuzzleNativeAppView })
        // With no agreement stored, the first screen after the hand-over is the privacy screen
        // with both its buttons.
        AppDriver.unlock(activity)
        assertTrue(texts(activity.window.decorView).containsAll(listOf("隐私说明", "同意并开始游戏", "拒绝并退出")))
    }

    @Test
    fun firstRunAgreementEnablesStartStoresItAndLaterLaunchesStartAtHome() {
        val root = AppDriver.start(agreed = false).get().window.decorView
        val confirm = find(root, "同意并开始游戏")
        val box = find(root, "已阅读并同意用户协议与隐私政策") as CheckBox
        // Until the box is checked the confirm button is disabled and drawn at 0.4 alpha; checking
        // restores alpha 1, and unchecking disables it again.
        assertFalse(confirm.isEnabled); assertEquals(0.4f, confirm.alpha)
        box.performClick(); assertTrue(confirm.isEnabled); assertEquals(1f, confirm.alpha)
        box.performClick(); assertFalse(confirm.isEnabled)
        // The third click checks the box again, so confirming stores the agreement and opens home.
        box.performClick(); click(root, "同意并开始游戏")
        assertTrue(SlidingPuzzleEngine.isPrivacyAgreed(app))
        assertTrue("继续游戏" in texts(root))
        // A fresh launch that seeds no agreement still lands on home, so the agreement was stored.
        assertTrue("继续游戏" in texts(AppDriver.start(agreed = false)))
    }

    @Test
    fun refusingOrBackOnTheUnagreedPrivacyScreenFinishes() {
        // Both refusing and Back on the unagreed privacy screen finish the activity rather than
        // leading home.
        val refused = AppDriver.start(agreed = false).get()
        click(refused.window.decorView, "拒绝并退出")
        assertTrue(refused.isFinishing)
        val back = AppDriver.start(agreed = false).get()
        back.onBackPressed()
        assertTrue(back.isFinishing)
    }

    @Test
    fun homeShowsItsRowsAndEachButtonOpensItsScreen() {
        val root = AppDriver.start().get().window.decorView
        assertTrue(AppDriver.views(root).any { it is ImageView && it.isShown })
        assertTrue(texts(root).containsAll(listOf("Nova数字华容道", "开发者：示例作者\nQQ交流群 123456789")))
        // The continue button's row holds exactly three buttons.
        assertEquals(3, (find(root, "继续游戏").parent as android.view.ViewGroup).childCount)
        // Each home button is paired with a text only its screen shows; after each check the back
        // button returns home so the next button can be found.
        mapOf("继续游戏" to "提示", "难度选择" to "选择游戏难度", "历史记录" to "最近完成的 30 局",
            "完整答案" to "困难 · 有序终局仅供对照", "游戏说明" to "Nova数字华容道 · 经典规则",
            "隐私说明" to "返回首页").forEach { (button, shown) ->
            click(root, button)
            assertTrue(button, shown in texts(root))
            click(root, "返回")
        }
        click(root, "游戏说明")
        val left = AppDriver.views(root).first { it is ScrollView && it.isShown }
        click(root, "返回")
        val shown = AppDriver.views(root).first { it is ScrollView && it.isShown }
        // Both scroll views get a 0.5 scale; after the relayout only the hidden rules view keeps
        // it, while the shown one is refit to full size.
        left.scaleX = 0.5f; shown.scaleX = 0.5f; root.requestLayout(); AppDriver.idle()
        assertEquals(listOf(0.5f, 1f), listOf(left.scaleX, shown.scaleX))
        // A leftward drag of 150 px on home opens the game screen, whose texts include the hint
        // button.
        AppDriver.swipe(root, 250f, 300f, 100f, 305f)
        assertTrue("提示" in texts(root))
    }

    @Test
    fun tapsAndSwipesMoveTilesAndTheSolvedBoardIsRecordedOnce() {
        // The blank is at index 4 with tile 5 below it at index 7, and tile 8 at index 8 beside
        // that cell.
        AppDriver.saveGame(intArrayOf(1, 2, 3, 4, 0, 6, 7, 5, 8))
        val root = AppDriver.start().get().window.decorView
        click(root, "继续游戏")
        assertTrue(texts(root).containsAll(listOf("简单", "0:00", "0 步")))
        AppDriver.passSeconds(65)
        // Index 1 of the shown texts is the timer and index 2 the move count; 65 seconds read as
        // 1:05.
        assertEquals("1:05", texts(root)[1])
        // Index 0 is not next to the blank at index 4, so the tap counts no move.
        AppDriver.tap(root, 0, 3)
        assertEquals(0, game().moves)
        // Tile 5 slides up into the blank, leaving the nearly solved board with the blank at index
        // 7.
        AppDriver.tap(root, 7, 3)
        assertEquals(1, game().moves); assertEquals("1 步", texts(root)[2])
        // Dragging tile 8 left from index 8 into the blank solves the board.
        AppDriver.cell(root, 8, 3).let { (x, y) -> AppDriver.swipe(root, x, y, x - 100f, y) }
        assertTrue(game().isSolved)
        assertEquals("恭喜通关", ShadowToast.getTextOfLatestToast())
        assertEquals(solvedColor, AppDriver.tileColor(AppDriver.board(root), 0, 3))
        // A hint on a solved board only toasts, so there are two toasts in all, and the win was
        // added to history exactly once.
        click(root, "提示")
        assertEquals("当前棋盘已完成", ShadowToast.getTextOfLatestToast())
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(1, SlidingPuzzleEngine.loadHistory(app).size)
    }

    @Test
    fun aBoardLaidOutBeforeItsGameArrivesTapsTheCellsOfThatGame() {
        // Laid out at 300 px before any state arrives, so the cell size must come from the 3×3
        // state given afterwards.
        val board = SlidingPuzzleBoardView(app).apply { measure(exactly(300), exactly(300)); layout(0, 0, 300, 300) }
        board.updateState(SlidingPuzzleEngine.PuzzleState(3, AppDriver.nearlySolved, AppDriver.nearlySolved, AppDriver.nearlySolved, 0, 0L, 0, false))
        var tapped = -1
        board.onTileTap = { tapped = it }
        // A still touch at (250, 250) falls in row 2, column 2 of 100 px cells, which is index 8.
        AppDriver.swipe(board, 250f, 250f, 250f, 250f)
        assertEquals(8, tapped)
    }

    @Test
    fun timerShowsMinutesThenWholeHoursThenWholeDaysAndNeverNegative() {
        // The start lies a minute ahead, so the timer must read 0:00, not a negative time.
        AppDriver.saveGame(AppDriver.nearlySolved, secondsAgo = -60L)
        val controller = AppDriver.start()
        val root = controller.get().window.decorView
        click(root, "继续游戏")
        assertEquals("0:00", texts(root)[1])
        // Elapsed time counts from that later start: 185 s gives 125 s (2:05), 7360 s in all gives
        // 7300 s (2h), and 90060 s gives 90000 s (1d).
        listOf(185L to "2:05", 7175L to "2h", 82700L to "1d").forEach { (seconds, shown) ->
            controller.pause(); AppDriver.passSeconds(seconds); controller.resume(); AppDriver.idle()
            assertEquals(shown, texts(root)[1])
        }
    }

    @Test
    fun hintMovesOneTileAndCountsAMove() {
        AppDriver.saveGame(AppDriver.nearlySolved)
        val root = AppDriver.start().get().window.decorView
        click(root, "继续游戏")
        click(root, "提示")
        assertEquals("1 步", texts(root)[2])
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8, 0), game().board.toList())
    }

    @Test
    fun newGameAndResetAskFirstAndTheTimerStopsWhileAsking() {
        val root = AppDriver.start().get().window.decorView
        click(root, "继续游戏")
        val first = game()
        // Taps the first legal move next to the 4×4 blank, so the reset has one move to undo.
        AppDriver.tap(root, SlidingPuzzleEngine.legalMoves(4, first.blankIndex)[0], 4)
        click(root, "重置")
        val dialog = ShadowDialog.getLatestDialog()
        // While the reset dialog is up the timer text stays at 0:00; after cancelling it reads
        // 0:05 and the move is kept.
        AppDriver.passSeconds(5)
        assertEquals("0:00", texts(root)[1])
        click(dialog.window!!.decorView, "取消")
        assertFalse(dialog.isShowing)
        assertEquals("0:05", texts(root)[1])
        assertEquals(1, game().moves)
        click(root, "重置")
        // Confirming returns to the same initial board with no moves and a timer counting from
        // zero.
        click(ShadowDialog.getLatestDialog().window!!.decorView, "重开")
        assertEquals(0, game().moves)
        assertTrue(first.initial.contentEquals(game().board))
        AppDriver.passSeconds(3)
        assertEquals("0:03", texts(root)[1])
        click(root, "新局")
        // New game asks with a dialog of the same buttons, and confirming deals a different
        // initial board.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("新局", "取消", "重开")))
        click(ShadowDialog.getLatestDialog().window!!.decorView, "重开")
        assertFalse(first.initial.contentEquals(game().initial))
        assertEquals("0 步", texts(root)[2])
    }

    @Test
    fun difficultyChoiceAsksThenStartsThatSizeAndBackGoesHome() {
        val root = AppDriver.start().get().window.decorView
        click(root, "难度选择")
        // The option of the current 4×4 hard game starts selected.
        assertTrue(find(root, "困难 · 4×4 · 140 步打乱").isSelected)
        click(root, "简单 · 3×3 · 60 步打乱")
        // Picking easy changes nothing until the switch dialog is confirmed.
        assertEquals(4, game().size)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue("切换难度" in texts(dialog))
        click(dialog, "重开")
        assertEquals(3, game().size); assertEquals(0, game().difficulty)
        assertTrue(find(root, "简单 · 3×3 · 60 步打乱").isSelected)
        assertFalse(find(root, "困难 · 4×4 · 140 步打乱").isSelected)
        click(root, "返回")
        assertTrue("继续游戏" in texts(root))
    }

    @Test
    fun historyShowsTheEmptyStateThenWinsNewestFirst() {
        val root = AppDriver.start().get().window.decorView
        click(root, "历史记录")
        assertTrue(texts(root).any { it.startsWith("还没有完成记录") })
        click(root, "返回")
        // A difficulty-2 game goes into history directly, then a 4-move game is won with one more
        // tap, making 5 moves.
        SlidingPuzzleEngine.addHistory(app, SlidingPuzzleEngine.createGame(app, 2))
        AppDriver.saveGame(AppDriver.nearlySolved, moves = 4)
        val again = AppDriver.start().get().window.decorView
        click(again, "继续游戏")
        AppDriver.tap(again, 8, 3)
        click(again, "返回")
        click(again, "历史记录")
        val rows = texts(again)
        // The rows after the heading run newest first: the easy 5-move win, its detail line, then
        // the 5×5 entry.
        assertEquals(listOf("简单 · 3×3", "已完成 · 5 步 · 用时 0:00", "骨灰 · 5×5"), rows.subList(rows.indexOf("完成记录") + 1, rows.indexOf("完成记录") + 4))
    }

    @Test
    fun answerShowsTheSolvedBoardAndLeavesTheGameAlone() {
        AppDriver.saveGame(intArrayOf(1, 2, 3, 4, 5, 6, 0, 7, 8), difficulty = 0, moves = 3)
        val root = AppDriver.start().get().window.decorView
        click(root, "完整答案")
        val board = AppDriver.board(root)
        // Tile 7 is out of place in the saved game, yet the answer board shows index 6 in the
        // solved green and index 8 as the dark blank.
        assertEquals(solvedColor, AppDriver.tileColor(board, 6, 3))
        assertEquals(Color.rgb(9, 10, 12), AppDriver.tileColor(board, 8, 3))
        // Leaving the answer screen keeps the saved board and its 3 moves.
        click(root, "返回首页")
        assertTrue(game().board.contentEquals(intArrayOf(1, 2, 3, 4, 5, 6, 0, 7, 8)))
        assertEquals(3, game().moves)
    }

    @Test
    fun rulesShowTheirSectionsAndGoHome() {
        val root = AppDriver.start().get().window.decorView
        click(root, "游戏说明")
        assertTrue(texts(root).containsAll(listOf("基本操作", "通关条件", "难度与进度")))
        click(root, "返回首页")
        assertTrue("继续游戏" in texts(root))
    }

    @Test
    fun everyBackGoesToThePreviousScreenAndFinishesAtHome() {
        AppDriver.saveGame(AppDriver.nearlySolved)
        val activity = AppDriver.start().get()
        val root = activity.window.decorView
        // Back from rules, the return button from history and a rightward edge drag from privacy
        // each lead home.
        click(root, "游戏说明"); activity.onBackPressed(); AppDriver.idle()
        assertTrue("继续游戏" in texts(root))
        click(root, "历史记录"); click(root, "返回")
        assertTrue("继续游戏" in texts(root))
        click(root, "隐私说明"); AppDriver.swipe(root, 5f, 200f, 150f, 205f)
        assertTrue("继续游戏" in texts(root))
        click(root, "继续游戏")
        // A rightward drag from the left tenth of cell 6 starts on the board, so it slides tile 7
        // into the blank at index 7 and counts one move instead of going back.
        AppDriver.cell(root, 6, 3, dx = 0.1f).let { (x, y) -> AppDriver.swipe(root, x, y, x + 150f, y) }
        assertTrue("提示" in texts(root))
        assertEquals(1, game().moves)
        // The same drag started at x = 3, outside the board, goes home.
        AppDriver.swipe(root, 3f, 200f, 150f, 205f)
        assertTrue("继续游戏" in texts(root))
        // Back on home finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theGameSurvivesRecreationAndCorruptSavesStartAFreshHardGame() {
        AppDriver.saveGame(intArrayOf(1, 2, 3, 4, 5, 6, 0, 7, 8), moves = 7)
        val controller = AppDriver.start()
        // A recreated activity needs the hand-over again before its views appear.
        controller.recreate(); AppDriver.unlock(controller.get())
        val root = controller.get().window.decorView
        click(root, "继续游戏")
        assertTrue(texts(root).containsAll(listOf("简单", "7 步")))
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 0, 7, 8), game().board.toList())
        // While paused the timer text does not move; on resume it shows the 5 seconds that passed.
        controller.pause(); AppDriver.passSeconds(5)
        assertEquals("0:00", texts(root)[1])
        controller.resume(); AppDriver.idle()
        assertEquals("0:05", texts(root)[1])
        // A board entry that is not a number makes loadGame deal a new 4×4 game with no moves.
        app.getSharedPreferences("oww_sliding_puzzle_preferences", 0).edit().putString("board", "1,2,x").commit()
        assertEquals(4, game().size); assertEquals(0, game().moves)
    }

    @Test
    fun continueOnAFinishedGameStartsANewOneOfTheSameDifficulty() {
        // A board saved in solved order counts as finished, so continue deals a new unsolved 3×3
        // game of the same difficulty.
        AppDriver.saveGame(intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 0), difficulty = 0, moves = 9)
        val root = AppDriver.start().get().window.decorView
        click(root, "继续游戏")
        assertEquals(3, game().size); assertEquals(0, game().moves); assertFalse(game().isSolved)
        assertNotEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8, 0), game().board.toList())
    }
}
