package s6

object t_2 {
    @JvmField
    val W = this
}

object s_2 {
    @JvmField
    val W = this
}
