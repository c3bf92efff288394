package com.cyvevel.oww.slidingpuzzle.nativeui

/**
 * The screens the puzzle view can show, one page each.
 */
enum class NativeScreen { HOME, GAME, DIFFICULTY, ANSWER, HISTORY, RULES, PRIVACY }
