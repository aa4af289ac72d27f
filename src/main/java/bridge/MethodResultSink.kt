/*
 * A CallResult under another name; it declares nothing more.
 */
package bridge

import bindings.CallResult

interface MethodResultSink : CallResult
