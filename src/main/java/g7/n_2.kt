package g7

class n_2 {
    @JvmField
    var a = false
}
