package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import wrappers.RandomWrapper

/**
 * Random source backed by the calling thread's [ThreadLocalRandom].
 */
class ThreadRandomSource : RandomWrapper() {
    /**
     * from is inclusive and until exclusive; from >= until throws IllegalArgumentException.
     */
    override fun nextIntBetween(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    /**
     * Each read returns the calling thread's instance, so never hand it to another thread.
     */
    override val random: Random get() = ThreadLocalRandom.current()
}
