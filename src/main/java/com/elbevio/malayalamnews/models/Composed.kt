package com.elbevio.malayalamnews.models

/**
 * One widget of the top stories answer: its type names it, data holds its stories.
 */
class Composed(val type: String?, val data: MutableList<Section>?)
