// Stand-in for the options of a Flutter channel.
package f6

interface a_2
