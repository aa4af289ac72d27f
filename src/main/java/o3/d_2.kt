/*
 * A stateless class whose companion holds one shared instance.
 */
package o3

class d_2 {
    companion object {
        @JvmField
        val d = d_2()
    }
}
