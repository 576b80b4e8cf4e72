/*
 * Stand-in for the game engine's native libraries (cocosdenshion, lua, game, NativeRQD).
 * The build compiles this empty file into each of them, so that ShenMoJiYuan's
 * System.loadLibrary calls find a library to load. The engine itself is not rebuilt.
 */
