package functional

fun interface Transform {
    fun apply(input: Any?): Any?
}
