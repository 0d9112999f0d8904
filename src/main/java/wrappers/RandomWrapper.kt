package wrappers

import java.util.Random

abstract class RandomWrapper {
    abstract fun nextIntBetween(from: Int, until: Int): Int
    abstract val random: Random
}
