package f7

typealias p_2 = suspend (Any?) -> Boolean
