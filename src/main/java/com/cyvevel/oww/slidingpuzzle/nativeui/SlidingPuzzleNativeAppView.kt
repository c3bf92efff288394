/*
 * Hosts a sliding-puzzle app in one view, swapping full-screen pages (privacy, home, game,
 * difficulty, answer, history, rules) inside a single content frame. Each page is built fresh by
 * show(), which pushes the page being left onto a back stack, stops the one-second timer, drops
 * references to the old game widgets and starts the timer again only for the game page. Game state
 * is kept in gameState and changed through SlidingPuzzleEngine; every accepted move goes through
 * afterMove, which saves the state and records a solved game to history once. Restart and reset
 * actions are routed through a confirmation dialog that pauses the timer while it is open.
 */
package com.cyvevel.oww.slidingpuzzle.nativeui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextClock
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.cyvevel.oww.slidingpuzzle.R
import com.cyvevel.oww.slidingpuzzle.components.SlidingPuzzleBoardView
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine
import com.cyvevel.oww.slidingpuzzle.game.SlidingPuzzleEngine.PuzzleState
import ui.dialog.DialogBody
import ui.dialog.ChoiceDialogView
import ui.dialog.GameLayoutView
import ui.dialog.EnableOnCheck
import ui.dialog.ViewUtils
import s2.SwipeBackContainer
import java.util.ArrayDeque
import java.util.Locale

/**
 * A SwipeBackContainer that the host activity forwards pause, resume, back and teardown calls to;
 * until privacy is agreed it opens on the privacy page with no game loaded.
 */
class SlidingPuzzleNativeAppView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeBackContainer(context, attrs) {
    /**
     * Main-thread handler that drives timerTick; show(), onHostPause() and dispose() remove its
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Cached once so that every dp conversion in this view uses the same scale.
     */
    private val density = resources.displayMetrics.density
    /**
     * Holds exactly one page at a time; show() clears it and adds the newly built page.
     */
    private val content = FrameLayout(context)
    /**
     * Back stack of screens left through show(saveHistory = true); handleBack() pops from the end.
     */
    private val navigation = ArrayDeque<NativeScreen>()
    private var privacyAgreed = SlidingPuzzleEngine.isPrivacyAgreed(context)
    /**
     * Without agreement the first page is PRIVACY, and gameState stays null until acceptPrivacy()
     * or buildHome() loads it.
     */
    private var screen = if (privacyAgreed) NativeScreen.HOME else NativeScreen.PRIVACY
    private var gameState = if (privacyAgreed) SlidingPuzzleEngine.loadGame(context) else null
    private var selectedIndex = -1
    /**
     * Starts true when a loaded game is already solved, so that afterMove() does not add that game
     * to history a second time.
     */
    private var historyRecorded = gameState?.isSolved == true
    /**
     * Set only while the game page is shown; show() nulls these so that callbacks never update
     * widgets from a page that has been removed.
     */
    private var boardView: SlidingPuzzleBoardView? = null
    private var timerView: TextView? = null
    private var movesView: TextView? = null
    /**
     * Touch-down position and intercept flag shared between onInterceptTouchEvent and onTouchEvent
     * for the home-screen swipe.
     */
    private var downX = 0f
    private var downY = 0f
    private var swipeGesture = false

    /**
     * Refreshes the elapsed-time label, then re-posts itself one second later. The chain ends as
     * soon as there is no state, no timer label or the screen is no longer GAME.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            val state = gameState ?: return
            val view = timerView ?: return
            if (screen != NativeScreen.GAME) return
            view.text = elapsed(state.startTime)
            handler.postDelayed(this, 1_000L)
        }
    }

    /**
     * Builds the first page without pushing to the back stack; childCount is still 0 here, so
     * show() cannot skip the build.
     */
    init {
        setBackgroundColor(BACKGROUND)
        isFocusable = true
        addView(content, FrameLayout.LayoutParams(-1, -1))
        show(screen, saveHistory = false, replace = false)
    }
    /**
     * Wraps each action so that any label in DESTRUCTIVE_ACTIONS (such as new game or reset on the
     * game page) first opens the requestReset confirmation; every other label runs at once.
     */
    private fun actionRow(vararg items: Pair<String, () -> Unit>): View {
        val ctx = context
        val wrappedItems = items.map { item ->
            val label = item.first
            val action = item.second
            // Destructive actions ask for confirmation before running
            Pair<String, () -> Unit>(label, { if (label in DESTRUCTIVE_ACTIONS) requestReset(label, action) else action() })
        }.toTypedArray()
        return ViewUtils.actionRow(ctx, *wrappedItems)
    }

    /**
     * Common end of every accepted move or hint. On the first solve it appends history, sets the
     * flag and shows a toast, then saves and redraws. For example, after a reset has cleared the
     * flag, a later solve is recorded again.
     */
    private fun afterMove(state: PuzzleState) {
        if (state.isSolved && !historyRecorded) {
            SlidingPuzzleEngine.addHistory(context, state)
            historyRecorded = true
            Toast.makeText(context, "恭喜通关", Toast.LENGTH_SHORT).show()
        }
        // Saved on every move, solved or not, so the saved game matches the board shown.
        SlidingPuzzleEngine.saveGame(context, state)
        movesView?.text = "${state.moves} 步"
        boardView?.updateState(state, selectedIndex)
    }

    /**
     * Muted, start-aligned paragraph text shared by the rules, privacy, answer and history pages.
     */
    private fun body(text: String) = TextView(context).apply {
        this.text = text; textSize = 11.5f; setTextColor(MUTED); gravity = Gravity.START
        setLineSpacing(dp(2).toFloat(), 1.05f)
        setPadding(dp(4), dp(3), dp(4), dp(3))
    }

    /**
     * Shows the solved board for the current difficulty. It draws a copy of the state with board
     * replaced by a clone of solution, so the live game and its saved progress are never touched.
     */
    private fun buildAnswer(): View {
        val page = scrollPage()
        val column = page.second
        // Reachable only from home, where buildHome has already made gameState non-null.
        val state = requireNotNull(gameState)
        column.addView(title("完整答案"))
        column.addView(subtitle("${difficultyLabel(state.difficulty)} · 有序终局仅供对照"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 8))
        val solutionBoard = SlidingPuzzleBoardView(context).apply {
            updateState(
                state.copyState().apply {
                    board = solution.clone()
                    isSolved = true
                },
                -1,
                false
            )
        }
        column.addView(solutionBoard, itemParams(width = 212, height = 212, bottom = 6))
        column.addView(body("答案不会写入当前进度。返回后仍可继续完成当前棋盘。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 10))
        column.addView(button("返回首页", false, TEXT) { handleBack() }, itemParams(width = -1, height = 34, bottom = 8))
        return withClock(page.first)
    }

    /**
     * Title, subtitle and three difficulty buttons (indexes 0 to 2, matching labels and colors)
     * wrapped in a DialogBody. The button for the current difficulty is marked selected.
     */
    private fun buildDifficulty(): View {
        val ctx: Context = context
        val layout = LinearLayout(ctx)
        layout.orientation = LinearLayout.VERTICAL
        val titleView: TextView = title("选择游戏难度")
        titleView.maxLines = 1
        titleView.includeFontPadding = false
        // Auto-size lets the single-line title shrink from 14 to 8 sp instead of wrapping in its
        // weighted row.
        titleView.setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, 2)
        layout.addView(titleView, LinearLayout.LayoutParams(-1, 0, 1.0f))
        val subView: TextView = subtitle("切换难度将重新开局")
        subView.maxLines = 1
        subView.includeFontPadding = false
        subView.setAutoSizeTextTypeUniformWithConfiguration(6, 8, 1, 2)
        layout.addView(subView, LinearLayout.LayoutParams(-1, 0, 1.0f))
        val selected: Int? = gameState?.difficulty
        val labels = arrayOf("简单 · 3×3 · 60 步打乱", "困难 · 4×4 · 140 步打乱", "骨灰 · 5×5 · 260 步打乱")
        val colors = intArrayOf(BLUE, CYAN, ORANGE)
        // Clicks reach buildDifficultyTap only through button(), which on this screen asks for
        // confirmation first because these labels neither contain the back label nor start with
        // the reset label.
        val buttons: List<TextView> = (0..2).map { difficulty ->
            val isSelected = selected != null && selected == difficulty
            val button: TextView = button(labels[difficulty], isSelected, colors[difficulty]) { buildDifficultyTap(difficulty) }
            button.maxLines = 1
            button.includeFontPadding = false
            button.setPadding(dp(4), 0, dp(4), 0)
            button.setAutoSizeTextTypeUniformWithConfiguration(6, 10, 1, 2)
            button.isSelected = selected != null && selected == difficulty
            button
        }
        return withClock(DialogBody(context, layout, ArrayList(buttons)))
    }

    /**
     * Starts the new game, then clears the back stack and rebuilds this page with replace = true.
     * The replace flag gets past show()'s same-screen guard so the highlight moves to the new
     * difficulty, and back then leads to HOME.
     */
    private fun buildDifficultyTap(difficulty: Int): Unit {
        startNewGame(difficulty)
        navigation.clear()
        show(NativeScreen.DIFFICULTY, saveHistory = false, replace = true)
    }

    /**
     * Three labels (difficulty, timer, moves) across the top, the board and a control row placed
     * by GameLayoutView. The timer and moves labels are kept in fields so that timerTick and
     * afterMove can update them in place.
     */
    private fun buildGame(): View {
        val state = requireNotNull(gameState)
        val page = FrameLayout(context)
        val top = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(meta(difficultyLabel(state.difficulty), BLUE_LIGHT), LinearLayout.LayoutParams(0, dp(26), 1f))
            val timer = meta(elapsed(state.startTime), TEXT).also { timerView = it }
            addView(timer, LinearLayout.LayoutParams(0, dp(26), 1f).apply { gravity = Gravity.CENTER })
            val moves = meta("${state.moves} 步", MUTED).also { movesView = it }
            addView(moves, LinearLayout.LayoutParams(0, dp(26), 1f).apply { gravity = Gravity.RIGHT })
        }
        val board = SlidingPuzzleBoardView(context)
        boardView = board
        // A tap records the selected tile before trying the move, so the board is redrawn with the
        // selection even when the move is refused.
        board.onTileTap = { index ->
            selectedIndex = index
            moveAt(index)
        }
        board.onSwipe = { rowDelta, columnDelta -> moveBlank(rowDelta, columnDelta) }
        board.updateState(state, selectedIndex)
        // New game and reset are listed in DESTRUCTIVE_ACTIONS and are confirmed first. New game
        // rebuilds this same page with replace = true so that the fresh state is shown.
        val controls = actionRow(
            "提示" to { giveHint() },
            "新局" to { startNewGame(state.difficulty); show(NativeScreen.GAME, saveHistory = false, replace = true) },
            "重置" to { resetGame() },
            "返回" to { handleBack() }
        )
        page.addView(GameLayoutView(context, top, board, controls), FrameLayout.LayoutParams(-1, -1))
        return page
    }

    /**
     * Lists the stored history strings, or an empty-state note when there are none.
     */
    private fun buildHistory(): View {
        val page = scrollPage()
        val column = page.second
        column.addView(title("历史记录"))
        column.addView(subtitle("最近完成的 30 局"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 10))
        val history = SlidingPuzzleEngine.loadHistory(context)
        if (history.isEmpty()) column.addView(body("还没有完成记录。通关一局后，难度、步数和用时会显示在这里。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, top = 12, bottom = 14))
        else {
            column.addView(sectionTitle("完成记录"))
            history.forEach { row ->
                val parts = row.split("|")
                val difficulty = parts.getOrNull(0) ?: "困难"
                val date = parts.getOrNull(1).orEmpty()
                val moves = parts.getOrNull(2) ?: "0"
                val duration = parts.getOrNull(3) ?: "0:00"
                // The row is display only; its click action does nothing.
                column.addView(commandRow(R.drawable.ic_history, "$difficulty · $date", "已完成 · $moves 步 · 用时 $duration", ORANGE) { })
            }
        }
        column.addView(button("返回首页", false, TEXT) { handleBack() }, itemParams(width = -1, height = 34, top = 8, bottom = 8))
        return withClock(page.first)
    }

    /**
     * Loads the saved game here if none is held yet, for example after a fresh start, so continue
     * and answer always have a state.
     */
    private fun buildHome(): View {
        val state = gameState ?: SlidingPuzzleEngine.loadGame(context).also { gameState = it }
        val page = scrollPage()
        val column = page.second
        column.addView(ImageView(context).apply {
            setImageResource(R.drawable.ic_app)
            imageTintList = ColorStateList.valueOf(0xFF1677FF.toInt())
            scaleType = ImageView.ScaleType.FIT_CENTER
            val padding = ViewUtils.dp(context, 5); setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = ViewUtils.dp(context, 8).toFloat()
            }
        }, itemParams(width = 40, height = 40))
        column.addView(title("Nova数字华容道"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, top = 2))
        column.addView(TextView(context).apply {
            text = "开发者：示例作者\nQQ交流群 123456789"
            textSize = 10f; setTextColor(MUTED); gravity = Gravity.CENTER
            setPadding(0, ViewUtils.dp(context, 4), 0, ViewUtils.dp(context, 8))
        }, itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT))
        // None of these labels are in DESTRUCTIVE_ACTIONS, so they run at once and push HOME onto
        // the back stack.
        column.addView(actionRow(
            "继续游戏" to { continueGame(state) },
            "难度选择" to { show(NativeScreen.DIFFICULTY) },
            "历史记录" to { show(NativeScreen.HISTORY) }
        ), itemParams(width = -1, height = 36, bottom = 6))
        column.addView(actionRow(
            "完整答案" to { show(NativeScreen.ANSWER) },
            "游戏说明" to { show(NativeScreen.RULES) },
            "隐私说明" to { show(NativeScreen.PRIVACY) }
        ), itemParams(width = -1, height = 36, bottom = 6))
        return withClock(page.first)
    }

    /**
     * A solved game cannot be continued, so a new one at the same difficulty is created before the
     * game page opens.
     */
    private fun continueGame(state: PuzzleState) {
        if (state.isSolved) startNewGame(state.difficulty)
        show(NativeScreen.GAME)
    }

    /**
     * Maps each screen to its page builder; show() is the only caller.
     */
    private fun buildPage(target: NativeScreen): View = when (target) {
        NativeScreen.HOME -> buildHome(); NativeScreen.GAME -> buildGame(); NativeScreen.DIFFICULTY -> buildDifficulty(); NativeScreen.ANSWER -> buildAnswer(); NativeScreen.HISTORY -> buildHistory(); NativeScreen.RULES -> buildRules(); NativeScreen.PRIVACY -> buildPrivacy() }

    /**
     * Shown both at first launch and from home. Agreement, exit and checkbox controls appear only
     * while privacy has not been agreed; once agreed, a back button takes their place.
     */
    private fun buildPrivacy(): View {
        val page = scrollPage()
        val column = page.second
        column.addView(iconTile(R.drawable.ic_settings, 42), itemParams(width = 42, height = 42, bottom = 2))
        column.addView(title("隐私说明"))
        column.addView(subtitle("Nova数字华容道 · 离线运行"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 12))
        column.addView(sectionTitle("数据存储"))
        column.addView(body("棋盘、当前进度、步数和历史记录只保存在本机应用私有空间，不上传题目、操作记录或设备文件。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 10))
        column.addView(sectionTitle("权限与网络"))
        column.addView(body("应用不申请存储、定位、通讯录等敏感权限，也不需要登录或网络连接。卸载应用即可清除本地数据。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 12))
        if (!privacyAgreed) {
            val confirm = button("同意并开始游戏", true, BLUE) { acceptPrivacy() }
            val agreement = TextView(context).apply {
                text = "用户协议\n本应用由示例作者开发，仅供个人休闲使用。全部功能离线运行，无账号、广告、内购、云控或更新请求。请合理安排使用时间。\n\n隐私政策\n仅在本机保存游戏进度与设置，不采集或上传个人信息。卸载可清除本机数据。\n\nQQ交流群 123456789"
                textSize = 11.5f; setTextColor(MUTED); setPadding(ViewUtils.dp(context, 4), ViewUtils.dp(context, 8), ViewUtils.dp(context, 4), ViewUtils.dp(context, 8))
            }
            column.addView(agreement, LinearLayout.LayoutParams(-1, -2))
            // The confirm button stays disabled until the agreement box is checked
            confirm.isEnabled = false; confirm.alpha = 0.4f
            column.addView(CheckBox(context).apply {
                text = "已阅读并同意用户协议与隐私政策"
                textSize = 11f; setTextColor(Color.WHITE); buttonTintList = ColorStateList.valueOf(0xFF83B9FF.toInt()); isChecked = false
                // The listener receives the confirm button, which starts out disabled at 0.4 alpha
                // just above.
                setOnCheckedChangeListener(EnableOnCheck(confirm))
            }, LinearLayout.LayoutParams(-1, -2))
            column.addView(confirm, itemParams(width = -1, height = 34, bottom = 6))
            column.addView(button("拒绝并退出", false, TEXT) { exitApp() }, itemParams(width = -1, height = 34, bottom = 8))
        } else column.addView(button("返回首页", false, TEXT) { handleBack() }, itemParams(width = -1, height = 34, bottom = 8))
        return withClock(page.first)
    }

    /**
     * Saves the agreement, loads the game and clears the back stack so that back cannot return to
     * the agreement page. Then it shows HOME without pushing PRIVACY.
     */
    private fun acceptPrivacy() {
        SlidingPuzzleEngine.setPrivacyAgreed(context, true)
        privacyAgreed = true
        gameState = SlidingPuzzleEngine.loadGame(context)
        navigation.clear()
        show(NativeScreen.HOME, saveHistory = false)
    }

    /**
     * Does nothing when the context is not an Activity.
     */
    private fun exitApp() {
        (context as? Activity)?.finish()
    }

    private fun buildRules(): View {
        val page = scrollPage()
        val column = page.second
        column.addView(iconTile(R.drawable.ic_document, 42), itemParams(width = 42, height = 42, bottom = 2))
        column.addView(title("游戏说明"))
        column.addView(subtitle("Nova数字华容道 · 经典规则"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 12))
        column.addView(sectionTitle("基本操作"))
        column.addView(body("点击空格旁边的数字即可移动；也可以在棋盘上向数字要移动的方向滑动。一次只能移动一个数字。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 10))
        column.addView(sectionTitle("通关条件"))
        column.addView(body("将数字按从小到大的顺序排列，最后一个格子留空即可通关。提示会自动移动一步，计入步数。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 10))
        column.addView(sectionTitle("难度与进度"))
        column.addView(body("简单为 3×3，困难为 4×4，骨灰为 5×5。棋盘、计时、步数和历史记录自动保存在本机。"), itemParams(width = -1, height = LinearLayout.LayoutParams.WRAP_CONTENT, bottom = 12))
        column.addView(button("返回首页", false, TEXT) { handleBack() }, itemParams(width = -1, height = 34, bottom = 8))
        return withClock(page.first)
    }
    /**
     * Shared text button. Labels containing the back text get the back background; the rest get a
     * white ripple over a rounded blue (primary) or card-colored shape. Non-primary buttons use
     * the given color for their text.
     */
    private fun button(text: String, primary: Boolean, color: Int, action: () -> Unit) =
        TextView(context).apply {
            this.text = text; textSize = 12.5f; gravity = Gravity.CENTER; setTextColor(if (primary) TEXT else color); setTypeface(Typeface.DEFAULT, Typeface.BOLD)
            background = if (text.contains("返回")) ViewUtils.backButtonBackground(context) else RippleDrawable(ColorStateList.valueOf(Color.WHITE), rounded(if (primary) BLUE else CARD, 20f), null)
            isClickable = true; isFocusable = true; contentDescription = text
            // The check reads screen at click time, so only buttons clicked while DIFFICULTY is
            // showing are confirmed.
            setOnClickListener {
                // On the difficulty screen any non-back choice restarts the game, so confirm first
                if (screen == NativeScreen.DIFFICULTY && !text.contains("返回") && !text.startsWith("复位")) requestReset("切换难度", action) else action()
            }
        }

    /**
     * A 46 dp card row with an icon tile and a title plus up to two detail lines. Passing MUTED as
     * the tint dims the whole row to 0.8 alpha.
     */
    private fun commandRow(icon: Int, title: String, detail: String, tint: Int, action: () -> Unit): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = RippleDrawable(ColorStateList.valueOf(Color.WHITE), rounded(CARD, 4f), null)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            isClickable = true
            isFocusable = true
            contentDescription = title
            setOnClickListener { action() }
        }
        val icon = iconTile(icon, 30)
        val iconParams = LinearLayout.LayoutParams(dp(30), dp(30))
        row.alpha = if (tint == MUTED) 0.8f else 1f
        row.addView(icon, iconParams)
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(TextView(context).apply { text = title; textSize = 11.5f; setTextColor(TEXT); setTypeface(Typeface.DEFAULT, Typeface.BOLD); maxLines = 1; ellipsize = TextUtils.TruncateAt.END })
        texts.addView(TextView(context).apply { text = detail; textSize = 9.5f; setTextColor(MUTED); includeFontPadding = false; maxLines = 2 })
        row.addView(texts, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = dp(8) })
        row.layoutParams = LinearLayout.LayoutParams(-1, dp(46)).apply { bottomMargin = dp(3) }
        return row
    }
    /**
     * Out-of-range values are clamped, so 5 gives label 2 and -1 gives label 0.
     */
    private fun difficultyLabel(value: Int) = SlidingPuzzleEngine.DIFFICULTY_LABELS[value.coerceIn(0, 2)]
    /**
     * Rounds to the nearest pixel. At density 2.75, 24 dp is 24 × 2.75 + 0.5 = 66.5, which
     * truncates to 66 px.
     */
    private fun dp(value: Int) = (value * density + 0.5f).toInt()
    private fun dp(value: Float) = (value * density + 0.5f).toInt()
    /**
     * Whole seconds since start, clamped at 0 if the clock is earlier than start. 125 s gives
     * "2:05"; from one hour up only whole hours show (7300 s gives "2h"); from one day up only
     * days (90000 s gives "1d").
     */
    private fun elapsed(start: Long): String {
        var seconds = (System.currentTimeMillis() - start) / 1_000L
        if (seconds < 0) seconds = 0
        if (seconds < 3_600) return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L)
        if (seconds < 86_400) return "${seconds / 3_600L}h"
        return "${seconds / 86_400L}d"
    }
    /**
     * A hint that makes a move goes through afterMove like a tap; when the engine reports no move,
     * a toast says the board is already complete.
     */
    private fun giveHint() {
        val state = requireNotNull(gameState)
        if (!SlidingPuzzleEngine.hint(state)) Toast.makeText(context, "当前棋盘已完成", Toast.LENGTH_SHORT).show()
        else afterMove(state)
    }

    /**
     * Used by the header back button. When handleBack has nowhere to go (home, or privacy before
     * agreement), the activity is finished.
     */
    private fun handleBackOrFinish() {
        if (!handleBack()) (context as? Activity)?.finish()
    }
    private fun iconTile(@DrawableRes resource: Int, size: Int) = FrameLayout(context).apply {
        addView(ImageView(context).apply { setImageResource(resource); scaleType = ImageView.ScaleType.CENTER_INSIDE; setPadding(dp(3), dp(3), dp(3), dp(3)) }, FrameLayout.LayoutParams(-1, -1))
    }

    /**
     * Converts a point in this view's coordinates to board coordinates using both on-screen
     * positions, and treats an unmeasured or absent board as outside.
     */
    private fun isPointInsideBoard(x: Float, y: Float): Boolean {
        val board = boardView ?: return false
        if (board.width <= 0 || board.height <= 0) return false
        val loc = IntArray(2); val rootLoc = IntArray(2)
        board.getLocationOnScreen(loc); getLocationOnScreen(rootLoc)
        val bx = x + rootLoc[0] - loc[0]; val by = y + rootLoc[1] - loc[1]
        return bx >= 0f && by >= 0f && bx <= board.width && by <= board.height
    }
    /**
     * Only positive sizes are converted from dp; 0, -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass
     * through. At density 2, a width of 212 becomes 424 px.
     */
    private fun itemParams(width: Int, height: Int = LinearLayout.LayoutParams.WRAP_CONTENT, top: Int = 0, bottom: Int = 0) = LinearLayout.LayoutParams(if (width > 0) dp(width) else width, if (height > 0) dp(height) else height).apply { topMargin = dp(top); bottomMargin = dp(bottom) }
    private fun meta(value: String, color: Int) = TextView(context).apply { text = value; textSize = 10.5f; setTextColor(color); gravity = Gravity.CENTER_VERTICAL; maxLines = 1; ellipsize = TextUtils.TruncateAt.END }
    /**
     * A refused move still redraws the board so the new selectedIndex is shown; an accepted one
     * goes through afterMove.
     */
    private fun moveAt(index: Int) {
        val state = requireNotNull(gameState)
        if (!SlidingPuzzleEngine.moveAt(state, index)) boardView?.updateState(state, selectedIndex) else afterMove(state)
    }
    /**
     * Called from board swipes; nothing is redrawn when the engine refuses the move.
     */
    private fun moveBlank(rowDelta: Int, columnDelta: Int) {
        val state = requireNotNull(gameState)
        if (SlidingPuzzleEngine.moveBlankBy(state, rowDelta, columnDelta)) afterMove(state)
    }
    /**
     * Pauses the timer and opens a full-screen confirmation. The body text and confirm label
     * depend on actionLabel: the two clear labels get "clear", everything else gets "restart".
     * Cancel only dismisses; confirm dismisses and then runs the action.
     */
    private fun requestReset(actionLabel: String, action: () -> Unit) {
        onHostPause()
        val body = when {
            actionLabel == "清旗" -> "将清除全部旗帜，已翻开的格子保持不变。"
            actionLabel == "清盘" -> "将清空本局操作，无法撤销。历史记录会保留。"
            else -> "将放弃当前进度并重新开始。历史记录会保留。"
        }
        val ctx = context
        val primaryLabel = if (actionLabel == "清盘" || actionLabel == "清旗") "清空" else "重开"
        // Resume the timer after the dialog closes, but only while the host is still resumed
        val resumeAfterDismiss: () -> Unit = {
            post {
                // If the context is not a LifecycleOwner, the state is null and the timer is not
                // resumed.
                val state = (context as? LifecycleOwner)?.lifecycle?.currentState
                if (state != null && state.isAtLeast(Lifecycle.State.RESUMED)) onHostResume()
            }
        }
        val dialog = Dialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ChoiceDialogView(ctx, actionLabel, body, primaryLabel,
                    { dismiss() }) { dismiss(); action() })
            // Touching outside does not close the dialog, so a choice is required.
            setCanceledOnTouchOutside(false)
            setOnDismissListener { resumeAfterDismiss() }
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            show()
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Resets the engine state in place and clears historyRecorded so that solving again is
     * recorded again. It saves and redraws without rebuilding the page, so the timer keeps
     * running.
     */
    private fun resetGame() {
        val state = requireNotNull(gameState)
        SlidingPuzzleEngine.reset(state)
        historyRecorded = false
        selectedIndex = -1
        SlidingPuzzleEngine.saveGame(context, state)
        movesView?.text = "0 步"
        boardView?.updateState(state, selectedIndex)
    }
    private fun rounded(color: Int, radius: Float) = GradientDrawable().apply { setColor(color); cornerRadius = dp(radius).toFloat() }

    /**
     * Returns the scroll view to attach and the column to fill. The padding set inside apply is
     * replaced below by padding that depends on screen shape.
     */
    private fun scrollPage(): Pair<ScrollView, LinearLayout> {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val scroll = ScrollView(context).apply {
            setBackgroundColor(BACKGROUND); isFillViewport = true
            clipToPadding = false
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            setPadding(dp(10), dp(24), dp(10), dp(8))
        }
        // Round screens get proportional insets so content stays inside the visible circle
        val isRound = scroll.resources.configuration.isScreenRound
        val padH: Int
        val padTop: Int
        val padBottom: Int
        if (isRound) {
            val dm = scroll.resources.displayMetrics
            // On a 454 px round screen this gives 63 px on each side, 108 px on top and 99 px at
            // the bottom.
            padH = (dm.widthPixels * 0.14f).toInt()
            padTop = (dm.heightPixels * 0.24f).toInt()
            padBottom = (dm.heightPixels * 0.22f).toInt()
        } else {
            val dpx = { v: Int -> ViewUtils.dp(scroll.context, v) }
            padH = dpx(10); padTop = dpx(42); padBottom = dpx(16)
        }
        scroll.setPadding(padH, padTop, padH, padBottom)
        scroll.clipToPadding = false
        scroll.addView(column, ViewGroup.LayoutParams(-1, -2))
        // Posted so that the reset to the top runs after the first layout.
        scroll.post { scroll.scrollTo(0, 0) }
        return Pair(scroll, column)
    }

    private fun sectionTitle(value: String) = TextView(context).apply {
        text = value; textSize = 12.5f; setTextColor(TEXT); gravity = Gravity.START; setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        setPadding(dp(2), dp(6), dp(2), dp(4)); layoutParams = LinearLayout.LayoutParams(-1, -2)
    }
    /**
     * Skips a rebuild when the target is already showing, unless replace is true. It pushes the
     * current screen only if a page exists, so the first build from init is never stacked. Opening
     * HISTORY from HOME pushes HOME, and back then pops it.
     */
    private fun show(target: NativeScreen, saveHistory: Boolean = true, replace: Boolean = false) {
        if (target == screen && content.childCount > 0 && !replace) return
        if (saveHistory && content.childCount > 0) navigation.addLast(screen)
        // Stops the timer and drops the old widget references before the old page is removed, so
        // that no tick or move writes into a removed view.
        handler.removeCallbacks(timerTick); timerView = null; movesView = null; boardView = null
        screen = target
        content.removeAllViews()
        content.addView(buildPage(target), FrameLayout.LayoutParams(-1, -1))
        if (target == NativeScreen.GAME) handler.post(timerTick)
    }

    /**
     * Replaces gameState, clears the selection and re-arms history recording. Callers must call
     * show() afterwards to display the new game.
     */
    private fun startNewGame(difficulty: Int) {
        gameState = SlidingPuzzleEngine.createGame(context, difficulty)
        selectedIndex = -1
        historyRecorded = false
    }

    private fun subtitle(value: String) = TextView(context).apply { text = value; textSize = 11f; setTextColor(BLUE_LIGHT); gravity = Gravity.CENTER; maxLines = 2; ellipsize = TextUtils.TruncateAt.MIDDLE }

    private fun title(value: String) = TextView(context).apply {
        text = value; textSize = 19f; setTextColor(TEXT); gravity = Gravity.CENTER; setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        maxLines = 2; ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * Wraps a page in a frame with a small top-centered header holding a back button and a clock.
     * The back button uses handleBackOrFinish, so on home it closes the activity.
     */
    private fun withClock(page: View): FrameLayout {
        val ctx = context
        val frame = FrameLayout(ctx)
        val btnSize = { v: Int -> ViewUtils.dp(ctx, v) }
        // Fitted once now and again after every layout pass while it is attached, since the page
        // size can change after it is attached. The listener leaves the window with the page.
        ViewUtils.fitToScreen(page)
        val fit = ViewTreeObserver.OnGlobalLayoutListener { ViewUtils.fitToScreen(page) }
        page.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = view.viewTreeObserver.addOnGlobalLayoutListener(fit)
            override fun onViewDetachedFromWindow(view: View) = view.viewTreeObserver.removeOnGlobalLayoutListener(fit)
        })
        frame.addView(page, FrameLayout.LayoutParams(-1, -1))
        val header = LinearLayout(ctx).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(Color.TRANSPARENT)
            addView(ViewUtils.actionRow(ctx, Pair<String, () -> Unit>("返回", { handleBackOrFinish() })),
                LinearLayout.LayoutParams(btnSize(36), btnSize(32)))
            addView(TextClock(ctx).apply {
                format12Hour = "HH:mm"
                format24Hour = "HH:mm"
                textSize = 12f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                contentDescription = "当前时间"
            }, LinearLayout.LayoutParams(btnSize(48), -1))
        }
        // The 84 dp header holds the 36 dp back button and the 48 dp clock. On round screens it
        // drops by 6% of the display height instead of 4 dp.
        val headerLp = FrameLayout.LayoutParams(btnSize(84), btnSize(32), Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            topMargin = if (frame.resources.configuration.isScreenRound) {
                (frame.resources.displayMetrics.heightPixels * 0.06f).toInt()
            } else btnSize(4)
        }
        frame.addView(header, headerLp)
        return frame
    }

    /**
     * Width of the edge band handed to the container for swipe-back. For example, at width 400 px
     * and density 2 the game page gets min(100, 64) = 64 px; other pages get 100 px.
     */
    override fun backEdgeWidth(): Float =
        if (screen == NativeScreen.GAME) minOf(width * 0.25f, dp(32).toFloat()) else width * 0.25f

    /**
     * Called by the host on teardown. It removes every pending callback, not only the timer, and
     * drops the view references.
     */
    fun dispose() { handler.removeCallbacksAndMessages(null); timerView = null; movesView = null; boardView = null }

    /**
     * Returns false when there is nowhere to go back to: on home, or on privacy before agreement.
     * Otherwise it pops the back stack, or falls back to HOME when the stack is empty; none of
     * these pushes a new entry.
     */
    fun handleBack(): Boolean = when {
        screen == NativeScreen.HOME -> false
        screen == NativeScreen.PRIVACY && !privacyAgreed -> false
        navigation.isNotEmpty() -> { show(navigation.removeLast(), saveHistory = false, replace = false); true }
        else -> { show(NativeScreen.HOME, saveHistory = false, replace = false); true }
    }

    fun onHostPause() {
        handler.removeCallbacks(timerTick)
    }

    /**
     * Removes the callback before posting, so repeated resumes never start two one-second chains.
     */
    fun onHostResume() { if (screen == NativeScreen.GAME) { handler.removeCallbacks(timerTick); handler.post(timerTick) } }

    /**
     * Intercepts only a home-screen swipe that moves left by more than 24 dp and is more
     * horizontal than vertical by a factor of 1.35. For example, dx = -80 with dy = 40 is taken
     * (80 > 54), but dy = 70 is not (80 < 94.5).
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y; swipeGesture = false
                super.onInterceptTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - downX; val dy = event.y - downY
                // A mostly horizontal leftward swipe on the home screen opens the game
                if (screen == NativeScreen.HOME && dx < -dp(24) && -dx > Math.abs(dy) * 1.35f) {
                    swipeGesture = true
                    return true
                }
                super.onInterceptTouchEvent(event)
            }
            MotionEvent.ACTION_CANCEL -> { swipeGesture = false; super.onInterceptTouchEvent(event) }
            else -> super.onInterceptTouchEvent(event)
        }
    }

    /**
     * Completes an intercepted swipe. On release the same test is repeated with the final
     * position, and the game opens only if it still holds. Every event reaching this view is
     * consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP && swipeGesture) {
            swipeGesture = false
            val dx = event.x - downX; val dy = event.y - downY
            if (screen == NativeScreen.HOME && dx < -dp(24) && -dx > Math.abs(dy) * 1.35f) {
                show(NativeScreen.GAME)
            }
            return true
        }
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) swipeGesture = false
        return true
    }

    companion object {
        private const val BACKGROUND = 0xFF090A0C.toInt()
        private const val CARD = 0xFF14161B.toInt()
        private const val BLUE = 0xFF3B8CFF.toInt()
        private const val BLUE_LIGHT = 0xFF53A9FF.toInt()
        private const val CYAN = 0xFF2A96FF.toInt()
        private const val ORANGE = 0xFFFEB933.toInt()
        private const val TEXT = 0xFFFFFFFF.toInt()
        private const val MUTED = 0xFFAEB5C2.toInt()
        /**
         * Labels that actionRow routes through requestReset for confirmation before they run.
         */
        private val DESTRUCTIVE_ACTIONS = setOf("新局", "重置", "重开", "清盘", "清旗")
    }
}
