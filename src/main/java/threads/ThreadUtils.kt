package threads

/**
 * Factory method to build and start a thread
 *
 * @param start Whether the thread should start immediately if it's constructed.
 * @param daemon Whether the thread is a daemon thread that won't make the JVM wait around
 * if it's still running when the application's quitting.
 * @param classLoader The context class loader of the thread.
 * @param name The name of the thread.
 * @param priority The priority of the thread.
 * @param block The code to run inside the thread.
 * @return The Thread
 */
object ThreadUtils {
    fun startThread(
        start: Boolean = true, daemon: Boolean = false,
        classLoader: ClassLoader? = null, name: String? = null,
        priority: Int = -1, block: () -> Unit): Thread {
        val thread = object: Thread() {
            override fun run() {
                block()
            }
        }
        // Daemon status must be set before start, because setDaemon throws once the thread is
        // running.
        if (daemon)
            thread.setDaemon(true)
        // Only positive values are applied; the default -1 keeps the priority inherited from the
        // creating thread.
        if (priority > 0)
            thread.setPriority(priority)
        if (name != null)
            thread.setName(name)
        if (classLoader != null)
            thread.setContextClassLoader(classLoader)
        // With start false, the caller gets an unstarted thread and must start it.
        if (start)
            thread.start()
        return thread
    }
}
