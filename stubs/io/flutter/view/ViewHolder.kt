// Stand-in for a Flutter view interface that the app implements but calls nothing through.
package io.flutter.view

interface ViewHolder
