/*
 * Robolectric tests for CommonUtils's static helpers. They cover appending config triples to
 * lists, a lazily computed read-then-write value, and building numbered fields. They also cover
 * varint size arithmetic, resource and null checks, failing a completable with a camera exception,
 * and string and map helpers. Each test asserts both the returned values and the side effects on
 * the arguments passed in.
 */
package app

import camera.CameraOperationException
import camerainternal.ConfigEntry
import camerainternal.ConfigKey
import camerainternal.ConfigList
import camerainternal.ConfigScope
import camerainternal.DefaultConfigEntry
import com.it_nomads.fluttersecurestorage.ciphers.MethodCall
import coroutines.CompletableValue
import encoding.EntryValue
import encoding.NumberedEntry
import handlers.ClassHandler
import helpers.FieldValue
import helpers.NumberedField
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    /**
     * Distinct anonymous scopes and keys, so each component of a triple can be told apart by
     * equality.
     */
    private val scope = object : ConfigScope {}
    private val key = object : ConfigKey {}
    private val otherScope = object : ConfigScope {}
    private val otherKey = object : ConfigKey {}
    /**
     * The shared default entry, which helpers put in a triple when no entry is given and which
     * addPairedListener receives as its item.
     */
    private val default = DefaultConfigEntry.DEFAULT

    @Test
    fun configListHelpersAddInOrderAndHandBackAFreshList() {
        val entry = object : ConfigEntry {}
        val paired = ConfigList()
        CommonUtils.addPairedListener(paired, default, scope, key, entry)
        // addPairedListener appends the given item first and then a triple of scope, key and
        // entry.
        assertEquals(listOf(default, Triple(scope, key, entry)), paired)
        val dual = ConfigList()
        CommonUtils.addDualListeners(scope, key, dual, otherScope, otherKey)
        // addDualListeners takes the list as its third argument and adds one default-entry triple
        // for each scope and key pair.
        assertEquals(listOf(Triple(scope, key, default), Triple(otherScope, otherKey, default)), dual)
        val list = ConfigList()
        val next = ConfigList()
        val builders = ArrayList<Any?>()
        // registerHandler adds a default triple to list and returns a new empty list that is
        // distinct from both list and next.
        val fresh = CommonUtils.registerHandler(scope, key, list, builders, next)
        assertEquals(listOf(Triple(scope, key, default)), list)
        assertTrue(fresh.isEmpty() && fresh !== list && fresh !== next)
        val reset = CommonUtils.appendAndReset(builders, list)
        // Builders ends up as next then list: registerHandler appended next, and appendAndReset
        // appended list before returning a fresh list.
        assertEquals(listOf(next, list), builders)
        assertTrue(reset.isEmpty() && reset !== list)
    }

    @Test
    fun createFromPairComputesOnceOnFirstRead() {
        var reads = 0
        // The first lambda is the source, called with the size; the second is the sink, called
        // with whatever the source read.
        val value = CommonUtils.createFromPair({ size -> reads++; "read $size" }, { "sank $it" }, 4)
        // Nothing is read until value is first accessed.
        assertEquals(0, reads)
        // Example: size 4 makes the source read "read 4", which the sink turns into "sank read 4".
        assertEquals("sank read 4", value.value)
        assertEquals("sank read 4", value.value)
        // The second access reuses the stored result, so the source ran only once.
        assertEquals(1, reads)
    }

    @Test
    fun buildPutsTheNumberedFieldInWhatIsBuiltAndKeepsIt() {
        // One builder is reused for both calls, so its fields accumulate across them.
        val builder = MethodCall(29)
        val field = object : FieldValue {}
        // build wraps the field in a NumberedField with the given number, 3 here, and returns the
        // built object.
        val built = CommonUtils.build(3, field, builder).fields.single() as NumberedField
        assertEquals(3, built.number)
        assertSame(field, built.value)
        val entry = object : EntryValue {}
        val both = CommonUtils.buildWithMapper(5, entry, builder).fields
        // The earlier field stays first, and buildWithMapper appends the entry after it as a
        // NumberedEntry.
        assertSame(built, both[0])
        assertSame(entry, (both[1] as NumberedEntry).value)
    }

    @Test
    fun varintSizesAddTheEncodedLength() {
        // varintSize3 adds the varint length of its first argument to the other two: 127 fits in 7
        // bits, so 1 byte plus 1 plus 2 gives 4.
        assertEquals(1 + 3, CommonUtils.varintSize3(127, 1, 2))
        // 128 needs 8 bits, so 2 bytes; Int.MAX_VALUE needs five 7-bit groups; -1 also counts 5,
        // sized as an unsigned 32-bit value.
        assertEquals(listOf(2, 5, 5), listOf(128, Int.MAX_VALUE, -1).map { CommonUtils.varintSize3(it, 0, 0) })
        // varintSize4 sizes its first argument as 64-bit: 1 gives 1 byte plus 3, while -1
        // sign-extends and takes 10 bytes.
        assertEquals(listOf(1 + 3, 10), listOf(CommonUtils.varintSize4(1, 1, 1, 1), CommonUtils.varintSize4(-1, 0, 0, 0)))
        // 300 needs 9 bits, so 2 bytes, plus 1 and 1 gives 4; sumVarint4 counts -1 as 5 bytes, a
        // 32-bit size, plus 3.
        assertEquals(listOf(2 + 2, 5 + 3), listOf(CommonUtils.sumVarint3(300, 1, 1), CommonUtils.sumVarint4(-1, 1, 1, 1)))
    }

    @Test
    fun closeResourceRequireNullAndCastFailureFailAsTheyShould() {
        var closed = false
        // closeResource calls close on the closeable it is given.
        CommonUtils.closeResource { closed = true }
        assertTrue(closed)
        // A null resource is rejected with IllegalArgumentException rather than skipped.
        assertThrows(IllegalArgumentException::class.java) { CommonUtils.closeResource(null) }
        CommonUtils.requireNull(null)
        // requireNull passes on null and throws IllegalStateException for any other value.
        assertThrows(IllegalStateException::class.java) { CommonUtils.requireNull("x") }
        // castFailure returns a ClassCastException for a value rather than throwing it, and throws
        // NullPointerException for null.
        assertTrue(CommonUtils.castFailure("x") is ClassCastException)
        assertThrows(NullPointerException::class.java) { CommonUtils.castFailure(null) }
    }

    @Test
    fun failWithMessageFailsTheValueWithACameraOperationException() {
        val value = CompletableValue()
        // The message becomes a CameraOperationException that fails the value, and get wraps it in
        // ExecutionException.
        CommonUtils.failWithMessage("camera closed", value)
        val cause = assertThrows(ExecutionException::class.java) { value.get() }.cause
        assertEquals("camera closed", (cause as CameraOperationException).message)
    }

    @Test
    fun stringAndMapHelpers() {
        // Pieces are joined in the order their values appear in each expected string; a throwable
        // contributes its toString, here just the class name.
        assertEquals("a1", CommonUtils.concatWithInt("a", 1))
        assertEquals("size 3 of 5", CommonUtils.concatWithIntPair("size ", 3, " of ", 5))
        assertEquals("a1b", CommonUtils.concatWithIntSuffix("a", "b", 1))
        assertEquals("abc", CommonUtils.concatThree("a", "b", "c"))
        assertEquals("x: java.io.IOException, y", CommonUtils.concatWithThrowable("x: ", java.io.IOException(), ", ", "y"))
        val builder = StringBuilder("s")
        // Both append helpers change the builder passed in and return its contents, so the second
        // call starts from "sab".
        assertEquals("sab", CommonUtils.appendTwoStrings(builder, "a", "b"))
        assertEquals("sab2c", CommonUtils.appendIntAndString(builder, 2, "c"))
        // newBuilderWithInt places the int between its two strings and returns the builder itself.
        assertEquals("a1b", CommonUtils.newBuilderWithInt("a", "b", 1).toString())
        val handler = object : ClassHandler {}
        // mapOfClassFactory builds a one-entry map from the class to the handler.
        assertEquals(mapOf(String::class.java to handler), CommonUtils.mapOfClassFactory(String::class.java, handler))
        val source = hashMapOf<Any?, Any?>("k" to 1)
        // The copy is a snapshot: the later change to source does not show in it, and writing to
        // the copy throws.
        val copy = CommonUtils.unmodifiableCopyOf(source)
        source["k"] = 2
        assertEquals(mapOf("k" to 1), copy)
        assertThrows(UnsupportedOperationException::class.java) { (copy as MutableMap<Any?, Any?>)["k"] = 3 }
        assertNotSame(source, copy)
    }
}
