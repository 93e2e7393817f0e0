/*
 * Gson target for the widgets endpoint, one Composed entry per widget.
 */
package com.elbevio.malayalamnews.models

class TopStoriesResult(val data: List<Composed>?)
